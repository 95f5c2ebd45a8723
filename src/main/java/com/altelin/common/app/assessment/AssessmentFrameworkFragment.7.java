package com.altelin.common.app.assessment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.handlers.AssessmentHandler;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("WrongViewCast,ValidFragment")
public class AssessmentFrameworkFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener, HintsSubmitDialog.DialogCommInterface {

	protected int totalQuestions = 0; // total number of questions
	protected int currentQuestionIndex = 0;
	protected ImageButton mSubmitButtonExpander;
	protected WebView webViewSectionGuideLines;
	protected LinearLayout indexQuestionsLayout;
	protected Spinner spinnerSections;
	protected Button btnSubmit;
	public CountDownTimer timerCountDown;
	TextView attempted;
	protected Animation anim_2;
	protected boolean indexLayoutButtonClicked = false;
	protected static ArrayList<Section> sectionsList;
	protected ArrayList<Integer> sectionEndIndices = new ArrayList<Integer>();
	public Drawable gtIndexButtonInActive = null;
	public Drawable gtAttemptedBG = null;
	View examView;
	AssessmentHandler.JSHandler handlerJS;
	private boolean isTestDetailsExpanded;
	QuestionSet questionSet;
	public MCQHandler tempHandler;
	int timeTaken = 0;
	IAssessmentHandler handler;

	private Activity mActivity;
	protected Context mContext;
	// holds the current index buttons
	protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<>();
	protected boolean presentQuestionIndexButtonGuideLines = false;
	protected int lastGuideIndexButtonClicked = -1;

	public long startQuestionTime = 0;
	/**
	 * Tag attached to each index button. It records its section's bounds, position in the spinner
	 * list, and whether it is a guideline button.
	 */
	class QuestionIndexTag {
		public boolean startOfSection = false;
		public boolean endOfSection = false;
		public boolean isGuideLines = false;
		public int startSectionIndex = 0; // index of the section's first question
		public int endSectionIndex = 0;
		public int noOfGuideLinesButtons = 0;
		public int guideLinesButtonPosition = 0; // this is button position in
													// active button collection
		public int sectionListPosition = 0;
		public int noOfQuestions = 0;
	}

	/**
	 * show the guide lines of the first section and highlight its index button
	 */

