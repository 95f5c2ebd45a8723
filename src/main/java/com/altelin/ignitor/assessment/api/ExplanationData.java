package com.altelin.ignitor.assessment.api;

/**
 * The explanation HTML a question carries for the review screens ("" when the paper gives none).
 */
public class ExplanationData {

    private final String explanationData;

    public ExplanationData(String explanationData) {
        this.explanationData = explanationData;
    }

    public String getExplanationData() {
        return explanationData;
    }
}
