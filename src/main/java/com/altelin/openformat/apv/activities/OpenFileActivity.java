package com.altelin.openformat.apv.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.altelin.common.app.assessment.R;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.assessment.api.IOpenFormatHandler;
import com.altelin.ignitor.assessment.api.IQuestionSet;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet2;
import com.altelin.openformat.apv.handler.OpenFormatHandler;
import com.radaee.edutor.SimplePdfReaderActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The open-format test screen: the paper is a PDF (pdf_path, opened in the PDF reader) and the
 * student marks answers on an answer sheet (OMR rows, five options to a row) held by the
 * application's open-format handler. In exam mode 1 the sheet takes answers (a resumed attempt
 * shows its marks again) and Submit scores it (the handler stores the result and asks for it to be
 * sent), then exam mode 3 tells the test screen to show the result; in review mode (2) the sheet
 * shows the marks corrected.
 */
public class OpenFileActivity extends Activity {

    private IOpenFormatHandler handler;
    private boolean review;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_file_activity);
        final IgnitorApplication application = (IgnitorApplication) getApplicationContext();
        handler = application.getHandler();
        final String pdfPath = getIntent().getStringExtra("pdf_path");
        if (handler == null || pdfPath == null) {
            finish();
            return;
        }
        review = application.getExamMode() == 2;
        if (review) {
            handler.prepareForExplanationsMode();
        }
        if (!review && handler instanceof OpenFormatHandler) {
            ((OpenFormatHandler) handler).mSharedPreferencesHandler = new Handler(new SheetKeeper());
        }
        ((TextView) findViewById(R.id.open_file_title)).setText(handler.getDisplayName());
        findViewById(R.id.open_file_pdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pdf = new Intent(OpenFileActivity.this, SimplePdfReaderActivity.class);
                pdf.setData(Uri.fromFile(new File(pdfPath)));
                startActivity(pdf);
            }
        });
        buildSheet();
        Button submit = (Button) findViewById(R.id.open_file_submit);
        submit.setVisibility(review ? View.GONE : View.VISIBLE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(OpenFileActivity.this)
                        .setTitle("Submit the test?")
                        .setMessage(handler.getSubmitMessage())
                        .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.submitTest();
                                application.setExamMode(3);
                                finish();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });
    }

    private void buildSheet() {
        TableLayout sheet = (TableLayout) findViewById(R.id.open_file_sheet);
        LayoutInflater inflater = getLayoutInflater();
        ArrayList<IQuestionSet> questions = handler.getQuestionData();
        for (int i = 0; i < questions.size(); i++) {
            View row = inflater.inflate(R.layout.omr_question_row, sheet, false);
            RelativeLayout number = (RelativeLayout) row.findViewById(R.id.omr_question_number);
            ((TextView) number.findViewById(R.id.q_no_text)).setText(String.valueOf(i + 1));
            LinearLayout options = (LinearLayout) row.findViewById(R.id.omr_options);
            options.setOrientation(LinearLayout.VERTICAL);
            ArrayList<OptionData> optionData = questions.get(i).getOptionsData();
            boolean multiple = ((QuestionSet2) questions.get(i)).multi_answer;
            LinearLayout optionRow = null;
            for (int col = 0; col < optionData.size(); col++) {
                // five options to a row, as the handler reads them back
                if (col % 5 == 0) {
                    optionRow = new LinearLayout(this);
                    options.addView(optionRow);
                }
                View cell = inflater.inflate(R.layout.omr_option, optionRow, false);
                optionRow.addView(cell);
                Button button = (Button) cell.findViewById(R.id.omr_button);
                button.setText(optionData.get(col).getOptionTag());
                button.setTag(R.string.omr_option_id_tag, optionData.get(col).getOptionId());
                if (!review) {
                    button.setOnClickListener(new OptionClick(i, col, optionData.get(col), options, multiple));
                }
            }
            sheet.addView(row);
            if (review) {
                handler.setCorrectedOptions(i, number, options);
            } else {
                handler.restoreAttemptedOptions(i, number, options);
            }
        }
    }

    /** Marks or unmarks an option on the sheet; a single-answer question keeps only the newest mark. */
    private class OptionClick implements View.OnClickListener {
        private final int row;
        private final int col;
        private final OptionData option;
        private final LinearLayout options;
        private final boolean multiple;

        OptionClick(int row, int col, OptionData option, LinearLayout options, boolean multiple) {
            this.row = row;
            this.col = col;
            this.option = option;
            this.options = options;
            this.multiple = multiple;
        }

        @Override
        public void onClick(View v) {
            boolean select = !v.isSelected();
            if (select && !multiple) {
                for (int r = 0; r < options.getChildCount(); r++) {
                    LinearLayout optionRow = (LinearLayout) options.getChildAt(r);
                    for (int c = 0; c < optionRow.getChildCount(); c++) {
                        Button other = (Button) optionRow.getChildAt(c).findViewById(R.id.omr_button);
                        other.setSelected(false);
                        other.setBackgroundResource(R.drawable.button);
                    }
                }
            }
            handler.updateAttemptsStore(select, row, col, option.getOptionTag(), option.getOptionId());
            v.setSelected(select);
            v.setBackgroundResource(select ? R.drawable.omr_button_down_bg : R.drawable.button);
        }
    }

    /**
     * Keeps the sheet in CRASH_STATE as it is marked (the handler's messages 1001, a question's
     * marks, and 1002, its flag), under the keys restoreData reads back for an interrupted test.
     */
    private class SheetKeeper implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            int row = data.getInt("row");
            SharedPreferences.Editor editor = getSharedPreferences("CRASH_STATE", MODE_PRIVATE).edit();
            if (msg.what == 1001) {
                editor.putString("QuestionAttempt_" + row, data.getString("attempt"));
                editor.putString("QuestionAttempt_ID_" + row, data.getString("attemptid"));
                editor.putString("QuestionAttemptOrder_" + row, data.getString("attemptorder"));
            } else if (data.getBoolean("flag")) {
                editor.putString("QuestionFlagged_" + row, "true");
            } else {
                editor.remove("QuestionFlagged_" + row);
            }
            editor.commit();
            return true;
        }
    }
}
