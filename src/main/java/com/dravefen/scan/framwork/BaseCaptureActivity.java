/*
 * Camera setup follows the preview surface: onResume opens the camera at once if the surface
 * exists, or waits for surfaceCreated; onPause stops decoding and closes the camera. Opening the
 * camera creates the CaptureActivityHandler, which starts preview and decoding. Subclasses supply
 * the scan configuration, the frame decode, language and data options, and the check that accepts
 * a decoded text.
 */
package com.dravefen.scan.framwork;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.dravefen.scan.R;
import com.dravefen.scan.camera.CameraManager;
import com.dravefen.scan.decoding.CaptureActivityHandler;
import com.dravefen.scan.decoding.DecodeHandler;
import com.dravefen.scan.widget.ViewfinderView;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.IOException;

/**
 * 扫描界面基类: 相机预览, 扫描框, 把预览帧交给子类解码
 */
public abstract class BaseCaptureActivity extends Activity implements SurfaceHolder.Callback {

    private CaptureActivityHandler mHandler;
    private ViewfinderView mViewfinderView;
    private boolean hasSurface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_capture);
        // CameraManager is set up here, before any camera call in onResume or surfaceCreated.
        CameraManager.init(getApplication(), getScanConfiguration());
        mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        mViewfinderView.setScanText(getScanConfiguration().getScanText(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // When the surface already exists, surfaceCreated will not come again, so the camera is
        // opened here.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler quits before closeDriver, because quitSynchronously still calls stopPreview
        // on the open camera.
        if (mHandler != null) {
            mHandler.quitSynchronously();
            mHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // onPause clears the handler, so each open after a pause makes a new one.
        if (mHandler == null) {
            mHandler = new CaptureActivityHandler(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps a repeated callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is reset; the camera itself is closed in onPause.
        hasSurface = false;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public ViewfinderView getViewfinderView() {
        return mViewfinderView;
    }

    /**
     * 解码成功: 提示音, 把结果返回给启动者并关闭
     */
    public void handleDecode(Bundle bundle) {
        // create returns null when the sound can't be loaded; the player releases itself when the
        // beep ends.
        MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
        // The decode bundle, including key.result.text, goes back to the caller as intent extras.
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    /**
     * Decodes one preview frame of the given size, reporting the outcome through the listener.
     */
    public abstract void decode(byte[] data, int width, int height, TessBaseAPI baseAPI, DecodeHandler.DecodeListener listener);

    public abstract String getCaptureLang();

    public abstract boolean isNeedTessData();

    public abstract ScanConfiguration getScanConfiguration();

    /**
     * Checks each decoded text; false makes the handler request another frame.
     */
    public abstract boolean isResultCorrect(String decodeText);
}
