// Stand-in for leptonica's WriteFile (native in tess-two), done in Java.
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

public class WriteFile {

    public static Bitmap writeBitmap(Pix pixs) {
        return pixs.bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
