package com.altelin.store;

/**
 * The store of the Nguru build (build/NIIT): AltelinStore's paths and institute ids on its own host.
 */
public class NiitStore extends AltelinStore {

	private static final String PRODUCTION_URL = "https://store.nguru.example";
	private static final String TESTING_URL = "http://demostore.nguru.example";

	@Override
	public String getEmail() {
		return "support@nguru.example";
	}

	@Override
	public String getBaseUrl() {
		return isProduction() ? PRODUCTION_URL : TESTING_URL;
	}

	@Override
	public String getCompanyName() {
		return "Nguru";
	}

	@Override
	public String getHelpLineNumber() {
		return "Phone: (000) 0000 0006";
	}

	@Override
	public String getStoreUrl() {
		return getBaseUrl();
	}

}
