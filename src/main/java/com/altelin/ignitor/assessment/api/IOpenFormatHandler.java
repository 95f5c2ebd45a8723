package com.altelin.ignitor.assessment.api;

/**
 * Handles an open-format (PDF) test for the assessment screens.
 */
public interface IOpenFormatHandler {
}
