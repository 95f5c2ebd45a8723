package com.altelin.common.app.assessment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * This fragment hosts the assessment WebView and its JavaScript bridge.
 */
@SuppressLint("WrongViewCast,ValidFragment")
public class AssessmentFrameworkFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        HintsSubmitDialog.DialogCommInterface {

    QuestionSet questionSet;
    protected AltelinWebView webView;

    public boolean mathJaxExpSliderLoaded = false;
    public boolean mathJaxQuesLoaded = false;

    public String themeColor2 = "#003865";

    IAssessmentHandler handler;

    TextView attempted;

    /**
     * This is the JavaScript bridge for the question WebView. The page calls these methods to
     * fetch question data and styles, and to report answers, scores and rendered MathML back to
     * the fragment.
     */
    class MCQExpQuestionHandler{
        String mathMLStyle = "";
        JSONArray arrayAttempted =new JSONArray();
        String arrayQuestion;
        String finalQuestion;
        String arrayCorrect;
        public boolean attemptedReturned = false;
        String html_data;
        private String extraAttempted = null;
        private boolean explanationsMode = false;
        boolean isExplanationsView=false;
        private String numberOrder;
        public int questionNumber;
        ProgressBar progress_bar;
        public String question_feedback;
        public String score;
        String arrayJumbledAnswers;
        private JSONArray ignoreCaseArray;
        public boolean linkedQuestion = false;
        public boolean previousQuestionCorrect = false;
        public String input_type = "an";
        public float error_rate = 0;
        public JSONArray attemptedDataMCQTOF = new JSONArray();
        public boolean isSingleOptionSelect = false;
        public JSONArray correctAnswer = new JSONArray();
        @JavascriptInterface
        public String getAttemptedDataMCQTOF(){
            // JSON arrays cross the bridge as text, so the page has to parse them.
            return attemptedDataMCQTOF.toString();
        }
        @JavascriptInterface
        public boolean isReviewMode(){
            // This always reports review mode to the page.
            return true;
        }

        @JavascriptInterface
        public boolean isSingleOptionSelectMCQTOF(){
            return isSingleOptionSelect;
        }

        @JavascriptInterface
        public String getCorrectDataMCQTOF(){
            return correctAnswer.toString();
        }

        @JavascriptInterface
        public String getHighLightColor() {
            return themeColor2;
        }

        @JavascriptInterface
        public String getDefaultColor() {
            // GT builds use the theme colour, and every other build uses a fixed blue.
            return Constants.BUILD_NAME==BuildName.GT ? themeColor2 : "#00a9e0";
        }


