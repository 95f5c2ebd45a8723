package com.altelin.livepage.utils;

/**
 * The name a live-page item shows under: its "name" in the book's table of contents.
 */
public class DisplayName {

	private final String displayName;

	public DisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
