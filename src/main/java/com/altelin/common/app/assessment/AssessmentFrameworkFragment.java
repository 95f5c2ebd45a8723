/*
 * Runs one assessment screen. It builds a strip of numbered question buttons from the handler's
 * question list, renders each question into web views through JavaScript bridge objects, and times
 * each question, each section's guidelines and the whole test. onAttach binds the activity and
 * listener. onActivityCreated then runs prepareData and initLayout, followed by setQuestion or
 * setEnvironment; the container page reports back through mathjaxLoaded. Every move between
 * questions goes through navigateQuestions, which saves the answer being left and stops its timer,
 * then calls setQuestion to render and restart timing. Answers, flags and remaining time are
 * written to the assessment_recentstate preferences, and submitFully hands the outcome to the
 * handler and the host.
 */
package com.altelin.common.app.assessment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import c3.e1.w0.AltelinWebView;
import c3.e1.w0.AltelinWebViewClient;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.Utils;
import com.altelin.common.app.assessment.dialogs.HintsDialog;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.dialogs.QuestionViewDialog;
import com.altelin.common.app.assessment.dialogs.RetakeResumeDialog;
import com.altelin.common.app.assessment.handlers.AssessmentHandler;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.common.app.assessment.handlers.TestHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import com.altelin.ignitor.assessment.api.SequenceSteps_FIB_Data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fragment that runs one assessment screen. The host activity must implement
 * OnExamSubmittedListener, and a handler with a parser must be supplied, or the screen closes
 * itself in onActivityCreated.
 *
 * Fragment that shows an assessment: the question web views, the question
 * index buttons, the section spinner and the test details.
 *
 * Exam screen for one assessment: question web view, numbered question index buttons, instruction
 * pages, countdown timer and the retake/resume prompt. Question data and stored progress come from
 * the handler.
 *
 * Fragment that displays the questions of an assessment and handles the user's interaction with them.
 *
 * Fragment that shows an assessment and handles navigation between its questions,
 * the question index buttons, section guide lines, flagging, options, and submitting
 * or pausing the test.
 *
 * Base fragment for the assessment screen. It runs the test and per-question timers and builds the
 * submit summary of attempted, unattempted and flagged questions.
 *
 * This fragment hosts the assessment WebView and its JavaScript bridge.
 */
