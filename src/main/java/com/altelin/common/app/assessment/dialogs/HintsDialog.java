package com.altelin.common.app.assessment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import c3.e1.w0.AltelinWebView;

import com.altelin.common.app.assessment.R;

/**
 * Shows HTML (a question's hints, or the paper's guidelines) under a title, with a button to
 * close it.
 */
public class HintsDialog extends Dialog {

    private AltelinWebView hintsView;

    public HintsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hints_dialog);
        hintsView = (AltelinWebView) findViewById(R.id.hints_webview);
        findViewById(R.id.hints_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Loads the HTML; relative links resolve against the paper's folder. */
    public void loadHints(String baseUrl, String html) {
        hintsView.loadDataWithBaseURL("file:///" + baseUrl, html, "text/html", "utf-8", null);
    }
}
