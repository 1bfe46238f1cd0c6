/*
 * A loading dialog whose content is a bare ProgressBar, using the translucent dialog style.
 * createDialog is the intended way to build one, because the constructor alone sets no content.
 */
package com.norronor.freebuy.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.norronor.freebuy.R;

/**
 * Loading dialog: a spinner on a dimmed, transparent window.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context, R.style.TranslucentDialog);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setContentView(new ProgressBar(context));
        // Only outside touches are blocked; the Dialog default still lets the back key cancel it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
