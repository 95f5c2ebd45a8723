/*
 * Keeps one question paper in memory as three parallel lists (question sets, answer key and
 * per-question scores) and drives how each question is shown and answered in a web view. The
 * constructor copies these lists and the paper settings from the parser and turns off option
 * display for descriptive subset types. shuffleLists reorders all three lists together, using a
 * seed kept in shared preferences so the order can be rebuilt. Stored attempts are read back from
 * the test-result content provider as "uid.value;" strings and applied to the question sets; the
 * construct/generate methods write the same kinds of strings. The HTML builders and the inner
 * JSHandler carry question markup and JSON to page scripts, and page scripts send attempts back
 * through @JavascriptInterface methods, with currentQuestionIndex and questionSetData as the
 * shared state most per-question calls read.
 */
package com.altelin.common.app.assessment.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.AssessmentFrameworkFragment;
import com.altelin.common.app.assessment.QuizAssessmentFragment;
import com.altelin.common.app.assessment.R;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.assessment.api.ExplanationData;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.MTFOptionData;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import com.altelin.ignitor.assessment.api.SequenceSteps_FIB_Data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Several interface methods below have empty bodies or return fixed values in this class, and the
 * handler keeps mutable per-paper state, so one instance belongs to one loaded paper.
 */
public class AssessmentHandler implements IAssessmentHandler {
    protected String filePath = new String();
    protected String examType;
    protected String contentId = new String();
    protected String bookId = new String();
    protected String displayName = new String();
    /**
     * Position in questionSets used by getQuestionObject, getQuestionDetailsData and the HTML
     * builders; it is public and is also set through updateCurrentIndex and setCurrentIndex,
     * neither of which checks bounds.
     */
    public int currentQuestionIndex = 0;
    protected IQuestionPaperParser parser;
    /**
     * Stays -1 until setMode is called. The code tests the values 1, 2 and 3: 2 hides the flag and
     * reset buttons and sets JSHandler.explanationsMode, 1 makes FIB answers persist to shared
     * preferences, and 3 changes how stored attempts and page attempts are applied.
     */
    private int modeExplanationOrAssessment = -1;
    protected String userAttempt;
    Context mContext;
    /**
     * Question positions, held as decimal strings, are used as a set by addAttemptedQues,
     * removeAttemptedQues and updateAttemptedCount; its size is the attempted count.
     */
    ArrayList<String> attemptedAnswers = new ArrayList<String>();
    ArrayList<String> timeTakenForQuestionsAnswers = new ArrayList<String>();
    /**
     * When 0, parseForAttemptedAnswers returns only the newest stored attempt string; when
     * non-zero it must equal a row's last_modified value for the full result row to load.
     */
    long answersSubmittedTime = 0;
    ExplanationsHandler expFormatHandler = new ExplanationsHandler();
    ArrayList<String> attemptedQues = new ArrayList<String>();
    protected boolean isPause = false;
    /**
     * Filled from the marks column of the matching result row in parseForAttemptedAnswers.
     */
    protected float score = 0;
    double versionNumber = 1.0;
    String testPaperId = "";
    String publisherId = "";
    boolean shouldShuffleOrder = false;
    float showAnswersAfter = 0;
    float showScoresAfter = 0;
    boolean showScores = true;
    boolean allowPause = false;
    long testStartTime = 0;
    long testEndTime = 0;

    /**
     * Holds the last attempt string read from the database or built by generateAttemptedString, in
     * "uid.answer;" form; generateUnattemptedAnswersString returns it unchanged.
     */
    String answerStringFromXML = new String();
    /**
     * One decoded attempt per question, aligned by position with questionSets;
     * getQuestionAnswerString fills it and setAttemptedAnswers reads it.
     */
    ArrayList<String> questionAnswerString = new ArrayList<String>();
    /**
     * questionSets, answerList and scoreList must stay index-aligned; shuffleLists and
     * setQuestionSetsInShuffledOrder reorder all three together.
     */
    protected ArrayList<QuestionSet> questionSets;
    private ArrayList<String> answerList;
    private ArrayList<Float> scoreList;
    protected QuestionSet questionSetData;
    protected boolean isUpdated = false;
    private QuestionData questionData;
    private boolean useExternalUserId;
    private String externalAltelinId = "";
    private boolean shouldShowOptions = true;
    private boolean hasTestResultSynced = false;
    /**
     * The three rank values stay -1 until a result row that carries rank JSON is loaded.
     */
    private int toNofStudentsPublished = -1;
    private int nofStudentsTaken = -1;
    private int studentRank = -1;
    private boolean isFirstAttempted = false;
    private boolean isObjective = false;
    private int noOfObjectiveQuestions=0;

    /**
     * The parser must already hold a parsed paper, because every field here is copied from it
     * right away; the lists are taken by reference, so later reordering changes the parser's lists
     * as well.
     */
    public AssessmentHandler(Context c, IQuestionPaperParser _parser) {
        this.mContext = c;
        this.parser = _parser;
        this.filePath = parser.getFilePath();
        this.contentId = parser.getContentId();
        this.bookId = parser.getBookId();
        this.displayName = parser.getDisplayName();
        this.questionSets = parser.getQuestionSets();

        // Guards against a parser with no question sets, so the counting loop and later size
        // checks work on an empty paper.
        if (questionSets == null) {
            questionSets = new ArrayList<>();
        }

        for(int i=0;i<questionSets.size();i++){

            String type = questionSets.get(i).getSubsetQType();
            // Five subset types (LAQ, SAQ, VSAQ, project, desc), matched without regard to case,
            // count as non-objective and have their option list hidden; every other type counts
            // toward noOfObjectiveQuestions.
            if(!type.equalsIgnoreCase("LAQ") && !type.equalsIgnoreCase("SAQ") &&
                    !type.equalsIgnoreCase("VSAQ") && !type.equalsIgnoreCase("project")
                    && !type.equalsIgnoreCase("desc")){
                ++noOfObjectiveQuestions;
            } else {
                questionSets.get(i).displayOptions = false; // do not show options if non-objective type
            }
        }

        // A paper counts as objective as soon as one question is objective; for example, 9
        // descriptive questions and 1 MCQ give true.
        if(noOfObjectiveQuestions>0){
            isObjective = true;
        }


        // The answer and score lists come from the same parser and are indexed exactly like
        // questionSets.
        this.answerList = parser.getAnswerList();
        this.scoreList = parser.getScoreList();

        // parseDouble is the only call here that throws NumberFormatException; if it fails, every
        // assignment after it is skipped, so the paper id, the shuffle flag, the time limits and
        // the pause flag all keep their field defaults.
        try {
            this.versionNumber = Double.parseDouble(parser.getVersionNumber());
            this.testPaperId = parser.getTestPaperId();
            this.publisherId = parser.getPublisherId();
            this.shouldShuffleOrder = parser.isShuffleRequired();
            this.showAnswersAfter = parser.getHoursToShowAnswer();
            this.showScoresAfter = parser.getHoursToShowScores();
            this.showScores = parser.shouldScoresBeShown();
            this.allowPause = parser.shouldAllowPause();
            this.testStartTime = parser.getTestStartTime();
            this.testEndTime = parser.getTestEndTime();
        } catch (NumberFormatException e) {e.printStackTrace();  }

    }

    public boolean isObjective(){
        return this.isObjective;
    }

    @Override
    public boolean shouldQuestionsBeShuffled(){
        return this.shouldShuffleOrder;
    }

    @Override
    public boolean allowPauseTest(){
        return this.allowPause;
    }

    /**
     * Shuffles question order within each section, or across the whole paper if there are no
     * sections, and keeps group members and a directly following linked question next to their
     * lead question.
     */
    @Override
    public void shuffleLists() {
        //Generate Random Seed

        long seed =System.nanoTime();
        try {
            Log.e("seed value", "---------------------------------" + seed);
            // The same "assessment_recentstate" preference file also receives FIB answers in
            // setAttemptedFromJS.
            SharedPreferences crashSharedPrefs = mContext.getSharedPreferences("assessment_recentstate", mContext.MODE_PRIVATE);

            // A stored seed takes precedence over the fresh nanoTime value, so an interrupted
            // paper replays the same order; a new seed is stored only when bookId equals one fixed
            // id string.
            if (crashSharedPrefs.contains("random_seed")) {
                    seed = crashSharedPrefs.getLong("random_seed", 0);
                Log.e("seed value", "----------preferences-----------------------" + seed);
                } else {
                Log.e("seed value", "--------------inserting-------------------"+seed);
                    if (bookId != null && bookId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
                        SharedPreferences.Editor tempEditor = crashSharedPrefs.edit();
                        tempEditor.putLong("random_seed", seed);
                        tempEditor.commit();
                    }
            }
        } catch (Exception e){e.printStackTrace();}

        ArrayList<Section> sectionLists = parser.getSectionList();
        HashMap<Integer,ArrayList> groupQuestionsMapper = null;
        if (parser instanceof QuestionPaperParser2) {
            groupQuestionsMapper = ((QuestionPaperParser2) parser).groupQuestionsMapper;
        }


        // Each section covers one slice of the parser's questionIndex (tempStartIndex to
        // tempEndIndex) and one slice of the three lists (section start to section end).
        int sectionsSize = sectionLists.size();
        if(sectionLists != null && sectionsSize > 0 ){
            for(int i = 0; i < sectionsSize; i++) {
                Section section = sectionLists.get(i);
                // subList returns a view, so the shuffle below reorders the parser's own
                // questionIndex list in place and the new order stays visible through the parser.
                List<String> tempQuestionIndex = ((QuestionPaperParser2) parser).questionIndex.subList(section.tempStartIndex, section.tempEndIndex);
                // A fresh Random with the same seed is used for every section, so the result
                // depends only on the seed and the slice contents, never on earlier calls.
                Collections.shuffle(tempQuestionIndex, new Random(seed));
                List<QuestionSet> questionSectionList = questionSets.subList(section.getSectionStartIndex(), section.getSectionEndIndex());
                List<String> answerSectionList = answerList.subList(section.getSectionStartIndex(), section.getSectionEndIndex());
                List<Float> scoreSectionList = scoreList.subList(section.getSectionStartIndex(), section.getSectionEndIndex());
                // Snapshots are taken before any writes because the set calls below overwrite the
                // same positions the subList views would read from.
                Object[] questionSectionListArr = questionSectionList.toArray();
                Object[] answerSectionListArr = answerSectionList.toArray();
                Object[] scoreSectionListArr = scoreSectionList.toArray();
                // Write positions start at the section start and advance by one for each entry
                // written.
                int tempindex = section.getSectionStartIndex();
                for (int ij = 0; ij < tempQuestionIndex.size(); ij++) {
                    // questionIndex holds absolute positions as strings; subtracting the section
                    // start gives the snapshot offset, so entry "13" in a section starting at 10
                    // reads snapshot slot 3.
                    int arrTempindex = Integer.parseInt(tempQuestionIndex.get(ij)) - section.getSectionStartIndex();
                    QuestionSet tempQS = (QuestionSet) questionSectionListArr[arrTempindex];
                    // A group question copies noOfGroupQuestions consecutive snapshot entries
                    // starting at the chosen one, so a group of 3 at offset 4 writes offsets 4, 5
                    // and 6 to the next three positions in order.
                    if (tempQS.isGroupQuestion()) {
                        for (int l = 0; l < tempQS.noOfGroupQuestions(); l++) {
                            questionSets.set(tempindex, (QuestionSet) questionSectionListArr[arrTempindex]);
                            answerList.set(tempindex, (String) answerSectionListArr[arrTempindex]);
                            scoreList.set(tempindex, (Float) scoreSectionListArr[arrTempindex]);
                            arrTempindex++;
                            tempindex++;
                        }
                    } else {
                        questionSets.set(tempindex, (QuestionSet) questionSectionListArr[arrTempindex]);
                        answerList.set(tempindex, (String) answerSectionListArr[arrTempindex]);
                        scoreList.set(tempindex, (Float) scoreSectionListArr[arrTempindex]);
                        tempindex++;
                        // After a single question, the next snapshot entry is copied along if it
                        // is flagged linkedQuestion, so the pair stays adjacent; the bounds checks
                        // stop the look-ahead at the end of the list and at the end of the section
                        // snapshot.
                        if(tempindex < questionSets.size() && arrTempindex+1 < questionSectionListArr.length) {
                            if (((QuestionSet) questionSectionListArr[arrTempindex + 1]).linkedQuestion) {
                                questionSets.set(tempindex, (QuestionSet) questionSectionListArr[arrTempindex + 1]);
                                answerList.set(tempindex, (String) answerSectionListArr[arrTempindex + 1]);
                                scoreList.set(tempindex, (Float) scoreSectionListArr[arrTempindex + 1]);
                                tempindex++;
                            }
                        }
                    }
                }
            }
        } else {
            // Without sections, the whole questionIndex is shuffled in place and the lists are
            // rewritten from position 0, with the same group and linked-question rules.
            ArrayList<String> tempQuestionIndex = ((QuestionPaperParser2) parser).questionIndex;
            Collections.shuffle(tempQuestionIndex, new Random(seed));

            Object[] questionListArr = questionSets.toArray();
            Object[] answerListArr = answerList.toArray();
            Object[] scoreListArr = scoreList.toArray();
            int tempindex = 0;
            for (int ij = 0; ij < tempQuestionIndex.size(); ij++) {
                int arrTempindex = Integer.parseInt(tempQuestionIndex.get(ij));
                QuestionSet tempQS = (QuestionSet) questionListArr[arrTempindex];
                if (tempQS.isGroupQuestion()) {
                    for (int l = 0; l < tempQS.noOfGroupQuestions(); l++) {
                        questionSets.set(tempindex, (QuestionSet) questionListArr[arrTempindex]);
                        answerList.set(tempindex, (String) answerListArr[arrTempindex]);
                        scoreList.set(tempindex, (Float) scoreListArr[arrTempindex]);
                        arrTempindex++;
                        tempindex++;
                    }
                } else {
                    questionSets.set(tempindex, (QuestionSet) questionListArr[arrTempindex]);
                    answerList.set(tempindex, (String) answerListArr[arrTempindex]);
                    scoreList.set(tempindex, (Float) scoreListArr[arrTempindex]);
                    tempindex++;
                    if(tempindex < questionSets.size() && arrTempindex+1 < questionListArr.length) {
                        if (((QuestionSet) questionListArr[arrTempindex + 1]).linkedQuestion) {
                            questionSets.set(tempindex, (QuestionSet) questionListArr[arrTempindex + 1]);
                            answerList.set(tempindex, (String) answerListArr[arrTempindex + 1]);
                            scoreList.set(tempindex, (Float) scoreListArr[arrTempindex + 1]);
                            tempindex++;
                        }
                    }
                }
            }
        }

    }

