package com.altelin.common.app.assessment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import c3.e1.w0.AltelinWebView;
import c3.e1.w0.AltelinWebViewClient;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.dialogs.QuestionViewDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

@SuppressLint("WrongViewCast,ValidFragment")
public class AssessmentFrameworkFragment extends Fragment implements
        View.OnClickListener, View.OnTouchListener,
        HintsSubmitDialog.DialogCommInterface {

    // Indicates whether the body has been loaded through the mathjax or not
    public boolean mathJaxLoaded = false;
    // Indicates current position of question to display
    protected int currentQuestionIndex = 0;

    protected Context mContext;

    protected LinearLayout indexQuestionsLayout;
    /**
     * Keyed by question index, the same index that currentQuestionIndex holds.
     */
    protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<Integer, View>();

    protected AltelinWebView webView;

    public String themeColor2 = "#003865";

    IAssessmentHandler handler;
    TextView attempted;
    QuestionSet questionSet;
    /* Stores the reference to the dialog displaying question, options and any other
     details
    */
    private QuestionViewDialog questionViewDialog = null;
    /* common reference to activity, which is
       to be used throughout other methods in the framework
    */
    private Activity mActivity;

    public String getTestRemaniningTime() {

        // Returns the text last written by CountDownTimerExam.onTick, e.g. "2 mins 5 sec".
        String time_left = (String) timerView.getText();
        return time_left;
    }

    /**
     * Class used for storing tag to assessment section
     */
    class QuestionIndexTag {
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

    /*
    Represents the countdown timer displayed on screen
    */
    private TextView timerView;
    private String time;

    /**
     * Activities using Assessment Framework implement the following listener to be notified
     * when the exam is submitted or exited.
     */
    public interface OnExamSubmittedListener {
        void OnExamSubmitted(boolean isEvaluate);

        void OnExitAssessment();
    }

    public QuestionViewDialog getQuestionViewDialog() {
        return questionViewDialog;
    }

    /*
    * Shows the scribble pad drawer and swaps its handle image when it is opened or closed.
    */
    public void showScribbleDialog() {
        examView.findViewById(R.id.content_parent).setPadding(0, 0, 30, 0);
        SlidingDrawer scribble_drawer = (SlidingDrawer) examView.findViewById(R.id.scribble_container);
        // The handle image is off while the drawer is open and on while it is closed.
        scribble_drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                examView.findViewById(R.id.scribble_handle).setBackgroundResource(R.drawable.scribble_pad_handle_off);
            }
        });
        scribble_drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                examView.findViewById(R.id.scribble_handle).setBackgroundResource(R.drawable.scribble_pad_handle_on);
            }
        });
        scribble_drawer.setVisibility(View.VISIBLE);
    }

    View examView;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A countdown timer class object used for elapsing the displayed time.
     *
     */
    public class CountDownTimerExam extends CountDownTimer {

        long milli, min;
        /**
         * This field shadows the fragment's timerView. Ticks write to the view passed to the
         * constructor.
         */
        TextView timerView = null;

        public CountDownTimerExam(long millisInFuture, long countDownInterval,
                                  TextView timerView) {
            super(millisInFuture, countDownInterval);
            this.timerView = timerView;
        }
        public long getTimeRemaining() {
            return milli;
        }
        @Override
        public void onTick(long millisUntilFinished) {
            long sec;

            sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);


            // Remaining time is split into whole minutes plus leftover seconds, e.g. 125000 ms
            // gives 125 s and 2 min, so the text reads "2 mins 5 sec".
            time = String.format(
                    "%d mins %d sec",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                    sec
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                            .toMinutes(millisUntilFinished)));
            timerView.setText(time);

            // milli keeps the remaining time from the latest tick and is 0 until the first tick
            // arrives.
            milli = millisUntilFinished;
            min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);

            // Once a minute in exam mode, persist the remaining time
            if (sec%60 == 0 && handler != null && handler.getMode() == 1) {
                SharedPreferences prefs = mActivity.getSharedPreferences("assessment_recentstate",
                        Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("time_left", millisUntilFinished);
                editor.commit();
            }

            // From 5 minutes left down to 0, every tick calls blinkText.
            if (min <= 5) {
                blinkText();
            }

        }

        /**
         * Called when five minutes or less of time are left
         */

        private void blinkText() {

            runAnimations();

        }

        private void runAnimations() {
            launchAnimation();
        }

        private void launchAnimation() {

        }

        @Override
        public void onFinish() {

            // The answer on screen is stored before the time-up handling runs, so a response left
            // unsaved when time expires is still kept.
            RelativeLayout indexChild = (RelativeLayout) indexQuestionsLayout
                    .getChildAt(currentQuestionIndex);
            saveAttemptedAnswer(indexChild, currentQuestionIndex);

            cancel();


            isTimeUp();
        }

    }

    /**
     * Class responsible for presenting the exam submit feedback form
     *
     */
    public class SmileyDialogClass extends Dialog implements
            android.view.View.OnClickListener {
        public Activity activity;
        public Dialog smileyDailog;
        public boolean showToastMessage = false;

        public SmileyDialogClass(Activity a, boolean showToastMessage) {
            super(a);
            activity = a;
            this.showToastMessage = showToastMessage;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Android requires window features to be requested before any content is set, so this
            // call comes before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.smiley_dialog);
            Button mButtonAngry = (Button) findViewById(R.id.btn_angry);
            Button mButtonOkay = (Button) findViewById(R.id.btn_okay);
            Button mButtonHappy = (Button) findViewById(R.id.btn_happy);
            Button mButtonExcited = (Button) findViewById(R.id.btn_excited);

            mButtonAngry.setOnClickListener(this);
            mButtonOkay.setOnClickListener(this);
            mButtonHappy.setOnClickListener(this);
            mButtonExcited.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Each of the four feedback buttons submits the exam. Any other view id only closes
            // the dialog.
            switch (id) {
                case R.id.btn_angry:
                case R.id.btn_okay:
                case R.id.btn_happy:
                case R.id.btn_excited:
                    showToast();
                    break;
                default:
                    dismiss();
                    break;
            }
        }

        public void showToast() {
            // The toast is shown only when the dialog was built with showToastMessage set.
            // Submission happens either way.
            if (showToastMessage)
                Toast.makeText(mContext,
                        "Test submitted successfully." +
                                " Redirecting to performance screen", Toast.LENGTH_LONG)
                        .show();
            // The dialog is dismissed before submit(true) is called.
            dismiss();
            submit(true);
        }
    }

    /**
     * The below class is a framework part where the stem of Question in html format is rendered
     * using the processing logic such as mathjax.
     *
     */
    public class QuestionWebViewClient extends AltelinWebViewClient {

        private WebSettings mWebViewSettings;
        private QuestionViewDialog cd;

        public QuestionWebViewClient(WebSettings webViewSettings,
                                     QuestionViewDialog  cd) {
            mWebViewSettings = webViewSettings;
            this.cd = cd;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The question view is shown, and the blank placeholder hidden, only after the page
            // has finished loading.
            cd.findViewById(R.id.question_text).setVisibility(View.VISIBLE);
            cd.findViewById(R.id.blank_lay).setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // JavaScript is enabled as each page starts loading, so the page's scripts can reach
            // the MCQHandler bridge.
            mWebViewSettings.setJavaScriptEnabled(true);
        }



    }
    /**
     * This class serves as the mediator between the assessment framework and the webview js engine.
     * @see WebView#addJavascriptInterface(Object, String).
     */
    class MCQHandler {
        String arrayCorrect;
        String arrayJumbledAnswers;
        String arrayQuestion;
        public String question_feedback;
        public String score;
        String finalQuestion;
        private String numberOrder;
        ProgressBar progress_bar;
        public int questionNumber;
        public boolean attemptedReturned = false, linkedQuestion=false, previousQuestionCorrect=false;
        private String extraAttempted = null;
        private boolean explanationsMode = false;
        boolean isExplanationsView = false;
        private JSONArray ignoreCaseArray;
        String mathMLStyle = "";
		String html_data;
        JSONArray arrayAttempted = new JSONArray();
        public String input_type = "an";

        /**
         * Error rate of the current question of the quiz, returned to the page.
         *
         */
        public float error_rate = 0;

        public int flaggedValue = 0;

        @JavascriptInterface
        public int getFlaggedValue() {
            return flaggedValue;
        }

        @JavascriptInterface
        public void setFlaggedValue(int value) {
            try {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View indexChild = tempQuestionIndexButtons
                                .get(currentQuestionIndex);
                        onFlagButtonClicked(questionSet);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public JSONArray attemptedDataMCQTOF = new JSONArray();
        public boolean isSingleOptionSelect = false;
        public boolean isReviewModeMCQTOF =false;
        public JSONArray correctAnswer = new JSONArray();

        @JavascriptInterface
        public String getAttemptedDataMCQTOF() {

            return attemptedDataMCQTOF.toString();
        }

        @JavascriptInterface
        public boolean isReviewMode() {

            return isReviewModeMCQTOF;
        }

        @JavascriptInterface
        public boolean isSingleOptionSelectMCQTOF() {

            return isSingleOptionSelect;
        }

        @JavascriptInterface
        public String getCorrectDataMCQTOF() {

            return correctAnswer.toString();
        }
        public void start_rendering() {
            Log.e("render","start renderinggggggggggggggggggggggggggggggggggggggggggggg");
            // loadUrl on the WebView is posted to the UI thread. The page's setHtmlBody function
            // is then called to render the body.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    webView.loadUrl("javascript:setHtmlBody()");
                }
            });
        }

        /**
         * Called as soon as the mathjax has finished loading. Dismisses the loading dialog and,
         * in exam mode, shows the current question where needed and starts the timer.
         *
         */

        @JavascriptInterface
        public void mathjaxLoaded(String style) {

            mathJaxLoaded = true;

            Log.e("MCQHandler", "==========================body:::" + mathJaxLoaded);
            mathMLStyle = style;

            // JavascriptInterface methods are called off the UI thread, so dialog and view work is
            // posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismissLoadingProgressDialog();

                    if (handler.getMode() == 1) {
                        String ty=handler.getParser().getExamType();
                        // The current question is shown only for these exam types, and only when
                        // setFirstSectionGuideLinesButton returns false. In mode 1 the timer
                        // starts in every case.
                        if((ty.equalsIgnoreCase("assessment-insti-tests")||
                                ty.equalsIgnoreCase("assessment-iit")||
                                ty.equalsIgnoreCase("assessment-practice-tests")||
                                ty.equalsIgnoreCase("assessment-inclass")||
                                ty.equalsIgnoreCase("assessment-olympiad")||
                                ty.equalsIgnoreCase("assessment-end-chapter-tests")||
                                ty.equalsIgnoreCase("assessment-subjective-test")) && !setFirstSectionGuideLinesButton()) {
                            setIndexButtonHighlight(currentQuestionIndex);
                            setQuestion();
                        }

                        startTestTimer();
                    }
                }
            });

        }

        @JavascriptInterface
        public void save_html_data(String body) {
            Log.e("MCQHandler", "==========================body:::"
                    + questionNumber);
            // Stored on the question at questionNumber, so initialize must have set the index
            // before the page saves rendered output.
            handler.getQuestionData().get(questionNumber).mathml_body = body;
        }
        @JavascriptInterface
        // Saves Mathml style code to style
        public void save_style_data(String style) {
            Log.e("MCQHandler", "==========================style:::"
                    + questionNumber);

            // renderedMathML is set only here, so rendered_body and rendered_style return "" until
            // the page has saved the style, even if the body was saved earlier.
            handler.getQuestionData().get(questionNumber).mathml_style = style;
            handler.getQuestionData().get(questionNumber).renderedMathML = true;
        }
        @JavascriptInterface
        // Loads Mathml format body and returns the mathml format html
        public String get_body() {
            Log.e("MCQHandler", "==========================get_html_body:::"
                    + questionNumber);

            QuestionSet tempQuestion = handler.getQuestionData().get(questionNumber);
            String _stem = tempQuestion.getQuestionData().getQuestionValue();
            ArrayList<OptionData> options = tempQuestion.getQuestionData().getOptionList();
            ArrayList<String> ConvertExcelToArray = handler.getOptionsTextList();
            String html_body = "";

            html_body = handler.handleForMCQcumTOFsOnlyBody(options, ConvertExcelToArray,_stem,
                    false,"", "", tempQuestion.displayOptions);

            return html_body;
        }

        @JavascriptInterface
        // Returns the default for mathml style
        public String get_style() {
            // themeColor colours the question's left border and themeColor1 fills the container
            // background.
            String themeColor = themeColor2;
            String themeColor1 = "#00a9e0";
            String return_str = "body { margin:0 auto}#question{ width:100%; min-height:50px; height:auto; font-family:Arial, Helvetica, sans-serif; color:#000000; font-size:12.0pt;line-height:100%; border-left:"
                    + themeColor
                    + " 4px solid;border-bottom:#e7e8e9 1px solid; padding:10px;}#container{ width:100%; min-height:50px;margin: 10px auto; background-color:"
                    + themeColor1
                    + "; margin-left:10px;vertical-align:middle;}.answers{ float: top left; min-height:30px; width:auto; background-color:#ffffff; border-top:#e7e8e9 1px solid; border-bottom:#e7e8e9 1px solid; font-family:Arial, Helvetica, sans-serif; color:#000000; font-weight:normal; font-size:12.0pt; line-height:120%; overflow:hidden; padding:10px;}.num_block{ float:left;width:auto;  padding:10px;display:inline-block;}.option{line-height: 30px;width: 30px;font-size:12.0pt;font-family:Arial, Helvetica, sans-serif; color:#ffffff; font-weight:normal;text-align: center;text-transform: uppercase;border-radius: 1000px;border: 1px solid #ffffff;}";

            return return_str;
        }

        @JavascriptInterface
        // Returns the Mathml style content
        public String rendered_style() {

            QuestionSet tempQuestion = handler.getQuestionData().get(questionNumber);

            return tempQuestion.renderedMathML ? tempQuestion.mathml_style
                    : "";

        }
        @JavascriptInterface
        public String getHighLightColor() {
            return themeColor2;
        }

        @JavascriptInterface
        public String getDefaultColor() {
            // GT builds use the theme colour as the default colour. Other builds use the light
            // blue that also fills the container background in get_style.
            return Constants.BUILD_NAME == BuildName.GT ? themeColor2 : "#00a9e0";
        }

        @JavascriptInterface
        // Returns the Mathml html content
        public String rendered_body() {

            QuestionSet tempQuestion = handler.getQuestionData().get(questionNumber);

            return tempQuestion.renderedMathML ? tempQuestion.mathml_body : "";
        }
        /**
         * questionNumber set here picks the question for every later per-question call: get_body,
         * save_html_data, save_style_data, rendered_body, rendered_style and
         * setAttemptedAnswersMCQTOF.
         */
        @JavascriptInterface
        public void initialize(String question, String jsonObj, int i) {
            arrayJumbledAnswers = new String();
            arrayJumbledAnswers = jsonObj;
            finalQuestion = question;
            questionNumber = i;
        }

        @JavascriptInterface
        public String getQuestion() {
            return finalQuestion;
        }

        @JavascriptInterface
        public String getNumberOrder() {
            return numberOrder;
        }

        @JavascriptInterface
        public String getOptionsJumbledJSONData() {

            return arrayJumbledAnswers;
        }

        /**
         * null until setAnswerToJSforFIB has stored an answer.
         */
        @JavascriptInterface
        public String getExtraAttempted() {
            return extraAttempted;
        }

        /**
         * setAnswerToJSforFIB must run first, since ignoreCaseArray has no value before it.
         */
        @JavascriptInterface
        public String getIfIgnoreCase() {
            Log.d("ignoreCaseArray", ignoreCaseArray.toString());
            return ignoreCaseArray.toString();
        }

        @JavascriptInterface
        public String getInputType() {
            return input_type;
        }

        @JavascriptInterface
        public boolean getExplanationsMode() {
            return explanationsMode;
        }

        @JavascriptInterface
        public boolean getExplanationsView() {
            return isExplanationsView;
        }

        @JavascriptInterface
        public String getQuestionNumber() {

            // Pads the one-based number to two digits: index 4 gives "05" and index 11 gives "12".
            // setAttemptedAnswers expects numbers in this shape.
            return "" + (questionNumber + 1 >= 10 ? (questionNumber + 1)
                    : ("0" + (questionNumber + 1)));
        }

        @JavascriptInterface
        public void setAnswerToJSforFIB(String answer, JSONArray ignoreArray) {
            extraAttempted = answer;
            ignoreCaseArray = ignoreArray;

        }
        @JavascriptInterface
        public void getAttemptedAnswersFromJS() {

            // Sets the updated flag before asking the page to save. The page then sends its
            // answers back through setAttemptedAnswers.
            handler.setUpdated(true);

            webView.loadUrl("javascript:saveAttemptedAnswers()");
            Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
        }

        @JavascriptInterface
        public void setAttemptedAnswers(String[] attemptedArr, String Num, boolean isFIB) {

            Log.d("setAttemptedAnswers", "setAttemptedAnswers");


            // Rebuilt on every call, so only the latest answers from the page are sent to the
            // handler.
            arrayAttempted = new JSONArray();
            for (int i = 0, l = attemptedArr.length; i < l; i++) {
                arrayAttempted.put(attemptedArr[i]);
            }
            String attempted = arrayAttempted.toString();


            // Mode 3 marks the answer as returned and mode 1 clears the mark. Any other mode keeps
            // the value from the previous call.
            if(handler.getMode() == 3)
                attemptedReturned = true;
            else if(handler.getMode() == 1)
                attemptedReturned = false;


            int qno;

            // Strips the leading zero that getQuestionNumber adds, keeping only the second
            // character, so "05" gives 5. qno - 1 turns the number back into the zero-based index.
            if (Num.charAt(0) == '0') {
                Num = Num.charAt(1) + "";
                qno = Integer.parseInt(Num);
            } else
                qno = Integer.parseInt(Num);
            handler.setAttemptedFromJS(attempted, attemptedReturned, qno - 1, isFIB);

        }

        /**
         * The answer goes to the question at questionNumber, not to an index sent by the page. The
         * updated flag is cleared once the answer is stored.
         */
        @JavascriptInterface

        public void setAttemptedAnswersMCQTOF(int[] attemptedArr) {

            String contructedAnswerMCQTOF = constructAnswerStringMCQTOF(attemptedArr);
            ((QuestionSet)handler.getQuestionData().get(questionNumber)).setAttemptedAnswer(contructedAnswerMCQTOF,false);

            handler.setUpdated(false);
        }


        @JavascriptInterface
        public void getAttemptedAnswersMCQTOF() {

            // Same round trip as getAttemptedAnswersFromJS, for MCQ and true-or-false questions.
            // The page answers through setAttemptedAnswersMCQTOF.
            handler.setUpdated(true);

            webView.loadUrl("javascript:saveAttemptedAnswersMCQTOF()");
            Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
        }
        /**
         * Returns the linked type of current question to check if the current question
         * has any constraint based on previous question.
         *
         */

        @JavascriptInterface
        public boolean isLinkedQuestion() {
            return linkedQuestion;
        }

        /**
         * Returns the result of previous question to check if the current question
         * can be attempted.
         *
         */
        @JavascriptInterface
        public boolean isPreviousQuestionCorrect() {
            return previousQuestionCorrect;
        }

        @JavascriptInterface
        public float getErrorRate() {
            return error_rate;

        }


        @JavascriptInterface

        // Receives the score from the page and logs it
        public void setScoreFromJS(String score, boolean SHOWANSSOL) {
            String _score = "0", _ansPercent = "0";
            // Score arrives as "score/percent", e.g. "7/70" gives _score "7" and _ansPercent "70".
            // An empty string keeps both at "0". The values are only logged.
            if (!score.isEmpty()) {
                _score = score.split("/")[0];
                _ansPercent = score.split("/")[1];
            }
            Log.d("SCORE FIB FIB", score + " : " + _score);
        }
    }
}
