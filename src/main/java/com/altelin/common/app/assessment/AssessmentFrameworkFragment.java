package com.altelin.common.app.assessment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.dialogs.QuestionViewDialog;
import com.altelin.common.app.assessment.handlers.AssessmentHandler;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fragment that runs one assessment screen. The host activity must implement
 * OnExamSubmittedListener, and a handler with a parser must be supplied, or the screen closes
 * itself in onActivityCreated.
 */
@SuppressLint("WrongViewCast,ValidFragment")
public class AssessmentFrameworkFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
		HintsSubmitDialog.DialogCommInterface {
    IAssessmentHandler handler;

	public interface OnExamSubmittedListener {
		public void OnExamSubmitted(boolean examstatus);

		public void OnExitAssessment();
	}

	private ImageButton testInstructionsButton;

	protected static ArrayList<Section> sectionsList;

	protected int totalQuestions = 0;
	protected int currentQuestionIndex = 0;

	QuestionSet questionSet;
	protected LinearLayout indexQuestionsLayout;
	public static String gtBlueColor = "#b68bbe";

	boolean c1Selected = false, c2Selected = false, c3Selected = false, c4Selected = false, c5Selected = false, c6Selected = false;

	protected ArrayList<View> optionsButtonsList;
	protected ImageButton gotoNextQues;
	protected ImageButton gotoPrevQues;

	protected ImageView timeClock;
	protected Button btnHint;
	protected Button btnSubmit;
	protected Button btnReset;
	protected Button btnShow;
	protected Button btnPause;
	protected ImageButton btnFlag;
	protected ImageButton btnNext;
	protected ImageButton btnPrev;
	public CountDownTimer timerCountDown;
	protected AltelinWebView instructionsWebView;

	protected ImageButton exitAssessment;
	protected RelativeLayout option1;
	protected RelativeLayout option2;
	protected RelativeLayout option3;
	protected RelativeLayout option4;
	protected RelativeLayout option5;
	protected RelativeLayout option6;

	protected SlidingDrawer explanations_slider;

	protected GestureDetector gesturedetector;
	private Button btnGuidelines;
	protected LinearLayout testGuideLinesButton;
	protected LinearLayout testSectionGuideLinesButton;


	protected WebView webViewSectionGuideLines;
	private LinearLayout mtimeLeftContainer;
	private LinearLayout timeLeftView;
	private TextView timerView;
	private TextView totaltimerView;
	TextView attempted;
	private String time;
	private String totaltime;
	private LinearLayout mTestDetailsTextView;
	private ProgressDialog mLoadingProgressDialog;
	private String versionNumber;
	private LinearLayout mTestDetailsContainer;
	protected AltelinWebView webView;
	protected AltelinWebView webViewDaD;
	private InputMethodManager inputMethodManager;
	int questionFormatType = -1;
	long timeLeftAtStart = -1;

	public MCQHandler tempHandler;
	protected ImageButton mSubmitButtonExpander;
	protected boolean isDragMode = false;
    protected Spinner spinnerSections;
    int timeTaken = 0;
    OnExamSubmittedListener mListener;
	private boolean isTestDetailsExpanded;
	View examView;
	protected Animation anim_2;
	private int[] timeSpentOnSectionInstructions;

	AssessmentHandler.JSHandler handlerJS;
	HintsSubmitDialog newHintsSubmitDialog;
	Timer timer;

	int sectionIndex = 0;
	int sectionsLength = 0;
	int NO_OF_BLINKS = 10;

	String answerdString = "";
	String urlForDialog = "";
	String dataForDialog = "";
	String historyUrlForDialog = "";
	private Activity mActivity;
	private boolean isPause = false;
	private boolean showRetakeResumeDialog = false;

	protected boolean isPausedAllowed = false;

	Cursor cursorPaused = null;

	int count = 0;

	private QuestionViewDialog questionViewDialog = null;

	private AltelinWebView explSliderContentWebView = null;
	private MCQExpSliderHandler explanationSliderHandler = null;
	public boolean mathJaxExpSliderLoaded = false;
	public boolean mathJaxQuesLoaded = false;
	protected boolean indexLayoutButtonClicked = false;
	protected ArrayList<Integer> sectionEndIndices = new ArrayList<Integer>();
	private boolean isTimeVisible = false;

	public boolean mathJaxLoaded = false;

	public boolean containerLoadTimeOut = false;

	protected HorizontalScrollView inflaterScrollView;

	public Drawable gtIndexButtonInActive = null;

	public Drawable gtIndexButtonActive = null;

	public Drawable gtAttemptedBG = null;

	private Button mFullExpBtn;

	private Button mNextStepBtn;

	private String resetColor;

	private int noOfSectionGuidelines = 0;

	protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<Integer, View>();

	protected boolean presentQuestionIndexButtonGuideLines = false;

	protected boolean presentQuestionIndexButtonGuideLines1 = false;

	protected int lastGuideIndexButtonClicked = -1;

	private DisplayMetrics displayMetrics = null;

	public boolean firstQuestionRendered = false;

	public String themeColor2 = "#003865";
	public long startQuestionTime = 0;
	public long startInstructionTime = 0;
	public Boolean isQuestionTimerRunning = false;
	public long endQuestionTime = 0;

	public boolean webViewLoadingStopped = false;

	public boolean isFirstAttempt = true;

	int mStackLevel = 0;
	int inflaterScrollWidth = 0;
	int inflaterScrollHeight = 0;



	/**
	 * Leaves handler null, so onActivityCreated finishes the activity without showing anything.
	 */
	public AssessmentFrameworkFragment() {
	}

	public AssessmentFrameworkFragment(IAssessmentHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		Log.d("OnAttach", "ONATTACH");
		// Assets and system services are read through the application context, so they stay
		// reachable after the activity goes away.
		mContext = activity.getApplicationContext();
		try {
			mListener = (OnExamSubmittedListener) activity;
		} catch (ClassCastException e) {
			// The cast failure is rethrown with the activity name so a wrongly wired host fails at
			// attach time.
			throw new ClassCastException(activity.toString()
					+ " must implement OnExamSubmittedListener");
		}
	}
    protected Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d("onCreateView", "onCreateView");
		// With no container there is no view to attach, so no layout is inflated.
		if (container == null) {
			return null;
		} else {
			// The first inflated view is kept and returned on later calls, so widgets and their
			// state survive view recreation.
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

		// Holds the colour as ARGB hex including alpha, e.g. opaque #003865 becomes "ff003865".
		resetColor = Integer.toHexString(getResources().getColor(
				R.color.test_details_button_color));
		if (handler != null && handler.getParser() != null) {
			this.versionNumber = this.handler.getParser().getVersionNumber();
            Log.d("onActivityCreated", "onActivityCreated");
			webViewLoadingStopped = false;
			// prepareData returns 1 when the paper has questions and 0 when it is empty.
			int value = prepareData();
			if (value > 0) {

				initLayout();
				buttonInitialize(questionSet);
				// Only mode 1 with one of the listed exam types starts TestOnFrontService, passing
				// on the activity's own extras. A failure there is logged and the exam still
				// opens.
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
				// Modes 1 and 3 render at once unless a paused attempt was found. In that case
				// nothing is shown here, and the retake or resume choice comes first.
				if (handler.getMode() == 1 || handler.getMode() == 3) {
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
				// An empty paper shows a short message and closes the screen.
				Toast toast = Toast.makeText(
						this.getActivity().getApplicationContext(),
						"No questions listed here", Toast.LENGTH_SHORT);
				toast.show();

				this.getActivity().finish();
			}

			inputMethodManager = (InputMethodManager) this.mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		} else {
			mActivity.finish();
		}

	}
	/**
	 * Loads the shared question page into webView and closes the screen if it never reports
	 * readiness.
	 */
	public void setEnvironment() {

		String data = "";

		try {
			// A failure while laying out option buttons is only logged so the page still loads.
			handleOptionsCount(0);

		} catch (Exception e) {
			e.printStackTrace();

		}

		try {
			InputStream is = this.mContext.getAssets().open(
					"Mcq_Tof/mcq_tof.html");
			// The whole asset is read in one call sized by available(). If reading fails, data
			// stays empty and a blank page is loaded.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			data = new String(buffer);

		} catch (IOException e) {
			e.printStackTrace();
		}

		String baseUrl = "file:///" + this.handler.getRelativePath();
		// The interface is registered before the load so the page's script can call "handler" from
		// the start.
		webView.addJavascriptInterface(tempHandler, "handler");
		webView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", "");


		// The dialog cannot be cancelled by the user. Only dismissLoadingProgressDialog closes it.
		showLoadingProgress();

		// Leave the screen if the question container has not loaded in time
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {

				// Runs on the Timer's thread, first 30 s after loading and then every 15 s. If
				// mathJaxLoaded is still false, containerLoadTimeOut is set and back is pressed.
				// Otherwise the task stops.
				try {
					if (!mathJaxLoaded) {
						if (mActivity != null) {
							containerLoadTimeOut = true;

							if (mActivity != null) {
								Log.e("TCO",
										"------------------------------called back");
								mActivity.onBackPressed();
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
	 * Does nothing once the fragment is detached, so no dialog exists then.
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
	 * Does nothing when no dialog was created or it is already hidden.
	 */
	private void dismissLoadingProgressDialog() {
		if (mLoadingProgressDialog != null
				&& mLoadingProgressDialog.isShowing()) {
			mLoadingProgressDialog.dismiss();
		}
	}

	/**
	 * Always restarts at question 0. A failed pause parse is only logged, and getIsPaused is still
	 * read afterwards.
	 */
	private int prepareData() {

		int flag = 0;
		currentQuestionIndex = 0;
		totalQuestions = this.handler.getParser().getTotalQuestions();

		if (totalQuestions != 0) {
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
	 * The paper's own guidelines win when non-empty. Otherwise the built-in control help is used,
	 * and a null handler gives "".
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
	 * Picks a fixed HTML bullet list by build. Every build not named here gets the last list.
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
	 * Hint, answer and solution share one sliding drawer and one WebView. The drawer handle's
	 * label records which of them is showing.
	 */
	protected void explanation() {
		Button showAns = (Button) examView.findViewById(R.id.showAns);

		showAns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String str = "ANSWER";
				if (explanations_slider.isOpened()) {
					Button temp2 = (Button) explanations_slider
							.findViewById(R.id.handle);
					// Tapping the button whose label is already showing closes the drawer. Tapping
					// another one keeps it open and swaps the content.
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
				// Opening the solution restarts step-by-step display at step 0 and re-enables Next
				// Step.
				explanationSliderHandler.stepByStepCount = 0;
				mNextStepBtn.setClickable(true);

				// substring(2) drops the alpha digits, e.g. "ff003865" becomes "#003865", before
				// parsing.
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

		explanations_slider
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

					@Override
					public void onDrawerClosed() {
						// Hidden on close so the drawer takes no room until a button opens it
						// again.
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

		// The drawer uses the same page template as the question view. It gets its own handler
		// object, registered under the same script name "handler".
		explSliderContentWebView = (AltelinWebView) explanations_slider
				.findViewById(R.id.explanations_webView);
		explSliderContentWebView.getSettings().setJavaScriptEnabled(true);
		explSliderContentWebView.setFocusableInTouchMode(true);
		explSliderContentWebView.clearCache(true);
		explSliderContentWebView.setFocusable(true);
		explSliderContentWebView.requestFocus();
		// Consuming long clicks stops the WebView's default long-press actions on the explanation
		// text.
		explSliderContentWebView.setLongClickable(false);
		explSliderContentWebView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});

		String baseUrl = "file:///" + this.handler.getRelativePath();

		explanationSliderHandler = new MCQExpSliderHandler();

		explSliderContentWebView.addJavascriptInterface(
				explanationSliderHandler, "handler");
		explSliderContentWebView.loadDataWithBaseURL(baseUrl, data, "text/html",
				"utf-8", "");

	}
	/**
	 * Steps are counted from the solution text. For example, "a#!b#!c" gives 3 steps, and once
	 * stepByStepCount reaches 2 the button is greyed and disabled. An empty solution yields one
	 * step, so the button is disabled at once. stepByStepCount is only read here.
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


			// Inside this branch "handler" is an android.os.Handler, not the assessment handler.
			final Handler handler = new Handler();
			// The 200 ms delay lets the page grow with the new step before it scrolls to the
			// bottom (content height times scale).
			handler.postDelayed(new Runnable() {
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

}