@SuppressLint("WrongViewCast,ValidFragment")
public class AssessmentFrameworkFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
		HintsSubmitDialog.DialogCommInterface {
    // handler providing the assessment's questions and settings
    IAssessmentHandler handler;

	/**
	 * Activities using Assessment Framework implement the following listener to be notified
	 * when the exam is submitted or exited.
	 */
	public interface OnExamSubmittedListener {
		/**
		 * Called from submitFully only for tests. The argument is true after a final submit or a
		 * time-up and false after a pause; it is the same isEvaluate value passed into submit.
		 */
		public void OnExamSubmitted(boolean examstatus);

		/**
		 * Called only on submitFully's non-evaluate path. For tests it comes after
		 * OnExamSubmitted(false) and the finish of the activity; for other handlers it is the only
		 * callback.
		 */
		public void OnExitAssessment();
	}

	/**
	 * Header info button. Tapping it opens or closes the instructions page, and every path that
	 * hides that page sets this image back to info_icon.
	 */
	private ImageButton testInstructionsButton;

	/**
	 * Static, so every instance of this fragment shares it; initLayout replaces it from the
	 * parser. A Section's start index is inclusive and its end index exclusive: loops run from
	 * start to end-1, and ranges are shown as start+1 to end, so a section 0..10 reads "1 - 10".
	 */
	protected static ArrayList<Section> sectionsList;

	/**
	 * Filled from the parser in prepareData. Zero makes onActivityCreated show a toast and finish
	 * the activity before any layout is built.
	 */
	protected int totalQuestions = 0; // total number of questions
	// Indicates current position of question to display
	protected int currentQuestionIndex = 0;

	/**
	 * Question currently shown. navigateQuestions refreshes it from handler.getQuestionObject
	 * after handler.setCurrentIndex. The timer, answer and submit code all act on it, so it may
	 * only be swapped after the old question's time and answer have been saved.
	 */
	QuestionSet questionSet;
	/**
	 * Holds the question buttons in question order, with one guideline button inserted before each
	 * section that has guidelines. A question's child position is therefore its index plus its
	 * tag's noOfGuideLinesButtons.
	 */
	protected LinearLayout indexQuestionsLayout;
	/**
	 * Fill colour of inactive index buttons on the build that uses the gtIndexButton drawables.
	 */
	public static String gtBlueColor = "#b68bbe";

	/**
	 * Selection state of option layouts A to F. enableOptionN and disableOptionN keep these flags
	 * in step with the option backgrounds, and constructAnswerString reads them to build the
	 * answer string.
	 */
	boolean c1Selected = false, c2Selected = false, c3Selected = false, c4Selected = false, c5Selected = false, c6Selected = false;

	/**
	 * Always the six option layouts in order A to F. handleOptionsCount and the option methods
	 * index positions 0 to 5 of it.
	 */
	protected ArrayList<View> optionsButtonsList;
	/**
	 * Arrow buttons in the question area. Together with btnPrev and btnNext they go through the
	 * same onClick branches, and their clickable state is always switched as a group.
	 */
	protected ImageButton gotoNextQues;
	protected ImageButton gotoPrevQues;

	/**
	 * In exam mode, touching it slides the time-left box in or out; onTouch handles this.
	 */
	protected ImageView timeClock;
	protected Button btnHint;
	protected Button btnSubmit;
	protected Button btnReset;
	protected Button btnShow;
	protected Button btnPause;
	protected ImageButton btnFlag;
	protected ImageButton btnNext;
	protected ImageButton btnPrev;
	/**
	 * Exam countdown. It stays null until startTestTimer or loadOnResume builds one;
	 * startTestTimer() only builds a new one while this is still null, and submitFully cancels it.
	 */
	public CountDownTimer timerCountDown;
	/**
	 * Shows the general guidelines or the all-sections guidelines while the instructions page is
	 * open.
	 */
	protected AltelinWebView instructionsWebView;

	/**
	 * Asks for confirmation and then finishes the host activity without submitting.
	 */
	protected ImageButton exitAssessment;
	protected RelativeLayout option1;
	protected RelativeLayout option2;
	protected RelativeLayout option3;
	protected RelativeLayout option4;
	protected RelativeLayout option5;
	protected RelativeLayout option6;

	/**
	 * Drawer that shows the answer, hint or solution of the current question; the text of its
	 * handle button records which of the three is open.
	 */
	protected SlidingDrawer explanations_slider;

	protected GestureDetector gesturedetector;
	private Button btnGuidelines;
	protected LinearLayout testGuideLinesButton;
	protected LinearLayout testSectionGuideLinesButton;


	/**
	 * Shows one section's guideline HTML in place of the question. setQuestion hides it again
	 * whenever a question is rendered.
	 */
	protected WebView webViewSectionGuideLines;
	private LinearLayout mtimeLeftContainer;
	private LinearLayout timeLeftView;
	/*
	Represents the countdown timer displayed on screen
	*/
	private TextView timerView;
	private TextView totaltimerView;
	TextView attempted;
	/**
	 * Last text written by CountDownTimerExam.onTick, such as "12 mins 34 sec". The submit summary
	 * shows it as the time left.
	 */
	private String time;
	/**
	 * Holds either "N mins" or exactly "No Time Limit"; showSubmitUiContainer compares against
	 * that literal to decide whether to show the time-left line.
	 */
	private String totaltime;
	private LinearLayout mTestDetailsTextView;
	/**
	 * Shown by setEnvironment while the container page loads. It is dismissed from
	 * MCQHandler.mathjaxLoaded or from the load-timeout path in submitHere.
	 */
	private ProgressDialog mLoadingProgressDialog;
	/**
	 * Answer format version from the parser. With "1.0" answers are option letters, with "2.0"
	 * they are option ids; with any other value the answer builders add nothing and return "0".
	 */
	private String versionNumber;
	private LinearLayout mTestDetailsContainer;
	/**
	 * Main question web view. stopWebViewLoading removes it from the layout and sets this field to
	 * null.
	 */
	protected AltelinWebView webView;
	/**
	 * Second web view for drag-and-drop, sentence sequencing and word sequencing questions.
	 * setQuestion hides it before choosing which view the current type uses.
	 */
	protected AltelinWebView webViewDaD;
	private InputMethodManager inputMethodManager;
	int questionFormatType = -1;
	/**
	 * Remaining test time in milliseconds at the point timing began. While it is -1,
	 * startTestTimer() may build a fresh countdown and stopQuestionTimer applies no deadline cap;
	 * a value of 0 means the time has already run out.
	 */
	long timeLeftAtStart = -1; // set to -1 if not initialized

	/**
	 * Bridge registered under the name "handler" in the main web view. It serves the shared
	 * container page, MCQ/TOF questions and non-quiz fill in the blanks questions.
	 */
	public MCQHandler tempHandler;
	protected ImageButton mSubmitButtonExpander;
	/**
	 * onScroll moves the question flipper only while this is true.
	 */
	protected boolean isDragMode = false;
    protected Spinner spinnerSections;
    /**
     * Whole seconds spent on the current question, recomputed by saveAttemptedAnswer and reset by
     * the question timers. loadOnResume also reuses it to hold the restored minutes.
     */
    int timeTaken = 0;
    /**
     * Host activity, cast in onAttach; it receives the submit and exit events from submitFully.
     */
    OnExamSubmittedListener mListener;
	/**
	 * Whether the submit details box is slid in. onTouch flips it, navigateQuestions sets it, and
	 * the back button clears it.
	 */
	private boolean isTestDetailsExpanded;
	View examView;
	protected Animation anim_2;
	/**
	 * Seconds spent on each section's guidelines, indexed like sectionsList. submitFully adds each
	 * entry to the time of that section's first question.
	 */
	private int[] timeSpentOnSectionInstructions;

	/**
	 * Bridge returned by the handler for question types other than MCQ/TOF and non-quiz FIB.
	 * setQuestion clears it first, so it only ever belongs to the question last rendered.
	 */
	AssessmentHandler.JSHandler handlerJS;
	/**
	 * The submit container checks this dialog is not showing before calling submitHere, and
	 * submitFully dismisses it when it is showing.
	 */
	HintsSubmitDialog newHintsSubmitDialog;
	Timer timer;

	/**
	 * Section whose guideline time is being measured. startInstructionTimer sets it and
	 * stopInstructionTimer adds to that slot.
	 */
	int sectionIndex = 0;
	/**
	 * Section count taken in initLayout. Zero turns both instruction timer methods into no-ops and
	 * makes submitFully skip its per-section time loop.
	 */
	int sectionsLength = 0;
	int NO_OF_BLINKS = 10;

	/**
	 * Scratch string rebuilt from empty on every call to the two answer builders.
	 */
	String answerdString = "";
	/**
	 * Base URL, HTML and history URL of the question last loaded by setQuestion.
	 * showQuestionViewDialog replays these three values in its popup.
	 */
	String urlForDialog = "";
	String dataForDialog = "";
	String historyUrlForDialog = "";
	/* common reference to activity, which is
	   to be used throughout other methods in the framework
	*/
	private Activity mActivity;
	/**
	 * Set only by pauseTest and cleared by either resume dialog button. submitFully passes it to
	 * handler.setTestPaused.
	 */
	private boolean isPause = false;
	/**
	 * Copied from handler.getIsPaused in prepareData. While true, onActivityCreated does not load
	 * a question; the retake or resume button clears it and then calls setEnvironment.
	 */
	private boolean showRetakeResumeDialog = false;

	/**
	 * Read from the parser. Together with exam mode it makes showSubmitDialog pass type 2, which
	 * keeps the pause button in the submit summary.
	 */
	protected boolean isPausedAllowed = false;

	/**
	 * Cursor over the stored paused-test row. loadOnResume closes it in its finally block, and the
	 * retake button closes it as well.
	 */
	Cursor cursorPaused = null;

	int count = 0;

	/* Stores the reference to the dialog displaying question, options and any other
	 details
	*/
	private QuestionViewDialog questionViewDialog = null;

	/**
	 * Web view inside the explanations drawer; explanation() creates and configures it.
	 */
	private AltelinWebView explSliderContentWebView = null;
	/**
	 * Bridge for the drawer's web view, created in explanation(). setQuestion sets its
	 * questionNumber before each render.
	 */
	private MCQExpSliderHandler explanationSliderHandler = null;
	/**
	 * Set by the drawer bridge and the review question bridge. Each bridge renders only after both
	 * flags are true, so whichever page reports second triggers the render.
	 */
	public boolean mathJaxExpSliderLoaded = false;
	public boolean mathJaxQuesLoaded = false;
	/**
	 * Set just before navigation started by code, so that the spinner selection it may cause is
	 * ignored once. navigateQuestions or the spinner listener clears it again.
	 */
	protected boolean indexLayoutButtonClicked = false;
	/**
	 * Exclusive end index of each section; navigateQuestions searches it in order to find which
	 * section a question belongs to.
	 */
	protected ArrayList<Integer> sectionEndIndices = new ArrayList<Integer>();
	private boolean isTimeVisible = false;

	// Indicates whether the body has been loaded through the mathjax or not
	public boolean mathJaxLoaded = false;

	/**
	 * Set by the setEnvironment watchdog when the container page has not reported loading in time.
	 * submitHere then shows the re-launch message and closes the screen.
	 */
	public boolean containerLoadTimeOut = false;

	/**
	 * Horizontal scroller around the index strip; the scrollHorizontalScroll methods centre the
	 * active button in it.
	 */
	protected HorizontalScrollView inflaterScrollView;

	/**
	 * Index button drawables built in initLayout only for the build that uses them. They stay null
	 * otherwise and are read only on that build.
	 */
	public Drawable gtIndexButtonInActive = null;

	public Drawable gtIndexButtonActive = null;

	public Drawable gtAttemptedBG = null;

	private Button mFullExpBtn;

	private Button mNextStepBtn;

	/**
	 * ARGB hex of the test details button colour, for example ff3366cc. Callers drop the first two
	 * characters to get an RGB colour for HTML, here #3366cc.
	 */
	private String resetColor;

	/**
	 * Count of guideline buttons inserted so far while initLayout builds the strip.
	 */
	private int noOfSectionGuidelines = 0;

	/**
	 * Question index to its index button. Guideline buttons are not in this map; code reaches them
	 * through indexQuestionsLayout child positions.
	 */
	protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<Integer, View>();

	/**
	 * True while a section's guidelines are shown in place of a question. Navigation then moves
	 * relative to that section, skips saving an answer, and skips the one-second dwell check in
	 * onClick.
	 */
	protected boolean presentQuestionIndexButtonGuideLines = false;

	/**
	 * True while the instructions container covers the question. Besides toggleInstructionPage,
	 * only submitHere clears it.
	 */
	protected boolean instructionsPageShown = false;

	/**
	 * Child position in indexQuestionsLayout of the highlighted guideline button, kept so that
	 * button can be reset when the user leaves the guidelines.
	 */
	protected int lastGuideIndexButtonClicked = -1;

	private DisplayMetrics displayMetrics = null;

	public boolean firstQuestionRendered = false;

	/**
	 * Highlight colour used by the bridges, the submit container and the attempted counter;
	 * initLayout replaces it on one build.
	 */
	public String themeColor2 = "#003865";
	/**
	 * Epoch milliseconds at which the current question's timer started. Zero means no timer:
	 * elapsed time then counts as 0, which also fails the one-second check in onClick.
	 */
	public long startQuestionTime = 0;
	/**
	 * Epoch milliseconds at which guideline timing began; stopInstructionTimer resets it to 0.
	 */
	public long startInstructionTime = 0;
	/**
	 * Whether stopQuestionTimer should count time since startQuestionTime.
	 */
	public Boolean isQuestionTimerRunning = false;
	public long endQuestionTime = 0;

	/**
	 * Set by stopWebViewLoading and cleared when onActivityCreated starts loading.
	 */
	public boolean webViewLoadingStopped = false;

	public boolean isFirstAttempt = true;

	/**
	 * Incremented each time showHintsSubmitDialog runs.
	 */
	int mStackLevel = 0;
	int inflaterScrollWidth = 0;
	int inflaterScrollHeight = 0;



	/**
	 * Leaves handler null, so onActivityCreated finishes the host activity at once.
	 */
	public AssessmentFrameworkFragment() {
	}

	/**
	 * The handler supplies the parser, question data, mode, answer storage and scoring used
	 * throughout the fragment.
	 */
	public AssessmentFrameworkFragment(IAssessmentHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mActivity is used for dialogs, preferences, runOnUiThread and finishing. mContext is the
		// application context, used for assets, inflation, services and toasts.
		mActivity = activity;
		Log.d("OnAttach", "ONATTACH");
		mContext = activity.getApplicationContext();
		// The cast failure is rethrown with the activity's name in the message. submitFully calls
		// mListener without checking it, so this fails early instead.
		try {
			mListener = (OnExamSubmittedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnExamSubmittedListener");
		}
	}
    protected Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d("onCreateView", "onCreateView");
		// Without a container there is nothing to attach to. The inflated view is kept in examView
		// and returned again on later calls, so its widgets and state are reused.
		if (container == null) {
			return null;
		} else {
			if (examView != null) {
				return examView;
			}

			examView = inflater.inflate(R.layout.test_disp_mod, container,
					false);
			return examView;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Resolved before anything else so that handleForFIBContainer can colour the reset button.
		resetColor = Integer.toHexString(getResources().getColor(
				R.color.test_details_button_color));
		if (handler != null && handler.getParser() != null) {
			// versionNumber must be set here, because the answer builders compare it on every
			// option tap and submit.
			this.versionNumber = this.handler.getParser().getVersionNumber();
            Log.d("onActivityCreated", "onActivityCreated");
			webViewLoadingStopped = false;
			// prepareData returns 1 when there is at least one question and 0 otherwise.
			int value = prepareData();
			if (value > 0) {

				// initLayout must run before buttonInitialize and setQuestion. It builds the index
				// buttons, option list, web views and bridges those two rely on.
				initLayout();
				buttonInitialize(questionSet);
				// In exam mode, the listed exam types start TestOnFrontService with the launching
				// intent's extras. A failure there is only logged and the screen carries on.
				if(handler.getMode() == 1){
					String mExamType = handler.getParser().getExamType();

					if (mExamType.equalsIgnoreCase("assessment-insti-tests")
							|| mExamType.equalsIgnoreCase("assessment-iit")
							|| mExamType
							.equalsIgnoreCase("assessment-practice-tests")
							|| mExamType
							.equalsIgnoreCase("assessment-inclass")
							|| mExamType
							.equalsIgnoreCase("assessment-olympiad")
							|| mExamType
							.equalsIgnoreCase("assessment-end-chapter-tests")
							|| mExamType
							.equalsIgnoreCase("assessment-subjective-test")) {
						try {
							Bundle mBundle = mActivity.getIntent()
									.getExtras();
							Intent mIntent = new Intent(mActivity
									.getApplicationContext(),
									TestOnFrontService.class);
							mIntent.putExtras(mBundle);
							mActivity.startService(mIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Only modes 1 and 3 load a question from here.
				if (handler.getMode() == 1 || handler.getMode() == 3) {
					// When a paused attempt exists, loading waits for the retake/resume choice
					// that initLayout has already put on screen.
					if (!showRetakeResumeDialog) {
                        Log.d("showRetakeResumeDialog", showRetakeResumeDialog + " showRetakeResumeDialog");
						if(handler.getMode() == 1){
							String mExamType = handler.getParser().getExamType();
							// Quizzes show the question directly, other exams load the question container first
							if (mExamType
									.equalsIgnoreCase("assessment-end-topic-quiz")
									|| mExamType
									.equalsIgnoreCase("assessment-end-chapter-quiz")
									|| mExamType
									.equalsIgnoreCase("assessment-in-topic-quiz")
									|| mExamType
									.equalsIgnoreCase("assessment-quiz")) {
								setQuestion();
							} else {
								setEnvironment();
							}
						} else{
							setQuestion();
						}
					}
				}
			} else {
				// With no questions the screen cannot run, so it shows a toast and closes the
				// activity.
				Toast toast = Toast.makeText(
						this.getActivity().getApplicationContext(),
						"No questions listed here", Toast.LENGTH_SHORT);
				toast.show();

				this.getActivity().finish();
			}

			// Fetched after initLayout; the listeners registered there only use it on later
			// events.
			inputMethodManager = (InputMethodManager) this.mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		} else {
			mActivity.finish();
		}

	}
	public void setEnvironment() {

		String data = "";

		try {
			// Passing 0 hides all six option layouts; the container page draws its own options.
			handleOptionsCount(0);

		} catch (Exception e) {
			e.printStackTrace();

		}

		try {
			// The asset is read in one call using available() as the size, then decoded with the
			// platform default charset.
			InputStream is = this.mContext.getAssets().open(
					"Mcq_Tof/mcq_tof.html");
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			data = new String(buffer);

		} catch (IOException e) {
			e.printStackTrace();
		}

		String baseUrl = "file:///" + this.handler.getRelativePath();
		// The bridge is added before loadDataWithBaseURL because a WebView only exposes an added
		// interface to pages loaded after the call.
		webView.addJavascriptInterface(tempHandler, "handler");
		webView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", "");


		showLoadingProgress();

		// Leave the screen if the question container has not loaded in time
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {

				try {
					// Watchdog on a background Timer thread: the first check runs after 30 s, then
					// every 15 s. If the page still has not reported loading, it sets
					// containerLoadTimeOut, posts a back press and cancels itself. Once loading
					// has been reported, the next check only cancels the task.
					if (!mathJaxLoaded) {
						if (mActivity != null) {
							containerLoadTimeOut = true;

							if (mActivity != null) {
								Log.e("TCO",
										"------------------------------called back");
								final Activity activity = mActivity;
								// UI work must run on the main thread, so the back press is posted
								// there.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										activity.onBackPressed();
									}
								});
								cancel();
							}
						}
					} else {
						cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 30000, 15000);

	}
	/**
	 * Blocking progress dialog. It cannot be cancelled by touch or back, so only
	 * dismissLoadingProgressDialog closes it.
	 */
	private void showLoadingProgress() {
		if (getActivity() != null) {
			mLoadingProgressDialog = new ProgressDialog(getActivity(),
					ProgressDialog.THEME_HOLO_LIGHT);
			mLoadingProgressDialog.setTitle(R.string.loading);
			mLoadingProgressDialog.setMessage(getActivity().getString(
					R.string.loading_question));
			mLoadingProgressDialog.setCanceledOnTouchOutside(false);
			mLoadingProgressDialog.setCancelable(false);

			mLoadingProgressDialog.show();
		}
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden.
	 */
	private void dismissLoadingProgressDialog() {
		if (mLoadingProgressDialog != null
				&& mLoadingProgressDialog.isShowing()) {
			mLoadingProgressDialog.dismiss();
		}
	}

	/**
	 * Resets to the first question, reads the pause setting and asks the handler to parse stored
	 * paused data. Parse errors are only logged, so showRetakeResumeDialog takes whatever
	 * getIsPaused reports afterwards.
	 */
	private int prepareData() {

		int flag = 0;
		currentQuestionIndex = 0;
		totalQuestions = this.handler.getParser().getTotalQuestions();

		if (totalQuestions != 0) {
			// The handler must point at index 0 before getQuestionObject returns the first
			// question.
			this.handler.setCurrentIndex(currentQuestionIndex);
			questionSet = this.handler.getQuestionObject();
			this.isPausedAllowed = this.handler.getParser()
					.getIsPausedAllowed();
			try {
				this.handler.parseForPaused();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			this.showRetakeResumeDialog = this.handler.getIsPaused();
            Log.d("showRetakeResumeDialog", showRetakeResumeDialog + "");
			flag = 1;

		} else {
			flag = 0;
		}

		return flag;
	}

	/**
	 * Returns the parser's guidelines when they are non-empty, otherwise the built-in controls
	 * text. A null handler yields an empty string.
	 */
	private String getGuidelines() {
		String guidelines = "";
		String result;

		if (this.handler == null) {
			result = "";
		} else if (this.handler.getParser().getGuidelines() != null
				&& !this.handler.getParser().getGuidelines().isEmpty()) {
			result = this.handler.getParser().getGuidelines();
		} else {
			// No guidelines in the paper, fall back to the built-in controls description
			String buttons = getControlsHtml();
			Log.d("Guidelines", guidelines);
			result = guidelines + buttons;
		}
		return result;
	}

	/**
	 * Fixed HTML bullet lists describing the on-screen controls. One of three texts is chosen by
	 * Constants.BUILD_NAME, and the last one is the default.
	 */
	@NonNull
	private String getControlsHtml() {
		String buttons;

		if (Constants.BUILD_NAME == BuildName.CENGAGE) {

			buttons = "<div><font size='5'><b>.</b></font><font size='4'><small> Read all the questions carefully.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> Choose the correct answer for each question.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> Click on the \"Hint\" button if you require help to answer selected questions.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> You may flag a question to check it again before submitting the test.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> The Submit button will only appear on the screen for the last question.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> You will be able to review the test after submission.</small></font></div>";
		} else if (Constants.BUILD_NAME == BuildName.MSG) {

			buttons = "<div><font size='5'><b>.</b></font><font size='4'><small> The assessment is a set of multiple choice type questions.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> Please read the question and options carefully and select the correct answer for each question.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> Submit button will submit the assessment.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> Next and Previous button will take you forward and backward to the next and previous question respectively.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> Reset button will reset your response for a question.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> Flag button will flag the questions.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> After submitting the assessment, a performance report will be displayed, showing your Score, Accuracy, Attempt Rate and Speed.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> Assessment can be reviewed by pressing the Review button.</small></font></div>";
		} else {
			buttons = "<div><font size='5'><b>.</b></font><font size='4'><small> A Hints button will appear if there are any hints for that question.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> Clicking on the \"Flag/Unflag\" button will mark/unmark the question.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> The Submit button will only appear on the screen for the last question.</small></font></div>";
		}
		return buttons;
	}

	/**
	 * Wires the answer, hint and solution buttons to the explanations drawer and loads the
	 * drawer's own copy of the container page with a new MCQExpSliderHandler bridge. It must run
	 * before the first setQuestion, which uses the drawer's web view and bridge.
	 */
	protected void explanation() {
		Button showAns = (Button) examView.findViewById(R.id.showAns);

		showAns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String str = "ANSWER";
				// Toggle rule shared by the three buttons. If the drawer is open on this same
				// label it closes. If it is open on another label it stays open and switches
				// content. If it is closed it opens.
				if (explanations_slider.isOpened()) {
					Button temp2 = (Button) explanations_slider
							.findViewById(R.id.handle);
					if (temp2.getText().equals(str)) {
						explanations_slider.close();
					}
				} else {
					explanations_slider.setVisibility(View.VISIBLE);
					explanations_slider.open();
				}
				Button temp = (Button) explanations_slider
						.findViewById(R.id.handle);
				temp.setText(str);

				// Renders the answer in the drawer page. The step buttons are hidden because only
				// the solution view uses them.
				explSliderContentWebView.loadUrl("javascript:setMathHtmlAnswer()");

				(explanations_slider.findViewById(R.id.explanationBtns))
						.setVisibility(View.GONE);


			}
		});

		Button hint = (Button) examView.findViewById(R.id.hintString);

		hint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String str = "HINT";
				if (explanations_slider.isOpened()) {
					Button temp2 = (Button) explanations_slider
							.findViewById(R.id.handle);
					if (temp2.getText().equals(str)) {
						explanations_slider.close();
					}
				} else {
					explanations_slider.setVisibility(View.VISIBLE);
					explanations_slider.open();
				}
				Button temp = (Button) explanations_slider
						.findViewById(R.id.handle);
				temp.setText(str);

				explSliderContentWebView.loadUrl("javascript:setMathHtmlHint()");

				(explanations_slider.findViewById(R.id.explanationBtns))
						.setVisibility(View.GONE);
			}
		});

		Button solution = (Button) examView.findViewById(R.id.solutionString);

		solution.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				String str = "SOLUTION";
				// Opening the solution restarts step-by-step display at the first step and
				// re-enables the next-step button, painted in the button colour with its alpha
				// digits removed.
				explanationSliderHandler.stepByStepCount = 0;
				mNextStepBtn.setClickable(true);

				mNextStepBtn.setBackgroundColor(Color.parseColor("#"
						+ Integer.toHexString(
						getResources().getColor(
								R.color.test_details_button_color)).substring(2)));
				if (explanations_slider.isOpened()) {

					Button temp2 = (Button) explanations_slider
							.findViewById(R.id.handle);
					if (temp2.getText().equals(str)) {
						explanations_slider.close();
					}
				} else {
					explanations_slider.setVisibility(View.VISIBLE);
					explanations_slider.open();
				}
				Button temp = (Button) explanations_slider
						.findViewById(R.id.handle);
				temp.setText(str);

				explSliderContentWebView.loadUrl("javascript:setMathHtmlExpBody()");

				(explanations_slider.findViewById(R.id.explanationBtns))
						.setVisibility(View.VISIBLE);

			}
		});

		explanations_slider
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {

						String type = handler.getQuestionObject()
								.getQuestionFormatType();

						Log.d("FORMAT TYPE", ":" + type);

						if (type.equalsIgnoreCase("FIB")) {
							Log.d("FIB OpeNING!!!!!!!", "HERE!!!!!");
						}

					}
				});

		// Hiding the drawer on close keeps it out of the layout until one of the three buttons
		// opens it again.
		explanations_slider
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

					@Override
					public void onDrawerClosed() {
						explanations_slider.setVisibility(View.GONE);
					}
				});


		String data = "";

		try {
			InputStream is = this.mContext.getAssets().open(
					"Mcq_Tof/mcq_tof.html");
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			data = new String(buffer);

		} catch (IOException e) {
			e.printStackTrace();
		}

		explSliderContentWebView = (AltelinWebView) explanations_slider
				.findViewById(R.id.explanations_webView);
		explSliderContentWebView.getSettings().setJavaScriptEnabled(true);
		explSliderContentWebView.setFocusableInTouchMode(true);
		explSliderContentWebView.clearCache(true);
		explSliderContentWebView.setFocusable(true);
		explSliderContentWebView.requestFocus();
		explSliderContentWebView.setLongClickable(false);
		// Long presses are consumed so no text selection or context menu appears. Every question
		// web view in initLayout gets the same listener.
		explSliderContentWebView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});

		String baseUrl = "file:///" + this.handler.getRelativePath();

		// A new bridge each time explanation() runs, so stepByStepCount and its one-shot flags
		// start fresh.
		explanationSliderHandler = new MCQExpSliderHandler();

		explSliderContentWebView.addJavascriptInterface(
				explanationSliderHandler, "handler");
		explSliderContentWebView.loadDataWithBaseURL(baseUrl, data, "text/html",
				"utf-8", "");

	}
	/**
	 * Shows one more solution step. When stepByStepCount already points at the last step, it greys
	 * out and disables the button instead of asking the page. For "a#!b#!c" there are 3 steps, so
	 * the button is disabled once the count reaches 2. The count itself is advanced by the
	 * bridge's getStepByStepExplanation, not here.
	 */
	private void displayNextStep() {


		QuestionSet questionSet = this.handler.getQuestionObject();
		String solution = questionSet.getSolution();

		// Solution steps are separated by "#!"
		String[] solutions = solution.split("#!");

		if (explanationSliderHandler.stepByStepCount >= (solutions.length - 1)) {

			this.mNextStepBtn.setBackgroundColor(Color.LTGRAY);
			mNextStepBtn.setClickable(false);
		} else {
			this.explSliderContentWebView.loadUrl("javascript:setMathStepByStepSolution()");


			final Handler delayHandler = new Handler();
			// Scrolling after 200 ms gives the page time to lay out the new step. Content height
			// times scale is the content's height in pixels, so this scrolls to the bottom.
			delayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					explSliderContentWebView.scrollTo(
							0,
							(int) Math.floor(explSliderContentWebView.getContentHeight()
									* explSliderContentWebView.getScale()));
				}
			}, 200);

		}

	}

	private void displayFullExplanation() {
		// Asks the drawer page for the full explanation and scrolls to its end after the same 200
		// ms delay.
		explSliderContentWebView.loadUrl("javascript:setMathFullExpBody()");
		Handler delayHandler = new Handler();
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				explSliderContentWebView.scrollTo(
						0,
						(int) Math.floor(explSliderContentWebView
								.getContentHeight()
								* explSliderContentWebView.getScale()));
			}
		}, 200);
	}

	/**
	 * Holds the information attached to a question index button: whether it
	 * starts or ends a section, whether it is a section guide lines button,
	 * and the section's range and position.
	 */
	class QuestionIndexTag {
		/**
		 * Set by initLayout on the first question of each section.
		 */
		public boolean startOfSection = false;
		/**
		 * Set on the last question of each section. Next-question handling then checks whether a
		 * guideline button follows it in the strip.
		 */
		public boolean endOfSection = false;
		/**
		 * True only on guideline buttons; question buttons keep false.
		 */
		public boolean isGuideLines = false;
		/**
		 * Start and exclusive end of the section, filled only on guideline tags.
		 */
		public int startSectionIndex = 0;
		public int endSectionIndex = 0;
		/**
		 * On a guideline tag, the number of guideline buttons before it. On a question tag, the
		 * number of guideline buttons before it in the strip, including its own section's. With
		 * sections 0..5 and 5..10 that both have guidelines, question 5 has 2 and sits at child 7.
		 */
		public int noOfGuideLinesButtons = 0;
		/**
		 * Child position of a guideline button: section start plus the guideline buttons already
		 * inserted. In the example above the second section's button is child 6.
		 */
		public int guideLinesButtonPosition = 0;
		/**
		 * Index in sectionsList of a guideline button's section; question tags keep 0.
		 */
		public int sectionListPosition = 0;
		/**
		 * End minus start of the section, stored on guideline tags only.
		 */
		public int noOfQuestions = 0;
	}

	/**
	 * Builds the whole screen for one start. It finds the views, configures the web views and
	 * bridges, builds the numbered index strip, inserts section guideline buttons, and fills the
	 * section spinner and section summary rows. It also wires every listener. It ends with
	 * explanation(), which creates the drawer web view and bridge that setQuestion needs.
	 */
	protected void initLayout() {
		CookieManager.setAcceptFileSchemeCookies(true);

		isTestDetailsExpanded = false;
		explanations_slider = (SlidingDrawer) examView
				.findViewById(R.id.explanations_slider);

		// Clears guideline state left by an earlier build of the strip, since
		// tempQuestionIndexButtons and these counters are fields.
		tempQuestionIndexButtons.clear();
		noOfSectionGuidelines = 0;
		presentQuestionIndexButtonGuideLines = false;
		((TextView) examView.findViewById(R.id.topic_name)).setText(handler
				.getDisplayName());

		webView = (AltelinWebView) examView.findViewById(R.id.question_WebView);
		webView.setLongClickable(false);
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webViewSectionGuideLines = (WebView) examView
				.findViewById(R.id.question_WebView_section_guidelines);
		webViewSectionGuideLines.setLongClickable(false);
		webViewSectionGuideLines.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webViewDaD = (AltelinWebView) examView.findViewById(R.id.dad_webView);

		webViewDaD.setVisibility(View.GONE);
		webViewDaD.setLongClickable(false);
		webViewDaD.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		setTotalQueInstructionView();
		instructionsWebView = (AltelinWebView) examView
				.findViewById(R.id.instructions_WebView);
		instructionsWebView.setLongClickable(false);
		instructionsWebView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// set color theme for GT builds
		if (Constants.BUILD_NAME == BuildName.GT) {
			// The alternative build swaps the highlight colour before any colour below is applied.
			themeColor2 = "#006298";
		}
		mNextStepBtn = (Button) explanations_slider
				.findViewById(R.id.nextStepBtn);
		mNextStepBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The step buttons act only while the drawer is open.
				if (explanations_slider.isOpened())
					displayNextStep();
			}
		});

		mFullExpBtn = (Button) explanations_slider.findViewById(R.id.fullExpBtn);
		mFullExpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (explanations_slider.isOpened())
					displayFullExplanation();
			}
		});
		webView.setOnTouchListener(this);
		((Button) examView.findViewById(R.id.instruction_homescreen_startTest))
				.setOnClickListener(this);

		testSectionGuideLinesButton = (LinearLayout) examView
				.findViewById(R.id.section_guidelines_selector_button);
		testSectionGuideLinesButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Lists every section with its 1-based range and its guidelines, using a
						// fallback string when a section has none. A name that already starts with
						// "section" is not prefixed again, so "Section A" stays as it is and "A"
						// becomes "Section A".
						if ((sectionsList != null && sectionsList.size() > 0)) {
							testSectionGuideLinesButton
									.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
							testGuideLinesButton
									.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg);
							int position = spinnerSections
									.getSelectedItemPosition();
							Section section = sectionsList.get(position);
							String guideLinesHTML = "<html><body>";
							for (int i = 0; i < sectionsList.size(); i++) {
								Section temp = sectionsList.get(i);
								String tempSectionName = "Section ";
								if (temp.get_section_name() != null
										&& temp.get_section_name()
												.toLowerCase()
												.startsWith("section"))
									tempSectionName = "";
								tempSectionName += (temp.get_section_name());
								String tempGuidelines = temp.getGuideLines();
								if (tempGuidelines == null) {
									tempGuidelines = getResources()
											.getString(
													R.string.null_instruction);
									if (Constants.BUILD_NAME == BuildName.CENGAGE)
										tempGuidelines = mContext
												.getString(R.string.custom_instructions);
								}
								guideLinesHTML += "<div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'>"
										+ "<b style='font-size:22px;'>"
										+ tempSectionName
										+ ": "
										+ (temp.getSectionStartIndex() + 1)
										+ " - "
										+ temp.getSectionEndIndex()
										+ "</b><br>"
										+ tempGuidelines
										+ "</div>";
							}
							guideLinesHTML += "</body></html>";
							instructionsWebView.loadData(guideLinesHTML,
									"text/html", "utf-8");
						}
					}
				});

		testInstructionsButton = (ImageButton) examView
				.findViewById(R.id.test_instructions_button);
		testInstructionsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				testInstructionsButton
						.setImageResource(R.drawable.info_icon);
				// Resets the icon, then opens the instructions page or closes it if it is already
				// open.
				showInstructionPage();
			}
		});

		testGuideLinesButton = (LinearLayout) examView
				.findViewById(R.id.test_guidelines_selector_button);
		testGuideLinesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				testSectionGuideLinesButton
						.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg);
				testGuideLinesButton
						.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
				// Shows the general guidelines tab and marks it selected.
				String guideLinesHTML = "<html><body>" + getGuidelines()
						+ "</body></html>";
				instructionsWebView.loadData(guideLinesHTML, "text/html",
						"utf-8");
			}
		});

		/**
		 * JavaScript Core Initialization
		 */
		mathJaxLoaded = false;
		// Both flags are reset with the new page. Until mathjaxLoaded sets mathJaxLoaded again,
		// onClick ignores every click.
		containerLoadTimeOut = false;

		// JavaScript and DOM storage are needed by the question pages, and file access lets them
		// load local assets and the handler's files.
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setSupportZoom(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.setWebChromeClient(new WebChromeClient());

		webView.setFocusableInTouchMode(true);
		webView.setFocusable(true);
		webView.requestFocus();

		// A new bridge for each layout build, starting at question 0.
		tempHandler = new MCQHandler();
		tempHandler.questionNumber = 0;
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);

		WebSettings webDadSettings = webViewDaD.getSettings();
		webDadSettings.setSavePassword(false);
		webDadSettings.setSaveFormData(false);
		webDadSettings.setJavaScriptEnabled(true);
		webViewDaD.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webViewDaD.setScrollbarFadingEnabled(false);
		webDadSettings.setAllowFileAccess(true);
		webDadSettings.setSupportZoom(false);
		webDadSettings.setBuiltInZoomControls(true);

		btnPrev = (ImageButton) examView.findViewById(R.id.prevQuestion);
		btnNext = (ImageButton) examView.findViewById(R.id.nextQuestion);
		gotoPrevQues = (ImageButton) examView.findViewById(R.id.prev_Question_Btn);
		gotoNextQues = (ImageButton) examView.findViewById(R.id.next_Question_Btn);
		gotoNextQues.setOnTouchListener(this);
		gotoPrevQues.setOnTouchListener(this);
		gotoPrevQues.setOnClickListener(this);
		gotoNextQues.setOnClickListener(this);
		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);

		// Optional buttons are bound only when the handler offers the feature. btnHint and btnFlag
		// stay null otherwise, which is why the hide and unhide methods check btnHint.
		if (handler.hasHints()) {
			btnHint = (Button) examView.findViewById(R.id.hints);
			btnHint.setOnClickListener(this);
		}
		if (handler.hasFlagging()) {
			btnFlag = (ImageButton) examView.findViewById(R.id.flag);
			btnFlag.setVisibility(View.VISIBLE);
			btnFlag.setOnClickListener(this);
		}

		if (handler.hasShowAns()) {
			btnShow = (Button) examView.findViewById(R.id.show_answers);
			btnShow.setOnClickListener(this);
		}

		if (handler.hasHints()) {
			Button btnHint = (Button) examView.findViewById(R.id.hintString);
			btnHint.setOnClickListener(this);
		}

		Button btnSolution = (Button) examView
				.findViewById(R.id.solutionString);
		btnSolution.setOnClickListener(this);
		// The submit button itself is not clickable. Its container receives the click, and onClick
		// decides between submit and next.
		btnSubmit = (Button) examView.findViewById(R.id.submit_btn);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setClickable(false);
		examView.findViewById(R.id.SubmitTest_container).setClickable(true);
		examView.findViewById(R.id.SubmitTest_container).setOnClickListener(
				this);
		examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(
				Color.parseColor(themeColor2));
		if (Constants.BUILD_NAME == BuildName.GT) {
			((TextView) examView
					.findViewById(R.id.test_disp_mod_test_details_submit_button_tv))
					.setTextColor(Color.BLACK);
		} else {
			((TextView) examView
					.findViewById(R.id.test_disp_mod_test_details_submit_button_tv))
					.setTextColor(Color.WHITE);
			// Non-objective tests label the submit text " Close".
			if (!((TestHandler) handler).isObjective())

				((TextView) examView
						.findViewById(R.id.test_disp_mod_test_details_submit_button_tv))
						.setText(" Close");

		}
		// For tests the button reads Next until the last question, then Submit.
		if (handler.isTest()) {
			if (((currentQuestionIndex + 1) != totalQuestions)) {
					if (Constants.BUILD_NAME == BuildName.ACE) {
						btnSubmit.setText("Next");
					} else {
					btnSubmit.setText("Next");
					}
				btnSubmit.setVisibility(View.VISIBLE);
			} else {
				btnSubmit.setText("Submit");
				btnSubmit.setVisibility(View.VISIBLE);
			}
		} else
			btnSubmit.setVisibility(View.VISIBLE);

		option1 = (RelativeLayout) examView.findViewById(R.id.A);
		option2 = (RelativeLayout) examView.findViewById(R.id.B);
		option3 = (RelativeLayout) examView.findViewById(R.id.C);
		option4 = (RelativeLayout) examView.findViewById(R.id.D);
		option5 = (RelativeLayout) examView.findViewById(R.id.E);
		option6 = (RelativeLayout) examView.findViewById(R.id.F);

		option1.setOnClickListener(this);
		option2.setOnClickListener(this);
		option3.setOnClickListener(this);
		option4.setOnClickListener(this);
		option5.setOnClickListener(this);
		option6.setOnClickListener(this);

		// Add the options views in an arraylist
		optionsButtonsList = new ArrayList<View>();
		optionsButtonsList.add(option1);
		optionsButtonsList.add(option2);
		optionsButtonsList.add(option3);
		optionsButtonsList.add(option4);
		optionsButtonsList.add(option5);
		optionsButtonsList.add(option6);

		Resources resources = mActivity.getResources();
		RelativeLayout questionNumberButton = null;
		mSubmitButtonExpander = (ImageButton) examView
				.findViewById(R.id.test_disp_mod_test_details_submit_expander_button);

		// The expander is driven by onTouch rather than onClick.
		mSubmitButtonExpander.setOnTouchListener(this);
		mTestDetailsTextView = (LinearLayout) examView
				.findViewById(R.id.test_disp_mod_test_details_submit_button_tv_container);
		if (Constants.BUILD_NAME == BuildName.CENGAGE) {
			mTestDetailsTextView.setVisibility(View.VISIBLE);
		}

		mTestDetailsContainer = (LinearLayout) examView
				.findViewById(R.id.test_disp_mod_test_details_submit_button);
		mtimeLeftContainer = (LinearLayout) examView
				.findViewById(R.id.test_disp_mod_timer_container);

		timeLeftView = (LinearLayout) examView
				.findViewById(R.id.time_left_container);
		timeClock = (ImageView) examView.findViewById(R.id.timer_clock);
		timeClock.setOnTouchListener(this);

		exitAssessment = (ImageButton) examView
				.findViewById(R.id.exit_assessment);
		exitAssessment.setVisibility(View.VISIBLE);
		exitAssessment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mActivity);
				// Confirming finishes the activity without submitting or saving. Cancel, back or a
				// tap outside only close the dialog.
				builder.setTitle("Exit")
						.setMessage(
								"Are you sure you want to exit? Your current progress will be lost.")
						.setPositiveButton("Confirm",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										mActivity.finish();
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
									}
								});

				builder.setCancelable(true).create().show();

			}
		});

		timerView = (TextView) examView.findViewById(R.id.timeLeft);

		// setTotalTime needs mtimeLeftContainer, found just above, because it hides that box when
		// there is no limit.
		setTotalTime();

		attempted = (TextView) examView.findViewById(R.id.attempted_count);

		// Counts attempts restored in the handler. The label is made visible only in exam mode.
		String attemptedCount = handler.getAttemptedQuesSize() + "";
		attempted.setText("Attempted: " + attemptedCount + " / "
				+ totalQuestions);
		if (handler.getMode() == 1) {
			attempted.setVisibility(View.VISIBLE);
		}

		indexQuestionsLayout = (LinearLayout) examView
				.findViewById(R.id.layout1);
		inflaterScrollView = (HorizontalScrollView) examView
				.findViewById(R.id.inflaterScrollView);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup.LayoutParams params = examView
				.findViewById(R.id.scrollViewLay).getLayoutParams();
		examView.findViewById(R.id.scrollViewLay).setLayoutParams(params);
		// The strip is emptied before rebuilding, so a second initLayout does not duplicate
		// buttons.
		indexQuestionsLayout.removeAllViews();

		resources = mActivity.getResources();
		if (Constants.BUILD_NAME == BuildName.GT) {
			GradientDrawable tempDr = new GradientDrawable();
			tempDr.setColor(Color.parseColor(gtBlueColor));
			gtIndexButtonInActive = tempDr;
			GradientDrawable tempDr1 = new GradientDrawable();
			tempDr1.setColor(Color.WHITE);
			tempDr1.setStroke(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							1, resources.getDisplayMetrics()),
					Color.parseColor(themeColor2));
			gtIndexButtonActive = tempDr1;
			GradientDrawable tempDr2 = new GradientDrawable();
			tempDr2.setColor(Color.parseColor(themeColor2));
			gtAttemptedBG = tempDr2;
		}

		// Display numbering. Ordinary questions take the next number. Members of a group share one
		// number with a .1, .2 suffix, and the number advances after the group's last member. For
		// the sequence normal, group of 2, normal, the labels are 1, 2.1, 2.2, 3.
		int questionIndexDisplayNumber = 1;
		int groupQuestionIndexNumber = 1;

		for (int i = 0; i < totalQuestions; i++) {
			questionNumberButton = (RelativeLayout) inflater.inflate(
					R.layout.text, null);
			// The view id is the question index, which onClick uses to tell question buttons from
			// guideline buttons. Guideline buttons get no id.
			questionNumberButton.setId(i);

			QuestionSet tempSet = handler.getQuestionData().get(i);
			if (tempSet.isGroupQuestion()) {
				((TextView) ((RelativeLayout) questionNumberButton.getChildAt(0))
						.getChildAt(0)).setText("" + questionIndexDisplayNumber
						+ "." + groupQuestionIndexNumber);
				// The display name is stored on the question and reused for guideline ranges and
				// the submit summary.
				tempSet.setIndexDisplayName(questionIndexDisplayNumber + "."
						+ groupQuestionIndexNumber);
				if (tempSet.noOfGroupQuestions() == groupQuestionIndexNumber) {
					groupQuestionIndexNumber = 1;
					questionIndexDisplayNumber++;
				} else
					groupQuestionIndexNumber++;
			} else {
				((TextView) ((RelativeLayout) questionNumberButton.getChildAt(0))
						.getChildAt(0)).setText(questionIndexDisplayNumber + "");
				tempSet.setIndexDisplayName(questionIndexDisplayNumber + "");
				questionIndexDisplayNumber++;
				groupQuestionIndexNumber = 1;
			}

			((TextView) ((RelativeLayout) questionNumberButton.getChildAt(0))
					.getChildAt(0)).setTextColor(Color.BLACK);
			QuestionIndexTag tag = new QuestionIndexTag();
			// Every question button gets a tag; the section loop below fills in its section
			// fields.
			questionNumberButton.setTag(tag);
			indexQuestionsLayout.addView(questionNumberButton, i);

			tempQuestionIndexButtons.put(i, questionNumberButton);

			LinearLayout.LayoutParams tempP = (LinearLayout.LayoutParams) questionNumberButton
					.getLayoutParams();
			tempP.setMargins((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 4, resources
							.getDisplayMetrics()), 0, 0, 0);

			// In exam mode, questions already attempted in stored progress start with the
			// attempted look.
			if ((handler.getQuestionData().get(i)).getIsAttempted()
					&& handler.getMode() == 1) {
				if (Constants.BUILD_NAME == BuildName.GT) {

					// setBackground needs API 16, so older devices use the deprecated
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						((TextView) ((RelativeLayout) questionNumberButton
								.getChildAt(0)).getChildAt(0))
								.setBackground(gtAttemptedBG);
						((TextView) ((RelativeLayout) questionNumberButton
								.getChildAt(0)).getChildAt(0))
								.setTextColor(Color.WHITE);
						questionNumberButton
								.setBackground(gtIndexButtonInActive);
					} else {
						((TextView) ((RelativeLayout) questionNumberButton
								.getChildAt(0)).getChildAt(0))
								.setBackgroundDrawable(gtAttemptedBG);
						((TextView) ((RelativeLayout) questionNumberButton
								.getChildAt(0)).getChildAt(0))
								.setTextColor(Color.WHITE);
						questionNumberButton
								.setBackgroundDrawable(gtIndexButtonInActive);
					}
				} else
					((TextView) ((RelativeLayout) questionNumberButton
							.getChildAt(0)).getChildAt(0))
							.setBackground(getResources().getDrawable(
									R.drawable.attempted_ques_bg));
			} else if (Constants.BUILD_NAME == BuildName.GT) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					questionNumberButton.setBackground(gtIndexButtonInActive);
				} else {
					questionNumberButton.setBackgroundDrawable(gtIndexButtonInActive);
				}
			}
			// Flags restored from stored progress show on the strip from the start.
			if (tempSet.isFlagged()) {
				((ImageView) ((RelativeLayout) questionNumberButton
						.getChildAt(0)).getChildAt(1))
						.setImageResource(R.drawable.small_flag);
			}
			questionNumberButton.setOnClickListener(this);
		}

		if (Constants.BUILD_NAME == BuildName.GT) {
			indexQuestionsLayout.setPadding(0, 0, (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, resources
							.getDisplayMetrics()), 0);
		}
		// The scribble pad is hidden in every mode here; showScribbleDialog can reveal it later.
		if (handler.getMode() == 2) {
			examView.findViewById(R.id.scribble_container).setVisibility(
					View.GONE);
		} else {
			examView.findViewById(R.id.scribble_container).setVisibility(
					View.GONE);

		}

		// The spinner starts hidden and appears only when sections exist.
		spinnerSections = (Spinner) examView.findViewById(R.id.sections_spinner);
		spinnerSections.setVisibility(View.GONE);
		int len = 0;
		ArrayAdapter<CharSequence> adapter = new CustomSectionAdapter(mContext,
				R.layout.section_spinner_item,
				R.id.section_spinner_item_textview);
		adapter.setDropDownViewResource(R.layout.section_spinner_item);

		sectionsList = handler.getParser().getSectionList();
		// sectionsLength also sizes timeSpentOnSectionInstructions, so its slots line up with
		// sectionsList positions. Every slot starts at zero.
		sectionsLength = sectionsList.size();
		timeSpentOnSectionInstructions = new int[sectionsLength];
		for (int i=0;i<sectionsLength;i++) {
			timeSpentOnSectionInstructions[i] = 0;
		}
		// The spinner and guideline buttons exist only for tests with sections. Any exception
		// while building them hides the spinner and leaves the rest of the layout as built.
		if (sectionsList != null && !sectionsList.isEmpty()) {
			try {

				len = sectionsList.size();

				spinnerSections.setVisibility(View.VISIBLE);
				Log.d("SECTION LISTTTTTTT", "SECTIONSSSSSSSSS : " + len);
				sectionEndIndices = new ArrayList<Integer>();
				for (int tempSectionIndex = 0; tempSectionIndex < len; tempSectionIndex++) {
					// A section with guidelines gets an "i" button inserted at its start index
					// plus the guideline buttons already inserted, which places it just before the
					// section's first question.
					if ((sectionsList.get(tempSectionIndex).getGuideLines() != null)
							&& (!sectionsList.get(tempSectionIndex)
									.getGuideLines().isEmpty())) {
						questionNumberButton = (RelativeLayout) inflater
								.inflate(R.layout.text, null);
						((TextView) ((RelativeLayout) questionNumberButton
								.getChildAt(0)).getChildAt(0))
								.setBackground(getResources().getDrawable(
										R.drawable.circle_instruction_bg));
						((TextView) ((RelativeLayout) questionNumberButton
								.getChildAt(0)).getChildAt(0))
								.setText("i");
						((TextView) ((RelativeLayout) questionNumberButton
								.getChildAt(0)).getChildAt(0))
								.setTextColor(Color.WHITE);
						QuestionIndexTag tempTag = new QuestionIndexTag();
						tempTag.isGuideLines = true;
						// The tag records the count before this button is added;
						// noOfSectionGuidelines is incremented after the insert.
						tempTag.noOfGuideLinesButtons = noOfSectionGuidelines;
						tempTag.startSectionIndex = sectionsList.get(
								tempSectionIndex).getSectionStartIndex();
						tempTag.endSectionIndex = sectionsList.get(
								tempSectionIndex).getSectionEndIndex();
						tempTag.guideLinesButtonPosition = sectionsList.get(
								tempSectionIndex).getSectionStartIndex()
								+ noOfSectionGuidelines;
						tempTag.sectionListPosition = tempSectionIndex;
						tempTag.noOfQuestions = sectionsList.get(tempSectionIndex).getSectionEndIndex()
									- sectionsList.get(tempSectionIndex).getSectionStartIndex();

						indexQuestionsLayout.addView(questionNumberButton,
								(sectionsList.get(tempSectionIndex)
										.getSectionStartIndex() + noOfSectionGuidelines));
						if (tempSectionIndex != 0) {
							LinearLayout.LayoutParams tempP = (LinearLayout.LayoutParams) questionNumberButton
									.getLayoutParams();
							tempP.setMargins(
									(int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 4,
											resources.getDisplayMetrics()), 0,
									0, 0);
						}
						questionNumberButton.setTag(tempTag);
						Log.e("SECTION Index",
								"index layout size::::"
										+ indexQuestionsLayout.getChildCount()
										+ ":::"
										+ sectionsList.get(tempSectionIndex)
												.get_section_name());
						questionNumberButton.setOnClickListener(this);

						noOfSectionGuidelines++;
					}
					Log.e("SECTION NAME", sectionsList.get(tempSectionIndex)
							.get_section_name()
							+ "::::::"
							+ sectionsList.get(tempSectionIndex)
									.getSectionStartIndex()
							+ ":::"
							+ sectionsList.get(tempSectionIndex)
									.getSectionEndIndex());
					sectionEndIndices.add(sectionsList.get(tempSectionIndex)
							.getSectionEndIndex());
					// Marks the section's first and last question. Each question gets the
					// guideline count including its own section's button, which turns a question
					// index into its strip position.
					for (int i = sectionsList.get(tempSectionIndex)
							.getSectionStartIndex(); i < sectionsList.get(tempSectionIndex).getSectionEndIndex(); i++) {
						QuestionIndexTag tempTag = (QuestionIndexTag) tempQuestionIndexButtons
								.get(i).getTag();
						tempTag.noOfGuideLinesButtons = noOfSectionGuidelines;
						if (i == sectionsList.get(tempSectionIndex)
								.getSectionStartIndex()) {
							tempTag.startOfSection = true;
						}
						if (i == (sectionsList.get(tempSectionIndex)
								.getSectionEndIndex() - 1)) {
							tempTag.endOfSection = true;
						}
					}
				}
				// Adds each section name to the spinner and a summary row showing its range and
				// attempted count. The row id is position+1, which navigateQuestions uses to find
				// it again.
				for (int i = 0; i < len; i++) {
					Section tempSection = sectionsList.get(i);
					adapter.add(tempSection.get_section_name());
					LinearLayout tempSectionLayout = ((LinearLayout) inflater
							.inflate(
									R.layout.test_disp_mod_section,
									(LinearLayout) examView
											.findViewById(R.id.test_disp_mod_test_info),
									false));
					((TextView) tempSectionLayout
							.findViewById(R.id.test_disp_mod_section_name))
							.setText("Section " + tempSection.get_section_name());
					((TextView) tempSectionLayout
							.findViewById(R.id.test_disp_mod_section_range))
							.setText(" ("
									+ (tempSection.getSectionStartIndex() + 1)
									+ "-" + tempSection.getSectionEndIndex()
									+ ")");
					((LinearLayout) examView
							.findViewById(R.id.test_disp_mod_test_info))
							.addView(tempSectionLayout);
					tempSectionLayout.setId(i + 1);
					int attemptedSectionQuestions = tempSection.attemptedQuestions;
					((TextView) tempSectionLayout
							.findViewById(R.id.test_disp_mod_section_attempted_count))
							.setText("Attempted "
									+ attemptedSectionQuestions
									+ " out of "
									+ tempSection.getSectionEndIndex());
					Log.d("SECTION NAME", tempSection.get_section_name());
					sectionEndIndices.add(tempSection.getSectionEndIndex());
				}
				spinnerSections.setAdapter(adapter);

				// Reads the width of the last inflated button. Before layout this is 0, and it is
				// only logged.
				int width = questionNumberButton.getWidth();
				Log.d("WIDTH", width + "");
				spinnerSections.setSelected(false);
				spinnerSections
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView parent,
									View view, final int position, long id) {
								Log.d("indexLayoutButtonClicked",
										indexLayoutButtonClicked + "");

								// Hides the soft keyboard so it does not stay over the newly
								// selected section.
								if (getActivity().getCurrentFocus() != null)
									inputMethodManager.hideSoftInputFromWindow(
										getActivity().getCurrentFocus()
												.getWindowToken(), 0);

								// A selection made while the instructions page is open only closes
								// the page.
								if (instructionsPageShown) {
									toggleInstructionPage();
								} else {
									// Both next arrows are re-enabled; the previous arrows are
									// disabled only for the first section.
									btnNext.setClickable(true);
									gotoNextQues.setClickable(true);
									if ((position == 0)) {
										btnPrev.setClickable(false);
										gotoPrevQues.setClickable(false);
									} else {
										btnPrev.setClickable(true);
										gotoPrevQues.setClickable(true);
									}
									examView.findViewById(
											R.id.test_disp_mod_test_details_container)
											.setVisibility(View.GONE);
									examView.findViewById(R.id.title)
											.setVisibility(View.VISIBLE);
									// When indexLayoutButtonClicked is set, the selection came
									// from navigation code and this branch only consumes the flag.
									// User selections act only in exam mode and only once the page
									// has loaded.
									if (indexLayoutButtonClicked) {
										indexLayoutButtonClicked = false;
									} else if (handler.getMode() == 1
											&& mathJaxLoaded) {
										Section tempSec = sectionsList
												.get(position);
										int quesStart = tempSec
												.getSectionStartIndex();
										RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons
												.get(currentQuestionIndex);

										// If the chosen section has guidelines, they replace the
										// question. The answer of the question being left is
										// saved, unless another section's guidelines were already
										// showing, in which case only that guideline button is
										// reset.
										if (tempSec.getGuideLines() != null
												&& !tempSec.getGuideLines()
														.isEmpty()) {
											// show guide-lines
											if (!presentQuestionIndexButtonGuideLines) {
												setIndexButtonDefault(
														currentQuestionIndex);
												saveAttemptedAnswer(indexChild,
														0);
											} else
												setIndexButtonDefault(
														(RelativeLayout) indexQuestionsLayout
																.getChildAt(lastGuideIndexButtonClicked));

											QuestionIndexTag tempTag = (QuestionIndexTag) tempQuestionIndexButtons
													.get(quesStart).getTag();
											hideOptionsGuideLines();
											Section tempSection = tempSec;
											String tempSEctionName = tempSection
													.get_section_name();
											if (!tempSEctionName
													.toLowerCase()
													.startsWith("section"))
												tempSEctionName = "Section "
														+ tempSEctionName;
											String guideLinesHTMLAll = "<html><body>"
													+ "<div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'>"
													+ "<b style='font-size:22px;'>"
													+ tempSEctionName
													+ ": "
													+ handler.getQuestionData()
															.get(tempSection
																	.getSectionStartIndex())
															.getIndexDisplayName()
													+ " - "
													+ handler.getQuestionData()
															.get(tempSection
																	.getSectionEndIndex() - 1)
															.getIndexDisplayName()
													+ "</b><br>"
													+ tempSection
															.getGuideLines()
													+ "</div></body></html>";
											webViewSectionGuideLines
													.setVisibility(View.VISIBLE);
											webViewSectionGuideLines
													.loadDataWithBaseURL(
															"file:///android_asset/Mcq_Tof",
															guideLinesHTMLAll,
															"text/html",
															"utf-8", null);
											presentQuestionIndexButtonGuideLines = true;
											// Position of the section's guideline button. It is
											// child 0 for the first section, otherwise start plus
											// the start question's guideline count minus one. With
											// a second section starting at 5 and a count of 2,
											// that is child 6.
											if (position == 0)
												lastGuideIndexButtonClicked = 0;
											else
												lastGuideIndexButtonClicked = tempSection
														.getSectionStartIndex()
														+ tempTag.noOfGuideLinesButtons
														- 1;
											setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout
													.getChildAt(lastGuideIndexButtonClicked));
											scrollHorizontalScroll(lastGuideIndexButtonClicked);
											// Returns early so no question is rendered while the
											// guidelines are showing.
											return;
										} else {
											// Without guidelines the spinner jumps to the
											// section's first question.
											if (!presentQuestionIndexButtonGuideLines) {
												setIndexButtonDefault(currentQuestionIndex);
											}
											navigateQuestions(quesStart,
													indexChild);
											if (presentQuestionIndexButtonGuideLines) {
												setIndexButtonDefault((RelativeLayout) indexQuestionsLayout
														.getChildAt(lastGuideIndexButtonClicked));
												presentQuestionIndexButtonGuideLines = false;
											}
											scrollHorizontalScroll();
										}
									}
								}
							}

							@Override
							public void onNothingSelected(AdapterView arg0) {
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				spinnerSections.setVisibility(View.GONE);
			}
		}

		if (Constants.BUILD_NAME == BuildName.GT) {
			((TextView) examView.findViewById(R.id.topic_name))
					.setTextColor(Color.BLACK);
		} else {
			((TextView) examView.findViewById(R.id.topic_name))
					.setTextColor(Color.WHITE);
		}
			// The attempted counter is drawn in the highlight colour.
			attempted.setTextColor(Color.parseColor(themeColor2));
		// The details box buttons all route to this fragment's onClick.
		examView.findViewById(R.id.test_disp_mod_test_details_pause)
				.setOnClickListener(this);
		examView.findViewById(R.id.test_disp_mod_test_details_final_submit)
				.setOnClickListener(this);
		examView.findViewById(R.id.test_disp_mod_test_details_back)
				.setOnClickListener(this);
		examView.findViewById(R.id.test_disp_mod_test_details_submit_button)
				.setOnClickListener(this);
		// A paused attempt in exam mode asks whether to retake or resume before any question
		// loads.
		try {
			if (showRetakeResumeDialog && handler.getMode() == 1)
				showRetakeResumeDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The header shows the first section's name, and guideline timing starts for section 0.
		if ((sectionsList != null && sectionsList.size() > 0)) {
			String tempSEctionName = sectionsList.get(0).get_section_name();
			((TextView) examView.findViewById(R.id.topic_name)).setText("Section "
					+ tempSEctionName);
			startInstructionTimer(0);
		}

		// Must stay last: it creates the drawer web view and bridge that setQuestion uses.
		explanation();
	}

    private void setTotalQueInstructionView() {
        // Puts the total question count on the instructions home screen.
        String totalQue = String.format("%d", handler.getParser().getTotalQuestions());
        ((TextView)examView.findViewById(R.id.instruction_totalQuestionsHere)).setText(totalQue);
    }

    private void setTotalTime() {
        // The parser's time is in minutes. Zero or less means no limit: the label becomes "No Time
        // Limit" and the timer box is hidden.
        totaltimerView = (TextView) examView.findViewById(R.id.total_time);
        int time = handler.getParser().getTime();
        if(time > 0) {
            totaltime = String.format("%d mins", time);
        } else {
            totaltime = "No Time Limit";
            mtimeLeftContainer.setVisibility(View.GONE);
        }
        ((TextView)examView.findViewById(R.id.instruction_mins_textView)).setText(totaltime);
        totaltimerView.setText(totaltime);
    }

    private void showInstructionPage() {
        // Hide the soft keyboard before switching pages
        if (getActivity().getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        // Opens the instructions page on the general guidelines tab. The section tab is shown only
        // when at least one section has guidelines. If the page is already open, it is closed
        // instead.
        if (!instructionsPageShown) {
            toggleInstructionPage();
            if(sectionsList != null && sectionsList.size() > 0) {
                testSectionGuideLinesButton.setVisibility(View.VISIBLE);
                testSectionGuideLinesButton.setSelected(false);
                testSectionGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg);
                testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
                testGuideLinesButton.setSelected(true);
                int position = spinnerSections.getSelectedItemPosition();
                Section section = sectionsList.get(position);
                boolean sectionHasGuideLines = false;
                // Any single section with non-empty guidelines is enough to show the section tab.
                for(int i=0; i<sectionsList.size(); i++) {
                    Section temp = sectionsList.get(i);
                    if (temp.getGuideLines() != null && !temp.getGuideLines().isEmpty()) {
                        sectionHasGuideLines = true;
                    }
                }
                if (!sectionHasGuideLines) {
                    testSectionGuideLinesButton.setVisibility(View.GONE);
                }
                testSectionGuideLinesButton.setSelected(false);
                testGuideLinesButton.setSelected(true);
                testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
                String guideLinesHTML = "<html><body>" + getGuidelines() + "</body></html>";
                instructionsWebView.loadData(guideLinesHTML, "text/html", "utf-8");
            } else {
                testSectionGuideLinesButton.setSelected(false);
                testGuideLinesButton.setSelected(true);
                testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
                String guideLinesHTML = "<html><body>" + getGuidelines() + "</body></html>";
                instructionsWebView.loadData(guideLinesHTML, "text/html", "utf-8");
                testSectionGuideLinesButton.setVisibility(View.GONE);
            }
        } else {
            toggleInstructionPage();
        }
    }

    /**
     * instructionsPageShown is true while the instructions container is shown. The
     * instructions and the question web view are never visible together.
     */
    private void toggleInstructionPage() {
        // Only the closing branch resets the info icon; opening leaves the icon to the caller.
        if (instructionsPageShown) {
            instructionsPageShown = false;
            examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
            testInstructionsButton.setImageResource(R.drawable.info_icon);
            webView.setVisibility(View.VISIBLE);
        } else {
            examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.VISIBLE);
            instructionsPageShown = true;
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Used when guidelines take the question's place. The hint button, the guidelines box and the
     * option container disappear.
     */
    public void hideOptionsGuideLines() {
        if (btnHint != null)
            btnHint.setVisibility(View.GONE);
        examView.findViewById(R.id.test_disp_mod_guidelines).setVisibility(View.GONE);
        examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.GONE);
    }

    /**
     * Restores only the hint button and the option container; the guidelines box stays hidden.
     */
    public void unhideOptionsGuideLines() {
        if (btnHint != null)
            btnHint.setVisibility(View.VISIBLE);
        examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.VISIBLE);
    }

    /**
     * Highlights a question button by question index. The button's inner layout holds the number
     * label at child 0, the flag or result icon at child 1 and an active marker at child 2.
     */
    public void setIndexButtonHighlight(int i) {
        RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons.get(i);
        if (Constants.BUILD_NAME == BuildName.GT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indexChild.setBackground(gtIndexButtonActive);
            }  else {
                indexChild.setBackgroundDrawable(gtIndexButtonActive);
            }
        }
        ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setTextColor(this.getResources().getColor(R.color.purple_assessment));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.active_index_button));
            ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
        } else {
            ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.active_index_button));
            ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Highlights a guideline button passed as a view. It keeps the instruction circle background
     * and shows the active marker.
     */
    public void setIndexButtonHighlight(RelativeLayout indexChild) {
        if (Constants.BUILD_NAME == BuildName.GT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indexChild.setBackground(gtIndexButtonActive);
            }  else {
                indexChild.setBackgroundDrawable(gtIndexButtonActive);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.circle_instruction_bg));
            ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
        } else {
            ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_instruction_bg));
            ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a question button to its unattempted look and hides its active marker.
     * saveAttemptedAnswer applies the attempted colouring afterwards where needed.
     */
    public void setIndexButtonDefault(int i) {
        RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons.get(i);
        if (Constants.BUILD_NAME == BuildName.GT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indexChild.setBackground(gtIndexButtonInActive);
            }  else {
                indexChild.setBackgroundDrawable(gtIndexButtonInActive);
            }
        } else {
            ((TextView) (((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0))).setBackground(getResources().getDrawable(R.drawable.unattempted_ques_bg));
            ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(2).setVisibility(View.INVISIBLE);
        }
        ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
    }

    /**
     * Returns a guideline button to its plain look and hides its marker.
     */
    public void setIndexButtonDefault(RelativeLayout indexChild) {
        if (Constants.BUILD_NAME == BuildName.GT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indexChild.setBackground(gtIndexButtonInActive);
            }  else {
                indexChild.setBackgroundDrawable(gtIndexButtonInActive);
            }
        } else {
            ((TextView) (((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0))).setBackground(getResources().getDrawable(R.drawable.circle_instruction_bg));
        }

        ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(2).setVisibility(View.INVISIBLE);
        ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
    }

    /**
     * This and the next three methods act on the current question's button and only replace the
     * icon in child 1, so they overwrite a flag icon.
     */
    public void setIndexButtonRight() {

        RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons.get(currentQuestionIndex);
        if (Constants.BUILD_NAME == BuildName.GT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indexChild.setBackground(gtIndexButtonInActive);
            }  else {
                indexChild.setBackgroundDrawable(gtIndexButtonInActive);
            }
        } else {
           ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.nonactive_index_button));
        }
        ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
        ((ImageView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.right_small);
    }

    public void setIndexButtonWrong() {
        RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons.get(currentQuestionIndex);
        if (Constants.BUILD_NAME == BuildName.GT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indexChild.setBackground(gtIndexButtonInActive);
            }  else {
                indexChild.setBackgroundDrawable(gtIndexButtonInActive);
            }
        } else {
            ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.nonactive_index_button));
        }
        ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
        ((ImageView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.wrong_small);
    }

    public void setIndexButtonFlag() {
        RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons.get(currentQuestionIndex);
        if (Constants.BUILD_NAME == BuildName.GT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indexChild.setBackground(gtIndexButtonInActive);
            }  else {
                indexChild.setBackgroundDrawable(gtIndexButtonInActive);
            }
        } else {
            ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.nonactive_index_button));
        }
        ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
        ((ImageView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.small_flag);
    }

    public void setIndexButtonNA() {
        RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons.get(currentQuestionIndex);
        if (Constants.BUILD_NAME == BuildName.GT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indexChild.setBackground(gtIndexButtonInActive);
            }  else {
                indexChild.setBackgroundDrawable(gtIndexButtonInActive);
            }
        } else {
            ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.nonactive_index_button));
        }
        ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
        ((ImageView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.na_small);
    }

    private void showRetakeResumeDialog() {
        Log.d("showRetakeResumeDialog", "showRetakeResumeDialog");
        final RetakeResumeDialog retakeResumeDialog;
        // Cancelling the dialog finishes the activity. The option area stays invisible until the
        // user makes a choice.
        retakeResumeDialog = new RetakeResumeDialog(getActivity());
        retakeResumeDialog.setCanceledOnTouchOutside(false);
        retakeResumeDialog.setCancelable(true);
        retakeResumeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        retakeResumeDialog.show();
        if (examView != null) {
            examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.INVISIBLE);
        }

        // Retake closes the paused cursor, drops stored progress through handler.clear and reloads
        // the container page from scratch.
        retakeResumeDialog.retakeTest.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isPause = false;
                showRetakeResumeDialog = false;
                if (cursorPaused != null) {
                    cursorPaused.close();
                    cursorPaused = null;
                }
                handler.clear();
                examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.VISIBLE);
                setEnvironment();
                retakeResumeDialog.dismiss();
            }
        });
        // Resume restores answers, flags, times and the remaining time. It then refreshes each
        // button's label, attempted colour and flag icon before reloading the container page. Each
        // button is updated in its own try, so one bad entry does not stop the rest.
        retakeResumeDialog.resumeTest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isPause = false;
                showRetakeResumeDialog = false;
                // When the handler says questions are shuffled, setQuestionSetsInShuffledOrder
                // runs before loadOnResume matches stored entries to questions by position.
                if (handler.shouldQuestionsBeShuffled()) {
                    handler.setQuestionSetsInShuffledOrder();
                }

                loadOnResume();
                for (int i = 0; i < totalQuestions; i++) {
                    try {
                        RelativeLayout questionNumberButton = (RelativeLayout) tempQuestionIndexButtons.get(i);
                        if (handler.getQuestionData() != null && handler.getQuestionData().get(i) != null) {
                            QuestionSet temp = handler.getQuestionData().get(i);
                            ((TextView) ((RelativeLayout) questionNumberButton.getChildAt(0)).getChildAt(0)).setText(temp.getIndexDisplayName());
                        }
                        if (handler.getQuestionData() != null && handler.getQuestionData().get(i) !=null && handler.getQuestionData().get(i).getIsAttempted()) {
                            ((TextView) ((RelativeLayout) questionNumberButton.getChildAt(0)).getChildAt(0)).setTextColor(Color.parseColor(themeColor2));
                        }

                        if (handler.getQuestionData() != null && handler.getQuestionData().get(i) != null && handler.getQuestionData().get(i).isFlagged()) {
                            ((ImageView) ((RelativeLayout) questionNumberButton.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.small_flag);
                        } else {
                            ((ImageView) ((RelativeLayout) questionNumberButton.getChildAt(0)).getChildAt(1)).setImageDrawable(null);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.VISIBLE);
                setEnvironment();
                retakeResumeDialog.dismiss();
            }
        });
    }

    /**
     * Restores a paused attempt from the handler's cursor. Flags come from column 6 as
     * ';'-separated question UIDs, remaining time from extras1, per-question times from
     * time_taken_per_question and answers from column 1. Time and answer entry i apply to question
     * i of the current order. The cursor is closed in finally.
     */
    private void loadOnResume() {
        Log.d("loadOnRetake", "loadOnRetake");
        try {
            handler.setAttemptedAnswers();
            cursorPaused = handler.parseFullResumeTestData();
            ArrayList<QuestionSet> questionSetList = handler.getQuestionData();
            this.questionSet = questionSetList.get(0);
            String timeString =cursorPaused.getString(cursorPaused.getColumnIndex("time_taken_per_question")) ;
            Log.d("timeString",timeString);

            // Flags are replaced only when the stored string is non-empty. Each question is
            // flagged exactly when its UID appears in the list.
            String flagIds =cursorPaused.getString(6);
            if (flagIds.isEmpty() == false && flagIds != null) {
                String[] flagIdsArray = flagIds.split(";");
                List<String> flagList = Arrays.asList(flagIdsArray);
                for (QuestionSet questionSet: questionSetList){
                    String id = Integer.toString(questionSet.getUID());
                    if (flagList.contains(id)) {
                        questionSet.setFlagged(true);
                    } else {
                        questionSet.setFlagged(false);
                    }
                }
            }

            String timeLeft =cursorPaused.getString(cursorPaused.getColumnIndex("extras1")) ;
            // Remaining time is stored in the timer's own text format and split on spaces, with
            // minutes at [0] and seconds at [2]. "12 mins 30 sec" gives 720000 + 30000 = 750000
            // ms, and a new countdown starts from that.
            if (!timeLeft.equalsIgnoreCase("No time limit")){


                if(!isFirstAttempt){
                }
                String[] timeStr = timeLeft.split(" ");
                timeTaken = Integer.parseInt(timeStr[0]);
                long min = (timeTaken * 60) * 1000;
                long sec = Integer.parseInt(timeStr[2]) * 1000;
                if (timerCountDown != null) {
                    timerCountDown.cancel();
                }
                // Setting timeLeftAtStart stops startTestTimer() from building a second countdown
                // later.
                timeLeftAtStart = min + sec;
                timerCountDown = new CountDownTimerExam(min + sec, 1000, timerView);
                timerCountDown.start();
            }
                String attemptString = cursorPaused.getString(1);
                String[] attempts = attemptString.split(";");

            // Each time entry has the form prefix.seconds, and the part after the first dot
            // becomes the question's time.
            String[] times = timeString.split(";");
            int len;
            len = times.length;
            for (int i = 0; i < len; i++) {
                int time = Integer.parseInt(times[i].split("\\.")[1]);
                 questionSetList.get(i).setTimeTaken(time);
            }


            len = attempts.length;
            Log.d("Attemptssssssss",attemptString +" : " + len);
            int totalAttemptedQuestions = 0;
            Log.d("totalAttemptedQuestions", ""+totalAttemptedQuestions);
            for (int i = 0; i < len; i++) {
                Log.d("questionSetList.get(i)",i + " : " + questionSetList.get(i));
                String type = questionSetList.get(i).getQuestionFormatType();
                // For MCQ and TOF the answer follows the first dot, and "0" means unanswered. For
                // example "x.B,C" restores B,C and counts as attempted.
                String[] subStr = attempts[i].split("\\.");
                if (type.equals("MCQ") || type.equals("TOF")) {
                    Log.d("QUESTION", "MCQ");
                    if (subStr.length > 1  && !subStr[1].equalsIgnoreCase("0")) {
                        String attempt = subStr[1];
                        indexQuestionsLayout.getChildAt(i);
                        totalAttemptedQuestions++;
                        questionSetList.get(i).setAttemptedAnswer(attempt,false);
                        handler.addAttemptedQues(i);
                    }
                }
                else if (type.equals("FIB")) {
                    Log.d("QUESTION", "FIB" + attempts[i]);
                    // Fill in the blank answers are JSON arrays that may contain dots, so the
                    // split is limited to two parts. Only an array with at least one non-empty
                    // blank adds to the attempted count.
                    subStr = attempts[i].split("\\.", 2);
                    if( subStr.length> 1 ) {
                        try {
                            indexQuestionsLayout.getChildAt(i);
                            String subString = subStr[1];
                            JSONArray array = new JSONArray(subString);
                            int length = array.length();
                            Boolean attemptedBoolean = false;

                            for (int j = 0; j < length; j++) {
                                if (array.getString(j).isEmpty() == false) {
                                    attemptedBoolean = true;
                                }
                            }
                            if (attemptedBoolean) {
                                totalAttemptedQuestions++;
                            }

                            questionSetList.get(i).setAttemptedAnswer(array,false);
                            handler.addAttemptedQues(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d("ELSE", i + "Elsssssssssseeeeee");
            }
            // Writes the updated list back to the handler and shows the restored attempted count.
            handler.setQuestionData(questionSetList);

            // Update number attempted
            attempted.setText("Attempted: " + totalAttemptedQuestions + " / " + totalQuestions);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (cursorPaused != null) {
                cursorPaused.close();
                cursorPaused = null;
            }
        }

    }

    @Override
    public void pauseTest() {
        // Marks the attempt as paused and submits without evaluation. For tests this stores the
        // paused state, calls OnExamSubmitted(false) and finishes the activity, and then
        // OnExitAssessment is called.
        isPause = true;
        submit(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
	// Handles the test details expander and the timer clock on touch down. It returns true for
	// those two views, so the touch is consumed. For every other view it returns false, so the
	// arrow buttons and the question web view still get their clicks.
	boolean returnVal = false;
	if (v.getId() == R.id.test_disp_mod_test_details_submit_expander_button) {
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
		// One build keeps the details box static, so the touch is ignored there.
		if (Constants.BUILD_NAME == BuildName.CENGAGE) {
		    return returnVal;
		}
		// in test exam mode the details box slides in and out
		if (handler.getMode() == 1) {
		    // In exam mode the box slides out or in and the flag flips. The icon changes when the
		    // slide-out starts, and the text hides when it ends. Outside exam mode the box is
		    // simply hidden.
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
				mTestDetailsTextView.setVisibility(View.GONE);
			    }
			});
		    } else {
			Animation animationSlide = AnimationUtils.loadAnimation(mContext, R.anim.submitbox_slidein);
			((ImageButton) v).setImageResource(R.drawable.test_details_collapse);
			mTestDetailsContainer.startAnimation(animationSlide);
			mTestDetailsTextView.setVisibility(View.VISIBLE);
		    }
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
	    returnVal = true;
	} else if (v.getId() == R.id.timer_clock) {
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
		// Same pattern for the time-left box: slide it out or in, then flip isTimeVisible.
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
	// Any guideline page is hidden because a question is about to be shown.
	webViewSectionGuideLines.setVisibility(View.GONE);
	// set the question number and context on explantion lightbox webview
	explanationSliderHandler.questionNumber = currentQuestionIndex;
	// Registers the drawer bridge under a second name as well; WebView exposes an added interface
	// only after the next page load.
	explSliderContentWebView.addJavascriptInterface(explanationSliderHandler, "handlerexps");
	// Explanations that contain MathML or a backslash-parenthesis math marker go through the math
	// render path; others are rendered as plain HTML.
	if (questionSet.getExplanation() != null && questionSet.getExplanation().getExplanationData() != null && !questionSet.getExplanation().getExplanationData().isEmpty()
		&& (questionSet.getExplanation().getExplanationData().contains("<math") || questionSet.getExplanation().getExplanationData().contains("\\("))) {
	    explSliderContentWebView.loadUrl("javascript:setMathHtmlExpBody()");
	} else
	    explSliderContentWebView.loadUrl("javascript:setHtmlExpBody()");
	// handle hints button
	if (handler.hasHints()) {
	    // The hints button shows the count, such as "Hints (2)", and is hidden when there are
	    // none.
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
	// In exam mode the drawer closes on every question change. Show Answer appears only for long,
	// short and very short answer types that carry an answer.
	if (handler.getMode() == 1) {
	    if (explanations_slider.isOpened()) {
		explanations_slider.close();
	    }

	    if ((subType.equalsIgnoreCase("LAQ") || subType.equalsIgnoreCase("SAQ") || subType.equalsIgnoreCase("VSAQ"))
		    && DeviceUtils.isValidString(handler.getQuestionObject().getActualAnswer()))
		examView.findViewById(R.id.showAns).setVisibility(View.VISIBLE);
	    else
		examView.findViewById(R.id.showAns).setVisibility(View.GONE);
	}

	// set Arrow buttons
	QuestionData questionData = questionSet.getQuestionData();
	// The previous arrow stops at the first question and the next arrow is hidden on the last. A
	// single-question test disables all four arrows.
	if (currentQuestionIndex == 0) {
	    gotoPrevQues.setClickable(false);
	}

	if ((currentQuestionIndex + 1) >= totalQuestions) {
	    gotoNextQues.setVisibility(View.INVISIBLE);
	} else {
	    gotoNextQues.setVisibility(View.VISIBLE);
	}

	if (totalQuestions == 1) {
	    gotoNextQues.setClickable(false);
	    gotoPrevQues.setClickable(false);
	    btnPrev.setClickable(false);
	    btnNext.setClickable(false);
	}

	indexQuestionsLayout.getChildAt(currentQuestionIndex);

	// Marks the current question as read in the handler.
	handler.setReadQuestions();

	// Question HTML and options come from the current question's data; the option count decides
	// how many option layouts show.
	String question = questionData.getQuestionValue();
	ArrayList<OptionData> opd = questionData.getOptionList();

	int size = opd.size();

	String finalQuestion = null;

	String type = questionSet.getQuestionFormatType();
	// Both web views start hidden, the type bridge is cleared and step display is reset, so each
	// branch below shows only the view it fills.
	webViewDaD.setVisibility(View.GONE);
	webView.setVisibility(View.GONE);
	handlerJS = null;
	explanationSliderHandler.stepByStepCount = 0;
	mNextStepBtn.setClickable(true);
	mNextStepBtn.setBackgroundColor(Color.parseColor("#"
		+ Integer.toHexString(getResources().getColor(R.color.test_details_button_color)).substring(2)));

	// MCQ and TOF questions are drawn by the container page that is already loaded, so most cases
	// only call a JavaScript setter instead of loading a page.
	if (type.equalsIgnoreCase("TOF") || type.equalsIgnoreCase("MCQ")) {

	    // a TOF question allows only one option to be selected
	    if (questionSet != null && questionSet.getQuestionFormatType() != null && questionSet.getQuestionFormatType().equalsIgnoreCase("TOF"))
		tempHandler.isSingleOptionSelect = true;
	    else
		tempHandler.isSingleOptionSelect = !questionSet.multiple_choice;
	    // For MCQ, single-select is the inverse of multiple_choice; the page reads this flag and
	    // the review flag through the bridge.
	    tempHandler.isReviewModeMCQTOF = false;

	    handleOptionsCount(size);

	    // Option label texts from the handler, passed into the HTML builder.
	    ArrayList<String> optionsInputTypes = handler.getOptionsTextList();

	    // The stored answer is replayed onto the option layouts and also sent to the page as a 0/1
	    // array.
	    clearCheckBoxOptions();
	    setCheckBoxOptions(currentQuestionIndex);

	    tempHandler.attemptedDataMCQTOF = getCheckBoxOptions(currentQuestionIndex);
	    finalQuestion = handler.handleForMCQcumTOFs(opd, optionsInputTypes, question, questionSet.renderedMathML, questionSet.mathml_body, questionSet.mathml_style,
		    questionSet.displayOptions, questionSet.isMathMl());
	    String urlPath = "file:///" + handler.getRelativePath();

	    tempHandler.questionNumber=currentQuestionIndex;
	    // send data to start timer on the change of question
	    Log.e("assessment", "====================================" + finalQuestion);
	    // The question timer starts only outside mode 2 and only when the handler built HTML. Quiz
	    // handlers load the full page. Otherwise the container page is reused: a cached MathML
	    // render goes through setRenderedQuestion, MathML through setMathHtmlBody and plain HTML
	    // through setHtmlBody.
	    if (finalQuestion != null) {
		if (handler.getMode() != 2)
		    startQuestionTimer();
		// Remembered so showQuestionViewDialog can reload this question in a popup.
		urlForDialog = urlPath;
		dataForDialog = finalQuestion;
		historyUrlForDialog = "";
		webView.addJavascriptInterface(tempHandler, "handler");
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

	    // TEMP questions use a bridge from handleForTOFs and load into the main view with the
	    // asset page as base URL.
	    handleOptionsCount(size);

	    ArrayList<String> optionsInputTypes = handler.getOptionsTextList();
	    handlerJS = handler.handleForTOFs(opd, optionsInputTypes, question, webView);
	    // The cache is cleared and a fresh chrome client is set before each load of these typed
	    // pages.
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

	    // Match the following loads its own asset page with the handler's bridge, then starts the
	    // question timer outside mode 2.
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
	    // Non-quiz fill in the blanks reuse the container page with tempHandler, which
	    // handleForFIBContainer fills. Quizzes get a bridge from the handler and load their own
	    // interactive page.
	    handleOptionsCount(0);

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
	    // Descriptive answers get a focusable web view so the soft keyboard can be used, with the
	    // handler's bridge and the desc asset page.
	    handleOptionsCount(0);

	    handlerJS = handler.handleForDESCs(question, webView, currentQuestionIndex, "#00a9e0");
	    handlerJS.input_type = questionSet.getInputType();

	    webView.clearCache(true);
	    webView.setWebChromeClient(new WebChromeClient());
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
	    // All remaining types use the second web view. A missing asset is rethrown as
	    // RuntimeException in these branches rather than logged.
	    handleOptionsCount(0);

	    webViewDaD = (AltelinWebView) examView.findViewById(R.id.dad_webView);
	    webViewDaD.clearCache(true);
	    webViewDaD.setWebChromeClient(new WebChromeClient());
	    webViewDaD.setFocusableInTouchMode(false);
	    webViewDaD.setVisibility(View.VISIBLE);

	    if (type.equalsIgnoreCase("DAD")) {

		// Drag and drop uses the same bridge builder as match the following, but in the second web
		// view and with the fill_blanks page.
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

		// Word sequencing loads its page straight from the app assets, with no base URL of its
		// own.
		handlerJS = handler.handleForWS(question, webViewDaD);
		webViewDaD.addJavascriptInterface(handlerJS, "handler");
		webViewDaD.loadUrl("file:///android_asset/WordSequencing/main.html");
	    }
	}
    }

    /**
     * Prepares a non-quiz fill in the blanks question on tempHandler. Answers and ignore-case
     * flags for the blanks come from the step map keyed 0 to size-1. The question is wrapped with
     * a button bar holding a flag image, whose value is 1 when flagged, and a Reset button. Both
     * are hidden for quizzes and for mode 2.
     */
    public void handleForFIBContainer(String question) {

	QuestionSet temp = handler.getQuestionData().get(currentQuestionIndex);
	SequenceSteps_FIB_Data fibOptions = temp.getQuestionData().getSequenceStepsObj();

	HashMap<Integer, String> fibOptionHash = fibOptions.getStepsFromHashMap();

	int len = fibOptionHash.size();

	JSONArray arr = new JSONArray();
	JSONArray arrIgnoreCase = new JSONArray();
	for (int i = 0; i < len; i++) {
	    arr.put(fibOptionHash.get(i));
	    arrIgnoreCase.put(fibOptions.getIfIgnoreCase(i));
	}
	// Two-digit 1-based label: index 6 gives "Question 07" and index 11 gives "Question 12".
	String questionLabel = "Question " + (currentQuestionIndex + 1 >= 10 ? (currentQuestionIndex + 1) + "" : "0" + (currentQuestionIndex + 1));
	String flagIt, guideLines, resetOn;
	int flag;
	flagIt = resetOn = "initial";
	guideLines = "none";
	flag = 0;
	QuestionSet set = handler.getQuestionData().get(currentQuestionIndex);
	if (set.isFlagged())
	    flag = 1;

	if (handler instanceof QuizHandler || handler.getMode() == 2) {
	    flagIt = "none";
	    resetOn = "none";
	}

	handler.getQuestionDetailsData().getHintList();
	// The reset button colour uses resetColor without its two alpha digits.
	String buttonbar = "<div style='float:right;'>" + "<img value='" + flag + "' onClick='onFlag(this)' src='file:///android_asset/Mcq_Tof/flag_it.png' style='float:right;display:" + flagIt + ";margin-right:15px;'>"
		+ "<br><div style='margin-top:10px;'>"
		+ "<button style='float:right;display:" + guideLines + ";padding:5px 8px 5px 8px;'>Guidelines</button>" + "<button onClick='reset()' style='float:right;margin-left:10px;margin-top:10px;background-color:"
		+ "#" + resetColor.substring(2) + ";color:white;border:none;outline:none;width:80px;height:30px;display:" + resetOn + "'>Reset</button>" + "</div>" + "</div>";
	question = "<div id='question'>" + buttonbar + question + "</div>";
	JSONArray arrayAnswer = temp.getAttemptedAnswerJSON();
	String answer = null;
	if (arrayAnswer != null)
	    answer = arrayAnswer.toString();
	Log.d("FIB FIB FIB FIB answer", answer + "");
	// The page reads the question, the answer array, any saved answer and the ignore-case flags
	// back through tempHandler's getters.
	tempHandler.initialize(question, arr.toString(), currentQuestionIndex);
	if (answer != null)
	    Log.d("answer", answer + "");
	tempHandler.setAnswerToJSforFIB(answer, arrIgnoreCase);

    }

    private void showHintsDialog() {
	// Joins the current question's hints with line breaks into one HTML page and loads it in the
	// hints dialog.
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

    private void showGuideLinesDialog() {
	// Reuses the hints dialog to show the parser's guidelines.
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

	public void showQuestionViewDialog() {
		// Opens the current question in a popup by replaying urlForDialog, dataForDialog and
		// historyUrlForDialog from the last setQuestion, with handlerJS as the page's bridge.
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
		questionText.addJavascriptInterface(handlerJS, "handler");
		questionText.clearCache(true);
		questionText.setWebChromeClient(new WebChromeClient());
		questionText.setFocusableInTouchMode(false);
		questionText
				.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		questionText.setScrollbarFadingEnabled(false);
		
		// The client swaps the blank placeholder for the web view when the page finishes loading.
		questionText.setWebViewClient(new QuestionWebViewClient(
				webSettings, questionViewDialog));
		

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
		// Syncs the flag icon of the current question's button with the question. It does this
		// only when flagging is on.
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
		// Hides all six options, then shows the first size of them, capped at six. In mode 2 the
		// shown ones are not clickable. Size 4 shows A to D, and 0 hides all.
		for (int i = 0; i < 6; i++) {
			optionsButtonsList.get(i).setVisibility(RelativeLayout.GONE);
		}
		for (int i = 0; i < size && i < 6; i++) {
			optionsButtonsList.get(i).setVisibility(RelativeLayout.VISIBLE);

			if (handler.getMode() == 2) {
				optionsButtonsList.get(i).setClickable(false);
			}

		}

	}

    @Override
    public void onClick(final View v) {

            // Dispatches all clicks registered with this fragment. Every click is ignored until
            // the container page reports loading through mathJaxLoaded. Navigation clicks need at
            // least one whole second on the current question unless guidelines are showing; a
            // click 800 ms after a question loaded computes 0 and does nothing.
            int viewID = v.getId();
            int id = v.getId();
            if (!mathJaxLoaded) {
                return;
            }
            if (id == R.id.hints) {
                showHintsDialog();

            } else if (id == R.id.SubmitTest_container) {
                // With the instructions page open, the submit container only closes it.
                if (instructionsPageShown)
                    toggleInstructionPage();
                else {
                    // On the last question it submits, skipped while a submit dialog is already
                    // showing. On any other question it acts as Next.
                    if (currentQuestionIndex + 1 == totalQuestions) {

                        if (newHintsSubmitDialog == null || !newHintsSubmitDialog.isShowing()) {
                            submitHere(true);
                        }

                    } else {

                        indexLayoutButtonClicked = true;

                        View indexChild = tempQuestionIndexButtons
                                .get(currentQuestionIndex);
                        QuestionIndexTag tempTag = (QuestionIndexTag) indexChild.getTag();

                        QuestionIndexTag nextTemptag = null;

                        if (currentQuestionIndex + 1 != totalQuestions) {
                            // The next strip child is the current index plus the guideline count
                            // plus one. At a section end this may be the next section's guideline
                            // button.
                            nextTemptag = (QuestionIndexTag) indexQuestionsLayout.getChildAt(currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1).getTag();
                        }

                        // At a section end followed by guidelines, the answer is saved and that
                        // section's guidelines are shown and highlighted instead of the next
                        // question.
                        if (tempTag.endOfSection && nextTemptag != null && nextTemptag.isGuideLines && !presentQuestionIndexButtonGuideLines) {

                            // time spent on the current question, in whole seconds
                            int tempTimeTaken =0;
                            if(startQuestionTime>0) {

                                tempTimeTaken = (int) ((System.currentTimeMillis() - startQuestionTime) / (1000D));
                            }

                            // presentQuestionIndexButtonGuideLines is false inside this branch, so
                            // only the one-second check decides.
                            if ( (presentQuestionIndexButtonGuideLines || tempTimeTaken >= 1)) {

                                presentQuestionIndexButtonGuideLines = true;
                                hideOptionsGuideLines();
                                setIndexButtonDefault(currentQuestionIndex);
                                saveAttemptedAnswer((RelativeLayout) indexChild,0);
                                Section tempSection = sectionsList.get(nextTemptag.sectionListPosition);
                                String tempSEctionName = tempSection.get_section_name();

                                if (!tempSEctionName.toLowerCase().startsWith("section")) {

                                    tempSEctionName = "Section " + tempSEctionName;

                                }
                                // The numbers are shown 1-based. For example, start index 0 and
                                // exclusive end index 10 appear as "1 - 10".
                                String guideLinesHTML = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>" + tempSEctionName + ": " + (tempSection.getSectionStartIndex() + 1) + " - " + tempSection.getSectionEndIndex() + "</b><br>" + tempSection.getGuideLines() + "</div></body></html>";
                                webViewSectionGuideLines.setVisibility(View.VISIBLE);
                                webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof", guideLinesHTML, "text/html", "utf-8", null);
                                setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout.getChildAt(currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1));
                                lastGuideIndexButtonClicked = currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1;
                                scrollHorizontalScroll(lastGuideIndexButtonClicked);
                            }

                        } else {

                            int tempTimeTaken =0;
                            if(startQuestionTime>0) {

                                tempTimeTaken = (int) ((System.currentTimeMillis() - startQuestionTime) / (1000D));
                            }

                            // Otherwise it moves to the next question, restores the options and
                            // resets any highlighted guideline button.
                            if ( (presentQuestionIndexButtonGuideLines || tempTimeTaken >= 1)) {

                                unhideOptionsGuideLines();
                                drawNextQuestion();
                                navigateQuestions(
                                        currentQuestionIndex, indexChild);
                                scrollHorizontalScroll();
                                if (presentQuestionIndexButtonGuideLines) {

                                    setIndexButtonDefault((RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
                                }
                                presentQuestionIndexButtonGuideLines = false;
                            }

                        }
                    }
                }

            } else if (id == R.id.prevQuestion || id == R.id.prev_Question_Btn) {
                    if (instructionsPageShown)
                        toggleInstructionPage();

                    // On the first section's guidelines there is no earlier question, so the click
                    // is ignored.
                    if (presentQuestionIndexButtonGuideLines) {

                        QuestionIndexTag tempTag = (QuestionIndexTag) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked).getTag();
                        if (tempTag.startSectionIndex == 0)
                            return;
                    }



                    int tempTimeTaken =0;
                    if(startQuestionTime>0) {

                        tempTimeTaken = (int) ((System.currentTimeMillis() - startQuestionTime) / (1000D));
                    }

                    // Same one-second rule. It then closes the overlays, moves back and updates
                    // the arrows for the new index.
                    if ( (presentQuestionIndexButtonGuideLines || tempTimeTaken >= 1)) {

                        examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
                        examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
                        examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
                        testInstructionsButton.setImageResource(R.drawable.info_icon);
                        indexLayoutButtonClicked = true;


                        View indexChild = tempQuestionIndexButtons
                                .get(currentQuestionIndex);

                        // drawPreviousQuestion changes currentQuestionIndex before
                        // navigateQuestions receives it, while indexChild is still the button
                        // being left.
                        drawPreviousQuestion();
                        gotoNextQues.setClickable(true);
                        btnNext.setClickable(true);
                        if (currentQuestionIndex == 0) {
                            btnPrev.setClickable(false);
                            gotoPrevQues.setClickable(false);
                        } else {
                            btnPrev.setClickable(true);
                            gotoPrevQues.setClickable(true);
                        }


                        navigateQuestions(currentQuestionIndex,
                                indexChild);
                        scrollHorizontalScroll();
                        presentQuestionIndexButtonGuideLines = false;

                        if(BuildName.CENGAGE == Constants.BUILD_NAME) {
                            mTestDetailsTextView.setVisibility(View.VISIBLE);
                        }
                    }
            } else if (id == R.id.nextQuestion || id == R.id.next_Question_Btn) {
                    if (instructionsPageShown)
                        toggleInstructionPage();

                    examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
                    examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
                    examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
                    testInstructionsButton.setImageResource(R.drawable.info_icon);

                    int tempTimeTaken1 =0;
                    if(startQuestionTime>0) {

                        tempTimeTaken1 = (int) ((System.currentTimeMillis() - startQuestionTime) / (1000D));
                    }

                    // Next follows the same section-end rule as the submit container. It also
                    // selects the next section in the spinner, with indexLayoutButtonClicked
                    // already set so the listener ignores that selection.
                    if ( (presentQuestionIndexButtonGuideLines || tempTimeTaken1 >= 1)) {
                        indexLayoutButtonClicked = true;

                        View indexChild = tempQuestionIndexButtons
                                .get(currentQuestionIndex);


                        QuestionIndexTag tempTag = (QuestionIndexTag) indexChild.getTag();

                        QuestionIndexTag nextTemptag = null;

                        if (currentQuestionIndex + 1 != totalQuestions) {
                            nextTemptag = (QuestionIndexTag) indexQuestionsLayout.getChildAt(currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1).getTag();
                        }

                        if (tempTag.endOfSection && nextTemptag != null && nextTemptag.isGuideLines && (!presentQuestionIndexButtonGuideLines)) {

                            presentQuestionIndexButtonGuideLines = true;
                            hideOptionsGuideLines();
                            setIndexButtonDefault(currentQuestionIndex);
                            saveAttemptedAnswer((RelativeLayout) indexChild,0);

                            Section tempSection = sectionsList.get(nextTemptag.sectionListPosition);
                            String tempSEctionName = tempSection.get_section_name();

                            if (!tempSEctionName.toLowerCase().startsWith("section")) {

                                tempSEctionName = "Section " + tempSEctionName;

                            }
                            String guideLinesHTML = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>" + tempSEctionName + ": " + (handler.getQuestionData().get(tempSection.getSectionStartIndex()).getIndexDisplayName() + " - " + handler.getQuestionData().get(tempSection.getSectionEndIndex() - 1).getIndexDisplayName() + "</b><br>" + tempSection.getGuideLines() + "</div></body></html>");
                            webViewSectionGuideLines.setVisibility(View.VISIBLE);

                            webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof", guideLinesHTML, "text/html", "utf-8", null);
                            setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout.getChildAt(currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1));
                            lastGuideIndexButtonClicked = currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1;
                            scrollHorizontalScroll(lastGuideIndexButtonClicked);

                            int tempSectionPosition = spinnerSections.getSelectedItemPosition();
                            if (tempSectionPosition != nextTemptag.sectionListPosition) {
                                spinnerSections.setSelection(nextTemptag.sectionListPosition);
                                ((TextView) examView.findViewById(R.id.topic_name)).setText(tempSEctionName);
                            }

                        } else {
                            unhideOptionsGuideLines();
                            drawNextQuestion();


                            gotoPrevQues.setClickable(true);
                            btnPrev.setClickable(true);
                            // After the move, the next arrows are disabled on the last question
                            // and enabled otherwise.
                            if (currentQuestionIndex + 1 == totalQuestions) {
                                gotoNextQues.setClickable(false);
                                btnNext.setClickable(false);

                            } else {
                                gotoNextQues.setClickable(true);
                                btnNext.setClickable(true);
                            }


                            navigateQuestions(currentQuestionIndex, indexChild);
                            scrollHorizontalScroll();
                            if (presentQuestionIndexButtonGuideLines) {

                                setIndexButtonDefault((RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
                            }
                            presentQuestionIndexButtonGuideLines = false;
                        }
                        if(Constants.BUILD_NAME==BuildName.CENGAGE) {
                            mTestDetailsTextView.setVisibility(View.VISIBLE);
                        }
                    }
            } else if (id == R.id.flag) {

                    View indexChild = tempQuestionIndexButtons
                            .get(currentQuestionIndex);

                    // Toggles the flag, then re-navigates to the same question so its answer is
                    // saved and its view is refreshed.
                    onFlagButtonClicked(questionSet);
                    navigateQuestions(currentQuestionIndex, indexChild);
                    scrollHorizontalScroll();

            } else if (id == R.id.A || id == R.id.B || id == R.id.C
                    || id == R.id.D || id == R.id.E || id == R.id.F) {
                    onOptionButtonClick(v);

            } else if (id == R.id.reset) {

                    // MTF and FIB pages reset themselves in JavaScript; option types only clear
                    // the six layouts.
                    final String typeQues = questionSet.getQuestionFormatType();
                    if (typeQues.equalsIgnoreCase("MTF")
                            || typeQues.equalsIgnoreCase("FIB")) {
                        webView.loadUrl("javascript:reset()");

                    } else { // mcq's, true/false single, multiple question

                        clearCheckBoxOptions();

                    }

            } else if (id == R.id.test_disp_mod_test_details_pause) {
                    pauseTest();

            } else if (id == R.id.test_disp_mod_test_details_final_submit) {
                    submit(true);    // final submit
            } else if (id == R.id.test_disp_mod_test_details_back) {
                    examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
                    examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
                    examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
                    testInstructionsButton.setImageResource(R.drawable.info_icon);


                    if(BuildName.CENGAGE == Constants.BUILD_NAME) {
                        mTestDetailsTextView.setVisibility(View.VISIBLE);
                    } else {
                        mTestDetailsTextView.setVisibility(View.GONE);
                    }

                    isTestDetailsExpanded = false;

                    mSubmitButtonExpander.setImageResource(R.drawable.test_details);
            } else if (id == R.id.test_disp_mod_test_details_submit_button) {
                    // Non-objective tests submit at once. Objective tests close the instructions
                    // and go through the submit summary.
                    boolean isSubjective=false;

                    if(!((TestHandler)handler).isObjective()) {
                        isSubjective = true;
                    }
                    if(isSubjective) {
                        submit(true);
                    } else {
                        examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
                        testInstructionsButton.setImageResource(R.drawable.info_icon);

                        submitHere(true);
                    }
            } else if (id == R.id.instruction_homescreen_startTest) {
                    toggleInstructionPage();
            } else {
                    if (instructionsPageShown)
                        toggleInstructionPage();
                    // Question buttons have ids 0 to total-1, so this range catches them.
                    // Guideline buttons have no id and fall through to the tag branch.
                    if (viewID >= 0 && viewID <= handler.getParser().getTotalQuestions()) {


                        if (viewID == 0) {
                            gotoPrevQues.setClickable(false);
                            btnPrev.setClickable(false);
                        } else {
                            gotoPrevQues.setClickable(true);
                            btnPrev.setClickable(true);
                        }
                        if ((viewID) == totalQuestions - 1) {
                            gotoNextQues.setClickable(false);
                            btnNext.setClickable(false);
                        } else {
                            gotoNextQues.setClickable(true);
                            btnNext.setClickable(true);
                        }


                        examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
                        examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
                        examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
                        testInstructionsButton.setImageResource(R.drawable.info_icon);

                        int tempTimeTaken2 =0;

                        if(startQuestionTime>0) {

                            tempTimeTaken2 = (int) ((System.currentTimeMillis() - startQuestionTime) / (1000D));
                        }

                        // Jumping by index button follows the same one-second rule.
                        if (!presentQuestionIndexButtonGuideLines && tempTimeTaken2 < 1) {
                            return;
                        }

                        unhideOptionsGuideLines();
                        indexLayoutButtonClicked = true;

                        View indexChild = tempQuestionIndexButtons.get(currentQuestionIndex);

                        // The current button is reset before moving, and navigateQuestions then
                        // highlights the chosen one.
                        setIndexButtonDefault(currentQuestionIndex);
                        onIndexButtonClicked(viewID, v, 0);
                        navigateQuestions(viewID, indexChild);

                        if (presentQuestionIndexButtonGuideLines) {

                            setIndexButtonDefault((RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
                        }
                        presentQuestionIndexButtonGuideLines = false;
                    }
                    else if (v.getTag() != null){
                        if (v.getTag() instanceof QuestionIndexTag) {
                            QuestionIndexTag tempTag = (QuestionIndexTag) v
                                    .getTag();
                            // Guideline button: timing switches from the current question to that
                            // section's guidelines before the one-second check below runs.
                            View currentFocus = getActivity().getCurrentFocus();
                            if (currentFocus != null) {
                                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                            }

                            stopInstructionTimer();
                            stopQuestionTimer();
                            startInstructionTimer(tempTag.sectionListPosition);

                            View indexChild = tempQuestionIndexButtons.get(currentQuestionIndex);
                            if (tempTag.isGuideLines) {

                                hideOptionsGuideLines();

                                Log.e("asd",":::::::::::::::"+presentQuestionIndexButtonGuideLines+"::lastguideindex::"+lastGuideIndexButtonClicked+"::currentquestionindex::"+currentQuestionIndex+"::section:"+tempTag.sectionListPosition);
                                // If guidelines were already showing, only the old guideline
                                // button is reset. Otherwise the question being left must have had
                                // one second, and its answer is saved.
                                if ((presentQuestionIndexButtonGuideLines)) {

                                    setIndexButtonDefault((RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));

                                }else{

                                    int tempTimeTaken3 =0;
                                    if(startQuestionTime>0) {

                                        tempTimeTaken3 = (int) ((System.currentTimeMillis() - startQuestionTime) / (1000D));
                                    }

                                    if (tempTimeTaken3 < 1) {
                                        return;
                                    }

                                    setIndexButtonDefault(currentQuestionIndex);
                                    saveAttemptedAnswer((RelativeLayout) indexChild,0);

                                }


                                Section tempSection = sectionsList.get(tempTag.sectionListPosition);
                                String tempSEctionName = tempSection.get_section_name();

                                if (!tempSEctionName.toLowerCase().startsWith("section")) {

                                    tempSEctionName = "Section " + tempSEctionName;

                                }
                                // The range uses the stored display names of the section's first
                                // and last questions, so a section starting with a group reads,
                                // for example, "2.1 - 4".
                                String guideLinesHTML = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>" + tempSEctionName + ": " + (handler.getQuestionData().get(tempSection.getSectionStartIndex()).getIndexDisplayName() + " - " + handler.getQuestionData().get(tempSection.getSectionEndIndex() - 1).getIndexDisplayName() + "</b><br>" + tempSection.getGuideLines() + "</div></body></html>");
                                webViewSectionGuideLines.setVisibility(View.VISIBLE);
                                webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof", guideLinesHTML, "text/html", "utf-8", null);
                                presentQuestionIndexButtonGuideLines = true;
                                setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout.getChildAt(tempTag.guideLinesButtonPosition));
                                lastGuideIndexButtonClicked = tempTag.guideLinesButtonPosition;

                                // The arrows follow the spinner position held before the switch,
                                // and the spinner is then moved to the chosen section.
                                int tempSectionPosition = spinnerSections.getSelectedItemPosition();
                                btnNext.setClickable(true);
                                gotoNextQues.setClickable(true);
                                if (tempSectionPosition == 0) {
                                    btnPrev.setClickable(false);
                                    gotoPrevQues.setClickable(false);
                                } else {
                                    btnPrev.setClickable(true);
                                    gotoPrevQues.setClickable(true);

                                }
                                if (tempSectionPosition != tempTag.sectionListPosition) {
                                    spinnerSections.setSelection(tempTag.sectionListPosition);
                                    ((TextView) examView.findViewById(R.id.topic_name)).setText(tempSEctionName);
                                }
                            }
                        }
                    }
                    if(Constants.BUILD_NAME==BuildName.CENGAGE) {
                        mTestDetailsTextView.setVisibility(View.VISIBLE);
                    }
            }

    }

	/**
	 * show the guide lines of the first section and highlight its index button
	 */

	public boolean setFirstSectionGuideLinesButton() {

		// Used on first render. If the first section has guidelines, it shows them, highlights the
		// first strip child and returns true, so callers skip rendering question 0. It reads
		// question 0's tag, whose untouched sectionListPosition and guideLinesButtonPosition are
		// 0, meaning the first section and child 0. It returns false with no sections, no
		// guidelines or any exception.
		if (sectionsList != null && !sectionsList.isEmpty()) {
			try {
				if (this.sectionsList.get(0).getGuideLines() != null
						&& !this.sectionsList.get(0).getGuideLines().isEmpty()) {
					QuestionIndexTag tempTag = (QuestionIndexTag) tempQuestionIndexButtons
							.get(0).getTag();
					hideOptionsGuideLines();
					Log.e("asd", ":::::::::::::::"
							+ presentQuestionIndexButtonGuideLines
							+ "::lastguideindex::"
							+ lastGuideIndexButtonClicked
							+ "::currentquestionindex::"
							+ currentQuestionIndex + "::section:"
							+ tempTag.sectionListPosition);
					Section tempSection = this.sectionsList
							.get(tempTag.sectionListPosition);
					String tempSEctionName = tempSection.get_section_name();

					if (!tempSEctionName.toLowerCase().startsWith("section")) {
						tempSEctionName = "Section " + tempSEctionName;
					}
					String guideLinesHTML = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>"
							+ tempSEctionName
							+ ": "
							+ handler.getQuestionData().get(
									tempSection.getSectionStartIndex())
									.getIndexDisplayName()
							+ " - "
							+ handler.getQuestionData().get(
									tempSection.getSectionEndIndex() - 1)
									.getIndexDisplayName() + "</b>" + "<br>"
							+ tempSection.getGuideLines() + "</div></body></html>";
					webViewSectionGuideLines.setVisibility(View.VISIBLE);
					webViewSectionGuideLines.loadDataWithBaseURL(
							"file:///android_asset/Mcq_Tof", guideLinesHTML,
							"text/html", "utf-8", null);
					presentQuestionIndexButtonGuideLines = true;
					setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout
							.getChildAt(tempTag.guideLinesButtonPosition));
					lastGuideIndexButtonClicked = tempTag.guideLinesButtonPosition;
					int tempSectionPosition = spinnerSections
							.getSelectedItemPosition();
					if (tempSectionPosition != tempTag.sectionListPosition) {
						spinnerSections.setSelection(tempTag.sectionListPosition);
						((TextView) examView.findViewById(R.id.topic_name))
								.setText(tempSEctionName);
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return false;
	}

	/**
	 * handle a click on an index button: enable submit on the last question,
	 * otherwise pick the slide animation.
	 * 
	 * @param viewID
	 *            -index of the clicked question.
	 * @param button
	 *            -the clicked index button.
	 * @param who
	 *            -caller of the click.
	 */

	private void onIndexButtonClicked(int viewID, View button, int who) {

		// When the target equals the current index, no animation is loaded.
		int curQNum = viewID;
		if (curQNum + 1 == totalQuestions) { // check the size of questions
			btnSubmit.setEnabled(true);
		} else if (curQNum > currentQuestionIndex)
			anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
		else if (curQNum < currentQuestionIndex)
			anim_2 = AnimationUtils
					.loadAnimation(mContext, R.anim.slide_right_in);
	}

	/**
	 * draw the flag for the current button.
	 */
	private void onFlagButtonClicked(QuestionSet curQSetData) {
		// Flips the flag on the given question and sets or clears the icon on the current
		// question's button. The drawing cache is enabled while the question is flagged.
		RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons
				.get(currentQuestionIndex);

		RelativeLayout button = indexChild;
		if (curQSetData.isFlagged()) {
			curQSetData.setFlagged(false);
			((ImageView) ((RelativeLayout) button.getChildAt(0)).getChildAt(1))
					.setImageDrawable(null);
			button.setDrawingCacheEnabled(false); // Clears the cache
		} else {
			curQSetData.setFlagged(true);
			button.setDrawingCacheEnabled(true);
			((ImageView) ((RelativeLayout) button.getChildAt(0)).getChildAt(1))
					.setImageResource(R.drawable.small_flag);

		}

	}

	/**
	 * Function to navigate the questions according to the layout
	 * 
	 * @param qno
	 *            question number to move to
	 * @param indexChild
	 *            index button of the question being left
	 */

	protected void navigateQuestions(int qno, View indexChild) {

		// Saves the answer of the question being left unless guidelines are showing, then stops
		// the question and instruction timers outside mode 2. This must happen before questionSet
		// is replaced, since both act on it.
		if (!presentQuestionIndexButtonGuideLines)
			saveAttemptedAnswer((RelativeLayout) indexChild, qno);
		if (handler.getMode() != 2) {
			stopQuestionTimer();
			stopInstructionTimer();
		}
		// per-question time logging
		if (handler.getMode() == 1
				&& questionSet.getTimeTaken() > 0.0f) {
			// In exam mode a question's accumulated seconds are also saved under qno_seconds_ plus
			// its UID.
			try {
				SharedPreferences crashSharedPrefs = mContext
						.getSharedPreferences("assessment_recentstate",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = crashSharedPrefs.edit();
				editor.putFloat(
						"qno_seconds_"
								+ questionSet.getUID(),
						questionSet.getTimeTaken());
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String attemptedCount = handler.getAttemptedQuesSize() + "";
		attempted.setText("Attempted: " + attemptedCount + " / "
				+ totalQuestions);
		// When the question's attempt status changed and sections exist, its section row, found by
		// id sectionIndex+1, gets the refreshed count.
		if (questionSet.isPreviousAttemptChanged && sectionsList != null
				&& !sectionsList.isEmpty()) {
			Section tempSection = sectionsList.get(questionSet.sectionIndex);
			int attemptedSectionQuestions = tempSection.attemptedQuestions;

			((TextView) examView.findViewById(R.id.test_disp_mod_test_info)
					.findViewById(questionSet.sectionIndex + 1).findViewById(
							R.id.test_disp_mod_section_attempted_count))
					.setText("Attempted " + attemptedSectionQuestions
							+ " out of " + tempSection.getSectionEndIndex());

		}
		// From here on the target question is current.
		currentQuestionIndex = qno;
		View view = tempQuestionIndexButtons.get(currentQuestionIndex);


		setIndexButtonHighlight(currentQuestionIndex);
		// Spinner sync: the section is the first whose end index is above qno. With ends 5 and 10,
		// qno 7 selects position 1. If the spinner already shows that section, the flag is cleared
		// here; otherwise setSelection fires the listener, which consumes the flag when the event
		// arrives.
		if (indexLayoutButtonClicked) { // sync the section spinner with the
										// selected question
			int size = sectionEndIndices.size();
			int pos = spinnerSections.getSelectedItemPosition();

			for (int i = 0; i < size; i++) {
				if (sectionEndIndices.get(i) > qno) {
					pos = i;
					break;
				}
			}
			if (spinnerSections.getSelectedItemPosition() == pos) {

				indexLayoutButtonClicked = false;
			} else {
				spinnerSections.setSelection(pos);
				Section tempSection = this.sectionsList.get(pos);
				String tempSEctionName = tempSection.get_section_name();

				((TextView) examView.findViewById(R.id.topic_name))
						.setText(tempSEctionName);

			}

		}

		// The submit text container appears only on the last question; on every other question the
		// submit button reads Next.
		if ((currentQuestionIndex + 1) >= totalQuestions) {
			((LinearLayout) examView.findViewById(
					R.id.test_disp_mod_test_details_submit_button_tv_container))
					.setVisibility(View.VISIBLE);
			isTestDetailsExpanded = true;
			mSubmitButtonExpander
					.setImageResource(R.drawable.test_details_collapse);

		} else {
			((LinearLayout) examView.findViewById(
					R.id.test_disp_mod_test_details_submit_button_tv_container))
					.setVisibility(View.GONE);
			isTestDetailsExpanded = true;
			mSubmitButtonExpander
					.setImageResource(R.drawable.test_details_collapse);
			if (Constants.BUILD_NAME == BuildName.ACE)
				btnSubmit.setText("Next");
			else {
				btnSubmit.setText("Next");
			}

			btnSubmit.setVisibility(View.VISIBLE);

		}
		// The handler's index and questionSet are updated before setQuestion renders and restarts
		// the question timer.
		handler.setCurrentIndex(currentQuestionIndex);
		questionSet = handler.getQuestionObject();
		buttonInitialize(questionSet);
		setQuestion();

	}

	/**
	 * add the next question with animation
	 */

	private void drawNextQuestion() {
		// check the guidelines are expanded
		if (!presentQuestionIndexButtonGuideLines)
			setIndexButtonDefault(currentQuestionIndex);
		// From guidelines it moves to the section's first question; otherwise to the next question
		// unless already on the last. It only changes currentQuestionIndex and the animation, and
		// the caller renders.
		if (presentQuestionIndexButtonGuideLines) {
			QuestionIndexTag tempTag = (QuestionIndexTag) indexQuestionsLayout
					.getChildAt(lastGuideIndexButtonClicked).getTag();
			currentQuestionIndex = tempTag.startSectionIndex;
			anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
		} else {
			if ((currentQuestionIndex + 1 < totalQuestions)
					&& ((currentQuestionIndex + 1) < totalQuestions)) {
				currentQuestionIndex++;
				anim_2 = AnimationUtils
						.loadAnimation(mContext, R.anim.slide_left_in);
			}
		}

	}

	/**
	 * add the previous question with animation
	 */

	private void drawPreviousQuestion() {
		// From guidelines it moves to the question before the section, or stays put for the first
		// section. Otherwise it moves one back and stops at 0.
		View indexChild = indexQuestionsLayout.getChildAt(currentQuestionIndex);
		// check the guidelines are expanded
		if (!presentQuestionIndexButtonGuideLines)
			setIndexButtonDefault(currentQuestionIndex);
		if (presentQuestionIndexButtonGuideLines) {
			indexChild = (RelativeLayout) indexQuestionsLayout
					.getChildAt(lastGuideIndexButtonClicked);
			setIndexButtonDefault((RelativeLayout) indexChild);

			QuestionIndexTag tempTag = (QuestionIndexTag) indexChild.getTag();
			if (tempTag.startSectionIndex > 0)
				currentQuestionIndex = tempTag.startSectionIndex - 1;
			anim_2 = AnimationUtils
					.loadAnimation(mContext, R.anim.slide_left_in);

		} else {
			if (currentQuestionIndex != 0) {
				currentQuestionIndex--;
				anim_2 = AnimationUtils.loadAnimation(mContext,
						R.anim.slide_right_in);
			}

		}

	}

	/**
	 * parse the attempted options and enable their corresponding options.
	 * 
	 * @param curQuestionNum
	 *            current question number.
	 */
	public void setCheckBoxOptions(int curQuestionNum) throws NullPointerException {
		// "nill" and "0" mean unanswered. Tokens are comma-separated and match either a letter A
		// to F (version 1.0) or the option's id (version 2.0), so "A,C" selects the first and
		// third options.
		String tokenizableString = "";
		String answer = questionSet.getAttemptedAnswer();
		ArrayList<OptionData> optionList = questionSet.getQuestionData()
				.getOptionList();

		if (!answer.equals("nill") && !answer.equalsIgnoreCase("0")) {
			tokenizableString = answer;
		} else {
			return;
		}

		StringTokenizer st = new StringTokenizer(tokenizableString, ",");

		while (st.hasMoreElements()) {
			String temp = st.nextElement() + "";

			if (temp.equals("A") || temp.equals(optionList.get(0).getOptionId())) {
				enableOption1();
			}

			else if (temp.equals("B")
					|| temp.equals(optionList.get(1).getOptionId())) {
				enableOption2();
			}

			else if (temp.equals("C")
					|| temp.equals(optionList.get(2).getOptionId())) {
				enableOption3();
			}

			else if (temp.equals("D")
					|| temp.equals(optionList.get(3).getOptionId())) {
				enableOption4();
			}

			else if (temp.equals("E")
					|| temp.equals(optionList.get(4).getOptionId())) {
				enableOption5();
			}

			else if (temp.equals("F")
					|| temp.equals(optionList.get(5).getOptionId())) {
				enableOption6();
			}

		}

	}

	/**
	 * parse the options and returns the array of options.
	 * 
	 * @param curQuestionNum
	 *            question number
	 * @return in jsonArray format
	 */
	public JSONArray getCheckBoxOptions(int curQuestionNum) throws NullPointerException {

		// Returns the 0/1 array the page reads, one entry per option, and also marks the options
		// on screen. An unanswered question returns an empty array. With four options and answer
		// "B" the result is [0,1,0,0].
		String tokenizableString = "";
		String answer = questionSet.getAttemptedAnswer();

		JSONArray tempAttempted = new JSONArray();
		ArrayList<OptionData> optionList = questionSet.getQuestionData()
				.getOptionList();
		int tempAttemptedSize = optionList.size();
		Log.e("check box", "-------------------------------------"
				+ tempAttemptedSize + ":::::::::");

		if (!answer.equals("nill") && !answer.equalsIgnoreCase("0")) {
			tokenizableString = answer;

		} else {
			return tempAttempted;
		}

		StringTokenizer st = new StringTokenizer(tokenizableString, ",");

		for (int i = 0; i < tempAttemptedSize; i++) {
			tempAttempted.put(0);
		}
		while (st.hasMoreElements()) {
			String temp = st.nextElement() + "";

			if (temp.equals("A") || temp.equals(optionList.get(0).getOptionId())) {
				enableOption1();
				try {
					tempAttempted.put(0, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			else if (temp.equals("B")
					|| temp.equals(optionList.get(1).getOptionId())) {
				enableOption2();
				try {
					tempAttempted.put(1, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			else if (temp.equals("C")
					|| temp.equals(optionList.get(2).getOptionId())) {
				enableOption3();
				try {
					tempAttempted.put(2, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			else if (temp.equals("D")
					|| temp.equals(optionList.get(3).getOptionId())) {
				enableOption4();
				try {
					tempAttempted.put(3, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			else if (temp.equals("E")
					|| temp.equals(optionList.get(4).getOptionId())) {
				enableOption5();
				try {
					tempAttempted.put(4, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			else if (temp.equals("F")
					|| temp.equals(optionList.get(5).getOptionId())) {
				enableOption6();
				try {
					tempAttempted.put(5, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return tempAttempted;

	}

	/**
	 * disable the all options
	 */
	public void clearCheckBoxOptions() throws NullPointerException {
		disableOption1();
		disableOption2();
		disableOption3();
		disableOption4();
		disableOption5();
		disableOption6();

	}

	/**
	 * collect the attempted answer of the current question, store it and
	 * update the index button's look.
	 * 
	 * @param indexChild
	 *            index button of the question
	 * @param qno
	 *            question number
	 */

	public void saveAttemptedAnswer(RelativeLayout indexChild, int qno) {
		// For MCQ/TOF and FIB, the page is asked for its answers only after at least one whole
		// second on the question. Other types are left unchanged here.
		String type = questionSet.getQuestionFormatType();

		// Elapsed whole seconds; 1500 ms gives 1.
		if (startQuestionTime > 0)
			timeTaken = (int) (((double) (System.currentTimeMillis() - startQuestionTime)) / 1000.0);
		else
			timeTaken = 0;

		if (type.equalsIgnoreCase("MCQ") || type.equalsIgnoreCase("TOF")) {

			if (timeTaken >= 1) {
				// Remaining exam time is saved as time_left, taken from the countdown's last tick.
				if (timerCountDown != null
						&& timerCountDown instanceof CountDownTimerExam) {
					long timeLeftMillis = ((CountDownTimerExam) timerCountDown)
							.getTimeRemaining();
					SharedPreferences crashSharedPrefs = mActivity
							.getSharedPreferences("assessment_recentstate",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = crashSharedPrefs.edit();
					editor.putLong("time_left", timeLeftMillis);
					editor.commit();
				}

				long curTime = System.currentTimeMillis();
				// Attempt time is recorded in whole epoch seconds.
				questionSet.setQuestionAttemptedTime(curTime / 1000);

				if (tempHandler != null) {

					// getAttemptedAnswersMCQTOF raises the handler's updated flag and runs the
					// page's save function. The answer comes back through
					// setAttemptedAnswersMCQTOF, which lowers the flag, and the loop below spins
					// on it.
					tempHandler.getAttemptedAnswersMCQTOF();
					long curTimeTemp = System.currentTimeMillis();
					// wait for the answer update, at most 3 seconds
					while (handler.isUpdated()) {
						if (System.currentTimeMillis() - curTimeTemp > 3 * 1000)
							handler.setUpdated(false);
					}
					questionSet.getAttemptedAnswer();
				}
			}
			String constructedAnsString = questionSet.getAttemptedAnswer();

			// "0" is the unanswered marker from tokenize, so the button gets the unattempted look;
			// any other answer gets the attempted look.
			if (constructedAnsString.equalsIgnoreCase("0")) {

				((TextView) ((RelativeLayout) indexChild.getChildAt(0))
						.getChildAt(0)).setTextColor(Color.WHITE);

				if (Constants.BUILD_NAME == BuildName.GT) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						indexChild.setBackground(gtIndexButtonInActive);
					} else {
						indexChild.setBackgroundDrawable(gtIndexButtonInActive);
					}
				} else {
					((TextView) ((RelativeLayout) indexChild.getChildAt(0))
							.getChildAt(0)).setBackground(getResources()
							.getDrawable(R.drawable.unattempted_ques_bg));

				}
			} else {
				if (Constants.BUILD_NAME == BuildName.GT) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						((TextView) ((RelativeLayout) indexChild.getChildAt(0))
								.getChildAt(0)).setBackground(gtAttemptedBG);
						((TextView) ((RelativeLayout) indexChild.getChildAt(0))
								.getChildAt(0)).setTextColor(Color.WHITE);

						indexChild.setBackground(gtIndexButtonInActive);
					} else {
						((TextView) ((RelativeLayout) indexChild.getChildAt(0))
								.getChildAt(0))
								.setBackgroundDrawable(gtAttemptedBG);

						((TextView) ((RelativeLayout) indexChild.getChildAt(0))
								.getChildAt(0)).setTextColor(Color.WHITE);

						indexChild
								.setBackgroundDrawable(gtIndexButtonInActive);

					}
				} else {
					((TextView) ((RelativeLayout) indexChild.getChildAt(0))
							.getChildAt(0)).setBackground(getResources()
							.getDrawable(R.drawable.attempted_ques_bg));

				}
			}
			// In exam mode the answer and flag are persisted under the question's UID, and the
			// handler recounts attempts.
			if (handler.getMode() == 1) {

				SharedPreferences crashSharedPrefs = mActivity
						.getSharedPreferences("assessment_recentstate",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = crashSharedPrefs.edit();
				if (indexChild != null)
					indexChild.getId();
				editor.putString(
						"qno_" + (questionSet.getUID()),
						constructedAnsString);

				editor.putBoolean("qno_flagged_"
						+ (questionSet.getUID()), questionSet.isFlagged());
				editor.commit();
				handler.updateAttemptedCount();
			}

		}

		else if (type.equalsIgnoreCase("FIB")) {
			// Fill in the blanks use the quiz bridge for quiz handlers and tempHandler otherwise,
			// with the same wait on the updated flag.
			if (timeTaken >= 1) {
				if (handler instanceof QuizHandler) {
					if (handlerJS != null) {
						handlerJS.getAttemptedAnswersFromJS();
						long curTimeTemp = System.currentTimeMillis();
						// wait for the answer update, at most 3 seconds
						while (handler.isUpdated()) {
							if (System.currentTimeMillis() - curTimeTemp > 3 * 1000)
								handler.setUpdated(false);
						}
					}
				}

				else if (tempHandler != null) {

					tempHandler.getAttemptedAnswersFromJS();
					long curTimeTemp = System.currentTimeMillis();
					// wait for the answer update, at most 3 seconds
					while (handler.isUpdated()) {
						if (System.currentTimeMillis() - curTimeTemp > 3 * 1000)
							handler.setUpdated(false);
					}

				}

			}
			// The button colour follows the question's attempted state, which is set when the
			// page's answers are stored.
			if (questionSet.getIsAttempted()) {
				Log.d("ATTEMPTED", qno + "ATTEMPTED");
				if (Constants.BUILD_NAME == BuildName.GT) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						((TextView) ((RelativeLayout) indexChild.getChildAt(0))
								.getChildAt(0)).setBackground(gtAttemptedBG);
						((TextView) ((RelativeLayout) indexChild.getChildAt(0))
								.getChildAt(0)).setTextColor(Color.WHITE);

						indexChild.setBackground(gtIndexButtonInActive);
					} else {
						((TextView) ((RelativeLayout) indexChild.getChildAt(0))
								.getChildAt(0))
								.setBackgroundDrawable(gtAttemptedBG);

						((TextView) ((RelativeLayout) indexChild.getChildAt(0))
								.getChildAt(0)).setTextColor(Color.WHITE);

						indexChild
								.setBackgroundDrawable(gtIndexButtonInActive);

					}
				} else {
					((TextView) ((RelativeLayout) indexChild.getChildAt(0))
							.getChildAt(0)).setBackground(getResources()
							.getDrawable(R.drawable.attempted_ques_bg));

				}

			} else {
				Log.d("NOT ATTEMPTED", qno + "NOT ATTEMPTED");

				((TextView) ((RelativeLayout) indexChild.getChildAt(0))
						.getChildAt(0)).setTextColor(Color.WHITE);
				if (Constants.BUILD_NAME == BuildName.GT) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						indexChild.setBackground(gtIndexButtonInActive);
					} else {
						indexChild.setBackgroundDrawable(gtIndexButtonInActive);
					}
				} else {
					((TextView) ((RelativeLayout) indexChild.getChildAt(0))
							.getChildAt(0)).setBackground(getResources()
							.getDrawable(R.drawable.unattempted_ques_bg));

				}

			}
		}

	}

    public String constructAnswerStringMCQTOF(int[] attemptedData) throws NullPointerException {
        // Builds the answer string from the page's 0/1 array, using letters for version 1.0 and
        // option ids for 2.0. In 1.0, [0,1,1,0] gives "B,C," and tokenize turns it into "B,C".
        answerdString = new String();

        for (int i = 0; i < attemptedData.length; i++) {
            if (attemptedData[i] == 1) {
                // (char)(i + 65) is the capital letter for index i, with 0 giving A.
                if (versionNumber.equalsIgnoreCase("1.0"))
                    answerdString += (char) (i + 65) + ",";
                else if (versionNumber.equalsIgnoreCase("2.0"))
                    answerdString += questionSet.getQuestionData().getOptionList().get(i).getOptionId() + ",";
            }
        }

        return tokenize(answerdString);
    }

    public String constructAnswerString() throws NullPointerException {
        // Same format, built from the six selection flags instead of the page.
        answerdString = new String();
        if (c1Selected) {
            if (versionNumber.equalsIgnoreCase("1.0"))
                answerdString += "A,";
            else if (versionNumber.equalsIgnoreCase("2.0"))
                answerdString += questionSet.getQuestionData().getOptionList().get(0).getOptionId() + ",";
        }
        if (c2Selected) {
            if (versionNumber.equalsIgnoreCase("1.0"))
                answerdString += "B,";
            else if (versionNumber.equalsIgnoreCase("2.0"))
                answerdString += questionSet.getQuestionData().getOptionList().get(1).getOptionId() + ",";
        }
        if (c3Selected) {
            if (versionNumber.equalsIgnoreCase("1.0"))
                answerdString += "C,";
            else if (versionNumber.equalsIgnoreCase("2.0"))
                answerdString += questionSet.getQuestionData().getOptionList().get(2).getOptionId() + ",";
        }
        if (c4Selected) {
            if (versionNumber.equalsIgnoreCase("1.0"))
                answerdString += "D,";
            else if (versionNumber.equalsIgnoreCase("2.0"))
                answerdString += questionSet.getQuestionData().getOptionList().get(3).getOptionId() + ",";
        }
        if (c5Selected) {
            if (versionNumber.equalsIgnoreCase("1.0"))
                answerdString += "E,";
            else if (versionNumber.equalsIgnoreCase("2.0"))
                answerdString += questionSet.getQuestionData().getOptionList().get(4).getOptionId() + ",";
        }
        if (c6Selected) {
            if (versionNumber.equalsIgnoreCase("1.0"))
                answerdString += "F,";
            else if (versionNumber.equalsIgnoreCase("2.0"))
                answerdString += questionSet.getQuestionData().getOptionList().get(5).getOptionId() + ",";
        }

        return tokenize(answerdString);
    }

    /** Strips the trailing comma; an empty answer becomes "0". */
    String tokenize(String answerdString) throws NullPointerException {
        // Uses the same "0" marker that setCheckBoxOptions and saveAttemptedAnswer treat as
        // unanswered; "A," becomes "A".
        int length = answerdString.length();

        if (!answerdString.isEmpty())
            return answerdString.substring(0, length - 1);
        else
            return "0";
    }

    protected void onOptionButtonClick(View v) {
        // Toggles a tapped option. The handler's multiple-select setting applies only to
        // multiple-choice questions. Selecting an option in single-select mode deselects all the
        // others.
        boolean multipleSelect = handler.getIsMultipleSelect();
        if (!questionSet.multiple_choice) {
            multipleSelect = questionSet.multiple_choice;
        }

        // TOF forces single-select whatever the handler says.
        if (questionSet != null && questionSet.getQuestionFormatType() != null && questionSet.getQuestionFormatType().equalsIgnoreCase("TOF")) {
            multipleSelect = false;
        }

        if (v == option1) {
            if (c1Selected) {
                disableOption1();
                // On quizzes, deselecting the last selected option disables the submit container,
                // and selecting any option enables it.
                if (handler != null && handler instanceof QuizHandler && (constructAnswerString() == null ||constructAnswerString().isEmpty() ||constructAnswerString().equalsIgnoreCase("0"))) {
                    examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(getResources().getColor(R.color.disable_color));
                    btnSubmit.setClickable(false);
                }
            } else {
                enableOption1();
                if (handler != null && handler instanceof QuizHandler) {
                    btnSubmit.setTextColor(Color.WHITE);
                    btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_quiz_enabled), null);
                    examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(Color.parseColor("#00a9e0"));
                    btnSubmit.setClickable(true);
                }
                if (!multipleSelect) {
                    disableOption2();
                    disableOption3();
                    disableOption4();
                    disableOption5();
                    disableOption6();
                }
            }
        } else if (v == option2) {
            if (c2Selected) {
                disableOption2();
                if (handler != null && handler instanceof QuizHandler && (constructAnswerString() == null ||constructAnswerString().isEmpty() ||constructAnswerString().equalsIgnoreCase("0"))) {
                    examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(getResources().getColor(R.color.disable_color));
                    btnSubmit.setClickable(false);
                }
            } else {
                enableOption2();
                if (handler != null && handler instanceof QuizHandler) {
                    btnSubmit.setTextColor(Color.WHITE);
                    btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_quiz_enabled), null);
                    examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(Color.parseColor(themeColor2));
                    btnSubmit.setClickable(true);
                }
                if (!multipleSelect) {
                    disableOption1();
                    disableOption3();
                    disableOption4();
                    disableOption5();
                    disableOption6();
                }
            }
        } else if (v == option3) {
            if (c3Selected) {
                disableOption3();
                if (handler != null && handler instanceof QuizHandler && (constructAnswerString() == null ||constructAnswerString().isEmpty() ||constructAnswerString().equalsIgnoreCase("0"))) {
                    examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(getResources().getColor(R.color.disable_color));
                    btnSubmit.setClickable(false);
                }
            } else {
                enableOption3();
                if (handler != null && handler instanceof QuizHandler) {
                    btnSubmit.setTextColor(Color.WHITE);
                    btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_quiz_enabled), null);
                    examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(Color.parseColor("#00a9e0"));
                    btnSubmit.setClickable(true);
                }
                if (!multipleSelect) {
                    disableOption1();
                    disableOption2();
                    disableOption4();
                    disableOption5();
                    disableOption6();
                }
            }
        } else if (v == option4) {
            if (c4Selected) {
                disableOption4();
                if (handler != null && handler instanceof QuizHandler && (constructAnswerString() == null ||constructAnswerString().isEmpty() ||constructAnswerString().equalsIgnoreCase("0"))) {
                    examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(getResources().getColor(R.color.disable_color));
                    btnSubmit.setClickable(false);
                }
            } else {
                enableOption4();
                if (handler != null && handler instanceof QuizHandler) {
                    btnSubmit.setTextColor(Color.WHITE);
                    btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_quiz_enabled), null);
                    examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(Color.parseColor("#00a9e0"));
                    btnSubmit.setClickable(true);
                }
                if (!multipleSelect) {
                    disableOption1();
                    disableOption2();
                    disableOption3();
                    disableOption5();
                    disableOption6();
                }
            }
        } else if (v == option5) {
            if (c5Selected) {
                disableOption5();

            } else {
                enableOption5();
                if (!multipleSelect) {
                    disableOption1();
                    disableOption2();
                    disableOption3();
                    disableOption4();
                    disableOption6();
                }
            }
        } else if (v == option6) {
            if (c6Selected) {
                disableOption6();
            } else {
                enableOption6();
                if (!multipleSelect) {
                    disableOption1();
                    disableOption2();
                    disableOption3();
                    disableOption4();
                    disableOption5();
                }
            }
        }
    }

    private void enableOption6() {
        // Selects option F: it sets the flag, the active background and white label text. The
        // other enableOption methods do the same for their own option.
        c6Selected = true;
        option6.setBackgroundResource(R.drawable.active_option_button);
        ((TextView) option6.getChildAt(1)).setTextColor(Color.WHITE);
    }

    private void enableOption5() {
        c5Selected = true;
        option5.setBackgroundResource(R.drawable.active_option_button);
        ((TextView) option5.getChildAt(1)).setTextColor(Color.WHITE);
    }

    private void enableOption4() {
        c4Selected = true;
        option4.setBackgroundResource(R.drawable.active_option_button);
        ((TextView) option4.getChildAt(1)).setTextColor(Color.WHITE);
    }

    private void enableOption3() {
        c3Selected = true;
        option3.setBackgroundResource(R.drawable.active_option_button);
        ((TextView) option3.getChildAt(1)).setTextColor(Color.WHITE);
    }

    private void enableOption2() {
        c2Selected = true;
        option2.setBackgroundResource(R.drawable.active_option_button);
        ((TextView) option2.getChildAt(1)).setTextColor(Color.WHITE);
    }

    private void enableOption1() {
        c1Selected = true;
        option1.setBackgroundResource(R.drawable.active_option_button);
        ((TextView) option1.getChildAt(1)).setTextColor(Color.WHITE);
    }

    private void disableOption1() {
        // Deselects option A, restores the inactive look and hides its first child. The other
        // disableOption methods mirror this for their option.
        c1Selected = false;
        option1.setBackgroundResource(R.drawable.nonactive_option_button);
        ((TextView) option1.getChildAt(1)).setTextColor(getResources().getColor(R.color.test_option_highlight));
        option1.getChildAt(0).setVisibility(View.GONE);
    }

    private void disableOption6() {
        c6Selected = false;
        option6.setBackgroundResource(R.drawable.nonactive_option_button);
        ((TextView) option6.getChildAt(1)).setTextColor(getResources().getColor(R.color.test_option_highlight));
        option6.getChildAt(0).setVisibility(View.GONE);
    }

    private void disableOption5() {
        c5Selected = false;
        option5.setBackgroundResource(R.drawable.nonactive_option_button);
        ((TextView) option5.getChildAt(1)).setTextColor(getResources().getColor(R.color.test_option_highlight));
        option5.getChildAt(0).setVisibility(View.GONE);
    }

    private void disableOption4() {
        c4Selected = false;
        option4.setBackgroundResource(R.drawable.nonactive_option_button);
        ((TextView) option4.getChildAt(1)).setTextColor(getResources().getColor(R.color.test_option_highlight));
        option4.getChildAt(0).setVisibility(View.GONE);
    }

    private void disableOption3() {
        c3Selected = false;
        option3.setBackgroundResource(R.drawable.nonactive_option_button);
        ((TextView) option3.getChildAt(1)).setTextColor(getResources().getColor(R.color.test_option_highlight));
        option3.getChildAt(0).setVisibility(View.GONE);
    }

    private void disableOption2() {
        c2Selected = false;
        option2.setBackgroundResource(R.drawable.nonactive_option_button);
        ((TextView) option2.getChildAt(1)).setTextColor(getResources().getColor(R.color.test_option_highlight));
        option2.getChildAt(0).setVisibility(View.GONE);
    }

    protected void scrollHorizontalScroll() {
        // Centres the current question's button in the scroller: its left edge plus half a button
        // width, minus half the scroller width. For left 400, width 40 and a 300-pixel scroller,
        // it scrolls to 270. The button width is taken from the first strip child.
        RelativeLayout button = (RelativeLayout) this.indexQuestionsLayout.getChildAt(0);
        int width = button.getWidth();
        int height = button.getHeight();

        View view = tempQuestionIndexButtons.get(currentQuestionIndex);
        QuestionIndexTag tempTag = (QuestionIndexTag) view.getTag();
        inflaterScrollWidth = view.getLeft() + (width / 2);
        inflaterScrollHeight = (currentQuestionIndex + tempTag.noOfGuideLinesButtons) * height;

        int tempLayoutWidth = inflaterScrollView.getWidth();
        int inflaterScrollToWidth = inflaterScrollWidth - (tempLayoutWidth / 2);
        int inflaterScrollToHeight = (int) (inflaterScrollHeight - (150 * 1.0f));
        inflaterScrollView.scrollTo(inflaterScrollToWidth, 0);
    }

    protected void scrollHorizontalScroll(int childPosition) {
        // Same centring for any strip child; used for guideline buttons.
        RelativeLayout button = (RelativeLayout) this.indexQuestionsLayout.getChildAt(childPosition);
        int width = button.getWidth();
        int height = button.getHeight();

        inflaterScrollWidth = button.getLeft() + (width / 2);
        inflaterScrollHeight = childPosition * height;

        int tempLayoutWidth = inflaterScrollView.getWidth();
        int inflaterScrollToWidth = inflaterScrollWidth - (tempLayoutWidth / 2);
        int inflaterScrollToHeight = (int) (inflaterScrollHeight - (150 * 1.0f));
        inflaterScrollView.scrollTo(inflaterScrollToWidth, 0);
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Pans the question flipper by the scroll distance only in drag mode, and never consumes
        // the event.
        if (isDragMode) {
            ViewFlipper mViewFlipper = (ViewFlipper) examView.findViewById(R.id.questionsLayout);

            mViewFlipper.scrollBy((int) distanceX, (int) distanceY);
        }
        return false;
    }

    public void isTimeUp() {
        // Time-up path: a full, evaluated submit.
        submit(true);
    }

    public void submitHere(boolean isEvaluate) {
        // A first tap closes an open instructions page or submit details box and stops there.
        // Otherwise, for tests whose page has loaded, it records the current answer and shows the
        // submit summary. After a container load timeout it ends the test instead.
        if (examView != null && examView.findViewById(R.id.instructions_WebView_container).getVisibility() == View.VISIBLE) {
            if (instructionsPageShown) {
                instructionsPageShown = false;
            }

            examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
            testInstructionsButton.setImageResource(R.drawable.info_icon);
            webView.setVisibility(View.VISIBLE);
        } else if (examView != null && examView.findViewById(R.id.test_disp_mod_test_details_container).getVisibility() == View.VISIBLE) {
            examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
            examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
        } else {
            Log.e("AFA", "subit hereeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee" +mathJaxLoaded);
            if (handler.isTest() && mathJaxLoaded) {
                if (isEvaluate) {
                    String type = questionSet.getQuestionFormatType();
                    if (type.equalsIgnoreCase("MCQ") || type.equalsIgnoreCase("TOF")) {
                        Log.d("constructAnswerString", "MCQTOF");
                        String constructedAnswer = constructAnswerString();
                        if(handler.getMode() == 1) {
                            SharedPreferences prefs = this.mActivity.getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            // Persisted under qno_ plus the 1-based question position.
                            editor.putString("qno_" + (this.currentQuestionIndex + 1), constructedAnswer);
                            editor.commit();
                        }
                    } else if (type.equalsIgnoreCase("FIB")) {
                        tempHandler.getAttemptedAnswersFromJS();
                    }
                    showSubmitDialog(isEvaluate);
                } else {
                    String constructedAnswer = constructAnswerString();
                    if(handler.getMode() == 1) {
                        SharedPreferences prefs = this.mActivity.getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("qno_" + (this.currentQuestionIndex + 1), constructedAnswer);
                        editor.commit();
                    }
                    questionSet.setAttemptedAnswer(constructedAnswer, false);
                    showSubmitDialog(isEvaluate);
                }
            } else if (handler.isTest() && containerLoadTimeOut && mActivity != null) {
                // Stops the test service, clears the web views, releases the wake lock and closes
                // the screen; any failure is ignored.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoadingProgressDialog();
                        Toast.makeText(mActivity, "Test container not loaded. Please re-launch the test", Toast.LENGTH_LONG).show();
                        Intent localIntent = null;
                        try {
                            localIntent = new Intent(mContext.getApplicationContext(), TestOnFrontService.class);
                            localIntent.putExtra("stop_service", true);
                            mContext.startService(localIntent);
                            stopWebViewLoading();
                            ((AssessmentApplicationActivity) mActivity).releaseWakeLock();
                            mActivity.finish();

                        } catch (Exception e) {
                        }
                    }
                });
            }

        }
    }

    private void showSubmitDialog(boolean isEvaluate) {
        // Type 2 keeps the pause button in the summary and is used only when pausing is allowed in
        // exam mode. All other cases use type 1.
        if (isPausedAllowed) {
            if (isPausedAllowed && handler.getMode() == 1) {
                    showHintsSubmitDialog(2, isEvaluate);
                } else {
                    showHintsSubmitDialog(1, isEvaluate);
                }
        } else {
            showHintsSubmitDialog(1, isEvaluate);
        }
    }

    @Override
    public void submit(boolean isEvaluate) throws NullPointerException {
        String current_user = null;

        // Continues only when the signed-in user id lookup returns a value; otherwise it asks the
        // user to sign in again.
        current_user = DeviceUtils.getAltelinID(mContext, "AssessmentApplication 1");
        if (current_user != null) {
            submitFully(isEvaluate);
        } else {
            String text = "Please sign-in again for the test results";
            Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
        }
    }

    private void submitFully(boolean isEvaluate) {
        // Ends the attempt: stops both timers, adds each section's guideline seconds, cancels the
        // countdown, dismisses the dialog and records the current answer. Evaluated tests score
        // and notify. Evaluated non-tests score or evaluate by type. Unevaluated tests store the
        // pause state, notify and close, and every unevaluated call ends with OnExitAssessment.
        stopQuestionTimer();
        stopInstructionTimer();
        for(int i = 0;i<sectionsLength;i++) {
            int startQuestion = sectionsList.get(i).getSectionStartIndex();
            // The section's guideline time is charged to its first question.
            QuestionSet questionSet = handler.getQuestionData().get(startQuestion);
            questionSet.addTimeTaken(timeSpentOnSectionInstructions[i]);
        }

        if (timerCountDown != null) {
            // Cancelling here stops onFinish from starting another submit while this one runs.
            timerCountDown.cancel();
        }
        if (newHintsSubmitDialog != null && newHintsSubmitDialog.isShowing()) {
            newHintsSubmitDialog.dismiss();
        }
        String type = questionSet.getQuestionFormatType();
        // A missing type is handled as MCQ.
        if (type == null) {
            type = "MCQ";
        }
        if (type.equalsIgnoreCase("MCQ") || type.equalsIgnoreCase("TOF")) {
            String constructedAnswer = constructAnswerString();
            // An empty selection, "0", does not overwrite the stored answer.
            if (!constructedAnswer.equalsIgnoreCase("0")) {
                questionSet.setAttemptedAnswer(constructedAnswer, false);
            }
        } else if (type.equalsIgnoreCase("FIB")) {
            tempHandler.getAttemptedAnswersFromJS();
        }

        if (isEvaluate) {
            // Tests store the pause flag, compute the final score, clear the web views and then
            // notify the host.
            if (handler.isTest()) {
                handler.setTestPaused(isPause);
                handler.calculateFinalScore();
                stopWebViewLoading();
                mListener.OnExamSubmitted(isEvaluate);
            } else {
                String typeExam = questionSet.getQuestionFormatType();

                // Drag, match and sequence types are evaluated by the handler from the page state
                // and bridge.
                if (typeExam.equalsIgnoreCase("MTF") || typeExam.equalsIgnoreCase("DAD") || typeExam.equalsIgnoreCase("SS")) {
                    handler.evaluate(typeExam, webView, handlerJS);
                } else if (typeExam.equalsIgnoreCase("MCQ") || typeExam.equalsIgnoreCase("TOF")) {
                    handler.calculateFinalScore();
                } else if (typeExam.equalsIgnoreCase("FIB")) {
                    handler.calculateFinalScore();
                }
            }
        } else {
            if (handler.isTest()) {
                Log.d("setTestPaused", "setTestPausedsetTestPaused  "+isPause);
                handler.setTestPaused(isPause);
                handler.calculateFinalScore();
                stopWebViewLoading();
                mListener.OnExamSubmitted(isEvaluate);
                killAssessmentApplication();
            }

            mListener.OnExitAssessment();
        }
    }

    /*
     * Stops the web view load immediately
     */

    public void stopWebViewLoading() {

        try {
            // Blanks and detaches both web views, clears their clients and sets the fields to
            // null; any exception is ignored.
            webViewLoadingStopped = true;
            if (webView != null) {
                webView.loadUrl("about:blank");
                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);

                // examView is the fragment's root view, cast to FrameLayout to remove the child.
                if (examView != null)
                    ((FrameLayout) examView).removeView(webView);
                webView = null;
            }
            if (webViewDaD != null) {
                webViewDaD.loadUrl("about:blank");
                webViewDaD.stopLoading();
                webViewDaD.setWebChromeClient(null);
                webViewDaD.setWebViewClient(null);

                if (examView != null)
                    ((FrameLayout) examView).removeView(webViewDaD);
                webViewDaD = null;
            }
        } catch (Exception e) {
        }


    }

    private void killAssessmentApplication() {
        // Finishing the host activity ends the assessment screen.
        mActivity.finish();
    }

    /*
     * Starts CountdownTimer based on time set by running module
     */
    protected void startTestTimer() throws NumberFormatException {

        if (!isFirstAttempt) {

        }
        // Starts the countdown once, only when there is a limit, timeLeftAtStart is still -1 and
        // no countdown exists. In exam mode time_left is seeded with the full duration on first
        // run, or read back. START_TIME holds when timing began. If more than timeLeftAtStart has
        // passed since then, everything is zeroed and the countdown finishes at once; otherwise
        // the gap is subtracted and START_TIME is reset to now.
        int exTime = handler.getParser().getTime();
        long startTime = System.currentTimeMillis(),
                testDelay = 0;
        SharedPreferences recentStatePrefs = mActivity.getSharedPreferences("assessment_recentstate",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = recentStatePrefs.edit();
        Log.e("AFA", "---------------------" + exTime);
        if (exTime > 0 && timeLeftAtStart == -1 && timerCountDown == null) {
            long time_left = 0;
            if (handler != null && handler.getMode() == 1) {
                SharedPreferences recentStatePrefs11 = mActivity.getSharedPreferences("assessment_recentstate",
                        Context.MODE_PRIVATE);
                if (!recentStatePrefs11.contains("time_left")) {
                    SharedPreferences.Editor editor11 = recentStatePrefs11.edit();
                    editor11.putLong("time_left", 60 * 1000 * exTime);
                    editor11.commit();
                    timeLeftAtStart = 60 * 1000 * exTime;
                } else {
                    time_left = recentStatePrefs11.getLong("time_left", 0);
                    timeLeftAtStart = time_left;
                }
            }
            if (recentStatePrefs.contains("START_TIME")) {
                long interStartTime = recentStatePrefs.getLong("START_TIME", 0);
                // Example: with 10 minutes stored and START_TIME 2 minutes ago, the delay is
                // 120000 ms and the countdown runs 600000 - 120000 = 480000 ms. A START_TIME 11
                // minutes ago would zero it.
                if (interStartTime != 0 && startTime - interStartTime > timeLeftAtStart) {
                    time_left = 0;
                    exTime = 0;
                    timeLeftAtStart = 0;
                } else {
                    testDelay = startTime - interStartTime;
                    editor.putLong("START_TIME", startTime);
                    editor.commit();
                }
            } else {
                editor.putLong("START_TIME", startTime);
                editor.commit();
            }
            // A stored time_left wins over the full duration, and either way the start gap is
            // subtracted.
            if (time_left > 0) {

                timerCountDown = new CountDownTimerExam(time_left - testDelay, 1000,timerView);
            } else {

                timerCountDown = new CountDownTimerExam((60 * 1000 * exTime) - testDelay, 1000,timerView);
            }
            Log.e("AFA", "---------------------" + exTime + ":::::::::::::::"
                    + time_left);
            timerCountDown.start();
        } else {

            // Without a limit START_TIME is still recorded, and the label reads No Time Limit.
            editor.putLong("START_TIME", startTime);
            editor.commit();
            timerView.setText("No Time Limit");
        }

    }

    protected void startTestTimer(boolean setStartTime) throws NumberFormatException {

        if (!isFirstAttempt) {

        }
        // Rebuilds the countdown from START_TIME: remaining time is the full duration minus the
        // time since START_TIME. A 30-minute test started 5 minutes ago gives 1800000 - 300000 =
        // 1500000 ms. Without START_TIME it uses the stored time_left or the full duration. Any
        // running countdown is cancelled first.
        int exTime = handler.getParser().getTime();

        Log.e("AFA", "---------------------" + exTime);
        if (exTime > 0) {

            long startTime = 0;

            SharedPreferences recentStatePrefs = mActivity.getSharedPreferences("assessment_recentstate",
                    Context.MODE_PRIVATE);

            if (recentStatePrefs.contains("START_TIME")) {
                startTime = recentStatePrefs.getLong("START_TIME", 0);
            }

            long time_left = 0;
            if (handler != null && handler.getMode() == 1) {
                SharedPreferences recentStatePrefs111 = mActivity.getSharedPreferences("assessment_recentstate",
                        Context.MODE_PRIVATE);
                if (!recentStatePrefs111.contains("time_left")) {
                    SharedPreferences.Editor editor111 = recentStatePrefs111.edit();
                    editor111.putLong("time_left", 60 * 1000 * exTime);
                    editor111.commit();
                } else {
                    time_left = recentStatePrefs111.getLong("time_left", 0);
                }
            }

            if (timerCountDown != null) {
                try {
                    timerCountDown.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if (startTime > 0) {
                long result = ((60 * 1000 * exTime) - (System
                        .currentTimeMillis() - startTime));
                timerCountDown = new CountDownTimerExam(result, 1000, timerView);
            } else if (time_left == 0) {
                timerCountDown = new CountDownTimerExam((60 * 1000 * exTime), 1000, timerView);
            } else {
                timerCountDown = new CountDownTimerExam(time_left, 1000, timerView);

            }
            Log.e("AFA", "---------------------" + exTime + ":::::::::::::::"
                    + time_left);
            timerCountDown.start();

        } else {
            timerView.setText("No Time Limit");

        }

    }

    protected void startQuestionTimer() throws NumberFormatException {

        // Starts timing the current question; stopQuestionTimer later adds the elapsed seconds to
        // it.
        timeTaken = 0;
        startQuestionTime = System.currentTimeMillis();
        isQuestionTimerRunning = true;

    }

    /*
     * Records the start of the time spent on the instructions of the given section.
     */
    protected void startInstructionTimer(int index) throws NumberFormatException {

        // Does nothing when the test has no sections.
        if (sectionsLength > 0) {
            sectionIndex = index;
            startInstructionTime = System.currentTimeMillis();
        }
    }

    protected void stopInstructionTimer() throws NumberFormatException {

        // Adds the whole seconds since startInstructionTime to the current section's slot and
        // clears the start, so a second stop adds nothing. The long division truncates, so 2999 ms
        // adds 2.
        if (sectionsLength > 0) {
            long tempTime = System.currentTimeMillis();
            float diff = 0;
            if (startInstructionTime != 0) {
                diff = (tempTime - startInstructionTime) / (1000);
                diff = (int) diff;
            }
            this.timeSpentOnSectionInstructions[sectionIndex] += diff;
            startInstructionTime = 0;
        }
    }

    protected void stopQuestionTimer() throws NumberFormatException {

        // Adds the whole seconds since startQuestionTime to the current question and stops the
        // timer.
        long tempTime = System.currentTimeMillis();

        SharedPreferences recentStatePrefs = mActivity.getSharedPreferences("assessment_recentstate",
                Context.MODE_PRIVATE);

        // Caps the end time at START_TIME plus timeLeftAtStart, so time after the deadline is not
        // counted. With START_TIME T and 600000 ms left, a stop at T+700000 counts only up to
        // T+600000. A value of -1 skips the cap, and 0 also zeroes the start, so nothing is added.
        if (recentStatePrefs.contains("START_TIME")) {
            long interStartTime = recentStatePrefs.getLong("START_TIME", 0);
            if (interStartTime > 0 && tempTime > timeLeftAtStart + interStartTime
                    && timeLeftAtStart >= 0) {
                tempTime = interStartTime + timeLeftAtStart;

                if (timeLeftAtStart == 0) {
                    startQuestionTime = 0;
                }

            }
        }

        float diff = 0;
        if (isQuestionTimerRunning) {
            diff = (tempTime - startQuestionTime) / (1000);

            diff = (int) diff;
        }
        if (startQuestionTime == 0)
            diff = 0;
        // Added to the current question, which is why callers run this before questionSet changes.
        questionSet.addTimeTaken(diff);
        isQuestionTimerRunning = false;
        timeTaken = 0;
    }

    public void showHintsSubmitDialog(int type, boolean is_review) {

        // Unless guidelines are showing, it re-navigates to the current question, which saves its
        // answer and time and re-renders it. It then shows the submit summary.
        mStackLevel++;
        if (!presentQuestionIndexButtonGuideLines) {
            int selected = currentQuestionIndex;
            View indexChild = tempQuestionIndexButtons.get(selected);
            setIndexButtonDefault(selected);
            navigateQuestions(selected, indexChild);
        }

        showSubmitUiContainer(type,is_review);
    }

    /*
     * This shows detail submit container for item test type *
     */
    private void showSubmitUiContainer(int type, boolean is_review) {
        // Shows the submit overview in place of the title. For sectioned tests each section gets a
        // row with its range, its counts and small buttons naming its attempted, unattempted and
        // flagged questions. Otherwise one block covers all questions.
        float totalTime = 0;


        examView.findViewById(R.id.test_disp_mod_test_details_container)
                .setVisibility(View.VISIBLE);
        examView.findViewById(R.id.title)
                .setVisibility(View.GONE);
        examView.findViewById(R.id.test_disp_mod_test_details_container).setClickable(
                true);

        // The pause button stays visible only for type 2.
        if (type != 2) {
            examView.findViewById(R.id.test_disp_mod_test_details_pause)
                    .setVisibility(View.INVISIBLE);
        }


        // The summary container is emptied first, so opening it again does not stack rows.
        LinearLayout tempSubmitDetailsContainer = (LinearLayout) examView.findViewById(R.id.test_disp_mod_test_details_info_anf);

        tempSubmitDetailsContainer.removeAllViews();

        // One shared params object, 48 dp square with a 10-pixel start margin, is used for every
        // chip.
        LinearLayout.LayoutParams TestDetailsPageAnsDisplay = new LinearLayout.LayoutParams(Utils.dpToPx(48),Utils.dpToPx(48));

        ((TextView) examView.findViewById(R.id.test_disp_mod_test_details_attempted_count))
                .setText("Attempted: " + handler.getAttemptedQuesSize() + " out of "
                        + totalQuestions);



        if (sectionsList != null && !sectionsList.isEmpty()) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < sectionsList.size(); i++) {
                Section tempSectionDet = sectionsList.get(i);


                LinearLayout submitDetailsInfoSec = (LinearLayout) inflater
                        .inflate(R.layout.test_details_submit_details_section,
                                tempSubmitDetailsContainer, false);


                LinearLayout answeredQuesDisplay = (LinearLayout) submitDetailsInfoSec.findViewById(R.id.test_details_submit_details_att_tv_data);
                LinearLayout unansweredQuesDisplay = (LinearLayout) submitDetailsInfoSec.findViewById(R.id.test_details_submit_details_natt_tv_data);
                LinearLayout flaggedQuesDisplay = (LinearLayout) submitDetailsInfoSec.findViewById(R.id.test_details_submit_details_fq_tv_data);

                TestDetailsPageAnsDisplay.setMarginStart(10);

                // Names already starting with "section" are shown as they are; others get the
                // "Section " prefix.
                if (!tempSectionDet.get_section_name().toLowerCase()
                        .startsWith("section")) {
                    ((TextView) submitDetailsInfoSec
                            .findViewById(R.id.test_details_submit_details_section_header))
                            .setText(
                                    "Section "
                                            + tempSectionDet
                                            .get_section_name()
                                            + ": "
                                            + handler
                                            .getQuestionData()
                                            .get((tempSectionDet
                                                    .getSectionStartIndex()))
                                            .getIndexDisplayName()
                                            + " - "
                                            + handler.getQuestionData()
                                            .get((tempSectionDet
                                                    .getSectionEndIndex() - 1))
                                            .getIndexDisplayName());
                } else {
                    ((TextView) submitDetailsInfoSec
                            .findViewById(R.id.test_details_submit_details_section_header))
                            .setText(tempSectionDet.get_section_name()
                                    + ": "
                                    + handler
                                    .getQuestionData()
                                    .get((tempSectionDet
                                            .getSectionStartIndex()))
                                    .getIndexDisplayName()
                                    + " - "
                                    + handler.getQuestionData()
                                    .get((tempSectionDet
                                            .getSectionEndIndex() - 1))
                                    .getIndexDisplayName());
                }
                QuestionSet bItemTempQuestion = null;
                String attempted = "";
                String unAttempted = "";
                String flagged = "";

                String attemptedL = "";
                String unAttemptedL = "";
                String flaggedL = "";

                int attempted1 = 0;
                int unattempted1 = 0;
                int flagged1 = 0;
                // A flagged question is listed as flagged and also as attempted or unattempted.
                for (int j = tempSectionDet.getSectionStartIndex(); j < tempSectionDet
                        .getSectionEndIndex(); j++) {

                    bItemTempQuestion = handler.getQuestionData().get(j);
                    totalTime += bItemTempQuestion.getTimeTaken();

                    /**
                     * ****** flagged Questions Data ******
                     */
                    if (bItemTempQuestion.isFlagged()) {

                        if (bItemTempQuestion.isFlagged()) {

                            flagged = flagged + flaggedL;
                            flagged1++;

                            Button myButton = new Button(mContext);
                            myButton.setBackgroundResource(R.drawable.circle_question_index);
                            myButton.setText(bItemTempQuestion.getIndexDisplayName());
                            myButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                            myButton.setTextColor(mContext.getResources().getColor(R.color.dark_gray));

                            flaggedQuesDisplay.addView(myButton, TestDetailsPageAnsDisplay);

                            flaggedL = bItemTempQuestion.getIndexDisplayName() + ", ";
                        }
                    }
                    /**
                     * ****** attempted Questions Data ******
                     */
                    if (bItemTempQuestion.getIsAttempted()) {
                        attempted = attempted + attemptedL;
                        attempted1++;

                        Button myButton = new Button(mContext);
                        myButton.setBackgroundResource(R.drawable.circle_question_index);
                        myButton.setText(bItemTempQuestion.getIndexDisplayName());

                        myButton.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                        myButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                        answeredQuesDisplay.addView(myButton, TestDetailsPageAnsDisplay);
                        attemptedL = bItemTempQuestion.getIndexDisplayName()
                                + ", ";


                    } else {

                        Button myButton = new Button(mContext);
                        myButton.setBackgroundResource(R.drawable.circle_question_index);
                        myButton.setText(bItemTempQuestion.getIndexDisplayName());

                        myButton.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                        myButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                        unansweredQuesDisplay.addView(myButton, TestDetailsPageAnsDisplay);
                        unAttempted = unAttempted + unAttemptedL;
                        unattempted1++;
                        unAttemptedL = bItemTempQuestion.getIndexDisplayName()
                                + ", ";

                    }

                }

                flaggedL = flaggedL.replace(", ", "");
                unAttemptedL = unAttemptedL.replace(", ", "");
                attemptedL = attemptedL.replace(", ", "");
                flagged = flagged + flaggedL;
                unAttempted = unAttempted + unAttemptedL;

                if ((attempted + attemptedL).isEmpty()) {
                }
                if (unAttempted.isEmpty()) {
                }
                if (flagged.isEmpty()) {
                }

                tempSubmitDetailsContainer.addView(submitDetailsInfoSec);

                // The last section row hides its divider.
                if (i == sectionsList.size() - 1) {
                    // hide divider
                    submitDetailsInfoSec.findViewById(
                            R.id.test_details_submit_details_divider)
                            .setVisibility(View.GONE);

                }
                ((TextView) submitDetailsInfoSec.findViewById(R.id.test_details_submit_details_att)).setText(Integer.toString(attempted1));
                ((TextView) submitDetailsInfoSec.findViewById(R.id.test_details_submit_details_natt)).setText(Integer.toString(unattempted1));
                ((TextView) submitDetailsInfoSec.findViewById(R.id.test_details_submit_details_fq)).setText(Integer.toString(flagged1));
            }


        } else {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            RelativeLayout submitDetailsInfo = (RelativeLayout) inflater
                    .inflate(R.layout.test_details_submit_details,
                            tempSubmitDetailsContainer, false);
            QuestionSet bItemTempQuestion = null;

            /*
             * exam question data
             */
            String attempted = "";
            String unAttempted = "";
            String flagged = "";
            String attemptedL = "";
            String unAttemptedL = "";
            String flaggedL = "";
            int attempted1 = 0;
            int unattempted1 = 0;
            int flagged1 = 0;

            LinearLayout answeredQuesDisplay = (LinearLayout) submitDetailsInfo.findViewById(R.id.test_details_submit_details_att_tv_data);
            LinearLayout unansweredQuesDisplay = (LinearLayout) submitDetailsInfo.findViewById(R.id.test_details_submit_details_natt_tv_data);
            LinearLayout flaggedQuesDisplay = (LinearLayout) submitDetailsInfo.findViewById(R.id.test_details_submit_details_fq_tv_data);


            TestDetailsPageAnsDisplay.setMarginStart(10);
            for (int i = 0; i < handler.getQuestionData().size(); i++) {

                bItemTempQuestion = handler.getQuestionData().get(i);
                totalTime += bItemTempQuestion.getTimeTaken();
                if (bItemTempQuestion.isFlagged()) {
                    flagged = flagged + flaggedL;
                    flagged1++;
                    flaggedL = bItemTempQuestion.getIndexDisplayName() + ", ";

                    Button flaggedQuestions = new Button(mContext);
                    flaggedQuestions.setBackgroundResource(R.drawable.circle_question_index);
                    flaggedQuestions.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                    flaggedQuestions.setText(bItemTempQuestion.getIndexDisplayName());
                    flaggedQuestions.setTextColor(mContext.getResources().getColor(R.color.dark_gray));

                    flaggedQuesDisplay.addView(flaggedQuestions, TestDetailsPageAnsDisplay);

                }
                if (bItemTempQuestion
                        .getIsAttempted()) {
                    attempted = attempted + attemptedL;
                    attempted1++;


                    Button attemptedQuestion = new Button(mContext);
                    attemptedQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                    attemptedQuestion.setBackgroundResource(R.drawable.circle_question_index);
                    attemptedQuestion.setText(bItemTempQuestion.getIndexDisplayName());
                    attemptedQuestion.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                    answeredQuesDisplay.addView(attemptedQuestion, TestDetailsPageAnsDisplay);

                    attemptedL = bItemTempQuestion.getIndexDisplayName()
                            + ", ";
                } else {
                    Button unattemptedQuestion = new Button(mContext);
                    unattemptedQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                    unattemptedQuestion.setBackgroundResource(R.drawable.circle_question_index);
                    unattemptedQuestion.setText(bItemTempQuestion.getIndexDisplayName());
                    unattemptedQuestion.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                    unansweredQuesDisplay.addView(unattemptedQuestion, TestDetailsPageAnsDisplay);


                    unAttempted = unAttempted + unAttemptedL;
                    unattempted1++;
                    unAttemptedL = bItemTempQuestion.getIndexDisplayName()
                            + ", ";
                }


            }
            flaggedL = flaggedL.replace(", ", "");
            unAttemptedL = unAttemptedL.replace(", ", "");
            attemptedL = attemptedL.replace(", ", "");
            flagged = flagged + flaggedL;
            unAttempted = unAttempted + unAttemptedL;
            attempted = attempted + attemptedL;

            Log.e("att", ":::" + attempted + "***" + unAttempted + ",,,"
                    + flagged + ":::");
            if (attempted.isEmpty()) {
            }
            if (unAttempted.isEmpty()) {
            }
            if (flagged.isEmpty()) {
            }

            tempSubmitDetailsContainer.addView(submitDetailsInfo);
            submitDetailsInfo.findViewById(
                    R.id.test_details_submit_details_divider).setVisibility(
                    View.GONE);


            // setting data
            ((TextView) submitDetailsInfo.findViewById(R.id.test_details_submit_details_att))
                    .setText(Integer.toString(attempted1));
            ((TextView) submitDetailsInfo.findViewById(R.id.test_details_submit_details_natt))
                    .setText(Integer.toString(unattempted1));
            ((TextView) submitDetailsInfo.findViewById(R.id.test_details_submit_details_fq))
                    .setText(Integer.toString(flagged1));

        }


        // Total time rounds up only when its fraction is above 0.5, so 12.6 gives 13 and 12.5
        // gives 12.
        long totalTime_sec = (float) (totalTime - Math.floor(totalTime)) > 0.5 ? (long) Math.ceil(totalTime)
                : (long) Math.floor(totalTime);


        // Without a limit the time line is hidden; otherwise it shows the last tick text against
        // the total.
        if (totaltime.equalsIgnoreCase("No Time Limit")) {

            TextView timeLeft = (TextView) (examView.findViewById(R.id.test_disp_mod_test_details_test_duration));
            timeLeft.setText("Time Left: No Time Limit");
            timeLeft.setVisibility(View.GONE);
        } else {
            (((TextView) (examView.findViewById(R.id.test_disp_mod_test_details_test_duration)))).setText("Time Left: " + time + " out of " + totaltime);
        }

    }

    public static float convertPixelsToDp(float px, Context context) {
        // Pixels to dp at the device density: 90 px at 240 dpi gives 90 / 1.5 = 60 dp.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public String getTestRemaniningTime() {

        // Returns the countdown's displayed text, for example "12 mins 34 sec" or "No Time Limit".
        String time_left = (String) timerView.getText();
        return time_left;
    }

    public QuestionViewDialog getQuestionViewDialog() {
        return questionViewDialog;
    }

    /*
    * Shows the scribble pad drawer and swaps its handle image when it is opened or closed.
    */
    public void showScribbleDialog() {
        // Adds 30 pixels of right padding to the content, then reveals the drawer. The handle
        // image switches as the pad opens and closes.
        examView.findViewById(R.id.content_parent).setPadding(0, 0, 30, 0);
        SlidingDrawer scribble_drawer = (SlidingDrawer) examView.findViewById(R.id.scribble_container);
        scribble_drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                examView.findViewById(R.id.scribble_handle).setBackgroundResource(R.drawable.scribble_pad_handle_off);
            }
        });
        scribble_drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                examView.findViewById(R.id.scribble_handle).setBackgroundResource(R.drawable.scribble_pad_handle_on);
            }
        });
        scribble_drawer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A countdown timer class object used for elapsing the displayed time.
     *
     */
    public class CountDownTimerExam extends CountDownTimer {

        /**
         * milli holds the remaining time from the last tick, so getTimeRemaining returns 0 before
         * the first tick.
         */
        long milli, min;
        TextView timerView = null;

        public CountDownTimerExam(long millisInFuture, long countDownInterval,
                                  TextView timerView) {
            // Every construction here passes 1000, so onTick runs about once a second.
            super(millisInFuture, countDownInterval);
            this.timerView = timerView;
        }
        public long getTimeRemaining() {
            return milli;
        }
        @Override
        public void onTick(long millisUntilFinished) {
            long sec;

            // Formats whole minutes and the leftover seconds. 754000 ms is 754 s, 12 min and 754 -
            // 720 = 34, giving "12 mins 34 sec", the format loadOnResume parses back.
            sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);


            time = String.format(
                    "%d mins %d sec",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                    sec
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                            .toMinutes(millisUntilFinished)));
            timerView.setText(time);

            milli = millisUntilFinished;
            min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);

            // Once a minute in exam mode, persist the remaining time
            if (sec%60 == 0 && handler != null && handler.getMode() == 1) {
                // The key is the same time_left that startTestTimer() reads back on the next
                // start.
                SharedPreferences prefs = mActivity.getSharedPreferences("assessment_recentstate",
                        Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("time_left", millisUntilFinished);
                editor.commit();
            }

            if (min <= 5) {
                blinkText();
            }

        }

        /**
         * Called when five minutes or less of time are left
         */

        private void blinkText() {

            runAnimations();

        }

        private void runAnimations() {
            launchAnimation();
        }

        private void launchAnimation() {

        }

        @Override
        public void onFinish() {

            // Time up: the current answer is saved, the timer is cancelled and the test is
            // submitted with evaluation.
            RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons
                    .get(currentQuestionIndex);
            saveAttemptedAnswer(indexChild, currentQuestionIndex);

            cancel();


            isTimeUp();
        }

    }

    /**
     * Class responsible for presenting the exam submit feedback form
     *
     */
    public class SmileyDialogClass extends Dialog implements
            android.view.View.OnClickListener {
        public Activity activity;
        public Dialog smileyDailog;
        public boolean showToastMessage = false;

        /**
         * showToastMessage decides whether a success toast appears before submitting.
         */
        public SmileyDialogClass(Activity a, boolean showToastMessage) {
            super(a);
            activity = a;
            this.showToastMessage = showToastMessage;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The title feature must be requested before any content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.smiley_dialog);
            Button mButtonAngry = (Button) findViewById(R.id.btn_angry);
            Button mButtonOkay = (Button) findViewById(R.id.btn_okay);
            Button mButtonHappy = (Button) findViewById(R.id.btn_happy);
            Button mButtonExcited = (Button) findViewById(R.id.btn_excited);

            mButtonAngry.setOnClickListener(this);
            mButtonOkay.setOnClickListener(this);
            mButtonHappy.setOnClickListener(this);
            mButtonExcited.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // All four mood buttons submit; any other view only dismisses the dialog.
            int id = v.getId();
            switch (id) {
                case R.id.btn_angry:
                case R.id.btn_okay:
                case R.id.btn_happy:
                case R.id.btn_excited:
                    showToast();
                    break;
                default:
                    dismiss();
                    break;
            }
        }

        public void showToast() {
            // Dismisses the dialog, optionally shows the success toast, then runs a full evaluated
            // submit.
            if (showToastMessage)
                Toast.makeText(mContext,
                        "Test submitted successfully." +
                                " Redirecting to performance screen", Toast.LENGTH_LONG)
                        .show();
            dismiss();
            submit(true);
        }
    }

    /**
     * The below class is a framework part where the stem of Question in html format is rendered
     * using the processing logic such as mathjax.
     *
     */
    public class QuestionWebViewClient extends AltelinWebViewClient {

        private WebSettings mWebViewSettings;
        private QuestionViewDialog dialog;

        public QuestionWebViewClient(WebSettings webViewSettings,
                                     QuestionViewDialog  dialog) {
            // Keeps the popup's settings and dialog so the page callbacks can update them.
            mWebViewSettings = webViewSettings;
            this.dialog = dialog;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reveals the question web view and hides the blank placeholder once the page has
            // loaded.
            super.onPageFinished(view, url);

            dialog.findViewById(R.id.question_text).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.blank_lay).setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Re-enables JavaScript at every page start in the popup.
            super.onPageStarted(view, url, favicon);
            mWebViewSettings.setJavaScriptEnabled(true);
        }



    }

    /**
     * This class serves as the mediator between the assessment framework and the webview js engine.
     * @see WebView#addJavascriptInterface(Object, String).
     */
    class MCQHandler {
        String arrayCorrect;
        String arrayJumbledAnswers;
        String arrayQuestion;
        public String question_feedback;
        public String score;
        String finalQuestion;
        private String numberOrder;
        ProgressBar progress_bar;
        /**
         * Index into handler.getQuestionData() used by the save and get methods; setQuestion and
         * initialize set it.
         */
        public int questionNumber;
        public boolean attemptedReturned = false, linkedQuestion=false, previousQuestionCorrect=false;
        private String extraAttempted = null;
        private boolean explanationsMode = false;
        boolean isExplanationsView = false;
        private JSONArray ignoreCaseArray;
        String mathMLStyle = "";
		String html_data;
        JSONArray arrayAttempted = new JSONArray();
        /**
         * Input type for blanks, defaulting to "an"; setQuestion copies the question's own type
         * over it.
         */
        public String input_type = "an";

        /**
         * Error rate of the current question of the quiz, returned to the page.
         *
         */
        public float error_rate = 0;

        public int flaggedValue = 0;

        @JavascriptInterface
        public int getFlaggedValue() {
            return flaggedValue;
        }

        @JavascriptInterface
        public void setFlaggedValue(int value) {
            // Bridge methods run on a WebView background thread, so the flag toggle is posted to
            // the UI thread. The value passed in is not read: every call flips the current
            // question's flag.
            try {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View indexChild = tempQuestionIndexButtons
                                .get(currentQuestionIndex);
                        onFlagButtonClicked(questionSet);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 0/1 selection array for the current MCQ/TOF question, set by setQuestion from the stored
         * answer.
         */
        public JSONArray attemptedDataMCQTOF = new JSONArray();
        public boolean isSingleOptionSelect = false;
        public boolean isReviewModeMCQTOF =false;
        public JSONArray correctAnswer = new JSONArray();

        @JavascriptInterface
        public String getAttemptedDataMCQTOF() {

            return attemptedDataMCQTOF.toString();
        }

        @JavascriptInterface
        public boolean isReviewMode() {

            return isReviewModeMCQTOF;
        }

        @JavascriptInterface
        public boolean isSingleOptionSelectMCQTOF() {

            return isSingleOptionSelect;
        }

        @JavascriptInterface
        public String getCorrectDataMCQTOF() {

            return correctAnswer.toString();
        }
        public void start_rendering() {
            Log.e("render","start renderinggggggggggggggggggggggggggggggggggggggggggggg");
            // Posts setHtmlBody to the main web view on the UI thread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    webView.loadUrl("javascript:setHtmlBody()");
                }
            });
        }

        /**
         * Called as soon as the mathjax has finished loading. Dismisses the loading dialog and,
         * in exam mode, shows the current question where needed and starts the timer.
         *
         */

        @JavascriptInterface
        public void mathjaxLoaded(String style) {

            // Setting mathJaxLoaded is what opens onClick and lets submitHere proceed. Only the
            // listed exam types render here, and only when the first section has no guidelines to
            // show instead. The UI work is posted because bridge calls arrive off the main thread.
            mathJaxLoaded = true;

            Log.e("MCQHandler", "==========================body:::" + mathJaxLoaded);
            mathMLStyle = style;

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismissLoadingProgressDialog();

                    if (handler.getMode() == 1) {
                        String ty=handler.getParser().getExamType();
                        if((ty.equalsIgnoreCase("assessment-insti-tests")||
                                ty.equalsIgnoreCase("assessment-iit")||
                                ty.equalsIgnoreCase("assessment-practice-tests")||
                                ty.equalsIgnoreCase("assessment-inclass")||
                                ty.equalsIgnoreCase("assessment-olympiad")||
                                ty.equalsIgnoreCase("assessment-end-chapter-tests")||
                                ty.equalsIgnoreCase("assessment-subjective-test")) && !setFirstSectionGuideLinesButton()) {
                            setIndexButtonHighlight(currentQuestionIndex);
                            setQuestion();
                        }

                        // The timer start runs on every exam-mode load report; startTestTimer()
                        // itself refuses to build a second countdown.
                        startTestTimer();
                    }
                }
            });

        }

        @JavascriptInterface
        public void save_html_data(String body) {
            Log.e("MCQHandler", "==========================body:::"
                    + questionNumber);
            // Caches the page's rendered body on the question at questionNumber.
            handler.getQuestionData().get(questionNumber).mathml_body = body;
        }
        @JavascriptInterface
        // Saves Mathml style code to style
        public void save_style_data(String style) {
            Log.e("MCQHandler", "==========================style:::"
                    + questionNumber);

            // Caches the rendered style and marks the question as rendered, so the next
            // setQuestion uses setRenderedQuestion instead of rendering again.
            handler.getQuestionData().get(questionNumber).mathml_style = style;
            handler.getQuestionData().get(questionNumber).renderedMathML = true;
        }
        @JavascriptInterface
        // Loads Mathml format body and returns the mathml format html
        public String get_body() {
            Log.e("MCQHandler", "==========================get_html_body:::"
                    + questionNumber);

            // Builds the plain body of the question at questionNumber, with the rendered flag off.
            QuestionSet tempQuestion = handler.getQuestionData().get(questionNumber);
            String _stem = tempQuestion.getQuestionData().getQuestionValue();
            ArrayList<OptionData> options = tempQuestion.getQuestionData().getOptionList();
            ArrayList<String> optionsTextList = handler.getOptionsTextList();
            String html_body = "";

            html_body = handler.handleForMCQcumTOFsOnlyBody(options, optionsTextList,_stem,
                    false,"", "", tempQuestion.displayOptions);

            return html_body;
        }

        @JavascriptInterface
        // Returns the default for mathml style
        public String get_style() {
            // themeColor2 colours the question's left border and themeColor1 fills the container
            // background.
            String themeColor1 = "#00a9e0";
            String return_str = "body { margin:0 auto}#question{ width:100%; min-height:50px; height:auto; font-family:Arial, Helvetica, sans-serif; color:#000000; font-size:12.0pt;line-height:100%; border-left:"
                    + themeColor2
                    + " 4px solid;border-bottom:#e7e8e9 1px solid; padding:10px;}#container{ width:100%; min-height:50px;margin: 10px auto; background-color:"
                    + themeColor1
                    + "; margin-left:10px;vertical-align:middle;}.answers{ float: top left; min-height:30px; width:auto; background-color:#ffffff; border-top:#e7e8e9 1px solid; border-bottom:#e7e8e9 1px solid; font-family:Arial, Helvetica, sans-serif; color:#000000; font-weight:normal; font-size:12.0pt; line-height:120%; overflow:hidden; padding:10px;}.num_block{ float:left;width:auto;  padding:10px;display:inline-block;}.option{line-height: 30px;width: 30px;font-size:12.0pt;font-family:Arial, Helvetica, sans-serif; color:#ffffff; font-weight:normal;text-align: center;text-transform: uppercase;border-radius: 1000px;border: 1px solid #ffffff;}";

            return return_str;
        }

        @JavascriptInterface
        // Returns the Mathml style content
        public String rendered_style() {

            QuestionSet tempQuestion = handler.getQuestionData().get(questionNumber);

            // Returns the cached rendered style, or an empty string before the page has saved one.
            return tempQuestion.renderedMathML ? tempQuestion.mathml_style
                    : "";

        }
        @JavascriptInterface
        public String getHighLightColor() {
            return themeColor2;
        }

        @JavascriptInterface
        public String getDefaultColor() {
            // The default colour is the theme colour on one build and a fixed blue on all others.
            return Constants.BUILD_NAME == BuildName.GT ? themeColor2 : "#00a9e0";
        }

        @JavascriptInterface
        // Returns the Mathml html content
        public String rendered_body() {

            QuestionSet tempQuestion = handler.getQuestionData().get(questionNumber);

            return tempQuestion.renderedMathML ? tempQuestion.mathml_body : "";
        }
        @JavascriptInterface
        public void initialize(String question, String jsonObj, int i) {
            // Stores the question HTML, the answers JSON and the question index for the page to
            // read back.
            arrayJumbledAnswers = new String();
            arrayJumbledAnswers = jsonObj;
            finalQuestion = question;
            questionNumber = i;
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

        @JavascriptInterface
        public String getIfIgnoreCase() {
            // Returns the flags stored by setAnswerToJSforFIB for the current blanks question.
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

        @JavascriptInterface
        public boolean getExplanationsView() {
            return isExplanationsView;
        }

        @JavascriptInterface
        public String getQuestionNumber() {

            // Two-digit 1-based number: index 6 gives "07" and index 11 gives "12".
            return "" + (questionNumber + 1 >= 10 ? (questionNumber + 1)
                    : ("0" + (questionNumber + 1)));
        }

        @JavascriptInterface
        public void setAnswerToJSforFIB(String answer, JSONArray ignoreArray) {
            extraAttempted = answer;
            ignoreCaseArray = ignoreArray;

        }
        @JavascriptInterface
        public void getAttemptedAnswersFromJS() {

            // Raises the handler's updated flag before asking the page to save;
            // saveAttemptedAnswer waits for that flag to clear.
            handler.setUpdated(true);

            webView.loadUrl("javascript:saveAttemptedAnswers()");
            Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
        }

        @JavascriptInterface
        public void setAttemptedAnswers(String[] attemptedArr, String Num, boolean isFIB) {

            Log.d("setAttemptedAnswers", "setAttemptedAnswers");


            // Copies the page's answers into a JSON array string for the handler.
            arrayAttempted = new JSONArray();
            for (int i = 0, l = attemptedArr.length; i < l; i++) {
                arrayAttempted.put(attemptedArr[i]);
            }
            String attempted = arrayAttempted.toString();


            // Mode 3 marks the answer as returned from the page and mode 1 does not; other modes
            // keep the previous value.
            if(handler.getMode() == 3)
                attemptedReturned = true;
            else if(handler.getMode() == 1)
                attemptedReturned = false;


            int qno;

            // The page sends the padded number from getQuestionNumber. A leading 0 keeps only the
            // second digit, so "07" becomes 7 and "12" stays 12. The handler gets the 0-based
            // index.
            if (Num.charAt(0) == '0') {
                Num = Num.charAt(1) + "";
                qno = Integer.parseInt(Num);
            } else
                qno = Integer.parseInt(Num);
            handler.setAttemptedFromJS(attempted, attemptedReturned, qno - 1, isFIB);

        }

        @JavascriptInterface

        public void setAttemptedAnswersMCQTOF(int[] attemptedArr) {

            // Turns the page's 0/1 array into an answer string, stores it on the question and
            // lowers the updated flag, which releases the wait in saveAttemptedAnswer.
            String contructedAnswerMCQTOF = constructAnswerStringMCQTOF(attemptedArr);
            handler.getQuestionData().get(questionNumber).setAttemptedAnswer(contructedAnswerMCQTOF,false);

            handler.setUpdated(false);
        }


        @JavascriptInterface
        public void getAttemptedAnswersMCQTOF() {

            handler.setUpdated(true);

            // Asks the page to report its MCQ/TOF selection, which arrives through
            // setAttemptedAnswersMCQTOF.
            webView.loadUrl("javascript:saveAttemptedAnswersMCQTOF()");
            Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
        }
        /**
         * Returns the linked type of current question to check if the current question
         * has any constraint based on previous question.
         *
         */

        @JavascriptInterface
        public boolean isLinkedQuestion() {
            return linkedQuestion;
        }

        /**
         * Returns the result of previous question to check if the current question
         * can be attempted.
         *
         */
        @JavascriptInterface
        public boolean isPreviousQuestionCorrect() {
            return previousQuestionCorrect;
        }

        @JavascriptInterface
        public float getErrorRate() {
            return error_rate;

        }


        @JavascriptInterface

        // Receives the score from the page and logs it
        public void setScoreFromJS(String score, boolean SHOWANSSOL) {
            // "3/5" splits into "3" and "5"; an empty score leaves both at "0".
            String _score = "0", _ansPercent = "0";
            if (!score.isEmpty()) {
                _score = score.split("/")[0];
                _ansPercent = score.split("/")[1];
            }
            Log.d("SCORE FIB FIB", score + " : " + _score);
        }
    }

    // JavaScript bridge that the web view calls to read and save question, explanation,
    // style and attempted-answer data for the multiple choice and explanation slider.
    class MCQExpSliderHandler {

        public int questionNumber;
        public String score;
        public String question_feedback;
        String finalQuestion;
        String arrayQuestion;
        String arrayCorrect;
        String arrayJumbledAnswers;
        ProgressBar progress_bar;
        JSONArray arrayAttempted = new JSONArray();
        public boolean attemptedReturned = false;
        private String extraAttempted = null; // for fill in the blanks
        private String numberOrder;
        private JSONArray ignoreCaseArray; // for fill in the blanks
        private boolean explanationsMode = false;
        boolean isExplanationsView = false; // for fill in the blanks
        public boolean linkedQuestion = false;
        public boolean previousQuestionCorrect = false;
        public String input_type = "an";
        public float error_rate = 0;
        /**
         * One-shot flag: get_explanation sets it and get_exp_body clears it after returning the
         * full solution.
         */
        public boolean isFullExplanationCLicked = false;
        /**
         * Index of the last solution step shown; setQuestion and the solution button reset it to
         * 0.
         */
        public int stepByStepCount;
        String html_data;
        String mathMLStyle = "";
        @JavascriptInterface
        public String getHighLightColor() {
            return themeColor2;
        }
        @JavascriptInterface
        public String getDefaultColor() {
            return "#00a9e0";
        }
        @JavascriptInterface
        public void start_rendering(){
            Log.e("render", "start renderinggggggggggggggggggggggggggggggggggggggggggggg");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:setHtmlBody()");
                }
            });
        }
        @JavascriptInterface

        public void mathjaxLoaded(String mathMLStyleTemp) {
            // Marks the drawer page as loaded. The question is rendered only when the question
            // page has also reported, whichever comes last.
            mathJaxExpSliderLoaded = true;
            this.mathMLStyle = mathMLStyleTemp;
            if (mathJaxQuesLoaded && mathJaxExpSliderLoaded){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setQuestion();
                    }
                });

            }


        }

        @JavascriptInterface
        public void save_html_data(String data){
            Log.e("MCQHandler", "==========================body:::"+questionNumber);
            handler.getQuestionData().get(questionNumber).mathml_body = data;
        }
        @JavascriptInterface
        public void setLinkedQuestion(boolean linkedQuestion, boolean previousQuestionCorrect) {
            this.linkedQuestion = linkedQuestion;
            this.previousQuestionCorrect = previousQuestionCorrect;
        }
        @JavascriptInterface
        public void save_style_data(String data){
            Log.e("MCQHandler", "==========================style:::"+questionNumber);
            handler.getQuestionData().get(questionNumber).mathml_style = data;
            handler.getQuestionData().get(questionNumber).renderedMathML=true;
        }
        @JavascriptInterface
        public String get_body(){
            Log.e("MCQHandler", "==========================get_html_body:::"+questionNumber);
            QuestionSet set = handler.getQuestionData().get(questionNumber);
            String question = set.getQuestionData().getQuestionValue();
            ArrayList<OptionData> opd = set.getQuestionData().getOptionList();
            ArrayList<String> optionsTextList = handler.getOptionsTextList();
            String finalQuestion = handler.handleForMCQcumTOFsOnlyBody(opd, optionsTextList,
                    question, false, "", "", set.displayOptions);
            return finalQuestion;
        }
        @JavascriptInterface
        public String get_hint_body(){
            // Returns the hint prefixed with a line break, or an empty string when there is none.
            String html = "";
            QuestionSet set = handler.getQuestionData().get(questionNumber);
            if (set.getHint()!=null) { html+="<br/>"+set.getHint();}
            return html;
        }
        @JavascriptInterface
        public String get_answer_body(){
            String html = "";
            QuestionSet set = handler.getQuestionData().get(questionNumber);
            if (set.getActualAnswer()!=null) { html+="<br/>"+set.getActualAnswer();}
            return html;
        }
        @JavascriptInterface
        public String getStepByStepExplanation()
        {
            // Advances to the next step unless already on the last, then returns every step up to
            // it, with a check mark after the final one. For three steps and a count of 0, the
            // first call returns steps 1 and 2, and the next returns all three with the mark.
            String html = "";
            QuestionSet set = handler.getQuestionData().get(questionNumber); // question
            String[] stepsSolution = set.getSolution().split("#!");

            if(stepByStepCount<stepsSolution.length-1) {
                stepByStepCount++;
            }
            int i = 0;
            while (i<=stepByStepCount && i<stepsSolution.length){
                html += "<br/><p>" + stepsSolution[i] + "</p>";
                if(i == stepsSolution.length-1)
                    html+= "<span style=\"font-size:32px; color:green;\">&#10004;</span>";//0x2714 green &#10004; red &#10006;
                i++;
            }
            return html;
        }
        @JavascriptInterface
        public String get_exp_body(){
            // Shows the step buttons only when the solution has two or more steps. Normally it
            // returns the first step. After get_explanation it returns the whole solution with
            // separators turned into paragraph breaks, plus a check mark.
            String html = "";
            QuestionSet set = handler.getQuestionData().get(questionNumber); // question
            String solution = set.getSolution();
            if (set.getSolution()!=null) {
                String[] stepsSolution=solution.split("#!");
                if(stepsSolution.length>=2) {
                    mNextStepBtn.setVisibility(View.VISIBLE);
                    mFullExpBtn.setVisibility(View.VISIBLE);
                }
                else {
                    mNextStepBtn.setVisibility(View.GONE);
                    mFullExpBtn.setVisibility(View.GONE);
                }
                html+="<br/>";

                if(isFullExplanationCLicked) {
                    html+=solution.replace("#!","<p><br/></p>");
                    html+="<span style=\"font-size:32px; color:green;\">&#10004;</span>";//0x2714 green &#10004; red &#10006;
                    isFullExplanationCLicked =false;
                }
                else{
                    html += stepsSolution[0];
                }
            }
            return html;
        }
        @JavascriptInterface
        public String get_explanation()
        {
            // Requests the full solution through get_exp_body.
            isFullExplanationCLicked = true;
            String html=get_exp_body();
            return  html;
        }
        @JavascriptInterface
        public String get_style(){
            // Same style as the main bridge: the highlight colour for the left border and the
            // default colour for the container.
            String color = getHighLightColor();
            String color2=getDefaultColor();
            String html ="body { margin:0 auto}#question{ width:100%; min-height:50px; "
                    + "height:auto; font-family:Arial, Helvetica, sans-serif; "
                    + "color:#000000; font-size:12.0pt;"
                    + "line-height:100%; border-left:"+color+" 4px solid;"
                    + "border-bottom:#e7e8e9 1px solid; padding:10px;}#container{ width:100%; min-height:50px;margin: 10px auto; background-color:"+color2+"; margin-left:10px;vertical-align:middle;}" +
                    ".answers{ float: top left; min-height:30px; "
                    + "width:auto; background-color:#ffffff; border-top:#e7e8e9 1px solid; "
                    + "border-bottom:#e7e8e9 1px solid; font-family:Arial, Helvetica, sans-serif; "
                    + "color:#000000; font-weight:normal; font-size:12.0pt; line-height:120%; "
                    + "overflow:hidden; padding:10px;}"
                    + ".num_block{ float:left;"
                    + "width:auto;  padding:10px;display:inline-block;}.option{"
                    + "line-height: 30px;width: 30px;font-size:12.0pt;"
                    + "font-family:Arial, Helvetica, sans-serif; color:#ffffff; "
                    + "font-weight:normal;text-align: center;text-transform: uppercase;border-radius: "
                    + "1000px;border: 1px solid #ffffff;}";
            return html;
        }
        @JavascriptInterface
        public String rendered_style(){
            QuestionSet set = handler.getQuestionData().get(questionNumber);
            if (set.renderedMathML)
                return set.mathml_style;
            else
                return "";
        }
        @JavascriptInterface
        public String rendered_body(){
            QuestionSet set = handler.getQuestionData().get(questionNumber);
            if (set.renderedMathML)
                return set.mathml_body;
            else
                return "";
        }
        /**
         * stores the question, the jumbled options and the question number for the webview
         * @param finalQuestion  question
         * @param jsonObj JSON having correct answers and incorrect answers
         * @param qno question number
         */
        @JavascriptInterface
        public void initialize(String finalQuestion, String jsonObj,int qno) {
            arrayJumbledAnswers = new String();
            arrayJumbledAnswers = jsonObj;
            this.finalQuestion = finalQuestion;
            questionNumber = qno;
        }


        /**
         * Get the question
         *
         * @return finalQuestion
         */
        @JavascriptInterface
        public String getQuestion() {
            return finalQuestion;
        }

        /**
         * gets the Number order which gives the random order
         *
         * @return numberOrder
         */
        @JavascriptInterface
        public String getNumberOrder() {
            return numberOrder;
        }

        /**
         * gets the Options in the jumbled form
         *
         * @return arrayJumbledAnswers
         */
        @JavascriptInterface
        public String getOptionsJumbledJSONData() {
            return arrayJumbledAnswers;
        }

        /**
         * gets the extra attempted answer for fill in the blanks
         *
         * @return extraAttempted
         */
        @JavascriptInterface
        public String getExtraAttempted(){
            return extraAttempted;
        }

        /**
         * gets the ignore-case flags for fill in the blanks as JSON
         *
         * @return ignoreCaseArray
         */
        @JavascriptInterface
        public String getIfIgnoreCase() {
            Log.d("ignoreCaseArray", ignoreCaseArray.toString());
            return ignoreCaseArray.toString();
        }

        /**
         * gets the input type for question like mcq, fill in the blanks
         *
         * @return input_type
         */
        @JavascriptInterface
        public String getInputType() {
            return input_type;
        }

        /**
         * gets whether explanations mode is on
         *
         * @return explanationsMode
         */
        @JavascriptInterface
        public boolean getExplanationsMode() {
            return explanationsMode;
        }

        /**
         * gets whether Explanations view is visible or not
         *
         * @return isExplanationsView
         */
        @JavascriptInterface
        public  boolean getExplanationsView() {
            return isExplanationsView;
        }

        /**
         * gets the question number
         *
         * @return questionNumber
         */
        @JavascriptInterface
        public String getQuestionNumber() {
            int qnum = questionNumber + 1;
            if (qnum >= 10)
                return ""+qnum;

            return ("0"+qnum);
        }

        /**
         * sets the answer and the ignore-case flags for fill in the blanks
         */
        @JavascriptInterface
        public void setAnswerToJSforFIB(String answer, JSONArray arrIgnoreCase) {
            extraAttempted = answer;
            ignoreCaseArray = arrIgnoreCase;
        }

        /**
         * Marks the handler updated and asks the web view to save the attempted answers
         */
        @JavascriptInterface
        public void getAttemptedAnswersFromJS() {
            handler.setUpdated(true);
            webView.loadUrl("javascript:saveAttemptedAnswers()");
            Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
        }

        /**
         * Sets the attempted answers using Javascript
         *
         * @param attemptedArray the array of attempted answer passed from JavaScript
         * @param questionNum Question number to be saved
         * @param isFIB the boolean true means it is FIB and false means it is not Fill in the Blanks question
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
            if (AssessmentFrameworkFragment.this.handler.getMode() == 3) {
                attemptedReturned = true;
            } else if (AssessmentFrameworkFragment.this.handler.getMode() == 1) {
                attemptedReturned = false;
            }
            int qno;
            // "07" becomes 7 and "12" stays 12; the handler receives that number minus one.
            if (questionNum.charAt(0) == '0') {
                String qNum = "" + questionNum.charAt(1);
                qno = Integer.parseInt(qNum);
            } else {
                qno = Integer.parseInt(questionNum);
            }
            handler.setAttemptedFromJS(attempted, attemptedReturned, qno - 1, isFIB);
        }

        /**
         * Gets boolean if question is linked to other question
         *
         * @return boolean isLinked
         */
        @JavascriptInterface
        public boolean isLinkedQuestion() {
            return linkedQuestion;
        }

        /**
         * Gets boolean if the previous linked question was answered correctly
         *
         * @return boolean previousQuestionCorrect
         */
        @JavascriptInterface
        public boolean isPreviousQuestionCorrect() {
            return previousQuestionCorrect;
        }

        /**
         * get error rate of designed question
         *
         * @return  float error_rate
         */
        @JavascriptInterface
        public float getErrorRate(){
            return error_rate;
        }

        /**
         * Receives the score from JavaScript and logs it
         *
         * @param score score of the evaluated question
         * @param isEvaluate unused
         */
        @JavascriptInterface
        public void setScoreFromJS(String score, boolean isEvaluate) {
            String scoreActual;
            String totalScore;
            // The score arrives as actual/total.
            if (!score.isEmpty()) {
                scoreActual = score.split("/")[0];
                totalScore = score.split("/")[1];
            }
            else
                scoreActual = "0";

            Log.d("SCORE FIB FIB", score + " : " + scoreActual);
        }



    }

    /**
     * Bridge for a review page. isReviewMode always returns true, answers are not stored in mode
     * 2, and the first render waits until both the question page and the drawer page have loaded.
     */
    class MCQExpQuestionHandler{
        String mathMLStyle = "";
        JSONArray arrayAttempted =new JSONArray();
        String arrayQuestion;
        String finalQuestion;
        String arrayCorrect;
        public boolean attemptedReturned = false;
        String html_data;
        private String extraAttempted = null;
        private boolean explanationsMode = false;
        boolean isExplanationsView=false;
        private String numberOrder;
        public int questionNumber;
        ProgressBar progress_bar;
        public String question_feedback;
        public String score;
        String arrayJumbledAnswers;
        private JSONArray ignoreCaseArray;
        public boolean linkedQuestion = false;
        public boolean previousQuestionCorrect = false;
        public String input_type = "an";
        public float error_rate = 0;
        public JSONArray attemptedDataMCQTOF = new JSONArray();
        public boolean isSingleOptionSelect = false;
        public JSONArray correctAnswer = new JSONArray();
        @JavascriptInterface
        public String getAttemptedDataMCQTOF(){
            return attemptedDataMCQTOF.toString();
        }
        @JavascriptInterface
        public boolean isReviewMode(){
            return true;
        }

        @JavascriptInterface
        public boolean isSingleOptionSelectMCQTOF(){
            return isSingleOptionSelect;
        }

        @JavascriptInterface
        public String getCorrectDataMCQTOF(){
            return correctAnswer.toString();
        }

        @JavascriptInterface
        public String getHighLightColor() {
            return themeColor2;
        }

        @JavascriptInterface
        public String getDefaultColor() {
            return Constants.BUILD_NAME==BuildName.GT ? themeColor2 : "#00a9e0";
        }


        @JavascriptInterface
        public void start_rendering() {
            com.altelin.android.lib.utils.Log.e("render", "start renderinggggggggggggggggggggggggggggggggggggggggggggg");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:setHtmlBody()");
                }
            });
        }

        @JavascriptInterface
        public void mathjaxLoaded(String mathMLStyleTemp) {
            // Marks the question page loaded. Once the drawer page has loaded too, it shows the
            // first section's guidelines, or else highlights and renders question 0.
            mathJaxQuesLoaded = true;
            mathMLStyle = mathMLStyleTemp;
            if (mathJaxQuesLoaded && mathJaxExpSliderLoaded) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!setFirstSectionGuideLinesButton()) {
                            setIndexButtonHighlight(0);
                            setQuestion();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void save_html_data(String data) {
            com.altelin.android.lib.utils.Log.e("MCQHandler", "==========================body:::" + questionNumber);


            // Caches the rendered body on the question at questionNumber, as the other bridges do.
            handler.getQuestionData().get(questionNumber).mathml_body = data;
        }

        @JavascriptInterface
        public void save_style_data(String data) {
            com.altelin.android.lib.utils.Log.e("MCQHandler", "==========================style:::" + questionNumber);

            handler.getQuestionData().get(questionNumber).mathml_style = data;
            handler.getQuestionData().get(questionNumber).renderedMathML=true;
        }

        @JavascriptInterface
        public String get_body() {
            com.altelin.android.lib.utils.Log.e("MCQHandler", "==========================get_html_body:::" + questionNumber);

            QuestionSet questionSet= handler.getQuestionData().get(questionNumber);

            String question = questionSet.getQuestionData().getQuestionValue();

            ArrayList<OptionData> opd;
            opd = questionSet.getQuestionData().getOptionList();
            ArrayList<String> optionsTextList = handler.getOptionsTextList();

            String finalQuestion = handler.handleForMCQcumTOFsOnlyBody(opd, optionsTextList, question, false, "", "", questionSet.displayOptions);
            return finalQuestion;
        }

        @JavascriptInterface
        public String get_exp_body() {

            // Explanation text of the question at questionNumber, or an empty string when it is
            // missing.
            String finalQuestion="";
            QuestionSet questionSet= handler.getQuestionData().get(questionNumber);
            if(questionSet.getExplanation() !=null && questionSet.getExplanation().getExplanationData()!=null && !questionSet.getExplanation().getExplanationData().isEmpty())
                finalQuestion=questionSet.getExplanation().getExplanationData();


            return finalQuestion;
        }

        @JavascriptInterface
        public String get_style() {

            String highlightColor=themeColor2;
            String defaultColor="#00a9e0";
            String style = "body { margin:0 auto}" +
                    "#question{ width:100%; min-height:50px; height:auto; font-family:Arial, Helvetica, sans-serif; color:#000000; font-size:12.0pt;line-height:100%; border-left:"+ highlightColor+" 4px solid;border-bottom:#e7e8e9 1px solid; " +
                    "padding:10px;}" +
                    "#container{ width:100%; min-height:50px;margin: 10px auto; background-color:"+defaultColor+ "; margin-left:10px;vertical-align:middle;}" +
                    ".answers{ float: top left; min-height:30px; width:auto; background-color:#ffffff; border-top:#e7e8e9 1px solid; " +
                    "border-bottom:#e7e8e9 1px solid; font-family:Arial, Helvetica, sans-serif; color:#000000; font-weight:normal; font-size:12.0pt; " +
                    "line-height:120%; overflow:hidden; padding:10px;}" +
                    ".num_block{ float:left;width:auto;  padding:10px;display:inline-block;}" +
                    ".option{line-height: 30px;width: 30px;font-size:12.0pt;font-family:Arial, Helvetica, sans-serif; color:#ffffff; font-weight:normal;text-align: center;text-transform: uppercase;border-radius: 1000px;border: 1px solid #ffffff;}";

            return style;
        }

        @JavascriptInterface
        public String rendered_style() {
            QuestionSet questionSet= handler.getQuestionData().get(questionNumber);
            return questionSet.renderedMathML ? questionSet.mathml_style : "";
        }

        @JavascriptInterface
        public void setLinkedQuestion(boolean linkedQuestion, boolean previousQuestionCorrect) {
            this.linkedQuestion = linkedQuestion;
            this.previousQuestionCorrect = previousQuestionCorrect;
        }

        @JavascriptInterface
        public String rendered_body() {
            QuestionSet questionSet = handler.getQuestionData().get(questionNumber);
            return questionSet.renderedMathML ? questionSet.mathml_body : "";
        }



        @JavascriptInterface
        public void initialize(String finalQuestion,String jsonObj, int qno) {

            arrayJumbledAnswers =new String();

            this.arrayJumbledAnswers = jsonObj;
            this.finalQuestion=finalQuestion;
            this.questionNumber=qno;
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
        @JavascriptInterface
        public String getIfIgnoreCase(){
            com.altelin.android.lib.utils.Log.d("ignoreCaseArray", ignoreCaseArray.toString());
            return ignoreCaseArray.toString();
        }

        @JavascriptInterface
        public String getInputType(){
            return input_type;
        }
        @JavascriptInterface
        public boolean getExplanationsMode(){

            return explanationsMode;

        }
        @JavascriptInterface
        public boolean getExplanationsView(){

            return  isExplanationsView;

        }
        @JavascriptInterface
        public String getQuestionNumber() {

            // Same padding as the other bridges: 1-based and two digits, such as "07" or "12".
            String qno= ""+(questionNumber+1);

            // one-based, padded to two digits
            if(Integer.parseInt(qno)>= 10)
                qno= ""+qno;
            else
                qno= "0"+qno;

            return qno;

        }

        @JavascriptInterface
        public void setAnswerToJSforFIB(String answer, JSONArray arrIgnoreCase) {
            extraAttempted = answer;
            ignoreCaseArray = arrIgnoreCase;
        }

        @JavascriptInterface
        public void getAttemptedAnswersFromJS() {
            handler.setUpdated(true);
            webView.loadUrl("javascript:saveAttemptedAnswers()");
            com.altelin.android.lib.utils.Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");

        }

        @JavascriptInterface
        public void setAttemptedAnswers(String[] attemptedArray,String questionNum, boolean isFIB)
        {

            com.altelin.android.lib.utils.Log.d("setAttemptedAnswers", "setAttemptedAnswers");
            arrayAttempted =new JSONArray();
            int len = attemptedArray.length;
            for (int i = 0; i < len; i++) {
                arrayAttempted.put(attemptedArray[i]);

            }

            String attempted = arrayAttempted.toString();
            // Mode 2 stores nothing and returns before parsing the number.
            if (handler.getMode() == 3)
                attemptedReturned = true;
            else if (handler.getMode() == 1)
                attemptedReturned = false;
            else if (handler.getMode() == 2)
                return;

            int qno;
            if(questionNum.charAt(0) == '0') {
                String qNum = "" + questionNum.charAt(1);
                qno = Integer.parseInt(qNum);
            }
            else
                qno = Integer.parseInt(questionNum);

            handler.setAttemptedFromJS(attempted, attemptedReturned, qno - 1, isFIB);


        }


        @JavascriptInterface
        public boolean isLinkedQuestion(){
            return linkedQuestion;
        }

        @JavascriptInterface
        public boolean isPreviousQuestionCorrect(){
            return previousQuestionCorrect;
        }
        @JavascriptInterface
        public float getErrorRate(){
            return error_rate;
        }

        @JavascriptInterface
        public void setScoreFromJS(String score, boolean isEvaluate) {
            String scoreActual = "0";
            if (!score.isEmpty()) {
                scoreActual = score.split("/")[0];
                String total = score.split("/")[1];
            }
            com.altelin.android.lib.utils.Log.d("SCORE FIB FIB", score + " : " + scoreActual);

        }
    }

    /**
     * Spinner adapter that only recolours the section name text per build; every constructor
     * passes straight to ArrayAdapter.
     */
    class CustomSectionAdapter extends ArrayAdapter<CharSequence> {

        public CustomSectionAdapter(Context context,
                                    int textViewResourceId, CharSequence[] objects) {
            super(context, textViewResourceId, objects);
        }

        public CustomSectionAdapter(Context context, int resource,
                                    int textViewResourceId, CharSequence[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        public CustomSectionAdapter(Context context, int resource,
                                    int textViewResourceId, List<CharSequence> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        public CustomSectionAdapter(Context context, int resource,
                                    int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        public CustomSectionAdapter(Context context, int textViewResourceId,
                                    List<CharSequence> objects) {
            super(context, textViewResourceId, objects);
        }

        public CustomSectionAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ArrayAdapter builds drop-down rows through getDropDownView, not this method, so only
            // the closed spinner view gets this colour.
            View view = super.getView(position, convertView, parent);
            if (view != null) {
                TextView temp = (TextView) view.findViewById(R.id.section_spinner_item_textview);
                if (temp != null) {
                    if (Constants.BUILD_NAME == BuildName.GT)
                        temp.setTextColor(Color.BLACK);
                    else
                        temp.setTextColor(Color.WHITE);
                }
            }

            return view;
        }

    }

}
