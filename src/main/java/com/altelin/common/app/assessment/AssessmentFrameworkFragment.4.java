package com.altelin.common.app.assessment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsDialog;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.handlers.AssessmentHandler;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.common.app.assessment.handlers.TestHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.SequenceSteps_FIB_Data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Fragment that displays the questions of an assessment and handles the user's interaction with them.
 */
@SuppressLint("WrongViewCast,ValidFragment")
public class AssessmentFrameworkFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
	HintsSubmitDialog.DialogCommInterface {
    protected Context mContext;
    protected int totalQuestions = 0;
    protected ImageButton btnNext, btnPrev;
    protected Button btnHint;
    private LinearLayout mTestDetailsTextView;
    private Button mNextStepBtn;
    protected int currentQuestionIndex = 0;
    protected AltelinWebView webView, webViewDaD;
    protected ImageButton mSubmitButtonExpander;
    protected ImageButton gotoNextQues, gotoPrevQues;
    public MCQHandler tempHandler;
    protected LinearLayout indexQuestionsLayout;
    protected WebView webViewSectionGuideLines;
    View examView;
    private LinearLayout mTestDetailsContainer;
    QuestionSet questionSet;
    IAssessmentHandler handler;
    protected SlidingDrawer explanations_slider;
    private boolean isTestDetailsExpanded;
    private LinearLayout timeLeftView;
    AssessmentHandler.JSHandler handlerJS;
    String urlForDialog = new String(), dataForDialog = new String(), historyUrlForDialog = new String();
    private AltelinWebView explSliderContentWebView = null;
    private MCQExpSliderHandler explanationSliderHandler = null;
    private boolean isTimeVisible = false;
    private LinearLayout mtimeLeftContainer;
    private String resetColor;

    /**
     * Handles the submit-details expander and the timer clock. In mode 1 each press toggles a
     * slide-in or slide-out panel. In any other mode the panel's container is hidden.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
	boolean returnVal = false;
	if (v.getId() == R.id.test_disp_mod_test_details_submit_expander_button) {
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
		// For this build, the touch returns false without being consumed, and the details box
		// never toggles.
		if (Constants.BUILD_NAME == BuildName.CENGAGE) {
		    return returnVal;
		}
		// in test exam mode the details box slides in and out
		if (handler.getMode() == 1) {
		    if (isTestDetailsExpanded) {
			Animation animationSlide = AnimationUtils.loadAnimation(mContext, R.anim.submitbox_slideout);
			mTestDetailsContainer.startAnimation(animationSlide);

			animationSlide.setAnimationListener(new Animation.AnimationListener() {

			    @Override
			    public void onAnimationStart(Animation animation) {
				mSubmitButtonExpander.setImageResource(R.drawable.test_details);
			    }

			    @Override
			    public void onAnimationRepeat(Animation animation) {
			    }

			    @Override
			    public void onAnimationEnd(Animation animation) {
				// The text is hidden only after the slide-out ends, so it stays visible while it
				// animates away. On slide-in it is shown at once.
				mTestDetailsTextView.setVisibility(View.GONE);
			    }
			});
		    } else {
			Animation animationSlide = AnimationUtils.loadAnimation(mContext, R.anim.submitbox_slidein);
			((ImageButton) v).setImageResource(R.drawable.test_details_collapse);
			mTestDetailsContainer.startAnimation(animationSlide);
			mTestDetailsTextView.setVisibility(View.VISIBLE);
		    }
		    // The flag flips after the animation is chosen, so it always records the state the
		    // panel is moving to.
		    isTestDetailsExpanded = !isTestDetailsExpanded;
		} else {
		    mTestDetailsContainer.setVisibility(View.GONE);
		}
		break;
	    case MotionEvent.ACTION_UP:
		break;
	    case MotionEvent.ACTION_MOVE:
		break;
	    }
	    // Any action on either control is consumed, not just ACTION_DOWN, so the gesture does not
	    // travel further. Only ACTION_DOWN does any work.
	    returnVal = true;
	} else if (v.getId() == R.id.timer_clock) {
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
		if (handler.getMode() == 1) {
		    if (isTimeVisible) {
			Animation animationSlide = AnimationUtils.loadAnimation(mContext, R.anim.time_clock_slider_out);
			mtimeLeftContainer.startAnimation(animationSlide);
			animationSlide.setAnimationListener(new Animation.AnimationListener() {

			    @Override
			    public void onAnimationStart(Animation animation) {
			    }

			    @Override
			    public void onAnimationRepeat(Animation animation) {
			    }

			    @Override
			    public void onAnimationEnd(Animation animation) {
				timeLeftView.setVisibility(View.GONE);
			    }
			});
		    } else {
			Animation animationSlide = AnimationUtils.loadAnimation(mContext, R.anim.time_clock_slider_in);
			mtimeLeftContainer.startAnimation(animationSlide);
			timeLeftView.setVisibility(View.VISIBLE);
		    }
		    isTimeVisible = !isTimeVisible;
		} else {
		    mtimeLeftContainer.setVisibility(View.GONE);
		}
		break;
	    case MotionEvent.ACTION_UP:
		break;
	    case MotionEvent.ACTION_MOVE:
		break;
	    }
	    returnVal = true;
	}
	return returnVal;
    }

    /**
     * this function is used to set a question based on current index from the question set
     */
    protected void setQuestion() {
	Log.d("setQuestion", "setQuestion");
	webViewSectionGuideLines.setVisibility(View.GONE);
	// set the question number and context on explantion lightbox webview
	explanationSliderHandler.questionNumber = currentQuestionIndex;
	explSliderContentWebView.addJavascriptInterface(explanationSliderHandler, "handlerexps");
	// The maths renderer is chosen when the explanation contains MathML ("<math") or an inline
	// "\(" delimiter. A null or empty explanation uses the plain HTML body.
	if (questionSet.getExplanation() != null && questionSet.getExplanation().getExplanationData() != null && !questionSet.getExplanation().getExplanationData().isEmpty()
		&& (questionSet.getExplanation().getExplanationData().contains("<math") || questionSet.getExplanation().getExplanationData().contains("\\("))) {
	    explSliderContentWebView.loadUrl("javascript:setMathHtmlExpBody()");
	} else
	    explSliderContentWebView.loadUrl("javascript:setHtmlExpBody()");
	// handle hints button
	if (handler.hasHints()) {
	    ArrayList<String> hintList = handler.getQuestionDetailsData().getHintList();
	    if (hintList.size() > 0) {
		btnHint.setText("Hints (" + hintList.size() + ")");
		btnHint.setVisibility(View.VISIBLE);
	    } else {
		btnHint.setVisibility(View.GONE);
	    }
	}

	if (DeviceUtils.isValidString(handler.getQuestionObject().getHint()))
	    examView.findViewById(R.id.hintString).setVisibility(View.VISIBLE);
	else
	    examView.findViewById(R.id.hintString).setVisibility(View.GONE);
	// handle the solution button
	if (!((TestHandler) handler).isObjective() && DeviceUtils.isValidString(handler.getQuestionObject().getSolution())) {
	    examView.findViewById(R.id.solutionString).setVisibility(View.VISIBLE);
	} else
	    examView.findViewById(R.id.solutionString).setVisibility(View.GONE);
	String subType = questionSet.getSubsetQType();
	if (handler.getMode() == 1) {
	    if (explanations_slider.isOpened()) {
		explanations_slider.close();
	    }

	    // The show-answer control appears only in mode 1, only for descriptive types and only when
	    // an actual answer exists.
	    if ((subType.equalsIgnoreCase("LAQ") || subType.equalsIgnoreCase("SAQ") || subType.equalsIgnoreCase("VSAQ"))
		    && DeviceUtils.isValidString(handler.getQuestionObject().getActualAnswer()))
		examView.findViewById(R.id.showAns).setVisibility(View.VISIBLE);
	    else
		examView.findViewById(R.id.showAns).setVisibility(View.GONE);
	}

	// set Arrow buttons
	QuestionData questionData = questionSet.getQuestionData();
	if (currentQuestionIndex == 0) {
	    gotoPrevQues.setClickable(false);
	}

	// Hides the next arrow on the last question. For example, with totalQuestions 5 and index 4, 5
	// >= 5 hides it.
	if ((currentQuestionIndex + 1) >= totalQuestions) {
	    gotoNextQues.setVisibility(View.INVISIBLE);
	} else {
	    gotoNextQues.setVisibility(View.VISIBLE);
	}

	// With a single question, every navigation control is made unclickable.
	if (totalQuestions == 1) {
	    gotoNextQues.setClickable(false);
	    gotoPrevQues.setClickable(false);
	    btnPrev.setClickable(false);
	    btnNext.setClickable(false);
	}

	indexQuestionsLayout.getChildAt(currentQuestionIndex);

	handler.setReadQuestions();

	String question = questionData.getQuestionValue();
	ArrayList<OptionData> opd = questionData.getOptionList();

	int size = opd.size();

	String finalQuestion = null;

	String type = questionSet.getQuestionFormatType();
	// Shared state is reset before the per-type branch, so nothing from the previous question
	// leaks through. Both WebViews are hidden, the JS handler is dropped, the step count is zeroed
	// and the next-step button is re-enabled.
	webViewDaD.setVisibility(View.GONE);
	webView.setVisibility(View.GONE);
	handlerJS = null;
	explanationSliderHandler.stepByStepCount = 0;
	mNextStepBtn.setClickable(true);
	// The colour int is ARGB, so toHexString gives eight digits when the alpha byte is 0x10 or
	// more, and substring(2) drops the alpha. For example, 0xFF00A9E0 becomes "ff00a9e0", then
	// "00a9e0", then "#00a9e0". A colour with a smaller alpha gives fewer digits, and the cut then
	// lands in the wrong place.
	mNextStepBtn.setBackgroundColor(Color.parseColor("#"
		+ Integer.toHexString(getResources().getColor(R.color.test_details_button_color)).substring(2)));

	if (type.equalsIgnoreCase("TOF") || type.equalsIgnoreCase("MCQ")) {

	    // a TOF question allows only one option to be selected
	    if (questionSet != null && questionSet.getQuestionFormatType() != null && questionSet.getQuestionFormatType().equalsIgnoreCase("TOF"))
		tempHandler.isSingleOptionSelect = true;
	    else
		tempHandler.isSingleOptionSelect = !questionSet.multiple_choice;
	    tempHandler.isReviewModeMCQTOF = false;

	    handleOptionsCount(size);

	    ArrayList<String> optionsInputTypes = handler.getOptionsTextList();

	    // The order matters here. Stale check boxes are cleared first, then the saved ones for
	    // this index are restored, and only then are they read back as the attempted data.
	    clearCheckBoxOptions();
	    setCheckBoxOptions(currentQuestionIndex);

	    tempHandler.attemptedDataMCQTOF = getCheckBoxOptions(currentQuestionIndex);
	    finalQuestion = handler.handleForMCQcumTOFs(opd, optionsInputTypes, question, questionSet.renderedMathML, questionSet.mathml_body, questionSet.mathml_style,
		    questionSet.displayOptions, questionSet.isMathMl());
	    String urlPath = "file:///" + handler.getRelativePath();

	    tempHandler.questionNumber=currentQuestionIndex;
	    // send data to start timer on the change of question
	    Log.e("assessment", "====================================" + finalQuestion);
	    // Nothing is loaded and no timer starts when the handler returns null for the question.
	    if (finalQuestion != null) {
		// Mode 2 never starts the per-question timer, in this branch or in any other type branch.
		if (handler.getMode() != 2)
		    startQuestionTimer();
		// Records the base URL, HTML and history URL that were just loaded for this question.
		urlForDialog = urlPath;
		dataForDialog = finalQuestion;
		historyUrlForDialog = "";
		webView.addJavascriptInterface(tempHandler, "handler");
		// A quiz loads the full question HTML. The other handlers call a JavaScript function on
		// the page already in the WebView, so that page must define setRenderedQuestion,
		// setMathHtmlBody and setHtmlBody.
		if (handler instanceof QuizHandler) {
		    webView.loadDataWithBaseURL(urlPath, finalQuestion, "text/html", "utf-8", "");
		} else if (questionSet.renderedMathML) {
		    // handle mathML question.
		    webView.loadUrl("javascript:setRenderedQuestion()");
		} else if (questionSet.isMathMl()) {
		    webView.loadUrl("javascript:setMathHtmlBody()");
		} else {
		    webView.loadUrl("javascript:setHtmlBody()");
		}
	    }

	    webView.setVisibility(View.VISIBLE);

	} else if (type.equalsIgnoreCase("TEMP")) {

	    handleOptionsCount(size);

	    ArrayList<String> optionsInputTypes = handler.getOptionsTextList();
	    handlerJS = handler.handleForTOFs(opd, optionsInputTypes, question, webView);
	    webView.clearCache(true);
	    webView.setWebChromeClient(new WebChromeClient());
	    webView.setFocusableInTouchMode(false);
	    webView.addJavascriptInterface(handlerJS, "handler");

	    String data = finalQuestion;
	    String urlPath = "file:///android_asset/mcq_tof.html";
	    urlForDialog = urlPath;
	    dataForDialog = data;
	    historyUrlForDialog = "";
	    webView.loadDataWithBaseURL(urlPath, data, "text/html", "utf-8", "");
	    webView.setVisibility(View.VISIBLE);

	} else if (type.equalsIgnoreCase("MTF")) {

	    handleOptionsCount(0);

	    handlerJS = handler.handleForDADcumMTFs(question, webView);
	    webView.clearCache(true);
	    webView.setWebChromeClient(new WebChromeClient());
	    webView.setFocusableInTouchMode(false);
	    webView.addJavascriptInterface(handlerJS, "handler");

	    String data = "";
	    try {
		InputStream open = mContext.getAssets().open("MatchTheFollowing" + "/" + "match_the_following.html");
		int size1 = open.available();
		byte[] buffer = new byte[size1];
		open.read(buffer);
		open.close();
		// new String(byte[]) uses the platform default charset, which is UTF-8 on Android. This
		// matches the "utf-8" passed to loadDataWithBaseURL.
		data = new String(buffer);
	    } catch (IOException e) {
		e.printStackTrace();
	    }

	    String urlPath = "file:///" + handler.getRelativePath();
	    urlForDialog = urlPath;
	    dataForDialog = data;
	    String history = "";
	    historyUrlForDialog = history;
	    webView.loadDataWithBaseURL(urlPath, data, "text/html", "utf-8", history);
	    webView.setVisibility(View.VISIBLE);
	    if (handler.getMode() != 2)
		startQuestionTimer();
	} else if (type.equalsIgnoreCase("FIB")) {
	    Log.d("FIB FIB FIB", "FIB FIB FIB");
	    handleOptionsCount(0);

	    // FIB outside a quiz pushes its content through tempHandler and then calls a JavaScript
	    // function on the loaded page. A quiz loads the interactive FIB asset instead.
	    if (!(handler instanceof QuizHandler)) {
		handleForFIBContainer(question);
		tempHandler.input_type = questionSet.getInputType();
	    } else {

		handlerJS = handler.handleForFIBs(question, webView, currentQuestionIndex);
		handlerJS.input_type = questionSet.getInputType();

	    }

	    String data = "";
	    String history = "";

	    if (handler instanceof QuizHandler) {
		try {
		    InputStream open = mContext.getAssets().open("fill_blanks_interactive" + "/" + "fillBlanks_interactive.html");
		    int size1 = open.available();
		    byte[] buffer = new byte[size1];
		    open.read(buffer);
		    open.close();
		    data = new String(buffer);
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }

	    String urlPath = "file:///" + handler.getRelativePath();
	    urlForDialog = urlPath;
	    dataForDialog = data;
	    historyUrlForDialog = history;
	    if (handler.getMode() != 2)
		startQuestionTimer();
	    if (handler instanceof QuizHandler)
		webView.loadDataWithBaseURL(urlPath, data, "text/html", "utf-8", history);
	    else {
		if (questionSet.isMathMl())
		    webView.loadUrl("javascript:setFIBMathHtmlBody()");
		else
		    webView.loadUrl("javascript:setFIBHtmlBody()");
	    }
	    webView.setVisibility(View.VISIBLE);

	} else if (type.equalsIgnoreCase("LAQ") || type.equalsIgnoreCase("SAQ") || type.equalsIgnoreCase("VSAQ")) {
	    Log.d("DESC", "DESCRRRRRRRRRRR");
	    handleOptionsCount(0);

	    handlerJS = handler.handleForDESCs(question, webView, currentQuestionIndex, "#00a9e0");
	    handlerJS.input_type = questionSet.getInputType();

	    webView.clearCache(true);
	    webView.setWebChromeClient(new WebChromeClient());
	    // Descriptive answers are typed into the page, so this WebView is made focusable. The
	    // other types turn off focus in touch mode.
	    webView.setFocusableInTouchMode(true);
	    webView.setFocusable(true);
	    webView.requestFocus();
	    webView.addJavascriptInterface(handlerJS, "handler");

	    String data = "";
	    String history = "";

	    try {
		InputStream open = mContext.getAssets().open("desc" + "/" + "descriptive_question.html");
		int size1 = open.available();
		byte[] buffer = new byte[size1];
		open.read(buffer);
		open.close();
		data = new String(buffer);
	    } catch (IOException e) {
		e.printStackTrace();
	    }

	    String urlPath = "file:///" + handler.getRelativePath();
	    urlForDialog = urlPath;
	    dataForDialog = data;
	    historyUrlForDialog = history;
	    webView.loadDataWithBaseURL(urlPath, data, "text/html", "utf-8", history);
	    webView.setVisibility(View.VISIBLE);

	} else {
	    handleOptionsCount(0);

	    // The drag-and-drop view is looked up again on every call, and the DAD, SS and WS types
	    // render only into it.
	    webViewDaD = (AltelinWebView) examView.findViewById(R.id.dad_webView);
	    webViewDaD.clearCache(true);
	    webViewDaD.setWebChromeClient(new WebChromeClient());
	    webViewDaD.setFocusableInTouchMode(false);
	    webViewDaD.setVisibility(View.VISIBLE);

	    if (type.equalsIgnoreCase("DAD")) {

		handlerJS = handler.handleForDADcumMTFs(question, webViewDaD);
		webViewDaD.addJavascriptInterface(handlerJS, "handler");

		String data;
		String history = "";
		try {
		    InputStream open = mContext.getAssets().open("fill_blanks" + "/" + "fillBlanks.html");
		    int size1 = open.available();
		    byte[] buffer = new byte[size1];
		    open.read(buffer);
		    open.close();
		    data = new String(buffer);
		} catch (IOException e) {
		    // A missing DAD or SS template is not recoverable here, so it fails loudly rather than
		    // showing an empty page.
		    throw new RuntimeException(e);
		}

		String urlPath = "file:///" + handler.getRelativePath();
		urlForDialog = urlPath;
		dataForDialog = data;
		historyUrlForDialog = history;
		webViewDaD.loadDataWithBaseURL(urlPath, data, "text/html", "utf-8", history);
		if (handler.getMode() != 2)
		    startQuestionTimer();

	    } else if (type.equalsIgnoreCase("SS")) {

		handlerJS = handler.handleForSS(question, webViewDaD);
		webViewDaD.addJavascriptInterface(handlerJS, "handler");

		String data;
		String history = "";
		try {
		    InputStream open = mContext.getAssets().open("SentenceSequencing" + "/" + "sentence_sequencing.html");
		    int size1 = open.available();
		    byte[] buffer = new byte[size1];
		    open.read(buffer);
		    open.close();
		    data = new String(buffer);
		} catch (IOException e) {
		    throw new RuntimeException(e);
		}

		String urlPath = "file:///" + handler.getRelativePath();
		urlForDialog = urlPath;
		dataForDialog = data;
		historyUrlForDialog = history;
		webViewDaD.loadDataWithBaseURL(urlPath, data, "text/html", "utf-8", history);
		if (handler.getMode() != 2)
		    startQuestionTimer();

	    } else if (type.equalsIgnoreCase("WS")) {

		handlerJS = handler.handleForWS(question, webViewDaD);
		webViewDaD.addJavascriptInterface(handlerJS, "handler");
		webViewDaD.loadUrl("file:///android_asset/WordSequencing/main.html");
	    }
	}
    }

    /**
     * Builds the FIB page content for the current question. It combines the blank answers and
     * their ignore-case flags as JSON arrays, a flag and reset button bar, and any saved answer.
     */
    public void handleForFIBContainer(String question) {

	QuestionSet temp = (QuestionSet) handler.getQuestionData().get(currentQuestionIndex);
	SequenceSteps_FIB_Data fibOptions = temp.getQuestionData().getSequenceStepsObj();

	HashMap<Integer, String> fibOptionHash = fibOptions.getStepsFromHashMap();

	int len = fibOptionHash.size();

	JSONArray arr = new JSONArray();
	JSONArray arrIgnoreCase = new JSONArray();
	// This assumes the map keys run from 0 to size-1 with no gaps. A missing key puts null into
	// arr at that position, so the answer slots and the ignore-case flags stay aligned by index.
	for (int i = 0; i < len; i++) {
	    arr.put(fibOptionHash.get(i));
	    arrIgnoreCase.put(fibOptions.getIfIgnoreCase(i));
	}
	String questionLabel = "Question " + (currentQuestionIndex + 1 >= 10 ? (currentQuestionIndex + 1) + "" : "0" + (currentQuestionIndex + 1));
	String ansFirst, guideLines, resetOn;
	int flag;
	// "initial" and "none" are CSS display values that show or hide the flag image and the reset
	// button.
	ansFirst = resetOn = "initial";
	guideLines = "none";
	flag = 0;
	QuestionSet set = ((QuestionSet) handler.getQuestionData().get(currentQuestionIndex));
	// The flag state reaches the page as 1 or 0 in the image's value attribute.
	if (set.isFlagged())
	    flag = 1;

	// In a quiz, or in mode 2, the flag and reset controls are hidden.
	if (handler instanceof QuizHandler || handler.getMode() == 2) {
	    ansFirst = "none";
	    resetOn = "none";
	}

	handler.getQuestionDetailsData().getHintList();
	String buttonbar = "<div style='float:right;'>" + "<img value='" + flag + "' onClick='onFlag(this)' src='file:///android_asset/Mcq_Tof/flag_it.png' style='float:right;display:" + ansFirst + ";margin-right:15px;'>"
		+ "<br><div style='margin-top:10px;'>"
		+ "<button style='float:right;display:" + guideLines + ";padding:5px 8px 5px 8px;'>Guidelines</button>" + "<button onClick='reset()' style='float:right;margin-left:10px;margin-top:10px;background-color:"
		+ resetColor + ";color:white;border:none;outline:none;width:80px;height:30px;display:" + resetOn + "'>Reset</button>" + "</div>" + "</div>";
	question = "<div id='question'>" + buttonbar + question + "</div>";
	// With no saved answer, null is passed on to the page.
	JSONArray arrayAnswer = temp.getAttemptedAnswerJSON();
	String answer = null;
	if (arrayAnswer != null)
	    answer = arrayAnswer.toString();
	Log.d("FIB FIB FIB FIB answer", answer + "");
	tempHandler.initialize(question, arr.toString(), currentQuestionIndex);
	if (answer != null)
	    Log.d("answer", answer + "");
	tempHandler.setAnswerToJSforFIB(answer, arrIgnoreCase);

    }

    /**
     * Shows the current question's hints in a dialog, joined with line breaks. An empty hint list
     * gives an empty body.
     */
    private void showHintsDialog() {
	HintsDialog dialog = new HintsDialog(getActivity());
	dialog.show();
	ArrayList<String> hints = handler.getQuestionDetailsData().getHintList();
	int len = hints.size();

	String str = "<html><head></head><body>";
	for (int i = 0; i < len; i++) {
	    str += hints.get(i) + "<br>";
	}
	str += "</body></html>";
	((TextView) dialog.findViewById(R.id.hintsMessage)).setText("Hints");
	dialog.loadHints(handler.getRelativePath(), str);
    }

    /**
     * Shows the parser's guidelines in the same dialog type used for hints.
     */
    private void showGuideLinesDialog() {
	HintsDialog dialog = new HintsDialog(getActivity());
	dialog.show();
	ArrayList<String> hints = handler.getQuestionDetailsData().getHintList();
	int len = hints.size();

	String str = "<html><head></head><body>";
	str += handler.getParser().getGuidelines() + "<br>";
	str += "</body></html>";
	((TextView) dialog.findViewById(R.id.hintsMessage)).setText("Guidelines");
	dialog.loadHints(handler.getRelativePath(), str);
    }

}
