package com.altelin.common.app.assessment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.dialogs.RetakeResumeDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Exam screen for one assessment: question web view, numbered question index buttons, instruction
 * pages, countdown timer and the retake/resume prompt. Question data and stored progress come from
 * the handler.
 */
@SuppressLint("WrongViewCast,ValidFragment")
public class AssessmentFrameworkFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, HintsSubmitDialog.DialogCommInterface {

    public CountDownTimer timerCountDown;
    QuestionSet questionSet;
    protected int totalQuestions = 0;
    protected int currentQuestionIndex = 0;
    /**
     * Milliseconds on the countdown when it was last started from stored progress; stays -1 until
     * loadOnResume starts a timer.
     */
    long timeLeftAtStart = -1;
    int timeTaken = 0;
    IAssessmentHandler handler;
    /**
     * Static, so every instance of this fragment shares the same section list.
     */
    protected static ArrayList<Section> sectionsList;
    protected AltelinWebView webView;
    protected LinearLayout indexQuestionsLayout;
    protected Spinner spinnerSections;
    protected LinearLayout testSectionGuideLinesButton, testGuideLinesButton;
    protected AltelinWebView instructionsWebView;
    private ImageButton testInstructionsButton;
    private LinearLayout mtimeLeftContainer;
    protected Button btnHint;
    private InputMethodManager inputMethodManager;
    View examView;
    private String totaltime, time;
    private TextView timerView, totaltimerView;
    private boolean isPause = false;
    private boolean showRetakeResumeDialog = false;
    /**
     * Cursor over stored progress. loadOnResume always closes and nulls it in its finally block,
     * and the retake path closes any leftover one, so nothing else should hold on to it.
     */
    Cursor cursorPaused = null;
    public Drawable gtIndexButtonInActive = null;
    public Drawable gtIndexButtonActive = null;
    TextView attempted;
    private void setTotalQueInstructionView() {
        String totalQue = String.format("%d", handler.getParser().getTotalQuestions());
        ((TextView)examView.findViewById(R.id.instruction_totalQuestionsHere)).setText(totalQue);
    }

    /**
     * The parser's time is in minutes: 30 shows "30 mins". Zero or a negative value shows "No Time
     * Limit" and hides the time-left container.
     */
    private void setTotalTime() {
        totaltimerView = (TextView) examView.findViewById(R.id.total_time);
        int time = handler.getParser().getTime();
        if(time > 0) {
            totaltime = String.format("%d mins", time);
        } else {
            totaltime = "No Time Limit";
            mtimeLeftContainer.setVisibility(View.GONE);
        }
        ((TextView)examView.findViewById(R.id.instruction_mins_textView)).setText(totaltime);
        totaltimerView.setText(totaltime);
    }

