package com.altelin.ignitor.assessment.api;

/**
 * A section of a test paper: its questions are positions start..end-1 of the paper's question
 * list; tempStartIndex..tempEndIndex is its range in a version 2 parser's questionIndex (the
 * units a shuffle moves).
 */
public class Section {

    public int attemptedQuestions = 0;
    public int tempStartIndex;
    public int tempEndIndex;

    private final String sectionId;
    private final String sectionName;
    private final String guideLines;
    private final int startIndex;
    private int endIndex;
    private float marksScored = 0;

    public Section(String sectionId, String sectionName, String guideLines, int startIndex) {
        this.sectionId = sectionId == null ? "" : sectionId;
        this.sectionName = sectionName;
        this.guideLines = guideLines;
        this.startIndex = startIndex;
        this.endIndex = startIndex;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String get_section_name() {
        return sectionName;
    }

    /** The section's instructions, or null when the paper gives none. */
    public String getGuideLines() {
        return guideLines;
    }

    public int getSectionStartIndex() {
        return startIndex;
    }

    /** One past the section's last question. */
    public int getSectionEndIndex() {
        return endIndex;
    }

    public void setSectionEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public float getMarksScored() {
        return marksScored;
    }

    public void setMarksScored(float marksScored) {
        this.marksScored = marksScored;
    }
}
