package com.altelin.screens;

import android.content.Intent;
import android.provider.Settings;

import com.altelin.ignitor.MobileNumberLoginActivity;
import com.altelin.ignitor.NewSignInManager;
import com.altelin.testing.TestBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Signs a seeded user in through the app's e-mail login (as MobileNumberLoginActivity does). */
public final class SignedIn {

    private SignedIn() {
    }

    public static void as(String email, String password) throws Exception {
        // the device's id (every device has one)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileNumberLoginActivity.class)
                .putExtra("mobile_number", email);
        MobileNumberLoginActivity login = Robolectric.buildActivity(MobileNumberLoginActivity.class, intent).setup().get();
        NewSignInManager.loginUserWithEmail(login, email, password);
        // a signed-in login screen closes itself (also when another user was signed in before)
        TestBackend.idleUntil(login::isFinishing);
    }
}
