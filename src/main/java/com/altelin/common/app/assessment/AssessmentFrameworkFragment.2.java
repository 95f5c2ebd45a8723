package com.altelin.common.app.assessment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.TestHandler;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment that shows an assessment: the question web views, the question
 * index buttons, the section spinner and the test details.
 */
@SuppressLint("WrongViewCast,ValidFragment")
public class AssessmentFrameworkFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
		HintsSubmitDialog.DialogCommInterface {

	TextView attempted;
	private boolean showRetakeResumeDialog = false;
	private AltelinWebView explSliderContentWebView = null;
	public MCQHandler tempHandler;
	protected boolean indexLayoutButtonClicked = false;
	protected ArrayList<Integer> sectionEndIndices = new ArrayList<Integer>();
	public boolean mathJaxLoaded = false;
	public boolean containerLoadTimeOut = false;
	private boolean isTestDetailsExpanded;
	private LinearLayout mTestDetailsTextView;
	private LinearLayout mTestDetailsContainer;
	private LinearLayout mtimeLeftContainer;
	protected WebView webViewSectionGuideLines;
	protected LinearLayout indexQuestionsLayout;
	/**
	 * Number of guideline buttons inserted so far; it is also the shift applied to later
	 * positions.
	 */
	private int noOfSectionGuidelines = 0;
	protected SlidingDrawer explanations_slider;
	protected Spinner spinnerSections;
	protected ArrayList<View> optionsButtonsList;
	/**
	 * Maps question index to its index button; guideline buttons are never in this map.
	 */
	protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<Integer, View>();
	protected boolean presentQuestionIndexButtonGuideLines = false;
	protected boolean presentQuestionIndexButtonGuideLines1 = false;
	/**
	 * Child position in indexQuestionsLayout of the guideline button shown last, or -1 when there
	 * is none.
	 */
	protected int lastGuideIndexButtonClicked = -1;
	public String themeColor2 = "#003865";
	// handler providing the assessment's questions and settings
	IAssessmentHandler handler;
	protected AltelinWebView webView;
	protected AltelinWebView webViewDaD;
	protected HorizontalScrollView inflaterScrollView;
	protected AltelinWebView instructionsWebView;
	/**
	 * Static, so every fragment instance shares it; each initLayout replaces it with the handler's
	 * list.
	 */
	protected static ArrayList<Section> sectionsList;
	protected int totalQuestions = 0;
	private Activity mActivity;

	protected int currentQuestionIndex = 0;
	View examView;
	protected Context mContext;
	protected ImageButton btnPrev;
	protected ImageButton gotoPrevQues;
	protected ImageButton gotoNextQues;
	protected ImageButton btnNext;
	protected RelativeLayout option1;
	protected RelativeLayout option2;
	protected RelativeLayout option3;
	protected RelativeLayout option4;
	protected RelativeLayout option5;
	protected RelativeLayout option6;
	protected Button btnShow;
	protected ImageButton btnFlag;
	protected Button btnHint;
	protected Button btnSubmit;
	protected ImageButton mSubmitButtonExpander;
	protected LinearLayout testSectionGuideLinesButton;
	private ImageButton testInstructionsButton;
	protected LinearLayout testGuideLinesButton;
	int sectionsLength = 0;
	protected ImageView timeClock;
	protected ImageButton exitAssessment;
	private TextView timerView;
	private int[] timeSpentOnSectionInstructions;
	private LinearLayout timeLeftView;
	private InputMethodManager inputMethodManager;
	private Button mNextStepBtn;
	private Button mFullExpBtn;

	/**
	 * Runs the page's full-explanation script, then waits 200 ms before scrolling so the page has
	 * time to lay out the expanded body; scrolling at once would use the old content height.
	 */
	private void displayFullExplanation() {
		explSliderContentWebView.loadUrl("javascript:setMathFullExpBody()");
		Handler delayHandler = new Handler();
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Scrolls to the bottom in screen pixels. Content height is in CSS pixels, so it
				// is multiplied by the scale: 1000 at scale 1.5 gives y = 1500.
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
		 * Each question button gets one of these tags, and guideline buttons get one with
		 * isGuideLines set.
		 */
		public boolean startOfSection = false;
		public boolean endOfSection = false;
		public boolean isGuideLines = false;
		public int startSectionIndex = 0;
		public int endSectionIndex = 0;
		public int noOfGuideLinesButtons = 0;
		public int guideLinesButtonPosition = 0;
		public int sectionListPosition = 0;
		public int noOfQuestions = 0;
	}

	public static String gtBlueColor = "#b68bbe";
	public Drawable gtIndexButtonInActive = null;
	public Drawable gtIndexButtonActive = null;
	public Drawable gtAttemptedBG = null;

	protected void initLayout() {
		CookieManager.setAcceptFileSchemeCookies(true);

		isTestDetailsExpanded = false;
		explanations_slider = (SlidingDrawer) examView
				.findViewById(R.id.explanations_slider);

		// Resets per-layout state so a repeated initLayout does not keep buttons or guideline
		// counts from an earlier run.
		tempQuestionIndexButtons.clear();
		noOfSectionGuidelines = 0;
		presentQuestionIndexButtonGuideLines = false;
		((TextView) examView.findViewById(R.id.topic_name)).setText(handler
				.getDisplayName());

		webView = (AltelinWebView) examView.findViewById(R.id.question_WebView);
		webView.setLongClickable(false);
		// Consuming the long click stops text selection and the context menu on question content.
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
			themeColor2 = "#006298";
		}
		mNextStepBtn = (Button) explanations_slider
				.findViewById(R.id.nextStepBtn);
		mNextStepBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Explanation buttons act only while the slider is open.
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
						// Needs at least one section; the HTML lists every section, each with its
						// own range.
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
								// The "Section " prefix is dropped when the name already starts
								// with "section" in any case, so the word does not appear twice.
								String tempSectionName = "Section ";
								if (temp.get_section_name() != null
										&& temp.get_section_name()
												.toLowerCase()
												.startsWith("section"))
									tempSectionName = "";
								tempSectionName += (temp.get_section_name());
								String tempGuidelines = temp.getGuideLines();
								// Sections without guidelines show a default text; CENGAGE builds
								// use their own string instead.
								if (tempGuidelines == null) {
									tempGuidelines = getResources()
											.getString(
													R.string.null_instruction);
									if (Constants.BUILD_NAME == BuildName.CENGAGE)
										tempGuidelines = mContext
												.getString(R.string.custom_instructions);
								}
								// The start index is zero-based and the end index exclusive, so a
								// section covering 0..9 shows "1 - 10".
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
		containerLoadTimeOut = false;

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
		// Gives the question web view focus so it receives touch and key input.
		webView.requestFocus();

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

		// The hint button is looked up only when hints exist, so btnHint stays null otherwise.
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
		btnSubmit = (Button) examView.findViewById(R.id.submit_btn);
		btnSubmit.setVisibility(View.VISIBLE);
		// The button itself ignores taps; the surrounding SubmitTest_container receives them
		// instead.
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
			// Outside GT builds the handler must be a TestHandler, or this cast throws.
			// Non-objective tests label the submit button " Close".
			if (!((TestHandler) handler).isObjective())

				((TextView) examView
						.findViewById(R.id.test_disp_mod_test_details_submit_button_tv))
						.setText(" Close");

		}
		// The label is "Next" unless the current question is the last one; with a single question
		// it reads "Submit".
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

		setTotalTime();

		attempted = (TextView) examView.findViewById(R.id.attempted_count);

		String attemptedCount = handler.getAttemptedQuesSize() + "";
		attempted.setText("Attempted: " + attemptedCount + " / "
				+ totalQuestions);
		// The attempted count is shown only in mode 1.
		if (handler.getMode() == 1) {
			attempted.setVisibility(View.VISIBLE);
		}

		indexQuestionsLayout = (LinearLayout) examView
				.findViewById(R.id.layout1);
		inflaterScrollView = (HorizontalScrollView) examView
				.findViewById(R.id.inflaterScrollView);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) examView
				.findViewById(R.id.scrollViewLay).getLayoutParams();
		examView.findViewById(R.id.scrollViewLay).setLayoutParams(params);
		indexQuestionsLayout.removeAllViews();

		resources = mActivity.getResources();
		if (Constants.BUILD_NAME == BuildName.GT) {
			// GT index backgrounds are an inactive fill in gtBlueColor, an active white fill with
			// a 1 dp theme-coloured border, and an attempted fill in the theme colour. They must
			// exist before the button loop uses them.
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

		// Group members get "n.m" numbers and standalone questions get "n". A standalone question,
		// a group of 3 and then a standalone question are numbered 1, 2.1, 2.2, 2.3, 3. This
		// relies on group members being consecutive and on noOfGroupQuestions() matching the
		// member count.
		int questionIndexDisplayNumber = 1;
		int groupQuestionIndexNumber = 1;

		for (int i = 0; i < totalQuestions; i++) {
			questionNumberButton = (RelativeLayout) inflater.inflate(
					R.layout.text, null);
			questionNumberButton.setId(i);

			QuestionSet tempSet = handler.getQuestionData().get(i);
			if (tempSet.isGroupQuestion()) {
				((TextView) ((RelativeLayout) questionNumberButton.getChildAt(0))
						.getChildAt(0)).setText("" + questionIndexDisplayNumber
						+ "." + groupQuestionIndexNumber);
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
			questionNumberButton.setTag(tag);
			// Question buttons go in by question index. Guideline buttons inserted later shift
			// their child positions, so tempQuestionIndexButtons, not the child index, maps a
			// question to its button.
			indexQuestionsLayout.addView(questionNumberButton, i);

			tempQuestionIndexButtons.put(i, questionNumberButton);

			LinearLayout.LayoutParams tempP = (LinearLayout.LayoutParams) questionNumberButton
					.getLayoutParams();
			// Puts a 4 dp gap before each index button.
			tempP.setMargins((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 4, resources
							.getDisplayMetrics()), 0, 0, 0);

			// Attempted questions are marked only in mode 1.
			if ((handler.getQuestionData().get(i)).getIsAttempted()
					&& handler.getMode() == 1) {
				if (Constants.BUILD_NAME == BuildName.GT) {

					// setBackground needs API 16; older versions use setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= 16) {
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
				if (Build.VERSION.SDK_INT >= 16) {
					questionNumberButton.setBackground(gtIndexButtonInActive);
				} else {
					questionNumberButton.setBackgroundDrawable(gtIndexButtonInActive);
				}
			}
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
		if (handler.getMode() == 2) {
			examView.findViewById(R.id.scribble_container).setVisibility(
					View.GONE);
		} else {
			examView.findViewById(R.id.scribble_container).setVisibility(
					View.GONE);

		}

		spinnerSections = (Spinner) examView.findViewById(R.id.sections_spinner);
		spinnerSections.setVisibility(View.GONE);
		int len = 0;
		ArrayAdapter<CharSequence> adapter = new CustomSectionAdapter(mContext,
				R.layout.section_spinner_item,
				R.id.section_spinner_item_textview);
		adapter.setDropDownViewResource(R.layout.section_spinner_item);

		sectionsList = handler.getParser().getSectionList();
		sectionsLength = sectionsList.size();
		// Holds one time counter per section, all starting at zero.
		timeSpentOnSectionInstructions = new int[sectionsLength];
		for (int i=0;i<sectionsLength;i++) {
			timeSpentOnSectionInstructions[i] = 0;
		}
		if (sectionsList != null && !sectionsList.isEmpty()) {
			try {

				len = sectionsList.size();

				spinnerSections.setVisibility(View.VISIBLE);
				Log.d("SECTION LISTTTTTTT", "SECTIONSSSSSSSSS : " + len);
				sectionEndIndices = new ArrayList<Integer>();
				for (int tempSectionIndex = 0; tempSectionIndex < len; tempSectionIndex++) {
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
						tempTag.noOfGuideLinesButtons = noOfSectionGuidelines;
						tempTag.startSectionIndex = sectionsList.get(
								tempSectionIndex).getSectionStartIndex();
						tempTag.endSectionIndex = sectionsList.get(
								tempSectionIndex).getSectionEndIndex();
						// The "i" button goes in front of the section's first question, shifted by
						// the guideline buttons already inserted for earlier sections. For
						// sections [0,5) and [5,10) this gives positions 0 and 6. This depends on
						// sections being listed in ascending start order.
						tempTag.guideLinesButtonPosition = sectionsList.get(
								tempSectionIndex).getSectionStartIndex()
								+ noOfSectionGuidelines;
						tempTag.sectionListPosition = tempSectionIndex;
						tempTag.noOfQuestions = sectionsList.get(tempSectionIndex).getSectionEndIndex()
									- sectionsList.get(tempSectionIndex).getSectionStartIndex();

						indexQuestionsLayout.addView(questionNumberButton,
								(sectionsList.get(tempSectionIndex)
										.getSectionStartIndex() + noOfSectionGuidelines));
						// The first section's guideline button gets no left margin, matching the
						// first question button's position in the row.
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
					// Every question in the section records how many guideline buttons come at or
					// before it, counting this section's own button. Its child position in
					// indexQuestionsLayout is therefore question index + noOfGuideLinesButtons.
					// With sections [0,5) and [5,10), both with guidelines, question 7 sits at
					// child 9.
					for (int i = sectionsList.get(tempSectionIndex)
							.getSectionStartIndex(); i < sectionsList.get(tempSectionIndex).getSectionEndIndex(); i++) {
						// Section ranges must lie inside 0..totalQuestions-1, because the map only
						// holds buttons for real questions. An out-of-range index fails here and
						// is caught below, which hides the spinner.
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
				// Adapter entries follow sectionsList order, so a spinner position is the same as
				// a section index.
				for (int i = 0; i < len; i++) {
					Section tempSection = (Section) sectionsList.get(i);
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

								inputMethodManager.hideSoftInputFromWindow(
										getActivity().getCurrentFocus()
												.getWindowToken(), 0);

								// While a guideline page is shown from an index button, a
								// selection only toggles the instruction page.
								if (presentQuestionIndexButtonGuideLines1) {
									toggleInstructionPage();
								} else {
									btnNext.setClickable(true);
									gotoNextQues.setClickable(true);
									// The first section has no previous section, so both previous
									// controls are disabled there.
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
									// When this flag is set, the selection does not navigate. It
									// is cleared, so only one selection event is skipped.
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
											// The header uses the display names of the section's
											// first and last questions. Because the end index is
											// exclusive, the last one is end - 1, giving for
											// example "Section A: 1 - 2.3".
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
											// Uses an asset base URL so relative references in the
											// guideline HTML resolve against the bundled Mcq_Tof
											// folder.
											webViewSectionGuideLines
													.loadDataWithBaseURL(
															"file:///android_asset/Mcq_Tof",
															guideLinesHTMLAll,
															"text/html",
															"utf-8", null);
											presentQuestionIndexButtonGuideLines = true;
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
											// The guideline page stands in for a question here, so
											// no question is opened.
											return;
										} else {
											if (!presentQuestionIndexButtonGuideLines) {
												setIndexButtonDefault(currentQuestionIndex);
											}
											// With no guidelines, the section's first question
											// opens directly and any guideline highlight is
											// cleared afterwards.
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
			attempted.setTextColor(Color.parseColor(themeColor2));
		examView.findViewById(R.id.test_disp_mod_test_details_pause)
				.setOnClickListener(this);
		examView.findViewById(R.id.test_disp_mod_test_details_final_submit)
				.setOnClickListener(this);
		examView.findViewById(R.id.test_disp_mod_test_details_back)
				.setOnClickListener(this);
		examView.findViewById(R.id.test_disp_mod_test_details_submit_button)
				.setOnClickListener(this);
		// The retake/resume dialog is offered only in mode 1; a failure there does not stop the
		// layout setup.
		try {
			if (showRetakeResumeDialog && handler.getMode() == 1)
				showRetakeResumeDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With sections present, the title shows the first section and starts that section's
		// instruction timer.
		if ((sectionsList != null && sectionsList.size() > 0)) {
			String tempSEctionName = sectionsList.get(0).get_section_name();
			((TextView) examView.findViewById(R.id.topic_name)).setText("Section "
					+ tempSEctionName);
			startInstructionTimer(0);
		}

		explanation();
	}

}
