/*
 * Shows a finished assessment for review: each question renders in the main web view, and its
 * solution renders in a sliding drawer's web view. Both web views load the same asset template and
 * call back into two inner bridge objects through JavaScript. onActivityCreated resets to question
 * 0, builds the layout and then loads the template. A loading dialog stays up until both bridges
 * report MathJax loaded, and that triggers the first setQuestion. Spinner, arrow, submit and
 * index-button clicks all reach navigateQuestions, which moves the handler's current index and
 * re-renders. Each render also re-grades every question to color its index button.
 */
package com.altelin.common.app.assessment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import com.altelin.ignitor.assessment.api.SequenceSteps_FIB_Data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ExplanationsManagerFragment extends AssessmentFrameworkFragment implements View.OnClickListener
{

	//explanations_slider special button
	private Button mFullExpBtn, mCloseBtn, mNextStepBtn;
	/**
	 * Kept from onAttach so the close button can finish the hosting activity.
	 */
	public Activity mactivity;
	/**
	 * Created by showLoadingProgress and dismissed only once both web views have reported MathJax
	 * loaded.
	 */
	private ProgressDialog mLoadingProgressDialog;


	/**
	 * Toggles the explanation drawer and resets the step counter each time it is pressed.
	 */
	private Button mExplanationSliderButton;
	/**
	 * Cached from the parser in onActivityCreated. It bounds the navigation checks and the grading
	 * loop in correctAnswer.
	 */
	private int totalQuestions;
	/**
	 * Decides how answer tokens are read: as option letters A to F when 1.0, or as option ids when
	 * 2.0. Any other value matches neither branch in rightAnswerFlags, drawRightAnswersOption or
	 * colorUserSelectedOptions, so nothing is marked.
	 */
	private double versionNumber;
	private ImageButton mInstructionButton;
	/**
	 * Set in setCorrectOptions and read by drawRightAnswersOption and colorUserSelectedOptions for
	 * version 2.0 ids. getCheckBoxOptions and rightAnswerFlags use their own local list instead.
	 */
	private ArrayList<OptionData> optionList;
	/**
	 * True right after the spinner is filled, so the selection event raised by setAdapter does not
	 * navigate. The first touch on the spinner clears it.
	 */
	private boolean isInitialisation = false;
	/**
	 * Bridge exposed to the question web view. It is created in initLayout, so setEnvironment must
	 * run after initLayout.
	 */
	private MCQExpQuestionHandler explanationQuestionHandler = null;
	/**
	 * Bridge exposed to the explanation drawer's web view. It also holds the step-by-step counter.
	 */
	private MCQExpSliderHandler explanationSliderHandler = null;
	public boolean firstExpQuestionRendered = false;
	public boolean firstExpSliderRendered = false;
	private AltelinWebView explSliderContentWebView = null;
	/**
	 * Set by the question bridge's mathjaxLoaded. onClick drops every click until this flag and
	 * its slider counterpart are both true.
	 */
	public boolean mathJaxQuesLoaded = false;
	public boolean mathJaxExpSliderLoaded = false;

	/**
	 * Passes the assessment handler to the base fragment, which keeps it as the handler field used
	 * throughout.
	 */
	public ExplanationsManagerFragment(IAssessmentHandler h) {
		super(h);
	}

	/**
	 * No-argument form for fragment re-creation; the handler field then comes from the base class
	 * alone.
	 */
	public ExplanationsManagerFragment() {
		super();
	}

	@Override
	public void onAttach(Activity context) {
		// The base attach runs first, and then the activity is kept for the close button.
		super.onAttach(context);
		mactivity = context;
		try {
			// Loads the stored attempted answers before any view is built, so grading and marking
			// see them. Parse or I/O errors are printed and swallowed, and the handler keeps
			// whatever state it had.
			handler.setAttemptedAnswers();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The index must be pushed to the handler before getQuestionObject, so that questionSet is
		// question 0.
		currentQuestionIndex = 0;
		handler.setCurrentIndex(currentQuestionIndex);
		questionSet = handler.getQuestionObject();

		totalQuestions = handler.getParser().getTotalQuestions();
		versionNumber = handler.getVersionNumber();

		// initLayout creates the two bridges that setEnvironment registers, so this order must
		// hold.
		initLayout();
		setEnvironment();
	}

	@Override
	public void setEnvironment() {
		try {
			// Starts with zero option rows visible until a question is rendered. Any exception is
			// printed and ignored.
			handleOptionsCount(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both web views load the same template page; questions are rendered into it through JS calls
		String data = "";
		// The buffer is sized from available() and filled by a single read. On IOException, data
		// stays empty and an empty page is loaded.
		try {
			InputStream is = mContext.getAssets().open("Mcq_Tof/mcq_tof.html");
			int sizeTemp = is.available();
			byte[] buffer = new byte[sizeTemp];
			is.read(buffer);
			is.close();
			data = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Relative resources in the template resolve under the handler's content path.
		String baseUrl = "file:///" + handler.getRelativePath();

		// The bridge is registered as "handler" before the page loads, so the page scripts can
		// reach it as soon as they run.
		webView.addJavascriptInterface(explanationQuestionHandler, "handler");
		// The dialog is shown before either load starts and is dismissed from mathjaxLoaded once
		// both pages are ready.
		showLoadingProgress();
		webView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", "");
		// The drawer page also sees its bridge as "handler". setQuestion later adds the same
		// object again under "handlerexps".
		explSliderContentWebView.addJavascriptInterface(explanationSliderHandler, "handler");
		explSliderContentWebView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", "");
	}



	/**
	 * Skipped when the fragment is detached. The dialog cannot be cancelled by the user, so only
	 * dismissLoadingProgressDialog closes it.
	 */
	private void showLoadingProgress() {
		if (getActivity() != null) {
			mLoadingProgressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
			mLoadingProgressDialog.setTitle(R.string.loading);
			mLoadingProgressDialog.setMessage(getActivity().getString(R.string.loading_question));
			mLoadingProgressDialog.setCanceledOnTouchOutside(false);
			mLoadingProgressDialog.setCancelable(false);
			mLoadingProgressDialog.show();
		}
	}

	/**
	 * Safe to call when the dialog was never created or is already hidden.
	 */
	private void dismissLoadingProgressDialog() {
		if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
			mLoadingProgressDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container there is nothing to attach to, so no view is created.
		if (container == null) {
			return null;
		}
		// The inflated view is reused when the view is created again, so the layout setup in
		// initLayout applies to the same views.
		if (examView != null) {
			return examView;
		} else {

			examView = inflater.inflate(R.layout.test_disp_mod, container, false);
		}
		return examView;
	}

	/**
	 * Splits the solution on "#!" into steps. For example, "a#!b#!c" gives three steps with
	 * indices 0 to 2. Once stepByStepCount reaches 2, the button turns gray and stops taking
	 * clicks. Otherwise the page is asked to render the next step. The counter only advances in
	 * the slider bridge's getStepByStepExplanation.
	 */
	private void displayNextStep() {
		QuestionSet questionSet = handler.getQuestionObject();
		String explanationText = questionSet.getSolution();
		String[] stepsSolution = explanationText.split("#!");
		if (explanationSliderHandler.stepByStepCount >= (stepsSolution.length - 1)) {
			mNextStepBtn.setBackgroundColor(Color.GRAY);
			mNextStepBtn.setClickable(false);
		} else {
			explSliderContentWebView.loadUrl("javascript:setMathStepByStepSolution()");
			Handler h = new Handler();
			// After 200 ms, the drawer scrolls to its bottom. Content height times scale gives the
			// height in pixels, so the newly added step comes into view once the page has laid it
			// out.
			h.postDelayed(new Runnable() {
				public void run() {
					explSliderContentWebView.scrollTo(0, (int)Math.floor(explSliderContentWebView.getContentHeight()*explSliderContentWebView.getScale()));
				}
			}, 200);
		}
	}

	/**
	 * Asks the drawer page to render the whole solution, then scrolls to the end after the same
	 * 200 ms delay.
	 */
	private void displayFullExplanation() {
		explSliderContentWebView.loadUrl("javascript:setMathFullExpBody()");
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				explSliderContentWebView.scrollTo(0, (int)Math.floor(explSliderContentWebView.getContentHeight()*explSliderContentWebView.getScale()));
			}
		}, 200);
	}

	/**
	 * Asks the drawer page for the default explanation body, which is the first step unless a full
	 * view was requested. It then scrolls to the end after 200 ms.
	 */
	private void displayExplanation() {
		explSliderContentWebView.loadUrl("javascript:setMathHtmlExpBody()");
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				explSliderContentWebView.scrollTo(0, (int)Math.floor(explSliderContentWebView.getContentHeight()*explSliderContentWebView.getScale()));
			}
		}, 200);
	}

	@Override
	protected void initLayout() {


		// The base layout must be set up first, because examView, explanations_slider and the
		// navigation buttons used below come from it.
		super.initLayout();
		firstExpQuestionRendered = false;
		firstExpSliderRendered = false;
		// Flag, hint, solution, submit container and timer views are hidden because they do not
		// apply when reviewing.
		mInstructionButton = (ImageButton) examView.findViewById(R.id.test_instructions_button);
		examView.findViewById(R.id.flag_container).setVisibility(View.GONE);
		examView.findViewById(R.id.hintString).setVisibility(View.GONE);
		examView.findViewById(R.id.solutionString).setVisibility(View.GONE);
		LinearLayout submitButton = (LinearLayout) examView.findViewById(R.id.test_disp_mod_test_details_submit_button);
		submitButton.setVisibility(View.GONE);

		LinearLayout timerContainer = (LinearLayout) examView.findViewById(R.id.test_disp_mod_timer_container);
		timerContainer.setVisibility(View.GONE);
		ImageButton mNextQuesButton = (ImageButton) examView.findViewById(R.id.next_Question_Btn);
		mNextQuesButton.setOnClickListener(this);
		ImageButton mPrevQuesButton = (ImageButton) examView.findViewById(R.id.prev_Question_Btn);
		mPrevQuesButton.setOnClickListener(this);
		TextView timerView = (TextView) examView.findViewById(R.id.timeLeft);
		timerView.setVisibility(View.GONE);

		attempted = (TextView) examView.findViewById(R.id.attempted_count);

		mCloseBtn = (Button) examView.findViewById(R.id.close_button);
		mCloseBtn.setOnClickListener(this);

		//Instantiate the slider buttons
		mExplanationSliderButton = (Button) examView.findViewById(R.id.explanation_slider_button);
		// The step buttons live inside the drawer rather than in examView, so they are looked up
		// there.
		mNextStepBtn = (Button) explanations_slider.findViewById(R.id.nextStepBtn);
		mNextStepBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Step and full-explanation clicks are ignored while the drawer is closed.
				if (explanations_slider.isOpened()) {
					displayNextStep();
				}
			}
		});
		mFullExpBtn = (Button) explanations_slider.findViewById(R.id.fullExpBtn);
		mFullExpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (explanations_slider.isOpened()) {
					displayFullExplanation();
				}
			}
		});
		mExplanationSliderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes an open drawer. Otherwise it sets the handle text, renders the first step
				// and opens the drawer. The step counter is reset in both cases so the next-step
				// sequence restarts from the first step.
				if (explanations_slider.isOpened()) {
					explanations_slider.close();
				} else {
					Button expBtn = (Button) explanations_slider.findViewById(R.id.handle);
					expBtn.setText(mContext.getString(R.string.explanation_btn_text).toUpperCase());
					displayExplanation();
					explanations_slider.open();
					explanations_slider.setVisibility(View.VISIBLE);
				}
				explanationSliderHandler.stepByStepCount = 0;
			}
		});

		// Sums the time spent and counts attempted questions across all question data. For
		// example, 125 seconds gives "Duration: 2 mins 5 secs".
		int size = handler.getQuestionData().size();
		long totSecs = 0l;
		int attemptedQuestions = 0;
		for (int i = 0; i < size; i++) {
			totSecs += handler.getQuestionData().get(i).getTimeTaken();
			if (handler.getQuestionData().get(i).getIsAttempted())
				attemptedQuestions++;
		}

		String s = "Duration: " + totSecs / 60 + " mins " + (totSecs % 60) + " secs";

		timerView.setText(s);

		// The denominator comes from the parser's total rather than the size of the question data
		// list.
		attempted.setText("Attempted: " + attemptedQuestions + "/" + handler.getParser().getTotalQuestions());

		((Button) examView.findViewById(R.id.submit_btn)).setOnClickListener(this);

		//Instantiate the webview's javascript interface handler
		explanationQuestionHandler = new MCQExpQuestionHandler();
		// A fresh slider bridge, created together with the question bridge on the line above. Any
		// earlier instances are replaced, so setEnvironment and setQuestion must run after this
		// point.
		explanationSliderHandler = new MCQExpSliderHandler();

		btnHint.setVisibility(View.GONE);

		// Each index button sends its clicks to onClick. The loop assumes the index strip has at
		// least totalQuestions children.
		for (int i = 0; i < totalQuestions; i++) {
			View indexChild = indexQuestionsLayout.getChildAt(i);
			indexChild.setOnClickListener(this);
		}

		// The first index button is highlighted only when no guidelines button for the first
		// section was set up.
		if (setFirstSectionGuideLinesButton() == false) {
			setIndexButtonHighlight(currentQuestionIndex);
		}

		// The open listener only logs the question's format type; rendering happens in the click
		// handler and setQuestion.
		explanations_slider.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				String type = handler.getQuestionObject().getQuestionFormatType();
				Log.d("FORMAT TYPE", ":" + type);
				if (type.equalsIgnoreCase("FIB")) {
					Log.d("FIB OpeNING!!!!!!!", "HERE!!!!!");
				}

			}
		});

		explanations_slider.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
			}
		});

		// JavaScript is enabled so the bridge can work. The cache is cleared before use. Long
		// presses are consumed so no text selection or context menu appears.
		explSliderContentWebView = (AltelinWebView) explanations_slider.findViewById(R.id.explanations_webView);
		explSliderContentWebView.getSettings().setJavaScriptEnabled(true);
		explSliderContentWebView.setFocusableInTouchMode(true);
		explSliderContentWebView.clearCache(true);
		explSliderContentWebView.setFocusable(true);
		explSliderContentWebView.requestFocus();
		explSliderContentWebView.setLongClickable(false);
		explSliderContentWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});



		// The spinner is hidden when the parser has no sections. Otherwise it lists one name per
		// section, in section order.
		spinnerSections = (Spinner) examView.findViewById(R.id.sections_spinner);
		spinnerSections.setVisibility(View.GONE);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(mContext, R.layout.section_spinner_item, R.id.section_spinner_item_textview);
		adapter.setDropDownViewResource(R.layout.section_spinner_item);
		sectionsList = handler.getParser().getSectionList();
		if (sectionsList == null || sectionsList.isEmpty()) {
			spinnerSections.setVisibility(View.GONE);
		} else {
			try {
				int len = sectionsList.size();
				spinnerSections.setVisibility(View.VISIBLE);
				for (int i = 0; i < len; i++) {
					adapter.add(sectionsList.get(i).get_section_name());
				}
				spinnerSections.setAdapter(adapter);

				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				((RelativeLayout) inflater.inflate(R.layout.text, null)).getWidth();

				// The flag is raised so the selection event fired by setting the adapter does not
				// navigate.
				spinnerSections.setSelected(false);
				isInitialisation = true;

				// Returning false lets the spinner still open its list after the flag is cleared.
				spinnerSections.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						isInitialisation = false;
						return false;
					}
				});
				//Spinner Item Selected Listener

				spinnerSections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					// When the selection came from navigateQuestions syncing the spinner, the flag
					// is cleared and nothing else happens. A real user choice jumps to the
					// section's first question and scrolls the index strip. For example, a section
					// starting at 10 with 80 px buttons scrolls to x = 800. The width is read from
					// the button of the old current question, so buttons are assumed to share one
					// width.
					@Override
					public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
						Log.d("Sections", "selected");
						if (!isInitialisation) {

							// Consumes the one selection event expected from a button-driven sync.
							if (indexLayoutButtonClicked)
								indexLayoutButtonClicked = false;
							else{
							Section tempSec = sectionsList.get(i);
							int quesStart = tempSec.getSectionStartIndex();

							View indexChild = indexQuestionsLayout.getChildAt(currentQuestionIndex);

							setIndexButtonDefault(currentQuestionIndex);
							navigateQuestions(quesStart);
							inflaterScrollView.scrollTo(indexChild.getWidth() * quesStart, inflaterScrollView.getScrollY());
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});
				spinnerSections.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// The submit button stays visible and is reused as a "next" control in onClick. The step
		// buttons start hidden.
		btnSubmit.setVisibility(View.VISIBLE);
		mNextStepBtn.setVisibility(View.GONE);
		mFullExpBtn.setVisibility(View.GONE);
		exitAssessment.setVisibility(View.GONE);
	}

	//FIB Flow

	@Override
	public void handleForFIBContainer(String question) {
		// Builds parallel JSON arrays of blank answers and ignore-case flags, taken in key order 0
		// to size-1 from the hash map. Both bridges get the same question text, blank data and
		// question index. The stored attempted answer goes along as a JSON string, or null when
		// there is none, with explanations mode switched on.
		QuestionSet questionSetData = handler.getQuestionData().get(currentQuestionIndex);
		SequenceSteps_FIB_Data fibOptions = questionSetData.getQuestionData().getSequenceStepsObj();
		HashMap<Integer, String> fibOptionHash = fibOptions.getStepsFromHashMap();
		int len = fibOptionHash.size();

		JSONArray arr = new JSONArray();
		JSONArray arrIgnoreCase = new JSONArray();

		for (int i = 0; i < len; i++) {
			arr.put(fibOptionHash.get((Integer) i));
			arrIgnoreCase.put(fibOptions.getIfIgnoreCase((Integer) i));
		}
		String finalQuestion;
		String qNum = (currentQuestionIndex + 1) >= 10 ? currentQuestionIndex + 1 + "" : "0" + (currentQuestionIndex + 1);
		String qStart = "Question " + qNum;
		finalQuestion = question;

		// The attempted blanks are passed to the page as text; null means the question was not
		// answered.
		JSONArray arrayAnswer = questionSetData.getAttemptedAnswerJSON();
		String answer = null;
		if (arrayAnswer != null)
			answer = arrayAnswer.toString();
		Log.d("FIB FIB FIB FIB answer", "" + answer);

		explanationQuestionHandler.initialize(finalQuestion, arr.toString(), currentQuestionIndex);
		explanationSliderHandler.initialize(finalQuestion, arr.toString(), currentQuestionIndex);
		if (answer != null)
			Log.d("answer", "" + answer);

		explanationQuestionHandler.setAnswerToJSforFIB(answer, arrIgnoreCase);
		explanationQuestionHandler.explanationsMode = true;
		explanationSliderHandler.setAnswerToJSforFIB(answer, arrIgnoreCase);
		explanationSliderHandler.explanationsMode = true;
	}

	/**
	 * Returns one 0 or 1 per option marking what the user chose. For example, "A,C" with four
	 * options gives [1,0,1,0]. An answer of "nill" or "0" counts as unattempted and returns an
	 * empty array, not one filled with zeros.
	 */
	public JSONArray getCheckBoxOptions() throws NullPointerException {

		String answer = questionSet.getAttemptedAnswer();
		JSONArray tempAttempted = new JSONArray();
		ArrayList<OptionData> optionList = questionSet.getQuestionData().getOptionList();
		// Each comma token is matched either by letter or by the id of the option at that
		// position, testing A through F in order.
		if (!answer.equals("nill") && !answer.equalsIgnoreCase("0")) {
			StringTokenizer st = new StringTokenizer(answer, ",");
			for (int i = 0; i < optionList.size(); i++) {
				tempAttempted.put(0);
			}
			while (st.hasMoreElements()) {
				String temp = "" + st.nextElement();
				if (temp.equals("A") || temp.equals(optionList.get(0).getOptionId())) {
					try {
						tempAttempted.put(0, 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (temp.equals("B") || temp.equals(optionList.get(1).getOptionId())) {
					try {
						tempAttempted.put(1, 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (temp.equals("C") || temp.equals(optionList.get(2).getOptionId())) {

					try {
						tempAttempted.put(2, 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (temp.equals("D") || temp.equals(optionList.get(3).getOptionId())) {

					try {
						tempAttempted.put(3, 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (temp.equals("E") || temp.equals(optionList.get(4).getOptionId())) {

					try {
						tempAttempted.put(4, 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (temp.equals("F") || temp.equals(optionList.get(5).getOptionId())) {

					try {
						tempAttempted.put(5, 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

		}
		return tempAttempted;

	}

	@Override
	protected void setQuestion() {
		btnHint.setVisibility(View.GONE);
		questionSet = handler.getQuestionObject();
		webViewSectionGuideLines.setVisibility(View.GONE);
		// With a single question, all previous and next controls are disabled.
		if (totalQuestions == 1) {
			gotoNextQues.setClickable(false);
			gotoPrevQues.setClickable(false);
			btnPrev.setClickable(false);
			btnNext.setClickable(false);
		}

		String question = questionSet.getQuestionData().getQuestionValue();

		// The explanation button is shown only when the question has a usable solution string;
		// otherwise it stays invisible but keeps its space.
		if (DeviceUtils.isValidString(questionSet.getSolution())) {
			mExplanationSliderButton.setVisibility(View.VISIBLE);
		} else {
			mExplanationSliderButton.setVisibility(View.INVISIBLE);
		}





		mCloseBtn.setVisibility(View.VISIBLE);

		// The next arrow is hidden on the last question.
		if (currentQuestionIndex + 1 >= totalQuestions) {
			gotoNextQues.setVisibility(View.INVISIBLE);
		} else {
			gotoNextQues.setVisibility(View.VISIBLE);
		}

		ArrayList<OptionData> opd = questionSet.getQuestionData().getOptionList();
		int size = opd.size();
		// This local shadows the field and is parsed again from the parser. For 2.0, the correct
		// answer id is replaced by the matching option's tag. For example, an id matching an
		// option tagged "C" becomes "C" before it is handed to the handler.
		double versionNumber = Double.parseDouble(handler.getParser().getVersionNumber());
		String answer = questionSet.getAnswer();

		if (versionNumber == 2.0) {
			for (int i = 0; i < size; i++) {
				if (answer.equalsIgnoreCase(opd.get(i).getOptionId())) {
					answer = opd.get(i).getOptionTag();
				}
			}
		}

		explanationQuestionHandler.questionNumber = currentQuestionIndex;
		explanationSliderHandler.questionNumber = currentQuestionIndex;
		String type = questionSet.getQuestionFormatType();
		// The drawer is closed on every question change so it does not keep the previous
		// explanation open.
		if (explanations_slider.isOpened()) {
			explanations_slider.close();
		}

		// Only the FIB type is handled outside MCQ and TOF; any other type leaves the views
		// unchanged.
		if (!type.equalsIgnoreCase("MCQ") && !type.equalsIgnoreCase("TOF")) {
			if (type.equalsIgnoreCase("FIB")) {
				// For FIB, the drawer handle reads "Answer". The option rows are reduced to zero,
				// and the blank data is pushed into both bridges before the pages are asked to
				// render.
				Button expBtn = (Button) explanations_slider.findViewById(R.id.handle);
				expBtn.setText("Answer");
				explanations_slider.setVisibility(View.VISIBLE);
				handleOptionsCount(0);
				handleForFIBContainer(question);
				String data = "";

				explanationSliderHandler.input_type = questionSet.getInputType();
				explanationQuestionHandler.input_type = questionSet.getInputType();

				boolean previousQuestionCorrect = false;
				// A linked question counts its predecessor as correct only when that question's
				// isRight equals 1. The first question never has a predecessor.
				if (questionSet.linkedQuestion && currentQuestionIndex != 0) {
					QuestionSet previousQuestion = handler.getQuestionData().get(currentQuestionIndex - 1);
					try {
						if (previousQuestion.isRight == 1) {
							previousQuestionCorrect = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				explanationSliderHandler.setLinkedQuestion(questionSet.linkedQuestion, previousQuestionCorrect);
				explanationSliderHandler.input_type = questionSet.getInputType();
				explanationSliderHandler.error_rate = questionSet.getErrorRate();
				explanationQuestionHandler.setLinkedQuestion(questionSet.linkedQuestion, previousQuestionCorrect);
				explanationQuestionHandler.input_type = questionSet.getInputType();
				explanationQuestionHandler.error_rate = questionSet.getErrorRate();

				// The bridge is re-registered before the render call, and the math or plain FIB
				// body is chosen by the question's MathML flag.
				webView.addJavascriptInterface(explanationQuestionHandler, "handler");
				webView.setVisibility(View.VISIBLE);
				if (questionSet.isMathMl()) {
					webView.loadUrl("javascript:setFIBMathHtmlBody()");
				} else {
					webView.loadUrl("javascript:setFIBHtmlBody()");
				}


				// Loads the FIB explanation into the drawer, then recolors every index button.
				showExplanationsForFIB(data);
				correctAnswer();
			}
		} else {
			// For MCQ and TOF, the drawer itself is hidden; the explanation button reopens it. The
			// option rows are sized to the option count, and the handler receives the translated
			// correct answer.
			String attemptedAnswer = questionSet.getAttemptedAnswer();
			explanations_slider.setVisibility(View.GONE);
			handleOptionsCount(size);
			handler.handleExplanationQuestionShow(question, opd, answer, attemptedAnswer, questionSet.renderedMathML
					, questionSet.mathml_body, questionSet.mathml_style, questionSet.displayOptions, questionSet.isMathMl());
			// Single selection is used unless the question allows multiple choice. TOF is always
			// single selection.
			explanationQuestionHandler.isSingleOptionSelect = false;
			if (!questionSet.multiple_choice) {
				explanationQuestionHandler.isSingleOptionSelect = true;
			}
			if (questionSet != null && questionSet.getQuestionFormatType() != null	&& questionSet.getQuestionFormatType().equalsIgnoreCase("TOF")) {
				explanationQuestionHandler.isSingleOptionSelect = true;
			}
			// The page reads these two 0/1 arrays to mark the user's picks and the correct
			// options.
			explanationQuestionHandler.attemptedDataMCQTOF = getCheckBoxOptions();

			String rightAnswerOptions = questionSet.getAnswer();
			explanationQuestionHandler.correctAnswer = rightAnswerFlags(rightAnswerOptions);

			//code for multistep
			explanationSliderHandler.stepByStepCount = 0;
			// The step button is re-enabled and given its color back. getColor returns ARGB, so
			// substring(2) drops the alpha byte. For example, 0xff1a2b3c gives "ff1a2b3c", which
			// becomes "#1a2b3c".
			mNextStepBtn.setClickable(true);
			mNextStepBtn.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(getResources().getColor(R.color.test_details_button_color)).substring(2)));
			displayExplanation();

			webView.addJavascriptInterface(explanationQuestionHandler, "handler");
			// When the MathML was rendered before, the cached body and style saved through the
			// bridge are reused instead of rendering again.
			if (questionSet.renderedMathML) {
				webView.loadUrl("javascript:setRenderedQuestion()");
			} else {
				if (questionSet.isMathMl())
					webView.loadUrl("javascript:setMathHtmlBody()");
				else
					webView.loadUrl("javascript:setHtmlBody()");
			}
			// The slider bridge is added to the drawer page under a second name before the
			// explanation body is requested.
			explSliderContentWebView.addJavascriptInterface(explanationSliderHandler, "handlerexps");

				explSliderContentWebView.loadUrl("javascript:setMathHtmlExpBody()");

			setCorrectOptions(currentQuestionIndex);
		}

	}

	public void showExplanationsForFIB(String data) {
		questionSet = handler.getQuestionObject();
		String question = questionSet.getQuestionData().getQuestionValue();
		String baseUrl = "file:///" + handler.getRelativePath();

		explanationSliderHandler.isExplanationsView = true;

		if (questionSet != null && questionSet.getExplanation() != null && questionSet.getExplanation().getExplanationData() != null) {
			explanationSliderHandler.question_feedback = questionSet.getExplanation().getExplanationData();
		} else {
			explanationSliderHandler.question_feedback = "";
		}

		if (questionSet.isMathMl()) {
			explSliderContentWebView.loadUrl("javascript:setFIBMathHtmlBody()");
		} else {
			explSliderContentWebView.loadUrl("javascript:setFIBHtmlBody()");
		}
	}

	/**
	 * First clears the option marks. Then it puts the wrong icon on every option the user picked
	 * and highlights those picks. Then the right icon overwrites the correct options. A correct
	 * pick therefore ends with the right icon, and a wrong pick keeps the wrong one. For a linked
	 * question whose predecessor was wrong, no right icons are drawn. Every index button is
	 * recolored at the end.
	 */
	private void setCorrectOptions(int curQuesNum) {
		int rightOptionId = R.drawable.option_right;
		int wrongOptionId = R.drawable.option_wrong;

		String attemptedAnswerOptions = questionSet.getAttemptedAnswer();
		optionList = questionSet.getQuestionData().getOptionList();
		handleOptionsCount(optionList.size());
		clearCheckBoxOptions();

		drawRightAnswersOption(attemptedAnswerOptions, wrongOptionId);

		colorUserSelectedOptions(attemptedAnswerOptions);

		boolean previousQuestionCorrect = false;
		if (questionSet.linkedQuestion && currentQuestionIndex != 0) {
			QuestionSet previousQuestion = handler.getQuestionData().get(currentQuestionIndex - 1);
			try {
				if (previousQuestion.isRight == 1) {
					previousQuestionCorrect = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String rightAnswerOptions = questionSet.getAnswer();
		if (questionSet.linkedQuestion) {
			if (!previousQuestionCorrect) {
			} else {
				drawRightAnswersOption(rightAnswerOptions, rightOptionId);
			}
		} else {
			drawRightAnswersOption(rightAnswerOptions, rightOptionId);
		}

		correctAnswer();

	}

	/**
	 * Returns one 0 or 1 per option marking the correct answers. For version 1.0, a letter maps by
	 * its offset from 'A'; for example, "A,C" gives indices 0 and 2, so [1,0,1,0] with four
	 * options. For 2.0, each token is matched against option ids. An index past the end makes
	 * JSONArray.put pad with nulls.
	 */
	private JSONArray rightAnswerFlags(String drwableAnswerString) {
		JSONArray tempAttempted = new JSONArray();
		ArrayList<OptionData> optionList = questionSet.getQuestionData().getOptionList();
		int tempAttemptedSize = optionList.size();
		StringTokenizer st = new StringTokenizer(drwableAnswerString, ",");
		for (int i = 0; i < tempAttemptedSize; i++) {
			tempAttempted.put(0);
		}
		while (st.hasMoreElements()) {
			String temp = "" + st.nextElement();
			if (versionNumber == 1.0) {
				// option letters map to indices starting at 'A'
				int index = temp.charAt(0) - 65;
				try {
					tempAttempted.put(index, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (versionNumber == 2.0) {
				int size = optionList.size();
				for (int i = 0; i < size; i++) {
					if (temp.equals(optionList.get(i).getOptionId())) {
						try {
							tempAttempted.put(i, 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
		return tempAttempted;
	}

	/**
	 * Shows the given icon on the first child of each option row named by the tokens. Version 1.0
	 * maps letters A to F to rows 1 to 6. Version 2.0 maps ids by their position in optionList,
	 * with size checks so short lists are not indexed past their end.
	 */
	private void drawRightAnswersOption(String drwableAnswerString, int id) {
		StringTokenizer st = new StringTokenizer(drwableAnswerString, ",");

		while (st.hasMoreElements()) {
			String temp = "" + st.nextElement();
			if (versionNumber == 1.0) {
				if (temp.equals("F")) {
					getResources().getDrawable(id);
					((ImageView) option6.getChildAt(0)).setImageResource(id);
					((ImageView) option6.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (temp.equals("E")) {
					getResources().getDrawable(id);
					((ImageView) option5.getChildAt(0)).setImageResource(id);
					((ImageView) option5.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (temp.equals("D")) {
					getResources().getDrawable(id);
					((ImageView) option4.getChildAt(0)).setImageResource(id);
					((ImageView) option4.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (temp.equals("C")) {
					getResources().getDrawable(id);
					((ImageView) option3.getChildAt(0)).setImageResource(id);
					((ImageView) option3.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (temp.equals("B")) {
					getResources().getDrawable(id);
					((ImageView) option2.getChildAt(0)).setImageResource(id);
					((ImageView) option2.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (temp.equals("A")) {
					getResources().getDrawable(id);
					((ImageView) option1.getChildAt(0)).setImageResource(id);
					((ImageView) option1.getChildAt(0)).setVisibility(View.VISIBLE);
				}
			} else if (versionNumber == 2.0) {
				int size = optionList.size();
				if (size > 5 && temp.equals(optionList.get(5).getOptionId())) {
					getResources().getDrawable(id);
					((ImageView) option6.getChildAt(0)).setImageResource(id);
					((ImageView) option6.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (size > 4 && temp.equals(optionList.get(4).getOptionId())) {
					getResources().getDrawable(id);
					((ImageView) option5.getChildAt(0)).setImageResource(id);
					((ImageView) option5.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (size > 3 && temp.equals(optionList.get(3).getOptionId())) {
					getResources().getDrawable(id);
					((ImageView) option4.getChildAt(0)).setImageResource(id);
					((ImageView) option4.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (size > 2 && temp.equals(optionList.get(2).getOptionId())) {
					getResources().getDrawable(id);
					((ImageView) option3.getChildAt(0)).setImageResource(id);
					((ImageView) option3.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (size > 1 && temp.equals(optionList.get(1).getOptionId())) {
					getResources().getDrawable(id);
					((ImageView) option2.getChildAt(0)).setImageResource(id);
					((ImageView) option2.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (size > 0 && temp.equals(optionList.get(0).getOptionId())) {
					getResources().getDrawable(id);
					((ImageView) option1.getChildAt(0)).setImageResource(id);
					((ImageView) option1.getChildAt(0)).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Highlights the rows the user picked and turns their label, the second child, white. In
	 * version 2.0, rows 5 and 6 get a different background and keep their text color.
	 */
	@SuppressWarnings("deprecation")
	private void colorUserSelectedOptions(String attemptedAnswerOptions) {
		StringTokenizer st = new StringTokenizer(attemptedAnswerOptions, ",");
		while (st.hasMoreElements()) {
			String temp = "" + st.nextElement();
			if (versionNumber == 1.0) {
				if (temp.equals("F")) {
					option6.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option6.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (temp.equals("E")) {
					option5.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option5.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (temp.equals("D")) {
					option4.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option4.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (temp.equals("C")) {
					option3.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option3.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (temp.equals("B")) {
					option2.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option2.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (temp.equals("A")) {
					option1.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option1.getChildAt(1)).setTextColor(Color.WHITE);
				}
			} else if (versionNumber == 2.0) {
				int size = optionList.size();
				if (size > 5 && temp.equals(optionList.get(5).getOptionId())) {
					option6.setBackgroundResource(R.drawable.blue);
				} else if (size > 4 && temp.equals(optionList.get(4).getOptionId())) {
					option5.setBackgroundResource(R.drawable.blue);
				} else if (size > 3 && temp.equals(optionList.get(3).getOptionId())) {
					option4.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option4.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (size > 2 && temp.equals(optionList.get(2).getOptionId())) {
					option3.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option3.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (size > 1 && temp.equals(optionList.get(1).getOptionId())) {
					option2.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option2.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (size > 0 && temp.equals(optionList.get(0).getOptionId())) {
					option1.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option1.getChildAt(1)).setTextColor(Color.WHITE);
				}

			}
		}
	}

	/**
	 * Grades every question and sets its index button background: 1 is correct, 2 is answered but
	 * wrong, 0 is unattempted. The background is reset to unattempted before the flag is applied,
	 * so a button never keeps an earlier color.
	 */
	private void correctAnswer() {
		ArrayList<QuestionSet> questionSets = handler.getQuestionData();
		int flag;
		for (int i = 0; i < totalQuestions; i++) {
			QuestionSet questionSetTemp = questionSets.get(i);
			String answer = questionSetTemp.getAnswer();
			String attemptedAnswer = questionSetTemp.getAttemptedAnswer();
			String qType = questionSetTemp.getQuestionFormatType();
			// FIB grading is per blank. Each blank holds a JSON object of accepted answers keyed
			// "0", "1" and so on. The first accepted answer that matches adds an equal share of
			// the question's score, for example 4 marks over 2 blanks adds 2 per blank.
			if (qType.equalsIgnoreCase("FIB")) {

				JSONArray array = questionSetTemp.getAttemptedAnswerJSON();
				if (array != null) {
					attemptedAnswer = array.toString();
				} else {
					attemptedAnswer = "0";
				}
				// The blank answers come from the same step map used to build the page's blank
				// array.
				SequenceSteps_FIB_Data fibData = questionSetTemp.getQuestionData().getSequenceStepsObj();
				HashMap<Integer, String> fibBlanksAnswers = fibData.getStepsFromHashMap();
				float scoreTemp = 0;
				boolean isAttempted = false;
				Log.d("attemptedAnswer", attemptedAnswer + "");
				// A missing attempt was replaced by "0" above, so that case is not attempted and
				// the scoring loop is skipped.
				if (attemptedAnswer.equals(0) || attemptedAnswer == "0") {
					isAttempted = false;
				} else {
					try {
						int len = array.length();
						Log.d("ANSWER", answer);
						// A blank counts as attempted when its text is not empty.
						for (int j = 0; j < len; j++) {
							if (!array.getString(j).isEmpty()) {
								isAttempted = true;
							}
							Log.d("ATTEMPTED ANSWER", attemptedAnswer);
							Integer key = (Integer) j;
							JSONObject obj = new JSONObject(fibBlanksAnswers.get(key));

							boolean ignore_case = fibData.getIfIgnoreCase(key);
							int l = obj.length();
							// Both strings are trimmed before comparison, so surrounding spaces
							// never decide a match.
							for (int k = 0; k < l; k++) {
								String objChar = obj.getString("" + k);
								String answerChar = array.getString(j);
								objChar = objChar.trim();
								answerChar = answerChar.trim();
								Log.d("OBJECT :: ANSWER", objChar + " :: " + answerChar);
								Log.d("IGNORE_CASE : ", "" + ignore_case);

								String input_type = questionSetTemp.getInputType();
								// For numeric input, the user's value is accepted within er
								// percent of the expected value. An expected 0 uses 1 as the base
								// so the range is not empty. For example, 50 with 2% accepts 49 to
								// 51, and 0 with 5% accepts -0.05 to 0.05. A negative expected
								// value flips the comparisons, so -10 with 10% accepts -11 to -9.
								// Unparseable input is printed and skipped.
								if (input_type.equalsIgnoreCase("n")) {
									try {
										double attemptedAnswerValue = Double.valueOf(answerChar);
										double givenAnswer = Double.valueOf(objChar);

										float er = questionSetTemp.getErrorRate();
										Log.e("input", "input===============================type:nn:" + attemptedAnswerValue + "::error rate::" + (givenAnswer - (er / 100.0f * givenAnswer)) + ":::" + ((er / 100.0f * givenAnswer) + givenAnswer));

										// numeric answers are accepted within the error rate (in percent) around the expected value
										if (givenAnswer >= 0 && givenAnswer - (givenAnswer == 0 ? 1 : givenAnswer) * (er / 100f) <= attemptedAnswerValue && attemptedAnswerValue <= (givenAnswer == 0 ? 1 : givenAnswer) * (er / 100f) + givenAnswer) {
											scoreTemp += handler.getScoresList().get(i) / len;
											break;
										} else if (givenAnswer < 0 && givenAnswer - (givenAnswer == 0 ? 1 : givenAnswer) * (er / 100f) >= attemptedAnswerValue && attemptedAnswerValue >= (givenAnswer == 0 ? 1 : givenAnswer) * (er / 100f) + givenAnswer) {
											scoreTemp += handler.getScoresList().get(i) / len;
											break;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {

									// For text blanks, the ignore-case flag of that blank decides
									// between a case-insensitive and an exact comparison.
									if (ignore_case) {
										if (answerChar.equalsIgnoreCase(objChar)) {
											scoreTemp += handler.getScoresList().get(i) / len;
											break;
										}
									} else {
										if (answerChar.equals(objChar)) {
											scoreTemp += handler.getScoresList().get(i) / len;
											break;
										}
									}

								}
							}
						}
						Log.d("scoreTemp", "Q. no. " + i + " : " + scoreTemp);
						questionSetTemp.setMarksScored(scoreTemp);
						Log.d("NOT ATTEMPTED COUNT", "" + i + " : " + questionSetTemp.getScore() + " : " + questionSetTemp.getMarksScored());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A linked question must also have a predecessor marked right before it can be
				// flagged correct.
				boolean previousQuestionCorrect = false;
				if (questionSetTemp.linkedQuestion && i != 0) {
					QuestionSet previousQuestion = questionSets.get(i - 1);
					try {
						if (previousQuestion.isRight == 1) {
							previousQuestionCorrect = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Correct only when every mark was earned. Otherwise the attempted state decides
				// between wrong and unattempted.
				if (questionSetTemp.getScore() == questionSetTemp.getMarksScored() && (!questionSetTemp.linkedQuestion || previousQuestionCorrect)) {
					flag = 1;
				} else if (!isAttempted) {
					flag = 0;
				} else {
					flag = 2;
				}


			} else {
				// MCQ and TOF grading compares the whole answer string case-insensitively, so
				// "a,c" matches "A,C" but "C,A" does not. An attempted answer of "0" counts as
				// unattempted.
				boolean previousQuestionCorrect = false;
				if (questionSetTemp.linkedQuestion && i != 0) {
					QuestionSet previousQuestion = questionSets.get(i - 1);
					try {
						if (previousQuestion.isRight == 1) {
							previousQuestionCorrect = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (answer.equalsIgnoreCase(attemptedAnswer) && (!questionSetTemp.linkedQuestion || previousQuestionCorrect)) {
					flag = 1;
				} else if (!attemptedAnswer.equalsIgnoreCase("0")) {
					flag = 2;
				} else {
					flag = 0;
				}
			}
			// The index button's inner TextView background shows the result.
			RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons.get(i);
			((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.unattempted_ques_bg));
			if (flag == 2) {
				((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.wrong_ans));
			} else if (flag == 1) {
				((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.correct_ans));
			}
		}
	}

	
	/**
	 * Runs before navigateQuestions, while currentQuestionIndex is still the old one. It shows
	 * submit on the last question, or else picks the slide direction by comparing the target with
	 * the current index.
	 */
	private void onIndexButtonClicked(int viewID, View button, int who) {
		int curQNum = viewID;

		if ((curQNum + 1) == totalQuestions) {
			btnSubmit.setVisibility(View.VISIBLE);
		} else if (curQNum > currentQuestionIndex) {
			anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
		} else if (curQNum < currentQuestionIndex) {
			anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_in);
		}


	}

	
	/**
	 * When a section guidelines page is showing, "next" jumps to the start of that section, taken
	 * from the tag of the last guidelines button. Otherwise it steps forward one question and
	 * stops at the last.
	 */
	private void drawNextQuestion() {
		indexQuestionsLayout.getChildAt(currentQuestionIndex);

		// The old question's button is unhighlighted only when it was highlighted, that is, when
		// no guidelines button holds the highlight.
		if (presentQuestionIndexButtonGuideLines == false) {
			setIndexButtonDefault(currentQuestionIndex);
		}

		if (presentQuestionIndexButtonGuideLines == true) {
			QuestionIndexTag tempTag = (QuestionIndexTag) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked).getTag();
			currentQuestionIndex = tempTag.startSectionIndex;
			anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
		} else if (currentQuestionIndex + 1 < totalQuestions) {
			if (currentQuestionIndex + 1 < totalQuestions) {
				currentQuestionIndex++;
				anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
			}
		}

	}

	/**
	 * Steps back one question and stops at 0. The caller then renders through navigateQuestions.
	 */
	private void drawPreviousQuestion() {
		indexQuestionsLayout.getChildAt(currentQuestionIndex);
		setIndexButtonDefault(currentQuestionIndex);

		if (currentQuestionIndex != 0) {
			currentQuestionIndex--;
			anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_in);
		}

		if (currentQuestionIndex + 1 >= totalQuestions) {
		}
	}

	/**
	 * Each web view is blanked before loading stops and its clients are detached. It is then
	 * removed from the root view and its field nulled. Any exception is swallowed, so teardown
	 * never throws.
	 */
	@Override
	public void stopWebViewLoading() {
		try {
			if (webView != null) {
				webView.loadUrl("about:blank");
				webView.stopLoading();
				webView.setWebChromeClient(null);
				webView.setWebViewClient(null);
				if (examView != null) {
					((FrameLayout) examView).removeView(webView);
				}
				webView = null;
			}

			if (webViewDaD != null) {
				webViewDaD.loadUrl("about:blank");
				webViewDaD.stopLoading();
				webViewDaD.setWebChromeClient(null);
				webViewDaD.setWebViewClient(null);
				if (examView != null) {
					((FrameLayout) examView).removeView(webViewDaD);
				}
				webViewDaD = null;
			}

			if (explSliderContentWebView != null) {
				explSliderContentWebView.loadUrl("about:blank");
				explSliderContentWebView.stopLoading();
				explSliderContentWebView.setWebChromeClient(null);
				explSliderContentWebView.setWebViewClient(null);
				if (examView != null) {
					((FrameLayout) examView).removeView(explSliderContentWebView);
				}
				explSliderContentWebView = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Handles the submit, close, previous, next, index and guidelines buttons.
	 */
	@Override
	public void onClick(View v) {

		int viewID = v.getId();

		int clickedId = v.getId();
		// Clicks are ignored until MathJax has loaded in both web views
		if (!mathJaxQuesLoaded || !mathJaxExpSliderLoaded) {
			return;



		}

		// On the last question, submit ends the review through the listener; elsewhere it behaves
		// like "next".
		if (clickedId == R.id.submit_btn) {
			if (currentQuestionIndex + 1 == totalQuestions) {
				mListener.OnExamSubmitted(true);
			} else {
				// If the instructions page is open, the press only closes it.
				if (instructionsPageShown == true) {
					instructionsPageShown = false;
					examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);

					mInstructionButton.setImageResource(R.drawable.info_icon);
				} else {
					// Marks the move as button-driven so navigateQuestions syncs the spinner
					// without the spinner navigating again.
					indexLayoutButtonClicked = true;
					View indexChild = tempQuestionIndexButtons.get(currentQuestionIndex);
					QuestionIndexTag tempTag = (QuestionIndexTag) indexChild.getTag();
					QuestionIndexTag nextTemptag = null;
					// Guidelines buttons sit between question buttons in the strip, so the child
					// after a question sits past it by its guidelines count. For example, question
					// 4 with one guidelines button counted in its tag looks at child 4 + 1 + 1 =
					// 6.
					if (currentQuestionIndex + 1 != totalQuestions) {
						nextTemptag = (QuestionIndexTag) indexQuestionsLayout.getChildAt(currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1).getTag();
					}

					// At the end of a section, when the next button is a guidelines button and no
					// guidelines page is showing yet, the next section's guidelines are shown
					// instead of the next question.
					if (tempTag.endOfSection == true && nextTemptag != null && nextTemptag.isGuideLines == true && presentQuestionIndexButtonGuideLines == false) {
						presentQuestionIndexButtonGuideLines = true;
						hideOptionsGuideLines();
						setIndexButtonDefault(currentQuestionIndex);

						Section tempSection = sectionsList.get(nextTemptag.sectionListPosition);

						String tempSEctionName = tempSection.get_section_name();
						// The name gets a "Section " prefix unless it already starts with
						// "section" in any case. For example, "2" becomes "Section 2", while
						// "Section B" stays unchanged.
						if (tempSEctionName.toLowerCase().startsWith("section") == false) {
							tempSEctionName = "Section " + tempSEctionName;
						}

						// The heading shows the display names of the section's first and last
						// questions. The end index is exclusive, hence the minus one.
						String guideLinesHTML = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>" + tempSEctionName + ": " + handler.getQuestionData().get(tempSection.getSectionStartIndex()).getIndexDisplayName() + " - " + handler.getQuestionData().get(tempSection.getSectionEndIndex() - 1).getIndexDisplayName() + "</b><br>" + tempSection.getGuideLines() + "</div></body></html>";
						webViewSectionGuideLines.setVisibility(View.VISIBLE);
						webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof", guideLinesHTML, "text/html", "utf-8", null);

						// The highlight and the remembered guidelines position move to the
						// guidelines button, so a later "next" can start from that section.
						setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout.getChildAt(currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1));
						lastGuideIndexButtonClicked = currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1;

						scrollHorizontalScroll(lastGuideIndexButtonClicked);
					} else {
						// Normal forward step. If a guidelines page was showing, its button loses
						// the highlight and the flag is cleared.
						drawNextQuestion();
						navigateQuestions(currentQuestionIndex);
						scrollHorizontalScroll();

						if (presentQuestionIndexButtonGuideLines)
							setIndexButtonDefault((RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
						presentQuestionIndexButtonGuideLines = false;
					}
				}
			}
		}
		else if(clickedId==R.id.close_button){
			// Close ends the whole activity, not just this fragment.
			mactivity.finish();
		}
		else if (clickedId == R.id.prevQuestion || clickedId == R.id.prev_Question_Btn) {
			// Any open instructions page is closed and the question view shown again before
			// moving.
			if (instructionsPageShown == true) {
				instructionsPageShown = false;
				examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
				mInstructionButton.setImageResource(R.drawable.info_icon);
				webView.setVisibility(View.VISIBLE);
			}
			// The clickability is computed from the index before drawPreviousQuestion moves it.
			gotoNextQues.setClickable(true);
			btnNext.setClickable(true);
			if (currentQuestionIndex == 0) {
				btnPrev.setClickable(false);
				gotoPrevQues.setClickable(false);
			} else {
				btnPrev.setClickable(true);
				gotoPrevQues.setClickable(true);
			}

			indexLayoutButtonClicked = true;
			drawPreviousQuestion();
			navigateQuestions(currentQuestionIndex);
			scrollHorizontalScroll();
		} else if (clickedId == R.id.nextQuestion || clickedId == R.id.next_Question_Btn) {
			// Same flow as submit on a non-last question: close instructions, fix arrow
			// clickability, then either show the next section's guidelines or advance.
			if (instructionsPageShown == true) {
				instructionsPageShown = false;
				examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				mInstructionButton.setImageResource(R.drawable.info_icon);
			}
			gotoPrevQues.setClickable(true);
			btnPrev.setClickable(true);
			if (currentQuestionIndex + 1 == totalQuestions) {
				gotoNextQues.setClickable(false);
				btnNext.setClickable(false);
			} else {
				gotoNextQues.setClickable(true);
				btnNext.setClickable(true);
			}
			indexLayoutButtonClicked = true;
			View indexChild = tempQuestionIndexButtons.get(currentQuestionIndex);

			QuestionIndexTag tempTag = (QuestionIndexTag) indexChild.getTag();
			QuestionIndexTag nextTemptag = null;
			if (currentQuestionIndex + 1 != totalQuestions) {
				nextTemptag = (QuestionIndexTag) indexQuestionsLayout.getChildAt(currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1).getTag();
			}

			if (tempTag.endOfSection == true && nextTemptag != null && nextTemptag.isGuideLines == true && presentQuestionIndexButtonGuideLines == false) {
				presentQuestionIndexButtonGuideLines = true;
				hideOptionsGuideLines();
				setIndexButtonDefault(currentQuestionIndex);

				Section tempSection = sectionsList.get(nextTemptag.sectionListPosition);

				String tempSEctionName = tempSection.get_section_name();
				if (tempSEctionName.toLowerCase().startsWith("section") == false) {
					tempSEctionName = "Section " + tempSEctionName;
				}

				String guideLinesHTML = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>" + tempSEctionName + ": " + handler.getQuestionData().get(tempSection.getSectionStartIndex()).getIndexDisplayName() + " - " + handler.getQuestionData().get(tempSection.getSectionEndIndex() - 1).getIndexDisplayName() + "</b><br>" + tempSection.getGuideLines() + "</div></body></html>";
				webViewSectionGuideLines.setVisibility(View.VISIBLE);
				webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof", guideLinesHTML, "text/html", "utf-8", null);

				setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout.getChildAt(currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1));
				lastGuideIndexButtonClicked = currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1;

				scrollHorizontalScroll(lastGuideIndexButtonClicked);
			} else {
				drawNextQuestion();
				navigateQuestions(currentQuestionIndex);
				scrollHorizontalScroll();

				if (presentQuestionIndexButtonGuideLines)
					setIndexButtonDefault((RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
				presentQuestionIndexButtonGuideLines = false;
			}
		} else {
			// Any other view is either a question index button or a guidelines button.
			if (instructionsPageShown == true) {
				instructionsPageShown = false;
				examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
				mInstructionButton.setImageResource(R.drawable.info_icon);

				webView.setVisibility(View.VISIBLE);
			}
			// index buttons of questions use the question index as their view id
			if (viewID >= 0 && viewID <= (handler.getParser().getTotalQuestions())) {
				// Marks the move as button-driven and unhighlights the old button. The arrows are
				// then enabled or disabled by the target index before navigating.
				indexLayoutButtonClicked = true;
				indexQuestionsLayout.getChildAt(currentQuestionIndex);

				setIndexButtonDefault(currentQuestionIndex);

				if (viewID == 0) {
					gotoPrevQues.setClickable(false);
					btnPrev.setClickable(false);
				} else {
					gotoPrevQues.setClickable(true);
					btnPrev.setClickable(true);
				}
				if (viewID == totalQuestions - 1) {
					gotoNextQues.setClickable(false);
					btnNext.setClickable(false);
				} else {
					gotoNextQues.setClickable(true);
					btnNext.setClickable(true);
				}

				// Picks the animation and the submit visibility before navigateQuestions changes
				// the current index.
				onIndexButtonClicked(viewID, v, 0);
				navigateQuestions(viewID);

				if (presentQuestionIndexButtonGuideLines)
					setIndexButtonDefault((RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
				presentQuestionIndexButtonGuideLines = false;
			} else if (v.getTag() != null && v.getTag() instanceof QuestionIndexTag) {
				QuestionIndexTag tempTag = (QuestionIndexTag) v.getTag();
				RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons.get(currentQuestionIndex);
				if (tempTag.isGuideLines == true) {
					hideOptionsGuideLines();
					indexLayoutButtonClicked = true;

					// When another guidelines page was showing, its button is unhighlighted.
					// Otherwise the current question's highlight marker is hidden and its text
					// whitened.
					if (presentQuestionIndexButtonGuideLines) {
						setIndexButtonDefault((RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
					} else {
						((RelativeLayout) indexChild.getChildAt(0)).getChildAt(2).setVisibility(View.INVISIBLE);
						((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
					}

					Section tempSection = sectionsList.get(tempTag.sectionListPosition);

					String tempSEctionName = tempSection.get_section_name();
					if (tempSEctionName.toLowerCase().startsWith("section") == false) {
						tempSEctionName = "Section " + tempSEctionName;
					}

					String guideLinesHTML = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>" + tempSEctionName + ": " + handler.getQuestionData().get(tempSection.getSectionStartIndex()).getIndexDisplayName() + " - " + handler.getQuestionData().get(tempSection.getSectionEndIndex() - 1).getIndexDisplayName() + "</b><br>" + tempSection.getGuideLines() + "</div></body></html>";
					webViewSectionGuideLines.setVisibility(View.VISIBLE);
					webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof", guideLinesHTML, "text/html", "utf-8", null);

					// The flag and the remembered position let a later "next" continue from this
					// section's start.
					presentQuestionIndexButtonGuideLines = true;
					setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout.getChildAt(tempTag.guideLinesButtonPosition));
					lastGuideIndexButtonClicked = tempTag.guideLinesButtonPosition;
				}
			}
		}

	}

	/**
	 * Makes qno current and renders it. For button-driven moves, the spinner is first synced to
	 * the section containing qno: the first section whose end index exceeds qno. For example, end
	 * indices [5, 12] and qno 7 give section 1. If the spinner already shows it, the flag is
	 * cleared here, since no selection event will come to clear it.
	 */
	private void navigateQuestions(int qno) {
		if (indexLayoutButtonClicked) {
			int size = sectionEndIndices.size();
			int pos = spinnerSections.getSelectedItemPosition();
			for (int i = 0; i < size; i++) {
				if (sectionEndIndices.get(i) > qno) {
					pos = i;
					break;
				}
			}
			if (spinnerSections.getSelectedItemPosition() == pos)
				indexLayoutButtonClicked = false;
			else
				spinnerSections.setSelection(pos);
		}
		// The index is updated before the highlight, and the handler's index before
		// getQuestionObject, so questionSet matches the button shown.
		currentQuestionIndex = qno;
		indexQuestionsLayout.getChildAt(currentQuestionIndex);
		setIndexButtonHighlight(currentQuestionIndex);

		handler.setCurrentIndex(currentQuestionIndex);
		questionSet = handler.getQuestionObject();
		buttonInitialize(questionSet);
		setQuestion();
	}

	/**
	 * JavaScript bridge for the question web view. Its annotated methods are called by the page on
	 * a WebView thread, which is why view work is posted with runOnUiThread. questionNumber ties
	 * each call to an entry in the handler's question data.
	 */
	class MCQExpQuestionHandler
	{

		public int questionNumber;
		public String question_feedback;
		public String score;
		private String numberOrder;
		String mathMLStyle = "";
		JSONArray arrayAttempted = new JSONArray();
		public boolean attemptedReturned = false;
		private String extraAttempted = null;
		private boolean explanationsMode = false;
		public boolean linkedQuestion = false;
		public boolean previousQuestionCorrect = false;
		public String input_type = "an";
		public float error_rate = 0.0f;
		public JSONArray attemptedDataMCQTOF = new JSONArray();
		public boolean isSingleOptionSelect = false;
		public JSONArray correctAnswer = new JSONArray();

		@JavascriptInterface
		public String getAttemptedDataMCQTOF() {
			return attemptedDataMCQTOF.toString();
		}

		/**
		 * Always reports review mode so the page does not accept new answers as input.
		 */
		@JavascriptInterface
		public boolean isReviewMode() {

			return true;
		}

		@JavascriptInterface
		public boolean isSingleOptionSelectMCQTOF() {
			return isSingleOptionSelect;
		}

		@JavascriptInterface
		public String getCorrectDataMCQTOF() {
			return correctAnswer.toString();
		}


		String arrayJumbledAnswers;
		String finalQuestion;
		String html_data;
		String arrayCorrect;
		String arrayQuestion;
		ProgressBar progress_bar;

		/**
		 * Both colors come from the shared theme color, except that the default is fixed unless
		 * the build is the GT build.
		 */
		@JavascriptInterface
		public String getHighLightColor() {
			return themeColor2;
		}

		@JavascriptInterface
		public String getDefaultColor() {
			if (Constants.BUILD_NAME == BuildName.GT) {
				return themeColor2;
			}
			return "#00a9e0";
		}

		/**
		 * Lets the page ask for a plain HTML render, posted to the UI thread.
		 */
		@JavascriptInterface
		public void start_rendering() {
			Log.e("render", "start renderinggggggggggggggggggggggggggggggggggggggggggggg");

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:setHtmlBody()");
				}
			});
		}

		/**
		 * Whichever of the two bridges reports last dismisses the dialog and renders the first
		 * question. This one renders only when no first-section guidelines button was set up.
		 */
		@JavascriptInterface
		public void mathjaxLoaded(String mathMLStyleTemp) {
			mathJaxQuesLoaded = true;
			mathMLStyle = mathMLStyleTemp;
			if(mathJaxQuesLoaded && mathJaxExpSliderLoaded){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingProgressDialog();
						if (setFirstSectionGuideLinesButton() == false) {
							setIndexButtonHighlight(0);
							setQuestion();
						}
					}
				});
			}
		}

		/**
		 * Caches the page's rendered body on the current question. Together with the saved style,
		 * this lets setQuestion reuse the render.
		 */
		@JavascriptInterface
		public void save_html_data(String data) {
			Log.e("MCQHandler", "==========================body:::" + questionNumber);
			handler.getQuestionData().get(questionNumber).mathml_body = data;
		}

		/**
		 * Saving the style also marks the question as rendered, so the next visit uses
		 * setRenderedQuestion.
		 */
		@JavascriptInterface
		public void save_style_data(String data) {
			Log.e("MCQHandler", "==========================style:::" + questionNumber);
			handler.getQuestionData().get(questionNumber).mathml_style = data;
			handler.getQuestionData().get(questionNumber).renderedMathML = true;
		}

		/**
		 * Builds the question body HTML with the handler, using the same option texts and
		 * display-options flag as the live render.
		 */
		@JavascriptInterface
		public String get_body() {
			QuestionSet questionSet;
			Log.e("MCQHandler", "==========================get_html_body:::" + questionNumber);
			questionSet = handler.getQuestionData().get(questionNumber);
			String question = questionSet.getQuestionData().getQuestionValue();

			ArrayList<OptionData> opd = questionSet.getQuestionData().getOptionList();
			ArrayList<String> optionsTextList = handler.getOptionsTextList();

			String finalQuestion = handler.handleForMCQcumTOFsOnlyBody(opd, optionsTextList, question, false, "", "", questionSet.displayOptions);
			return finalQuestion;
		}

		/**
		 * Returns the question's explanation text, or an empty string when it is missing or empty.
		 */
		@JavascriptInterface
		public String get_exp_body() {
			String finalQuestion = "";
			QuestionSet questionSet = handler.getQuestionData().get(questionNumber);
			if (questionSet.getExplanation() != null && questionSet.getExplanation().getExplanationData() != null && !questionSet.getExplanation().getExplanationData().isEmpty()) {
				finalQuestion = questionSet.getExplanation().getExplanationData();
			}
			return finalQuestion;
		}

		/**
		 * CSS for the question and option blocks. The left border of the question uses the theme
		 * color, and the container uses the fixed default blue.
		 */
		@JavascriptInterface
		public String get_style() {
			String highlightColor = themeColor2;
			String defaultColor = "#00a9e0";
			return
					"body { " +
							"margin:0 auto" +
							"}" +
							"#question{ " +
							"width:100%; " +
							"min-height:50px; " +
							"height:auto; " +
							"font-family:Arial, Helvetica, sans-serif; " +
							"color:#000000; " +
							"font-size:12.0pt;" +
							"line-height:100%; " +
							"border-left:" + highlightColor + " 4px solid;" +
							"border-bottom:#e7e8e9 1px solid; " +
							"padding:10px;" +
							"}" +
							"#container{ " +
							"width:100%; " +
							"min-height:50px;" +
							"margin: 10px auto; " +
							"background-color:" + defaultColor + "; " +
							"margin-left:10px;" +
							"vertical-align:middle;" +
							"}" +
							".answers{ " +
							"float: top left; " +
							"min-height:30px; " +
							"width:auto; " +
							"background-color:#ffffff; " +
							"border-top:#e7e8e9 1px solid; " +
							"border-bottom:#e7e8e9 1px solid; " +
							"font-family:Arial, Helvetica, sans-serif; " +
							"color:#000000; " +
							"font-weight:normal; " +
							"font-size:12.0pt; " +
							"line-height:120%; " +
							"overflow:hidden; " +
							"padding:10px;" +
							"}" +
							".num_block{ " +
							"float:left;" +
							"width:auto;  " +
							"padding:10px;" +
							"display:inline-block;" +
							"}" +
							".option{" +
							"line-height: 30px;" +
							"width: 30px;" +
							"font-size:12.0pt;" +
							"font-family:Arial, Helvetica, sans-serif; " +
							"color:#ffffff; " +
							"font-weight:normal;" +
							"text-align: center;" +
							"text-transform: uppercase;" +
							"border-radius: 1000px;" +
							"border: 1px solid #ffffff;" +
							"}";
		}

		/**
		 * The rendered body and style are returned only after a MathML render has been saved;
		 * otherwise they are empty strings.
		 */
		@JavascriptInterface
		public String rendered_style() {
			QuestionSet questionSet = handler.getQuestionData().get(questionNumber);
			return (questionSet.renderedMathML ? questionSet.mathml_style : "");
		}

		@JavascriptInterface
		public void setLinkedQuestion(boolean linkedQuestion2, boolean previousQuestionCorrect2) {
			linkedQuestion = linkedQuestion2;
			previousQuestionCorrect = previousQuestionCorrect2;
		}

		@JavascriptInterface
		public String rendered_body() {
			QuestionSet questionSet = handler.getQuestionData().get(questionNumber);
			return (questionSet.renderedMathML ? questionSet.mathml_body : "");
		}

		/**
		 * Stores the question text, the blank-answer JSON and the question index for later page
		 * calls.
		 */
		@JavascriptInterface
		public void initialize(String finalQuestion, String jsonObj, int qno) {
			arrayJumbledAnswers = new String();
			arrayJumbledAnswers = jsonObj;
			this.finalQuestion = finalQuestion;
			questionNumber = qno;
		}

		@JavascriptInterface
		public String getQuestion() {
			return finalQuestion;
		}

		@JavascriptInterface
		public String getNumberOrder() {
			return numberOrder;
		}

		@JavascriptInterface
		public String getOptionsJumbledJSONData() {
			return arrayJumbledAnswers;
		}

		@JavascriptInterface
		public String getExtraAttempted() {
			return extraAttempted;
		}

		private JSONArray ignoreCaseArray;

		/**
		 * Set by setAnswerToJSforFIB. It holds one flag per blank, in the same order as the
		 * blank-answer array.
		 */
		@JavascriptInterface
		public String getIfIgnoreCase() {
			Log.d("ignoreCaseArray", ignoreCaseArray.toString());
			return ignoreCaseArray.toString();
		}

		@JavascriptInterface
		public String getInputType() {
			return input_type;
		}

		@JavascriptInterface
		public boolean getExplanationsMode() {
			return explanationsMode;
		}

		boolean isExplanationsView = false;

		@JavascriptInterface
		public boolean getExplanationsView() {
			return isExplanationsView;
		}

		/**
		 * Zero-pads to two digits: index 2 gives "03" and index 11 gives "12".
		 */
		@JavascriptInterface
		public String getQuestionNumber() {
			int qnum = questionNumber + 1;
			return (qnum >= 10 ? "" + qnum : "0" + qnum);

		}

		@JavascriptInterface
		public void setAnswerToJSforFIB(String answer, JSONArray arrIgnoreCase) {
			extraAttempted = answer;
			ignoreCaseArray = arrIgnoreCase;
		}

		/**
		 * Marks the handler as updated, then asks the question page to send its answers back
		 * through setAttemptedAnswers.
		 */
		@JavascriptInterface
		public void getAttemptedAnswersFromJS() {
			handler.setUpdated(true);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:saveAttemptedAnswers()");
				}
			});
			Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
		}

		/**
		 * Mode 3 marks the answers as returned and mode 1 marks them as not returned. Mode 2 exits
		 * without saving anything.
		 */
		@JavascriptInterface
		public void setAttemptedAnswers(String[] attemptedArray, String questionNum, boolean isFIB) {
			Log.d("setAttemptedAnswers", "setAttemptedAnswers");
			arrayAttempted = new JSONArray();
			int len = attemptedArray.length;
			for (int i = 0; i < len; i++) {
				arrayAttempted.put(attemptedArray[i]);
			}

			String attempted = arrayAttempted.toString();
			if (handler.getMode() == 3) {
				attemptedReturned = true;
			} else if (handler.getMode() == 1) {
				attemptedReturned = false;
			} else if (handler.getMode() == 2) {
				return;
			}

			int qno;
			// Reverses the zero padding: "07" gives 7, stored at index 6. Any two-character string
			// starting with '0' uses only its second character.
			if (questionNum.charAt(0) == '0') {
				String qNum = "" + questionNum.charAt(1);
				qno = Integer.parseInt(qNum);
			} else {
				qno = Integer.parseInt(questionNum);
			}
			handler.setAttemptedFromJS(attempted, attemptedReturned, qno - 1, isFIB);
		}

		@JavascriptInterface
		public boolean isLinkedQuestion() {
			return linkedQuestion;
		}

		@JavascriptInterface
		public boolean isPreviousQuestionCorrect() {
			return previousQuestionCorrect;
		}

		@JavascriptInterface
		public float getErrorRate() {
			return error_rate;
		}

		/**
		 * Splits a "got/max" score such as "3/5" and only logs the first part; nothing is stored.
		 */
		@JavascriptInterface
		public void setScoreFromJS(String score, boolean isEvaluate) {
			String scoreActual = "0";
			if (!score.isEmpty()) {
				scoreActual = score.split("/")[0];
				String scoreMax = score.split("/")[1];
			}
			Log.d("SCORE FIB FIB", score + " : " + scoreActual);
		}


	}

	/**
	 * JavaScript bridge for the explanation drawer's web view. It mirrors the question bridge and
	 * adds step-by-step and full solution bodies, built from the solution text split on "#!".
	 */
	class MCQExpSliderHandler
	{

		public int questionNumber;
		public String score;
		/**
		 * Index of the last solution step shown. It is reset to 0 when the drawer button is
		 * pressed and on each MCQ or TOF render.
		 */
		public int stepByStepCount;

		String html_data;

		ProgressBar progress_bar;
		String mathMLStyle = "";
		String arrayJumbledAnswers;
		String finalQuestion;
		String arrayCorrect;
		String arrayQuestion;
		JSONArray arrayAttempted = new JSONArray();
		public boolean attemptedReturned = false;
		private String numberOrder;
		private String extraAttempted = null;
		private boolean explanationsMode = false;

		public String question_feedback;
		public boolean linkedQuestion = false;
		public boolean previousQuestionCorrect = false;
		public String input_type = "an";
		public float error_rate = 0.0f;

		@JavascriptInterface
		public String getHighLightColor() {
			return themeColor2;
		}

		@JavascriptInterface
		public String getDefaultColor() {
			return "#00a9e0";
		}

		@JavascriptInterface
		public void start_rendering() {
			Log.e("render", "start renderinggggggggggggggggggggggggggggggggggggggggggggg");

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:setHtmlBody()");
				}
			});
		}

		/**
		 * Marks the drawer page ready. When the question page is ready too, it dismisses the
		 * dialog and renders, without checking for guidelines.
		 */
		@JavascriptInterface
		public void mathjaxLoaded(String mathMLStyleTemp) {
			mathJaxExpSliderLoaded = true;
			mathMLStyle = mathMLStyleTemp;
			if(mathJaxQuesLoaded && mathJaxExpSliderLoaded){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingProgressDialog();
						setQuestion();

					}
				});
			}
		}

		@JavascriptInterface
		public void save_html_data(String data) {
			Log.e("MCQHandler", "==========================body:::" + questionNumber);
			handler.getQuestionData().get(questionNumber).mathml_body = data;
		}

		@JavascriptInterface
		public void setLinkedQuestion(boolean linkedQuestion2, boolean previousQuestionCorrect2) {
			linkedQuestion = linkedQuestion2;
			previousQuestionCorrect = previousQuestionCorrect2;
		}

		@JavascriptInterface
		public void save_style_data(String data) {
			Log.e("MCQHandler", "==========================style:::" + questionNumber);
			handler.getQuestionData().get(questionNumber).mathml_style = data;
			handler.getQuestionData().get(questionNumber).renderedMathML = true;
		}

		@JavascriptInterface
		public String get_body() {
			QuestionSet questionSet;
			Log.e("MCQHandler", "==========================get_html_body:::" + questionNumber);
			questionSet = handler.getQuestionData().get(questionNumber);
			String question = questionSet.getQuestionData().getQuestionValue();

			ArrayList<OptionData> opd = questionSet.getQuestionData().getOptionList();
			ArrayList<String> optionsTextList = handler.getOptionsTextList();

			String finalQuestion = handler.handleForMCQcumTOFsOnlyBody(opd, optionsTextList, question, false, "", "", questionSet.displayOptions);
			return finalQuestion;
		}

		public boolean isFullExplanationCLicked = false;

		/**
		 * Advances one step, up to the last, and returns all steps so far. For "a#!b#!c", the
		 * first call moves the count to 1 and returns a and b. The next returns a, b and c with a
		 * check mark, and later calls stay there.
		 */
		@JavascriptInterface
		public String getStepByStepExplanation() {
			QuestionSet questionSet = handler.getQuestionData().get(questionNumber);
			String explanationText = questionSet.getSolution();
			String[] stepsSolution = explanationText.split("#!");
			String htmltemp = "";
			if (stepByStepCount < (stepsSolution.length - 1)) {
				stepByStepCount++;
			}
			for (int i = 0; i <= stepByStepCount && i < stepsSolution.length; i++) {
				htmltemp += "<br/><p>"+stepsSolution[i]+"</p>";
				if(i == stepsSolution.length - 1){
					htmltemp +="<span style=\"font-size:32px; color:green;\">&#10004;</span>";
				}
			}
			return htmltemp;
		}

		/**
		 * Returns an empty string when there is no solution. The step buttons are shown only when
		 * there are at least two steps, and that visibility change is posted to the UI thread.
		 */
		@JavascriptInterface
		public String get_exp_body() {
			String html = "";
			QuestionSet questionSet = handler.getQuestionData().get(questionNumber);
			String explanationText = questionSet.getSolution();
			if(questionSet.getSolution() != null){
				String[] stepsSolution = explanationText.split("#!");

				final boolean showStepButtons = stepsSolution.length >= 2;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(showStepButtons){
							explanations_slider.findViewById(R.id.explanationBtns).setVisibility(View.VISIBLE);
						}else{
							explanations_slider.findViewById(R.id.explanationBtns).setVisibility(View.GONE);
						}
					}
				});
				html += "<br/>";
				// The full-solution flag is consumed by one call. The next call returns only the
				// first step again.
				if(isFullExplanationCLicked){
					html += explanationText.replace("#!", "<p><br/></p>");
					html +="<span style=\"font-size:32px; color:green;\">&#10004;</span>";
					isFullExplanationCLicked = false;
				}
				else
					html += stepsSolution[0];
			}
			return html;
		}

		/**
		 * Sets the full flag and reuses get_exp_body, so the whole solution comes back with steps
		 * separated by blank paragraphs.
		 */
		@JavascriptInterface
		public String get_explanation() {
			isFullExplanationCLicked = true;
			return get_exp_body();
		}


		@JavascriptInterface
		public String get_style() {
			String highlightColor = themeColor2;
			String defaultColor = "#00a9e0";
			return
					"body { " +
							"margin:0 auto" +
							"}" +
							"#question{ " +
							"width:100%; " +
							"min-height:50px; " +
							"height:auto; " +
							"font-family:Arial, Helvetica, sans-serif; " +
							"color:#000000; " +
							"font-size:12.0pt;" +
							"line-height:100%; " +
							"border-left:" + highlightColor + " 4px solid;" +
							"border-bottom:#e7e8e9 1px solid; " +
							"padding:10px;" +
							"}" +
							"#container{ " +
							"width:100%; " +
							"min-height:50px;" +
							"margin: 10px auto; " +
							"background-color:" + defaultColor + "; " +
							"margin-left:10px;" +
							"vertical-align:middle;" +
							"}" +
							".answers{ " +
							"float: top left; " +
							"min-height:30px; " +
							"width:auto; " +
							"background-color:#ffffff; " +
							"border-top:#e7e8e9 1px solid; " +
							"border-bottom:#e7e8e9 1px solid; " +
							"font-family:Arial, Helvetica, sans-serif; " +
							"color:#000000; " +
							"font-weight:normal; " +
							"font-size:12.0pt; " +
							"line-height:120%; " +
							"overflow:hidden; " +
							"padding:10px;" +
							"}" +
							".num_block{ " +
							"float:left;" +
							"width:auto;  " +
							"padding:10px;" +
							"display:inline-block;" +
							"}" +
							".option{" +
							"line-height: 30px;" +
							"width: 30px;" +
							"font-size:12.0pt;" +
							"font-family:Arial, Helvetica, sans-serif; " +
							"color:#ffffff; " +
							"font-weight:normal;" +
							"text-align: center;" +
							"text-transform: uppercase;" +
							"border-radius: 1000px;" +
							"border: 1px solid #ffffff;" +
							"}";
		}

		@JavascriptInterface
		public String rendered_style() {
			QuestionSet questionSet = handler.getQuestionData().get(questionNumber);
			return (questionSet.renderedMathML ? questionSet.mathml_style : "");
		}

		@JavascriptInterface
		public String rendered_body() {
			QuestionSet questionSet = handler.getQuestionData().get(questionNumber);
			return (questionSet.renderedMathML ? questionSet.mathml_body : "");
		}

		@JavascriptInterface
		public void initialize(String finalQuestion, String jsonObj, int qno) {
			arrayJumbledAnswers = new String();
			arrayJumbledAnswers = jsonObj;
			this.finalQuestion = finalQuestion;
			questionNumber = qno;
		}

		@JavascriptInterface
		public String getQuestion() {
			return finalQuestion;
		}

		@JavascriptInterface
		public String getNumberOrder() {
			return numberOrder;
		}

		@JavascriptInterface
		public String getOptionsJumbledJSONData() {
			return arrayJumbledAnswers;
		}

		@JavascriptInterface
		public String getExtraAttempted() {
			return extraAttempted;
		}

		private JSONArray ignoreCaseArray;

		@JavascriptInterface
		public String getIfIgnoreCase() {
			Log.d("ignoreCaseArray", ignoreCaseArray.toString());
			return ignoreCaseArray.toString();
		}

		@JavascriptInterface
		public String getInputType() {
			return input_type;
		}

		@JavascriptInterface
		public boolean getExplanationsMode() {
			return explanationsMode;
		}

		boolean isExplanationsView = false;

		@JavascriptInterface
		public boolean getExplanationsView() {
			return isExplanationsView;
		}

		@JavascriptInterface
		public String getQuestionNumber() {
			int qnum = questionNumber + 1;
			return (qnum >= 10 ? "" + qnum : "0" + qnum);
		}

		@JavascriptInterface
		public void setAnswerToJSforFIB(String answer, JSONArray arrIgnoreCase) {
			extraAttempted = answer;
			ignoreCaseArray = arrIgnoreCase;
		}

		@JavascriptInterface
		public void getAttemptedAnswersFromJS() {
			handler.setUpdated(true);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:saveAttemptedAnswers()");
				}
			});
			Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
		}

		/**
		 * Same parsing and storing as the question bridge, except that mode 2 does not return
		 * early and still saves.
		 */
		@JavascriptInterface
		public void setAttemptedAnswers(String[] attemptedArray, String questionNum, boolean isFIB) {
			Log.d("setAttemptedAnswers", "setAttemptedAnswers");
			arrayAttempted = new JSONArray();
			int len = attemptedArray.length;
			for (int i = 0; i < len; i++) {
				arrayAttempted.put(attemptedArray[i]);
			}

			String attempted = arrayAttempted.toString();
			if (handler.getMode() == 3) {
				attemptedReturned = true;
			} else if (handler.getMode() == 1) {
				attemptedReturned = false;
			}

			int qno;
			if (questionNum.charAt(0) == '0') {
				String qNum = "" + questionNum.charAt(1);
				qno = Integer.parseInt(qNum);
			} else {
				qno = Integer.parseInt(questionNum);
			}
			handler.setAttemptedFromJS(attempted, attemptedReturned, qno - 1, isFIB);
		}

		@JavascriptInterface
		public boolean isLinkedQuestion() {
			return linkedQuestion;
		}

		@JavascriptInterface
		public boolean isPreviousQuestionCorrect() {
			return previousQuestionCorrect;
		}

		@JavascriptInterface
		public float getErrorRate() {
			return error_rate;
		}

		/**
		 * Like the question bridge, it only logs the score part of "got/max" and stores nothing.
		 */
		@JavascriptInterface
		public void setScoreFromJS(String score, boolean isEvaluate) {
			String scoreActual = "0";
			if (!score.isEmpty()) {
				scoreActual = score.split("/")[0];
				String scoreMax = score.split("/")[1];
			}
			Log.d("SCORE FIB FIB", score + " : " + scoreActual);
		}
	}
}
