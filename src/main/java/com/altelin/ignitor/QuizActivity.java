package com.altelin.ignitor;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.altelin.ignitor.quiz.AssessmentQuiz;

/**
 * Opens a quiz item (class assessment-quiz) from a book's contents: the quiz widget runs in the
 * screen's quiz area, reading the paper at PHYSICAL_PATH; LOGICAL_PATH is the item's content id.
 */
public class QuizActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_category);
        Bundle extras = getIntent().getExtras();
        if (extras == null || extras.getString("PHYSICAL_PATH") == null) {
            finish();
            return;
        }
        String title = extras.getString("DISPLAY_NAME");
        if (title != null && !title.isEmpty()) {
            setTitle(title);
        }
        new AssessmentQuiz((ViewGroup) findViewById(R.id.assessment_quiz), extras.getString("LOGICAL_PATH"),
                extras.getString("BOOK_ID"), extras.getString("PHYSICAL_PATH"), this).startQuiz();
    }
}
