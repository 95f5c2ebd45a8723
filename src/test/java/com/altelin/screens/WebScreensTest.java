package com.altelin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.altelin.ignitor.ContactUs;
import com.altelin.ignitor.R;
import com.altelin.ignitor.SafeBrowserActivity;
import com.altelin.ignitor.SupportActivity;
import com.altelin.ignitor.youtubeplayer.AltelinSecureYoutubePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The web screens: a book's web link (safe browser), YouTube links, Support and Contact Us. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Test
    public void aWebLinkOpensInTheSafeBrowserAndAYouTubeLinkInTheSecurePlayer() {
        SafeBrowserActivity browser = Robolectric.buildActivity(SafeBrowserActivity.class, link("https://www.example.org/atoms.html")).setup().get();
        WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.example.org/atoms.html", shadowOf(page).getLastLoadedUrl());

        SafeBrowserActivity video = Robolectric.buildActivity(SafeBrowserActivity.class,
                link("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=30")).setup().get();
        assertTrue(video.isFinishing());
        Intent player = shadowOf(video).getNextStartedActivity();
        assertEquals(AltelinSecureYoutubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("dQw4w9WgXcQ", player.getStringExtra("video_id"));
        AltelinSecureYoutubePlayerActivity playing = Robolectric.buildActivity(AltelinSecureYoutubePlayerActivity.class, player).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        TextView shown = (TextView) ((ViewGroup) ((ViewGroup) playing.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("Playing YouTube video dQw4w9WgXcQ", shown.getText().toString());

        // only the app's own links are opened
        SafeBrowserActivity other = Robolectric.buildActivity(SafeBrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.org/"))).create().get();
        assertTrue(other.isFinishing());
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportShowsTheFaqAndContactUsTheStoresContacts() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, drawer("com.altelin.ignitor.SupportActivity")).setup().get();
        assertEquals("file:///android_asset/faq.html",
                shadowOf((WebView) support.findViewById(R.id.extra_text_webview)).getLastLoadedUrl());

        ContactUs contact = Robolectric.buildActivity(ContactUs.class, drawer("com.altelin.ignitor.ContactUs")).setup().get();
        assertEquals("Beta Publishing Co.", text(contact, R.id.tvCompanyName));
        assertEquals("info@betapublishing.example", text(contact, R.id.tvEmailLink));
        contact.findViewById(R.id.tvEmailLink).performClick();
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@betapublishing.example", mail.getDataString());
    }

    /** As the book's content launcher (FileLauncher) opens a web link. */
    private static Intent link(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), SafeBrowserActivity.class)
                .putExtra("IS_ALTELIN", true).putExtra("CONTENT_ID", "content://book/1/link")
                .putExtra("content_type", "weblink").setData(Uri.parse(url));
    }

    private static Intent drawer(String screen) {
        return new Intent(Intent.ACTION_MAIN).setClassName("com.b2c.cengage", screen);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
