package com.altelin.ignitor.assessment.api;

import java.util.ArrayList;

/**
 * One question of an open-format test: the question sits in the paper's PDF, the answer sheet
 * holds only its options, the answer (option names joined by ","), its marks, the marks taken
 * off for a wrong or a blank answer, and whether several options may be marked.
 */
public class QuestionSet2 implements IQuestionSet {

    public boolean multi_answer;
    /** 1 right, 0 wrong, -1 not attempted (set when the sheet is scored). */
    public int isRight = -1;

    private final String questionId;
    private final String answer;
    private final float score;
    private final double wrongNScore;
    private final double blankNScore;
    private final ArrayList<OptionData> options = new ArrayList<OptionData>();
    private float timeTaken = 0;

    public QuestionSet2(String questionId, String answer, float score, double wrongNScore,
                        double blankNScore, boolean multiAnswer) {
        this.questionId = questionId;
        this.answer = answer;
        this.score = score;
        this.wrongNScore = wrongNScore;
        this.blankNScore = blankNScore;
        this.multi_answer = multiAnswer;
    }

    @Override
    public String getQuestionId() {
        return questionId;
    }

    @Override
    public String getOptions() {
        StringBuilder names = new StringBuilder();
        for (OptionData option : options) {
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(option.getOptionTag());
        }
        return names.toString();
    }

    public String getAnswer() {
        return answer;
    }

    @Override
    public float getScore() {
        return score;
    }

    /** Marks taken off for a wrong answer. */
    public double getQuestionWrongNScore() {
        return wrongNScore;
    }

    /** Marks taken off for a question left blank. */
    public double getQuestionBlankNScore() {
        return blankNScore;
    }

    @Override
    public ArrayList<OptionData> getOptionsData() {
        return options;
    }

    @Override
    public float getTimeTaken() {
        return timeTaken;
    }
}
