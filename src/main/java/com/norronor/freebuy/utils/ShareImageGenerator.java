/*
 * Draws a share picture off the UI thread: it builds the invite URL from the base URL resource and
 * the application's encryption code, encodes it as a 480-pixel QR code, draws two centered text
 * lines above it on a white 600x800 bitmap and saves that as a PNG. The listener is always called
 * back once on the UI thread, with the saved file, or null when encoding fails. createQrCode can
 * also be used on its own.
 */
package com.norronor.freebuy.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the share picture: the share text above the user's invite QR code, saved as a PNG.
 */
public class ShareImageGenerator {

    private Activity activity;
    private OnShareImageListener listener;

    public ShareImageGenerator(Activity activity, OnShareImageListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Draws and saves on a worker thread; the listener gets the file, or null on failure, on the
     * UI thread.
     */
    public void generate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The invite code comes from the application singleton, so it must be set before
                // generate runs.
                String url = activity.getString(R.string.base_url) + "webRegisterHtml.html?encryptionCode=" + ShopApplication.getInstance().getEncryptionCode();
                Bitmap qrcode = createQrCode(url, 480, 480);
                File file = null;
                // When encoding fails, file stays null and the drawing and saving are skipped, but
                // the listener is still called.
                if (qrcode != null) {
                    Bitmap image = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(image);
                    canvas.drawColor(Color.WHITE);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(48);
                    // Align.CENTER makes x the horizontal middle of the text, and 300 is half the
                    // 600-pixel width. The y values 100 and 160 are baselines.
                    canvas.drawText(activity.getString(R.string.app_name) + " 分享有礼", 300, 100, paint);
                    paint.setTextSize(32);
                    canvas.drawText("更多优惠等您咯", 300, 160, paint);
                    // The QR image spans x 60 to 540, centered because (600 - 480) / 2 = 60, and y
                    // 240 to 720, leaving 80 pixels below it.
                    canvas.drawBitmap(qrcode, 60, 240, null);
                    file = ImageSaver.saveBitmapPng(activity, image);
                }
                // A final copy is needed, because the inner Runnable cannot capture the reassigned
                // local file.
                final File result = file;
                // The callback is posted to the UI thread, so the listener can touch views
                // directly.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageGenerated(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null when the content cannot be encoded.
     */
    public Bitmap createQrCode(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII content be encoded, and margin 1 keeps the quiet zone to one module
        // instead of the wider default.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row, so point (x, y) sits at y * width + x; with width 480,
            // point (5, 2) is index 965.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface OnShareImageListener {

        void onImageGenerated(File image);
    }
}
