package com.altelin.build;

import com.altelin.android.constants.Constants;

/**
 * Settings of the build in use (Constants plugs the build profile in).
 */
public final class BuildConfig {

	private BuildConfig() {
	}

	/** Where the content SD card's books are; null when there is no card. */
	public static String getPowerChipLocation() {
		return Constants.getPowerChipLocation();
	}
}
