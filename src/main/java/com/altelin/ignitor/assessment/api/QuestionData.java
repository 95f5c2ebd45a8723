package com.altelin.ignitor.assessment.api;

import java.util.ArrayList;

/**
 * What a question shows: its type, its stem HTML, its options or blanks or pairs, and its hints.
 */
public class QuestionData {

    private final String questionType;
    private final String questionValue;
    private final ArrayList<OptionData> optionList = new ArrayList<OptionData>();
    private final ArrayList<String> hintList = new ArrayList<String>();
    private final ArrayList<MTFOptionData> mtfOptionsPairs = new ArrayList<MTFOptionData>();
    private final SequenceSteps_FIB_Data sequenceSteps = new SequenceSteps_FIB_Data();

    public QuestionData(String questionType, String questionValue) {
        this.questionType = questionType;
        this.questionValue = questionValue;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getQuestionValue() {
        return questionValue;
    }

    public ArrayList<OptionData> getOptionList() {
        return optionList;
    }

    public ArrayList<String> getHintList() {
        return hintList;
    }

    public ArrayList<MTFOptionData> getMTFOptionsPairs() {
        return mtfOptionsPairs;
    }

    public SequenceSteps_FIB_Data getSequenceStepsObj() {
        return sequenceSteps;
    }
}
