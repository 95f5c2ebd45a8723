package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's login manager (see com.facebook.FacebookSdk): no session is
 * kept, so logging out has nothing to clear.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
