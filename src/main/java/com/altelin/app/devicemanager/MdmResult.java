package com.altelin.app.devicemanager;

/**
 * The outcome of one MDM request: whether the device did it, and the device's reply (or why the
 * request could not be made).
 */
public class MdmResult {

	private final boolean success;
	private final String message;

	public MdmResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return (success ? "done: " : "failed: ") + message;
	}
}