    /**
     * Same effect as setCurrentIndex.
     */
    public void updateCurrentIndex(int index) {
        this.currentQuestionIndex = index;
    }

    @Override
    public String getContentId() {
        return this.parser.getContentId();
    }

    /**
     * Decodes a stored "uid.value;" attempt string into questionAnswerString by position, not by
     * uid, so entry i always goes to questionSets[i].
     */
    protected void getQuestionAnswerString(String answerFromDB) {
        int totalQuestions = this.parser.getTotalQuestions();
        int i = 0;
        // add(i, "") appends here, so the list has one blank entry per question before the
        // positions are overwritten below.
        for (i = 0; i < totalQuestions; i++) {
            questionAnswerString.add(i, "");
        }
        String attemptString = answerFromDB;   // Fetch this from Table
        // split drops trailing empty strings, so "57.2;58.0;" yields two entries; an empty input
        // yields one empty entry.
        String attempts[] = attemptString.split(";");
        String type;
        String attempt = "";
        String subStr[];
        int len = attempts.length;
        Log.d("Attemptssssssss", attemptString + " : " + len);
        for (i = 0; i < len; i++) {
            attempt = "";
            type = this.questionSets.get(i).getQuestionFormatType();
            subStr = attempts[i].split("\\.");
            // For MCQ and TOF, "57.2" gives "2", while "57.0" or a bare "57" gives "0", the value
            // this class treats as unattempted.
            if (type.equals("MCQ") || type.equals("TOF")) {
                if (subStr.length > 1 && !subStr[1].equalsIgnoreCase("0"))
                    attempt = subStr[1];
                else
                    attempt = "0";

            } else if (type.equals("FIB")) {

                // A limit of 2 keeps dots inside the FIB answer, so "60.[\"3.5\"]" gives
                // "[\"3.5\"]"; a FIB entry with no value becomes a JSON array holding one empty
                // string.
                subStr = attempts[i].split("\\.", 2);
                if (subStr.length > 1) {
                    try {
                        attempt = subStr[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    attempt = "[\"\"]";
                }

            }
            // Any format other than MCQ, TOF or FIB stores an empty string here.
            this.questionAnswerString.set(i, attempt);
        }

    }

    @Override
    public boolean getIsPaused() {
        return isPause;
    }

    /**
     * Sets isPause from the newest result row for contentId: rows come oldest first by
     * last_modified, the walk starts at the last row and moves back, and the first row with a
     * matching uri decides.
     */
    @Override
    public void parseForPaused() throws XmlPullParserException, IOException {
        String[] projection = {"uri", "last_modified", "edit"};
        Cursor cursor = null;
        try {
            cursor = this.mContext.getContentResolver().query(
                    TestResultEntry.CONTENT_URI, projection, "uri=?",
                    new String[]{this.contentId},
                    "last_modified asc");
            if (cursor == null) {

                return;
            }
            // On an empty cursor moveToLast fails and isLast is false, so the loop is skipped and
            // isPause keeps its previous value.
            cursor.moveToLast();
            if (cursor != null && cursor.isLast()) {
                do {
                    if (cursor.getString(0)
                            .equalsIgnoreCase(this.contentId)) {
                        // Only the exact text "Paused" in the edit column counts as paused; any
                        // other value clears the flag.
                        if (cursor.getString(2).contentEquals("Paused")) {
                            isPause = true;
                            break;
                        } else {
                            isPause = false;
                            break;
                        }
                    }
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the cursor positioned on the newest row whose uri matches contentId; nothing here
     * closes it, so the caller owns the cursor and must close it.
     */
    @Override
    public Cursor parseFullResumeTestData() throws XmlPullParserException, IOException {
        Cursor cursor = null;
        String[] projection = {"uri", "attempt", "last_modified", "time_taken_per_question", "extras1", "params",
                "extras2"};
        try {
            cursor = this.mContext.getContentResolver().query(
                    TestResultEntry.CONTENT_URI, projection, "uri=?",
                    new String[]{this.contentId},
                    "last_modified asc");
            // A null cursor is returned as-is, so callers must check for null as well as for
            // position.
            if (cursor == null) {
                return cursor;
            }
            cursor.moveToLast();

            if (cursor != null && cursor.isLast()) {
                do {
                    if (cursor.getString(0)
                            .equalsIgnoreCase(this.contentId)) {
                        Log.d("parseFullResumeTestData uri + attempt + last_modified + time_taken_per_question",cursor.getString(0)+" "+
                                cursor.getString(1)+cursor.getLong(2)+" "+cursor.getString(3)+" "+cursor.getString(4));
                        return cursor;

                    }
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * With answersSubmittedTime of 0 it returns the attempt column of the newest matching row;
     * otherwise it finds the row whose last_modified equals answersSubmittedTime and loads score,
     * correctness, times, section marks, sync state, rank and flags from it before returning that
     * row's attempt string.
     */
    public String parseForAttemptedAnswers() throws XmlPullParserException, IOException {
        Cursor cursor = null;
        String[] projection = {"uri", "attempt", "last_modified", "marks", "time_taken_per_question", "params",
                "extras2", "sync", "display_name", "questions_attempt_data"};

        String attemptedAns = "";
        try {
            cursor = this.mContext.getContentResolver().query(
                    TestResultEntry.CONTENT_URI, projection, "uri=?",
                    new String[]{this.contentId},
                    "last_modified asc");
            if (cursor == null) {
                return attemptedAns;
            }
            cursor.moveToLast();
            if (cursor != null && cursor.isLast()) {
                do {
                    // The flag is cleared for each visited row, so it stays false unless the
                    // matching row turns out to be the first one.
                    setFirstAttempt(false);
                    if (cursor.getString(0)
                            .equalsIgnoreCase(this.contentId)) {
                        if (answersSubmittedTime == 0) {
                            attemptedAns = cursor.getString(1);
                            return attemptedAns;
                        }
                        if (cursor.getLong(2) == answersSubmittedTime) {
                            // Rows are sorted oldest first, so isFirst means the matched result is
                            // the earliest stored for this content.
                            if (cursor.isFirst()) {
                                setFirstAttempt(true);
                            } else {
                                setFirstAttempt(false);
                            }
                            Log.d("uri + attempt + last_modified + edit + msg", cursor.getString(0) + " " +
                                    cursor.getString(1) + " " + cursor.getLong(2) + " " + cursor.getFloat(3) + " " + cursor.getString(4));
                            score = cursor.getFloat(3);
                            attemptedAns = cursor.getString(1);
                            String timeTaken = cursor.getString(4);
                            String times[] = timeTaken.split(";");
                            int len = times.length;

                            //------------------------Per-question correctness from the stored attempt data----------------
                            String questionsInfoJSON = cursor.getString(cursor.getColumnIndex("questions_attempt_data"));

                            // questions_attempt_data maps uid keys to 0, 1 or another number;
                            // {"57":1,"58":0} sets isRight to 1 for uid 57, to 0 for uid 58, and
                            // to -1 for any other value. Questions without a key keep their
                            // current isRight.
                            if(questionsInfoJSON!=null && !questionsInfoJSON.isEmpty()){
                                try{
                                    JSONObject tempJSON = new JSONObject(questionsInfoJSON);
                                    for(int i=0;i<questionSets.size();i++) {
                                        if(tempJSON.has(""+questionSets.get(i).getUID())){
                                            int infoQuestion = tempJSON.getInt("" + questionSets.get(i).getUID());
                                            if(infoQuestion==0){
                                                questionSets.get(i).isRight = 0; // setting false

                                            } else if(infoQuestion==1){
                                                questionSets.get(i).isRight = 1; // setting true
                                            } else {
                                                questionSets.get(i).isRight = -1; // setting unattempted
                                            }
                                        }
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }


                            // Times are applied by position: "57.30;58.12;" gives question 0 a
                            // time of 30 and question 1 a time of 12, whatever the uids are; the
                            // text after the first dot must be an integer.
                            for (int i = 0; i < len; i++) {
                                int j = times[i].indexOf(".");
                                int time = Integer.parseInt(times[i].substring(j + 1));
                                this.questionSets.get(i).setTimeTaken(time);
                            }

                            // params is JSON keyed by section name; only sections with an empty
                            // section id take marks, so {"Part A":"12.5"} sets 12.5 on the section
                            // named "Part A". A missing key throws into the outer catch, which
                            // returns the attempt string but skips the sync, rank and flag steps
                            // below.
                            String params = cursor.getString(5);
                            if (params != null && !params.isEmpty()) {
                                JSONObject json = new JSONObject(params);
                                ArrayList<Section> sectionList = parser.getSectionList();
                                int size = sectionList.size();
                                for (int i =0; i < size; i++) {
                                    Section section = sectionList.get(i);
                                    if (section.getSectionId().isEmpty()) {
                                        float marks = Float.parseFloat(json.getString(section.get_section_name()));
                                        section.setMarksScored(marks);
                                    }
                                }
                            }

                            // A sync column of 0 marks the result as synced; both branches clear
                            // the application's testSyncStart.
                            if (cursor.getInt(7) == 0) {
                                ((IgnitorApplication)this.mContext.getApplicationContext()).testSyncStart = false;
                                setTestResultSynced(true);
                            } else {
                                ((IgnitorApplication) this.mContext.getApplicationContext()).testSyncStart = false;
                                setTestResultSynced(false);
                            }

                            // The column at index 8 (display_name in the projection) is read as
                            // JSON with published, taken and rank keys; a parse failure leaves the
                            // rank fields unchanged.
                            String rankCounts = cursor.getString(8);
                            if(rankCounts!=null && !rankCounts.isEmpty()){
                                try{
                                    JSONObject tempResponseJSON = new JSONObject(rankCounts);
                                    setToNofStudentsPublished(tempResponseJSON.getInt("published"));
                                    setNofStudentsTaken(tempResponseJSON.getInt("taken"));
                                    setStudentRank(tempResponseJSON.getInt("rank"));
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            // extras2 lists flagged uids separated by ";", so "57;60" flags those
                            // two questions; flags are only ever set here, never cleared.
                            String flagIds = cursor.getString(6);
                            if (flagIds != null && !flagIds.isEmpty()) {
                                List<String> flagList = Arrays.asList(flagIds.split(";"));
                                for (QuestionSet questionSet : this.questionSets) {
                                    String id = Integer.toString(questionSet.getUID());
                                    if (flagList.contains(id)) questionSet.setFlagged(true);
                                }
                            }

                            return attemptedAns;
                        }
                    }
                } while (cursor.moveToPrevious());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return attemptedAns;
        } finally {
            // The cursor is closed on every path, including the early returns inside the loop.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return attemptedAns;
    }

    /**
     * Returns the current question and caches it in questionSetData, which isDone, setIsDone,
     * setReadQuestions, the MTF, SS and WS builders and JSHandler.reset read; it returns null only
     * for an empty list, and an out-of-range index throws.
     */
    @Override
    public QuestionSet getQuestionObject() {
        return this.questionSets.size() > 0 ? (this.questionSetData = this.questionSets.get(this.currentQuestionIndex))
                : null;
    }

    /**
     * Caches questionData, which optionsOutside reads, so this must run before optionsOutside.
     */
    @Override
    public QuestionData getQuestionDetailsData() {
        questionData = this.questionSets.get(this.currentQuestionIndex)
                .getQuestionData();
        return questionData;
    }

    @Override
    public ArrayList<QuestionSet> getQuestionData() {
        return this.questionSets;
    }

    @Override
    public void setQuestionData(ArrayList<QuestionSet> questionSets) {
        this.questionSets = questionSets;
    }

    @Override
    public ArrayList<String> getAnswerList() {
        return this.answerList;
    }

    @Override
    public ArrayList<Float> getScoresList() {
        return this.scoreList;
    }

    public void setQuestionPaperParser(IQuestionPaperParser parser) {
        this.parser = parser;
    }

    public IQuestionPaperParser getQuestionPaperParser() {
        return this.parser;
    }

    public boolean hasCommentArea() {
        return true;
    }

    public boolean hasNavigation() {
        return false;
    }

    /**
     * Both paths return true; questionData must still be non-null because getQuestionType is
     * called on it first.
     */
    @Override
    public boolean optionsOutside() {
        String qType = questionData.getQuestionType();
        if (qType.length() < 1 || qType.equalsIgnoreCase("MCQ")) {
            return true;
        }

        return true;
    }

    public boolean getEvaluationType() {
        return true;
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public int getCurrentIndex() {
        return this.currentQuestionIndex;
    }

    @Override
    public String getRelativePath() throws NullPointerException {
        return this.parser.getRelativePath();
    }

    /**
     * Points questionSetData at the first question whatever the current index is; the web view
     * argument is not used.
     */
    @Override
    public void handleQuestionType(AltelinWebView webView) {
        this.questionSetData = this.questionSets.get(0);

    }

    /**
     * Six letter labels; handleForTOFs reads them by option position and uses at most four.
     */
    @Override
    public ArrayList<String> getOptionsTextList() {
        ArrayList<String> optionsTextList = new ArrayList<String>();
        optionsTextList.add("A");
        optionsTextList.add("B");
        optionsTextList.add("C");
        optionsTextList.add("D");
        optionsTextList.add("E");
        optionsTextList.add("F");
        return optionsTextList;

    }

    @Override
    public void setCurrentIndex(int currentIndex) {
        this.currentQuestionIndex = currentIndex;
    }

    @Override
    public boolean getIsMultipleSelect() {
        return this.parser.getIsMultiAnswer();
    }

    @Override
    public void calculateFinalScore() throws NullPointerException {


    }

    @Override
    public String getQuestionType() {
        String qType = getQuestionObject().getQuestionFormatType();
        return qType;
    }

    /**
     * Format matching ignores case; any format other than MCQ, TOF and MTF gets the generic
     * instruction.
     */
    @Override
    public String getQuestionInstruction() {
        String instruction = "";
        String format = getQuestionObject().getQuestionFormatType();
        if (format.equalsIgnoreCase("MCQ")) {
            instruction = "Choose one/more answer";
        } else if (format.equalsIgnoreCase("TOF")) {
            instruction = "Answer True or False";
        } else if (format.equalsIgnoreCase("MTF")) {
            instruction = "Click on Column 1 option and click on column 2 option to match.";    //TODO Dont hardcode strings
        } else {
            instruction = "Answer the following";
        }


        return instruction;
    }


    /**
     * Pairs each answer with the uid at the same position, so uids 57 and 58 with answers "2" and
     * "0" give "57.2;58.0;"; this is the format getQuestionAnswerString and getQuestionNumberList
     * read back, and a list longer than questionSets throws.
     */
    @Override
    public String generateAttemptedString(ArrayList<String> attemptedAnswers) {
        String str = new String();
        int size = attemptedAnswers.size();
        for (int i = 0; i < size; i++) {
            int questNumber = this.questionSets.get(i).getUID();
            String answer = attemptedAnswers.get(i);
            str += questNumber + "." + answer + ";";
        }

        this.answerStringFromXML = str;
        return str;
    }

    /**
     * Maps the 1-based play position to the uid in the current order, so a shuffled order of uids
     * 58 then 57 gives "1.58;2.57;".
     */
    @Override
    public String generatePlayOrder() {
        int size = this.questionSets.size();
        String str = "";
        for (int i = 0; i < size; i++) {
            str += (i + 1) + "." + this.questionSets.get(i).getUID() + ";";
        }
        return str;
    }


    @Override
    public void setUserAttempt(String userAttempt) {
        this.userAttempt = userAttempt;
    }

    @Override
    public String generateUnattemptedAnswersString() {
        return this.answerStringFromXML;
    }

    @Override
    public IQuestionPaperParser getParser() {
        return this.parser;
    }

    /**
     * The steps must run in this order: read the stored string, decode it per position, then apply
     * one entry per question using parser.getTotalQuestions(), which must not exceed the sizes of
     * questionSets and questionAnswerString.
     */
    @Override
    public void setAttemptedAnswers() throws XmlPullParserException,
            IOException {
        this.answerStringFromXML = parseForAttemptedAnswers();
        getQuestionAnswerString(this.answerStringFromXML);
        int totalQuestions = this.parser.getTotalQuestions();
        for (int i = 0; i < totalQuestions; i++) {
            // Mode 3 applies every entry as a plain string with a false flag; other modes parse
            // FIB entries as JSON arrays and pass true.
            if (getMode() == 3) {
                this.questionSets.get(i).setAttemptedAnswer(this.questionAnswerString.get(i), false);
            } else {
                QuestionSet questionSet = this.questionSets.get(i);
                if (questionSet.getQuestionFormatType().equalsIgnoreCase(
                        "FIB")) {
                    JSONArray array = null;
                    // FIB entries equal to "0" are skipped; if the JSON is invalid, a null array
                    // is passed on after the error is logged.
                    if (!questionAnswerString.get(i).equalsIgnoreCase("0")) {
                        try {
                            array = new JSONArray(this.questionAnswerString.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        this.questionSets.get(i).setAttemptedAnswer(array, true);
                    }
                } else {
                    this.questionSets.get(i).setAttemptedAnswer(this.questionAnswerString.get(i), true);
                }
            }
        }
    }

    /**
     * Builds "uid.time;" for each question, rounding the fraction up only when it is above 0.5: a
     * time of 12.5 becomes 12 and 12.6 becomes 13.
     */
    @Override
    public String constructTimeTakenForQuestionsString() {
        String str = new String();
        long temp;
        int totalQuestions = this.parser.getTotalQuestions();
        for (int i = 0; i < totalQuestions; i++) {
            temp = 0;
            if ((float) (this.questionSets.get(i).getTimeTaken() - Math.floor(this.questionSets.get(i).getTimeTaken())) > 0.5) {
                temp = (long) Math.ceil(this.questionSets.get(i).getTimeTaken());
            } else {
                temp = (long) Math.floor(this.questionSets.get(i).getTimeTaken());
            }
            str += this.questionSets.get(i).getUID() + "." + temp + ";";
        }
        return str;

    }

    /**
     * Uses 1-based positions and commas, so two questions with answers "2" and "0" give
     * "1.2,2.0,".
     */
    @Override
    public String constructAttemptedAnswersString() {
        String attemptedAnswersString = new String();
        int totalQues = this.parser.getTotalQuestions();
        for (int i = 0; i < totalQues; i++) {
            attemptedAnswersString += (i + 1) + "."
                    + this.questionSets.get(i).getAttemptedAnswer() + ",";
        }
        return attemptedAnswersString;
    }

    /**
     * Prefers the plain last answer unless it is null or "0", then falls back to a non-empty JSON
     * answer; positions with neither are left out, so a FIB at position 2 with ["a"] gives
     * "2.[\"a\"],".
     */
    @Override
    public String constructLastAttemptedAnswersString() {
        String attemptedAnswersString = new String();
        int totalQues = this.parser.getTotalQuestions();
        QuestionSet questionSetObj;
        String temp = new String();
        String lastAttemptedAnswer;
        JSONArray lastAttemptedAnswerJSON;
        for (int i = 0; i < totalQues; i++) {
            questionSetObj = this.questionSets.get(i);
            temp = new String();
            lastAttemptedAnswer = questionSetObj
                    .getLastAttemptedAnswer();
            lastAttemptedAnswerJSON = questionSetObj
                    .getLastAttemptedAnswerJSON();
            if (lastAttemptedAnswer != null && !lastAttemptedAnswer.equalsIgnoreCase("0")) {
                temp = lastAttemptedAnswer;
            } else if (lastAttemptedAnswerJSON != null
                    && lastAttemptedAnswerJSON.length() > 0) {
                temp = lastAttemptedAnswerJSON.toString();
            }
            if (temp != null && !temp.equalsIgnoreCase("0"))
                attemptedAnswersString += (i + 1) + "."
                        + temp + ",";
        }

        return attemptedAnswersString;
    }

    /**
     * Lists only positions with a non-zero attempt count, so counts of 2, 0 and 1 give "1.2,3.1,".
     */
    @Override
    public String constructAttemptedEditString() {
        String editAttemptString = new String();
        int totalQues = this.parser.getTotalQuestions();
        QuestionSet questionSetObj;
        int temp;
        for (int i = 0; i < totalQues; i++) {
            questionSetObj = this.questionSets.get(i);
            temp = questionSetObj.getAttemptCount();
            if (temp != 0) {
                editAttemptString += (i + 1) + "." + temp + ",";
            }
        }
        return editAttemptString;
    }


    /**
     * Builds a complete HTML page for an MCQ or TOF question unless renderedQuestion is true, in
     * which case it wraps the given style and body instead.
     */
    @Override
    public String handleForMCQcumTOFs(ArrayList<OptionData> opd,
                                      ArrayList<String> optionsTextList, String question, boolean renderedQuestion, String body, String style, boolean displayOptions,
                                      boolean isMathML)
    {
        String options = new String();
        int size = opd.size();
        // At most six options are rendered, matching the letters A to F.
        for(int i=0;i<size && i<6;i++)
        {
            String data = opd.get(i).getOptionData();
            // Makes the first styled and the first bare paragraph in each option inline, so the
            // option text starts beside its letter; the rewritten HTML is stored back into the
            // OptionData.
            Pattern p = Pattern.compile("<p style=\"");
            Matcher m = p.matcher(data);
            data=m.replaceFirst("<p style=\"display:inline;");
            Pattern p1 = Pattern.compile("<p>");
            Matcher m1 = p1.matcher(data);
            data=m1.replaceFirst("<p style=\"display:inline\">");
            opd.get(i).setOptionData(data);
            // Each row passes its index to mcq_tof_onClick and shows the letter (char)(65+i), so
            // index 2 shows "C"; when options are hidden the string is reset to empty on every
            // pass, so no rows are output.
            if (shouldShowOptions && displayOptions)
                options = options + "<tr id='container' name='option_mcq_tof' onclick='mcq_tof_onClick(this," + i + ")'><td class='num_block'><div class='option' align='center'>" + (char) (65 + i) + "</div>" +
                        "</td><td class='answers'>" + data + "</td>" +
                        "<td class='num_block' name='option_mcq_tof_rw' style='display:none;visibility:hidden;'>" +
                        "<div class='optionrw' align='center' style='border-width:0px;'>" +
                        "<img src='file:///android_asset/Mcq_Tof/answer_right.png' alt='A'></div>" +
                        "</td></tr>";
            else
                options = "";
        }

        String themeColor2 = "#003865"; // default color used in html
        // GT builds swap the accent color used for the question's left border.
        if (Constants.BUILD_NAME == BuildName.GT) {
            themeColor2 = "#006298";
        }
        String highlightColor = themeColor2;
        String s = null;
        if (!renderedQuestion) {
            String tempJS = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
                    "<style>body { margin:0 auto}" +
                    "#question{ width:100%; min-height:50px; height:auto; font-family:Arial, Helvetica, sans-serif; color:#000000; font-size:12.0pt;line-height:100%; border-left:" + highlightColor + " 4px solid;border-bottom:#e7e8e9 1px solid; padding:10px;box-sizing: border-box;}" +
                    "#container{ " +
                    "width:100%;" +
                    "margin:0px;" +
                    "margin-top:10px;" +
                    "min-height:50px;" +
                    "vertical-align:middle;" +
                    "box-sizing:border-box;" +
                    "border-top:#e7e8e9 1px solid; " +
                    "border-bottom:#e7e8e9 1px solid;" +
                    "border-right:#e7e8e9 1px solid;" +
                    "border-left:#e7e8e9 1px solid;" +
                    "display:inline-block;" +
                    "}" +
                    ".answers{ min-height:50px;background-color:#ffffff;  " +
                    "font-family:Arial, Helvetica, sans-serif; color:#000000; font-weight:normal; " +
                    "font-size:12.0pt; line-height:120%;  padding:10px 0px 10px 0px;box-sizing:border-box;width:99%;" +
                    "}" +
                    ".num_block{" +
                    " width:auto;padding:10px 0px 10px 0px;height:100%;" +
                    "}" +
                    ".option{" +
                    "line-height: 30px;" +
                    "width: 30px;" +
                    "font-size:12.0pt;font-family:Arial, Helvetica, sans-serif; color:transparent; font-weight:normal;" +
                    "text-align: center;" +
                    "text-transform: uppercase;" +
                    "border-radius: 1000px;" +
                    "border: 1px solid #e7e8e9;" +
                    "}" +
                    ".optionrw{" +
                    "height: 30px;" +
                    "width: 30px;" +
                    "}" +
                    "</style>";
            // The MathJax config and script are added only when the question or options contain
            // "<math"; after typesetting, the page hands its body HTML and styles back through
            // window.handler.save_html_data and save_style_data, and setHtmlBody reloads the body
            // from window.handler.get_body.
            if (question.contains("<math") || options.contains("<math")) {
                tempJS = tempJS + "<script type='text/x-mathjax-config'>" +
                        "MathJax.Hub.Config({ showMathMenu: false,showMathMenuMSIE: false, jax: ['input/MathML','output/HTML-CSS'], extensions: ['mml2jax.js'], TeX: { extensions: ['noErrors.js','noUndefined.js'] }, mml2jax: {preview: 'Processing math font'},});</script>" +
                        "<script src='file:///data/data/com.b2c.cengage/MathJax/MathJax.js' type='text/javascript'></script>" +
                        "<script type='text/javascript'>" +
                        "window.setTimeout(function(){MathJax.Hub.Queue(function(){" +
                        "window.handler.save_html_data(document.getElementsByTagName('body')[0].innerHTML);" +
                        "var _style = document.getElementsByTagName('style');var style_div ='';for(var i=0;i<_style.length;i++){style_div += _style[i].innerHTML;}window.handler.save_style_data(style_div);" +
                        "});},100);" +
                        "function setHtmlBody(){" +
                        "document.body.innerHTML=window.handler.get_body();" +
                        "MathJax.Hub.Queue(['Typeset',MathJax.Hub,'mathml_question']);" +
                        "MathJax.Hub.Queue(function(){" +
                        "window.handler.save_html_data(document.getElementsByTagName('body')[0].innerHTML);" +
                        "var _style = document.getElementsByTagName('style');var style_div ='';for(var i=0;i<_style.length;i++){style_div += _style[i].innerHTML;}window.handler.save_style_data(style_div);" +
                        "});" +
                        "};" +
                        "</script>";
            }

            // mcq_tof.js is always loaded; setMathQuizHtmlBody waits 100 ms and queues
            // mcq_tof_OnLoad behind MathJax, so isMathML must be true only when the MathJax script
            // above was included.
            tempJS = tempJS + "<script src='file:///android_asset/Mcq_Tof/mcq_tof.js' type='text/javascript'></script>" +
                    "<script type='text/javascript'>function setMathQuizHtmlBody(){window.setTimeout(function(){MathJax.Hub.Queue(function(){mcq_tof_OnLoad();});},100);};function setQuizHtmlBody(){mcq_tof_OnLoad();}</script>";

            tempJS = tempJS + "</head>";
            String questNum = "Question " + ((currentQuestionIndex + 1) >= 10 ? "" + (currentQuestionIndex + 1) : "0" + (currentQuestionIndex + 1));
            String finalQuestion = tempJS;
            // displayOptions decides whether the options table is output, and isMathML decides
            // which onload function the body calls.
            if (displayOptions) {
                if (isMathML) //has mathml question
                {
                    finalQuestion = finalQuestion + "<body id='mathml_question' onload='setMathQuizHtmlBody()' >"
                            + "<div id='question' style='border-left:" + themeColor2 + " 4px solid;'>" + question + "</div>"
                            + "<table style='border-spacing:10px 0px;'>" + options + "</table></body></html>";
                } else    //general question, not mathml
                {
                    finalQuestion = finalQuestion + "<body id='mathml_question' onload='setQuizHtmlBody()'>"
                            + "<div id='question' style='border-left:" + themeColor2 + " 4px solid;'>" + question + "</div>"
                            + "<table style='border-spacing:10px 0px;'>" + options + "</table></body></html>";
                }
            } else {
                if (isMathML) //has mathml question
                {
                    finalQuestion = finalQuestion + "<body id='mathml_question' onload='setMathQuizHtmlBody()'>"
                            + "<div id='question' style='border-left:" + themeColor2 + " 4px solid;'>" + question + "</div>" + "</body></html>";
                } else    //general question, not mathml
                {
                    finalQuestion = finalQuestion + "<body id='mathml_question' onload='setQuizHtmlBody()'>"
                            + "<div id='question' style='border-left:" + themeColor2 + " 4px solid;'>" + question + "</div>"
                            + "</body></html>";
                }
            }

            s = finalQuestion;

        } else {
            s = "<html><head><meta charset=\"utf-8\"><style>" + style + "</style><body>" + body + "</body></head></html>";

        }
        return s;

    }

    /**
     * Returns only a question fragment (the question block with flag, guideline and reset
     * controls, then the options table), not a full page; it reads questionSetData, so
     * getQuestionObject must have run for the current question.
     */
    @Override
    public String handleForMCQcumTOFsOnlyBody(ArrayList<OptionData> opd,
                                              ArrayList<String> optionsTextList, String question, boolean renderedQuestion, String body, String style,boolean displayOptions)
    {
        String options = new String();
        int size = opd.size();
        for(int i=0;i<size && i<6;i++)
        {
            String data = opd.get(i).getOptionData();
            Pattern p = Pattern.compile("<p style=\"");
            Matcher m = p.matcher(data);
            data=m.replaceFirst("<p style=\"display:inline;");
            Pattern p1 = Pattern.compile("<p>");
            Matcher m1 = p1.matcher(data);
            data=m1.replaceFirst("<p style=\"display:inline\">");
            opd.get(i).setOptionData(data);
            // The option loop matches handleForMCQcumTOFs: up to six inline-styled rows, or an
            // empty string when options are hidden.
            if (shouldShowOptions && displayOptions)
                options = options + "<tr id='container' name='option_mcq_tof' onclick='mcq_tof_onClick(this," + i + ")'><td class='num_block'><div class='option' align='center'>" + (char) (65 + i) + "</div>" +
                        "</td><td class='answers'>" + data + "</td>" +
                        "<td class='num_block' name='option_mcq_tof_rw' style='display:none;visibility:hidden;'>" +
                        "<div class='optionrw' align='center' style='border-width:0px;'>" +
                        "<img src='file:///android_asset/Mcq_Tof/answer_right.png' alt='A'></div>" +
                        "</td></tr>";
            else
                options = "";
        }
        String questNum = "Question " + ((currentQuestionIndex + 1) >= 10 ? "" + (currentQuestionIndex + 1) : "0" + (currentQuestionIndex + 1));
        String finalQuestion;
        String flagIt = "initial";
        String guideLines = "none";
        String resetOn = "initial"; // For Quiz Set it to "none"
        int flagButtonValue = 0;
        // The flag image carries value 1 when the current question is already flagged, so the page
        // can show its state.
        if (getQuestionData().get(currentQuestionIndex).isFlagged()) {
            flagButtonValue = 1;
        }
        // QuizHandler instances and mode 2 hide the flag and the reset button; the guidelines
        // button is always hidden.
        if (this instanceof QuizHandler || getMode() == 2) {
            flagIt = "none";
            resetOn = "none";
        }
        int hintsSize = getQuestionDetailsData().getHintList() == null ? 0 : getQuestionDetailsData().getHintList().size();
        // getColor returns ARGB, so an opaque color such as 0xFF003865 becomes "ff003865" and
        // dropping the first two hex digits leaves "#003865".
        String themeColor2 = "#" + Integer.toHexString(mContext.getResources().getColor(R.color.test_details_button_color)).substring(2);
        String questionInfoButtons = "";

        // LAQ, SAQ and VSAQ subset types get no reset button; all other types get one that calls
        // resetMCQTOF.
        if(questionSetData.getSubsetQType().equalsIgnoreCase("laq") || questionSetData.getSubsetQType().equalsIgnoreCase("saq")
                || questionSetData.getSubsetQType().equalsIgnoreCase("vsaq")) {
            questionInfoButtons = "<div style='float:right;'>" +
                    "<img value='" + flagButtonValue + "' onClick='onFlag(this)' src='file:///android_asset/Mcq_Tof/flag_it.png' style='float:right;margin-right:15px;display:" + flagIt + ";'>" +
                    "<br><div style='margin-top:10px;'><button style='float:right;display:" + guideLines + ";padding:5px 8px 5px 8px;'>Guidelines</button>" +
                    "</div>" +
                    "</div>";

        } else {
            questionInfoButtons = "<div style='float:right;'>" +
                    "<img value='" + flagButtonValue + "' onClick='onFlag(this)' src='file:///android_asset/Mcq_Tof/flag_it.png' style='float:right;margin-right:15px;display:" + flagIt + ";'>" +
                    "<br><div style='margin-top:10px;'><button style='float:right;display:" + guideLines + ";padding:5px 8px 5px 8px;'>Guidelines</button>" +
                    "<button onClick='resetMCQTOF()' style='float:right;margin-left:10px;margin-top:15px;background-color:" + themeColor2 + ";color:white;border:none;outline:none;width:80px;height:30px;display:" + resetOn + "';'>Reset" +
                    " </button></div>" +
                    "</div>";
        }

        // The GT override comes after the buttons are built, so it changes only the question
        // border, not the reset button color.
        if (Constants.BUILD_NAME == BuildName.GT) {
            themeColor2 = "#006298";
        }
        finalQuestion = "<div id='question' style='border-left:" + themeColor2 + " 4px solid;'>" + questionInfoButtons + question + "</div>" +
                "<table style='border-spacing:10px 0px;'>" + options + "</table>";

        return finalQuestion;

    }

    /**
     * Labels up to four options with the letters from optionsTextList, so the list must hold at
     * least as many labels as the options rendered.
     */
    @Override
    public JSHandler handleForTOFs(ArrayList<OptionData> opd,
                                   ArrayList<String> optionsTextList, String question, AltelinWebView webView)
    {
        String options = new String();
        int size = opd.size();
        for(int i=0;i<size && i<4;i++)
        {
            String data = opd.get(i).getOptionData();
            if( i< opd.size()-1)
            {
                options = options+"<tr><td><span lang=\"EN-GB\" style=\"font-size:12.0pt;line-height:115%;\">"+optionsTextList.get(i)+". </span>"+data+"</td></tr>";
            }
            else
            {
                options = options+"<tr><td><span lang=\"EN-GB\" style=\"font-size:12.0pt;line-height:115%;\">"+optionsTextList.get(i)+". </span>"+data+"</td></tr>";
            }
        }

        String finalQuestion = "<span lang=\"EN-GB\" style=\"text-decoration:underline ;font-size:16.0pt;line-height:115%;\" >Question"+(currentQuestionIndex+1)+":</span>"+question+"<br>"+options;
        JSHandler jsHandler = new JSHandler(webView,finalQuestion,currentQuestionIndex);
        return jsHandler;
    }

    /**
     * Flattens the left and right sides of all MTF pairs into two lists in order, sends the right
     * side in a random order, and passes that permutation as JSON strings.
     */
    @Override
    public JSHandler handleForDADcumMTFs(String question, AltelinWebView webView)
    {
        ArrayList<MTFOptionData> optionPairs = this.questionSetData.getQuestionData().getMTFOptionsPairs();
        int len = optionPairs.size();
        JSONArray jsonLhs = new JSONArray();
        JSONArray jsonRhs = new JSONArray();
        JSONArray jsonArrayJumbled = new JSONArray();
        String jsonStringJumbled = new String();
        ArrayList<String> dataLHS = new ArrayList<String>();
        ArrayList<String> dataRHS = new ArrayList<String>();
        ArrayList<String> correctAns = new ArrayList<String>();
        for(int j=0;j<len;j++)
        {
            ArrayList<String> tempArrList = optionPairs.get(j).getOptionLHS();
            int length = tempArrList.size();
            int i = 0;
            for(i=0;i<length;i++)
            {
                dataLHS.add(tempArrList.get(i));
            }
            tempArrList = optionPairs.get(j).getOptionRHS();
            length = tempArrList.size();
            for(i=0;i<length;i++)
            {
                dataRHS.add(tempArrList.get(i));
            }
        }
        len = dataLHS.size();
        int i = 0;
        for(i=0;i<len;i++)
        {
            jsonLhs.put(dataLHS.get(i));
        }
        len = dataRHS.size();
        for(i=0;i<len;i++)
        {
            jsonRhs.put(dataRHS.get(i));
        }
        String whichAreAttempted = null;
        // shuffleNums returns a fresh random permutation of the right-side positions on every
        // call, including when a stored order is reused below.
        ArrayList<Integer> nums = shuffleNums(dataRHS.size());
        int size = nums.size();
        JSONArray jsonNums = new JSONArray();
        for(i=0;i<size;i++)
        {
            jsonNums.put(""+String.valueOf(nums.get(i)));
        }

        // With no stored attempt, the right side is reordered as jumbled[i] = rhs[nums[i]]: rhs
        // [x,y,z] with nums [2,0,1] gives [z,x,y].
        if (this.getQuestionObject().getAttemptedAnswerJSON() == null) {
            dataRHS = getShuffledArrayList(nums, dataRHS);
            len = dataRHS.size();
            for (i = 0; i < len; i++) {
                jsonArrayJumbled.put(dataRHS.get(i));
            }
            jsonStringJumbled=jsonArrayJumbled.toString();
        } else {
            // A stored attempt restores the saved right-side order and the saved which-attempted
            // JSON instead of a new shuffle.
            jsonStringJumbled = this.getQuestionObject().getAttemptedAnswerJSON().toString();
            whichAreAttempted = this.getQuestionObject().getWhichAreAttemptedJSON().toString();
        }

        String finalQuestion = "<html><head></head><body><span lang=\"EN-GB\" style=\"text-decoration:underline ;font-size:16.0pt;line-height:115%;\" >Question"+(currentQuestionIndex+1)+":</span>"+question+"<br></table></body></html>";
        JSHandler jsHandler = null;
        // The seven-argument constructor is used only when which-attempted data exists, storing it
        // as extraAttempted; both routes put the left side in arrayQuestion, the jumbled side in
        // arrayJumbledAnswers and the correct side in arrayCorrect.
        if(whichAreAttempted == null) {
            jsHandler = new JSHandler(webView,finalQuestion,jsonLhs.toString(),jsonStringJumbled,jsonRhs.toString(),jsonNums.toString());
        } else {
            jsHandler = new JSHandler(webView,finalQuestion,jsonLhs.toString(),jsonStringJumbled,jsonRhs.toString(),jsonNums.toString(),whichAreAttempted);
        }

        return jsHandler;
    }

    /**
     * Works on question qno rather than the current index; the local questionSetData hides the
     * field of the same name.
     */
    @Override
    public JSHandler handleForFIBs(String question, AltelinWebView webView,int qno)
    {
        QuestionSet questionSetData = this.getQuestionData().get(qno);
        SequenceSteps_FIB_Data fibOptions = questionSetData.getQuestionData().getSequenceStepsObj();
        HashMap<Integer, String> fibOptionHash = fibOptions.getStepsFromHashMap();
        int len = fibOptionHash.size();
        JSONArray arr = new JSONArray();
        JSONArray arrIgnoreCase = new JSONArray();
        // Blank answers are read from hash keys 0 to size-1, with the matching ignore-case flag
        // for each blank in a parallel array.
        for(int i=0;i<len;i++)
        {
            arr.put(fibOptionHash.get(i));
            arrIgnoreCase.put(fibOptions.getIfIgnoreCase(i));
        }
        String questNum = "Question "+((qno+1)>=10 ? ""+(qno+1) : "0"+(qno+1));
        String finalQuestion = "<html><head></head><body><span lang=\"EN-GB\" style=\"text-decoration:underline ;font-size:16.0pt;line-height:115%;\" >Question"+(qno+1)+":</span>"+question+"<br></table></body></html>";
        JSONArray arrayAnswer = questionSetData.getAttemptedAnswerJSON();
        String answer = null;
        if(arrayAnswer!=null)
        {
            answer = arrayAnswer.toString();
        }
        Log.d("FIB FIB FIB FIB answer",answer+"");
        // The correct-answer JSON goes into arrayJumbledAnswers through the four-argument
        // constructor, so the page reads it with getOptionsJumbledJSONData.
        JSHandler jsHandler = new JSHandler(webView,finalQuestion,arr.toString(),qno);
        if(answer!=null) {
            Log.d("answer", answer + "");
        }
        // Passes the stored attempt JSON (null if none) and the ignore-case flags, which the page
        // reads through getExtraAttempted and getIfIgnoreCase.
        jsHandler.setAnswerToJSforFIB(answer,arrIgnoreCase);
        return jsHandler;
    }

    /**
     * Passes the question HTML unchanged with only its number; no answer data is attached.
     */
    @Override
    public JSHandler handleForDESCs(String question, AltelinWebView webView, int qno, String color1)
    {
        QuestionSet set = this.getQuestionData().get(qno);
        String questNum = "Question "+((qno+1)>=10 ? ""+(qno+1) : "0"+(qno+1));
        JSHandler jsHandler = new JSHandler(webView,question,qno);
        return jsHandler;
    }

    /**
     * Builds a new list with array[nums[i]] at position i; nums must be a permutation of the
     * indexes of array.
     */
    private ArrayList<String> getShuffledArrayList(ArrayList<Integer> nums, ArrayList<String> array)
    {
        int randomNumber = 0;
        int len = nums.size()-1;
        ArrayList<String> arrayDone = new ArrayList<String>();
        for(int i = 0 ; i<=len;i++)
        {
            randomNumber = nums.get(i);
            arrayDone.add(array.get(randomNumber));
        }
        return arrayDone;
    }

    @Override
    public float getScore() {
        return score;
    }

    /**
     * Fisher–Yates shuffle of 0..num-1 with an unseeded Random, so unlike shuffleLists the order
     * cannot be replayed; num 0 gives an empty list.
     */
    public ArrayList<Integer> shuffleNums(int num)
    {
        ArrayList<Integer> array = new ArrayList<Integer>();
        int i = 0;
        for(i=0;i<num;i++)
        {
            array.add(Integer.valueOf(i));
        }
        Random rnd = new Random();
        Integer object = null;
        int j = 0;
        for (i = num - 1; i >= 0; i--)
        {
            j = rnd.nextInt(i+1);
            object = array.get(j);
            array.set(j, array.get(i));
            array.set(i, object);

        }

        return array;
    }

    /**
     * Same shuffle as shuffleNums, done in place on the given list, which is also the list
     * returned.
     */
    public ArrayList<String> shuffleArrayList(ArrayList<String> array)
    {
        Random rnd = new Random();
        String object = null;
        int j = 0;
        for (int i = array.size() - 1; i >= 0; i--)
        {
            j = rnd.nextInt(i+1);
            object = array.get(j);
            array.set(j, array.get(i));
            array.set(i, object);
        }
        return array;
    }

    /**
     * Sequence steps are keyed from 1 to length here, whereas FIB blanks start at 0; jsonSteps
     * holds the correct order.
     */
    @Override
    public JSHandler handleForSS(String question, AltelinWebView webView)
    {
        QuestionData questionData = this.questionSetData.getQuestionData();
        SequenceSteps_FIB_Data sequenceSteps = questionData.getSequenceStepsObj();
        HashMap<Integer, String> stepsHash = sequenceSteps.getStepsFromHashMap();
        int length = stepsHash.size();
        String[] stepsData = new String[length];
        // The shuffle starts from the HashMap's value order, then shuffleArray permutes it.
        stepsData = stepsHash.values().toArray(stepsData);
        JSONArray jsonSteps = new JSONArray();
        int i = 0;
        for(i=1;i<=length;i++)
        {
            jsonSteps.put(stepsHash.get(i));
        }
        stepsData = shuffleArray(stepsData);
        JSONArray jsonStepsJumbled = new JSONArray();
        String stepsJumbled = new String();
        String attemptedAnswer = this.getQuestionObject().getAttemptedAnswer();
        // A stored attempt other than "0" is passed on as the jumbled order, so a resumed question
        // keeps its last arrangement.
        if (attemptedAnswer != null && !attemptedAnswer.equalsIgnoreCase("0")) {
            stepsJumbled = attemptedAnswer;
        }
        else {
            for(i=0;i<length;i++)
            {
                jsonStepsJumbled.put(stepsData[i]);
            }
            stepsJumbled = jsonStepsJumbled.toString();
        }
        String finalQuestion = "<html><head></head><body><span lang=\"EN-GB\" style=\"text-decoration:underline ;font-size:16.0pt;line-height:115%;\" >Question"+(currentQuestionIndex+1)+":</span>"+question+"<br></table></body></html>";
        // The jumbled steps go in arrayQuestion and the correct order in arrayCorrect, with
        // arrayJumbledAnswers left empty.
        JSHandler jsHandler = new JSHandler(webView,finalQuestion,stepsJumbled,"",jsonSteps.toString(),currentQuestionIndex);
        return jsHandler;
    }

    /**
     * Splits the question value on whitespace into words, keeps the original order as the correct
     * answer, and sends a shuffled copy; the question HTML is passed unwrapped.
     */
    @Override
    public JSHandler handleForWS(String question, AltelinWebView webView)
    {
        QuestionData tempQuestionData = this.questionSetData.getQuestionData();
        String questionToBeJumbled = tempQuestionData.getQuestionValue();
        JSONArray questionWordsInOrder = new JSONArray();
        ArrayList<String> jumbledArray = new ArrayList<String>();
        StringTokenizer tokenizer = new StringTokenizer(questionToBeJumbled);
        String token = "";
        while(tokenizer.hasMoreTokens())
        {
            token = tokenizer.nextToken();
            jumbledArray.add(token);
            questionWordsInOrder.put(token);
        }
        // Shuffling the list after questionWordsInOrder is filled leaves the correct-order JSON
        // unchanged, because the JSONArray keeps its own entries.
        jumbledArray = shuffleArrayList(jumbledArray);
        JSONArray jumbledJSON = new JSONArray();
        int i=0;
        int len = jumbledArray.size();
        for(i=0;i<len;i++)
        {
            jumbledJSON.put(jumbledArray.get(i));
        }
        JSHandler jsHandler = new JSHandler(webView,question,jumbledJSON.toString(),"",questionWordsInOrder.toString(),currentQuestionIndex);
        return jsHandler;
    }

    /**
     * In-place Fisher–Yates; the loop stops at 1 because position 0 would only be swapped with
     * itself.
     */
    private String[] shuffleArray(String[] stepsData)
    {
        Random rnd = new Random();
        String object = null;
        int j = 0;
        int len = stepsData.length;
        for(int i = len-1 ; i > 0 ; i--)
        {
            j = rnd.nextInt(i+1);
            object = stepsData[j];
            stepsData[j] = stepsData[i];
            stepsData[i] = object;
        }
        return stepsData;
    }

    @Override
    public void setUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }

    /**
     * These capability flags are fixed in this class: answers and hints are available, flagging is
     * off, and the handler does not report itself as a test.
     */
    @Override
    public boolean hasShowAns() {
        return true;
    }

    @Override
    public boolean hasHints() {
        return true;
    }

    @Override
    public boolean hasFlagging() {
        return false;
    }

    @Override
    public boolean isTest() {
        return false;
    }

    /**
     * The evaluation overloads, navigation and the later action methods have empty bodies in this
     * class.
     */
    @Override
    public void evaluate(String type, AltelinWebView webView, JSHandler handlerJS)
    {
    }

    @Override
    public void evaluate(String type, AltelinWebView webView,JSHandler handlerJS, AssessmentFrameworkFragment fragment)
    {
    }

    @Override
    public void evaluate(String type, AltelinWebView webView, JSHandler handlerJS,QuizAssessmentFragment quizManagerFragment)
    {

    }

    @Override
    public void handleNavigation(int qno) {
    }


    @Override
    public void setMode(int modeExplanationOrAssessment) {
        this.modeExplanationOrAssessment = modeExplanationOrAssessment;
    }

    @Override
    public int getMode() {
        return this.modeExplanationOrAssessment;
    }

    /**
     * Reads the cached questionSetData, so getQuestionObject must have run first or this throws.
     */
    @Override
    public boolean isDone() {
        return this.questionSetData.isQuizQuestionEvaluated();
    }

    @Override
    public void setIsDone(boolean done) {
        this.questionSetData.setIsQuizQuestionEvaluated(done);
    }

    /**
     * Fills the shared expFormatHandler with up to four HTML pages (teacher comment, feedback,
     * explanation, question with options) and returns that same object.
     */
    @Override
    public ExplanationsHandler handleExplanationQuestionShow(String question,ArrayList<OptionData> opd,String answer,String attemptedAnswer,
                                                             boolean renderedQuestion,String Ques,String style, boolean displayOptions, boolean isMathML)
    {
        String explanation = new String();
        String feedback = new String();
        String teacherComment = new String();
        int size = opd.size();
        String teacherCommentTemp = this.questionSetData.getTeacherComment();
        // The comment page is set only when a teacher comment exists; otherwise the handler keeps
        // whatever comment it already held.
        if(teacherCommentTemp!=null && !teacherCommentTemp.isEmpty())
        {
            teacherComment = "<br><span lang=\"EN-GB\" style=\"text-decoration:underline ;font-size:16.0pt;line-height:115%;\" >Teacher's Comment: </span>"+teacherCommentTemp;
            this.expFormatHandler.setComment("<html><head></head><body>"+teacherComment+"</body></html>");
        }
        if(attemptedAnswer != null && !attemptedAnswer.equalsIgnoreCase("0"))
        {
            feedback = "<br><span lang=\"EN-GB\" style=\"text-decoration:underline ;font-size:16.0pt;line-height:115%;\" >Feedback:</span>";
            // A case-insensitive match between the attempt and the key gives the correct-answer
            // message; a mismatch is described by getOptionFeedbackString, which also receives
            // versionNumber.
            if(!answer.equalsIgnoreCase(attemptedAnswer))
            {
                feedback += this.expFormatHandler.getOptionFeedbackString(attemptedAnswer,answer,opd,this.versionNumber);
            } else
            {
                feedback = feedback+"<table><tr><td><span lang=\"EN-GB\" style=\"font-size:12.0pt;line-height:115%;\">You answered this question correctly.</span></td></tr></table>";
            }

        } else
        {
            feedback = "<br><span lang=\"EN-GB\" style=\"text-decoration:underline ;font-size:16.0pt;line-height:115%;\" >Feedback:</span>";
            int length = answer.length();
            String tempAnswer = "";
            // An unattempted answer is changed from option id to option tag only when the whole
            // key equals one option's id; a key such as "1,3" matches no single id and is shown as
            // it is.
            for(int i=0;i<size;i++)
            {
                if (answer.equalsIgnoreCase(opd.get(i).getOptionId())) {
                    tempAnswer+=opd.get(i).getOptionTag()+",";
                }
            }
            int length2 = tempAnswer.length();
            if (length2 > 1) {
                answer = tempAnswer.substring(0, length2 - 1);
            }
            // The plural wording is chosen from the length of the original key: "2" (length 1)
            // gives "correct option is", "1,3" (length 3) gives "correct options are".
            if (length > 2) {
                feedback = feedback + "<table><tr><td><span lang=\"EN-GB\" style=\"font-size:12.0pt;line-height:115%;\">You did not attempt this question.<br> The correct options are: </span>"+answer + "</td></tr></table>";
            }

            else
            {
                feedback = feedback + "<table><tr><td><span lang=\"EN-GB\" style=\"font-size:12.0pt;line-height:115%;\">You did not attempt this question.<br> The correct option is: </span>"+answer + "</td></tr></table>";
            }

        }
        this.expFormatHandler.setFeedback("<html><head></head><body>"+feedback+"</body></html>");
        // If reading the explanation throws, the teacher comment is used as the explanation text
        // instead.
        try
        {
            ExplanationData explanation2 = this.questionSetData.getExplanation();
            String explanationData = explanation2.getExplanationData();
            if(explanationData != null)
            {
                explanation = "<br>"+explanationData;
            }
        } catch(Exception e)
        {
            e.printStackTrace();
            String explanationData = this.questionSetData.getTeacherComment();
            if(explanationData != null)
            {
                explanation = "<br>"+explanationData;
            }
        }
        // MathJax is loaded only for explanations containing "<math", and after typesetting the
        // page calls window.handlerexps.save_html_data and save_style_data.
        if(explanation.contains("<math"))
        {
            this.expFormatHandler.setExplanation("<html><head><meta charset=\"utf-8\"><script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu: false,showMathMenuMSIE: false, jax: " +
                    "['input/MathML','output/HTML-CSS'], extensions: ['mml2jax.js'], TeX: { extensions: ['noErrors.js','noUndefined.js'] }, mml2jax: {preview: 'Processing math font'},});</script>" +
                    "<script src='file:///data/data/com.b2c.cengage/MathJax/MathJax.js' type='text/javascript'></script>" +
                    "<script type='text/javascript'>" +
                    "window.setTimeout(function(){MathJax.Hub.Queue(function(){" +
                    "window.handlerexps.save_html_data();" +
                    "window.handlerexps.save_style_data();" +
                    "});},100);</script>" +
                    "</head><body>"+explanation+"</body></html>");
        }
        else
        {
            this.expFormatHandler.setExplanation("<html><head><meta charset=\"utf-8\"></head><body>"+explanation+"</body></html>");
        }

        String options = new String();
        ArrayList<String> optionsText = getOptionsTextList();

        // The explanation view shows at most four options, lettered A to D from their position.
        for(int i=0;i<size && i<4;i++)
        {

            String data = opd.get(i).getOptionData();
            options = options + "<div style='margin:10px;'><div id='container'><div class='num_block'><div class='option' align='center'>"+(char) (65+i)+"</div></div>" +
                    " <div class='answers'>"+data+"</div></div></div>";
        }
        String themeColor2 = "#003865"; // default color used in html
        if (Constants.BUILD_NAME == BuildName.GT) {
            themeColor2 = "#006298";
        }
        String highlightColor = themeColor2;

        String defaultColor = "#00a9e0";

        String finalQuestion = "<html><head><meta charset=\"utf-8\">" +
                "<style>body { margin:0 auto}"+
                "#question{ width:100%; min-height:50px; height:auto; font-family:Arial, Helvetica, sans-serif; color:#000000; font-size:12.0pt;line-height:100%;" +
                " border-left:"+highlightColor+" 4px solid;border-bottom:#e7e8e9 1px solid; padding:10px;box-sizing: border-box;}#container{ " +
                "width:100%;margin:auto; min-height:50px;background-color:"+defaultColor+";vertical-align:middle;box-sizing:border-box;}"+
                ".answers{ float: top left; min-height:50px;background-color:#ffffff; border-top:#e7e8e9 1px solid; border-bottom:#e7e8e9 " +
                "1px solid;border-right:#e7e8e9 1px solid; font-family:Arial, Helvetica, sans-serif; color:#000000; font-weight:normal; " +
                "font-size:12.0pt; line-height:120%; overflow:hidden; padding:10px;box-sizing:border-box;}.num_block{ " +
                "float:left;width:auto;  padding:10px;display:inline-block;}" +
                ".option{line-height: 30px;width: 30px;font-size:12.0pt;font-family:Arial, Helvetica, sans-serif; color:#ffffff; font-weight:normal;text-align: center;" +
                "text-transform: uppercase;border-radius: 1000px;border: 1px solid #ffffff;}" +
                "</style>";
        // For MathML questions the page calls window.handlerexpq.save_html_data and
        // save_style_data once MathJax has finished.
        if(isMathML)
        {
            finalQuestion = finalQuestion+"<script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu: false,showMathMenuMSIE: false, " +
                    "jax: ['input/MathML','output/HTML-CSS'], extensions: ['mml2jax.js'], TeX: { extensions: ['noErrors.js','noUndefined.js'] }, mml2jax: {preview: 'Processing math font'},});</script>" +
                    "<script src='file:///data/data/com.b2c.cengage/MathJax/MathJax.js' " +
                    "type='text/javascript'></script><script type='text/javascript'>" +
                    "window.setTimeout(function(){MathJax.Hub.Queue(" +
                    "function(){" +
                    "window.handlerexpq.save_html_data();" +
                    "window.handlerexpq.save_style_data();" +
                    "});},100);" +
                    "</script>";
        }
        finalQuestion = finalQuestion +"</head><body id='mathml_question'><div id='question'>"+question+"</div>";
        if(displayOptions)
            finalQuestion=finalQuestion+options+"</body></html>";
        else
            finalQuestion = finalQuestion + "</body></html>";
        this.expFormatHandler.setFinalQuestion(finalQuestion);
        return this.expFormatHandler;
    }


    @Override
    public void setReadQuestions() {
        questionSetData.setRead();
    }

    @Override
    public void getAnswers(AltelinWebView webView, JSHandler handlerJS) {
    }

    @Override
    public void giveUp(AltelinWebView webView, JSHandler handlerJS) {
    }

    @Override
    public void reset(AltelinWebView webView, JSHandler handlerJS) {
    }

    @Override
    public void writeToDatabaseQuiz() {
    }

    @Override
    public void clear() {

    }

    @Override
    public long getAnswersSubmittedTime(){ return answersSubmittedTime;}

    /**
     * Drops the final character unless the string is "0", so "1,2," becomes "1,2"; an empty string
     * throws because the substring end would be -1, and null throws as declared.
     */
    String tokenize(String answerdString) throws NullPointerException {

        int length = answerdString.length();
        if (!answerdString.equalsIgnoreCase("0"))
            answerdString = answerdString.substring(0, length - 1);
        return answerdString;
    }
    /**
     * Applies page answers and their extra attempt data to the current question, always with the
     * true flag.
     */
    public void setAttemptedFromJS(JSONArray attemptedAnswers,JSONArray extraAttempted)
    {
        this.getQuestionObject().setAttemptedAnswer(attemptedAnswers,true);
        this.getQuestionObject().setExtraAttemptedAnswers(extraAttempted);
    }


    public void setAttemptedFromJS(String attemptedAnswers,boolean isQuiz) {
        this.getQuestionObject().setAttemptedAnswer(attemptedAnswers, isQuiz);
    }

    /**
     * Non-FIB answers are stored as plain strings; FIB answers must be a JSON array string and are
     * dropped with a logged error if they are not.
     */
    @Override
    public void setAttemptedFromJS(String attemptedAnswers,boolean isQuiz,int qno,boolean isFIB) {
        QuestionSet questionSet = this.questionSets.get(qno);
        if (!isFIB) {
            questionSet.setAttemptedAnswer(attemptedAnswers, isQuiz);
        } else {
            try {
                JSONArray array = new JSONArray(attemptedAnswers);
                questionSet.setAttemptedAnswer(array, isQuiz);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // In mode 1 the raw FIB answer and the flag state are committed at once under
            // "qno_<uid>" and "qno_flagged_<uid>" in the same preference file that holds the
            // shuffle seed.
            if (getMode() == 1 && this.mContext != null) {
                SharedPreferences crashSharedPrefs = mContext.getSharedPreferences("assessment_recentstate", mContext.MODE_PRIVATE);
                SharedPreferences.Editor editor = crashSharedPrefs.edit();
                editor.putString("qno_" + questionSet.getUID(), attemptedAnswers);
                editor.putBoolean("qno_flagged_" + questionSet.getUID(), questionSet.isFlagged());
                editor.commit();
            }
        }

        // Runs for both kinds of answer, so the attempted set and the question's attempted state
        // follow the change.
        updateAttemptedCount(qno);

    }



    /**
     * Positions are stored as strings, so contains and remove compare text, and a position already
     * present is not added again.
     */
    @Override
    public void addAttemptedQues(int currentQuestionIndex) {
        Log.d("attemptedQues B4", attemptedQues.toString());
        Log.d("currentQuestionIndex", "" + currentQuestionIndex);
        if (!attemptedQues.contains("" + currentQuestionIndex))
            attemptedQues.add("" + currentQuestionIndex);
        Log.d("attemptedQues After", attemptedQues.toString());
    }

    @Override
    public void removeAttemptedQues(int currentQuestionIndex) {
        Log.d("attemptedQues B4", attemptedQues.toString());
        if (attemptedQues.contains("" + currentQuestionIndex))
            attemptedQues.remove("" + currentQuestionIndex);
        Log.d("attemptedQues After", attemptedQues.toString());
    }

    @Override
    public void updateAttemptedCount()
    {
        updateAttemptedCount(this.currentQuestionIndex);
    }

    /**
     * Decides whether question qno counts as attempted, keeps attemptedQues in step, and sets
     * isPreviousAttemptChanged only when membership changes.
     */
    @Override
    public void updateAttemptedCount(int qno) {
        QuestionSet questionSet = this.questionSets.get(qno);
        questionSet.isPreviousAttemptChanged = false;
        String qType = questionSet.getQuestionFormatType();
        boolean isAttempted = true;
        Log.d("qno :  qType", qno + " : " + qType);
        // A FIB counts as attempted if any blank is not the empty string: ["","4"] counts, while
        // ["",""] does not and also resets the stored answer to "0".
        if (qType.equalsIgnoreCase("FIB")) {
            isAttempted = false;
            JSONArray jsonArr = questionSet.getAttemptedAnswerJSON();
            if (jsonArr != null) {
                if (jsonArr.toString().equalsIgnoreCase("0")) {
                    isAttempted = false;
                } else {
                    try {
                        int len = jsonArr.length();
                        for (int i = 0; i < len; i++) {
                            if (!jsonArr.get(i).equals("")) {
                                isAttempted = true;
                            }
                        }
                        if (!isAttempted) {
                            questionSet.setAttemptedAnswer("0", false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isAttempted = false;
                    }
                }

            }
        } else {
            // For other formats "0" means unattempted; any other answer text counts as attempted.
            if (questionSet.getAttemptedAnswer().equalsIgnoreCase("0")) {
                isAttempted = false;
            }
        }
        Log.d("isAttempted", isAttempted + " ");
        // Moving from attempted to unattempted, or the reverse, sets isPreviousAttemptChanged to
        // true; a question that stays in the same state leaves it false.
        if (!isAttempted) {
            if (attemptedQues.contains("" + qno)) {
                attemptedQues.remove("" + qno);
                questionSet.isPreviousAttemptChanged = true;
                questionSet.setIsAttempted(false);
            } else {
                questionSet.setIsAttempted(false);
            }

        } else {
            if (attemptedQues.contains("" + qno)) {
                questionSet.setIsAttempted(true);
            } else {
                attemptedQues.add("" + qno);
                questionSet.isPreviousAttemptChanged = true;
                questionSet.setIsAttempted(true);
            }

        }
        // Every count update clears isUpdated, which getAttemptedAnswersFromJS set before asking
        // the page for answers.
        if (this.isUpdated) {
            this.isUpdated = false;
        }
    }

    @Override
    public int getAttemptedQuesSize() {
        return attemptedQues.size();
    }

    @Override
    public void setTestPaused(boolean paused) {
        this.isPause = paused;
    }

    @Override
    public void writeToDatabase() {

    }

    @Override
    public double getVersionNumber() {
        return versionNumber;
    }

    @Override
    public boolean isUpdated() {
        return isUpdated;
    }

    /**
     * Rebuilds the order from the uid sequence of the stored attempt string, looks each uid up in
     * the parser's map, and gives each question a display label.
     */
    @Override
    public void setQuestionSetsInShuffledOrder() {
        try {
            String parseForAttemptedAnswers = parseForAttemptedAnswers();

            ArrayList<Integer> questionNumberList = getQuestionNumberList(parseForAttemptedAnswers);
            ArrayList<QuestionSet> tempQuestionSets = new ArrayList<>();
            ArrayList<String> tempAnswerList = new ArrayList<>();
            ArrayList<Float> tempScoreList = new ArrayList<>();
            int size = questionNumberList.size();
            int questionIndexDisplayNumber = 1;
            int groupQuestionIndexNumber = 1;
            for (int i = 0; i < size; i++) {
                int qno = questionNumberList.get(i);
                QuestionSet questionSet = getQuestionSet(qno);

                // Single questions get "n"; group members get "n.m", and n advances after the last
                // member, so a single question, a group of 2 and another single question give "1",
                // "2.1", "2.2", "3".
                if (questionSet.isGroupQuestion()) {
                    questionSet.setIndexDisplayName(questionIndexDisplayNumber + "." + groupQuestionIndexNumber);
                    if (questionSet.noOfGroupQuestions() == groupQuestionIndexNumber) {
                        groupQuestionIndexNumber = 1;
                        questionIndexDisplayNumber++;
                    } else {
                        groupQuestionIndexNumber++;
                    }
                } else {
                    questionSet.setIndexDisplayName(questionIndexDisplayNumber + "");
                    groupQuestionIndexNumber = 1;
                    questionIndexDisplayNumber++;
                }
                tempQuestionSets.add(questionSet);
                tempAnswerList.add(questionSet.getAnswer());
                tempScoreList.add(questionSet.getScore());
            }
            // The three lists are replaced with new ones taken from each QuestionSet, so their
            // sizes now follow the stored string (an empty string gives empty lists) and they are
            // no longer the parser's own lists.
            this.questionSets = tempQuestionSets;
            this.scoreList = tempScoreList;
            this.answerList = tempAnswerList;
        } catch (XmlPullParserException e) {
            // Only XML and I/O exceptions are caught here; a NumberFormatException from a
            // malformed uid propagates to the caller.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the parser's map has no entry for the uid.
     */
    private QuestionSet getQuestionSet(int qno) {
        HashMap<Integer, QuestionSet> questionSetsHashMap = this.parser.getQuestionSetsHashMap();
        QuestionSet questionSet = questionSetsHashMap.get(qno);
        return questionSet;
    }

    /**
     * Takes the text before the first dot of each ";" entry as an integer uid, so "57.2;58.0;"
     * gives [57, 58].
     */
    private ArrayList<Integer> getQuestionNumberList(String parseForAttemptedAnswers) {
        ArrayList<Integer> questionNumberList = new ArrayList<Integer>();

        StringTokenizer st = new StringTokenizer(parseForAttemptedAnswers, ";");
        int index;
        String individualAnswer;
        StringTokenizer st1;
        while (st.hasMoreTokens()) {
            individualAnswer = st.nextToken();
            st1 = new StringTokenizer(individualAnswer, ".");
            index = Integer.parseInt(st1.nextToken());
            questionNumberList.add(index);
        }
        return questionNumberList;
    }

    /**
     * After this call, useExternalUserID returns true and getExternalUserID reads from the stored
     * id.
     */
    @Override
    public void storeExternalUserID(String userLoginId) {
        externalAltelinId = userLoginId;
        useExternalUserId = true;
    }


    public boolean useExternalUserID() {
        return useExternalUserId;
    }

    /**
     * Parses the second "-" separated part, so "ab-42-x" gives 42; a non-numeric part gives 0,
     * while an id with no "-" throws an index exception that is not caught.
     */
    public int getExternalUserID() {
        int val;
        try {
            val = Integer.parseInt(this.externalAltelinId.split("-")[1]);
        } catch (NumberFormatException e) {
            val = 0;
            e.printStackTrace();
        }
        return val;
    }

    @Override
    public void setShowOptions(boolean b) {
        shouldShowOptions = b;
    }


    @Override
    public boolean hasTestResultSynced() {
        return hasTestResultSynced;
    }

    @Override
    public void setTestResultSynced(boolean _hasSynced) {
        hasTestResultSynced = _hasSynced;
    }

    @Override
    public void setToNofStudentsPublished(int value){
        this.toNofStudentsPublished = value;
    }

    @Override
    public void setNofStudentsTaken(int value){
        this.nofStudentsTaken = value;
    }

    @Override
    public void setStudentRank(int value){
        this.studentRank = value;
    }

    @Override
    public int getToNofStudentsPublished(){
        return this.toNofStudentsPublished;
    }

    @Override
    public int getNofStudentsTaken(){
        return this.nofStudentsTaken;
    }

    @Override
    public int getStudentRank(){
        return this.studentRank;
    }

    @Override
    public void setFirstAttempt(boolean firstAttempted) {
        this.isFirstAttempted = firstAttempted;
    }

    @Override
    public boolean isFirstAttempted() {
        return isFirstAttempted;
    }


    /**
     * Inner class that holds the data for one page load and is exposed to JavaScript; it reads the
     * outer mode, context, current index and cached questionSetData, and its setters write page
     * answers back into the outer question sets.
     */
    public class JSHandler
    {
        String finalQuestion;
        JSONArray arrayAttempted = new JSONArray();
        public boolean attemptedReturned = false;
        private String arrayQuestion;
        private String arrayJumbledAnswers;
        private String arrayCorrect;
        private String extraAttempted = null;
        private JSONArray ignoreCaseArray;
        /**
         * Captured once at construction, so a later setMode does not change it for this instance.
         */
        private boolean explanationsMode = (getMode() == 2);
        boolean isExplanationsView = false;
        private int questionNumber = 0;
        public boolean linkedQuestion = false;
        public boolean previousQuestionCorrect = false;
        public String input_type = "an";
        public float error_rate = 0;
        public String score;
        private String numberOrder;
        ProgressBar progress_bar;
        public String question_feedback;

        public String getQuestionFeedBack() { return question_feedback;  }

        public String getInputType(){
            return input_type;
        }

        public float getErrorRate() {
            return error_rate;
        }

        public boolean isLinkedQuestion(){
            return linkedQuestion;
        }

        public boolean isPreviousQuestionCorrect(){
            return previousQuestionCorrect;
        }

        /**
         * This constructor creates no progress bar, so handlers built only through it keep
         * progress_bar null.
         */
        public JSHandler(AltelinWebView webView, String finalQuestion, int question_num) {
            this.finalQuestion = finalQuestion;
            this.webView = webView;
            this.questionNumber = question_num;
        }

        AltelinWebView webView;

        /**
         * Creates a ProgressBar on mContext and shows it on the UI thread; showProgressBar casts
         * mContext to Activity, so the context must be an Activity.
         */
        public JSHandler(AltelinWebView webView, String finalQuestion, String array1, String array2, String arrayCorrect, int question_num) {
            this(webView, finalQuestion, question_num);
            this.arrayQuestion = new String();
            this.arrayJumbledAnswers = new String();
            this.arrayCorrect = new String();
            this.arrayQuestion = array1;
            this.arrayJumbledAnswers = array2;
            this.arrayCorrect = arrayCorrect;
            progress_bar = new ProgressBar(mContext);
            showProgressBar();
        }

        /**
         * Uses the outer currentQuestionIndex as the question number and stores nums as the number
         * order.
         */
        public JSHandler(AltelinWebView webView, String finalQuestion, String array1, String array2, String arrayCorrect, String nums) {
            this(webView, finalQuestion, array1, array2, arrayCorrect, currentQuestionIndex);
            this.numberOrder = new String();
            this.numberOrder = nums;
        }

        /**
         * The extra argument becomes extraAttempted, which the page reads through
         * getExtraAttempted.
         */
        public  JSHandler(AltelinWebView webView, String finalQuestion, String array1, String array2, String arrayCorrect, String nums, String arrows) {
            this(webView, finalQuestion, array1, array2, arrayCorrect, nums);
            this.extraAttempted = new String();
            this.extraAttempted = arrows;
        }

        /**
         * The right-side JSON is stored as the jumbled answers; no progress bar is created by this
         * path.
         */
        public JSHandler(AltelinWebView webView, String finalQuestion, String lhs, String rhsJsonArray) {
            this(webView,finalQuestion,currentQuestionIndex);
            this.arrayQuestion = new String();
            this.arrayJumbledAnswers = new String();
            this.arrayQuestion = lhs;
            this.arrayJumbledAnswers = rhsJsonArray;
        }

        /**
         * The single JSON value is stored as the jumbled answers, which the FIB builder uses for
         * the correct blank answers.
         */
        public JSHandler(AltelinWebView webView, String finalQuestion, String jsonObj, int qno) {
            this(webView, finalQuestion, qno);
            this.arrayJumbledAnswers = new String();
            this.arrayJumbledAnswers = jsonObj;
        }

        public void setAnswerToJSforFIB(String a, JSONArray arrIgnoreCase) {
            this.extraAttempted = a;
            this.ignoreCaseArray = arrIgnoreCase;
        }

        public void setLinkedQuestion(boolean linkedQuestion,boolean previousQuestionCorrect){
            this.linkedQuestion = linkedQuestion;
            this.previousQuestionCorrect = previousQuestionCorrect;
        }

        /**
         * ignoreCaseArray is set only by setAnswerToJSforFIB, so the page may call this only on
         * handlers prepared that way.
         */
        @JavascriptInterface
        public String getIfIgnoreCase() {
            Log.d("ignoreCaseArray", ignoreCaseArray.toString());
            return ignoreCaseArray.toString();
        }

        @JavascriptInterface
        public String getQuestionListJSONData() {
            return this.arrayQuestion;
        }

        @JavascriptInterface
        public String getOptionsJumbledJSONData() {
            return this.arrayJumbledAnswers;
        }

        @JavascriptInterface
        public String getCorrectanswersJSONData() {
            return arrayCorrect;
        }

        @JavascriptInterface
        public String getExtraAttempted() {
            return extraAttempted;
        }

        /**
         * These sizes count characters of the JSON text, not elements: "[\"a\",\"b\"]" gives 9.
         */
        public int getQuestionListSize() {
            return this.arrayQuestion.length();
        }

        public int getOptionsJumbledSize() {
            return this.arrayJumbledAnswers.length();
        }

        public int getOptionsCorrectSize() {
            return this.arrayCorrect.length();
        }

        @JavascriptInterface
        public String getQuestion() {
            return finalQuestion;
        }

        public String getNumberOrder() {
            return this.numberOrder;
        }

        /**
         * Pads to two digits: question number 4 gives "05", 11 gives "12", and 99 gives "100".
         */
        @JavascriptInterface
        public String getQuestionNumber() {
            int qnum = questionNumber + 1;
            return qnum >= 10 ? "" + qnum : "0" + qnum;
        }

        public void setNumberOrder(String[] attemptedOrderArray) {
            if (attemptedOrderArray != null) {
                int len = attemptedOrderArray.length;
                if (len > 0) {
                    JSONArray numberOrderJson = new JSONArray();
                    for (int i = 0; i < len; i++) {
                        String num = attemptedOrderArray[i];
                        numberOrderJson.put(num);
                    }
                }
            }
        }
        /**
         * Set only through evaluate(url, fragment), so setScoreFromJS must come after that call
         * when giveUp is false.
         */
        private QuizAssessmentFragment quizAssessmentFragment;
        /**
         * Expects "actual/full": "3/5" shows the wrong-answer dialog and "5/5" the right one; an
         * empty score becomes 0/0, which counts as right. A score with no "/" or with non-integer
         * parts throws, and the dialog is posted to the UI thread because this runs on the
         * JavaScript thread.
         */
        @JavascriptInterface
        public void setScoreFromJS(String score, boolean giveUp)
        {
            this.score = score;
            String scoreActual = "0", scoreFull = "0";
            if(!score.isEmpty()) {
                scoreActual = score.split("/")[0];
                scoreFull = score.split("/")[1];
            }
            Log.d("SCORE FIB FIB", score + " : " + scoreActual);
            final int scoreActualNum = Integer.parseInt(scoreActual);
            final int scoreFullNum = Integer.parseInt(scoreFull);
            if (!giveUp) {
                quizAssessmentFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        boolean isRight;
                        if (scoreActualNum < scoreFullNum) {
                            isRight = false;
                        } else {
                            isRight = true;
                        }
                        quizAssessmentFragment.showDialogQuiz(isRight);
                    }
                });
            }
        }

        public String getScore()
        {
            return score;
        }

        /**
         * Both arrays must be at least as long as attemptedArray; the result goes to the current
         * question, and attemptedReturned becomes true.
         */
        @JavascriptInterface
        public void setAttemptedAnswers(String[] attemptedArray,String[] arrowVisibleArray)
        {
            JSONArray arrowsVisible = new JSONArray();
            arrayAttempted = new JSONArray();
            int len = attemptedArray.length;
            for(int i=0;i<len;i++)
            {
                arrayAttempted.put(attemptedArray[i]);
                arrowsVisible.put(arrowVisibleArray[i]);
            }
            setAttemptedFromJS(arrayAttempted,arrowsVisible);
            attemptedReturned = true;
        }

        /**
         * Mode 3 sets attemptedReturned to true and mode 1 to false; other modes keep its previous
         * value, which is then passed on as the quiz flag.
         */
        @JavascriptInterface
        public void setAttemptedAnswers(String[] attemptedArray) {
            arrayAttempted = new JSONArray();
            int len = attemptedArray.length;
            for (int i = 0; i < len; i++) {
                arrayAttempted.put(attemptedArray[i]);
            }
            String attempted = arrayAttempted.toString();
            if (getMode() == 3) {
                attemptedReturned = true;
            } else if (getMode() == 1) {
                attemptedReturned = false;
            }
            setAttemptedFromJS(attempted, attemptedReturned);
        }

        /**
         * questionNum is the padded label from getQuestionNumber: "05" reads only its second digit
         * and gives 5, "12" gives 12, and the value is turned back into a 0-based position.
         */
        @JavascriptInterface
        public void setAttemptedAnswers(String[] attemptedArray,String questionNum,boolean isFIB) {
            Log.d("setAttemptedAnswers", "setAttemptedAnswers");
            arrayAttempted = new JSONArray();
            int len = attemptedArray.length;
            for (int i = 0; i < len; i++) {
                arrayAttempted.put(attemptedArray[i]);
            }

            String attempted = arrayAttempted.toString();
            if (getMode() == 3) {
                attemptedReturned = true;
            } else if (AssessmentHandler.this.getMode() == 1) {
                attemptedReturned = false;
            }

            int qno;
            if (questionNum.charAt(0) == '0') {
                String qNum = "" + questionNum.charAt(1);
                qno = Integer.parseInt(qNum);
            } else {
                qno = Integer.parseInt(questionNum);
            }
            setAttemptedFromJS(attempted, attemptedReturned, qno - 1, isFIB);
        }


        /**
         * loadUrl returns before the page script runs, so the answers are not yet updated when
         * this method returns; isUpdated is set first so updateAttemptedCount can clear it.
         */
        public void getAttemptedAnswersFromJS() {
            AssessmentHandler.this.isUpdated = true;
            webView.loadUrl("javascript:saveAttemptedAnswers()");
            Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
        }

        public boolean getExplanationsMode() {
            return explanationsMode;
        }

        public void setExplanationsView(boolean isExplnsView) {
            this.isExplanationsView = isExplnsView;
        }

        public boolean getExplanationsView() {
            return this.isExplanationsView;
        }

        public JSONArray getAttemptedAnswers() {
            return arrayAttempted;
        }

        /**
         * Turns JavaScript on and takes focus away from the web view before loading the script
         * URL.
         */
        public void evaluate(String urlToLoad) {
            Log.d("evaluate", urlToLoad);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);
            webView.loadUrl(urlToLoad);
        }

        /**
         * Keeps the fragment so setScoreFromJS can show its dialog, and shows the progress bar
         * before loading.
         */
        public void evaluate(String urlToLoad, QuizAssessmentFragment fragment) {
            showProgressBar();
            this.quizAssessmentFragment = fragment;
            webView.loadUrl(urlToLoad);
        }


        public void showProgressBar() {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                public void run() {
                    if (progress_bar != null) {
                        progress_bar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        public void hideProgressBar() {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                public void run() {
                    progress_bar.setVisibility(View.GONE);
                }
            });

        }

        /**
         * Reuses the fragment kept by the last evaluate(url, fragment) call.
         */
        public void showAnswers() {
            String urlToLoad = "javascript:showAnswers()";
            evaluate(urlToLoad, quizAssessmentFragment);
        }

        /**
         * Same as showAnswers, but runs the page's giveUp function.
         */
        public void giveUp() {
            String urlToLoad = "javascript:giveUp()";
            evaluate(urlToLoad, quizAssessmentFragment);
        }

        /**
         * Chooses the script from the outer cached questionSetData, not from this handler's own
         * question number: FIB questions call tryAgain, all others call reset.
         */
        public void reset() {
            String urlToLoad;
            if (questionSetData.getQuestionFormatType().equalsIgnoreCase("FIB")) {
                urlToLoad = "javascript:tryAgain()";
            } else {
                urlToLoad = "javascript:reset()";
            }
            evaluate(urlToLoad, quizAssessmentFragment);
        }


    }

}
