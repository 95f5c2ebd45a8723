package com.altelin.ignitor.assessment.api;

import org.json.JSONArray;

/**
 * One question of a test paper together with the student's work on it: the answer given ("0"
 * while unanswered; option letters or ids joined by ",", or the page's JSON for the other
 * types), time spent, flag, read state and, after scoring, whether it was right.
 */
public class QuestionSet {

    /** MathML rendering cache the question page hands back (body, style, and whether it is set). */
    public String mathml_body = "";
    public String mathml_style = "";
    public boolean renderedMathML = false;
    /** Options are listed with the question; off for descriptive questions. */
    public boolean displayOptions = true;
    /** More than one option may be chosen. */
    public boolean multiple_choice = false;
    /** Set when the last attempted-count update moved this question in or out of the attempted set. */
    public boolean isPreviousAttemptChanged = false;
    /** Position of the question's section in the paper's section list. */
    public int sectionIndex = 0;
    /** 1 right, 0 wrong, -1 not attempted (set when the paper is scored). */
    public int isRight = -1;
    /** Scores only when the question just before it was answered right. */
    public boolean linkedQuestion = false;

    private final int uid;
    private final String formatType;
    private final String subsetType;
    private final QuestionData questionData;
    private final String answer;
    private final float score;
    private final float negativeScore;
    private String hint = "";
    private String solution = "";
    private ExplanationData explanation = new ExplanationData("");
    private String actualAnswer = "";
    private String teacherComment = "";
    private String inputType = "an";
    private float errorRate = 0;
    private boolean mathMl = false;
    private int groupSize = 0;
    private String tag = "";

    private String attemptedAnswer = "0";
    private JSONArray attemptedAnswerJSON;
    private JSONArray whichAreAttemptedJSON;
    private String lastAttemptedAnswer;
    private JSONArray lastAttemptedAnswerJSON;
    private int attemptCount = 0;
    private boolean attempted = false;
    private boolean read = false;
    private boolean flagged = false;
    private boolean quizQuestionEvaluated = false;
    private String indexDisplayName = "";
    private float timeTaken = 0;
    private long questionAttemptedTime = 0;
    private float marksScored = 0;

    public QuestionSet(int uid, String formatType, String subsetType, QuestionData questionData,
                       String answer, float score, float negativeScore) {
        this.uid = uid;
        this.formatType = formatType;
        this.subsetType = subsetType;
        this.questionData = questionData;
        this.answer = answer;
        this.score = score;
        this.negativeScore = negativeScore;
    }

    /** The paper's hint, solution steps ("#!" between steps), explanation, model answer and comment. */
    public void setTexts(String hint, String solution, String explanation, String actualAnswer,
                         String teacherComment) {
        this.hint = hint;
        this.solution = solution;
        this.explanation = new ExplanationData(explanation);
        this.actualAnswer = actualAnswer;
        this.teacherComment = teacherComment;
    }

    /** Input type of the blanks ("n" numeric), accepted error in percent, and MathML content. */
    public void setForm(String inputType, float errorRate, boolean mathMl) {
        this.inputType = inputType;
        this.errorRate = errorRate;
        this.mathMl = mathMl;
    }

    /** Number of questions in the group this question belongs to (0: not in a group). */
    public void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
    }

    /** The topic the question belongs to ("" when the paper names none). */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public int getUID() {
        return uid;
    }

    /** MCQ, TOF, FIB, MTF, DAD, SS, WS, LAQ, SAQ or VSAQ: picks the page the question is shown on. */
    public String getQuestionFormatType() {
        return formatType;
    }

    /** The kind of question for scoring (LAQ, SAQ, VSAQ, project and desc are not objective). */
    public String getSubsetQType() {
        return subsetType;
    }

    public QuestionData getQuestionData() {
        return questionData;
    }

    public String getAnswer() {
        return answer;
    }

    public float getScore() {
        return score;
    }

    public float getNegativeScore() {
        return negativeScore;
    }

    public String getHint() {
        return hint;
    }

    public String getSolution() {
        return solution;
    }

    public ExplanationData getExplanation() {
        return explanation;
    }

    public String getActualAnswer() {
        return actualAnswer;
    }

    public String getTeacherComment() {
        return teacherComment;
    }

    public String getInputType() {
        return inputType;
    }

    public float getErrorRate() {
        return errorRate;
    }

    public boolean isMathMl() {
        return mathMl;
    }

    public boolean isGroupQuestion() {
        return groupSize > 0;
    }

    public int noOfGroupQuestions() {
        return groupSize;
    }

    public String getAttemptedAnswer() {
        return attemptedAnswer;
    }

    /**
     * Sets the answer; "0" (or null) clears it, JSON answers included. countAttempt also keeps it
     * as the last attempt and counts the change.
     */
    public void setAttemptedAnswer(String answer, boolean countAttempt) {
        attemptedAnswer = (answer == null || answer.isEmpty()) ? "0" : answer;
        if (attemptedAnswer.equals("0")) {
            attemptedAnswerJSON = null;
            whichAreAttemptedJSON = null;
        } else if (countAttempt) {
            lastAttemptedAnswer = attemptedAnswer;
            attemptCount++;
        }
    }

    /** Sets a JSON answer (fill-in blanks, match order); null clears it. */
    public void setAttemptedAnswer(JSONArray answer, boolean countAttempt) {
        attemptedAnswerJSON = answer;
        attemptedAnswer = answer == null ? "0" : answer.toString();
        if (answer == null) {
            whichAreAttemptedJSON = null;
        }
        if (answer != null && countAttempt) {
            lastAttemptedAnswerJSON = answer;
            attemptCount++;
        }
    }

    public JSONArray getAttemptedAnswerJSON() {
        return attemptedAnswerJSON;
    }

    /** The page's extra state kept with a match answer (which arrows are drawn). */
    public void setExtraAttemptedAnswers(JSONArray extra) {
        whichAreAttemptedJSON = extra;
    }

    public JSONArray getWhichAreAttemptedJSON() {
        return whichAreAttemptedJSON;
    }

    public String getLastAttemptedAnswer() {
        return lastAttemptedAnswer;
    }

    public JSONArray getLastAttemptedAnswerJSON() {
        return lastAttemptedAnswerJSON;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public boolean getIsAttempted() {
        return attempted;
    }

    public void setIsAttempted(boolean attempted) {
        this.attempted = attempted;
    }

    public boolean getIsRead() {
        return read;
    }

    public void setRead() {
        read = true;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getIndexDisplayName() {
        return indexDisplayName;
    }

    public void setIndexDisplayName(String indexDisplayName) {
        this.indexDisplayName = indexDisplayName;
    }

    public boolean isQuizQuestionEvaluated() {
        return quizQuestionEvaluated;
    }

    public void setIsQuizQuestionEvaluated(boolean evaluated) {
        quizQuestionEvaluated = evaluated;
    }

    public float getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(float seconds) {
        timeTaken = seconds;
    }

    public void addTimeTaken(float seconds) {
        timeTaken += seconds;
    }

    /** Epoch seconds of the last answer. */
    public long getQuestionAttemptedTime() {
        return questionAttemptedTime;
    }

    public void setQuestionAttemptedTime(long epochSeconds) {
        questionAttemptedTime = epochSeconds;
    }

    public float getMarksScored() {
        return marksScored;
    }

    public void setMarksScored(float marksScored) {
        this.marksScored = marksScored;
    }
}
