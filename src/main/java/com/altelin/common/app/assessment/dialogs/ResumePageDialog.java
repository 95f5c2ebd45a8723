package com.altelin.common.app.assessment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.altelin.common.app.assessment.R;

/**
 * Tells the student that a test is already under way (headerText, with a note below it) and
 * offers two choices; the caller sets the texts and what the buttons do.
 */
public class ResumePageDialog extends Dialog {

    public TextView headerText;
    public TextView noteText;
    public Button login;
    public Button loginCancel;

    public ResumePageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.resume_page_dialog);
        headerText = (TextView) findViewById(R.id.resume_page_header);
        noteText = (TextView) findViewById(R.id.resume_page_note);
        login = (Button) findViewById(R.id.resume_page_resume);
        loginCancel = (Button) findViewById(R.id.resume_page_cancel);
    }
}
