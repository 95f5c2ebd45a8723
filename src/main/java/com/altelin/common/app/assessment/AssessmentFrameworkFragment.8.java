package com.altelin.common.app.assessment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import c3.e1.w0.AltelinWebView;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.handlers.AssessmentHandler;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("WrongViewCast,ValidFragment")
public class AssessmentFrameworkFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        HintsSubmitDialog.DialogCommInterface {
    /**
     * Static, so every instance of this fragment shares the same section list.
     */
    protected static ArrayList<Section> sectionsList;
    protected Context mContext;
    private Activity mActivity;
    private String versionNumber;
    View examView;
    /**
     * Rebuilt from empty on every construct call.
     */
    String answerdString = new String();
    boolean c1Selected = false;
    boolean c2Selected = false;
    boolean c3Selected = false;
    boolean c4Selected = false;
    boolean c5Selected = false;
    boolean c6Selected = false;
    protected RelativeLayout option1;
    protected RelativeLayout option2;
    protected RelativeLayout option3;
    protected RelativeLayout option4;
    protected RelativeLayout option5;
    protected RelativeLayout option6;
    protected Button btnSubmit;
    QuestionSet questionSet;
    public MCQHandler tempHandler;
    protected boolean isDragMode = false;
    protected AltelinWebView webView;
    IAssessmentHandler handler;
    protected LinearLayout indexQuestionsLayout;
    OnExamSubmittedListener mListener;
    HintsSubmitDialog newHintsSubmitDialog;
    protected HorizontalScrollView inflaterScrollView;
    /**
     * One entry per section. On submit, each entry is added to the first question of its section.
     */
    private int[] timeSpentOnSectionInstructions;
    public boolean mathJaxLoaded = false;
    public boolean containerLoadTimeOut = false;
    private ImageButton testInstructionsButton;

    public CountDownTimer timerCountDown;
    AssessmentHandler.JSHandler handlerJS;

    protected boolean isPausedAllowed = false;
    private boolean isPause = false;
    protected int currentQuestionIndex = 0;
    int sectionsLength = 0;
    /**
     * Maps a question index to its index button. The view's tag is a QuestionIndexTag.
     */
    protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<>();
    protected boolean presentQuestionIndexButtonGuideLines1 = false;
    public String themeColor2 = "#003865";
    int inflaterScrollWidth = 0;
    int inflaterScrollHeight = 0;

    /**
     * Builds the answer from one flag per option, where 1 means the option is chosen. Options are
     * taken in index order. With version "1.0", {1,0,1} gives "A,C". With version "2.0", the same
     * flags give the option ids at positions 0 and 2. Any other version gives "0". A null
     * versionNumber throws NullPointerException.
     */
    public String constructAnswerStringMCQTOF(int[] attemptedData) throws NullPointerException {
        answerdString = new String();

        for (int i = 0; i < attemptedData.length; i++) {
            if (attemptedData[i] == 1) {
                // Adding 65 turns an index into a capital letter, so 0 gives 'A' and 2 gives 'C'.
                if (versionNumber.equalsIgnoreCase("1.0"))
                    answerdString += (char) (i + 65) + ",";
                else if (versionNumber.equalsIgnoreCase("2.0"))
                    answerdString += ((OptionData) questionSet.getQuestionData().getOptionList().get(i)).getOptionId() + ",";
            }
        }

        return tokenize(answerdString);
    }

