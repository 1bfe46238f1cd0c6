/*
 * Checks the scanning flow end to end. The test opens the capture activity, sends the camera a
 * synthetic preview frame that holds a QR code, and waits for the result activity to be started.
 * It then checks that this result activity shows the encoded text. nv21Frame builds the frame so
 * the code lands inside the framing rectangle once the decoder has rotated it.
 */
package com.dravefen.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import com.dravefen.scan.activity.QrcodeCaptureActivity;
import com.dravefen.scan.activity.QrcodeResultActivity;
import com.dravefen.scan.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QrcodeCaptureActivityTest {

    @Test
    public void cameraFrameWithQrCodeShowsItsText() throws Exception {
        String text = "http://shop.example/invite?code=42";
        ActivityController<QrcodeCaptureActivity> controller = Robolectric.buildActivity(QrcodeCaptureActivity.class).setup();
        QrcodeCaptureActivity activity = controller.get();
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
        // The surface callback is called directly, using the preview view's own holder.
        activity.surfaceCreated(preview.getHolder());

        // Reads the manager's private camera field so the frame can match its preview size.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = nv21Frame(text, size.width, size.height, CameraManager.get().getFramingRectInPreview());
        // Feeds the frame to the preview callback the activity registered.
        shadowOf(camera).invokePreviewCallback(frame);

        // DecodeThread answers on the main looper.
        Intent next = null;
        // Polls up to 100 times at 50 ms, about five seconds, idling the main looper each time so
        // the decode reply is handled.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        controller.pause();
        assertEquals(QrcodeResultActivity.class.getName(), next.getComponent().getClassName());
        // After passing the result on, the capture screen must be finishing.
        assertTrue(activity.isFinishing());
        QrcodeResultActivity result = Robolectric.buildActivity(QrcodeResultActivity.class, next).setup().get();
        assertEquals(text, ((TextView) result.findViewById(R.id.result_text)).getText().toString());
    }

    /**
     * A landscape NV21 frame that, after DecodeHandler's clockwise turn, holds the code at rect.
     */
    private static byte[] nv21Frame(String text, int width, int height, Rect rect) throws Exception {
        // A square code of the shorter side fits inside the framing rectangle.
        int side = Math.min(rect.width(), rect.height());
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 stores a full-size luminance plane followed by chroma at half resolution in both
        // directions, so the frame holds 1.5 bytes per pixel.
        byte[] frame = new byte[width * height * 3 / 2];
        // A value of 128 makes the chroma neutral; the luminance plane is overwritten below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Clockwise rotation sends frame pixel (x, y) to (height - 1 - y, x); for example,
                // with height 480 and the rectangle at left 100, top 200, frame pixel (200, 379)
                // maps to code module (0, 0).
                int qx = height - 1 - y - rect.left;
                int qy = x - rect.top;
                boolean dark = qx >= 0 && qy >= 0 && qx < side && qy < side && qr.get(qx, qy);
                // Dark modules become black luminance and everything else white, so only the code
                // stands out.
                frame[y * width + x] = dark ? 0 : (byte) 255;
            }
        }
        return frame;
    }
}
