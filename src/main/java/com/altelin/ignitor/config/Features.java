package com.altelin.ignitor.config;

import com.altelin.ignitor.BuildConfig;

/**
 * Features that depend on how the app was built.
 */
public class Features {

	/**
	 * Lecture videos (.ign) play in the native video player, which the arm flavour of the app
	 * carries.
	 */
	public static boolean isVideoEnabled() {
		return "arm".equals(BuildConfig.FLAVOR);
	}
}
