/*
 * Shows a category layout and starts an AssessmentQuiz inside its assessment_quiz container, using
 * content id, book id and file path from the intent extras when present and fixed defaults
 * otherwise.
 */
package com.altelin.ignitor.quiz;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

public class AppNavHomeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_category);

		startQuiz((ViewGroup) findViewById(R.id.assessment_quiz));
	}

	/**
	 * Each extra replaces its default only if its key is present, and a key mapped to null passes
	 * null on. With no extras bundle at all, the book id default is "123" rather than the empty
	 * string used when only BOOK_ID is missing.
	 */
	public void startQuiz(ViewGroup view) {
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			String c_p_id = "/book/123/123/123/123";

			if (extras.containsKey("CONTENT_ID")) {
				c_p_id = extras.getString("CONTENT_ID");
			}

			String b_id = "";
			if (extras.containsKey("BOOK_ID")) {
				b_id = extras.getString("BOOK_ID");
			}

			String f = "/data/data/com.b2c.cengage/assessment_213998.etx";

			if (extras.containsKey("FILEPATH")) {
				f = extras.getString("FILEPATH");
			}

			new AssessmentQuiz(view, c_p_id, b_id, f, this).startQuiz();
		} else
			new AssessmentQuiz(view, "/book/123/123/123/123", "123",
					"/data/data/com.b2c.cengage/assessment_213998.etx", this).startQuiz();
	}
}
