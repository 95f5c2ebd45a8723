package com.altelin.store;

/**
 * The store of the Oxford Fajar build (build/OxfordFajar): AltelinStore's paths and institute ids on its own host.
 */
public class OxfordFajarStore extends AltelinStore {

	private static final String PRODUCTION_URL = "https://store.oxfordfajar.example";
	private static final String TESTING_URL = "http://demostore.oxfordfajar.example";

	@Override
	public String getEmail() {
		return "support@oxfordfajar.example";
	}

	@Override
	public String getBaseUrl() {
		return isProduction() ? PRODUCTION_URL : TESTING_URL;
	}

	@Override
	public String getCompanyName() {
		return "Oxford Fajar";
	}

	@Override
	public String getHelpLineNumber() {
		return "Phone: (000) 0000 0008";
	}

	@Override
	public String getStoreUrl() {
		return getBaseUrl();
	}

}
