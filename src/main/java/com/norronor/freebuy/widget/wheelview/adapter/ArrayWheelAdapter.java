/*
 * Supplies the rows of a WheelView from a list. Each row is a single-line, centred TextView
 * showing String.valueOf of its item. Each row is given WheelView's item height so that the
 * wheel's padding and centring arithmetic line up with the rows. setData swaps the list and
 * notifies the wheel.
 */
package com.norronor.freebuy.widget.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norronor.freebuy.widget.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a WheelView: one centred text line per item, showing its toString().
 */
public class ArrayWheelAdapter<T> extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty, so the count is 0 until setData is called.
     */
    private List<T> mList = new ArrayList<>();

    public ArrayWheelAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<T> list) {
        // The given list itself is kept, so later changes to it appear after the next notify.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row; a new row is set up only when there is none.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(WheelView.TEXT_SIZE);
            textView.setSingleLine();
            // The fixed height must equal WheelView.getItemHeight, because the wheel's padding and
            // its own height are multiples of it.
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, WheelView.getItemHeight(mContext)));
        }
        // A null item shows as "null".
        textView.setText(String.valueOf(getItem(position)));
        return textView;
    }
}
