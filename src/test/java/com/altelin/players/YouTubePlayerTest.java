package com.altelin.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altelin.ignitor.R;
import com.altelin.ignitor.youtubeplayer.AltelinYouTubePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A book's YouTube item in the app's YouTube player (AltelinYouTubePlayerActivity), opened with
 * the item's link as a content item's web link is: the video or playlist is cued; a link from
 * outside the app is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class YouTubePlayerTest {

    private static Intent item(String link) {
        return new Intent(RuntimeEnvironment.getApplication(), AltelinYouTubePlayerActivity.class)
                .putExtra("IS_ALTELIN", true).putExtra("CONTENT_ID", "content://B1/ch1/video")
                .putExtra("content_type", "weblink").setData(Uri.parse(link));
    }

    private static String shown(String link) {
        AltelinYouTubePlayerActivity player = Robolectric.buildActivity(AltelinYouTubePlayerActivity.class, item(link)).setup().get();
        ShadowLooper.idleMainLooper();
        return ((TextView) ((ViewGroup) player.findViewById(R.id.youtube_view)).getChildAt(0)).getText().toString();
    }

    @Test
    public void aVideoOrPlaylistLinkIsCuedAndOtherLinksAreRefused() {
        assertEquals("Cued YouTube video dQw4w9WgXcQ (full screen)", shown("http://www.youtube.com/watch?v=dQw4w9WgXcQ&t=30"));
        assertEquals("Cued YouTube playlist PL590L5WQmH8fJ (full screen)", shown("http://www.youtube.com/playlist?list=PL590L5WQmH8fJ"));

        AltelinYouTubePlayerActivity outside = Robolectric.buildActivity(AltelinYouTubePlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=x"))).create().get();
        assertTrue(outside.isFinishing());
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anItemWithoutItsLinkIsRefused() {
        AltelinYouTubePlayerActivity noLink = Robolectric.buildActivity(AltelinYouTubePlayerActivity.class,
                item("http://www.youtube.com/watch?v=x").setData(null)).create().get();
        assertTrue(noLink.isFinishing());
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
    }
}
