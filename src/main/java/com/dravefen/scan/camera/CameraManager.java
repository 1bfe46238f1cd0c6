/*
 * A single instance, replaced on each init, holds the screen size and the open camera. openDriver
 * must run before startPreview, stopPreview, requestPreviewFrame or getFramingRectInPreview, which
 * use the camera or its preview size; closeDriver releases it. Each requestPreviewFrame arms a
 * one-shot callback that posts one frame to the given handler and then forgets the handler.
 */
package com.dravefen.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.dravefen.scan.bean.PlanarYUVLuminanceSource;
import com.dravefen.scan.framwork.ScanConfiguration;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理: 打开后置相机, 竖屏预览, 按需取一帧预览数据
 */
public final class CameraManager {

    /**
     * Set by init; get returns null until init has run.
     */
    private static CameraManager cameraManager;

    private final ScanConfiguration configuration;
    /**
     * Filled once in the constructor from the default display, in pixels.
     */
    private final Point screenResolution = new Point();
    private Point cameraResolution;
    private Camera camera;
    private Handler previewHandler;
    private int previewMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewHandler != null) {
                // arg1 and arg2 carry the preview width and height with the raw frame; clearing
                // the handler keeps a later frame from being sent.
                previewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                previewHandler = null;
            }
        }
    };

    private CameraManager(Context context, ScanConfiguration configuration) {
        this.configuration = configuration;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenResolution);
    }

    public static void init(Context context, ScanConfiguration configuration) {
        cameraManager = new CameraManager(context, configuration);
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // Camera.open() with no id opens the first back-facing camera and returns null when there
        // is none.
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("no back-facing camera");
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only when supported; otherwise the default focus mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // The preview size is read but never set here, so it is the camera's default.
        Camera.Size size = parameters.getPreviewSize();
        cameraResolution = new Point(size.width, size.height);
        // 竖屏显示, 预览帧仍为横向
        camera.setDisplayOrientation(90);
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        // The handler is cleared and the callback removed, so a frame delivered late is dropped.
        previewHandler = null;
        camera.setOneShotPreviewCallback(null);
        camera.stopPreview();
    }

    /**
     * 下一帧预览数据以message(what, 宽, 高, data)发给handler
     */
    public void requestPreviewFrame(Handler handler, int message) {
        previewHandler = handler;
        previewMessage = message;
        // A one-shot callback fires for one frame only, so each decode attempt needs a new
        // request.
        camera.setOneShotPreviewCallback(previewCallback);
    }

    public Rect getFramingRect() {
        return configuration.getFramingRect(screenResolution);
    }

    public Rect getFramingRectInPreview() {
        return configuration.getFramingRectInPreview(getFramingRect(), screenResolution, cameraResolution);
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height, Rect rect) {
        // rect must be in preview-frame coordinates, as from getFramingRectInPreview, since it
        // crops the raw frame data.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height());
    }
}
