package com.norronor.freebuy.utils;

import android.os.Looper;
import android.widget.Toast;

import com.norronor.freebuy.ShopApplication;

/**
 * Shows toasts from any thread, including a crashing main thread: each toast gets its own looper
 * thread.
 */
public class ToastUtil {

    private static final ToastUtil instance = new ToastUtil();

    public static ToastUtil getInstance() {
        return instance;
    }

    public void show(final int resId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(ShopApplication.getInstance(), resId, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }).start();
    }
}
