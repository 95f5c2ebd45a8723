package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's callback manager (see FacebookSdk). A result for REQUEST_CODE
 * with extras "access_token", "user_id" and "profile" (JSON: id, name, email) is a signed-in
 * account; RESULT_CANCELED is a cancel; anything else is an error.
 */
public class CallbackManager {

    public static final int REQUEST_CODE = 64206;
    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
            try {
                JSONObject profile = new JSONObject(data.getStringExtra("profile"));
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"),
                        data.getStringExtra("user_id"), profile)));
            } catch (Exception e) {
                callback.onError(new FacebookException(e.getMessage()));
            }
        } else {
            callback.onError(new FacebookException("sign-in failed"));
        }
        return true;
    }
}
