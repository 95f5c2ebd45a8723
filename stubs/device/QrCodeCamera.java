package device;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Stands in for the device's camera held over a printed QR code (the camera is a device, not
 * had here). pointAt renders the text as a QR code in the middle of a camera preview frame (NV21:
 * the picture's brightness, then neutral colour) and hands that frame to the scanner view the way
 * the camera does (Camera.PreviewCallback.onPreviewFrame, with a camera whose preview size is the
 * frame's). The served scanner (me.dm7 ZXingScannerView) then decodes the frame itself and gives
 * the text to the screen's result handler on the main thread. The scanner must have started its
 * camera (startCamera), as it does on the screens.
 */
public final class QrCodeCamera {

    private QrCodeCamera() {
    }

    public static void pointAt(ZXingScannerView scanner, String text) {
        // The camera's picture fills the scanner's view, so its preview is the view's size.
        int width = scanner.getWidth(), height = scanner.getHeight();
        Camera camera = Camera.open();
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width, height);
            camera.setParameters(parameters);
            scanner.onPreviewFrame(frame(text, width, height), camera);
        } finally {
            camera.release();
        }
    }

    /** An NV21 frame: white paper with the QR code of text in the middle (over half its height). */
    static byte[] frame(String text, int width, int height) {
        int size = Math.min(width, height) * 3 / 5;
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            throw new IllegalArgumentException("no QR code for " + text, e);
        }
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cx = x - left, cy = y - top;
                boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }
}
