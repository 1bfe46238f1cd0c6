// Stand-in for leptonica's Pix (native in tess-two): an image held as an Android Bitmap.
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

public class Pix {

    final Bitmap bitmap;

    Pix(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