    /**
     * Same as constructAnswerStringMCQTOF, but it reads the six selection flags. The order is
     * always A to F, whatever order the options were clicked in. Under "2.0" the option list must
     * reach the highest selected position.
     */
    public String constructAnswerString() throws NullPointerException {
        answerdString = new String();
        if (c1Selected) {
            if (versionNumber.equalsIgnoreCase("1.0"))
                answerdString += "A,";
            else if (versionNumber.equalsIgnoreCase("2.0"))
                answerdString += ((OptionData) questionSet.getQuestionData().getOptionList().get(0)).getOptionId() + ",";
        }
        if (c2Selected) {
            if (versionNumber.equalsIgnoreCase("1.0"))
                answerdString += "B,";
            else if (versionNumber.equalsIgnoreCase("2.0"))
                answerdString += ((OptionData) questionSet.getQuestionData().getOptionList().get(1)).getOptionId() + ",";
        }
        if (c3Selected) {
            if (versionNumber.equalsIgnoreCase("1.0"))
                answerdString += "C,";
            else if (versionNumber.equalsIgnoreCase("2.0"))
                answerdString += ((OptionData) questionSet.getQuestionData().getOptionList().get(2)).getOptionId() + ",";
        }
        if (c4Selected) {
            if (versionNumber.equalsIgnoreCase("1.0"))
                answerdString += "D,";
            else if (versionNumber.equalsIgnoreCase("2.0"))
                answerdString += ((OptionData) questionSet.getQuestionData().getOptionList().get(3)).getOptionId() + ",";
        }
        if (c5Selected) {
            if (versionNumber.equalsIgnoreCase("1.0"))
                answerdString += "E,";
            else if (versionNumber.equalsIgnoreCase("2.0"))
                answerdString += ((OptionData) questionSet.getQuestionData().getOptionList().get(4)).getOptionId() + ",";
        }
        if (c6Selected) {
            if (versionNumber.equalsIgnoreCase("1.0"))
                answerdString += "F,";
            else if (versionNumber.equalsIgnoreCase("2.0"))
                answerdString += ((OptionData) questionSet.getQuestionData().getOptionList().get(5)).getOptionId() + ",";
        }

        return tokenize(answerdString);
    }

    /** Strips the trailing comma; an empty answer becomes "0". */
    String tokenize(String answerdString) throws NullPointerException {
        int length = answerdString.length();

        // Callers check for "0" to mean no option is selected. A null argument throws at length().
        if (!answerdString.isEmpty())
            return answerdString.substring(0, length - 1);
        else
            return "0";
    }

