package com.altelin.players;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.ignitor.R;
import com.altelin.ignitor.media.MediaPlayer;
import com.altelin.testing.TestBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A book's MP4 item, opened as the contents screen opens it (the component
 * com.b2c.cengage/com.altelin.ignitor.media.MediaPlayer, data = the item's path): an encrypted
 * file reaches the video view through the local decrypting server, a plain one as its path.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Intent item(String path) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.b2c.cengage", "com.altelin.ignitor.media.MediaPlayer"));
        intent.setData(Uri.parse(path));
        return intent.putExtra("LAUNCH_FILE_PATH", path).putExtra("CONTENT_ID", "content://B1/ch1/clip")
                .putExtra("content_type", "animation");
    }

    private static String playing(MediaPlayer screen) throws Exception {
        ShadowVideoView view = shadowOf((VideoView) screen.findViewById(R.id.surface_view));
        TestBackend.idleUntil(() -> view.getVideoURIString() != null);
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        return view.getVideoURIString();
    }

    @Test
    public void anEncryptedVideoIsStreamedDecryptedToThePlayerOnly() throws Exception {
        File pkg = tmp.newFolder("package");
        AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(RuntimeEnvironment.getApplication(), "B1", "Physics"));
        AltelinCatalog.getinstance().setContentItemPath(pkg.getPath());   // as the contents screen opens a package's item
        byte[] mp4 = Media.mp4(12);
        Media.encrypted(pkg, "/videos/lesson.mp4", "f01.bin", mp4, "0123456789abcdef".getBytes(StandardCharsets.UTF_8));

        ActivityController<MediaPlayer> player = Robolectric.buildActivity(MediaPlayer.class, item(pkg + "/videos/lesson.mp4")).setup();
        String url = playing(player.get());
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+\\?secure=[0-9a-f-]{36}"));
        assertArrayEquals(mp4, get(url, null));
        assertArrayEquals(Arrays.copyOfRange(mp4, 20, mp4.length), get(url, "bytes=20-"));
        assertArrayEquals(Arrays.copyOfRange(mp4, 3, 40), get(url, "bytes=3-39"));
        assertEquals(403, status(url.substring(0, url.indexOf('?')) + "?secure=guess"));

        player.pause().stop();
        try {
            status(url);
            throw new AssertionError("still serving");
        } catch (IOException expected) {
            // the server stopped with the player
        }

        File plain = new File(pkg, "plain.mp4");
        Files.write(plain.toPath(), mp4);
        assertEquals(plain.getPath(), playing(Robolectric.buildActivity(MediaPlayer.class, item(plain.getPath())).setup().get()));
    }

    private static int status(String url) throws IOException {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    private static byte[] get(String url, String range) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        assertEquals(range == null ? 200 : 206, c.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
        }
        return out.toByteArray();
    }
}