        @JavascriptInterface
        public void start_rendering() {
            com.altelin.android.lib.utils.Log.e("render", "start renderinggggggggggggggggggggggggggggggggggggggggggggg");
            // loadUrl must run on the UI thread, but this bridge call arrives on a WebView
            // background thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:setHtmlBody()");
                }
            });
        }

        @JavascriptInterface
        public void mathjaxLoaded(String mathMLStyleTemp) {
            mathJaxQuesLoaded = true;
            mathMLStyle = mathMLStyleTemp;
            // Rendering starts only once the explanation slider flag is also true. Bridge methods
            // run off the UI thread, so the question setup is posted to it. Setup is skipped when
            // setFirstSectionGuideLinesButton returns true.
            if (mathJaxQuesLoaded && mathJaxExpSliderLoaded) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!setFirstSectionGuideLinesButton()) {
                            setIndexButtonHighlight(0);
                            setQuestion();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void save_html_data(String data) {
            com.altelin.android.lib.utils.Log.e("MCQHandler", "==========================body:::" + questionNumber);


            handler.getQuestionData().get(questionNumber).mathml_body = data;
        }

        @JavascriptInterface
        public void save_style_data(String data) {
            com.altelin.android.lib.utils.Log.e("MCQHandler", "==========================style:::" + questionNumber);

            handler.getQuestionData().get(questionNumber).mathml_style = data;
            // The rendered flag is set here rather than in save_html_data. Until the style
            // arrives, rendered_body and rendered_style return empty strings, and the page has to
            // use get_body and get_style.
            handler.getQuestionData().get(questionNumber).renderedMathML=true;
        }

        @JavascriptInterface
        public String get_body() {
            com.altelin.android.lib.utils.Log.e("MCQHandler", "==========================get_html_body:::" + questionNumber);

            QuestionSet questionSet= handler.getQuestionData().get(questionNumber);

            String question = questionSet.getQuestionData().getQuestionValue();

            ArrayList<OptionData> opd;
            opd = questionSet.getQuestionData().getOptionList();
            ArrayList<String> optionsTextList = handler.getOptionsTextList();

            // The body is rebuilt from the raw question and option list on every call. Nothing
            // here reads the cached MathML.
            String finalQuestion = handler.handleForMCQcumTOFsOnlyBody(opd, optionsTextList, question, false, "", "", questionSet.displayOptions);
            return finalQuestion;
        }

        @JavascriptInterface
        public String get_exp_body() {

            String finalQuestion="";
            QuestionSet questionSet= handler.getQuestionData().get(questionNumber);
            // This returns an empty string when the question has no explanation or its text is
            // empty.
            if(questionSet.getExplanation() !=null && questionSet.getExplanation().getExplanationData()!=null && !questionSet.getExplanation().getExplanationData().isEmpty())
                finalQuestion=questionSet.getExplanation().getExplanationData();


            return finalQuestion;
        }

        @JavascriptInterface
        public String get_style() {

            String highlightColor=themeColor2;
            String defaultColor="#00a9e0";
            String style = "body { margin:0 auto}" +
                    "#question{ width:100%; min-height:50px; height:auto; font-family:Arial, Helvetica, sans-serif; color:#000000; font-size:12.0pt;line-height:100%; border-left:"+ highlightColor+" 4px solid;border-bottom:#e7e8e9 1px solid; " +
                    "padding:10px;}" +
                    "#container{ width:100%; min-height:50px;margin: 10px auto; background-color:"+defaultColor+ "; margin-left:10px;vertical-align:middle;}" +
                    ".answers{ float: top left; min-height:30px; width:auto; background-color:#ffffff; border-top:#e7e8e9 1px solid; " +
                    "border-bottom:#e7e8e9 1px solid; font-family:Arial, Helvetica, sans-serif; color:#000000; font-weight:normal; font-size:12.0pt; " +
                    "line-height:120%; overflow:hidden; padding:10px;}" +
                    ".num_block{ float:left;width:auto;  padding:10px;display:inline-block;}" +
                    ".option{line-height: 30px;width: 30px;font-size:12.0pt;font-family:Arial, Helvetica, sans-serif; color:#ffffff; font-weight:normal;text-align: center;text-transform: uppercase;border-radius: 1000px;border: 1px solid #ffffff;}";

            return style;
        }

        @JavascriptInterface
        public String rendered_style() {
            QuestionSet questionSet= handler.getQuestionData().get(questionNumber);
            // This returns an empty string until save_style_data has run for this question.
            return questionSet.renderedMathML ? questionSet.mathml_style : "";
        }

        @JavascriptInterface
        public void setLinkedQuestion(boolean linkedQuestion, boolean previousQuestionCorrect) {
            this.linkedQuestion = linkedQuestion;
            this.previousQuestionCorrect = previousQuestionCorrect;
        }

        @JavascriptInterface
        public String rendered_body() {
            QuestionSet questionSet = handler.getQuestionData().get(questionNumber);
            return questionSet.renderedMathML ? questionSet.mathml_body : "";
        }



        @JavascriptInterface
        public void initialize(String finalQuestion,String jsonObj, int qno) {

            arrayJumbledAnswers =new String();

            this.arrayJumbledAnswers = jsonObj;
            this.finalQuestion=finalQuestion;
            // qno is a zero-based index into handler.getQuestionData(), and every lookup in this
            // bridge uses it.
            this.questionNumber=qno;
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
        @JavascriptInterface
        public String getExtraAttempted() {
            return extraAttempted;

        }
        @JavascriptInterface
        public String getIfIgnoreCase(){
            com.altelin.android.lib.utils.Log.d("ignoreCaseArray", ignoreCaseArray.toString());
            return ignoreCaseArray.toString();
        }

        @JavascriptInterface
        public String getInputType(){
            return input_type;
        }
        @JavascriptInterface
        public boolean getExplanationsMode(){

            return explanationsMode;

        }
        @JavascriptInterface
        public boolean getExplanationsView(){

            return  isExplanationsView;

        }
        @JavascriptInterface
        public String getQuestionNumber() {

            // questionNumber is zero-based, so index 4 is shown as "05".
            String qno= ""+(questionNumber+1);

            // one-based, padded to two digits
            if(Integer.parseInt(qno)>= 10)
                qno= ""+qno;
            else
                qno= "0"+qno;

            return qno;

        }

        @JavascriptInterface
        public void setAnswerToJSforFIB(String answer, JSONArray arrIgnoreCase) {
            // This stores the values that getExtraAttempted and getIfIgnoreCase later hand back to
            // the page.
            extraAttempted = answer;
            ignoreCaseArray = arrIgnoreCase;
        }

        @JavascriptInterface
        public void getAttemptedAnswersFromJS() {
            // The handler is marked as updated before the page is asked to send back its answers.
            handler.setUpdated(true);
            webView.loadUrl("javascript:saveAttemptedAnswers()");
            com.altelin.android.lib.utils.Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");

        }

        @JavascriptInterface
        public void setAttemptedAnswers(String[] attemptedArray,String questionNum, boolean isFIB)
        {

            com.altelin.android.lib.utils.Log.d("setAttemptedAnswers", "setAttemptedAnswers");
            // The array is rebuilt on every call, so each report replaces the earlier answers
            // rather than adding to them.
            arrayAttempted =new JSONArray();
            int len = attemptedArray.length;
            for (int i = 0; i < len; i++) {
                arrayAttempted.put(attemptedArray[i]);

            }

            String attempted = arrayAttempted.toString();
            // In mode 2 the answers are collected but nothing is passed to the handler. Mode 3
            // marks them as returned and mode 1 clears that flag. Any other mode keeps the
            // previous flag value.
            if (handler.getMode() == 3)
                attemptedReturned = true;
            else if (handler.getMode() == 1)
                attemptedReturned = false;
            else if (handler.getMode() == 2)
                return;

            int qno;
            // Two-character numbers from getQuestionNumber are parsed back here: "05" reads only
            // the second character, giving 5, and "12" parses whole. Subtracting 1 restores the
            // zero-based index, so "05" reports question index 4.
            if(questionNum.charAt(0) == '0') {
                String qNum = "" + questionNum.charAt(1);
                qno = Integer.parseInt(qNum);
            }
            else
                qno = Integer.parseInt(questionNum);

            handler.setAttemptedFromJS(attempted, attemptedReturned, qno - 1, isFIB);


        }


        @JavascriptInterface
        public boolean isLinkedQuestion(){
            return linkedQuestion;
        }

        @JavascriptInterface
        public boolean isPreviousQuestionCorrect(){
            return previousQuestionCorrect;
        }
        @JavascriptInterface
        public float getErrorRate(){
            return error_rate;
        }

        @JavascriptInterface
        public void setScoreFromJS(String score, boolean isEvaluate) {
            String scoreActual = "0";
            // An empty score is logged as "0". For "3/5", the part before the slash, "3", is
            // logged.
            if (!score.isEmpty()) {
                scoreActual = score.split("/")[0];
                String total = score.split("/")[1];
            }
            com.altelin.android.lib.utils.Log.d("SCORE FIB FIB", score + " : " + scoreActual);

        }
    }

    class CustomSectionAdapter extends ArrayAdapter<CharSequence> {

        public CustomSectionAdapter(Context context,
                                    int textViewResourceId, CharSequence[] objects) {
            super(context, textViewResourceId, objects);
        }

        public CustomSectionAdapter(Context context, int resource,
                                    int textViewResourceId, CharSequence[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        public CustomSectionAdapter(Context context, int resource,
                                    int textViewResourceId, List<CharSequence> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        public CustomSectionAdapter(Context context, int resource,
                                    int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        public CustomSectionAdapter(Context context, int textViewResourceId,
                                    List<CharSequence> objects) {
            super(context, textViewResourceId, objects);
        }

        public CustomSectionAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only rows that contain section_spinner_item_textview are recoloured: black text on
            // GT builds and white otherwise.
            View view = super.getView(position, convertView, parent);
            if (view != null) {
                TextView temp = (TextView) view.findViewById(R.id.section_spinner_item_textview);
                if (temp != null) {
                    if (Constants.BUILD_NAME == BuildName.GT)
                        temp.setTextColor(Color.BLACK);
                    else
                        temp.setTextColor(Color.WHITE);
                }
            }

            return view;
        }

    }

}
