package com.altelin.common.app.assessment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.altelin.common.app.assessment.R;

/**
 * Asks whether a paused attempt of the test is resumed or the test is taken again; the caller
 * sets what the two buttons do.
 */
public class RetakeResumeDialog extends Dialog {

    public Button retakeTest;
    public Button resumeTest;

    public RetakeResumeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.retake_resume_dialog);
        retakeTest = (Button) findViewById(R.id.retake_test);
        resumeTest = (Button) findViewById(R.id.resume_test);
    }
}
