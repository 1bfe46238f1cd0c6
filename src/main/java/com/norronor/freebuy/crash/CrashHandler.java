/*
 * Handles any uncaught exception by showing an error toast, waiting one second, then ending the
 * app through ActivityStack.exitApp with code 1.
 */
package com.norronor.freebuy.crash;

import android.content.Context;

import com.norronor.freebuy.R;
import com.norronor.freebuy.utils.ToastUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    public CrashHandler(Context context) {
        this.context = context;
    }
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ToastUtil.getInstance().show(R.string.error_app_exception);

        try {
            // The pause gives the toast time to appear before the process is killed.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ActivityStack.exitApp(1);
    }

}
