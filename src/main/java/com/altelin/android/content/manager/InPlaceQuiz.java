package com.altelin.android.content.manager;

import com.altelin.ignitor.quiz.AssessmentQuiz;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;

/**
 * A quiz (.etx) taken over the live page, question by question.
 */
public class InPlaceQuiz extends AbstractInplaceContentPlayer {

	public InPlaceQuiz(IInPlaceConsumer controller, Content content) {
		super(controller, content, Type.QUIZ);
	}

	@Override
	public void initialize() {
		super.initialize();
		freezeLivePage();
	}

	@Override
	public void start() {
		super.start();
		new AssessmentQuiz(inPlaceHolder, contentId, mContent.getBookId(), filePath, mActivity).startQuiz();
	}
}
