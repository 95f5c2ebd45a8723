/*
 * Store configuration that derives its contact URI and every account link from getBaseUrl, using
 * the paths shared in AbstractStore. Because isProduction is true, the production base address is
 * used.
 */
package com.altelin.store;

import android.net.Uri;

public class BookdenStore extends AbstractStore{

	private static final String PRODUCTION_URL = "https://gammabooks.example";
	private static final String TESTING_URL = "http://gammabooks.example";
	/**
	 * Both institute ids are 167367, so the switch changes only the base URL, whose two constants
	 * differ in scheme.
	 */
	private static final boolean isProduction = true; 
	private static final int  TESTING_INSTITUTE_ID = 167367;
	private static final int  PRODUCTION_INSTITUTE_ID = 167367;
	public final String NEW_PASSWORD_PATH = "";
	private static final String  COMPANY_NAME = "GAMMABOOKS";
	private static final String  HELPLINE_NUMBER = "Phone: (000)-00000003";
	public final String EMAIL = "contact@gammabooks.example";
	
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
		// Every link getter goes through this method, so the switch above is the only place that
		// decides which host they use.
		return isProduction ? PRODUCTION_URL : TESTING_URL;
	}

	@Override
	public boolean isProduction() {
		return isProduction;
	}

	@Override
	public int getInstituteId() {
		return (isProduction ? PRODUCTION_INSTITUTE_ID : TESTING_INSTITUTE_ID);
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
		// Joins the base URL with the shared sign-up path.
		return getBaseUrl()+super.SIGN_UP_PATH;
	}

	@Override
	public String getSocialSignInUrl() {
		return getBaseUrl()+super.SOCIAL_SIGNIN_PATH;
	}
	

}
