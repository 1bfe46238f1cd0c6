/*
 * Finishes the given activity when a dialog is cancelled, when a dialog button is clicked, or when
 * run directly, for example after being posted as a Runnable.
 */
package com.dravefen.scan.decoding;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 关闭该界面的listener
 */
public final class FinishListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Runnable
{

    private final Activity activityToFinish;

    public FinishListener(Activity activity)
    {
        activityToFinish = activity;
    }

    public void onCancel(DialogInterface dialogInterface)
    {
        run();
    }

    public void onClick(DialogInterface dialogInterface, int which)
    {
        run();
    }

    public void run()
    {
        activityToFinish.finish();
    }

}
