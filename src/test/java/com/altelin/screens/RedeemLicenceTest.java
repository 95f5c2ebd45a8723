package com.altelin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altelin.ignitor.QrScannerActivity;
import com.altelin.ignitor.R;
import com.altelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import device.QrCodeCamera;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** Redeem (side drawer): a licence key, typed or scanned, gives the signed-in user the book. */
@RunWith(RobolectricTestRunner.class)
public class RedeemLicenceTest {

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
    public void aTypedKeyGivesTheBookOnceAndAWrongKeyIsRefused() throws Exception {
        QrScannerActivity redeem = open();

        type(redeem, "MTH8", "4K2P", "9QZ");
        redeem.findViewById(R.id.submit_btn).performClick();
        assertEquals("Enter the complete 16 character code and then press submit", ShadowToast.getTextOfLatestToast());

        assertEquals("Invalid licence key. Please check the key and try again", submit(redeem, "ZZZZ", "4K2P", "9QZX", "7T3L"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(redeem).getResultCode());

        assertEquals("Mathematics for Grade 8 has been added to your bookshelf", submit(redeem, "mth8", "4k2p", "9qzx", "7t3l"));
        assertEquals(Activity.RESULT_OK, shadowOf(redeem).getResultCode());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.b2c.cengage.com.altelin.data.sync.all".equals(i.getAction())));

        assertEquals("You have already redeemed this licence key", submit(redeem, "MTH8", "4K2P", "9QZX", "7T3L"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(redeem).getResultCode());

        // OK on the reply goes home
        reply().findViewById(R.id.response_ok).performClick();
        assertEquals("com.altelin.ignitor.IgnitorHome", shadowOf(redeem).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScannedKeyIsShownThenRedeemed() throws Exception {
        Camera.CameraInfo backCamera = new Camera.CameraInfo();
        backCamera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, backCamera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QrScannerActivity redeem = open();

        redeem.findViewById(R.id.automatic_scanner).performClick();
        ZXingScannerView scanner = redeem.findViewById(R.id.scanner_view);
        TestBackend.idleUntil(() -> scanner.getChildCount() > 0); // the camera is open and previewing
        QrCodeCamera.pointAt(scanner, "SCI7-3H9M-5BXK-1Y8G");
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, redeem.findViewById(R.id.qr_submit_layout).getVisibility());
        assertEquals("SCI7-3H9M-5BXK-1Y8G", ((TextView) redeem.findViewById(R.id.result1)).getText().toString());
        redeem.findViewById(R.id.qr_submit_btn).performClick();
        assertEquals("General Science for Grade 7 has been added to your bookshelf", awaitReply());
    }

    private static QrScannerActivity open() {
        // as the side drawer's "Redeem" starts it
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.b2c.cengage", "com.altelin.ignitor.QrScannerActivity");
        return Robolectric.buildActivity(QrScannerActivity.class, intent).setup().get();
    }

    private static void type(Activity screen, String... parts) {
        int[] fields = {R.id.et1, R.id.et2, R.id.et3, R.id.et4};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(i < parts.length ? parts[i] : "");
        }
    }

    private static String submit(QrScannerActivity screen, String... parts) throws Exception {
        type(screen, parts);
        screen.findViewById(R.id.submit_btn).performClick();
        return awaitReply();
    }

    private static String awaitReply() throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        TestBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return ((TextView) reply().findViewById(R.id.portal_response)).getText().toString();
    }

    private static AlertDialog reply() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
