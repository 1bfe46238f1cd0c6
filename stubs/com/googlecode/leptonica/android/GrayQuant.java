// Stand-in for leptonica's GrayQuant (native in tess-two), done in Java.
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GrayQuant {

    /**
     * Pixels whose grey value is below thresh become black, the others white.
     */
    public static Pix pixThresholdToBinary(Pix pixs, int thresh) {
        int w = pixs.bitmap.getWidth();
        int h = pixs.bitmap.getHeight();
        int[] pixels = new int[w * h];
        pixs.bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int grey = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
            pixels[i] = grey < thresh ? Color.BLACK : Color.WHITE;
        }
        return new Pix(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
    }
}
