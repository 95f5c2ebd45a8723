package com.altelin.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaDrm;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altelin.android.datamanagers.AccessControlManager;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.ignitor.R;
import com.altelin.ignitor.StoreFragmentActivity;
import com.altelin.ignitor.VideoCipherActivity;
import com.altelin.testing.TestBackend;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.VdoPlayerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import backend.BackendServer;
import backend.MediaArea;
import backend.ServicesArea;

/**
 * A streamed video item of a book, opened as the contents screen opens it (VideoCipherActivity):
 * OTP from the video service, the player's metadata, the stream's manifest, playing, and the
 * playback events sent to the analytics server.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamedVideoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        Media.signedInWithBook(server, tmp.newFolder("content"), "B1", "G1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent item(String videoId) {
        return item(videoId, "G1");
    }

    private static Intent item(String videoId, String guid) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoCipherActivity.class)
                .putExtra("VDO_ID", videoId).putExtra("guid", guid)
                .putExtra("CONTENT_URI", "content://B1/ch1/video1").putExtra("BOOK_ID", "B1");
    }

    @Test
    public void aStreamedVideoPlaysThroughHls() throws Exception {
        Media.video("V1", 3);
        VideoCipherActivity screen = Robolectric.buildActivity(VideoCipherActivity.class, item("V1")).setup().get();
        SeekBar bar = screen.findViewById(R.id.seek_bar);
        TestBackend.idleUntil(() -> bar.getMax() == 30000 && MediaArea.eventNames().contains("loaded"));
        assertTrue(playerOf(screen).getAvailableTracks().length > 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("00:05/00:30", ((TextView) screen.findViewById(R.id.current_time)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestBackend.idleUntil(() -> MediaArea.eventNames().contains("videoEnded"));
        assertTrue(MediaArea.eventNames().toString(), MediaArea.eventNames().contains("gotMeta"));
    }

    @Test
    public void closingAVideoEndsItsAnalyticsThread() throws Exception {
        Media.video("V1", 3);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<VideoCipherActivity> screen = Robolectric.buildActivity(VideoCipherActivity.class, item("V1")).setup();
        TestBackend.idleUntil(() -> MediaArea.eventNames().contains("loaded"));
        Set<Thread> sender = new HashSet<>(Thread.getAllStackTraces().keySet());
        sender.removeAll(before);
        sender.removeIf(th -> !th.getName().equals("DefaultRequestHandler:NetworkThread"));
        assertEquals(1, sender.size());

        screen.pause().stop().destroy();
        Thread t = sender.iterator().next();
        t.join(10000);
        assertFalse(t.isAlive());
    }

    /** A device with Widevine (L3): the metadata's DASH stream with its licence server is played. */
    @Implements(MediaDrm.class)
    public static class WidevineDevice {
        @Implementation
        protected String getPropertyString(String name) {
            return "securityLevel".equals(name) ? "L3" : "";
        }
    }

    @Test
    @Config(shadows = WidevineDevice.class)
    public void onAWidevineDeviceTheDashStreamPlaysAtTheChosenSpeed() throws Exception {
        Media.video("V2", 6);
        VideoCipherActivity screen = Robolectric.buildActivity(VideoCipherActivity.class, item("V2")).setup().get();
        Button speed = screen.findViewById(R.id.speed_control_button);
        TestBackend.idleUntil(() -> MediaArea.eventNames().contains("loaded") && speed.getVisibility() == View.VISIBLE);
        assertEquals("1x", speed.getText().toString());
        assertTrue(playerOf(screen).getAvailableTracks().length > 0);

        speed.performClick();
        AlertDialog speeds = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(speeds.getListView()).performItemClick(6);   // 2x
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("2x", speed.getText().toString());
        int position = ((SeekBar) screen.findViewById(R.id.seek_bar)).getProgress();
        assertTrue("at " + position, position >= 10000 && position <= 11000);
    }

    private static VdoPlayer playerOf(VideoCipherActivity screen) throws Exception {
        return ((VdoPlayerFragment) screen.getFragmentManager().findFragmentById(R.id.vdo_fragment_container)).getPlayer();
    }

    @Test
    public void aVideoTheServiceRefusesOrCannotServeIsNotPlayed() throws Exception {
        Robolectric.buildActivity(VideoCipherActivity.class, item("V9")).setup();   // no such video: no OTP
        TestBackend.idleUntil(() -> "Otp not receivedV9".equals(ShadowToast.getTextOfLatestToast()));

        Media.video("V1", 1);
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        ConfigEntry.updateConfig(RuntimeEnvironment.getApplication(),
                new ConfigEntry("vdo_player_host", "127.0.0.1:" + closed, "server", null));
        Robolectric.buildActivity(VideoCipherActivity.class, item("V1")).setup();
        TestBackend.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error 5124:"));
        assertTrue(MediaArea.eventNames().isEmpty());
    }

    @Test
    public void aVideoWithdrawnAfterItsOtpWasGivenIsALoadError() throws Exception {
        Media.video("V3", 1);
        Robolectric.buildActivity(VideoCipherActivity.class, item("V3")).setup();
        for (long end = System.currentTimeMillis() + 10000; !MediaArea.otpGivenFor("V3"); Thread.sleep(10)) {
            assertTrue("no OTP", System.currentTimeMillis() < end);
        }
        // the player has not asked for the video's metadata yet (that waits for the main thread)
        Files.delete(new File(ServicesArea.files, "videos/V3/_0.ts").toPath());
        TestBackend.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error 5122:"));
    }

    @Test
    public void anExpiredGrantPlaysItsDemoOnceThenOffersToBuy() throws Exception {
        Media.video("V1", 3);
        long now = System.currentTimeMillis() / 1000;
        Media.grant("B1", "G5", now - 30 * 86400, now - 86400, 1, 0, 5000);

        VideoCipherActivity demo = Robolectric.buildActivity(VideoCipherActivity.class, item("V1", "G5")).setup().get();
        TestBackend.idleUntil(() -> MediaArea.eventNames().contains("loaded"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Demo ends here. Please purchase the video", shadowOf(end).getMessage().toString());
        assertEquals(1, AccessControlManager.getAccessData("G5").viewCount);
        end.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(demo.isFinishing());

        VideoCipherActivity again = Robolectric.buildActivity(VideoCipherActivity.class, item("V1", "G5")).setup().get();
        AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(buy).getMessage().toString().startsWith("Either access to this item has been expired"));
        buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StoreFragmentActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
