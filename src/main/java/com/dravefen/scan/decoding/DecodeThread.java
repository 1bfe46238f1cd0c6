/*
 * Hosts a DecodeHandler on its own looper thread. run prepares the looper, builds the handler and
 * only then releases the latch, so getHandler, called from another thread, blocks until the
 * handler exists before returning it.
 */
package com.dravefen.scan.decoding;

import android.os.Handler;
import android.os.Looper;

import com.dravefen.scan.framwork.BaseCaptureActivity;

import java.util.concurrent.CountDownLatch;

/**
 * handler所在的线程
 */
final class DecodeThread extends Thread {

    // bundle中存放数据的key
    public static final String BARCODE_BITMAP = "barcode_bitmap";
    // 该线程对应的捕获activity
    private final BaseCaptureActivity mCaptureActivity; // capture activity
    private final CountDownLatch mCountDownLatch; // count down latch
    private DecodeHandler mDecodeHandler;   // decode handler

    /**
     * 解码线程构造函数
     * @param activity
     */
    DecodeThread(BaseCaptureActivity activity) {
        mCaptureActivity = activity;
        mCountDownLatch = new CountDownLatch(1);
    }

    /**
     * 等待handler创建完成后返回该线程对应的handler
     * @return the handle
     */
    Handler getHandler() {
        try {
            // If interrupted, the wait ends early and mDecodeHandler may still be null.
            mCountDownLatch.await();
        } catch (InterruptedException e) {}
        return mDecodeHandler;
    }

    /**
     * 创建该线程对应的decode handler并进入消息循环
     */
    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare so the handler binds to this thread's looper; messages sent
        // before loop starts wait in its queue.
        mDecodeHandler = new DecodeHandler(mCaptureActivity);
        mCountDownLatch.countDown();
        Looper.loop();
    }

}
