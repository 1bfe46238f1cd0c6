/*
 * Fills an AutoGridView with one child view per position and reports clicks on those children as
 * item clicks. As written, getCount returns 0 and getView returns null, so children are built only
 * where a subclass overrides them. notifyCustomListView attaches the target and builds at once;
 * notifyDataSetChanged rebuilds only after that.
 */
package com.norronor.freebuy.widget.autogrid;

import android.view.View;
import android.widget.AdapterView;

/**
 * 动态添加View或者Item
 *
 */
public class AutoGridAdapter {

    private String TAG = AutoGridAdapter.class.getSimpleName();

    private AutoGridView mAutoGridView;

    /**
     * The position comes from the tag set in rebuildViews. A null parent and an id of -1
     * are passed, so listeners must not rely on them.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Integer) {
                Integer position = (Integer) v.getTag();
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(
                            null, v, position, -1);
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    private AdapterView.OnItemLongClickListener mItemLongClickListener;

    public int getCount() {
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position) {
        return null;
    }

    public void notifyCustomListView(AutoGridView autoGridView) {
        mAutoGridView = autoGridView;
        rebuildViews();
    }


    public void notifyDataSetChanged() {
        if (mAutoGridView != null) {
            mAutoGridView.setAddChildType(true);
            rebuildViews();
        }
    }

    /** 移除全部子View后按位置重新添加,位置记在tag中供点击回调使用 */
    private final void rebuildViews() {
        mAutoGridView.removeAllViews();
        for (int i = 0; i < this.getCount(); i++) {
            // getView must return a non-null view for every position below getCount, or setTag
            // throws.
            View v = this.getView(i);
            // The index is the tag the click listener reads: the third child gets 2, and a click
            // on it reports position 2.
            v.setTag(i);
            v.setOnClickListener(mClickListener);
            mAutoGridView.addView(v, i);
        }
    }
}
