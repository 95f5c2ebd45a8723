package com.altelin.ignitor.assessment.api;

import java.util.ArrayList;

/**
 * One pair of a match-the-following or drag-and-drop question: the left-hand item(s) and the
 * right-hand item(s) they match, in the paper's order.
 */
public class MTFOptionData {

    private final ArrayList<String> optionLHS = new ArrayList<String>();
    private final ArrayList<String> optionRHS = new ArrayList<String>();

    public ArrayList<String> getOptionLHS() {
        return optionLHS;
    }

    public ArrayList<String> getOptionRHS() {
        return optionRHS;
    }
}
