/*
 * Called by RefreshRecyclerView when the load-more footer comes into view.
 */
package com.dravefen.refresh;

public interface OnNextPageListener {
    void onNextPage();
}
