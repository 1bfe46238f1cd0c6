// Stand-in for leptonica's ReadFile (native in tess-two), done in Java.
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

public class ReadFile {

    public static Pix readBitmap(Bitmap bmp) {
        return new Pix(bmp.copy(Bitmap.Config.ARGB_8888, false));
    }
}
