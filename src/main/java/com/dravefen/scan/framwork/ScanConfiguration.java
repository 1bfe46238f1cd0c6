/*
 * Supplies the scan box in screen coordinates, the same box in preview-frame coordinates, and its
 * hint text.
 */
package com.dravefen.scan.framwork;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * 扫描框配置
 */
public interface ScanConfiguration {

    Rect getFramingRect(Point screenResolution);

    String getScanText(Context context);

    Rect getFramingRectInPreview(Rect rect, Point screenResolution, Point cameraResolution);
}