    protected void onOptionButtonClick(View v) {
        boolean multipleSelect = handler.getIsMultipleSelect();
        // The question's own flag can only turn multiple select off. The handler cannot make a
        // single-choice question multi-select.
        if (!questionSet.multiple_choice) {
            multipleSelect = questionSet.multiple_choice;
        }

        // TOF questions always allow one choice only.
        if (questionSet != null && questionSet.getQuestionFormatType() != null && questionSet.getQuestionFormatType().equalsIgnoreCase("TOF")) {
            multipleSelect = false;
        }

        // Clicking a selected option clears it. Clicking an unselected one selects it.
        if (v == option1) {
            if (c1Selected) {
                disableOption1();
                // In a quiz, removing the last selection turns submit off, because
                // constructAnswerString then returns "0".
                if (handler != null && handler instanceof QuizHandler && (constructAnswerString() == null ||constructAnswerString().isEmpty() ||constructAnswerString().equalsIgnoreCase("0"))) {
                    examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(getResources().getColor(R.color.disable_color));
                    btnSubmit.setClickable(false);
                }
            } else {
                enableOption1();
                if (handler != null && handler instanceof QuizHandler) {
                    btnSubmit.setTextColor(Color.WHITE);
                    btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_quiz_enabled), null);
                    examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(Color.parseColor("#00a9e0"));
                    btnSubmit.setClickable(true);
                }
                // Single select keeps only the option just clicked, so the other five are cleared.
                if (!multipleSelect) {
                    disableOption2();
                    disableOption3();
                    disableOption4();
                    disableOption5();
                    disableOption6();
                }
            }
        } else if (v == option2) {
            if (c2Selected) {
                disableOption2();
                if (handler != null && handler instanceof QuizHandler && (constructAnswerString() == null ||constructAnswerString().isEmpty() ||constructAnswerString().equalsIgnoreCase("0"))) {
                    examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(getResources().getColor(R.color.disable_color));
                    btnSubmit.setClickable(false);
                }
            } else {
                enableOption2();
                if (handler != null && handler instanceof QuizHandler) {
                    btnSubmit.setTextColor(Color.WHITE);
                    btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_quiz_enabled), null);
                    examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(Color.parseColor(themeColor2));
                    btnSubmit.setClickable(true);
                }
                if (!multipleSelect) {
                    disableOption1();
                    disableOption3();
                    disableOption4();
                    disableOption5();
                    disableOption6();
                }
            }
        } else if (v == option3) {
            if (c3Selected) {
                disableOption3();
                if (handler != null && handler instanceof QuizHandler && (constructAnswerString() == null ||constructAnswerString().isEmpty() ||constructAnswerString().equalsIgnoreCase("0"))) {
                    examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(getResources().getColor(R.color.disable_color));
                    btnSubmit.setClickable(false);
                }
            } else {
                enableOption3();
                if (handler != null && handler instanceof QuizHandler) {
                    btnSubmit.setTextColor(Color.WHITE);
                    btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_quiz_enabled), null);
                    examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(Color.parseColor("#00a9e0"));
                    btnSubmit.setClickable(true);
                }
                if (!multipleSelect) {
                    disableOption1();
                    disableOption2();
                    disableOption4();
                    disableOption5();
                    disableOption6();
                }
            }
        } else if (v == option4) {
            if (c4Selected) {
                disableOption4();
                if (handler != null && handler instanceof QuizHandler && (constructAnswerString() == null ||constructAnswerString().isEmpty() ||constructAnswerString().equalsIgnoreCase("0"))) {
                    examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(getResources().getColor(R.color.disable_color));
                    btnSubmit.setClickable(false);
                }
            } else {
                enableOption4();
                if (handler != null && handler instanceof QuizHandler) {
                    btnSubmit.setTextColor(Color.WHITE);
                    btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_quiz_enabled), null);
                    examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(Color.parseColor("#00a9e0"));
                    btnSubmit.setClickable(true);
                }
                if (!multipleSelect) {
                    disableOption1();
                    disableOption2();
                    disableOption3();
                    disableOption5();
                    disableOption6();
                }
            }
        } else if (v == option5) {
            if (c5Selected) {
                disableOption5();

            } else {
                enableOption5();
                if (!multipleSelect) {
                    disableOption1();
                    disableOption2();
                    disableOption3();
                    disableOption4();
                    disableOption6();
                }
            }
        } else if (v == option6) {
            if (c6Selected) {
                disableOption6();
            } else {
                enableOption6();
                if (!multipleSelect) {
                    disableOption1();
                    disableOption2();
                    disableOption3();
                    disableOption4();
                    disableOption5();
                }
            }
        }
    }

    private void enableOption6() {
        c6Selected = true;
        option6.setBackgroundResource(R.drawable.active_option_button);
        ((TextView) option6.getChildAt(1)).setTextColor(Color.WHITE);
    }

    private void enableOption5() {
        c5Selected = true;
        option5.setBackgroundResource(R.drawable.active_option_button);
        ((TextView) option5.getChildAt(1)).setTextColor(Color.WHITE);
    }

    private void enableOption4() {
        c4Selected = true;
        option4.setBackgroundResource(R.drawable.active_option_button);
        ((TextView) option4.getChildAt(1)).setTextColor(Color.WHITE);
    }

    private void enableOption3() {
        c3Selected = true;
        option3.setBackgroundResource(R.drawable.active_option_button);
        ((TextView) option3.getChildAt(1)).setTextColor(Color.WHITE);
    }

    private void enableOption2() {
        c2Selected = true;
        option2.setBackgroundResource(R.drawable.active_option_button);
        ((TextView) option2.getChildAt(1)).setTextColor(Color.WHITE);
    }

    private void enableOption1() {
        c1Selected = true;
        option1.setBackgroundResource(R.drawable.active_option_button);
        ((TextView) option1.getChildAt(1)).setTextColor(Color.WHITE);
    }

    /**
     * Clearing an option also hides its first child. Selecting it again does not show that child.
     * Each option layout needs a TextView as its second child.
     */
    private void disableOption1() {
        c1Selected = false;
        option1.setBackgroundResource(R.drawable.nonactive_option_button);
        ((TextView) option1.getChildAt(1)).setTextColor(R.color.test_option_highlight);
        option1.getChildAt(0).setVisibility(View.GONE);
    }

    private void disableOption6() {
        c6Selected = false;
        option6.setBackgroundResource(R.drawable.nonactive_option_button);
        ((TextView) option6.getChildAt(1)).setTextColor(R.color.test_option_highlight);
        option6.getChildAt(0).setVisibility(View.GONE);
    }

    private void disableOption5() {
        c5Selected = false;
        option5.setBackgroundResource(R.drawable.nonactive_option_button);
        ((TextView) option5.getChildAt(1)).setTextColor(R.color.test_option_highlight);
        option5.getChildAt(0).setVisibility(View.GONE);
    }

    private void disableOption4() {
        c4Selected = false;
        option4.setBackgroundResource(R.drawable.nonactive_option_button);
        ((TextView) option4.getChildAt(1)).setTextColor(R.color.test_option_highlight);
        option4.getChildAt(0).setVisibility(View.GONE);
    }

    private void disableOption3() {
        c3Selected = false;
        option3.setBackgroundResource(R.drawable.nonactive_option_button);
        ((TextView) option3.getChildAt(1)).setTextColor(R.color.test_option_highlight);
        option3.getChildAt(0).setVisibility(View.GONE);
    }

    private void disableOption2() {
        c2Selected = false;
        option2.setBackgroundResource(R.drawable.nonactive_option_button);
        ((TextView) option2.getChildAt(1)).setTextColor(R.color.test_option_highlight);
        option2.getChildAt(0).setVisibility(View.GONE);
    }

    /**
     * Scrolls the question index strip so the current question's button is centred. All buttons
     * are taken to be as wide as the first one. For example, left 400 plus half of width 80 gives
     * 440. With a scroll view 600 wide, that scrolls to x = 140.
     */
    protected void scrollHorizontalScroll() {
        RelativeLayout button = (RelativeLayout) this.indexQuestionsLayout.getChildAt(0);
        int width = button.getWidth();
        int height = button.getHeight();

        // The map is keyed by question index. An index with no button gives null here and then an
        // exception.
        View view = tempQuestionIndexButtons.get(currentQuestionIndex);
        QuestionIndexTag tempTag = (QuestionIndexTag) view.getTag();
        inflaterScrollWidth = view.getLeft() + (width / 2);
        inflaterScrollHeight = (currentQuestionIndex + tempTag.noOfGuideLinesButtons) * height;

        int tempLayoutWidth = inflaterScrollView.getWidth();
        int inflaterScrollToWidth = inflaterScrollWidth - (tempLayoutWidth / 2);
        int inflaterScrollToHeight = (int) (inflaterScrollHeight - (150 * 1.0f));
        inflaterScrollView.scrollTo(inflaterScrollToWidth, 0);
    }


    /**
     * Here the argument is a child position in indexQuestionsLayout, not a question index.
     * Guideline buttons count as positions too.
     */
    protected void scrollHorizontalScroll(int tempCurrentQuestionIndex) {
        RelativeLayout button = (RelativeLayout) this.indexQuestionsLayout.getChildAt(tempCurrentQuestionIndex);
        int width = button.getWidth();
        int height = button.getHeight();

        inflaterScrollWidth = button.getLeft() + (width / 2);
        inflaterScrollHeight = tempCurrentQuestionIndex * height;

        int tempLayoutWidth = inflaterScrollView.getWidth();
        int inflaterScrollToWidth = inflaterScrollWidth - (tempLayoutWidth / 2);
        int inflaterScrollToHeight = (int) (inflaterScrollHeight - (150 * 1.0f));
        inflaterScrollView.scrollTo(inflaterScrollToWidth, 0);
    }


    /**
     * Pans the question flipper only in drag mode. It returns false, so the event is never
     * consumed.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isDragMode) {
            ViewFlipper mViewFlipper = (ViewFlipper) examView.findViewById(R.id.questionsLayout);

            mViewFlipper.scrollBy((int) distanceX, (int) distanceY);
        }
        return false;
    }

    /**
     * When the timer runs out, the test is submitted with evaluation.
     */
    public void isTimeUp() {
        submit(true);
    }

    /**
     * The submit action first closes any open overlay. If the instructions or the test details are
     * showing, it closes that overlay and returns without submitting.
     */
    public void submitHere(boolean isEvaluate) {
        if (examView != null && examView.findViewById(R.id.instructions_WebView_container).getVisibility() == View.VISIBLE) {
            if (presentQuestionIndexButtonGuideLines1) {
                presentQuestionIndexButtonGuideLines1 = false;
            }

            examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
            testInstructionsButton.setImageResource(R.drawable.info_icon);
            webView.setVisibility(View.VISIBLE);
        } else if (examView != null && examView.findViewById(R.id.test_disp_mod_test_details_container).getVisibility() == View.VISIBLE) {
            examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
            examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
        } else {
            Log.e("AFA", "subit hereeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee" +mathJaxLoaded);
            // The answer is only submitted in test mode after MathJax has loaded. If the container
            // load timed out instead, the service is stopped and the activity finishes. In any
            // other state nothing happens.
            if (handler.isTest() && mathJaxLoaded) {
                if (isEvaluate) {
                    String type = questionSet.getQuestionFormatType();
                    if (type.equalsIgnoreCase("MCQ") || type.equalsIgnoreCase("TOF")) {
                        Log.d("constructAnswerString", "MCQTOF");
                        String constructedAnswer = constructAnswerString();
                        // In mode 1 the answer is also kept in preferences, keyed by a 1-based
                        // question number, so index 0 is stored as "qno_1". commit writes
                        // synchronously.
                        if(handler.getMode() == 1) {
                            Activity activity = this.mActivity;
                            SharedPreferences prefs = activity.getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("qno_" + (this.currentQuestionIndex + 1), constructedAnswer);
                            editor.commit();
                        }
                    } else if (type.equalsIgnoreCase("FIB")) {
                        tempHandler.getAttemptedAnswersFromJS();
                    }
                    showSubmitDialog(isEvaluate);
                } else {
                    // On this path the answer is always stored on the question, including "0" when
                    // no option is selected.
                    String constructedAnswer = constructAnswerString();
                    if(handler.getMode() == 1) {
                        Activity activity = this.mActivity;
                        SharedPreferences prefs = activity.getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("qno_" + (this.currentQuestionIndex + 1), constructedAnswer);
                        editor.commit();
                    }
                    questionSet.setAttemptedAnswer(constructedAnswer, false);
                    showSubmitDialog(isEvaluate);
                }
            } else if (handler.isTest() && containerLoadTimeOut && mActivity != null) {
                // The toast and finish() run on the UI thread, so this block works even when the
                // calling thread is not the UI thread.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoadingProgressDialog();
                        Toast.makeText(mActivity, "Test container not loaded. Please re-launch the test", Toast.LENGTH_LONG).show();
                        Intent localIntent = null;
                        try {
                            localIntent = new Intent(mContext.getApplicationContext(), TestOnFrontService.class);
                            localIntent.putExtra("stop_service", true);
                            mContext.startService(localIntent);
                            stopWebViewLoading();
                            ((AssessmentApplicationActivity) mActivity).releaseWakeLock();
                            mActivity.finish();

                        } catch (Exception e) {
                        }
                    }
                });
            }

        }
    }

    /**
     * Dialog variant 2 is only used when pausing is allowed and the handler is in mode 1.
     * Otherwise variant 1 is shown.
     */
    private void showSubmitDialog(boolean isEvaluate) {
        if (isPausedAllowed) {
            if (isPausedAllowed && handler.getMode() == 1) {
                    showHintsSubmitDialog(2, isEvaluate);
                } else {
                    showHintsSubmitDialog(1, isEvaluate);
                }
        } else {
            showHintsSubmitDialog(1, isEvaluate);
        }
    }

    @Override
    public void submit(boolean isEvaluate) throws NullPointerException {
        String current_user = null;

        current_user = DeviceUtils.getAltelinID(mContext, "AssessmentApplication 1");
        if (current_user != null) {
            submitFully(isEvaluate);
        } else {
            String text = "Please sign-in again for the test results";
            Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Finishes a submission. Both timers are stopped first, so no more time is counted while the
     * answers and scores are being settled.
     */
    private void submitFully(boolean isEvaluate) {
        stopQuestionTimer();
        stopInstructionTimer();
        // Instruction time for each section is added to that section's first question.
        // timeSpentOnSectionInstructions must hold at least sectionsLength entries, and
        // sectionsList must hold as many sections.
        for(int i = 0;i<sectionsLength;i++) {
            int startQuestion = sectionsList.get(i).getSectionStartIndex();
            QuestionSet questionSet = (QuestionSet) handler.getQuestionData().get(startQuestion);
            questionSet.addTimeTaken(timeSpentOnSectionInstructions[i]);
        }

        if (timerCountDown != null) {
            timerCountDown.cancel();
        }
        if (newHintsSubmitDialog != null && newHintsSubmitDialog.isShowing()) {
            newHintsSubmitDialog.dismiss();
        }
        // When the current question has no format type, this step treats it as MCQ.
        String type = questionSet.getQuestionFormatType();
        if (type == null) {
            type = "MCQ";
        }
        if (type.equalsIgnoreCase("MCQ") || type.equalsIgnoreCase("TOF")) {
            String constructedAnswer = constructAnswerString();
            // A result of "0" means nothing is selected. It is not stored, so an answer already
            // saved for this question is kept.
            if (!constructedAnswer.equalsIgnoreCase("0")) {
                questionSet.setAttemptedAnswer(constructedAnswer, false);
            }
        } else if (type.equalsIgnoreCase("FIB")) {
            tempHandler.getAttemptedAnswersFromJS();
        }

        // In test mode the pause flag is passed before the final score is computed. The web view
        // is then stopped and the listener is told of the submission.
        if (isEvaluate) {
            if (handler.isTest()) {
                handler.setTestPaused(isPause);
                handler.calculateFinalScore();
                stopWebViewLoading();
                mListener.OnExamSubmitted(isEvaluate);
            } else {
                String typeExam = questionSet.getQuestionFormatType();

                // In practice mode, MTF, DAD and SS answers sit in the web page, so the handler
                // evaluates them through the web view and the JS bridge. MCQ, TOF and FIB are
                // scored directly.
                if (typeExam.equalsIgnoreCase("MTF") || typeExam.equalsIgnoreCase("DAD") || typeExam.equalsIgnoreCase("SS")) {
                    handler.evaluate(typeExam, webView, handlerJS);
                } else if (typeExam.equalsIgnoreCase("MCQ") || typeExam.equalsIgnoreCase("TOF")) {
                    handler.calculateFinalScore();
                } else if (typeExam.equalsIgnoreCase("FIB")) {
                    handler.calculateFinalScore();
                }
            }
        } else {
            // When submitting without evaluation, a test is still scored and reported before the
            // application is closed. OnExitAssessment is called whether or not this is a test.
            if (handler.isTest()) {
                Log.d("setTestPaused", "setTestPausedsetTestPaused  "+isPause);
                handler.setTestPaused(isPause);
                handler.calculateFinalScore();
                stopWebViewLoading();
                mListener.OnExamSubmitted(isEvaluate);
                killAssessmentApplication();
            }

            mListener.OnExitAssessment();
        }
    }

    /**
     * Tag kept on each question index button. noOfGuideLinesButtons offsets the button's position
     * by the guideline buttons placed before it.
     */
    class QuestionIndexTag{
        public boolean startOfSection = false;
        public boolean endOfSection = false;
        public boolean isGuideLines = false;
        public int startSectionIndex = 0;
        public int endSectionIndex = 0;
        public int noOfGuideLinesButtons = 0;
        public int guideLinesButtonPosition = 0;
        public int sectionListPosition = 0;
        public int noOfQuestions = 0;
    }
}
