/*
 * A dialog with a message and two buttons. The message can be set before or after the dialog is
 * shown, and each button first calls its optional listener and then dismisses the dialog.
 */
package com.norronor.freebuy.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norronor.freebuy.R;

/**
 * Confirm/cancel twin of UpdateDialog: each button runs its listener, then closes the dialog.
 */
public class MessageDialog extends Dialog implements View.OnClickListener {

    /**
     * Touches outside are ignored, so only a button or the back key closes the dialog.
     */
    public MessageDialog(Context context) {
        super(context, R.style.TranslucentDialog);
        setCanceledOnTouchOutside(false);
    }

    private TextView mMessage;
    private String mMessageStr;
    private View.OnClickListener mButtonListener;
    private View.OnClickListener mNegativeButtonListener;

    /**
     * Both buttons pass their own view to the listener, which can tell them apart by id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_done:
                if (mButtonListener != null)
                    mButtonListener.onClick(v);
                break;
            case R.id.action_cancel:
                if (mNegativeButtonListener != null)
                    mNegativeButtonListener.onClick(v);
                break;
        }
        // The dialog closes after any click, including when no listener is set.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show, so the views only exist from that point on.
        setContentView(R.layout.dialog_message);
        mMessage = (TextView) findViewById(R.id.message);
        // A message set before the first show was kept in mMessageStr and is applied here.
        mMessage.setText(mMessageStr);
        findViewById(R.id.action_cancel).setOnClickListener(this);
        findViewById(R.id.action_done).setOnClickListener(this);
    }

    public void setButtonListener(View.OnClickListener onClickListener) {
        mButtonListener = onClickListener;
    }

    public void setMessage(String message) {
        mMessageStr = message;
        // Before onCreate, mMessage is still null, so the text is only stored for onCreate to
        // apply.
        if (mMessage != null)
            mMessage.setText(mMessageStr);
    }

    public void setNegativeButtonListener(View.OnClickListener onClickListener) {
        mNegativeButtonListener = onClickListener;
    }
}
