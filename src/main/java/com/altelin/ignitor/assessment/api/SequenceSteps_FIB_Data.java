package com.altelin.ignitor.assessment.api;

import java.util.HashMap;

/**
 * The blanks of a fill-in question or the steps of a sequencing question. A fill-in blank is
 * keyed 0..n-1 and holds the JSON text of its accepted answers ({"0":"ans","1":"alt"}); sequence
 * steps are keyed 1..n in their right order and hold the step HTML.
 */
public class SequenceSteps_FIB_Data {

    private final HashMap<Integer, String> steps = new HashMap<Integer, String>();
    private final HashMap<Integer, Boolean> ignoreCase = new HashMap<Integer, Boolean>();

    public HashMap<Integer, String> getStepsFromHashMap() {
        return steps;
    }

    public void put(int key, String value, boolean ignoreCaseFlag) {
        steps.put(key, value);
        ignoreCase.put(key, ignoreCaseFlag);
    }

    /** Whether the answers of blank {@code key} are compared without regard to case. */
    public boolean getIfIgnoreCase(int key) {
        Boolean flag = ignoreCase.get(key);
        return flag != null && flag;
    }
}
