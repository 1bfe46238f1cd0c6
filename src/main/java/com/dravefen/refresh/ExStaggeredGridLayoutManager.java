/*
 * A staggered grid layout manager that uses a GridLayoutManager span lookup to decide which items
 * stretch across every column. Before each measure pass, each item whose looked-up size is above 1
 * is fetched from the recycler and marked full-span. setSpanSizeLookup must be called before the
 * first measure, because onMeasure uses the lookup without a null check.
 */
package com.dravefen.refresh;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    private final String TAG = this.getClass().getSimpleName();
    GridLayoutManager.SpanSizeLookup mSpanSizeLookup;

    public ExStaggeredGridLayoutManager(int spanCount,
                                        int orientation) {
        super(spanCount, orientation);
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return mSpanSizeLookup;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler,
                          RecyclerView.State state, int widthSpec, int heightSpec) {
        // Visits every item on each measure and binds a view for each wide one; an exception for
        // one position is printed and that position skipped.
        for (int i = 0; i < getItemCount(); i++) {
            int spanSize = mSpanSizeLookup.getSpanSize(i);
            if (spanSize > 1) {
                View view = null;
                try {
                    view = recycler.getViewForPosition(i);
                    if (view != null) {
                        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                        layoutParams.setFullSpan(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup mSpanSizeLookup) {
        this.mSpanSizeLookup = mSpanSizeLookup;
    }
}
