package com.altelin.android.videocipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.altelin.android.assetmanagement.AssetDownloadEvent;
import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.datamanagers.VdoDownloadManger;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.testing.StartedServices;
import com.altelin.testing.TestBackend;
import com.altelin.testing.TestUser;
import com.ralronia.aegis.player.VdoDownloader;
import com.ralronia.aegis.player.VdoIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import backend.ServicesArea;
import de.greenrobot.event.EventBus;

/**
 * A video asset the user downloads (AssetManager, as the contents screen asks) is fetched for
 * offline playing: OTP from the backend, then the video service's data through the Aegis
 * downloader.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer server;
    private final StartedServices services = new StartedServices();
    private final List<AssetDownloadEvent> events = new CopyOnWriteArrayList<>();
    private Context ctx;

    public void onEvent(AssetDownloadEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = TestBackend.start();
        ServicesArea.files = tmp.newFolder("content");
        TestUser.signIn(server, "asha.rao@example.com", "Reader#2024");
        String host = "127.0.0.1:" + server.port();
        ConfigEntry.updateConfig(ctx, new ConfigEntry("vdo_api_host", host, "server", null));
        ConfigEntry.updateConfig(ctx, new ConfigEntry("vdo_cdn_url", "https://" + host + "/", "server", null));
        Field single = AssetManager.class.getDeclaredField("assetManager");
        single.setAccessible(true);
        single.set(null, null);
        // the system's binding of the Aegis download service
        VdoIntentService aegis = services.get(VdoIntentService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ctx, VdoIntentService.class), new ComponentName(ctx, VdoIntentService.class),
                aegis.onBind(new Intent(ctx, VdoIntentService.class)));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        services.destroyAll();
        server.stop();
    }

    private void asset(String guid, String target, String videoId) throws Exception {
        File f = new File(ServicesArea.files, "assets/" + guid + "/" + target + ".video");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), videoId.getBytes(StandardCharsets.UTF_8));
    }

    private AssetDownloadEvent last() {
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    @Test
    public void videoAssetIsDownloadedForOfflinePlaying() throws Exception {
        asset("G1", "T1", "V1");
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        File video = new File(ServicesArea.files, "videos/V1");
        video.mkdirs();
        for (int i = 0; i < 3; i++) {
            byte[] fragment = ("fragment " + i + " of V1;").getBytes(StandardCharsets.UTF_8);
            Files.write(new File(video, "_" + i + ".ts").toPath(), fragment);
            all.write(fragment);
        }

        AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo("T1", "B1", "/u/1", "G1", false));
        services.until(() -> last() != null && last().status == AssetDownloadEvent.Status.DOWNLOAD_COMPLETED);

        assertEquals("T1", last().targetId);
        assertEquals(IgnitorApplication.VDO_DOWNLOAD_CODE, last().downloadCode);
        assertEquals("completed", VdoDownloadManger.findByVideoId("V1").downloadStatus);
        assertTrue(VdoDownloader.isDownloadReady("V1", ctx));
        String folder = VdoDownloaderService.getVideoFolderPath("V1");
        assertArrayEquals(all.toByteArray(), Files.readAllBytes(new File(folder, "V1").toPath()));
    }

    @Test
    public void videoTheServiceRefusesIsNotKept() throws Exception {
        asset("G2", "T2", "V2");    // no such video on the video service: no OTP

        AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo("T2", "B1", "/u/2", "G2", false));
        services.until(() -> last() != null && last().status == AssetDownloadEvent.Status.DOWNLOAD_FAILED);

        assertEquals("T2", last().targetId);
        assertNull(VdoDownloadManger.findByVideoId("V2"));
    }

    @Test
    public void videoWhoseDataHostCannotBeReachedFails() throws Exception {
        asset("G3", "T3", "V3");
        File video = new File(ServicesArea.files, "videos/V3");
        video.mkdirs();
        Files.write(new File(video, "_0.ts").toPath(), "fragment 0 of V3;".getBytes(StandardCharsets.UTF_8));

        AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo("T3", "B1", "/u/3", "G3", false));
        // the download is handed to the Aegis service; from then on the data host is unreachable
        TestBackend.idleUntil(() -> {
            if (last() != null && last().status == AssetDownloadEvent.Status.DOWNLOAD_INITIATED) {
                return true;
            }
            services.run();
            return false;
        });
        server.stop();
        services.until(() -> last() != null && last().status == AssetDownloadEvent.Status.DOWNLOAD_FAILED);

        assertEquals("T3", last().targetId);
        assertNull(VdoDownloadManger.findByVideoId("V3"));
    }
}
