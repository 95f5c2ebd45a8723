package com.altelin.common.app.assessment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import java.util.ArrayList;

import org.json.JSONArray;

@SuppressLint("WrongViewCast,ValidFragment")
public class AssessmentFrameworkFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener, HintsSubmitDialog.DialogCommInterface {

    TextView attempted;
    QuestionSet questionSet;
    protected AltelinWebView webView;
    IAssessmentHandler handler;
    private Button mFullExpBtn;
    private Button mNextStepBtn;
    public boolean mathJaxExpSliderLoaded = false;
    public boolean mathJaxQuesLoaded = false;
    public String themeColor2 = "#003865";

    // JavaScript bridge that the web view calls to read and save question, explanation,
    // style and attempted-answer data for the multiple choice and explanation slider.
    class MCQExpSliderHandler {

        public int questionNumber;
        public String score;
        public String question_feedback;
        String finalQuestion;
        String arrayQuestion;
        String arrayCorrect;
        String arrayJumbledAnswers;
        ProgressBar progress_bar;
        JSONArray arrayAttempted = new JSONArray();
        public boolean attemptedReturned = false;
        private String extraAttempted = null; // for fill in the blanks
        private String numberOrder;
        private JSONArray ignoreCaseArray; // for fill in the blanks
        private boolean explanationsMode = false;
        boolean isExplanationsView = false; // for fill in the blanks
        public boolean linkedQuestion = false;
        public boolean previousQuestionCorrect = false;
        public String input_type = "an";
        public float error_rate = 0;
        public boolean isFullExplanationCLicked = false;
        public int stepByStepCount;
        String html_data;
        String mathMLStyle = "";
        @JavascriptInterface
        public String getHighLightColor() {
            return themeColor2;
        }
        @JavascriptInterface
        public String getDefaultColor() {
            return "#00a9e0";
        }
        @JavascriptInterface
        public void start_rendering(){
            Log.e("render", "start renderinggggggggggggggggggggggggggggggggggggggggggggg");
            // WebView.loadUrl must be called on the UI thread, not on the bridge thread that
            // delivers this call.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:setHtmlBody()");
                }
            });
        }
        @JavascriptInterface

        public void mathjaxLoaded(String mathMLStyleTemp) {
            // Both MathJax loads must finish before setQuestion runs. This callback sets only the
            // slider flag; the question flag is set elsewhere, so whichever load finishes second
            // triggers the render.
            mathJaxExpSliderLoaded = true;
            this.mathMLStyle = mathMLStyleTemp;
            if (mathJaxQuesLoaded && mathJaxExpSliderLoaded){
                // JavaScript bridge calls arrive on a WebView background thread, so work that
                // touches the view is posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setQuestion();
                    }
                });

            }


        }

        @JavascriptInterface
        public void save_html_data(String data){
            Log.e("MCQHandler", "==========================body:::"+questionNumber);
            // Stores into the QuestionSet selected by questionNumber, so initialize must have set
            // the number for this question first.
            handler.getQuestionData().get(questionNumber).mathml_body = data;
        }
        @JavascriptInterface
        public void setLinkedQuestion(boolean linkedQuestion, boolean previousQuestionCorrect) {
            this.linkedQuestion = linkedQuestion;
            this.previousQuestionCorrect = previousQuestionCorrect;
        }
        @JavascriptInterface
        public void save_style_data(String data){
            Log.e("MCQHandler", "==========================style:::"+questionNumber);
            handler.getQuestionData().get(questionNumber).mathml_style = data;
            handler.getQuestionData().get(questionNumber).renderedMathML=true;
        }
        @JavascriptInterface
        public String get_body(){
            Log.e("MCQHandler", "==========================get_html_body:::"+questionNumber);
            QuestionSet set = handler.getQuestionData().get(questionNumber);
            String question = set.getQuestionData().getQuestionValue();
            ArrayList<OptionData> opd = set.getQuestionData().getOptionList();
            ArrayList<String> optionsTextList = handler.getOptionsTextList();
            String finalQuestion = handler.handleForMCQcumTOFsOnlyBody(opd, optionsTextList,
                    question, false, "", "", set.displayOptions);
            return finalQuestion;
        }
        @JavascriptInterface
        public String get_hint_body(){
            String html = "";
            QuestionSet set = handler.getQuestionData().get(questionNumber);
            // Returns an empty string when there is no hint; otherwise the hint is prefixed with a
            // line break.
            if (set.getHint()!=null) { html+="<br/>"+set.getHint();}
            return html;
        }
        @JavascriptInterface
        public String get_answer_body(){
            String html = "";
            QuestionSet set = handler.getQuestionData().get(questionNumber);
            // Returns an empty string when there is no answer; otherwise the answer is prefixed
            // with a line break.
            if (set.getActualAnswer()!=null) { html+="<br/>"+set.getActualAnswer();}
            return html;
        }
        @JavascriptInterface
        public String getStepByStepExplanation()
        {
            String html = "";
            QuestionSet set = handler.getQuestionData().get(questionNumber); // question
            // Steps are separated by "#!". For "a#!b#!c" there are three steps, indexed 0 to 2.
            String[] stepsSolution = set.getSolution().split("#!");

            // Each call reveals one more step and stops at the last index. With three steps and a
            // count of 0, the first call shows a and b, the second shows a, b and c, and later
            // calls keep showing all three.
            if(stepByStepCount<stepsSolution.length-1) {
                stepByStepCount++;
            }
            int i = 0;
            while (i<=stepByStepCount && i<stepsSolution.length){
                html += "<br/><p>" + stepsSolution[i] + "</p>";
                // The green check mark follows only the final step, so it appears once every step
                // is visible.
                if(i == stepsSolution.length-1)
                    html+= "<span style=\"font-size:32px; color:green;\">&#10004;</span>";//0x2714 green &#10004; red &#10006;
                i++;
            }
            return html;
        }
        @JavascriptInterface
        public String get_exp_body(){
            String html = "";
            QuestionSet set = handler.getQuestionData().get(questionNumber); // question
            String solution = set.getSolution();
            // With a null solution the buttons keep their current visibility and an empty string
            // is returned.
            if (set.getSolution()!=null) {
                String[] stepsSolution=solution.split("#!");
                // Next-step and full-explanation buttons are shown only when the solution has at
                // least two steps.
                if(stepsSolution.length>=2) {
                    mNextStepBtn.setVisibility(View.VISIBLE);
                    mFullExpBtn.setVisibility(View.VISIBLE);
                }
                else {
                    mNextStepBtn.setVisibility(View.GONE);
                    mFullExpBtn.setVisibility(View.GONE);
                }
                html+="<br/>";

                // The full-explanation flag applies to one call only. It is cleared here, so the
                // next call shows only the first step again.
                if(isFullExplanationCLicked) {
                    html+=solution.replace("#!","<p><br/></p>");
                    html+="<span style=\"font-size:32px; color:green;\">&#10004;</span>";//0x2714 green &#10004; red &#10006;
                    isFullExplanationCLicked =false;
                }
                else{
                    html += stepsSolution[0];
                }
            }
            return html;
        }
        @JavascriptInterface
        public String get_explanation()
        {
            // The flag is consumed inside get_exp_body only when a solution exists; with a null
            // solution it stays set for the next call.
            isFullExplanationCLicked = true;
            String html=get_exp_body();
            return  html;
        }
        @JavascriptInterface
        public String get_style(){
            String color = getHighLightColor();
            String color2=getDefaultColor();
            // The question block gets a left border in the highlight color, and the container gets
            // the default color as its background.
            String html ="body { margin:0 auto}#question{ width:100%; min-height:50px; "
                    + "height:auto; font-family:Arial, Helvetica, sans-serif; "
                    + "color:#000000; font-size:12.0pt;"
                    + "line-height:100%; border-left:"+color+" 4px solid;"
                    + "border-bottom:#e7e8e9 1px solid; padding:10px;}#container{ width:100%; min-height:50px;margin: 10px auto; background-color:"+color2+"; margin-left:10px;vertical-align:middle;}" +
                    ".answers{ float: top left; min-height:30px; "
                    + "width:auto; background-color:#ffffff; border-top:#e7e8e9 1px solid; "
                    + "border-bottom:#e7e8e9 1px solid; font-family:Arial, Helvetica, sans-serif; "
                    + "color:#000000; font-weight:normal; font-size:12.0pt; line-height:120%; "
                    + "overflow:hidden; padding:10px;}"
                    + ".num_block{ float:left;"
                    + "width:auto;  padding:10px;display:inline-block;}.option{"
                    + "line-height: 30px;width: 30px;font-size:12.0pt;"
                    + "font-family:Arial, Helvetica, sans-serif; color:#ffffff; "
                    + "font-weight:normal;text-align: center;text-transform: uppercase;border-radius: "
                    + "1000px;border: 1px solid #ffffff;}";
            return html;
        }
        @JavascriptInterface
        public String rendered_style(){
            QuestionSet set = handler.getQuestionData().get(questionNumber);
            // Empty until save_style_data has marked this question as rendered.
            if (set.renderedMathML)
                return set.mathml_style;
            else
                return "";
        }
        @JavascriptInterface
        public String rendered_body(){
            QuestionSet set = handler.getQuestionData().get(questionNumber);
            // save_html_data alone does not set renderedMathML, so the saved body is returned only
            // after the style has also been saved.
            if (set.renderedMathML)
                return set.mathml_body;
            else
                return "";
        }
        /**
         * stores the question, the jumbled options and the question number for the webview
         * @param finalQuestion  question
         * @param jsonObj JSON having correct answers and incorrect answers
         * @param qno question number
         */
        @JavascriptInterface
        public void initialize(String finalQuestion, String jsonObj,int qno) {
            arrayJumbledAnswers = new String();
            arrayJumbledAnswers = jsonObj;
            this.finalQuestion = finalQuestion;
            // This zero-based index selects the QuestionSet read and written by every other bridge
            // method.
            questionNumber = qno;
        }


        /**
         * Get the question
         *
         * @return finalQuestion
         */
        @JavascriptInterface
        public String getQuestion() {
            return finalQuestion;
        }

        /**
         * gets the Number order which gives the random order
         *
         * @return numberOrder
         */
        @JavascriptInterface
        public String getNumberOrder() {
            return numberOrder;
        }

        /**
         * gets the Options in the jumbled form
         *
         * @return arrayJumbledAnswers
         */
        @JavascriptInterface
        public String getOptionsJumbledJSONData() {
            return arrayJumbledAnswers;
        }

        /**
         * gets the extra attempted answer for fill in the blanks
         *
         * @return extraAttempted
         */
        @JavascriptInterface
        public String getExtraAttempted(){
            return extraAttempted;
        }

        /**
         * gets the ignore-case flags for fill in the blanks as JSON
         *
         * @return ignoreCaseArray
         */
        @JavascriptInterface
        public String getIfIgnoreCase() {
            // ignoreCaseArray is assigned only by setAnswerToJSforFIB, so that call must come
            // first.
            Log.d("ignoreCaseArray", ignoreCaseArray.toString());
            return ignoreCaseArray.toString();
        }

        /**
         * gets the input type for question like mcq, fill in the blanks
         *
         * @return input_type
         */
        @JavascriptInterface
        public String getInputType() {
            return input_type;
        }

        /**
         * gets whether explanations mode is on
         *
         * @return explanationsMode
         */
        @JavascriptInterface
        public boolean getExplanationsMode() {
            return explanationsMode;
        }

        /**
         * gets whether Explanations view is visible or not
         *
         * @return isExplanationsView
         */
        @JavascriptInterface
        public  boolean getExplanationsView() {
            return isExplanationsView;
        }

        /**
         * gets the question number
         *
         * @return questionNumber
         */
        @JavascriptInterface
        public String getQuestionNumber() {
            // Converts the zero-based index to a one-based, two-digit label. Index 0 gives "01", 8
            // gives "09" and 9 gives "10".
            int qnum = questionNumber + 1;
            if (qnum >= 10)
                return ""+qnum;

            return ("0"+qnum);
        }

        /**
         * sets the answer and the ignore-case flags for fill in the blanks
         */
        @JavascriptInterface
        public void setAnswerToJSforFIB(String answer, JSONArray arrIgnoreCase) {
            extraAttempted = answer;
            ignoreCaseArray = arrIgnoreCase;
        }

        /**
         * Marks the handler updated and asks the web view to save the attempted answers
         */
        @JavascriptInterface
        public void getAttemptedAnswersFromJS() {
            handler.setUpdated(true);
            // The page answers by calling setAttemptedAnswers back through this bridge.
            webView.loadUrl("javascript:saveAttemptedAnswers()");
            Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
        }

        /**
         * Sets the attempted answers using Javascript
         *
         * @param attemptedArray the array of attempted answer passed from JavaScript
         * @param questionNum Question number to be saved
         * @param isFIB the boolean true means it is FIB and false means it is not Fill in the Blanks question
         */
        @JavascriptInterface
        public void setAttemptedAnswers(String[] attemptedArray, String questionNum, boolean isFIB) {
            Log.d("setAttemptedAnswers", "setAttemptedAnswers");
            // Replaced on every call, so only the latest attempt is kept.
            arrayAttempted = new JSONArray();
            int len = attemptedArray.length;
            for (int i = 0; i < len; i++) {
                arrayAttempted.put(attemptedArray[i]);
            }
            String attempted = arrayAttempted.toString();
            // Mode 3 marks the answers as returned and mode 1 clears the mark. Any other mode
            // keeps the previous value.
            if (AssessmentFrameworkFragment.this.handler.getMode() == 3) {
                attemptedReturned = true;
            } else if (AssessmentFrameworkFragment.this.handler.getMode() == 1) {
                attemptedReturned = false;
            }
            int qno;
            // Reverses the label from getQuestionNumber: "05" reads only the second character and
            // gives 5, while "12" gives 12.
            if (questionNum.charAt(0) == '0') {
                String qNum = "" + questionNum.charAt(1);
                qno = Integer.parseInt(qNum);
            } else {
                qno = Integer.parseInt(questionNum);
            }
            // Subtracts one to turn the one-based label back into the zero-based index; "05" is
            // stored at index 4.
            handler.setAttemptedFromJS(attempted, attemptedReturned, qno - 1, isFIB);
        }

        /**
         * Gets boolean if question is linked to other question
         *
         * @return boolean isLinked
         */
        @JavascriptInterface
        public boolean isLinkedQuestion() {
            return linkedQuestion;
        }

        /**
         * Gets boolean if the previous linked question was answered correctly
         *
         * @return boolean previousQuestionCorrect
         */
        @JavascriptInterface
        public boolean isPreviousQuestionCorrect() {
            return previousQuestionCorrect;
        }

        /**
         * get error rate of designed question
         *
         * @return  float error_rate
         */
        @JavascriptInterface
        public float getErrorRate(){
            return error_rate;
        }

        /**
         * Receives the score from JavaScript and logs it
         *
         * @param score score of the evaluated question
         * @param isEvaluate unused
         */
        @JavascriptInterface
        public void setScoreFromJS(String score, boolean isEvaluate) {
            String scoreActual;
            String totalScore;
            if (!score.isEmpty()) {
                // The score is expected as "earned/total". For "3/5", scoreActual is "3" and
                // totalScore is "5".
                scoreActual = score.split("/")[0];
                totalScore = score.split("/")[1];
            }
            else
                scoreActual = "0";

            Log.d("SCORE FIB FIB", score + " : " + scoreActual);
        }



    }
}
