package com.altelin.ignitor.assessment.api;

import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles an open-format (PDF) test for the assessment screens: the answer sheet beside the
 * paper's PDF, its attempts and flags, scoring, the stored result and the rank figures.
 */
public interface IOpenFormatHandler {

    String getPDFSource();

    void setMode(int mode);

    int getTotalQuestions();

    boolean prepareForExplanationsMode();

    ArrayList<IQuestionSet> getQuestionData();

    int updateAttemptsStore(boolean status, int row, int col, String optionName, String id);

    HashMap<Integer, String> getReviewStatusList();

    HashMap<Integer, String> getFlaggedQuestionsList();

    int getAttemptedCount();

    void updateFlaggedQuestionsList(int num, boolean isFlagged);

    String getDisplayName();

    float getTotalTime();

    String getSubmitMessage();

    float submitTest();

    float getTestScore();

    float getTotalMarks();

    String getContentID();

    void setCorrectedOptions(int index, RelativeLayout questionNum, LinearLayout options_lay);

    void writeAttemptedData(SharedPreferences.Editor editor);

    void setCrashedState(SharedPreferences settings);

    void restoreAttemptedOptions(int index, RelativeLayout questionNum, LinearLayout options_lay);

    void setLastModified(long lastModified);

    void setUserIdFromUserLoginDialog(Integer userId);

    long getLastModified();

    boolean getEvaluationPolicy();

    int getTestTakenTime();

    void setTestTakenTime(int takenTime);

    boolean hasTestResultSynced();

    void setTestResultSynced(boolean synced);

    void setToNofStudentsPublished(int value);

    void setNofStudentsTaken(int value);

    void setStudentRank(int value);

    int getToNofStudentsPublished();

    int getNofStudentsTaken();

    int getStudentRank();

    void setFirstAttempt(boolean isFirstAttempted);

    boolean isFirstAttempted();
}
