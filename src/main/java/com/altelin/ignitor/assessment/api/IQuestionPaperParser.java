package com.altelin.ignitor.assessment.api;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a test paper (an .etx XML file) for the assessment screens: createETXParser, then
 * populateDataFromAnXML (populateDataFromAnXMLOF for an open-format paper), then close; after
 * that the getters answer from memory.
 */
public interface IQuestionPaperParser {

    void createETXParser();

    void populateDataFromAnXML();

    void populateDataFromAnXMLOF();

    void close();

    /** The paper's format version as written ("1.0", "2.0", ...). */
    String getVersionNumber();

    String getExamType();

    void setExamType(String examType);

    /** An exam type read from the paper itself, for a paper that names none. */
    String inferExamType();

    String getContentId();

    String getBookId();

    String getDisplayName();

    String getFilePath();

    /** The paper's folder, the base of the file:/// URLs its pages load. */
    String getRelativePath();

    String getTestPaperId();

    String getPublisherId();

    String getExamId();

    int getTotalQuestions();

    /** Minutes allowed; 0 or less means no time limit. */
    int getTime();

    String getGuidelines();

    String getLevelAsString();

    ArrayList<Section> getSectionList();

    ArrayList<QuestionSet> getQuestionSets();

    /** The questions by UID. */
    HashMap<Integer, QuestionSet> getQuestionSetsHashMap();

    ArrayList<String> getAnswerList();

    ArrayList<Float> getScoreList();

    /** Topic tag to the number of questions carrying it. */
    HashMap<String, Integer> getAllTagsInfo();

    /** An open-format paper's answer-sheet questions. */
    ArrayList<IQuestionSet> getQuestionData();

    boolean getIsPausedAllowed();

    boolean shouldAllowPause();

    boolean getIsMultiAnswer();

    boolean isShuffleRequired();

    boolean shouldScoresBeShown();

    float getHoursToShowAnswer();

    float getHoursToShowScores();

    /** Epoch seconds; 0 when the paper sets no window. */
    long getTestStartTime();

    long getTestEndTime();

    /** "" when the paper needs no password. */
    String getTestPassword();

    /** An open-format paper: the test is its PDF with an answer sheet. */
    boolean getIsRedirect();

    String getPdfSourceFile();
}
