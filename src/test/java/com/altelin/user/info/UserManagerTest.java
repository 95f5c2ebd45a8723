package com.altelin.user.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.altelin.android.constants.DeviceConstants.DeviceRequest;
import com.altelin.android.datamanagers.UserManager;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.contentprovider.library.Support;
import com.altelin.ignitor.application.Preferences;
import com.altelin.screens.SignedIn;
import com.altelin.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Test
    public void deviceUtilsCommandsAreAnsweredFromTheSettingsAndTheSignedInUser() {
        Context ctx = RuntimeEnvironment.getApplication();

        // No settings yet: the defaults the code names.
        assertEquals("app.sample-server.example", DeviceUtils.getServerIp(ctx));
        assertEquals(443, DeviceUtils.getServerPort(ctx));
        assertEquals(5, DeviceUtils.getUserLimit(ctx));

        // Settings as the app writes them; each write reloads the manager.
        ConfigEntry.updateConfig(ctx, new ConfigEntry("server_ip", "127.0.0.1", "server", null));
        ConfigEntry.updateConfig(ctx, new ConfigEntry("server_port", "8443", "server", null));
        ConfigEntry.updateConfig(ctx, new ConfigEntry("max_users", "3", null, null));
        ConfigEntry.updateConfig(ctx, new ConfigEntry("server_port", "9443", "server", null));
        assertEquals("127.0.0.1", DeviceUtils.getServerIp(ctx));
        assertEquals(9443, DeviceUtils.getServerPort(ctx));
        assertEquals("https://127.0.0.1:9443", DeviceUtils.getServerAddress(ctx));
        assertEquals(3, DeviceUtils.getUserLimit(ctx));
        assertEquals("3", DeviceUtils.getValue(ctx, "max_users"));
        assertNull(DeviceUtils.getValue(ctx, "no_such_key"));

        // The signed-in user and the device id the server gave.
        UserEntry user = new UserEntry("ES-00042", "secret", 1, 2, 3, 4, "r7", "a@b.example");
        ctx.getContentResolver().insert(UserEntry.CONTENT_URI, UserEntry.getContentValues(user));
        Preferences.getInstance(ctx).setAltelinId("ES-00042");
        Preferences.getInstance(ctx).setDeviceId("dev-9");
        DeviceUtils.reloadUserData(ctx);
        DeviceUtils.reloadDeviceData(ctx);
        assertEquals("42", DeviceUtils.getValue(ctx, DeviceRequest.GET_USER_ID));
        assertEquals("ES-00042", DeviceUtils.getValue(ctx, DeviceRequest.GET_ALTELIN_ID));
        assertEquals("secret", DeviceUtils.getValue(ctx, DeviceRequest.GET_USER_PASSWORD));
        assertEquals("1", DeviceUtils.getValue(ctx, DeviceRequest.GET_NUMBER_OF_USERS));
        assertEquals("dev-9", DeviceUtils.getDeviceId(ctx));
        assertEquals("dev-9", Support.getDeviceId(ctx));
    }

    @Test
    public void afterSignOutTheLastUsersIdAndPasswordAreNoLongerAnswered() {
        Context ctx = RuntimeEnvironment.getApplication();
        UserEntry user = new UserEntry("ES-00042", "secret", 1, 2, 3, 4, "r7", "a@b.example");
        ctx.getContentResolver().insert(UserEntry.CONTENT_URI, UserEntry.getContentValues(user));
        Preferences.getInstance(ctx).setAltelinId("ES-00042");
        DeviceUtils.reloadUserData(ctx);
        assertEquals("42", DeviceUtils.getValue(ctx, DeviceRequest.GET_USER_ID));

        // sign-out as AccountManager does it: no user is signed in any more
        Preferences.getInstance(ctx).setAltelinId("");
        DeviceUtils.reloadUserData(ctx);
        assertEquals("0", DeviceUtils.getValue(ctx, DeviceRequest.GET_USER_ID));
        assertNull(DeviceUtils.getValue(ctx, DeviceRequest.GET_USER_PASSWORD));
    }

    @Test
    public void aSecondUsersSignInAgainLeavesTheFirstUsersRowAlone() throws Exception {
        // sign-in: Asha, then another user twice (the second time updates that user's row)
        BackendServer server = TestBackend.start();
        try {
            SignedIn.as("asha.rao@example.com", "Reader#2024");
            String asha = Preferences.getInstance(RuntimeEnvironment.getApplication()).getAltelinId();
            SignedIn.as("new.learner@example.com", "Learner#2024");
            SignedIn.as("new.learner@example.com", "Learner#2024");
            String saved = UserManager.getProfileJson(asha);
            assertTrue(saved, saved.contains("Asha Rao"));
        } finally {
            server.stop();
        }
    }
}
