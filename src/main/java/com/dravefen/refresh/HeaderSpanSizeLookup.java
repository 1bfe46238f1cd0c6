/*
 * A span lookup that gives the adapter's header and footer positions the full span size passed in
 * and every other position one span; with a span size of 3, a header takes 3 and an item takes 1.
 */
package com.dravefen.refresh;

import android.support.v7.widget.GridLayoutManager;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private HeaderRecyclerViewAdapter adapter;
    private int mSpanSize = 1;
    public HeaderSpanSizeLookup(HeaderRecyclerViewAdapter adapter, int spanSize) {
        super();
        this.adapter = adapter;
        mSpanSize = spanSize;
    }
    @Override
    public int getSpanSize(int position) {
        return (adapter.isHeader(position) || adapter.isFooter(position)) ? mSpanSize : 1;
    }

}
