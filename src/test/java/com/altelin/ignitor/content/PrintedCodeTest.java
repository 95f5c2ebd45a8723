package com.altelin.ignitor.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.TextView;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.ignitor.AssestQRScannerActivity;
import com.altelin.ignitor.R;
import com.altelin.inbox.activities.DeeplinkActivity;
import com.altelin.testing.TestBackend;
import com.altelin.testing.TestBook;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import device.QrCodeCamera;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * The QR code printed in the book (scanned, or in a link): the server names the item, which opens
 * in its viewer (AssestQRScannerActivity, then the launch broadcast FileLauncher takes).
 */
@RunWith(RobolectricTestRunner.class)
public class PrintedCodeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Shelf shelf;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        shelf = new Shelf(tmp.newFolder("content"));
        shelf.download("mp41");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        shelf.close();
    }

    @Test
    public void aScannedCodeOpensItsItemAndAnUnknownOneIsRefused() throws Exception {
        AssestQRScannerActivity scanner = shelf.start(AssestQRScannerActivity.class,
                new Intent(app, AssestQRScannerActivity.class)).get();
        ZXingScannerView camera = scanner.findViewById(R.id.scanner_view);
        TestBackend.idleUntil(() -> camera.getChildCount() > 0);

        QrCodeCamera.pointAt(camera, "MTH8-ZZZZ-NONE");
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.Do_you_want_logout) != null);
        assertEquals("This QR code is not known", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.Do_you_want_logout)).getText().toString());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // scanning resumes after the message
        QrCodeCamera.pointAt(camera, "MTH8-CH01-VIDEO");
        Intent player = next();
        assertEquals("com.altelin.ignitor.media.MediaPlayer", player.getComponent().getClassName());
        assertTrue(player.getStringExtra("LAUNCH_FILE_PATH").endsWith("/numberline.mp4"));
        assertTrue(scanner.isFinishing());
        ShadowLooper.idleMainLooper();
        assertNull("opened once", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aLinkWithTheCodeOpensTheScannerOnIt() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.sample-server.example/qr?code=MTH8-CH01-VIDEO"));
        DeeplinkActivity deeplink = Robolectric.buildActivity(DeeplinkActivity.class, link).setup().get();
        Intent scan = shadowOf(deeplink).getNextStartedActivity();
        assertEquals("com.altelin.ignitor.AssestQRScannerActivity", scan.getComponent().getClassName());
        assertEquals("MTH8-CH01-VIDEO", scan.getStringExtra("QR_CODE"));

        shelf.start(AssestQRScannerActivity.class, scan);
        assertEquals("com.altelin.ignitor.media.MediaPlayer", next().getComponent().getClassName());
    }

    @Test
    public void aCodeOfABookNotOnTheDeviceYetSaysSo() throws Exception {
        // no book on the device yet: its package removed (as the shelf's Update does), the books folder with it
        File books = new File("/data/data/com.b2c.cengage/books");
        AssetManager.getInstance().deleteBookPackage(TestBook.ID);
        TestBackend.idleUntil(() -> !new File(books, TestBook.ID).exists() && books.delete());
        AssestQRScannerActivity scanner = shelf.start(AssestQRScannerActivity.class,
                new Intent(app, AssestQRScannerActivity.class).putExtra("QR_CODE", "MTH8-CH01-VIDEO")).get();
        TestBackend.idleUntil(() -> ShadowLog.getLogsForTag("AssestQRScannerActivity").stream()
                .anyMatch(log -> log.msg.equals("launchAsset: bookInfo not available.")));
        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(books.exists());
    }

    private Intent next() throws Exception {
        Intent[] started = new Intent[1];
        TestBackend.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        return started[0];
    }
}
