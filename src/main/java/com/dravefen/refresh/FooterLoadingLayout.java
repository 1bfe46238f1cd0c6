/*
 * A load-more footer for a refresh list. It inflates layout_load_footer as its loading view and
 * maps each LoadingLayout state to a hint text and a progress visibility. onStateChanged first
 * hides the progress image and makes the hint invisible, then passes control to LoadingLayout;
 * each state hook here shows only what its state needs.
 */
package com.dravefen.refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class FooterLoadingLayout extends LoadingLayout {
    private ImageView mProgressBar;
    private TextView mHintView;

    public FooterLoadingLayout(Context context) {
        super(context);
        init(context);
    }

    public FooterLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mProgressBar = (ImageView) findViewById(R.id.pull_to_load_footer_progressbar);
        mHintView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);

        ((AnimationDrawable) mProgressBar.getBackground()).start();

        // Applying RESET at creation puts the push-up hint text in place from the start.
        setState(State.RESET);
    }

    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        return LayoutInflater.from(context).inflate(R.layout.layout_load_footer, null, false);
    }

    @Override
    public int getContentSize() {
        View view = findViewById(R.id.pull_to_load_footer_content);
        if (null != view) {
            return view.getHeight();
        }

        // Used before layout or when the content view is absent: 40 dp in pixels, for example 120
        // px at a density of 3.0.
        return (int) (getResources().getDisplayMetrics().density * 40);
    }

    @Override
    protected void onNoMoreData() {
        mHintView.setVisibility(View.VISIBLE);
        mHintView.setText(R.string.push_no_more_msg);
    }

    @Override
    protected void onPullToRefresh() {
        mHintView.setVisibility(View.VISIBLE);
        mHintView.setText(R.string.push_up_text);
    }

    @Override
    protected void onRefreshing() {
        mProgressBar.setVisibility(View.VISIBLE);
        mHintView.setVisibility(View.VISIBLE);
        mHintView.setText(R.string.push_loading_more);
    }

    @Override
    protected void onReleaseToRefresh() {
        mHintView.setVisibility(View.VISIBLE);
        mHintView.setText(R.string.pull_ready_refresh);
    }

    @Override
    protected void onReset() {
        // Only the text is reset here; unlike the other hooks, the hint's visibility is left
        // unchanged.
        mHintView.setText(R.string.push_up_text);
    }

    /**
     * The footer has no label for this, so the call has no effect.
     */
    @Override
    public void setLastUpdatedLabel(CharSequence label) {
    }

    @Override
    protected void onStateChanged(State curState, State oldState) {
        mProgressBar.setVisibility(View.GONE);
        mHintView.setVisibility(View.INVISIBLE);

        super.onStateChanged(curState, oldState);
    }

}
