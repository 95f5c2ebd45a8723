/*
 * Scores a test attempt and saves the result through the content provider. calculateFinalScore
 * walks every question with its recorded answer and marks MCQ/TOF, FIB and written-answer types.
 * It builds the total score, per-section marks and a stats JSON that maps each question UID to "1"
 * (right), "0" (wrong) or "2" (unattempted), then passes everything to writeToDatabase.
 * writeToDatabase builds a TestResultEntry and either updates the newest row for the content, if
 * that row was left "Paused", or inserts a new row. It then clears the saved recovery state, asks
 * TestOnFrontService to stop and, unless paused, broadcasts a request to sync results. statsObj
 * and sectionList are filled by scoring and read while writing, so calculateFinalScore must run
 * before writeToDatabase.
 */
package com.altelin.common.app.assessment.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.AssessmentApplicationActivity;
import com.altelin.common.app.assessment.TestOnFrontService;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import com.altelin.ignitor.assessment.api.SequenceSteps_FIB_Data;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Support for tests.
 *
 */
public class TestHandler extends AssessmentHandler {

    /**
     * Reset to true for each FIB question and cleared when a text blank matches none of its
     * accepted answers; once false, that question earns no blank marks.
     */
    private boolean mIsAllBlanksCorrect;
    /**
     * Sections from the parser, refreshed on each scoring run; each section's marks scored are
     * written out keyed by section ID when the attempt is finished.
     */
    ArrayList<Section> sectionList;
    /**
     * Per-question result map keyed by UID as a string, rebuilt on each scoring run; a linked
     * question reads its predecessor's entry here, so the predecessor must be scored first.
     */
    JSONObject statsObj;
    /**
     * Only ever set to false here, when the parser has no sections; after that, later scoring runs
     * on this handler skip section tracking too.
     */
    private boolean sectionwise = true;
    /**
     * Filled while writing, from the external user ID when that is in use and otherwise from
     * DeviceUtils.
     */
    private int userId = 0;

    /**
     * Used for a new attempt; answersSubmittedTime is left for calculateFinalScore to set.
     */
    public TestHandler(Context ctx, IQuestionPaperParser parser, String examType) {
        super(ctx, parser);
        this.examType = examType;
    }

    /**
     * Seeds answersSubmittedTime from last_modified; calculateFinalScore later replaces it with
     * the current time in seconds.
     */
    public TestHandler(Context ctx, IQuestionPaperParser parser, String examType, long last_modified) {
        super(ctx, parser);
        this.examType = examType;
        this.answersSubmittedTime = last_modified;
    }

    @Override
    public void handleNavigation(int qno) {
        // nothing to do in Test
    }

    @Override
    public void setTestPaused(boolean pause) {
        super.setTestPaused(pause);
    }

