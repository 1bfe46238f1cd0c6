/*
 * Runnable that runs one cleanup of the given log cleaner; a JSONException from it is printed and
 * the thread ends without rethrowing.
 */
package com.alipay.b.a.a.d;

import org.json.JSONException;

final class CleanTask implements Runnable
{
    private final LogCleaner cleaner;

    CleanTask(LogCleaner cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public void run() {
        try {
            this.cleaner.clean();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
