package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.altelin.ignitor.application.IgnitorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginOptionsActivityTest {

    @Test
    public void appStartsOnTheLoginScreenOfThisBuild() {
        // The manifest's application ran its onCreate.
        assertSame(RuntimeEnvironment.getApplication(), IgnitorApplication.getInstance());
        assertNotNull(IgnitorApplication.getContext());

        // The launcher the manifest names.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.b2c.cengage");
        assertEquals(LoginOptionsActivity.class.getName(), launch.getComponent().getClassName());

        LoginOptionsActivity activity = Robolectric.buildActivity(LoginOptionsActivity.class, launch).setup().get();
        EditText email = activity.findViewById(R.id.mobile_entry);
        assertEquals(View.VISIBLE, email.getVisibility());
        assertEquals("E-mail", email.getHint().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.google_sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_mobile_login).getVisibility());
        // This build hides Facebook and the school-id login.
        assertEquals(View.GONE, activity.findViewById(R.id.fb_login_id).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mylestone_login_layout).getVisibility());
    }
}
