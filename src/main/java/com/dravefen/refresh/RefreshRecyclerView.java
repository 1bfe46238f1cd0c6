/*
 * setAdapter wraps the given adapter and appends the footer; setLayoutManager and setAdapter each
 * reapply the span lookup, so they may be called in either order. mLoadingMore blocks repeat
 * requests from onNextPage until refreshComplete, and the footer state follows the load-more flag.
 */
package com.dravefen.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Pull-to-refresh list: a RecyclerView inside a SwipeRefreshLayout, with a load-more footer after
 * the rows. When the footer scrolls into view and load-more is enabled, the next page is asked for
 * once; refreshComplete ends both the pull refresh and the page load.
 */
public class RefreshRecyclerView extends SwipeRefreshLayout {
    private RecyclerView mRecyclerView;
    private HeaderRecyclerViewAdapter mAdapter;
    private FooterLoadingLayout mFooterView;
    private OnNextPageListener mOnNextPageListener;
    private boolean mLoadMoreEnable;
    /**
     * Set when a page request starts and cleared only by refreshComplete.
     */
    private boolean mLoadingMore;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFooterView = new FooterLoadingLayout(context);
        // RecyclerView layout params let the footer be attached as an item view, full width and as
        // tall as its content.
        mFooterView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires when the last position, the footer, is visible and no pull refresh or page
                // load is running; with 10 rows the wrapper holds 11 items, so it needs last
                // visible == 10.
                if (mLoadMoreEnable && !mLoadingMore && !isRefreshing() && mOnNextPageListener != null
                        && mAdapter != null && getLastVisiblePosition() == mAdapter.getItemCount() - 1) {
                    // Set before calling the listener, so scroll events during or after the call
                    // do not request again.
                    mLoadingMore = true;
                    mFooterView.setState(LoadingLayout.State.REFRESHING);
                    mOnNextPageListener.onNextPage();
                }
            }
        });
    }

    private int getLastVisiblePosition() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // For any other layout manager this stays -1, which never matches because the footer makes
        // the count at least 1, so no page is requested.
        int last = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Staggered grids give one last position per span; the largest is used.
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
        }
        return last;
    }

    /**
     * Grid managers get a HeaderSpanSizeLookup, so the footer spans the whole row.
     */
    private void applySpanSizeLookup() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // With no adapter or no grid manager yet this does nothing, and the later setter applies
        // the lookup.
        if (mAdapter == null) {
            return;
        }
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            grid.setSpanSizeLookup(new HeaderSpanSizeLookup(mAdapter, grid.getSpanCount()));
        } else if (layoutManager instanceof ExStaggeredGridLayoutManager) {
            ExStaggeredGridLayoutManager grid = (ExStaggeredGridLayoutManager) layoutManager;
            grid.setSpanSizeLookup(new HeaderSpanSizeLookup(mAdapter, grid.getSpanCount()));
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
        applySpanSizeLookup();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The lookup is applied to the new wrapper before the RecyclerView receives it.
        mAdapter = new HeaderRecyclerViewAdapter(adapter);
        mAdapter.addFooterView(mFooterView);
        applySpanSizeLookup();
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setOnNextPageListener(OnNextPageListener listener) {
        mOnNextPageListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        // The footer shows RESET when enabled and NO_MORE_DATA when not.
        mFooterView.setState(enable ? LoadingLayout.State.RESET : LoadingLayout.State.NO_MORE_DATA);
    }

    public void refreshComplete() {
        setRefreshing(false);
        mLoadingMore = false;
        // Reapplying the current flag moves the footer out of REFRESHING back to RESET or
        // NO_MORE_DATA.
        setLoadMoreEnable(mLoadMoreEnable);
    }
}
