/*
 * Draws the scanner overlay: a mask over everything outside the camera framing rectangle, an
 * optional hint line under it, and the candidate points added through addPossibleResultPoint.
 * Points collect between draws and are cleared after each draw, and the view schedules its own
 * redraw of the frame area every 100 ms.
 */
package com.dravefen.scan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dravefen.scan.R;
import com.dravefen.scan.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描框: 框外半透明遮罩, 框下提示文字, 框内可能的结果点
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int resultPointColor;
    private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
    private String scanText;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.viewfinder_mask);
        resultPointColor = getResources().getColor(R.color.possible_result_points);
        paint.setTextAlign(Paint.Align.CENTER);
        // Sized at 16 scaled pixels, so the hint follows the user's font size setting.
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setScanText(String scanText) {
        this.scanText = scanText;
    }

    public synchronized void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(maskColor);
        // Four bands: full width above and below the frame, plus the strips to its left and right,
        // leaving the frame itself clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(Color.WHITE);
        if (scanText != null) {
            canvas.drawText(scanText, width / 2, frame.bottom + paint.getTextSize() * 2, paint);
        }

        paint.setColor(resultPointColor);
        // Locks the same monitor as addPossibleResultPoint, so the list cannot change while it is
        // iterated and cleared.
        synchronized (this) {
            for (ResultPoint point : possibleResultPoints) {
                // Point coordinates are offset by the frame's top-left corner, so they are treated
                // as relative to the frame.
                canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6, paint);
            }
            possibleResultPoints.clear();
        }
        // Only the frame area is invalidated; the mask and text outside it are not redrawn by this
        // loop.
        postInvalidateDelayed(100, frame.left, frame.top, frame.right, frame.bottom);
    }
}
