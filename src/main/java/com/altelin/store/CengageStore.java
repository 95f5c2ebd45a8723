/*
 * Store configuration whose base URL can be replaced at run time. getBaseUrl first reads a
 * "store_url" value through DeviceUtils using the application context. If that value is absent, it
 * falls back to the production constant, because isProduction is true. Every account link is built
 * from getBaseUrl, so a stored value redirects all of them, while the contact URI stays at a fixed
 * address.
 */
package com.altelin.store;

import android.net.Uri;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;

public class CengageStore extends AbstractStore {


	private static final String PRODUCTION_URL = "https://betastore.northwind.example";
	private static final String TESTING_URL = "https://demostore.northwind.example";
	private static final boolean isProduction = true;
	private static final int  TESTING_INSTITUTE_ID = 60688; //Institute id for Production = 202310 and Testing = 60688
	private static final int  PRODUCTION_INSTITUTE_ID = 202310;
	public final String NEW_PASSWORD_PATH = "";
	private static final String  COMPANY_NAME = "Beta Publishing Co.";
	private static final String  HELPLINE_NUMBER = "Phone: 000 0000 0004";
	public final String EMAIL = "info@betapublishing.example";

	@Override
	public Uri getContactURI() {
		// Unlike the other link getters, this one does not go through getBaseUrl, so a stored
		// store_url override does not change it.
		return Uri.parse("https://www.betapublishing.example/digital");
	}

	@Override
	public String getEmail() {
		return EMAIL;
	}

	@Override
	public String getBaseUrl() {
		// The value is read on every call rather than cached, so a changed stored value affects
		// the next link that is built.
		String value = DeviceUtils.getValue(IgnitorApplication.getContext(), "store_url");
		// Only a null value triggers the fallback; otherwise the stored value is returned as the
		// base URL.
		return value != null ? value : isProduction ? PRODUCTION_URL : TESTING_URL;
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
		return getBaseUrl()+super.SIGN_UP_PATH;
	}

	@Override
	public String getSocialSignInUrl() {
		return getBaseUrl()+super.SOCIAL_SIGNIN_PATH;
	}
}