	public boolean setFirstSectionGuideLinesButton() {

		if (sectionsList != null && !sectionsList.isEmpty()) {
			try {
				if (this.sectionsList.get(0).getGuideLines() != null
						&& !this.sectionsList.get(0).getGuideLines().isEmpty()) {
					// The tag is read from the button stored under key 0.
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

					// "A" becomes "Section A"; "section 2" is kept, since the check ignores case.
					if (!tempSEctionName.toLowerCase().startsWith("section")) {
						tempSEctionName = "Section " + tempSEctionName;
					}
					// The range uses the section's start index and end index minus one, so the end
					// index is exclusive. Section questions 0 to 4 need an end index of 5.
					String guideLinesHTML = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>"
							+ tempSEctionName
							+ ": "
							+ ((QuestionSet) handler.getQuestionData().get(
									tempSection.getSectionStartIndex()))
									.getIndexDisplayName()
							+ " - "
							+ ((QuestionSet) handler.getQuestionData().get(
									tempSection.getSectionEndIndex() - 1))
									.getIndexDisplayName() + "</b>" + "<br>"
							+ tempSection.getGuideLines() + "</div></body></html>";
					webViewSectionGuideLines.setVisibility(View.VISIBLE);
					// Relative links inside the guideline HTML resolve against the Mcq_Tof asset
					// folder.
					webViewSectionGuideLines.loadDataWithBaseURL(
							"file:///android_asset/Mcq_Tof", guideLinesHTML,
							"text/html", "utf-8", null);
					// While this flag is set, next and previous move relative to the section whose
					// guideline button is highlighted, not relative to currentQuestionIndex.
					presentQuestionIndexButtonGuideLines = true;
					setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout
							.getChildAt(tempTag.guideLinesButtonPosition));
					lastGuideIndexButtonClicked = tempTag.guideLinesButtonPosition;
					int tempSectionPosition = spinnerSections
							.getSelectedItemPosition();
					// The spinner and topic title are changed only when the section differs,
					// avoiding a redundant selection.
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

		// Reached when there are no sections, the first section has no guidelines, or any step
		// above throws.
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

		// The last question only enables submit and chooses no animation. Otherwise the slide
		// direction follows whether the target lies after or before the current question. The same
		// index leaves anim_2 as it was.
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
		// Uses the button stored for the current question. Its child 0 is a RelativeLayout whose
		// child 1 is the flag ImageView.
		RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons
				.get(currentQuestionIndex);

		RelativeLayout button = (RelativeLayout) indexChild;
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

		// The attempted answer is collected only when a question, not a section guideline, was on
		// screen. questionSet still refers to the question being left until it is replaced further
		// down, so saving and time logging must run first.
		if (!presentQuestionIndexButtonGuideLines)
			saveAttemptedAnswer((RelativeLayout) indexChild, qno);
		// Mode 2 keeps the question and instruction timers running across navigation.
		if (handler.getMode() != 2) {
			stopQuestionTimer();
			stopInstructionTimer();
		}
		// per-question time logging
		if (handler.getMode() == 1
				&& questionSet.getTimeTaken() > 0.0f) {
			// In mode 1, the seconds spent are stored under "qno_seconds_<UID>" in the
			// "assessment_recentstate" preferences for the question being left.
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
		// The section's attempted-count view is looked up by the id sectionIndex + 1.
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
		// The index moves to the new question only after the old one is saved, because saving
		// reads the current questionSet.
		currentQuestionIndex = qno;
		View view = tempQuestionIndexButtons.get(currentQuestionIndex);


		setIndexButtonHighlight(currentQuestionIndex);
		if (indexLayoutButtonClicked) { // sync the section spinner with the
										// selected question
			int size = sectionEndIndices.size();
			int pos = spinnerSections.getSelectedItemPosition();

			// Picks the first section whose end index is greater than qno. With end indices [5,
			// 12], qno 7 gives position 1. With qno 12 nothing matches, and the current spinner
			// position is kept.
			for (int i = 0; i < size; i++) {
				if (sectionEndIndices.get(i) > qno) {
					pos = i;
					break;
				}
			}
			// indexLayoutButtonClicked is cleared here only when the spinner already shows the
			// right section. When the selection has to change, the flag is left set.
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

		// On the last question the submit container is shown. On every other question it is hidden
		// and the button reads "Next".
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
		// The handler's index must be set before getQuestionObject(), otherwise the buttons and
		// question would be drawn for the previous question.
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
		// From a guideline, next opens the first question of that section.
		if (presentQuestionIndexButtonGuideLines) {
			QuestionIndexTag tempTag = (QuestionIndexTag) indexQuestionsLayout
					.getChildAt(lastGuideIndexButtonClicked).getTag();
			currentQuestionIndex = tempTag.startSectionIndex;
			anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
		} else {
			// At the last question the index and animation are left unchanged.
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
		View indexChild = indexQuestionsLayout.getChildAt(currentQuestionIndex);
		// check the guidelines are expanded
		if (!presentQuestionIndexButtonGuideLines)
			setIndexButtonDefault(currentQuestionIndex);
		if (presentQuestionIndexButtonGuideLines) {
			indexChild = (RelativeLayout) indexQuestionsLayout
					.getChildAt(lastGuideIndexButtonClicked);
			setIndexButtonDefault((RelativeLayout) indexChild);

			QuestionIndexTag tempTag = (QuestionIndexTag) indexChild.getTag();
			// From the first section's guideline (start index 0) the current index is kept.
			if (tempTag.startSectionIndex > 0)
				currentQuestionIndex = tempTag.startSectionIndex - 1;
			anim_2 = AnimationUtils
					.loadAnimation(mContext, R.anim.slide_left_in);

		} else {
			// At question 0 nothing moves and anim_2 is not reloaded.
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
		// The answer is a comma-separated list. Each token is either a letter A to F or the option
		// id at that position. "nill" and "0" mean no answer. A null answer throws
		// NullPointerException.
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

			// The letter is tested first, so optionList.get(n) is reached only for non-letter
			// tokens. With fewer than n + 1 options that call throws IndexOutOfBoundsException.
			// Only the first six options are ever matched.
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

		// The array is zero-filled only when an answer exists; otherwise an empty array was
		// already returned. For four options and answer "B,D" the result is [0,1,0,1].
		for (int i = 0; i < tempAttemptedSize; i++) {
			tempAttempted.put(0);
		}
		while (st.hasMoreElements()) {
			String temp = st.nextElement() + "";

			if (temp.equals("A") || temp.equals(optionList.get(0).getOptionId())) {
				enableOption1();
				try {
					// put(index, value) replaces the zero placed above rather than appending.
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
		String type = questionSet.getQuestionFormatType();

		// Whole seconds since the question started, truncated; 2500 ms gives 2. A
		// startQuestionTime of 0 means no start was recorded and gives 0.
		if (startQuestionTime > 0)
			timeTaken = (int) (((double) (System.currentTimeMillis() - startQuestionTime)) / 1000.0);
		else
			timeTaken = 0;

		if (type.equalsIgnoreCase("MCQ") || type.equalsIgnoreCase("TOF")) {

			// Answers are pulled from the view and timestamps saved only if the question was shown
			// for at least one full second.
			if (timeTaken >= 1) {
				if (timerCountDown != null
						&& timerCountDown instanceof CountDownTimerExam) {
					long mins = ((CountDownTimerExam) timerCountDown)
							.getTimeRemaining();
					SharedPreferences crashSharedPrefs = mActivity
							.getSharedPreferences("assessment_recentstate",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = crashSharedPrefs.edit();
					editor.putLong("time_left", mins);
					editor.commit();
				}

				long curTime = System.currentTimeMillis();
				// Stored in epoch seconds, not milliseconds.
				questionSet.setQuestionAttemptedTime(curTime / 1000);

				if (tempHandler != null) {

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

			// An answer of "0" marks the question as unattempted.
			if (constructedAnsString.equalsIgnoreCase("0")) {

				((TextView) ((RelativeLayout) indexChild.getChildAt(0))
						.getChildAt(0)).setTextColor(Color.WHITE);

				if (Constants.BUILD_NAME == BuildName.GT) {
					// setBackground exists only from API 16, so older devices use
					// setBackgroundDrawable with the same drawable.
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
			// In mode 1, the answer and flag state are persisted under "qno_<UID>" and
			// "qno_flagged_<UID>". commit() writes synchronously before the attempted count is
			// updated.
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
			if (timeTaken >= 1) {
				if (handler instanceof QuizHandler) {
					if (handlerJS != null) {
						handlerJS.getAttemptedAnswersFromJS();
						// Unlike the other waits in this method, this loop has no time limit. It
						// returns only once the handler reports it is no longer updated.
						while (handler.isUpdated()) {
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
			// Fill-in-the-blank questions use getIsAttempted() rather than the answer string to
			// decide the button look.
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

}
