package com.altelin.common.app.assessment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.Utils;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base fragment for the assessment screen. It runs the test and per-question timers and builds the
 * submit summary of attempted, unattempted and flagged questions.
 */
@SuppressLint("WrongViewCast,ValidFragment")
public class AssessmentFrameworkFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener, HintsSubmitDialog.DialogCommInterface {

    // Instance Variables
    protected Context mContext;
    IAssessmentHandler handler;
    protected AltelinWebView webView;
    protected AltelinWebView webViewDaD;
    protected int totalQuestions = 0;
    View examView;
    QuestionSet questionSet;
    TextView attempted;

    protected int currentQuestionIndex = 0;

    /**
     * Static, so the list is shared by every instance of this fragment.
     */
    protected static ArrayList<Section> sectionsList;
    /**
     * -1 marks "not yet set". 0 means no time remains.
     */
    long timeLeftAtStart = -1; // set to -1 if not initialized
    int timeTaken = 0;
    public CountDownTimer timerCountDown;

    private Activity mActivity;
    private TextView timerView;

    int sectionIndex = 0;
    int sectionsLength = 0;
    int mStackLevel = 0;

    /**
     * Keyed by question index.
     */
    protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<>();
    protected boolean presentQuestionIndexButtonGuideLines = false;

    public long startQuestionTime = 0;
    public long startInstructionTime = 0;

    private String time;

    private String totaltime;

    public Boolean isQuestionTimerRunning = false;
    public boolean webViewLoadingStopped = false;

    public boolean isFirstAttempt = true;

    /*
     * Stops the web view load immediately
     */

