/*
 * Computes the square scanning frame for the QR scanner, centred on the screen, and maps it into
 * camera preview coordinates.
 */
package com.dravefen.scan.activity;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.dravefen.scan.R;
import com.dravefen.scan.framwork.ScanConfiguration;

public class QrcodeScanConfiguration implements ScanConfiguration {

    private static final int MIN_FRAME_WIDTH = 240;
    private static final int MIN_FRAME_HEIGHT = 240;
    private static final int MAX_FRAME_WIDTH = 740;
    private static final int MAX_FRAME_HEIGHT = 740;

    @Override
    public Rect getFramingRect(Point screenResolution) {
        // Each side is five sixths of the screen, clamped to 240 to 740, and the square uses the
        // smaller side. Example: a 1080 by 1920 screen gives 900 and 1600, both clamped to 740, so
        // the frame is Rect(170, 590, 910, 1330).
        int width = screenResolution.x * 5 / 6;
        if (width < MIN_FRAME_WIDTH) {
            width = MIN_FRAME_WIDTH;
        } else if (width > MAX_FRAME_WIDTH) {
            width = MAX_FRAME_WIDTH;
        }
        int height = screenResolution.y * 5 / 6;
        if (height < MIN_FRAME_HEIGHT) {
            height = MIN_FRAME_HEIGHT;
        } else if (height > MAX_FRAME_HEIGHT) {
            height = MAX_FRAME_HEIGHT;
        }

        int rectSize = Math.min(width, height);
        int leftOffset = (screenResolution.x - rectSize) / 2;
        int topOffset = (screenResolution.y - rectSize) / 2;

        return new Rect(leftOffset, topOffset, leftOffset + rectSize, topOffset + rectSize);
    }

    @Override
    public String getScanText(Context context) {
        return context.getString(R.string.scan_qrcode_card_text);
    }

    @Override
    public Rect getFramingRectInPreview(Rect rect, Point screenResolution, Point cameraResolution) {
        Rect newRect = new Rect(rect);
        // The axes are swapped: x is scaled by screen height over camera width and y by screen
        // width over camera height, which suits a camera resolution given with its axes turned
        // relative to the screen. With a 1080x1920 screen and a 1920x1080 camera, the rectangle
        // comes back unchanged.
        newRect.left = rect.left * screenResolution.y / cameraResolution.x;
        newRect.right = rect.right * screenResolution.y / cameraResolution.x;
        newRect.top = rect.top * screenResolution.x / cameraResolution.y;
        newRect.bottom = rect.bottom * screenResolution.x / cameraResolution.y;
        return newRect;
    }
}
