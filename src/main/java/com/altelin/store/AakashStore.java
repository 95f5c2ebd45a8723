/*
 * Supplies one store's fixed settings to code that works through AbstractStore: base URL,
 * institute id, company name, helpline and email. The contact URI is the base URL itself. Each
 * account endpoint is the base URL followed by a path defined in AbstractStore.
 */
package com.altelin.store;

import android.net.Uri;

public class AakashStore extends AbstractStore {

	private static final String PRODUCTION_URL = "https://alphastore.northwind.example";
	private static final String TESTING_URL = "https://alphastore.northwind.example";
	/**
	 * This compile-time switch is what getBaseUrl and getInstituteId read to choose between their
	 * production and testing constants; here it selects the testing ones.
	 */
	private static final boolean isProduction = false;
	private static final int TESTING_INSTITUTE_ID = 60493;
	private static final int PRODUCTION_INSTITUTE_ID = 60493;
	public final String NEW_PASSWORD_PATH = "";
	private static final String COMPANY_NAME = "ALPHA";
	private static final String HELPLINE_NUMBER = "Phone: (000) 0000 0001, (000) 0000 0002";
	public final String EMAIL = "info@northwind.example";

	@Override
	public Uri getContactURI() {
		return Uri.parse(getBaseUrl());
	}

	@Override
	public String getEmail() {
		return EMAIL;
	}

	@Override
	public String getBaseUrl() {
		// Every link getter below calls this method, so changing the switch moves all of them to
		// the other host at once.
		return isProduction ? PRODUCTION_URL : TESTING_URL;
	}

	@Override
	public boolean isProduction() {
		return isProduction;
	}

	@Override
	public int getInstituteId() {

		return (isProduction ? PRODUCTION_INSTITUTE_ID
				: TESTING_INSTITUTE_ID);
	}

	@Override
	public String getCompanyName() {
		return COMPANY_NAME;
	}

	@Override
	public String getHelpLineNumber() {
		return HELPLINE_NUMBER;
	}

	@Override
	public String getForgotPasswordUrlLink() {
		// Joins the base URL with the shared forgot-password path; the other link getters follow
		// the same pattern with their own paths.
		return getBaseUrl() + super.FORGOT_PASSWORD_PATH;
	}

	@Override
	public String getOtpConfirmationUrl() {
		return getBaseUrl() + super.OTP_CONFIRMATION_PATH;
	}

	@Override
	public String getResendOtpConfirmationUrl() {
		return getBaseUrl() + super.RESEND_OTP_PATH;
	}

	@Override
	public String getSignUpUrl() {
		return getBaseUrl() + super.SIGN_UP_PATH;
	}

	@Override
	public String getSocialSignInUrl() {
		return getBaseUrl() + super.SOCIAL_SIGNIN_PATH;
	}

}
