/*
 * Installs CrashHandler as the default handler for uncaught exceptions, then runs the
 * synchronized, empty-bodied prepare method on a new background thread.
 */
package com.norronor.freebuy.crash;

import android.app.Application;

public class CrashInitializer {
    public static void install(final Application application){
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(application));
        new Thread(new Runnable() {
            @Override
            public void run() {
                prepare(application);
            }
        }).start();
    }

    private synchronized static void prepare(Application application){
    }
}
