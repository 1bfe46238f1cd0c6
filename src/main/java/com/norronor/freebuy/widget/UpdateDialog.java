/*
 * A modal dialog that shows a message with a confirm button and a cancel button, both handled by
 * its own onClick. setMessage may be called before or after onCreate, because the text is stored
 * and copied into the view once onCreate has found it.
 */
package com.norronor.freebuy.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norronor.freebuy.R;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    /**
     * The back key and taps outside are ignored, so the dialog closes only through the cancel
     * button or a dismiss call from elsewhere.
     */
    public UpdateDialog(Context context) {
        super(context, R.style.TranslucentDialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private TextView mMessage;
    private TextView mButton;
    private TextView mNegativeButton;
    private String mMessageStr;
    private View.OnClickListener mButtonListener;
    private View.OnClickListener mNegativeButtonListener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_done:
                // Confirm does not close the dialog; its listener must do so if that is wanted.
                if (mButtonListener != null)
                    mButtonListener.onClick(v);
                break;
            case R.id.action_cancel:
                if (mNegativeButtonListener != null)
                    mNegativeButtonListener.onClick(v);
                // The cancel listener runs before the dialog is cancelled.
                cancel();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_update_dialog);
        mMessage = (TextView) findViewById(R.id.message);
        mMessage.setText(mMessageStr);

        mNegativeButton = (TextView) findViewById(R.id.action_cancel);
        mNegativeButton.setOnClickListener(this);

        mButton = (TextView) findViewById(R.id.action_done);
        mButton.setOnClickListener(this);

        mNegativeButton.setOnClickListener(this);
    }

    public void setButtonListener(View.OnClickListener onClickListener) {
        mButtonListener = onClickListener;
    }

    public void setMessage(String message) {
        mMessageStr = message;
        // Before onCreate the view has not been found, so the message is only stored.
        if (mMessage != null)
            mMessage.setText(mMessageStr);
    }

    public void setNegativeButtonListener(View.OnClickListener onClickListener) {
        mNegativeButtonListener = onClickListener;
    }
}
