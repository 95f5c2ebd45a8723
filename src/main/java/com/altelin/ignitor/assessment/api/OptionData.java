package com.altelin.ignitor.assessment.api;

/**
 * One option of an MCQ or true/false question: its id (the letter in version 1 papers, the id the
 * paper gives it in version 2), its label letter and its HTML; on an open-format answer sheet, its
 * id, its name (label and data) and whether it is a right answer.
 */
public class OptionData {

    private final String optionId;
    private final String optionTag;
    private String optionData;
    private final boolean isAnswer;

    public OptionData(String optionId, String optionTag, String optionData) {
        this(optionId, optionTag, optionData, false);
    }

    /** An answer-sheet option that knows whether it is (one of) the right answer(s). */
    public OptionData(String optionId, String optionTag, String optionData, boolean isAnswer) {
        this.optionId = optionId;
        this.optionTag = optionTag;
        this.optionData = optionData;
        this.isAnswer = isAnswer;
    }

    public boolean getIsAnswer() {
        return isAnswer;
    }

    public String getOptionId() {
        return optionId;
    }

    public String getOptionTag() {
        return optionTag;
    }

    public String getOptionData() {
        return optionData;
    }

    public void setOptionData(String optionData) {
        this.optionData = optionData;
    }
}
