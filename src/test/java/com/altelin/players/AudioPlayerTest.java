package com.altelin.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.ignitor.AudioPlayer;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.ContentItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * A book's MP3 item plays in the contents screen's audio bar, as the screen starts it (an
 * AudioPlayer in its audio_container, with the item's path): the package's stored file is found
 * through its key table, played to the end, and the bar closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anMp3OfAPackagePlaysInTheAudioBarUntilItEnds() throws Exception {
        // the device decodes every audio file it is given as 3 s of sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File pkg = tmp.newFolder("package");
        AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(RuntimeEnvironment.getApplication(), "B1", "Physics"));
        AltelinCatalog.getinstance().setContentItemPath(pkg.getPath() + "/");
        Media.listed(pkg, "/audio/song.mp3", "a7.bin", "ID3 an mp3".getBytes(StandardCharsets.UTF_8));
        Activity screen = contentsScreen();
        ViewGroup container = screen.findViewById(R.id.audio_container);

        AudioPlayer player = new AudioPlayer(screen, item(pkg, "/audio/song.mp3"), "Song", pkg + "/" + "/audio/song.mp3");
        player.initialize();
        player.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        assertEquals("Track 1", ((TextView) screen.findViewById(R.id.sub_topic_name_audio_file_id)).getText().toString());
        assertEquals(3, ((SeekBar) screen.findViewById(R.id.seekBar_audio_bar)).getMax());
        assertEquals("00:00/00:03", ((TextView) screen.findViewById(R.id.audio_time_status_id)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, container.getChildCount());   // the bar closed at the end
        assertFalse(player.onBackPressed());   // nothing left playing
    }

    @Test
    public void aMissingFileIsNotPlayed() throws Exception {
        File pkg = tmp.newFolder("package");
        AltelinCatalog.getinstance().setContentItemPath(pkg.getPath() + "/");
        Activity screen = contentsScreen();
        AudioPlayer player = new AudioPlayer(screen, item(pkg, "/audio/none.mp3"), "Song", pkg + "//audio/none.mp3");
        player.initialize();
        player.start();
        assertNull(screen.findViewById(R.id.seekBar_audio_bar));   // the bar closes at once
        assertFalse(player.onBackPressed());   // nothing left playing
    }

    /** A contents screen with its audio frame. */
    private static Activity contentsScreen() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout audio = new FrameLayout(screen);
        audio.setId(R.id.audio_container);
        screen.setContentView(audio);
        return screen;
    }

    private static ContentItem item(File pkg, String filePath) {
        ContentItem item = new ContentItem();
        item.setName("Track 1");
        item.setUri("content://B1/ch1/track1");
        item.setBookId("B1");
        item.setParentPath(pkg.getPath() + "/");
        item.setFilePath(filePath);
        item.setPackage(true);
        return item;
    }
}
