package com.altelin.common.app.assessment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.altelin.common.app.assessment.handlers.IAssessmentHandler;

/**
 * The quiz screen: the test screen without timer, where the submit button checks the answer to
 * the question on screen at once. An option answer is checked here; the answers the page holds
 * (fill-in, match, sequence) are checked by the page, which reports back through the handler's
 * JSHandler.setScoreFromJS and so reaches showDialogQuiz. After the verdict the quiz moves to the
 * next question, or ends after the last.
 */
@SuppressLint("ValidFragment")
public class QuizAssessmentFragment extends AssessmentFrameworkFragment {

    private QuizAssessmentFragment quizFragmentObject;

    public QuizAssessmentFragment() {
    }

    public QuizAssessmentFragment(IAssessmentHandler handler) {
        super(handler);
    }

    /** The fragment the page's verdicts are sent to. */
    public void setQuizFragmentObject(QuizAssessmentFragment quizFragmentObject) {
        this.quizFragmentObject = quizFragmentObject;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.SubmitTest_container && handler.getMode() == 3) {
            checkAnswer();
        } else {
            super.onClick(v);
        }
    }

    private void checkAnswer() {
        String type = questionSet.getQuestionFormatType();
        if (type.equalsIgnoreCase("MCQ") || type.equalsIgnoreCase("TOF")) {
            String answer = constructAnswerString();
            if (answer.equals("0")) {
                return;
            }
            questionSet.setAttemptedAnswer(answer, true);
            showDialogQuiz(answer.equals(questionSet.getAnswer()));
        } else if (handlerJS != null) {
            handler.evaluate(type, webView, handlerJS, quizFragmentObject != null ? quizFragmentObject : this);
        }
    }

    /** Shows the verdict on the current question, then goes on to the next one or ends the quiz. */
    public void showDialogQuiz(boolean isRight) {
        questionSet.isRight = isRight ? 1 : 0;
        questionSet.setIsAttempted(true);
        questionSet.setIsQuizQuestionEvaluated(true);
        final boolean last = currentQuestionIndex + 1 >= totalQuestions;
        new AlertDialog.Builder(getActivity())
                .setTitle(isRight ? "Correct" : "Incorrect")
                .setMessage(isRight ? "Well done, that is the right answer." : "That is not the right answer.")
                .setCancelable(false)
                .setPositiveButton(last ? "Finish" : "Next question", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (last) {
                            mListener.OnExitAssessment();
                        } else {
                            View indexChild = tempQuestionIndexButtons.get(currentQuestionIndex);
                            setIndexButtonDefault(currentQuestionIndex);
                            navigateQuestions(currentQuestionIndex + 1, indexChild);
                        }
                    }
                })
                .show();
    }
}
