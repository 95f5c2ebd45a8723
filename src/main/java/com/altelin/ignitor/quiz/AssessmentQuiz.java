/*
 * Loads a quiz from a question file off the UI thread, then drives moving between its questions.
 * startQuiz inflates a loading view and runs QuestionPaperParsing, whose background step calls
 * readyQuizData to fill the parser and build the QuizHandler. onPostExecute swaps in the quiz
 * layout, creates the AssessmentQuizQuestionInit and registers this object as click listener.
 * onClick then shifts handler.currentQuestionIndex, updates the arrow icons and sets the "n out of
 * total" label.
 */
package com.altelin.ignitor.quiz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;

import java.io.File;

public class AssessmentQuiz implements View.OnClickListener {

	private String content_id;
	private String book_id;
	private Context context;
	private String file_path;
	private ViewGroup view;
	/**
	 * Assigned on the worker thread in readyQuizData and read on the UI thread afterwards. It is
	 * null until then.
	 */
	private QuestionPaperParser2 parser;
	private QuizHandler handler;
	/**
	 * Created in onPostExecute. Listeners are attached only after this, so onClick can rely on it.
	 */
	private AssessmentQuizQuestionInit quizInit;

	public AssessmentQuiz(ViewGroup view, String content_id, String book_id,
			String file_Path, Context context) {

		this.view = view;
		this.content_id = content_id;
		this.file_path = file_Path;
		this.context = context;
		this.book_id = book_id;

	}

	/**
	 * Must run on the UI thread, because it inflates views and calls AsyncTask.execute. The
	 * loading layout inflated here supplies the views that onPreExecute animates.
	 */
	public void startQuiz() {

		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		factory.inflate(R.layout.loading_view, view);

		new QuestionPaperParsing().execute();
	}

	/**
	 * Runs on the worker thread. The parser is opened, filled from the file and closed before
	 * QuizHandler receives it. The context must be an Activity, or both casts throw
	 * ClassCastException.
	 */
	public void readyQuizData() {

		parser = new QuestionPaperParser2((Activity) context, new File(
				file_path), "Quiz", content_id, book_id);

		parser.createETXParser();
		parser.populateDataFromAnXML();
		parser.close();
		handler = new QuizHandler((Activity) context, parser, "Quiz");

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.quiz_retry) {
			quizInit.retryQuestion();
		} else if (id == R.id.quiz_check) {
			quizInit.checkQuestion();
		} else if (id == R.id.quiz_show_answer) {
			quizInit.showAnswer();
		} else if (id == R.id.quiz_next_question) {

			// At the last index a next click does nothing. Leaving index 0 switches the previous
			// arrow to its enabled icon.
			if (handler.currentQuestionIndex == parser.getQuestionSets().size() - 1) {
				return;
			} else if (handler.currentQuestionIndex == 0) {
				((ImageView) view.findViewById(R.id.quiz_prev_question))
						.setImageResource(R.drawable.quiz_previous_arw_green);
			}

			handler.currentQuestionIndex += 1;
			// With 5 questions, moving from index 3 to 4 makes index+1 equal 5, so the next arrow
			// turns disabled and the label ends "5 out of 5".
			if (handler.currentQuestionIndex + 1 == parser.getQuestionSets()
					.size()) {
				((ImageView) view.findViewById(R.id.quiz_next_question))
						.setImageResource(R.drawable.quiz_next_arw_green_disable);
			}
			// Called after the index changes, for both directions. Its return value becomes the
			// question-type part of the label.
			String quesType = quizInit.nextQuestion();
			((TextView) view.findViewById(R.id.quiz_current_question))
					.setText(quesType
							+ " | "
							+ (handler.currentQuestionIndex + 1)
							+ " out of "
							+ parser.getQuestionSets().size());
		} else if (id == R.id.quiz_prev_question) {
			// At index 0 a previous click does nothing. Leaving the last question re-enables the
			// next arrow, and reaching index 0 disables the previous arrow.
			if (handler.currentQuestionIndex == 0) {
				return;
			} else if (handler.currentQuestionIndex + 1 == parser
					.getQuestionSets().size()) {
				((ImageView) view.findViewById(R.id.quiz_next_question))
						.setImageResource(R.drawable.quiz_next_arw_green);
			}
			handler.currentQuestionIndex -= 1;
			if (handler.currentQuestionIndex == 0) {
				((ImageView) view.findViewById(R.id.quiz_prev_question))
						.setImageResource(R.drawable.quiz_previous_arw_green_disable);
			}
			String quesType = quizInit.nextQuestion();
			((TextView) view.findViewById(R.id.quiz_current_question))
					.setText(quesType
							+ " | "
							+ (handler.currentQuestionIndex + 1)
							+ " out of "
							+ parser.getQuestionSets().size());
		} else if (id == R.id.quiz_exit) {

		} else {
			// Clicks from any other id are passed on to the container's own click handling.
			// quiz_exit is matched first and does nothing.
			view.performClick();
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
	 * between them.
	 */
	class QuestionPaperParsing extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			view.removeAllViews();
			LayoutInflater factory = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			factory.inflate(R.layout.quiz_view, view);
			// With a single question the next arrow starts disabled. Otherwise the arrows keep the
			// icons set by the layout.
			if (parser.getQuestionSets().size() == 1) {
				((ImageView) view.findViewById(R.id.quiz_next_question))
						.setImageResource(R.drawable.quiz_next_arw_green_disable);
			}

			view.findViewById(R.id.quiz_check).setOnClickListener(
					AssessmentQuiz.this);
			view.findViewById(R.id.quiz_prev_question).setOnClickListener(
					AssessmentQuiz.this);
			view.findViewById(R.id.quiz_next_question).setOnClickListener(
					AssessmentQuiz.this);
			view.findViewById(R.id.quiz_retry).setOnClickListener(
					AssessmentQuiz.this);
			view.findViewById(R.id.quiz_show_answer).setOnClickListener(
					AssessmentQuiz.this);
			AltelinWebView questionView = (AltelinWebView) view
					.findViewById(R.id.quiz_web_view);
			// JavaScript and DOM storage are switched on for the question content, while saving
			// passwords and form data is off.
			WebSettings webSettings = questionView.getSettings();
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setSupportZoom(true);
			questionView.setWebChromeClient(new WebChromeClient());
			// This is the same quiz_web_view that was configured above, looked up again.
			quizInit = new AssessmentQuizQuestionInit(context,
					((WebView) view.findViewById(R.id.quiz_web_view)), handler,
					parser);
			quizInit.parentView = view;
			quizInit.setEnvironment();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			((TextView) view.findViewById(R.id.homescreen_quiz_text_view_cust))
					.setTextColor(Color.parseColor("#003865"));
			// Relies on the text and progress views of loading_view, which startQuiz inflated just
			// before execute.
			Animation rotation = AnimationUtils.loadAnimation(context,
					R.anim.rotate_load_quiz);

			view.findViewById(R.id.homescreen_quiz_progressBar1_cust)
					.startAnimation(rotation);
		}

		@Override
		protected Void doInBackground(Void... params) {
			readyQuizData();
			return null;
		}
	}
}
