package com.norronor.freebuy.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Empty/error state of a list: an icon above a message. The whole view is clickable, so a click
 * listener can retry the load.
 */
public class EmptyView extends LinearLayout {
    private ImageView mIcon;
    private TextView mText;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mText = new TextView(context);
        mText.setTextColor(0xFF999999);
        mText.setTextSize(14);
        mText.setGravity(Gravity.CENTER);
        mText.setPadding(0, (int) (getResources().getDisplayMetrics().density * 12), 0, 0);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEmptyDrawable(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    public void setEmptyText(String text) {
        mText.setText(text);
    }

    public void bindEmpty(String message) {
        mIcon.setVisibility(View.VISIBLE);
        setEmptyText(message);
    }

    /**
     * An error shows only its message, without the empty icon.
     */
    public void bindError(String message) {
        mIcon.setVisibility(View.GONE);
        setEmptyText(message);
    }
}
