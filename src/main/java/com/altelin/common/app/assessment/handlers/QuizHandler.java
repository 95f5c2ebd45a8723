package com.altelin.common.app.assessment.handlers;

import android.content.Context;

import c3.e1.w0.AltelinWebView;

import com.altelin.common.app.assessment.QuizAssessmentFragment;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;

/**
 * Runs a quiz: a test without timer or flags, where each answer is checked as soon as it is
 * given. Answers the question page holds (fill-in, match, sequence) are checked by the page,
 * which reports back through JSHandler.setScoreFromJS.
 */
public class QuizHandler extends TestHandler {

    public QuizHandler(Context ctx, IQuestionPaperParser parser, String examType) {
        super(ctx, parser, examType);
    }

    @Override
    public boolean isTest() {
        return false;
    }

    @Override
    public boolean hasFlagging() {
        return false;
    }

    @Override
    public boolean hasShowAns() {
        return true;
    }

    @Override
    public void evaluate(String type, AltelinWebView webView, JSHandler handlerJS,
                         QuizAssessmentFragment quizManagerFragment) {
        handlerJS.evaluate("javascript:evaluateMe()", quizManagerFragment);
    }

    @Override
    public void getAnswers(AltelinWebView webView, JSHandler handlerJS) {
        handlerJS.showAnswers();
    }

    @Override
    public void giveUp(AltelinWebView webView, JSHandler handlerJS) {
        handlerJS.giveUp();
    }

    @Override
    public void reset(AltelinWebView webView, JSHandler handlerJS) {
        handlerJS.reset();
    }
}
