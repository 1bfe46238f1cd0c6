/*
 * Opens the profile QR screen with text in the ENCODE_DATA extra, then decodes the shown bitmap
 * with ZXing to check that it round-trips. It also saves the image through the menu and checks the
 * file and the toast. Finally it checks that pausing and resuming never leave a recycled bitmap in
 * the ImageView.
 */
package com.dravefen.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dravefen.scan.activity.QrcodeProfileActivity;
import com.dravefen.scan.utils.Utils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class QrcodeProfileActivityTest {

    @Test
    public void showsIntentDataAsQrCodeAndSavesIt() throws Exception {
        String text = "http://shop.example/invite?code=42";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrcodeProfileActivity.class)
                .putExtra("ENCODE_DATA", text);
        ActivityController<QrcodeProfileActivity> controller = Robolectric.buildActivity(QrcodeProfileActivity.class, intent).setup();
        QrcodeProfileActivity activity = controller.get();

        // Reads the bitmap straight from the ImageView's drawable, as it is displayed.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrcode_view)).getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Binarising the pixels and decoding them must give back the exact text that was passed
        // in.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals(text, new QRCodeReader().decode(binary).getText());

        shadowOf(activity).clickMenuItem(R.id.qrcode_save);
        File file = new File(Utils.getImagePath() + "qrcode_me.jpg");
        // The save must write a non-empty file to the image folder under the fixed name.
        assertTrue(file.length() > 0);
        assertEquals("图片已保存至" + file.getPath(), ShadowToast.getTextOfLatestToast());

        // Paused under a dialog, the screen may still redraw: it must not show the freed bitmap.
        ImageView view = activity.findViewById(R.id.qrcode_view);
        controller.pause();
        // While paused, the view may hold no drawable, but any bitmap it does hold must still be
        // usable.
        assertTrue(view.getDrawable() == null || !((BitmapDrawable) view.getDrawable()).getBitmap().isRecycled());
        controller.resume();
        // After resuming, the view must again show a bitmap that has not been recycled.
        assertFalse(((BitmapDrawable) view.getDrawable()).getBitmap().isRecycled());
    }
}
