/*
 * Hierarchy is SwipeRefreshLayout, NestedScrollView, then a vertical LinearLayout whose first
 * child is the footer. No scroll trigger for next pages exists here; the footer is only shown or
 * hidden.
 */
package com.dravefen.refresh;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh ScrollView: content added by addRefreshView is stacked above a load-more footer
 * that shows only while load-more is enabled.
 */
public class RefreshScrollView extends SwipeRefreshLayout {
    private LinearLayout mContainer;
    private FooterLoadingLayout mFooterView;

    public RefreshScrollView(Context context) {
        this(context, null);
    }

    public RefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        NestedScrollView scrollView = new NestedScrollView(context);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFooterView = new FooterLoadingLayout(context);
        mContainer.addView(mFooterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addRefreshView(View view) {
        // Index childCount - 1 is the footer's slot, so each view lands after earlier ones and
        // above the footer; with the footer alone the index is 0.
        mContainer.addView(view, mContainer.getChildCount() - 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setLoadMoreEnable(boolean enable) {
        mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void refreshComplete() {
        // Only the pull indicator stops; the footer's state and visibility stay as they are.
        setRefreshing(false);
    }
}
