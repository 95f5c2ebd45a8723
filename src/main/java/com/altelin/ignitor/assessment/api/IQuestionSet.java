package com.altelin.ignitor.assessment.api;

import java.util.ArrayList;

/**
 * One question of an open-format (PDF) test as its answer sheet sees it: its id, the options to
 * mark (their names joined by "," and their data), its full marks and the seconds spent on it.
 */
public interface IQuestionSet {

    String getQuestionId();

    String getOptions();

    ArrayList<OptionData> getOptionsData();

    float getTimeTaken();

    float getScore();
}