    public void stopWebViewLoading() {

        // The flag is set first, so it is true even if the teardown below throws. Any exception is
        // swallowed.
        try {
            webViewLoadingStopped = true;
            if (webView != null) {
                // The page is replaced with about:blank and loading is stopped. The clients are
                // then cleared so no further callbacks reach this fragment.
                webView.loadUrl("about:blank");
                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);

                // The cast requires examView to be a FrameLayout.
                if (examView != null)
                    ((FrameLayout) examView).removeView(webView);
                // Nulling the field makes repeat calls skip this block.
                webView = null;
            }
            if (webViewDaD != null) {
                webViewDaD.loadUrl("about:blank");
                webViewDaD.stopLoading();
                webViewDaD.setWebChromeClient(null);
                webViewDaD.setWebViewClient(null);

                if (examView != null)
                    ((FrameLayout) examView).removeView(webViewDaD);
                webViewDaD = null;
            }
        } catch (Exception e) {
        }


    }


    private void killAssessmentApplication() {
        // This requires mActivity to be set.
        mActivity.finish();
    }


    /*
     * Starts CountdownTimer based on time set by running module
     */
    protected void startTestTimer() throws NumberFormatException {

        if (!isFirstAttempt) {

        }
        int exTime = handler.getParser().getTime();
        long startTime = System.currentTimeMillis(),
                testDelay = 0;
        Activity activity = mActivity;
        Activity activity1 = activity;
        SharedPreferences recentStatePrefs = activity1.getSharedPreferences("assessment_recentstate",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = recentStatePrefs.edit();
        Log.e("AFA", "---------------------" + exTime);
        // The countdown is built only once. It needs a positive duration, timeLeftAtStart still at
        // its -1 sentinel, and no existing timer, so repeat calls do not restart it.
        if (exTime > 0 && timeLeftAtStart == -1 && timerCountDown == null) {
            long time_left = 0;
            if (handler != null && handler.getMode() == 1) {
                Activity activity11 = mActivity;
                SharedPreferences recentStatePrefs11 = activity11.getSharedPreferences("assessment_recentstate",
                        Context.MODE_PRIVATE);
                // In mode 1 the first run stores the full duration as time_left. Later runs read
                // the stored value, so a resumed attempt continues from the remaining time.
                if (!recentStatePrefs11.contains("time_left")) {
                    SharedPreferences.Editor editor11 = recentStatePrefs11.edit();
                    // This converts minutes to milliseconds in int arithmetic, which is exact for
                    // exTime up to 35791. For example, 30 minutes gives 1,800,000 ms.
                    editor11.putLong("time_left", 60 * 1000 * exTime);
                    editor11.commit();
                    timeLeftAtStart = 60 * 1000 * exTime;
                } else {
                    time_left = recentStatePrefs11.getLong("time_left", 0);
                    timeLeftAtStart = time_left;
                }
            }
            if (recentStatePrefs.contains("START_TIME")) {
                long interStartTime = recentStatePrefs.getLong("START_TIME", 0);
                // Elapsed milliseconds since the stored START_TIME are compared with
                // timeLeftAtStart. When the elapsed time is larger, time_left, exTime and
                // timeLeftAtStart are all zeroed, so the countdown below is built with 0 ms.
                if (interStartTime != 0 && startTime - interStartTime > timeLeftAtStart) {
                    time_left = 0;
                    exTime = 0;
                    timeLeftAtStart = 0;
                } else {
                    // Time already spent since the previous start is taken off the countdown. For
                    // example, 1,800,000 ms left with 300,000 ms elapsed starts the timer at
                    // 1,500,000 ms. START_TIME is then moved to now.
                    testDelay = startTime - interStartTime;
                    editor.putLong("START_TIME", startTime);
                    editor.commit();
                }
            } else {
                editor.putLong("START_TIME", startTime);
                editor.commit();
            }
            // time_left is positive only in mode 1 when a value was already stored. Otherwise the
            // full duration, less testDelay, is used.
            if (time_left > 0) {

                timerCountDown = new CountDownTimerExam(time_left - testDelay, 1000,timerView);
            } else {

                timerCountDown = new CountDownTimerExam((60 * 1000 * exTime) - testDelay, 1000,timerView);
            }
            Log.e("AFA", "---------------------" + exTime + ":::::::::::::::"
                    + time_left);
            timerCountDown.start();
        } else {

            // This branch also runs when a timer already exists or timeLeftAtStart is already set,
            // not only when exTime is 0.
            editor.putLong("START_TIME", startTime);
            editor.commit();
            timerView.setText("No Time Limit");
        }

    }

    protected void startTestTimer(boolean setStartTime) throws NumberFormatException {

        if (!isFirstAttempt) {

        }
        int exTime = handler.getParser().getTime();

        Log.e("AFA", "---------------------" + exTime);
        if (exTime > 0) {

            long startTime = 0;

            Activity activity1 = mActivity;

            Activity activity11 = activity1;
            SharedPreferences recentStatePrefs = activity11.getSharedPreferences("assessment_recentstate",
                    Context.MODE_PRIVATE);

            if (recentStatePrefs.contains("START_TIME")) {
                startTime = recentStatePrefs.getLong("START_TIME", 0);
            }

            long time_left = 0;
            if (handler != null && handler.getMode() == 1) {
                Activity activity111 = mActivity;
                SharedPreferences recentStatePrefs111 = activity111.getSharedPreferences("assessment_recentstate",
                        Context.MODE_PRIVATE);
                // On the first mode-1 run the full duration is stored, but the local time_left
                // stays 0, so the full-duration branch below is taken.
                if (!recentStatePrefs111.contains("time_left")) {
                    SharedPreferences.Editor editor111 = recentStatePrefs111.edit();
                    editor111.putLong("time_left", 60 * 1000 * exTime);
                    editor111.commit();
                } else {
                    time_left = recentStatePrefs111.getLong("time_left", 0);
                }
            }

            // The old timer is cancelled before it is replaced, so only one countdown ticks.
            // Unlike the other overload, this one always rebuilds the timer.
            if (timerCountDown != null) {
                try {
                    timerCountDown.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // A stored START_TIME takes priority. The remaining time is the full duration less the
            // elapsed time, so 30 minutes started 600,000 ms ago gives 1,200,000 ms. This is
            // negative once the deadline has passed.
            if (startTime > 0) {
                long result = ((60 * 1000 * exTime) - (System
                        .currentTimeMillis() - startTime));
                timerCountDown = new CountDownTimerExam(result, 1000, timerView);
            } else if (time_left == 0) {
                timerCountDown = new CountDownTimerExam((60 * 1000 * exTime), 1000, timerView);
            } else {
                timerCountDown = new CountDownTimerExam(time_left, 1000, timerView);

            }
            Log.e("AFA", "---------------------" + exTime + ":::::::::::::::"
                    + time_left);
            timerCountDown.start();

        } else {
            timerView.setText("No Time Limit");

        }

    }



    protected void startQuestionTimer() throws NumberFormatException {

        timeTaken = 0;
        startQuestionTime = System.currentTimeMillis();
        isQuestionTimerRunning = true;

    }

    /*
     * Records the start of the time spent on the instructions of the given section.
     */
    protected void startInstructionTimer(int index) throws NumberFormatException {

        // Instruction time is tracked only when sections exist.
        if (sectionsLength > 0) {
            sectionIndex = index;
            startInstructionTime = System.currentTimeMillis();
        }
    }

    protected void stopInstructionTimer() throws NumberFormatException {

        if (sectionsLength > 0) {
            long tempTime = System.currentTimeMillis();
            float diff = 0;
            // A zero start means no instruction timing is running, so nothing is added.
            if (startInstructionTime != 0) {
                diff = (tempTime - startInstructionTime) / (1000);
                diff = (int) diff;
            }
            // Whole seconds are added to the current section's slot. sectionIndex must be within
            // the array.
            this.timeSpentOnSectionInstructions[sectionIndex] += diff;
            // Resetting to 0 makes a second stop without a new start add nothing.
            startInstructionTime = 0;
        }
    }

    private int timeSpentOnSectionInstructions [];


    protected void stopQuestionTimer() throws NumberFormatException {

        long tempTime = System.currentTimeMillis();

        Activity activity = mActivity;

        Activity activity1 = activity;
        SharedPreferences recentStatePrefs = activity1.getSharedPreferences("assessment_recentstate",
                Context.MODE_PRIVATE);

        if (recentStatePrefs.contains("START_TIME")) {
            long interStartTime = recentStatePrefs.getLong("START_TIME", 0);
            // The end time is clamped to the test deadline (interStartTime + timeLeftAtStart), so
            // time past it is not counted. For example, start 1,000,000, allowed 600,000 and now
            // 1,700,000 give an end of 1,600,000. The check timeLeftAtStart >= 0 excludes the -1
            // sentinel.
            if (interStartTime > 0 && tempTime > timeLeftAtStart + interStartTime
                    && timeLeftAtStart >= 0) {
                tempTime = interStartTime + timeLeftAtStart;

                // With no time allowed, the question start is cleared, which forces diff to 0
                // below.
                if (timeLeftAtStart == 0) {
                    startQuestionTime = 0;
                }

            }
        }

        float diff = 0;
        if (isQuestionTimerRunning) {
            // Long division truncates to whole seconds, so 2,999 ms becomes 2.
            diff = (tempTime - startQuestionTime) / (1000);

            diff = (int) diff;
        }
        if (startQuestionTime == 0)
            diff = 0;
        // The seconds are added to the question's running total, even when they are 0.
        questionSet.addTimeTaken(diff);
        isQuestionTimerRunning = false;
        timeTaken = 0;
    }

    public void showHintsSubmitDialog(int type, boolean is_review) {

        // This goes up on every call and is never reduced in this class.
        mStackLevel++;
        // Unless the guideline overlay is showing, the current question's index button is reset
        // and navigated to before the summary opens.
        if (!presentQuestionIndexButtonGuideLines) {
            int selected = currentQuestionIndex;
            View indexChild = tempQuestionIndexButtons.get(selected);
            setIndexButtonDefault(selected);
            navigateQuestions(selected, indexChild);
        }

        showSubmitUiContainer(type,is_review);
    }

    /*
     * This shows detail submit container for item test type *
     */
    private void showSubmitUiContainer(int type, boolean is_review) {
        float totalTime = 0;


        examView.findViewById(R.id.test_disp_mod_test_details_container)
                .setVisibility(View.VISIBLE);
        examView.findViewById(R.id.title)
                .setVisibility(View.GONE);
        examView.findViewById(R.id.test_disp_mod_test_details_container).setClickable(
                true);

        if (type != 2) {
            ((View) examView.findViewById(R.id.test_disp_mod_test_details_pause))
                    .setVisibility(View.INVISIBLE);
        }


        LinearLayout tempSubmitDetailsContainer = (LinearLayout) examView.findViewById(R.id.test_disp_mod_test_details_info_anf);

        // Clearing first keeps the summaries from stacking up when the container is shown again.
        tempSubmitDetailsContainer.removeAllViews();

        // One LayoutParams instance is shared by every index button: 48dp square, with a start
        // margin of 10 px set below.
        LinearLayout.LayoutParams TestDetailsPageAnsDisplay = new LinearLayout.LayoutParams(Utils.dpToPx(48),Utils.dpToPx(48));

        ((TextView) examView.findViewById(R.id.test_disp_mod_test_details_attempted_count))
                .setText("Attempted: " + handler.getAttemptedQuesSize() + " out of "
                        + totalQuestions);



        if (sectionsList != null && !sectionsList.isEmpty()) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < sectionsList.size(); i++) {
                Section tempSectionDet = sectionsList.get(i);


                LinearLayout submitDetailsInfoSec = (LinearLayout) inflater
                        .inflate(R.layout.test_details_submit_details_section,
                                tempSubmitDetailsContainer, false);


                LinearLayout answeredQuesDisplay = (LinearLayout) submitDetailsInfoSec.findViewById(R.id.test_details_submit_details_att_tv_data);
                LinearLayout unansweredQuesDisplay = (LinearLayout) submitDetailsInfoSec.findViewById(R.id.test_details_submit_details_natt_tv_data);
                LinearLayout flaggedQuesDisplay = (LinearLayout) submitDetailsInfoSec.findViewById(R.id.test_details_submit_details_fq_tv_data);

                TestDetailsPageAnsDisplay.setMarginStart(10);

                // Names not already starting with "section" (case-insensitive) get a "Section "
                // prefix. The range shows the display names of the questions at the start index
                // and at end index - 1, because the end index is exclusive. For example, 0..10
                // shows questions 0 and 9.
                if (!tempSectionDet.get_section_name().toLowerCase()
                        .startsWith("section")) {
                    ((TextView) submitDetailsInfoSec
                            .findViewById(R.id.test_details_submit_details_section_header))
                            .setText(
                                    "Section "
                                            + tempSectionDet
                                            .get_section_name()
                                            + ": "
                                            + ((QuestionSet) handler
                                            .getQuestionData()
                                            .get((tempSectionDet
                                                    .getSectionStartIndex())))
                                            .getIndexDisplayName()
                                            + " - "
                                            + ((QuestionSet) handler.getQuestionData()
                                            .get((tempSectionDet
                                                    .getSectionEndIndex() - 1)))
                                            .getIndexDisplayName());
                } else {
                    ((TextView) submitDetailsInfoSec
                            .findViewById(R.id.test_details_submit_details_section_header))
                            .setText(tempSectionDet.get_section_name()
                                    + ": "
                                    + ((QuestionSet) handler
                                    .getQuestionData()
                                    .get((tempSectionDet
                                            .getSectionStartIndex())))
                                    .getIndexDisplayName()
                                    + " - "
                                    + ((QuestionSet) handler.getQuestionData()
                                    .get((tempSectionDet
                                            .getSectionEndIndex() - 1)))
                                    .getIndexDisplayName());
                }
                QuestionSet bItemTempQuestion = null;
                String attempted = "";
                String unAttempted = "";
                String flagged = "";

                String attemptedL = "";
                String unAttemptedL = "";
                String flaggedL = "";

                int attempted1 = 0;
                int unattempted1 = 0;
                int flagged1 = 0;
                // Every question in the section lands in exactly one of attempted or unattempted.
                // Being flagged is counted separately, so a flagged question appears twice.
                for (int j = tempSectionDet.getSectionStartIndex(); j < tempSectionDet
                        .getSectionEndIndex(); j++) {

                    bItemTempQuestion = (QuestionSet) handler.getQuestionData().get(j);
                    totalTime += bItemTempQuestion.getTimeTaken();

                    /**
                     * ****** flagged Questions Data ******
                     */
                    if (bItemTempQuestion.isFlagged()) {

                        if (bItemTempQuestion.isFlagged()) {

                            flagged = flagged + flaggedL;
                            flagged1++;

                            Button myButton = new Button(mContext);
                            myButton.setBackgroundResource(R.drawable.circle_question_index);
                            myButton.setText(bItemTempQuestion.getIndexDisplayName());
                            myButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                            myButton.setTextColor(mContext.getResources().getColor(R.color.dark_gray));

                            flaggedQuesDisplay.addView(myButton, TestDetailsPageAnsDisplay);

                            flaggedL = bItemTempQuestion.getIndexDisplayName() + ", ";
                        }
                    }
                    /**
                     * ****** attempted Questions Data ******
                     */
                    if (bItemTempQuestion.getIsAttempted()) {
                        attempted = attempted + attemptedL;
                        attempted1++;

                        Button myButton = new Button(mContext);
                        myButton.setBackgroundResource(R.drawable.circle_question_index);
                        myButton.setText(bItemTempQuestion.getIndexDisplayName());

                        myButton.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                        myButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                        answeredQuesDisplay.addView(myButton, TestDetailsPageAnsDisplay);
                        attemptedL = bItemTempQuestion.getIndexDisplayName()
                                + ", ";


                    } else {

                        Button myButton = new Button(mContext);
                        myButton.setBackgroundResource(R.drawable.circle_question_index);
                        myButton.setText(bItemTempQuestion.getIndexDisplayName());

                        myButton.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                        myButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                        unansweredQuesDisplay.addView(myButton, TestDetailsPageAnsDisplay);
                        unAttempted = unAttempted + unAttemptedL;
                        unattempted1++;
                        unAttemptedL = bItemTempQuestion.getIndexDisplayName()
                                + ", ";

                    }

                }

                // Each name is appended one step late with a trailing ", ", so the last name is
                // added here without it. For example, 1, 3 and 4 give "1, 3, " + "4". replace also
                // strips any ", " inside that last name.
                flaggedL = flaggedL.replace(", ", "");
                unAttemptedL = unAttemptedL.replace(", ", "");
                attemptedL = attemptedL.replace(", ", "");
                flagged = flagged + flaggedL;
                unAttempted = unAttempted + unAttemptedL;

                if ((attempted + attemptedL).isEmpty()) {
                }
                if (unAttempted.isEmpty()) {
                }
                if (flagged.isEmpty()) {
                }

                tempSubmitDetailsContainer.addView(submitDetailsInfoSec);

                // Only the last section hides its divider. The single-block layout at the end
                // always hides it.
                if (i == sectionsList.size() - 1) {
                    // hide divider
                    submitDetailsInfoSec.findViewById(
                            R.id.test_details_submit_details_divider)
                            .setVisibility(View.GONE);

                }
                ((TextView) submitDetailsInfoSec.findViewById(R.id.test_details_submit_details_att)).setText(Integer.toString(attempted1));
                ((TextView) submitDetailsInfoSec.findViewById(R.id.test_details_submit_details_natt)).setText(Integer.toString(unattempted1));
                ((TextView) submitDetailsInfoSec.findViewById(R.id.test_details_submit_details_fq)).setText(Integer.toString(flagged1));
            }


        } else {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            RelativeLayout submitDetailsInfo = (RelativeLayout) inflater
                    .inflate(R.layout.test_details_submit_details,
                            tempSubmitDetailsContainer, false);
            QuestionSet bItemTempQuestion = null;

            /*
             * exam question data
             */
            String attempted = "";
            String unAttempted = "";
            String flagged = "";
            String attemptedL = "";
            String unAttemptedL = "";
            String flaggedL = "";
            int attempted1 = 0;
            int unattempted1 = 0;
            int flagged1 = 0;

            LinearLayout answeredQuesDisplay = (LinearLayout) submitDetailsInfo.findViewById(R.id.test_details_submit_details_att_tv_data);
            LinearLayout unansweredQuesDisplay = (LinearLayout) submitDetailsInfo.findViewById(R.id.test_details_submit_details_natt_tv_data);
            LinearLayout flaggedQuesDisplay = (LinearLayout) submitDetailsInfo.findViewById(R.id.test_details_submit_details_fq_tv_data);


            TestDetailsPageAnsDisplay.setMarginStart(10);
            for (int i = 0; i < handler.getQuestionData().size(); i++) {

                bItemTempQuestion = (QuestionSet) handler.getQuestionData().get(i);
                totalTime += bItemTempQuestion.getTimeTaken();
                if (bItemTempQuestion.isFlagged()) {
                    flagged = flagged + flaggedL;
                    flagged1++;
                    flaggedL = bItemTempQuestion.getIndexDisplayName() + ", ";

                    Button flaggedQuestions = new Button(mContext);
                    flaggedQuestions.setBackgroundResource(R.drawable.circle_question_index);
                    flaggedQuestions.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                    flaggedQuestions.setText(bItemTempQuestion.getIndexDisplayName());
                    flaggedQuestions.setTextColor(mContext.getResources().getColor(R.color.dark_gray));

                    flaggedQuesDisplay.addView(flaggedQuestions, TestDetailsPageAnsDisplay);

                }
                if (bItemTempQuestion
                        .getIsAttempted()) {
                    attempted = attempted + attemptedL;
                    attempted1++;


                    Button attemptedQuestion = new Button(mContext);
                    attemptedQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                    attemptedQuestion.setBackgroundResource(R.drawable.circle_question_index);
                    attemptedQuestion.setText(bItemTempQuestion.getIndexDisplayName());
                    attemptedQuestion.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                    answeredQuesDisplay.addView(attemptedQuestion, TestDetailsPageAnsDisplay);

                    attemptedL = bItemTempQuestion.getIndexDisplayName()
                            + ", ";
                } else {
                    Button unattemptedQuestion = new Button(mContext);
                    unattemptedQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                    unattemptedQuestion.setBackgroundResource(R.drawable.circle_question_index);
                    unattemptedQuestion.setText(bItemTempQuestion.getIndexDisplayName());
                    unattemptedQuestion.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                    unansweredQuesDisplay.addView(unattemptedQuestion, TestDetailsPageAnsDisplay);


                    unAttempted = unAttempted + unAttemptedL;
                    unattempted1++;
                    unAttemptedL = bItemTempQuestion.getIndexDisplayName()
                            + ", ";
                }


            }
            flaggedL = flaggedL.replace(", ", "");
            unAttemptedL = unAttemptedL.replace(", ", "");
            attemptedL = attemptedL.replace(", ", "");
            flagged = flagged + flaggedL;
            unAttempted = unAttempted + unAttemptedL;
            attempted = attempted + attemptedL;

            Log.e("att", ":::" + attempted + "***" + unAttempted + ",,,"
                    + flagged + ":::");
            if (attempted.isEmpty()) {
            }
            if (unAttempted.isEmpty()) {
            }
            if (flagged.isEmpty()) {
            }

            tempSubmitDetailsContainer.addView(submitDetailsInfo);
            submitDetailsInfo.findViewById(
                    R.id.test_details_submit_details_divider).setVisibility(
                    View.GONE);


            // setting data
            ((TextView) submitDetailsInfo.findViewById(R.id.test_details_submit_details_att))
                    .setText(Integer.toString(attempted1));
            ((TextView) submitDetailsInfo.findViewById(R.id.test_details_submit_details_natt))
                    .setText(Integer.toString(unattempted1));
            ((TextView) submitDetailsInfo.findViewById(R.id.test_details_submit_details_fq))
                    .setText(Integer.toString(flagged1));

        }


        // totalTime is rounded to whole seconds, and exactly .5 rounds down. For example, 12.5
        // gives 12 and 12.6 gives 13.
        long totalTime_sec = (float) (totalTime - Math.floor(totalTime)) > 0.5 ? (long) Math.ceil(totalTime)
                : (long) Math.floor(totalTime);


        // totaltime must be non-null here. When it equals "No Time Limit", ignoring case, the
        // duration line is hidden; otherwise it shows the time left out of the total.
        if (totaltime.equalsIgnoreCase("No Time Limit")) {

            TextView timeLeft = (TextView) (examView.findViewById(R.id.test_disp_mod_test_details_test_duration));
            timeLeft.setText("Time Left: No Time Limit");
            timeLeft.setVisibility(View.GONE);
        } else {
            (((TextView) (examView.findViewById(R.id.test_disp_mod_test_details_test_duration)))).setText("Time Left: " + time + " out of " + totaltime);
        }

    }



    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the pixels-per-dp factor. At 480 dpi the factor is 3, so 96 px is 32
        // dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

}
