/*
 * Builds the text to encode from an intent once, in the constructor, then renders it on demand as
 * a black-and-white QR bitmap of the requested size. The ENCODE_DATA extra is read as a Bundle
 * first and only as a plain string when no Bundle is found, so a contact Bundle takes precedence.
 * Call encodeAsBitmap after construction; it can return null and can throw WriterException.
 */
package com.dravefen.scan.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * 把intent中的数据编码为二维码图片: ENCODE_DATA为文本, 或为联系人(name, phone, email)的Bundle,
 * 联系人按useVCard编码为vCard或MECARD
 */
public final class QRCodeEncoder {

    private final int dimension;
    private final String contents;

    public QRCodeEncoder(Activity activity, Intent intent, int dimension, boolean useVCard) {
        this.dimension = dimension;
        // getBundleExtra returns null when the extra is missing or holds a string, which sends
        // plain text to the string branch.
        Bundle contact = intent.getBundleExtra("ENCODE_DATA");
        if (contact == null) {
            contents = intent.getStringExtra("ENCODE_DATA");
        } else if (useVCard) {
            contents = "BEGIN:VCARD\nVERSION:3.0\nN:" + contact.getString("name", "") + "\nTEL:" + contact.getString("phone", "")
                    + "\nEMAIL:" + contact.getString("email", "") + "\nEND:VCARD\n";
        } else {
            // Missing fields become empty strings; e.g. name "A", phone "1" and no email give
            // MECARD:N:A;TEL:1;EMAIL:;;.
            contents = "MECARD:N:" + contact.getString("name", "") + ";TEL:" + contact.getString("phone", "")
                    + ";EMAIL:" + contact.getString("email", "") + ";;";
        }
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        if (contents == null || contents.length() == 0) {
            return null;
        }
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
        // The matrix size is read back rather than assumed to equal dimension.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: with width 200, module (3, 2) lands at index 2 *
                // 200 + 3 = 403.
                pixels[y * width + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
