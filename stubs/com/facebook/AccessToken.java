package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's access token (see FacebookSdk): the token, the user id, and the
 * profile that the sign-in handed over, which GraphRequest answers from.
 */
public class AccessToken {

    private final String token;
    private final String userId;
    final JSONObject profile;

    public AccessToken(String token, String userId, JSONObject profile) {
        this.token = token;
        this.userId = userId;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
