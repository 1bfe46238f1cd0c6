/*
 * Base for a loading indicator view: the subclass builds its content view once in the constructor,
 * and setState turns each state change into one of five callbacks.
 */
package com.dravefen.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class LoadingLayout extends FrameLayout {

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, NO_MORE_DATA
    }

    private State mCurState;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // createLoadingView runs inside the superclass constructor, before subclass field
        // initializers, so it must not rely on subclass fields.
        addView(createLoadingView(context, attrs), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setState(State state) {
        // Setting the same state again does nothing; mCurState starts null, so the first call
        // always fires a callback.
        if (mCurState != state) {
            State oldState = mCurState;
            mCurState = state;
            onStateChanged(state, oldState);
        }
    }

    protected void onStateChanged(State curState, State oldState) {
        // Only the new state picks the callback; oldState is passed along for overriders.
        switch (curState) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case REFRESHING:
                onRefreshing();
                break;
            case NO_MORE_DATA:
                onNoMoreData();
                break;
        }
    }

    protected abstract View createLoadingView(Context context, AttributeSet attrs);

    public abstract int getContentSize();

    public abstract void setLastUpdatedLabel(CharSequence label);

    protected abstract void onReset();

    protected abstract void onPullToRefresh();

    protected abstract void onReleaseToRefresh();

    protected abstract void onRefreshing();

    protected abstract void onNoMoreData();
}