    /**
     * Resets score to zero and recomputes it from scratch, so repeated calls do not double count;
     * each question appends exactly one entry to ansVector at its own index.
     */
    @Override
    public void calculateFinalScore() {
        score = 0;
        ArrayList<QuestionSet> questionSets = getQuestionData();
        ArrayList<String> ansVector = new ArrayList<String>();
        // Record now as the time the answers were submitted.
        answersSubmittedTime = System.currentTimeMillis() / 1000;
        int i;
        int qIdx, noofbl_correct, no_of_wrong, no_of_unattempted;
        // Both the answer list and questionSets are indexed up to this count, so each must hold at
        // least this many entries.
        int size = parser.getTotalQuestions();
        int no_of_answers = getAnswerList().size();
        Section nextSection = null;
        float sectionScore = 0;
        Iterator<Section> itr = null;
        // Sections come from the parser; an empty or null list switches section-wise marks off.
        sectionList = getParser().getSectionList();
        if (sectionList == null || sectionList.isEmpty())
            sectionwise = false;
        if (sectionwise) {
            itr = sectionList.iterator();
        }
        noofbl_correct = no_of_wrong = no_of_unattempted = 0;
        // UIDs of flagged questions joined with ";", for example "12;15", stored with the result.
        String flaggedIds = "";
        Log.d("totalQuestions", size + "");
        ArrayList<String> allanswerlist = getAnswerList();
        // Reads every index of both lists purely for logging.
        for (i = 0; i < size; i++) {
            Log.d("ANSWER CONTENT", i + " : " + allanswerlist.get(i) + " :: ");
            Log.d("ANSWER ", i + " : " + questionSets.get(i).getAttemptedAnswer());
        }
        // Built fresh here so stale results from an earlier run cannot leak into linked-question
        // checks.
        statsObj = new JSONObject();

        for (qIdx = 0; qIdx < size; qIdx++) {
            // A NullPointerException inside one question is caught here, so the remaining
            // questions are still scored.
            try {
                QuestionSet questionSet = questionSets.get(qIdx);
                // Flagged questions add their UID whatever their result.
                if(questionSet.isFlagged()){
                    if(  flaggedIds=="")
                        flaggedIds +=questionSet.getUID();
                    else
                    flaggedIds = flaggedIds + ";"+ questionSet.getUID();
                }
                String answerContent = allanswerlist.get(qIdx);
                Log.d("Answer", "" + answerContent);
                JSONArray answerJSON;
                String answer;
                String questionType = questionSet.getQuestionFormatType();
                // MCQ and TOF answers are marked by exact string comparison between the recorded
                // answer content and the attempted answer.
                if (questionType.equals("MCQ") || questionType.equals("TOF")) {
                    answer = questionSet.getAttemptedAnswer();
                    Log.d("getAttemptedAnswer", answer);
                    Boolean IsPrevQuestionCorrect = false;
                    Log.e("questionset", "--------------------" + questionSet.linkedQuestion);
                    // A linked question counts only when the previous question's stats entry is
                    // "1"; a missing entry throws and is caught, leaving the flag false.
                    if (questionSet.linkedQuestion && qIdx != 0) {
                        QuestionSet previous_question = questionSets.get(qIdx - 1);
                        try {

                            if ((statsObj.getString("" + previous_question.getUID())).equalsIgnoreCase("1"))
                                IsPrevQuestionCorrect = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // For example, a linked question with a matching answer but a previous
                    // question marked "0" falls to the else branch: it is recorded as wrong, but
                    // with no negative mark because it is linked.
                    if (answerContent != null && answerContent.contentEquals(answer) && (!questionSet.linkedQuestion || IsPrevQuestionCorrect)) {
                        Log.d("POSITIVE SCORE", "" + String.valueOf(getScoresList().get(qIdx)));
                        score += getScoresList().get(qIdx);
                        sectionScore += getScoresList().get(qIdx);

                        // Add to stats and increment number of correct answers
                        try {
                            statsObj.put("" + questionSet.getUID(), "1");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        noofbl_correct++;
                        questionSet.isRight = 1;
                        questionSet.setIsAttempted(true);

                    } else {

                        // For MCQ and TOF, an attempted answer of "0" or "" means unattempted. Any
                        // other non-matching value is wrong and takes the negative mark.
                        if (!answer.equalsIgnoreCase("0") && answer.length() != 0) {
                            Log.d("NEGATIVE SCORE", "" + questionSet.getNegativeScore());
                            if (!questionSet.linkedQuestion) {
                                // Math.abs makes the penalty a subtraction whatever sign is
                                // stored; a negative score of -1 or 1 both remove 1.
                                score -= Math.abs(questionSet.getNegativeScore());
                                sectionScore -= Math.abs(questionSet.getNegativeScore());
                            }
                            // Add to stats
                            try {
                                statsObj.put("" + questionSet.getUID(), "0");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            no_of_wrong++;
                            questionSet.isRight = 0;
                            questionSet.setIsAttempted(true);

                        } else {
                            // Add to stats
                            try {
                                statsObj.put("" + questionSet.getUID(), "2");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            no_of_unattempted++;
                            questionSet.isRight = -1;
                            questionSet.setIsAttempted(false);
                        }
                    }
                    // Empty answers are stored as "0", so MCQ and TOF entries in ansVector are
                    // never empty.
                    if (answer.length() == 0)
                        answer = "0";

                    ansVector.add(qIdx, answer);
                } else if (questionType.equals("FIB")) {
                    // The FIB attempt is a JSON array with one entry per blank; null means nothing
                    // was entered and is recorded as "0".
                    answerJSON = questionSet.getAttemptedAnswerJSON();
                    if (answerJSON == null)
                        answer = "0";
                    else
                        answer = answerJSON.toString();

                    // Maps each blank index to a JSON object string whose keys "0", "1" and so on
                    // hold the accepted answers for that blank.
                    SequenceSteps_FIB_Data obj_fib = questionSet.getQuestionData().getSequenceStepsObj();
                    HashMap<Integer, String> fib_answers = obj_fib
                            .getStepsFromHashMap();
                    mIsAllBlanksCorrect = true;
                    float scoreTemp = 0;
                    boolean attemptedFlag = false;
                    Boolean IsPrevQuestionCorrect = false;
                    // Same linked-question rule as for MCQ: the previous question must already be
                    // stored as "1" in statsObj.
                    if (questionSet.linkedQuestion && qIdx != 0) {
                        QuestionSet previous_question = questionSets.get(qIdx - 1);
                        try {

                            if ((statsObj.getString("" + previous_question.getUID())).equalsIgnoreCase("1"))
                                IsPrevQuestionCorrect = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A whole-question answer of "0" is unattempted, and no blank is checked.
                    if (answer.equalsIgnoreCase("0")) {

                        try {
                            statsObj.put("" + questionSet.getUID(), "2");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        no_of_unattempted++;
                        questionSet.isRight = -1;
                        try {
                            statsObj.put("" + questionSet.getUID(), "2");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        questionSet.setIsAttempted(false);
                    } else {
                        try {

                            JSONObject objTemp;
                            String objTemp_key, answer_values;
                            Log.d("ANSWER", "***" + answer + ":::");
                            // Each matching blank earns score divided by the number of answered
                            // blanks; for example, a 3-mark question with 3 blanks gives 1 mark
                            // per blank.
                            int len = answerJSON.length();
                            for (int i1 = 0; i1 < len; i1++) {
                                Integer i2 = i1;
                                objTemp = new JSONObject(fib_answers.get(i2));
                                boolean ignore_case = obj_fib.getIfIgnoreCase(i2);
                                int len_objTemp = objTemp.length();
                                int diff = 0;
                                // Tries each accepted option for this blank in turn; diff counts
                                // misses, and when every option misses, the whole question is
                                // marked as not fully correct.
                                for (int loop1_id = 0; loop1_id < len_objTemp; loop1_id++) {
                                    objTemp_key = objTemp.getString("" + loop1_id);
                                    // A question counts as attempted as soon as any blank is
                                    // non-empty, even when that blank is wrong.
                                    answer_values = answerJSON.getString(i1);
                                    if (answer_values.isEmpty() == false) {
                                        attemptedFlag = true;
                                    }
                                    // Both sides are trimmed, so leading and trailing spaces never
                                    // cause a mismatch.
                                    objTemp_key = objTemp_key.trim();
                                    answer_values = answer_values.trim();
                                    Log.d("OBJECT :: ANSWER", objTemp_key + " :: " + answer_values);
                                    Log.d("IGNORE_CASE : ", "" + ignore_case);
                                    String input_type = questionSet.getInputType();
                                    // For numeric input both values are parsed as doubles and
                                    // compared within the question's error rate; a parse failure
                                    // is caught and that option earns nothing.
                                    if (input_type.equalsIgnoreCase("n")) {

                                        try {
                                            double ans_val = Double.valueOf(answer_values);
                                            double given_val = Double.valueOf(objTemp_key);
                                            float rate = questionSet.getErrorRate();
                                            Log.e("input", "input===============================type:nn:" + ans_val + "::error rate::" + (given_val - (rate / 100) * given_val) + ":::" + ((rate / 100) * given_val + given_val));
                                            // numeric answers are accepted within the question's error rate (in percent)
                                            if (given_val >= (double) 0) {
                                                // For a key of 0 or more the window is key ±
                                                // key×rate/100; for example, key 50 and rate 10
                                                // accept 45 to 55. A key of exactly 0 uses 1 as the
                                                // base, so rate 10 accepts -0.1 to 0.1.
                                                if (given_val - ((given_val == 0) ? 1 : given_val) * ((rate) / 100f) <= ans_val && ans_val <= given_val + (((given_val == 0) ? 1 : given_val)) * ((rate) / 100f)) {
                                                    scoreTemp += getScoresList().get(qIdx) / len;
                                                }

                                            } else {
                                                // For a negative key the bounds swap; for example,
                                                // key -50 and rate 10 accept -55 to -45.
                                                if ((given_val - ((given_val == 0) ? 1 : given_val) * ((rate) / 100f) >= ans_val) && ans_val >= given_val + (((given_val == 0) ? 1 : given_val) * ((rate) / 100f))) {
                                                    scoreTemp += getScoresList().get(qIdx) / len;
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Skips the break below, so every option of a numeric
                                        // blank is tested and each in-range option adds a share; a
                                        // numeric miss never clears mIsAllBlanksCorrect.
                                        continue;
                                    } else if (ignore_case == true) {

                                        // Case-insensitive comparison, used when the blank is set
                                        // to ignore case.
                                        if (!answer_values.equalsIgnoreCase(objTemp_key)) {
                                            diff++;
                                            if (diff == len_objTemp) {
                                                mIsAllBlanksCorrect = false;
                                            }

                                            continue;
                                        } else {
                                            scoreTemp += getScoresList().get(qIdx) / len;
                                        }

                                    } else if (!answer_values.equals(objTemp_key)) {
                                        diff++;
                                        if (diff == len_objTemp) {
                                            mIsAllBlanksCorrect = false;
                                        }
                                        continue;
                                    } else {
                                        scoreTemp += getScoresList().get(qIdx) / len;
                                    }
                                    // a matching option ends the search for this blank
                                    break;


                                }
                                // Any text blank that matched no option zeroes the partial score
                                // and stops checking the remaining blanks.
                                if (!mIsAllBlanksCorrect) {
                                    scoreTemp = 0;
                                    break;
                                }

                            }
                            Log.d("scoreTemp", "Q. no. " + qIdx + " : " + scoreTemp + ":::" + attemptedFlag);
                            // The partial score is added only when all text blanks matched and the
                            // linked-question rule holds; the question also keeps it as its own
                            // marks.
                            if ((questionSet.linkedQuestion && IsPrevQuestionCorrect) || !questionSet.linkedQuestion) {
                                if (mIsAllBlanksCorrect) {
                                    score += scoreTemp;
                                    sectionScore += scoreTemp;
                                    questionSet.setMarksScored(scoreTemp);
                                }
                            }
                            // No non-empty blank means unattempted, whatever was scored, and the
                            // stored answer becomes "0".
                            if (!attemptedFlag) {
                                Log.d("UNATTEMPTED", "" + no_of_unattempted);
                                try {
                                    statsObj.put("" + questionSet.getUID(), "2");
                                    answer = "0";
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                no_of_unattempted++;
                                questionSet.isRight = -1;
                                questionSet.setIsAttempted(false);
                            } else {
                                // The question is marked right only when the blank shares add up
                                // to the question's full score, allowing for float rounding. Any
                                // partial total counts as wrong.
                                if (Math.abs(scoreTemp - questionSet.getScore()) <= len * Math.ulp(questionSet.getScore()) && (!questionSet.linkedQuestion || IsPrevQuestionCorrect)) {
                                    Log.d("RIGHT", "RIGHTTTTTTTTTT");
                                    // Add to stats
                                    try {
                                        statsObj.put("" + questionSet.getUID(), "1");
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    noofbl_correct++;
                                    questionSet.isRight = 1;
                                    questionSet.setIsAttempted(true);
                                } else {
                                    Log.d("WRONG", "WRONGGGGGGGGGG");

                                    // As for MCQ, a wrong linked question records the miss without
                                    // taking the negative mark.
                                    if (!questionSet.linkedQuestion) {
                                        score -= Math.abs(questionSet.getNegativeScore());
                                        sectionScore -= Math.abs(questionSet.getNegativeScore());
                                    }
                                    try {
                                        statsObj.put("" + questionSet.getUID(), "0");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    questionSet.isRight = 0;
                                    no_of_wrong++;
                                    questionSet.setIsAttempted(true);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    ansVector.add(qIdx, answer);
                } else if (questionType.equalsIgnoreCase("LAQ") || questionType.equalsIgnoreCase("SAQ") || questionType.equalsIgnoreCase("VSAQ")) {
                    answer = questionSet.getAttemptedAnswer();
                    // Null, empty and "0" all count as unattempted.
                    if ((answer == null) || (answer != null && (answer.isEmpty() || answer.equals("0")))) {
                        try {
                            statsObj.put("" + questionSet.getUID(), "2");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        no_of_unattempted++;
                        questionSet.isRight = -1;
                        questionSet.setIsAttempted(false);

                    } else {
                        // Any non-empty LAQ, SAQ or VSAQ answer is recorded as wrong here and
                        // takes the negative mark. An empty, null or "0" answer is unattempted.
                        Log.d("NEGATIVE SCORE", "" + questionSet.getNegativeScore());
                        if (!questionSet.linkedQuestion) {
                            score -= Math.abs(questionSet.getNegativeScore());
                            sectionScore -= Math.abs(questionSet.getNegativeScore());
                        }
                        // Add to stats
                        try {
                            statsObj.put("" + questionSet.getUID(), "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        no_of_wrong++;

                        questionSet.isRight = 0;
                        questionSet.setIsAttempted(true);
                    }
                    // Null or empty is stored as "0" so that ansVector holds text for every
                    // question.
                    if (answer == null || answer.length() == 0)
                        answer = "0";

                    ansVector.add(qIdx, answer);
                } else {
                    // Match, drag-and-drop and sequencing answers are kept with the attempt; they
                    // are not marked here.
                    ansVector.add(qIdx, questionSet.getAttemptedAnswer());
                }
                // section aware scoring
                if (sectionwise) {
                    // The current section is fetched on first use; when qIdx reaches the section's
                    // end index minus one, its running total is stored, the next section is taken
                    // and the total resets. For example, sections ending at 5 and 10 close at qIdx
                    // 4 and 9.
                    if (nextSection == null) {
                        if (itr.hasNext())
                            nextSection = itr.next();

                    }
                    if (qIdx >= nextSection.getSectionEndIndex() - 1) {
                        Log.d(nextSection.get_section_name() + "end", qIdx + " : " + (nextSection.getSectionEndIndex() - 1));
                        nextSection.setMarksScored(sectionScore);
                        Log.d("score", qIdx + " : " + sectionScore);
                        if (itr.hasNext())
                            nextSection = itr.next();
                        sectionScore = 0;
                    }
                    Log.d(nextSection.get_section_name() + "i : " + qIdx, "" + sectionScore);


                }
                Log.d("SCORE", "" + score);
                // Stores the running total after each question so that a section still open when
                // the loop ends keeps its marks; a zero total is not written.
                if (nextSection != null && sectionScore != 0)
                    nextSection.setMarksScored(sectionScore);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
        Log.d("TAG", flaggedIds);
        // The maximum score is the sum of every question's score; the percentage is rounded, so 23
        // of 30 gives 76.67, which is stored as 77.
        ArrayList<Float> list = getParser().getScoreList();
        int n = list.size();
        float maxscore = 0;
        for (int i1 = 0; i1 < n; i1++)
            maxscore = maxscore + list.get(i1);
        float secured_percent = Math.round(score / maxscore * 100);

        // Per-question time taken comes from the base handler as a JSON string.
        String timeTakenJson = constructTimeTakenForQuestionsString();
        Log.d("constructTimeTakenForQuestionsString", timeTakenJson);
        // isPause decides below whether the result is a pause snapshot or a finished attempt.
        writeToDatabase(score, secured_percent, ansVector, timeTakenJson, isPause, flaggedIds);
    }

    /**
     * Parses the string with Gson; getAsJsonArray throws when the parsed value is not an array.
     */
    public JsonArray getJSONArrayFromString(String str) {
        JsonParser parser = new JsonParser();
        JsonElement tradeElement = parser.parse(str);
        JsonArray jsonArray = tradeElement.getAsJsonArray();
        return jsonArray;
    }

    @Override
    public float getScore() {
        return score;
    }

    /**
     * Builds one TestResultEntry from the scoring output and base-handler fields, saves it, then
     * clears recovery state and stops the front service.
     */
    void writeToDatabase(float score, float secured_percent,
                         ArrayList<String> ansVector, String timeTakenJson,
                         boolean isPause, String flag_ids) {
        ContentValues cv1;
        // The percentage is already rounded, so the int cast loses nothing.
        int secured_percent1 = (int) secured_percent;
        String playOrder;
        String attOrder;
        String mAttemptedString = generateAttemptedString(ansVector);
        playOrder = generatePlayOrder();
        attOrder = generateAttemptOrder();
        // Kept in milliseconds here; it is stored as seconds in the entry.
        long last_modified = System.currentTimeMillis();
        String edit = "edit";
        // "Paused" marks a snapshot that can be resumed; a finished attempt is stored as "edit".
        if (isPause == true)
            edit = "Paused";
        Log.d("isPaused", edit);
        // Hours are converted to seconds by multiplying by 3600, so 2 becomes 7200; the zero puts
        // are replaced by the later puts, which give the same 0.
        JSONObject showAfterStuffbject = new JSONObject();
        try {
            if (showAnswersAfter == 0) {

                showAfterStuffbject.put("showAnswersAfter", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            showAfterStuffbject.put("showAnswersAfter", showAnswersAfter * 3600);
            if (showScoresAfter == 0) {
                showAfterStuffbject.put("showScoresAfter", 0);
            }
            showAfterStuffbject.put("showScoresAfter", showScoresAfter * 3600);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            TestResultEntry myTestResult;
            if (edit.equalsIgnoreCase("Paused")) {


                // Remaining time is taken from the activity's display text as the part after " |
                // ", with " mins" and " sec" removed; if the split fails, the full text is kept.
                // mContext must be an AssessmentApplicationActivity, otherwise the outer catch
                // stops the save.
                String remainingTime = ((AssessmentApplicationActivity) mContext).getTestRemainingTime();
                try {
                    remainingTime = ((AssessmentApplicationActivity) mContext).getTestRemainingTime().split(" \\| ")[1];
                    remainingTime = remainingTime.replace(" mins", "");
                    remainingTime = remainingTime.replace(" sec", "");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (useExternalUserID()) {
                    userId = getExternalUserID();
                } else {
                    userId = DeviceUtils.getUserID(mContext,
                            "TestHandler 1");
                }
                // A paused entry carries the show-after JSON and the remaining time in the slots
                // that finished entries use for other values.
                myTestResult = new TestResultEntry(userId, contentId,
                        score, mAttemptedString, examType, secured_percent1,
                        last_modified / 1000, timeTakenJson, edit,
                        testPaperId, versionNumber, playOrder,
                        showAfterStuffbject.toString(), bookId, statsObj.toString(),
                        remainingTime, "", attOrder, publisherId);

                myTestResult.extras2 = flag_ids;


            } else {
                // Maps each section ID, or its name when the ID is null or empty, to the marks it
                // scored.
                JSONObject jObjectSectionwise = new JSONObject();
                if (sectionwise) {
                    int count = sectionList.size();
                    for (int m = 0; m < count; m++) {
                        Section nextSection = sectionList.get(m);
                        String sectionId = nextSection.getSectionId();
                        if (sectionId == null || sectionId.isEmpty())
                            sectionId = "" + nextSection.get_section_name();
                        jObjectSectionwise.put(sectionId, sectionList.get(m)
                                .getMarksScored());
                    }
                    if (useExternalUserID()) {
                        userId = getExternalUserID();
                    } else {
                        userId = DeviceUtils.getUserID(
                                mContext, "TestHandler 1");
                    }
                    myTestResult = new TestResultEntry(userId,
                            contentId, score, mAttemptedString, examType,
                            secured_percent1, last_modified / 1000,
                            timeTakenJson, edit, testPaperId, versionNumber,
                            playOrder, jObjectSectionwise.toString(), bookId,
                            statsObj.toString(),
                            showAfterStuffbject.toString(), "", attOrder, publisherId);

                    myTestResult.extras2 = flag_ids;
                } else {
                    if (useExternalUserID()) {
                        userId = getExternalUserID();
                    } else {
                        userId = DeviceUtils.getUserID(
                                mContext, "TestHandler 3");
                    }
                    // Without sections, an empty string takes the place of the section-wise JSON.
                    myTestResult = new TestResultEntry(userId,
                            contentId, score, mAttemptedString, examType,
                            secured_percent1, last_modified / 1000,
                            timeTakenJson, edit, testPaperId, versionNumber,
                            playOrder, "", bookId, statsObj.toString(),
                            showAfterStuffbject.toString(), "", attOrder, publisherId);
                    myTestResult.extras2 = flag_ids;
                }
            }
            // Reads existing rows for this content ID, oldest first, so the last row is the
            // newest.
            String order = "last_modified ASC";
            String query = "uri=?";
            String[] projection = new String[2];
            projection[0] = "_id";
            projection[1] = "edit";
            Cursor cur = mContext.getContentResolver().query(
                    TestResultEntry.CONTENT_URI, projection, query,
                    new String[]{contentId}, order);
            String edit_stat1 = "";
            setFirstAttempt(true);
            int id_PKey = 0;
            try {
                if (cur != null) {

                    // With one or more rows, the newest row's _id and edit status are read and the
                    // attempt is not the first; with none, it is.
                    if (cur.getCount() > 1) {

                        cur.moveToLast();
                        edit_stat1 = cur.getString(1);
                        id_PKey = cur.getInt(0);
                        setFirstAttempt(false);


                    } else if (cur.getCount() < 1) {

                        edit_stat1 = "";
                        setFirstAttempt(true);
                    } else {
                        setFirstAttempt(false);
                        cur.moveToFirst();
                        edit_stat1 = cur.getString(1);
                        id_PKey = cur.getInt(0);
                    }


                    cur.close();
                }
                Log.d("EDITTTTTTTTTTTTT",edit_stat1);
                // Only a newest row left "Paused" is overwritten, which resumes that attempt;
                // otherwise a new row is inserted, so each finished attempt adds a row.
                if (edit_stat1.contentEquals("Paused")) {
                    String where1 = "_id='" + id_PKey + "'";
                    Log.d("edit.contentEquals(\"Paused\") UPDATE",""+isPause);
                    cv1 = TestResultEntry.getContentValues(myTestResult);
                    mContext.getContentResolver().update(TestResultEntry.CONTENT_URI, cv1, where1, null);
                }
                else {
                    Log.d("edit.contentEquals(\"edit\") INSERT",""+isPause);
                    mContext
                            .getContentResolver()
                            .insert(TestResultEntry.CONTENT_URI,
                                    TestResultEntry
                                            .getContentValues(myTestResult));


                }

                SharedPreferences crashSharedPrefs;
                SharedPreferences.Editor crashSharedPrefeditor;
                // Clears all of the saved in-progress state; commit writes synchronously before
                // the service is told to stop.
                crashSharedPrefs = mContext.getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE);
                crashSharedPrefeditor =  crashSharedPrefs.edit();
                crashSharedPrefeditor.clear();
                crashSharedPrefeditor.commit();

                // Tell TestOnFrontService to stop
                Intent serviceIntent = new Intent(mContext.getApplicationContext(), TestOnFrontService.class);
                // The stop_service extra asks the already running TestOnFrontService to stop;
                // startService only delivers the intent.
                serviceIntent.putExtra("stop_service", true);
                mContext.startService(serviceIntent);

            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                // Closes the cursor when an exception skipped the earlier close.
                if (cur != null) {
                    if (!cur.isClosed()) {

                        cur.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The sync broadcast is sent for every non-paused call, even if saving threw, because
        // every exception above is caught.
        if (isPause == false) {
            postTestResults();
        }

    }

    /**
     * Builds the attempt order string as "uid.attemptedTime;" for every question.
     */
    private String generateAttemptOrder() {
        // Reads the base handler's questionSets field in list order; for example, UIDs 4 and 7
        // with attempted times 35 and 0 give "4.35;7.0;".
        int attemptedQuesNumber;
        String attemptedAnswersOrder = new String();
        int size = questionSets.size();
        long attemptedTime;
        for (int i = 0; i < size; i++) {
            attemptedQuesNumber = questionSets.get(i).getUID();
            attemptedTime = questionSets.get(i).getQuestionAttemptedTime();
            attemptedAnswersOrder = attemptedAnswersOrder
                    + attemptedQuesNumber + "." + attemptedTime + ";";
        }
        return attemptedAnswersOrder;
    }

    /**
     * Tests report hints and flagging as available.
     */
    @Override
    public boolean hasHints() {
        return true;
    }

    @Override
    public boolean hasFlagging() {
        return true;
    }

    /**
     * Answers are not offered to be shown for tests.
     */
    @Override
    public boolean hasShowAns() {
        return false;
    }

    @Override
    public boolean isTest() {
        return true;
    }

    /**
     * Ignores type and webView and asks the JS handler to run the page's evaluateMe function.
     */
    @Override
    public void evaluate(String type, AltelinWebView webView, JSHandler handlerJS) {
        String b = new String();
        b = "javascript:evaluateMe()";
        Log.d("javascript:evaluateMe()", "javascript:evaluateMe()");
        handlerJS.evaluate(b);
    }

    /**
     * Sets the application's testSyncStart flag, then broadcasts the results-send action;
     * FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get it too. The application
     * context must be an IgnitorApplication.
     */
    private void postTestResults() {
        Log.e("postTestResults", "postTestResultsssssssssssssssssssssssssssssssss");
        ((IgnitorApplication) mContext.getApplicationContext()).testSyncStart = true;
        Intent syncResultsIntent = new Intent();
        syncResultsIntent.setAction("com.b2c.cengage.com.altelin.data.send.testresults");
        syncResultsIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.sendBroadcast(syncResultsIntent);
    }
}
