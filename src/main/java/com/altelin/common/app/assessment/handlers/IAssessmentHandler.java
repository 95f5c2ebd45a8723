package com.altelin.common.app.assessment.handlers;

import android.database.Cursor;

import c3.e1.w0.AltelinWebView;

import com.altelin.common.app.assessment.AssessmentFrameworkFragment;
import com.altelin.common.app.assessment.QuizAssessmentFragment;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionData;
import com.altelin.ignitor.assessment.api.QuestionSet;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * What the assessment screens ask of the handler that runs a paper (AssessmentHandler and its
 * test and quiz kinds): the questions and answers, the student's work on them, the question
 * pages, scoring and the stored result.
 */
public interface IAssessmentHandler {

    boolean shouldQuestionsBeShuffled();

    boolean allowPauseTest();

    void shuffleLists();

    String getContentId();

    boolean getIsPaused();

    void parseForPaused() throws XmlPullParserException, IOException;

    Cursor parseFullResumeTestData() throws XmlPullParserException, IOException;

    QuestionSet getQuestionObject();

    QuestionData getQuestionDetailsData();

    ArrayList<QuestionSet> getQuestionData();

    void setQuestionData(ArrayList<QuestionSet> questionSets);

    ArrayList<String> getAnswerList();

    ArrayList<Float> getScoresList();

    boolean optionsOutside();

    String getDisplayName();

    int getCurrentIndex();

    String getRelativePath() throws NullPointerException;

    void handleQuestionType(AltelinWebView webView);

    ArrayList<String> getOptionsTextList();

    void setCurrentIndex(int currentIndex);

    boolean getIsMultipleSelect();

    void calculateFinalScore() throws NullPointerException;

    String getQuestionType();

    String getQuestionInstruction();

    String generateAttemptedString(ArrayList<String> attemptedAnswers);

    String generatePlayOrder();

    void setUserAttempt(String userAttempt);

    String generateUnattemptedAnswersString();

    IQuestionPaperParser getParser();

    void setAttemptedAnswers() throws XmlPullParserException, IOException;

    String constructTimeTakenForQuestionsString();

    String constructAttemptedAnswersString();

    String constructLastAttemptedAnswersString();

    String constructAttemptedEditString();

    String handleForMCQcumTOFs(ArrayList<OptionData> opd, ArrayList<String> optionsTextList, String question, boolean renderedQuestion, String body, String style, boolean displayOptions, boolean isMathML);

    String handleForMCQcumTOFsOnlyBody(ArrayList<OptionData> opd, ArrayList<String> optionsTextList, String question, boolean renderedQuestion, String body, String style,boolean displayOptions);

    AssessmentHandler.JSHandler handleForTOFs(ArrayList<OptionData> opd, ArrayList<String> optionsTextList, String question, AltelinWebView webView);

    AssessmentHandler.JSHandler handleForDADcumMTFs(String question, AltelinWebView webView);

    AssessmentHandler.JSHandler handleForFIBs(String question, AltelinWebView webView,int qno);

    AssessmentHandler.JSHandler handleForDESCs(String question, AltelinWebView webView, int qno, String color1);

    float getScore();

    AssessmentHandler.JSHandler handleForSS(String question, AltelinWebView webView);

    AssessmentHandler.JSHandler handleForWS(String question, AltelinWebView webView);

    void setUpdated(boolean isUpdated);

    boolean hasShowAns();

    boolean hasHints();

    boolean hasFlagging();

    boolean isTest();

    void evaluate(String type, AltelinWebView webView, AssessmentHandler.JSHandler handlerJS);

    void evaluate(String type, AltelinWebView webView,AssessmentHandler.JSHandler handlerJS, AssessmentFrameworkFragment fragment);

    void evaluate(String type, AltelinWebView webView, AssessmentHandler.JSHandler handlerJS,QuizAssessmentFragment quizManagerFragment);

    void handleNavigation(int qno);

    void setMode(int modeExplanationOrAssessment);

    int getMode();

    boolean isDone();

    void setIsDone(boolean done);

    ExplanationsHandler handleExplanationQuestionShow(String question,ArrayList<OptionData> opd,String answer,String attemptedAnswer, boolean renderedQuestion,String Ques,String style, boolean displayOptions, boolean isMathML);

    void setReadQuestions();

    void getAnswers(AltelinWebView webView, AssessmentHandler.JSHandler handlerJS);

    void giveUp(AltelinWebView webView, AssessmentHandler.JSHandler handlerJS);

    void reset(AltelinWebView webView, AssessmentHandler.JSHandler handlerJS);

    void writeToDatabaseQuiz();

    void clear();

    long getAnswersSubmittedTime();

    void setAttemptedFromJS(String attemptedAnswers,boolean isQuiz,int qno,boolean isFIB);

    void addAttemptedQues(int currentQuestionIndex);

    void removeAttemptedQues(int currentQuestionIndex);

    void updateAttemptedCount();

    void updateAttemptedCount(int qno);

    int getAttemptedQuesSize();

    void setTestPaused(boolean paused);

    void writeToDatabase();

    double getVersionNumber();

    boolean isUpdated();

    void setQuestionSetsInShuffledOrder();

    void storeExternalUserID(String userLoginId);

    void setShowOptions(boolean b);

    boolean hasTestResultSynced();

    void setTestResultSynced(boolean _hasSynced);

    void setToNofStudentsPublished(int value);

    void setNofStudentsTaken(int value);

    void setStudentRank(int value);

    int getToNofStudentsPublished();

    int getNofStudentsTaken();

    int getStudentRank();

    void setFirstAttempt(boolean firstAttempted);

    boolean isFirstAttempted();
}
