package com.altelin.content;

/**
 * A live page's file cannot be read as a PDF (missing, not decryptable, or not a PDF).
 */
public class InValidContentException extends Exception {

	private static final long serialVersionUID = 1L;

	public InValidContentException(String message, Throwable cause) {
		super(message, cause);
	}
}
