package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google sign-in (sign-in services are not rebuilt). The sign-in intent has action
 * "com.google.android.gms.auth.GOOGLE_SIGN_IN"; whatever answers it hands back an account in the
 * result's extras "id", "id_token", "email" and "display_name". A result without "id_token" is a
 * failed sign-in.
 */
public class Auth {

    public static final class Api {
    }

    public static final Api GOOGLE_SIGN_IN_API = new Api();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    public static final class GoogleSignInApi {

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra("id_token") == null) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"),
                    data.getStringExtra("id_token"), data.getStringExtra("email"), data.getStringExtra("display_name")));
        }
    }
}