    /**
     * A second call while the instructions are showing only toggles back to the question.
     */
    private void showInstructionPage() {
        // Hide the soft keyboard before switching pages
        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        if (!presentQuestionIndexButtonGuideLines1) {
            toggleInstructionPage();
            if(sectionsList != null && sectionsList.size() > 0) {
                testSectionGuideLinesButton.setVisibility(View.VISIBLE);
                testSectionGuideLinesButton.setSelected(false);
                testSectionGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg);
                testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
                testGuideLinesButton.setSelected(true);
                int position = spinnerSections.getSelectedItemPosition();
                Section section = sectionsList.get(position);
                boolean sectionHasGuideLines = false;
                // The section guidelines button stays visible only if at least one section has
                // non-empty guidelines, not just the selected one.
                for(int i=0; i<sectionsList.size(); i++) {
                    Section temp = sectionsList.get(i);
                    if (temp.getGuideLines() != null && !temp.getGuideLines().isEmpty()) {
                        sectionHasGuideLines = true;
                    }
                }
                if (!sectionHasGuideLines) {
                    testSectionGuideLinesButton.setVisibility(View.GONE);
                }
                testSectionGuideLinesButton.setSelected(false);
                testGuideLinesButton.setSelected(true);
                testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
                String guideLinesHTML = "<html><body>" + getGuidelines() + "</body></html>";
                instructionsWebView.loadData(guideLinesHTML, "text/html", "utf-8");
            } else {
                testSectionGuideLinesButton.setSelected(false);
                testGuideLinesButton.setSelected(true);
                testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
                String guideLinesHTML = "<html><body>" + getGuidelines() + "</body></html>";
                instructionsWebView.loadData(guideLinesHTML, "text/html", "utf-8");
                testSectionGuideLinesButton.setVisibility(View.GONE);
            }
        } else {
            toggleInstructionPage();
        }
    }

    /**
     * presentQuestionIndexButtonGuideLines1 is true while the instructions container is shown. The
     * instructions and the question web view are never visible together.
     */
    private void toggleInstructionPage() {
        if (presentQuestionIndexButtonGuideLines1) {
            presentQuestionIndexButtonGuideLines1 = false;
            examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
            testInstructionsButton.setImageResource(R.drawable.info_icon);
            webView.setVisibility(View.VISIBLE);
        } else {
            examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.VISIBLE);
            presentQuestionIndexButtonGuideLines1 = true;
            webView.setVisibility(View.GONE);
        }
    }



    public void hideOptionsGuideLines() {
        btnHint.setVisibility(View.GONE);
        examView.findViewById(R.id.test_disp_mod_guidelines).setVisibility(View.GONE);
        examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.GONE);
    }

    public void unhideOptionsGuideLines() {
        btnHint.setVisibility(View.VISIBLE);
        examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.VISIBLE);
    }

    /**
     * Question index to its index button. Each button holds an inner RelativeLayout whose child 0
     * is the number TextView, child 1 the status ImageView and child 2 an active marker. The
     * methods below depend on that order, and a missing index gives a null button.
     */
    protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<Integer, View>();
    protected boolean presentQuestionIndexButtonGuideLines1 = false;
    /**
     * GT builds also swap the outer background. setBackground needs API 16 (JELLY_BEAN), so older
     * devices use setBackgroundDrawable.
     */
    public void setIndexButtonHighlight(int i) {
        RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons.get(i);
        if (Constants.BUILD_NAME == BuildName.GT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indexChild.setBackground(gtIndexButtonActive);
            }  else {
                indexChild.setBackgroundDrawable(gtIndexButtonActive);
            }
        }
        ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setTextColor(this.getResources().getColor(R.color.purple_assessment));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.active_index_button));
            ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
        } else {
            ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.active_index_button));
            ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
        }
    }

    public void setIndexButtonHighlight(RelativeLayout indexChild) {
        if (Constants.BUILD_NAME == BuildName.GT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indexChild.setBackground(gtIndexButtonActive);
            }  else {
                indexChild.setBackgroundDrawable(gtIndexButtonActive);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.circle_instruction_bg));
            ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
        } else {
            ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_instruction_bg));
            ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
        }
    }

    public void setIndexButtonDefault(int i) {
        RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons.get(i);
        if (Constants.BUILD_NAME == BuildName.GT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indexChild.setBackground(gtIndexButtonInActive);
            }  else {
                indexChild.setBackgroundDrawable(gtIndexButtonInActive);
            }
        } else {
            ((TextView) (((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0))).setBackground(getResources().getDrawable(R.drawable.unattempted_ques_bg));
            ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(2).setVisibility(View.INVISIBLE);
        }
        ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
    }

    public void setIndexButtonDefault(RelativeLayout indexChild) {
        if (Constants.BUILD_NAME == BuildName.GT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indexChild.setBackground(gtIndexButtonInActive);
            }  else {
                indexChild.setBackgroundDrawable(gtIndexButtonInActive);
            }
        } else {
            ((TextView) (((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0))).setBackground(getResources().getDrawable(R.drawable.circle_instruction_bg));
        }

        ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(2).setVisibility(View.INVISIBLE);
        ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
    }



    /**
     * Right, Wrong, Flag and NA act on the button at currentQuestionIndex. They differ only in the
     * status icon placed in child 1.
     */
    public void setIndexButtonRight() {

        RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons.get(currentQuestionIndex);
        if (Constants.BUILD_NAME == BuildName.GT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indexChild.setBackground(gtIndexButtonInActive);
            }  else {
                indexChild.setBackgroundDrawable(gtIndexButtonInActive);
            }
        } else {
           ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.nonactive_index_button));
        }
        ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
        ((ImageView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.right_small);
    }

    public void setIndexButtonWrong() {
        RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons.get(currentQuestionIndex);
        if (Constants.BUILD_NAME == BuildName.GT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indexChild.setBackground(gtIndexButtonInActive);
            }  else {
                indexChild.setBackgroundDrawable(gtIndexButtonInActive);
            }
        } else {
            ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.nonactive_index_button));
        }
        ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
        ((ImageView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.wrong_small);
    }

    public void setIndexButtonFlag() {
        RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons.get(currentQuestionIndex);
        if (Constants.BUILD_NAME == BuildName.GT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indexChild.setBackground(gtIndexButtonInActive);
            }  else {
                indexChild.setBackgroundDrawable(gtIndexButtonInActive);
            }
        } else {
            ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.nonactive_index_button));
        }
        ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
        ((ImageView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.small_flag);
    }

    public void setIndexButtonNA() {
        RelativeLayout indexChild = (RelativeLayout) tempQuestionIndexButtons.get(currentQuestionIndex);
        if (Constants.BUILD_NAME == BuildName.GT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                indexChild.setBackground(gtIndexButtonInActive);
            }  else {
                indexChild.setBackgroundDrawable(gtIndexButtonInActive);
            }
        } else {
            ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.nonactive_index_button));
        }
        ((TextView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
        ((ImageView) ((RelativeLayout) indexChild.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.na_small);
    }
    /**
     * Text colour for the numbers of attempted questions when a paused test is resumed.
     */
    public String themeColor2 = "#003865";
    public boolean isFirstAttempt = true;
    /**
     * Touching outside the dialog does nothing, but cancelling it with Back closes the whole
     * activity. The option container is hidden while the dialog is up, and both buttons show it
     * again before calling setEnvironment.
     */
    private void showRetakeResumeDialog() {
        Log.d("showRetakeResumeDialog", "showRetakeResumeDialog");
        final RetakeResumeDialog retakeResumeDialog;
        retakeResumeDialog = new RetakeResumeDialog(getActivity());
        retakeResumeDialog.setCanceledOnTouchOutside(false);
        retakeResumeDialog.setCancelable(true);
        retakeResumeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        retakeResumeDialog.show();
        if (examView != null) {
            examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.INVISIBLE);
        }

        // Retake throws away the paused progress: any leftover cursor is closed and the handler is
        // cleared before the environment is rebuilt.
        retakeResumeDialog.retakeTest.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isPause = false;
                showRetakeResumeDialog = false;
                if (cursorPaused != null) {
                    cursorPaused.close();
                    cursorPaused = null;
                }
                handler.clear();
                examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.VISIBLE);
                setEnvironment();
                retakeResumeDialog.dismiss();
            }
        });
        retakeResumeDialog.resumeTest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isPause = false;
                showRetakeResumeDialog = false;
                // Runs before loadOnResume, which pairs stored per-question entries with the
                // question list by position. Any reordering must already be in place by then.
                if (handler.shouldQuestionsBeShuffled()) {
                    handler.setQuestionSetsInShuffledOrder();
                }

                loadOnResume();
                // Restores each index button's label, attempted colour and flag icon. An exception
                // on one button is caught so the rest are still updated.
                for (int i = 0; i < totalQuestions; i++) {
                    try {
                        RelativeLayout questionNumberButton = (RelativeLayout) tempQuestionIndexButtons.get(i);
                        if (handler.getQuestionData() != null && handler.getQuestionData().get(i) != null) {
                            QuestionSet temp = handler.getQuestionData().get(i);
                            ((TextView) ((RelativeLayout) questionNumberButton.getChildAt(0)).getChildAt(0)).setText(temp.getIndexDisplayName());
                        }
                        if (handler.getQuestionData() != null && handler.getQuestionData().get(i) !=null && handler.getQuestionData().get(i).getIsAttempted()) {
                            ((TextView) ((RelativeLayout) questionNumberButton.getChildAt(0)).getChildAt(0)).setTextColor(Color.parseColor(themeColor2));
                        }

                        if (handler.getQuestionData() != null && handler.getQuestionData().get(i) != null && handler.getQuestionData().get(i).isFlagged()) {
                            ((ImageView) ((RelativeLayout) questionNumberButton.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.small_flag);
                        } else {
                            ((ImageView) ((RelativeLayout) questionNumberButton.getChildAt(0)).getChildAt(1)).setImageDrawable(null);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.VISIBLE);
                setEnvironment();
                retakeResumeDialog.dismiss();
            }
        });
    }

    /**
     * Restores a paused attempt from the handler's resume cursor. Only XML and IO errors are
     * caught, and they skip the "Attempted" update. Any other exception propagates, but the
     * finally block still closes the cursor.
     */
    private void loadOnResume() {
        Log.d("loadOnRetake", "loadOnRetake");
        try {
            handler.setAttemptedAnswers();
            cursorPaused = handler.parseFullResumeTestData();
            ArrayList<QuestionSet> questionSetList = handler.getQuestionData();
            // The first question becomes current, so an empty question list throws here.
            this.questionSet = questionSetList.get(0);
            String timeString =cursorPaused.getString(cursorPaused.getColumnIndex("time_taken_per_question")) ;
            Log.d("timeString",timeString);

            String flagIds =cursorPaused.getString(6);
            // An empty flag column leaves existing flags untouched. Otherwise every question's
            // flag is reset from whether its UID is in the ';'-separated list, e.g. "12;40" flags
            // UIDs 12 and 40 only.
            if (flagIds.isEmpty() == false && flagIds != null) {
                String[] flagIdsArray = flagIds.split(";");
                List<String> flagList = Arrays.asList(flagIdsArray);
                for (QuestionSet questionSet: questionSetList){
                    String id = Integer.toString(questionSet.getUID());
                    if (flagList.contains(id)) {
                        questionSet.setFlagged(true);
                    } else {
                        questionSet.setFlagged(false);
                    }
                }
            }

            String timeLeft =cursorPaused.getString(cursorPaused.getColumnIndex("extras1")) ;
            // Compared case-insensitively, so the "No Time Limit" text set by setTotalTime also
            // matches and starts no timer.
            if (!timeLeft.equalsIgnoreCase("No time limit")){


                if(!isFirstAttempt){
                }
                // The first and third space-separated tokens are minutes and seconds. A value with
                // tokens 12 and 30 gives 720000 + 30000 = 750000 ms on the countdown, and
                // timeTaken is set to 12.
                String[] timeStr = timeLeft.split(" ");
                timeTaken = Integer.parseInt(timeStr[0]);
                long min = (timeTaken * 60) * 1000;
                long sec = Integer.parseInt(timeStr[2]) * 1000;
                // Cancel any running countdown first so two timers never update the same view.
                if (timerCountDown != null) {
                    timerCountDown.cancel();
                }
                timeLeftAtStart = min + sec;
                timerCountDown = new CountDownTimerExam(min + sec, 1000, timerView);
                timerCountDown.start();
            }
                String attemptString = cursorPaused.getString(1);
                String[] attempts = attemptString.split(";");

            // One ';'-separated entry per question, in list order. The number after the first dot
            // becomes that question's time, e.g. "3.45" gives 45. More entries than questions
            // throws IndexOutOfBoundsException.
            String[] times = timeString.split(";");
            int len;
            len = times.length;
            for (int i = 0; i < len; i++) {
                int time = Integer.parseInt(times[i].split("\\.")[1]);
                 questionSetList.get(i).setTimeTaken(time);
            }


            len = attempts.length;
            Log.d("Attemptssssssss",attemptString +" : " + len);
            int totalAttemptedQuestions = 0;
            Log.d("totalAttemptedQuestions", ""+totalAttemptedQuestions);
            // Entry i of the attempt string belongs to question i. Question types other than MCQ,
            // TOF and FIB are left as they are.
            for (int i = 0; i < len; i++) {
                Log.d("questionSetList.get(i)",i + " : " + questionSetList.get(i));
                String type = questionSetList.get(i).getQuestionFormatType();
                String[] subStr = attempts[i].split("\\.");
                if (type.equals("MCQ") || type.equals("TOF")) {
                    Log.d("QUESTION", "MCQ");
                    // An MCQ or TOF answer counts only when a value follows the first dot and is
                    // not "0": "5.2" restores answer "2", while "5.0" or "5" stays unattempted.
                    if (subStr.length > 1  && !subStr[1].equalsIgnoreCase("0")) {
                        String attempt = subStr[1];
                        indexQuestionsLayout.getChildAt(i);
                        totalAttemptedQuestions++;
                        questionSetList.get(i).setAttemptedAnswer(attempt,false);
                        handler.addAttemptedQues(i);
                    }
                }
                else if (type.equals("FIB")) {
                    Log.d("QUESTION", "FIB" + attempts[i]);
                    // Limit 2 keeps the dots inside the JSON text, e.g. "7.[\"3.5\",\"\"]" splits
                    // into "7" and the array.
                    subStr = attempts[i].split("\\.", 2);
                    if( subStr.length> 1 ) {
                        try {
                            indexQuestionsLayout.getChildAt(i);
                            String subString = subStr[1];
                            JSONArray array = new JSONArray(subString);
                            int length = array.length();
                            Boolean attemptedBoolean = false;

                            for (int j = 0; j < length; j++) {
                                if (array.getString(j).isEmpty() == false) {
                                    attemptedBoolean = true;
                                }
                            }
                            // A FIB answer adds to the attempted count only if at least one blank
                            // is non-empty. It is still stored and registered with the handler
                            // either way.
                            if (attemptedBoolean) {
                                totalAttemptedQuestions++;
                            }

                            questionSetList.get(i).setAttemptedAnswer(array,false);
                            handler.addAttemptedQues(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d("ELSE", i + "Elsssssssssseeeeee");
            }
            // Writes the updated flags, times and answers back to the handler.
            handler.setQuestionData(questionSetList);

            // Update number attempted
            attempted.setText("Attempted: " + totalAttemptedQuestions + " / " + totalQuestions);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (cursorPaused != null) {
                cursorPaused.close();
                cursorPaused = null;
            }
        }

    }

    @Override
    public void pauseTest() {
        // isPause is already true while submit(false) runs.
        isPause = true;
        submit(false);
    }

}
