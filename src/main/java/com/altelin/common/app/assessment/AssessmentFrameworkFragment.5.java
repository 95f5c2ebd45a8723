package com.altelin.common.app.assessment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import c3.e1.w0.AltelinWebView;
import c3.e1.w0.AltelinWebViewClient;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.dialogs.QuestionViewDialog;
import com.altelin.common.app.assessment.handlers.AssessmentHandler;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.QuestionSet;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("WrongViewCast,ValidFragment")
public class AssessmentFrameworkFragment extends Fragment implements
View.OnClickListener, View.OnTouchListener, HintsSubmitDialog.DialogCommInterface {

	protected int currentQuestionIndex = 0;
	protected ArrayList<View> optionsButtonsList;
	String urlForDialog = new String();
	String dataForDialog = new String();
	String historyUrlForDialog = new String();
	private QuestionViewDialog questionViewDialog = null;
	protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<>();
	IAssessmentHandler handler;
	AssessmentHandler.JSHandler handlerJS;

	public class QuestionWebViewClient extends AltelinWebViewClient {

		private WebSettings mWebViewSettings;
		private QuestionViewDialog dialog;

		public QuestionWebViewClient(WebSettings settings,
				QuestionViewDialog dialog) {
			super();
			mWebViewSettings = settings;
			this.dialog = dialog;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Shows the loaded question and hides the blank placeholder once the page is done.
			dialog.findViewById(R.id.question_text).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.blank_lay).setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Turns JavaScript back on at the start of every page load.
			mWebViewSettings.setJavaScriptEnabled(true);
		}
	}


	public void showQuestionViewDialog() {
		questionViewDialog = new QuestionViewDialog(getActivity());
		questionViewDialog.show();
		String mimeType = "text/html";
		String encoding = "utf-8";
		AltelinWebView questionText;

		questionText = (AltelinWebView) questionViewDialog
				.findViewById(R.id.question_text);

		Button popin_button = (Button) questionViewDialog
				.findViewById(R.id.popin_dialog);

		WebSettings webSettings = questionText.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// The bridge is visible to page scripts as "handler" only for pages loaded after this
		// call, so it must come before loadDataWithBaseURL.
		questionText.addJavascriptInterface(handlerJS, "handler");
		questionText.clearCache(true);
		questionText.setWebChromeClient(new WebChromeClient());
		questionText.setFocusableInTouchMode(false);
		questionText
				.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		questionText.setScrollbarFadingEnabled(false);
		
		questionText.setWebViewClient(new QuestionWebViewClient(
				webSettings, questionViewDialog));
		

		// urlForDialog is the base for relative links, and historyUrlForDialog is what the history
		// records for this page.
		questionText.loadDataWithBaseURL(urlForDialog, dataForDialog,
				mimeType, encoding, historyUrlForDialog);
		questionText.setVisibility(View.VISIBLE);
		popin_button.setVisibility(View.VISIBLE);


		popin_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				questionViewDialog.dismiss();
			}
		});
	}

	protected void buttonInitialize(QuestionSet curQSetData) {
		// The view for the current index must already be in the map, or the flag update below
		// throws NullPointerException.
		RelativeLayout button = (RelativeLayout) tempQuestionIndexButtons
				.get(currentQuestionIndex);

		// The flag icon is the second child of the button's inner layout
		if (handler.hasFlagging()) {
			if (curQSetData.isFlagged()) {
				((ImageView) ((RelativeLayout) button.getChildAt(0))
						.getChildAt(1)).setImageResource(R.drawable.small_flag);
			} else {
				((ImageView) ((RelativeLayout) button.getChildAt(0))
						.getChildAt(1)).setImageDrawable(null);
			}
		}

	}

	protected void handleOptionsCount(int size) {
		// Hides all six option views first, so the list must hold at least six entries; fewer
		// throws IndexOutOfBoundsException.
		for (int i = 0; i < 6; i++) {
			optionsButtonsList.get(i).setVisibility(RelativeLayout.GONE);
		}
		// Shows only the first min(size, 6) options: size 0 leaves all hidden, size 8 shows six.
		for (int i = 0; i < size && i < 6; i++) {
			optionsButtonsList.get(i).setVisibility(RelativeLayout.VISIBLE);

			// Mode 2 makes each shown option non-clickable; nothing here sets them clickable
			// again.
			if (handler.getMode() == 2) {
				optionsButtonsList.get(i).setClickable(false);
			}

		}

	}

}
