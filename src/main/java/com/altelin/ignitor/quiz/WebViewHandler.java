/*
 * Bridge object exposed to the JavaScript of a quiz WebView. Getters hand the page question HTML,
 * JSON option data, mode flags and colours, and setters take back answers, orderings and scores.
 * Score setters parse an "earned/total" string and tell parentCont on the UI thread whether the
 * answer was fully right. MCQ/TOF selections become option ids stored on the handler's current
 * question. Java drives the page by loading "javascript:" URLs into webView, and the page's
 * replies arrive later through these setters. mContext, parentCont, handler and webView are
 * dereferenced without checks, so they must be assigned before the page calls in.
 */
package com.altelin.ignitor.quiz;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.QuizAssessmentFragment;
import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class WebViewHandler {

    public Context mContext;
    public AssessmentQuizQuestionInit parentCont;
    /**
     * Raw JSON array strings served to the page unchanged; the size getters count their entries
     * through jsonItemCount.
     */
    String arrayCorrect;
    String arrayJumbledAnswers;
    String arrayQuestion;
    /**
     * Replaced with a fresh array by every setAttemptedAnswers overload and handed out by
     * getAttemptedAnswers.
     */
    JSONArray arrayAttempted = new JSONArray();
    public String mcqtofAnswer;

    public boolean attemptedReturned = false;
    /**
     * Free-text answer last passed in by setAnswerToJSforFIB; it stays null until that call and is
     * returned as is by getExtraAttempted.
     */
    private String extraAttempted = null;

    public QuizHandler handler;
    AltelinWebView webView;
    ProgressBar progress_bar;
    public String numberOrder;
    public int currentQuestionIndex;
    public QuestionSet currentQuestionTemp;

    boolean isExplanationsView = false;
    public int questionNumber = 0;
    public boolean linkedQuestion = false;
    public boolean previousQuestionCorrect = false;
    public String question_feedback;
    public String input_type = "an";
    public float error_rate = 0.00f;
    String mathMLStyle = "";
    String html_data;
    public String score;
    private boolean explanationsMode = false;

    public JSONArray attemptedDataMCQTOF = new JSONArray();
    public boolean isSingleOptionSelect = false;

    public boolean isReviewModeMCQTOF = false;
    public JSONArray correctAnswer = new JSONArray();
    String finalQuestion;
    /**
     * Null until setAnswerToJSforFIB runs, so getIfIgnoreCase expects that call to have happened
     * first.
     */
    private JSONArray ignoreCaseArray;
    public int flaggedValue = 0;
    /**
     * Cleared by getAttemptedAnswersMCQTOF and set again by setAttemptedAnswersMCQTOF, so Java can
     * tell when the page's reply to that request has arrived.
     */
    public boolean isUpdated = false;

    @JavascriptInterface
    public int getFlaggedValue() {
        return this.flaggedValue;
    }

    @JavascriptInterface
    public String getQuestionFeedBack() {
        return question_feedback;
    }

    @JavascriptInterface
    public String getInputType() {
        return input_type;
    }

    @JavascriptInterface
    public float getErrorRate() {
        return error_rate;
    }

    @JavascriptInterface
    public boolean isLinkedQuestion() {
        return linkedQuestion;
    }

    @JavascriptInterface
    public boolean isPreviousQuestionCorrect() {
        return previousQuestionCorrect;
    }

    @JavascriptInterface
    public void setAnswerToJSforFIB(String answer, JSONArray arrIgnoreCase) {
        extraAttempted = answer;
        ignoreCaseArray = arrIgnoreCase;
    }

    @JavascriptInterface
    public void setLinkedQuestion(boolean linkedQuestion, boolean previousQuestionCorrect) {
        this.linkedQuestion = linkedQuestion;
        this.previousQuestionCorrect = previousQuestionCorrect;
    }
    @JavascriptInterface
    public String getIfIgnoreCase(){
        Log.d("ignoreCaseArray", ignoreCaseArray.toString());
        return ignoreCaseArray.toString() ;
    }

    /**
     * Called by the page once MathJax is ready. It records the load on parentCont and keeps the
     * style string the page sends. Then, on the UI thread, it advances to the next question and
     * labels it, for example "<type> | 3 out of 10" when handler.currentQuestionIndex is 2 and
     * there are 10 questions.
     */
    @JavascriptInterface
    public void mathjaxLoaded(String mathMLStyleTemp) {
        parentCont.mathJaxLoaded = true;
        parentCont.dismissLoadingProgressDialog();
        Log.e("MCQHandler", "==========================body:::" + parentCont.mathJaxLoaded);
        mathMLStyle = mathMLStyleTemp;

        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                parentCont.hideLoadingSymbol();
                String qtype = parentCont.nextQuestion();

                // A failure to find or set the label is only printed, so the question advance made
                // just above still stands.
                try {
                    ((TextView) ((Activity) mContext).findViewById(R.id.quiz_current_question)).setVisibility(View.VISIBLE);
                    ((TextView) ((Activity) mContext).findViewById(R.id.quiz_current_question)).setText(qtype + " | " + (handler.currentQuestionIndex + 1) + " out of " + parentCont.getTotalNumberOfQuestions());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Builds the body HTML for the question at questionNumber from the handler's question list, so
     * initialize must already have set the right index.
     */
    @JavascriptInterface
    public String get_body() {
        Log.e("MCQHandler", "==========================get_html_body:::" + questionNumber);
        QuestionSet questionSet = handler.getQuestionData().get(questionNumber);
        String question = questionSet.getQuestionData().getQuestionValue();
        ArrayList<OptionData> opd = questionSet.getQuestionData().getOptionList();
        ArrayList<String> optionsTextList = handler.getOptionsTextList();
        String finalQuestion = handler.handleForMCQcumTOFsOnlyBody(opd, optionsTextList, question, false, "", "", questionSet.displayOptions);
        return finalQuestion;
    }

    @JavascriptInterface
    public String getQuestionListJSONData() {
        return arrayQuestion;
    }

    @JavascriptInterface
    public String getOptionsJumbledJSONData() {
        return arrayJumbledAnswers;
    }

    @JavascriptInterface
    public String getCorrectanswersJSONData() {
        return arrayCorrect;
    }

    @JavascriptInterface
    public String getQuestionType() {
        return handler.getQuestionType();
    }

    @JavascriptInterface
    public int getQuestionListSize() {
        return jsonItemCount(arrayQuestion);
    }

    /**
     * Counts array entries when the string parses as a JSON array, for example "[1,2]" gives 2.
     * Otherwise it falls back to the character count, so "abc" gives 3.
     */
    private int jsonItemCount(String json) {
        try {
            return new JSONArray(json).length();
        } catch (JSONException e) {
            return json.length();
        }
    }

    @JavascriptInterface
    public int getOptionsJumbledSize() {
        return jsonItemCount(arrayJumbledAnswers);
    }

    @JavascriptInterface
    public int getOptionsCorrectSize() {
        return jsonItemCount(arrayCorrect);
    }

    @JavascriptInterface
    public String getQuestion() {
        return finalQuestion;
    }

    @JavascriptInterface
    public String getNumberOrder() {
        return numberOrder;
    }

    /**
     * Stores the page's ordering as a JSON array string, so {"2","1","3"} becomes ["2","1","3"]. A
     * null or empty array leaves the previous numberOrder in place.
     */
    @JavascriptInterface
    public void setNumberOrder(String[] attemptedOrderArray) {
        if (attemptedOrderArray != null) {
            final int len = attemptedOrderArray.length;
            if (len > 0) {
                JSONArray numberOrderJson = new JSONArray();
                for (int i = 0; i < len; i++) {
                    String num = attemptedOrderArray[i];
                    numberOrderJson.put(num);
                }
                numberOrder = numberOrderJson.toString();
            }
        }
    }

    /**
     * With isNotAttempted the call returns before even storing the score. Otherwise "earned/total"
     * is split, and an empty string counts as 0/0. When isEvaluate is false, parentCont gets the
     * verdict: "3/3" is right, "2/3" is wrong, and 0/0 counts as right. A string without "/" or
     * with non-numeric parts throws before any reply is sent.
     */
    @JavascriptInterface
    public void setScoreFromJSFIB(String score, boolean isEvaluate, boolean isNotAttempted) {
        if (isNotAttempted) {
            return;
        }
        this.score = score;
        String scoreActual = "0", scoreFull = "0";
        if (!score.isEmpty()) {
            scoreActual = score.split("/")[0];
            scoreFull = score.split("/")[1];
        }
        Log.d("SCORE FIB FIB", score + " : " + scoreActual);
        final int scoreActualNum = Integer.parseInt(scoreActual);
        final int scoreFullNum = Integer.parseInt(scoreFull);

        if (!isEvaluate) {

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    // Right means the earned score is not below the full score, so any score at or
                    // above full marks counts as correct.
                    boolean isRight = !(scoreActualNum < scoreFullNum);
                    parentCont.getReplyFromFIB(isRight);
                }
            });
        }


    }

    /**
     * Same parsing and verdict as the FIB setter, but there is no not-attempted flag, so every
     * call stores the score.
     */
    @JavascriptInterface
    public void setSSScoreFromJS(String score, boolean isEvaluate) {
        this.score = score;
        String scoreActual = "0", scoreFull = "0";
        if (!score.isEmpty()) {
            scoreActual = score.split("/")[0];
            scoreFull = score.split("/")[1];
        }
        Log.d("SCORE SS SS", score + " : " + scoreActual);
        final int scoreActualNum = Integer.parseInt(scoreActual);
        final int scoreFullNum = Integer.parseInt(scoreFull);

        if (!isEvaluate) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    boolean isRight = !(scoreActualNum < scoreFullNum);
                    parentCont.getReplyFromSS(isRight);
                }
            });
        }
    }

    /**
     * Same flow as the FIB setter, with the verdict routed to getReplyFromMTF.
     */
    @JavascriptInterface
    public void setMTFScoreFromJS(String score, boolean isEvaluate, boolean isNotAttempted) {

        if (isNotAttempted) {
            return;
        }

        this.score = score;
        String scoreActual = "0", scoreFull = "0";
        if (!score.isEmpty()) {
            scoreActual = score.split("/")[0];
            scoreFull = score.split("/")[1];
        }
        Log.d("SCORE MTF MTF", score + " : " + scoreActual);
        final int scoreActualNum = Integer.parseInt(scoreActual);
        final int scoreFullNum = Integer.parseInt(scoreFull);

        if (!isEvaluate) {

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    boolean isRight = !(scoreActualNum < scoreFullNum);

                    parentCont.getReplyFromMTF(isRight);
                }
            });
        }

    }


    /**
     * Same flow as the FIB setter, with the verdict routed to getReplyFromDAD.
     */
    @JavascriptInterface
    public void setDADScoreFromJS(String score, boolean isEvaluate, boolean isNotAttempted) {

        if (isNotAttempted) {
            return;
        }

        this.score = score;
        String scoreActual = "0", scoreFull = "0";
        if (!score.isEmpty()) {
            scoreActual = score.split("/")[0];
            scoreFull = score.split("/")[1];
        }
        Log.d("SCORE DAD DAD", score + " : " + scoreActual);
        final int scoreActualNum = Integer.parseInt(scoreActual);
        final int scoreFullNum = Integer.parseInt(scoreFull);

        if (!isEvaluate) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    boolean isRight = !(scoreActualNum < scoreFullNum);

                    parentCont.getReplyFromDAD(isRight);
                }
            });
        }

    }

    @JavascriptInterface
    public String getScore() {
        return this.score;
    }

    /**
     * Walks both arrays by the length of attemptedArray, so arrowVisibleArray needs at least that
     * many entries or indexing throws.
     */
    @JavascriptInterface
    public void setAttemptedAnswers(String[] attemptedArray, String[] arrowVisibleArray) {
        JSONArray arrowsVisible = new JSONArray();
        arrayAttempted = new JSONArray();
        final int len = attemptedArray.length;
        for (int i = 0; i < len; i++) {
            arrayAttempted.put(attemptedArray[i]);
            arrowsVisible.put(arrowVisibleArray[i]);
        }
        attemptedReturned = true;
    }

    @JavascriptInterface
    public void setAttemptedAnswers(String[] attemptedArray) {
        arrayAttempted = new JSONArray();
        final int len = attemptedArray.length;
        for (int i = 0; i < len; i++) {
            arrayAttempted.put(attemptedArray[i]);
        }
        arrayAttempted.toString();
        attemptedReturned = true;
    }

    /**
     * The answers are stored and attemptedReturned is set before questionNum is parsed. A leading
     * '0' needs a second character, and non-numeric input throws NumberFormatException only after
     * the stored state has changed.
     */
    @JavascriptInterface
    public void setAttemptedAnswers(String[] attemptedArray, String questionNum, boolean isFIB) {
        Log.d("setAttemptedAnswers", "setAttemptedAnswers");
        arrayAttempted = new JSONArray();
        final int len = attemptedArray.length;
        for (int i = 0; i < len; i++) {
            arrayAttempted.put(attemptedArray[i]);
        }
        arrayAttempted.toString();
        attemptedReturned = true;

        // the parsed question number is not used further
        if(questionNum.charAt(0) == '0'){
            String temp = ""+questionNum.charAt(1);
            Integer.parseInt(temp);
        }else{
            Integer.parseInt(questionNum);
        }

    }

    /**
     * Returns nothing. Whatever the page's saveAttemptedAnswers produces reaches Java only through
     * a later call from the page.
     */
    @JavascriptInterface
    public void getAttemptedAnswersFromJS() {
        webView.loadUrl("javascript:saveAttemptedAnswers()");
        Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
    }

    @JavascriptInterface
    public boolean getExplanationsMode() {
        return explanationsMode;
    }

    @JavascriptInterface
    public void setExplanationsView(boolean isExplnsView) {
        isExplanationsView = isExplnsView;
    }

    @JavascriptInterface
    public boolean getExplanationsView() {
        return isExplanationsView;
    }

    @JavascriptInterface
    public JSONArray getAttemptedAnswers() {
        return arrayAttempted;
    }

    /**
     * Enables JavaScript before loading, so a "javascript:" URL passed here actually runs in the
     * page.
     */
    @JavascriptInterface
    public void evaluate(String urlToLoad) {
        Log.d("evaluate", urlToLoad);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(urlToLoad);
    }

    /**
     * Shows the progress bar and remembers the fragment. showAnswers, giveUp and reset pass the
     * remembered fragment back in, so they reuse whatever fragment was last supplied here.
     */
    @JavascriptInterface
    public void evaluate(String urlToLoad, QuizAssessmentFragment quizAssessmentFragment) {
        showProgressBar();
        this.quizAssessmentFragment = quizAssessmentFragment;
        webView.loadUrl(urlToLoad);
    }

    @JavascriptInterface
    public void showProgressBar() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                if (progress_bar != null) {
                    progress_bar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Unlike showProgressBar this does not test for null, so progress_bar must be set before the
     * page calls it.
     */
    @JavascriptInterface
    public void hideProgressBar() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                progress_bar.setVisibility(View.GONE);
            }
        });
    }

    private QuizAssessmentFragment quizAssessmentFragment;

    @JavascriptInterface
    public void showAnswers() {
        String urlToLoad = "javascript:showAnswers()";
        evaluate(urlToLoad, quizAssessmentFragment);
    }

    @JavascriptInterface
    public void giveUp() {
        String urlToLoad = "javascript:giveUp()";
        evaluate(urlToLoad, quizAssessmentFragment);
    }

    @JavascriptInterface
    public void reset() {
        String urlToLoad = "javascript:reset()";
        evaluate(urlToLoad, quizAssessmentFragment);
    }

    @JavascriptInterface
    public String getAttemptedDataMCQTOF() {
        return attemptedDataMCQTOF.toString();
    }

    @JavascriptInterface
    public boolean isReviewMode() {
        return (isReviewModeMCQTOF);
    }

    @JavascriptInterface
    public boolean isSingleOptionSelectMCQTOF() {
        return isSingleOptionSelect;
    }

    @JavascriptInterface
    public String getCorrectDataMCQTOF() {
        return correctAnswer.toString();
    }

    /**
     * Fixed colour strings the page reads for highlighted and default styling.
     */
    @JavascriptInterface
    public String getHighLightColor() {
        return "#ff0000";
    }

    @JavascriptInterface
    public String getDefaultColor() {
        return "#006298";
    }

    /**
     * Sets the per-question state later read by getQuestion, getOptionsJumbledJSONData,
     * getQuestionNumber and get_body.
     */
    @JavascriptInterface
    public void initialize(String finalQuestion, String jsonObj, int qno) {

        arrayJumbledAnswers = new String();
        arrayJumbledAnswers = jsonObj;
        this.finalQuestion = finalQuestion;
        this.questionNumber = qno;
    }

    @JavascriptInterface
    public String getExtraAttempted() {
        return extraAttempted;
    }

    /**
     * Turns the zero-based index into a one-based label padded to two digits: 0 gives "01", 9
     * gives "10" and 99 gives "100".
     */
    @JavascriptInterface
    public String getQuestionNumber() {
        int qnum = questionNumber + 1;
        return qnum >= 10 ? "" + qnum : "0" + qnum;
    }

    /**
     * Each flag lines up by index with the current question's option list, and 1 means selected.
     * With options having ids 11, 12 and 13 and flags [0,1,1], the string builds as "12,13,".
     * tokenize then trims it to "12,13" for the question, while mcqtofAnswer keeps the trailing
     * comma. A selected index past the end of the option list throws before anything is stored.
     */
    @JavascriptInterface
    public void setAttemptedAnswersMCQTOF(int[] attemptedData) {
        Log.e("aqwexz", "quiz attempted answerrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr");
        String answerdString = new String();
        for (int i = 0; i < attemptedData.length; i++) {
            if (attemptedData[i] == 1) //selected
            {
                answerdString += handler.getQuestionObject().getQuestionData().getOptionList().get(i).getOptionId() + ",";
            }
        }

        handler.getQuestionObject().setAttemptedAnswer(tokenize(answerdString), false);
        this.mcqtofAnswer = answerdString;
        this.isUpdated = true;
        parentCont.gotReplyFromHtml();

    }

    /**
     * Drops the trailing comma left by the builder loop. An empty input, meaning nothing was
     * selected, yields "0".
     */
    String tokenize(String answerdString) throws NullPointerException {
        //preparing tokenized string
        String tokenizedString = "0";
        int length = answerdString.length();
        if (!answerdString.isEmpty())
            tokenizedString = answerdString.substring(0, length - 1);
        return tokenizedString;
    }

    /**
     * Clears isUpdated first, so a true value seen afterwards can only come from the page's reply
     * to this request.
     */
    @JavascriptInterface
    public void getAttemptedAnswersMCQTOF() {
        isUpdated = false;
        webView.loadUrl("javascript:saveAttemptedAnswersMCQTOF()");
        Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
    }
}
