/*
 * Shows a dialog that steps through a parser's question sets one at a time, rendering each
 * question and its lettered options as HTML in a web view while six buttons, A to F, let the user
 * toggle choices. One shared listener drives the flow. The submit button reads its own label:
 * "Check" grades the selection and shows a result overlay, while "Next" or "Exit" moves on or
 * closes. Selection state lives in two places that must stay in step: the selectedAnswer array and
 * each option button's tag, which is "true" when chosen and null otherwise. After a wrong answer,
 * try-again clears the choices and unlocks the give-up button; giving up or asking for
 * explanations locks the options and marks the correct and chosen slots with icons.
 */
package com.altelin.ignitor.video;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuizDialog extends Dialog {

	private AltelinWebView altelinWebView;
	private Button optionAText, optionBText;
	private Button nextButton, showExaplainations, nextQuestion, tryQuestion;
	private LinearLayout dialogLayout;
	private TextView dialogMessage;
	private Button optionCText;
	private Button optionDText;
	private Button optionEText;
	private Button optionFText;
	private Question q1;

	/**
	 * User's current toggles for slots A to F, indexed 0 to 5 and kept in step with the option
	 * buttons' tags.
	 */
	boolean [] selectedAnswer = new boolean[]{false,false,false,false,false,false};
	/**
	 * Filled by checkAttemptedAnswer from the question's answer string. Both arrays are cleared
	 * per question by setOptions when not in review mode.
	 */
	boolean [] correctAnswer = new boolean[]{false,false,false,false,false,false};

	private QuestionPaperParser2 parser;
	private Context mContext;

	/**
	 * Zero-based index into listQuestion. Every advance compares it with totalQuestions - 1 so the
	 * last question closes the dialog instead of reading past the end.
	 */
	private int currQuestionNumber = 0;

	/**
	 * Takes the first question set at once, so an empty question list makes get(0) throw here,
	 * before the dialog is ever shown.
	 */
	public QuizDialog(Context context, QuestionPaperParser2 parser) {
		super(context, android.R.style.Theme_Light_Panel);
		listQuestion = parser.getQuestionSets();

		currQuestionNumber = 0;
		totalQuestions = listQuestion.size();
		currentQuestion = listQuestion.get(currQuestionNumber);

		mContext = context;

		this.parser = parser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_pop_quiz_layout);

		altelinWebView = (AltelinWebView) findViewById(R.id.video_pop_question_WebView);
		altelinWebView.setWebViewClient(new WebViewClient());
		optionAText = (Button) findViewById(R.id.video_pop_A);
		optionBText = (Button) findViewById(R.id.video_pop_B);
		optionCText = (Button) findViewById(R.id.video_pop_C);
		optionDText = (Button) findViewById(R.id.video_pop_D);
		optionEText = (Button)findViewById(R.id.video_pop_E);
		optionFText = (Button)findViewById(R.id.video_pop_F);

		nextButton = (Button) findViewById(R.id.video_pop_SubmitTest);
		dialogLayout = (LinearLayout) findViewById(R.id.video_pop_dialog_layout);
		showExaplainations = (Button) findViewById(R.id.video_pop_dialog_showExplanations);
		nextQuestion = (Button) findViewById(R.id.video_pop_dialog_nextQuestion);
		tryQuestion = (Button) findViewById(R.id.video_pop_dialog_tryagainquestion);
		dialogMessage = (TextView) findViewById(R.id.video_pop_dialogMessage);
		giveUp = (Button) findViewById(R.id.video_pop_show_answers);
		resetOptions = (Button) findViewById(R.id.video_pop_reset);

		// A single listener instance handles every button and branches on the view id.
		nextButton.setOnClickListener(listener);
		optionAText.setOnClickListener(listener);
		optionBText.setOnClickListener(listener);
		optionCText.setOnClickListener(listener);
		optionDText.setOnClickListener(listener);
		optionEText.setOnClickListener(listener);
		optionFText.setOnClickListener(listener);
		showExaplainations.setOnClickListener(listener);
		tryQuestion.setOnClickListener(listener);
		nextQuestion.setOnClickListener(listener);
		giveUp.setOnClickListener(listener);
		resetOptions.setOnClickListener(listener);

		// Give-up starts disabled for each question and is only enabled by the try-again button
		// after a wrong check.
		giveUp.setClickable(false);
		giveUp.setBackgroundResource(R.drawable.disable_style_video);

		populateQuestion();
	}

	/**
	 * Renders the current question and resets the options so the submit button is back in its
	 * "Check" state.
	 */
	private void populateQuestion() {
		String questionWebViewHtml = getQuestionViewHtml();
		String baseUrl;
		String powerChipLocation = Constants.getPowerChipLocation() ;
		// The base URL lets relative image or resource paths inside the question HTML resolve
		// under the parser's relative path. It is rooted at the power chip location when one is
		// set, or at the file system root otherwise.
		if ( powerChipLocation != null) {
			baseUrl = "file://" + powerChipLocation + "/" + parser.getRelativePath();
		} else {
			baseUrl = "file:///" + parser.getRelativePath();
		}

		altelinWebView.loadDataWithBaseURL(baseUrl, questionWebViewHtml,
				"text/html", "utf-8", "");

		// With reviewMode false, this clears both answer arrays and all button tags before
		// restyling the buttons, so no selection carries over between questions.
		setOptions(reviewMode);
		// The listener matches this exact text to decide whether the submit button grades or
		// advances, so any change here must also change the listener.
		nextButton.setText("Check");
		giveUp.setVisibility(View.VISIBLE);
		resetOptions.setVisibility(View.VISIBLE);
		optionAText.setClickable(true);
		optionBText.setClickable(true);
		optionCText.setClickable(true);
		optionDText.setClickable(true);
		optionEText.setClickable(true);
		optionFText.setClickable(true);
	}

	/**
	 * Handles only the submit id: it dismisses on the last question and otherwise bumps the index
	 * and re-renders.
	 */
	public void quizClick(View v) {
		int id = v.getId();
		if (id == R.id.video_pop_SubmitTest) {
			if (currQuestionNumber == totalQuestions - 1) {
				dismiss();
			} else {
				currQuestionNumber++;
				populateQuestion();
			}
		}
	}

	/**
	 * Locks all option buttons and decorates only the slots that were chosen or correct. For
	 * example, choosing B when C is correct gives B a blue background and a wrong icon, and C a
	 * correct icon on its gray background.
	 */
	public void diaplayCorrectAnswers() {
		giveUp.setVisibility(View.GONE);
		resetOptions.setVisibility(View.GONE);
		optionAText.setClickable(false);
		optionBText.setClickable(false);
		optionCText.setClickable(false);
		optionDText.setClickable(false);
		optionEText.setClickable(false);
		optionFText.setClickable(false);

		if (selectedAnswer[0] || correctAnswer[0]) {
			displayAnswer(optionAText, correctAnswer[0], selectedAnswer[0]);
		}
		if (selectedAnswer[1] || correctAnswer[1]) {
			displayAnswer(optionBText, correctAnswer[1], selectedAnswer[1]);
		}
		if (selectedAnswer[2] || correctAnswer[2]) {
			displayAnswer(optionCText, correctAnswer[2], selectedAnswer[2]);
		}
		if (selectedAnswer[3] || correctAnswer[3]) {
			displayAnswer(optionDText, correctAnswer[3], selectedAnswer[3]);
		}
		if (selectedAnswer[4] || correctAnswer[4]) {
			displayAnswer(optionEText, correctAnswer[4], selectedAnswer[4]);
		}
		if (selectedAnswer[5] || correctAnswer[5]) {
			displayAnswer(optionFText, correctAnswer[5], selectedAnswer[5]);
		}
	}

	/**
	 * A blue background shows that the user chose this slot, and the icon shows whether the slot
	 * was correct. The tag is cleared in both cases, which leaves the button marked as unselected.
	 */
	private void displayAnswer(Button v, boolean correct,
			boolean selected) {
		if(selected)
			v.setBackgroundResource(R.drawable.blue);
		Drawable unselectedImage;
		if (correct) {
			unselectedImage = mContext.getResources().getDrawable(
					R.drawable.quiz_correct);
			v.setTag(null);
		} else {
			unselectedImage = mContext.getResources().getDrawable(R.drawable.quiz_wrong);
			v.setTag(null);
		}

		v.setCompoundDrawablesWithIntrinsicBounds(unselectedImage, null, null,
				null);
	}
	
	/**
	 * A right answer offers explanations, plus next-question unless this is the last question. A
	 * wrong answer offers only try-again, so the user cannot skip ahead from the overlay.
	 */
	public void showDialog(boolean isAttemptedCorrect){
		dialogLayout.setVisibility(View.VISIBLE);
		if(isAttemptedCorrect){
			dialogMessage.setText("You got this question right");
			showExaplainations.setVisibility(View.VISIBLE);
			if (currQuestionNumber == totalQuestions - 1) {
				nextQuestion.setVisibility(View.GONE);
			} else {
				nextQuestion.setVisibility(View.VISIBLE);
			}
			tryQuestion.setVisibility(View.GONE);
		} else {
			dialogMessage.setText("You got this question wrong");
			showExaplainations.setVisibility(View.GONE);
			nextQuestion.setVisibility(View.GONE);
			tryQuestion.setVisibility(View.VISIBLE);
		}
	}
	class CustomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.video_pop_SubmitTest) {
				// The button label acts as the state flag. "Check" grades the answer, and any
				// other label ("Next" or "Exit") advances or dismisses.
				if ("Check".contentEquals(((Button) v).getText())) {
					checkAttemptedAnswer();
				} else {
					if (currQuestionNumber == totalQuestions - 1) {
						dismiss();
					} else {
						currQuestionNumber++;
						// currentQuestion must be updated before populateQuestion, because
						// rendering and setOptions both read it.
						currentQuestion = listQuestion.get(currQuestionNumber);
						giveUp.setClickable(false);
						giveUp.setBackgroundResource(R.drawable.disable_style_video);
						populateQuestion();
					}
				}
			} else if (id == R.id.video_pop_show_answers) {
				dialogLayout.setVisibility(View.GONE);
				nextButton.setText("Next");
				diaplayCorrectAnswers();

				if (currQuestionNumber == totalQuestions - 1) {
					nextButton.setText("Exit");
				}
			} else if (id == R.id.video_pop_reset) {
				resetOptions();
			} else if (id == R.id.video_pop_dialog_tryagainquestion) {
				// Only this path enables give-up, so the user must have failed at least one check
				// on the question before they can reveal the answers.
				giveUp.setClickable(true);
				giveUp.setBackgroundResource(R.drawable.enable_disable_selector_video);
				dialogLayout.setVisibility(View.GONE);
				resetOptions();
			} else if (id == R.id.video_pop_dialog_showExplanations) {
				dialogLayout.setVisibility(View.GONE);
				nextButton.setText("Next");
				diaplayCorrectAnswers();
				
				if(currQuestionNumber == totalQuestions -1){
					nextButton.setText("Exit");
				}
			} else if (id == R.id.video_pop_dialog_nextQuestion) {
				currQuestionNumber++;
				currentQuestion = listQuestion.get(currQuestionNumber);
				dialogLayout.setVisibility(View.GONE);
				nextButton.setText("Check");
				giveUp.setClickable(false);
				giveUp.setBackgroundResource(R.drawable.disable_style_video);
				populateQuestion();
			} else if (id == R.id.video_pop_A) {
				// A null tag means the slot is unselected, so the click selects it. A "true" tag,
				// set by enableOption, makes the click deselect it.
				if(v.getTag()==null){
					enableOption((Button)v, true);
					selectedAnswer[0] = true;
				}else{
					selectedAnswer[0] = false;
					enableOption((Button)v, false);
				}
			} else if (id == R.id.video_pop_B) {
				if(v.getTag()==null){
					enableOption((Button)v, true);
					selectedAnswer[1] = true;
				}else{
					selectedAnswer[1] = false;
					enableOption((Button)v, false);
				}
			} else if (id == R.id.video_pop_C) {
				if(v.getTag()==null){
					enableOption((Button)v, true);
					selectedAnswer[2] = true;
				}else{
					selectedAnswer[2] = false;
					enableOption((Button)v, false);
				}
			} else if (id == R.id.video_pop_D) {
				if(v.getTag()==null){
					enableOption((Button)v, true);
					selectedAnswer[3] = true;
				}else{
					selectedAnswer[3] = false;
					enableOption((Button)v, false);
					
				}
			} else if (id == R.id.video_pop_E) {
				if(v.getTag()==null){
					enableOption((Button)v, true);
					selectedAnswer[4] = true;
				}else{
					selectedAnswer[4] = false;
					enableOption((Button)v, false);
				}
			} else if (id == R.id.video_pop_F) {
				if(v.getTag()==null){
					enableOption((Button)v, true);
					selectedAnswer[5] = true;
				}else{
					selectedAnswer[5] = false;
					enableOption((Button)v, false);
				}
			}
		}

		/**
		 * This clears the selection flags, icons and button tags.
		 */
		private void resetOptions() {
			// This also resets the hidden E and F buttons. That is harmless because setOptions
			// controls their visibility.
			for(int i = 0;i<6;i++)
				selectedAnswer[i] = false;
			clearOptionTags();
			optionFText.setBackgroundResource(R.drawable.gray);
			optionFText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video), null, null,
					null);
			
			optionEText.setBackgroundResource(R.drawable.gray);
			optionEText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video), null, null,
					null);
			optionDText.setBackgroundResource(R.drawable.gray);
			optionDText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video), null, null,
					null);
			optionCText.setBackgroundResource(R.drawable.gray);
			optionCText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video), null, null,
					null);
			optionBText.setBackgroundResource(R.drawable.gray);
			optionBText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video), null, null,
					null);
			optionAText.setBackgroundResource(R.drawable.gray);
			optionAText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video), null, null,
					null);
		}

		/**
		 * Grades the selection by rebuilding correctAnswer from the answer string, then requiring
		 * the chosen set to match the correct set exactly across all six slots.
		 */
		private void checkAttemptedAnswer() {
			String answer = currentQuestion.getAnswer();
			
			Log.e("Quiz Dialog", "======================"+answer);
			
			// Each piece is compared whole and ignoring case against an option id, so the ids must
			// be joined by bare commas.
			String answers[] = answer.split(",");
			ArrayList<OptionData> optionList = currentQuestion.getQuestionData().getOptionList();
			boolean isAttemptedCorrect = true;
			// Answers are expected in the same order as the options.
			for(int i=0,k=0;i<optionList.size() && k<answers.length;i++){
				if(answers[k].equalsIgnoreCase(optionList.get(i).getOptionId())){
					correctAnswer[i] = true;
					k++;
				}
			}
			// Stops at the first mismatch, either a correct slot left unchosen or a chosen slot
			// that is not correct. For example, choosing only B when B and D are correct fails at
			// slot 3.
			for(int i=0;i<6;i++){
				Log.e("QD","-----------------"+correctAnswer[i] + ":::"+selectedAnswer[i]);
				if(correctAnswer[i]){
					if(!selectedAnswer[i]){
						isAttemptedCorrect = false;
						break;
					}
				} else {
					if(!correctAnswer[i] && selectedAnswer[i]){
						isAttemptedCorrect = false;
						break;
					}
				}
			}
			Log.e("QD", "--------------answer---"+isAttemptedCorrect);
			
			showDialog(isAttemptedCorrect);
		}

		/**
		 * The gray background and the selected or unselected icon show the toggle state. The tag
		 * written here is what the click branches read on the next press.
		 */
		private void enableOption(Button btn, boolean selected){
			btn.setBackgroundResource(R.drawable.gray);
			Drawable unselectedImage;
			if(selected){
				unselectedImage = mContext
						.getResources().getDrawable(R.drawable.selected);
				btn.setTag("true");
			} else {
				unselectedImage = mContext
						.getResources().getDrawable(
								R.drawable.unselected_video);
				btn.setTag(null);
			}
			btn.setCompoundDrawablesWithIntrinsicBounds(unselectedImage, null, null,
					null);
		}
	}

	/**
	 * These fields are declared after the inner class but are still instance state: the shared
	 * listener, the two extra controls, and the question list with its size and current entry.
	 */
	private CustomOnClickListener listener = new CustomOnClickListener();
	private Button giveUp;
	private Button resetOptions;
	private int totalQuestions = 0;
	private QuestionSet currentQuestion = null;
	private ArrayList<QuestionSet> listQuestion = null;
	/**
	 * Passed to setOptions. When it is true, the answer arrays and tags survive a re-render.
	 */
	private boolean reviewMode = false;

	private void clearOptionTags() {
		optionAText.setTag(null);
		optionBText.setTag(null);
		optionCText.setTag(null);
		optionDText.setTag(null);
		optionEText.setTag(null);
		optionFText.setTag(null);
	}

	/**
	 * Sets only the appearance and visibility of the buttons; the option text itself is drawn in
	 * the web view. Buttons beyond the option count are hidden. With four options, E and F are
	 * gone and A to D are gray with the unselected icon.
	 */
	private void setOptions(boolean reviewMode) {
		ArrayList<OptionData> optionList = currentQuestion.getQuestionData()
				.getOptionList();
		
		// Clearing both arrays here stops a previous question's correct slots from counting
		// against the next grading.
		if (!reviewMode) {
			for(int i=0; i<6; i++) {
				selectedAnswer[i] = false;
				correctAnswer[i] = false;
			}
			clearOptionTags();
		}

		if (optionList.size() < 6) {
			optionFText.setVisibility(View.GONE);
		} else {
			optionFText.setBackgroundResource(R.drawable.gray);
			optionFText
					.setCompoundDrawablesWithIntrinsicBounds(mContext
							.getResources().getDrawable(R.drawable.unselected_video), null, null,
							null);
			optionFText.setVisibility(View.VISIBLE);
		}

		if (optionList.size() < 5) {
			optionEText.setVisibility(View.GONE);
		} else {
			optionEText.setBackgroundResource(R.drawable.gray);
			optionEText
					.setCompoundDrawablesWithIntrinsicBounds(mContext
							.getResources().getDrawable(R.drawable.unselected_video), null, null,
							null);
			optionEText.setVisibility(View.VISIBLE);
		}

		if (optionList.size() < 4) {
			optionDText.setVisibility(View.GONE);
		} else {
			optionDText.setBackgroundResource(R.drawable.gray);
			optionDText
					.setCompoundDrawablesWithIntrinsicBounds(mContext
							.getResources().getDrawable(R.drawable.unselected_video), null, null,
							null);
			optionDText.setVisibility(View.VISIBLE);
		}
		if (optionList.size() < 3) {
			optionCText.setVisibility(View.GONE);
		} else {
			optionCText.setBackgroundResource(R.drawable.gray);
			optionCText
					.setCompoundDrawablesWithIntrinsicBounds(mContext
							.getResources().getDrawable(R.drawable.unselected_video), null, null,
							null);
			optionCText.setVisibility(View.VISIBLE);
		}
		if (optionList.size() < 2) {
			optionBText.setVisibility(View.GONE);
		} else {
			optionBText.setBackgroundResource(R.drawable.gray);
			optionBText
					.setCompoundDrawablesWithIntrinsicBounds(mContext
							.getResources().getDrawable(R.drawable.unselected_video), null, null,
							null);
			optionBText.setVisibility(View.VISIBLE);
		}
		if (optionList.size() < 1) {
			optionAText.setVisibility(View.GONE);
		} else {
			optionAText.setBackgroundResource(R.drawable.gray);
			optionAText
					.setCompoundDrawablesWithIntrinsicBounds(mContext
							.getResources().getDrawable(R.drawable.unselected_video), null, null,
							null);
			optionAText.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Creates the html to display the current question with its options.
	 */
	private String getQuestionViewHtml() {
		// Builds the page from at most six option rows, one for each button slot, each labelled
		// with its tag such as "A. ".
		String opshidden = new String();

		ArrayList<OptionData> optionList = currentQuestion.getQuestionData()
				.getOptionList();
		int optionSize = optionList.size();
		for (int i = 0; i < optionSize && i<6; i++) {
			String ansresult = optionList.get(i).getOptionData();
			// Rewrites only the first paragraph opening, whether styled or plain, to display
			// inline, so the option text sits on the same line as its label.
			Pattern pullQuote = Pattern.compile("<p style=\"");
			Matcher matcher1 = pullQuote.matcher(ansresult);
			ansresult = matcher1.replaceFirst("<p style=\"display:inline;");
			Pattern pullQuote1 = Pattern.compile("<p>");
			Matcher matcher2 = pullQuote1.matcher(ansresult);

			ansresult = matcher2.replaceFirst("<p style=\"display:inline\">");
			// The rewritten markup is stored back into the option's data, so later reads of that
			// option see the inline version.
			optionList.get(i).setOptionData(ansresult);
			Log.d("opd.get(i).setOptionData(data); "+i, ""+ansresult);
			opshidden += "<tr><td>"
					+ "<span lang=\"EN-GB\" style=\"font-size:12.0pt;line-height:115%;\">"
					+ optionList.get(i).getOptionTag() + ". " + "</span>"
					+ ansresult + "</td></tr>";

		}
		
		Log.d("options", ""+opshidden);
		
		// Loads jQuery scripts from the app's assets and, once the page is ready, strips href
		// attributes from links and common elements so tapping question content does not navigate
		// away.
		String prefix = "<html><head><meta charset=\"utf-8\">"
				+ "<script type=\"text/javascript\""
				+ "src=\"file:///android_asset/Mcq_Tof/js/jquery-3.4.1.min.js\"></script>"
				+ "<script type=\"text/javascript\" src=\"file:///android_asset/Mcq_Tof/js/jquery-ui-1.8.18.custom.min.js\"></script>"
				+ "<script type=\"text/javascript\" src=\"file:///android_asset/Mcq_Tof/js/jquery.ui.touch-punch.min.js\"></script>"
				+ "<script type=\"text/javascript\">"
				+ "$(document).ready(function(){"
				+ "$('a').removeAttr(\"href\");"
				+ "$('link').removeAttr(\"href\");"
				+ "$('base').removeAttr(\"href\");"
				+ "$('p').removeAttr(\"href\");"
				+ "$('div').removeAttr(\"href\");" + "$('span').removeAttr(\"href\");"

				+ "}); </script>"
				+ "</head>";

		// Zero-pads to two digits: index 0 gives "Question 01" and index 9 gives "Question 10".
		String questionnum = "Question "
				+ ((currQuestionNumber + 1 >= 10) ? ((currQuestionNumber + 1) + "")
						: ("0" + (currQuestionNumber + 1)));

		// The heading is numbered without padding or a space, for example "Question1:", followed
		// by the question markup, two line breaks and the option rows.
		String finalQuestion = prefix
				+ "<body>"
				+ "<table>"
				+ "<span lang=\"EN-GB\" style=\"text-decoration:underline ;font-size:16.0pt;line-height:115%;\" > Question"
				+ (currQuestionNumber + 1)
				+ ":</span>"
				+ currentQuestion.getQuestionData().getQuestionValue() + "<br><br>"
				+ opshidden
				+ "</table></body></html>";

		return finalQuestion;

	}

	/**
	 * Immutable holder of five strings and an int answer, all set once in the constructor.
	 */
	public static class Question {
		public final String qt;
		public final String oa;
		public final String ob;
		public final String oc;
		public final String od;
		public final int answer;

		public Question(String qt, String oa, String ob, String oc, String od, int answer) {
			this.qt = qt;
			this.oa = oa;
			this.ob = ob;
			this.oc = oc;
			this.od = od;
			this.answer = answer;
		}
	}
}
