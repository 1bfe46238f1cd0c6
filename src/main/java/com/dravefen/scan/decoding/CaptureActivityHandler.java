/*
 * Drives the decode loop: each request sends one preview frame to the decode thread, and a failed
 * or rejected result asks for the next frame, until an accepted result goes to the activity.
 */
package com.dravefen.scan.decoding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dravefen.scan.R;
import com.dravefen.scan.camera.CameraManager;
import com.dravefen.scan.framwork.BaseCaptureActivity;

/**
 * 捕获activity的handler: 启动解码线程与预览, 处理解码结果
 */
public final class CaptureActivityHandler extends Handler {

    private final BaseCaptureActivity mCaptureActivity;
    private final DecodeThread mDecodeThread;

    public CaptureActivityHandler(BaseCaptureActivity activity) {
        mCaptureActivity = activity;
        mDecodeThread = new DecodeThread(activity);
        mDecodeThread.start();
        // Preview starts before the first request, since the frame callback fires only while
        // previewing.
        CameraManager.get().startPreview();
        requestDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            Bundle bundle = message.getData();
            // A text the activity rejects is treated like a failure and scanning goes on.
            if (mCaptureActivity.isResultCorrect(bundle.getString("key.result.text"))) {
                mCaptureActivity.handleDecode(bundle);
                return;
            }
            requestDecode();
        } else if (message.what == R.id.decode_failed) {
            requestDecode();
        }
    }

    private void requestDecode() {
        CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
    }

    /**
     * 停止预览, 结束解码线程并丢弃未处理的结果
     */
    public void quitSynchronously() {
        CameraManager.get().stopPreview();
        Message.obtain(mDecodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            // join waits for the decode thread to end after quit, so results it posted earlier are
            // all queued before being removed below.
            mDecodeThread.join();
        } catch (InterruptedException e) {
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
