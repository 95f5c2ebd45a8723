/*
 * Defines what every store configuration must supply, plus the request paths they all share.
 * Subclasses append these paths to their own base URL to build the sign-up, OTP, social sign-in,
 * resend-OTP and forgot-password links. Support email, the active flag and the store URL are
 * defaults that subclasses may override.
 */
package com.altelin.store;

import android.net.Uri;

public abstract class AbstractStore {
	private static final boolean isActive = true;

	public abstract Uri getContactURI();

	public abstract String getEmail();

	public abstract String getBaseUrl();

	public abstract boolean isProduction();

	public abstract int getInstituteId();

	public abstract String getCompanyName();

	public abstract String getHelpLineNumber();

	/**
	 * Each path begins with "/", so it is appended directly to a base URL that has no trailing
	 * slash.
	 */
	final public String SIGN_UP_PATH = "/users.json";
	final public String OTP_CONFIRMATION_PATH = "/signup/otp_email_confirmation.json";
	final private String SUPPORT_EMAIL = "support@northwind.example";
	final public String SOCIAL_SIGNIN_PATH = "/social_login.json";
	final public String RESEND_OTP_PATH = "/users/confirmation.json";
	final public String FORGOT_PASSWORD_PATH = "/users/password/new";

	public String getSupportEmail() {
		return SUPPORT_EMAIL;
	}

	public abstract String getForgotPasswordUrlLink();

	public abstract String getOtpConfirmationUrl();

	public abstract String getSignUpUrl();

	public abstract String getSocialSignInUrl();

	public abstract String getResendOtpConfirmationUrl();

	public boolean isActive() {
		return isActive;
	}

	/**
	 * Returns an empty string unless a subclass overrides it.
	 */
	public String getStoreUrl() {
		return "";
	}

}
