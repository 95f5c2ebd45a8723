package com.altelin.ignitor.assessment.api;

/**
 * Reads a test paper for the assessment screens.
 */
public interface IQuestionPaperParser {
}
