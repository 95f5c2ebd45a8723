package com.altelin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.altelin.ignitor.R;
import com.altelin.ignitor.StoreFragment;
import com.altelin.ignitor.StoreFragmentActivity;
import com.altelin.ignitor.application.Preferences;
import com.altelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** Store (side drawer): the store's page, signed in with the user's auto-login token. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private BackendServer server;

    @Before
    public void signIn() throws Exception {
        server = TestBackend.start();
        SignedIn.as("asha.rao@example.com", "Reader#2024");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theStoreOpensSignedInAndSyncsWhenLeft() {
        // as the side drawer's "Store" starts it
        ActivityController<StoreFragmentActivity> store = Robolectric.buildActivity(StoreFragmentActivity.class,
                new Intent(Intent.ACTION_MAIN).setClassName("com.b2c.cengage", "com.altelin.ignitor.StoreFragmentActivity")).setup();
        WebView page = store.get().findViewById(R.id.store_webview);
        assertEquals("https://127.0.0.1:" + server.port(), shadowOf(page).getLastLoadedUrl());
        String token = Preferences.getInstance(store.get()).getAutologinToken();
        assertEquals(token, shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));

        // the store's links into the app open the app's screens
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ignitor://bookshelf"));
        assertEquals("ignitor://bookshelf", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        store.pause();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.b2c.cengage.com.altelin.data.sync.all".equals(i.getAction())));
    }

    @Test
    public void theTokenGoesOnlyToTheStore() {
        Intent other = new Intent(RuntimeEnvironment.getApplication(), StoreFragmentActivity.class)
                .putExtra(StoreFragment.KEY_STORE_URL, "https://www.publisher.example/digital");
        WebView page = Robolectric.buildActivity(StoreFragmentActivity.class, other).setup().get().findViewById(R.id.store_webview);
        assertEquals("https://www.publisher.example/digital", shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(page).getLastAdditionalHttpHeaders());
    }
}
