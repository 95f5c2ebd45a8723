package com.altelin.store;

/**
 * The store of the Orient BlackSwan build (build/OrientBlackSwan): AltelinStore's paths and institute ids on its own host.
 */
public class OrientBlackSwanStore extends AltelinStore {

	private static final String PRODUCTION_URL = "https://store.orientblackswan.example";
	private static final String TESTING_URL = "http://demostore.orientblackswan.example";

	@Override
	public String getEmail() {
		return "support@orientblackswan.example";
	}

	@Override
	public String getBaseUrl() {
		return isProduction() ? PRODUCTION_URL : TESTING_URL;
	}

	@Override
	public String getCompanyName() {
		return "Orient BlackSwan";
	}

	@Override
	public String getHelpLineNumber() {
		return "Phone: (000) 0000 0007";
	}

	@Override
	public String getStoreUrl() {
		return getBaseUrl();
	}

}
