package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Stand-in for Google Play services' client (see com.google.android.gms.auth.api.Auth).
 */
public class GoogleApiClient {

    final GoogleSignInOptions options;

    private GoogleApiClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public static final class Builder {
        private GoogleSignInOptions options;

        public Builder(Context context) {
        }

        public Builder addApi(Auth.Api api, GoogleSignInOptions options) {
            this.options = options;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(options);
        }
    }
}
