/*
 * Turns a ListView into a picker that shows wheelSize rows, where the middle row is the selection.
 * Top and bottom padding of wheelSize / 2 rows let the first and last items scroll into the
 * middle. As the list scrolls, refreshItems restyles the row nearest the centre. When a touch
 * scroll or fling ends, that row is snapped into place with setSelection, which also reports it to
 * the listener. isDrag tells the listener whether the report came from the user.
 */
package com.norronor.freebuy.widget.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norronor.freebuy.widget.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

/**
 * A list wheel: wheelSize rows are visible and the middle row is the selection. Padding of half
 * the wheel lets the first and last item reach the middle; when a drag or fling stops, the row
 * nearest the middle snaps into it and is reported to the listener.
 */
public class WheelView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Also used by ArrayWheelAdapter, so the row text and the wheel stay in step.
     */
    public static final int TEXT_SIZE = 16;

    public enum Skin {
        None, Holo
    }

    public static class WheelViewStyle {
        public int textColor = 0xFF888888;
        public float selectedTextZoom = 1f;
        public int selectedTextColor = 0xFF000000;
    }

    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, Object o);
    }

    /**
     * Draws the two Holo lines that frame the middle row.
     */
    private final Paint mPaint = new Paint();
    private ArrayWheelAdapter mAdapter;
    private int mWheelSize;
    private Skin mSkin = Skin.None;
    private WheelViewStyle mStyle = new WheelViewStyle();
    private OnWheelItemSelectedListener mListener;
    /**
     * Set when a touch scroll starts and cleared only after the snap at idle, so it stays true
     * through a fling.
     */
    private boolean mDrag;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Removing the divider and selector and disabling clipping to padding let rows draw in the
        // padding area and pass cleanly through the middle.
        setDivider(null);
        setSelector(new ColorDrawable(0));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setClipToPadding(false);
        // The wheel listens to its own scrolling to restyle and snap rows.
        setOnScrollListener(this);
        mPaint.setColor(0xFF83CDE6);
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        setWheelSize(3);
    }

    /**
     * One row is 40 dp; for example, at density 2 that is 80 px.
     */
    public static int getItemHeight(Context context) {
        return (int) (context.getResources().getDisplayMetrics().density * 40);
    }

    public void setWheelSize(int wheelSize) {
        mWheelSize = wheelSize;
        // Integer division: a wheel size of 5 at 80 px rows gives 2 * 80 = 160 px of padding, and
        // a wheel size of 4 also gives 2 rows of padding.
        int padding = wheelSize / 2 * getItemHeight(getContext());
        setPadding(0, padding, 0, padding);
        requestLayout();
    }

    /**
     * Kept with its own type so setWheelData and setSelection can reach the data.
     */
    public void setAdapter(ArrayWheelAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
        invalidate();
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        refreshItems();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * @return true while the current selection comes from the user's drag
     */
    public boolean isDrag() {
        return mDrag;
    }

    /**
     * setAdapter must have been called first.
     */
    public void setWheelData(List list) {
        mAdapter.setData(list);
    }

    @Override
    public void setSelection(int position) {
        // Before the first measure the list padding is not known yet, so the top is given absolutely.
        setSelectionFromTop(position, getPaddingTop() - getListPaddingTop());
        // The listener is also called for selections made in code, not only after a drag;
        // out-of-range positions are not reported.
        if (mListener != null && mAdapter != null && position >= 0 && position < mAdapter.getCount())
            mListener.onItemSelected(position, mAdapter.getItem(position));
    }

    private int getCenterPosition() {
        // Picks the child whose vertical midpoint is closest to the wheel's midpoint; with a 240
        // px wheel and 80 px rows, the row spanning 80 to 160 wins with a distance of 0. With no
        // children it returns the first visible position.
        int center = getHeight() / 2, best = 0, bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return getFirstVisiblePosition() + best;
    }

    private void refreshItems() {
        int center = getCenterPosition();
        for (int i = 0; i < getChildCount(); i++) {
            TextView child = (TextView) getChildAt(i);
            // Child indexes are turned into adapter positions so they can be compared with the
            // centre position.
            boolean selected = getFirstVisiblePosition() + i == center;
            child.setTextColor(selected ? mStyle.selectedTextColor : mStyle.textColor);
            child.setScaleX(selected ? mStyle.selectedTextZoom : 1f);
            child.setScaleY(selected ? mStyle.selectedTextZoom : 1f);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only touch scrolling marks a drag; a fling after it keeps the flag until the list is
        // idle.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            mDrag = true;
        } else if (scrollState == SCROLL_STATE_IDLE && mDrag) {
            // Snaps the nearest row into the middle while mDrag is still true, so the listener's
            // isDrag() returns true during this report.
            setSelection(getCenterPosition());
            mDrag = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Restyles on every scroll step so the highlight follows the row passing the centre.
        refreshItems();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to exactly wheelSize rows, whatever the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mWheelSize * getItemHeight(getContext()), MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The Holo lines are drawn after the rows so they appear on top of them.
        super.dispatchDraw(canvas);
        if (mSkin == Skin.Holo) {
            // The lines sit half a row above and below the centre, framing exactly the middle row.
            int half = getItemHeight(getContext()) / 2, center = getHeight() / 2;
            canvas.drawLine(0, center - half, getWidth(), center - half, mPaint);
            canvas.drawLine(0, center + half, getWidth(), center + half, mPaint);
        }
    }
}
