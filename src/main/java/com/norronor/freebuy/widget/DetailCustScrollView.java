/*
 * A ScrollView that decides, for each gesture, whether to keep the touch events or let its parent
 * take them. On a down event it records the raw position, clears the mode, notes whether the
 * content is scrolled to the bottom, and asks the parent not to intercept. The first move past a
 * small threshold fixes the mode. A mostly horizontal move, or a finger moving up while at the
 * bottom, releases the events to the parent; any other move scrolls as normal. Scroll changes are
 * passed to an optional listener.
 */
package com.norronor.freebuy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class DetailCustScrollView extends ScrollView {

    /**
     * Mode for the current gesture; it is reset to idle on each down event and set at most once
     * per gesture.
     */
    private static final int MODE_IDLE = 0;
    private static final int MODE_HORIZONTAL = 1;
    private static final int MODE_VERTICAL = 2;

    /**
     * The starting value is replaced by the system touch slop in the constructor.
     */
    private int mTouchSlop = 4;
    private int scrollMode;
    private float downX, downY;
    /**
     * Captured at the down event and not recomputed during the gesture.
     */
    boolean isAtBottom;

    private CustScrollChangeListener mCustScrollChangeListener;


    public DetailCustScrollView(Context context) {
        this(context, null);
    }

    public DetailCustScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailCustScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private boolean isAtBottom(){
        // Allows a 10-pixel margin. For example, scrollY 1190 plus height 800 gives 1990, which is
        // at least 2000 minus 10, so a range of 2000 counts as the bottom.
        return getScrollY() + getMeasuredHeight() >= computeVerticalScrollRange() - 10;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
            scrollMode = MODE_IDLE;
            isAtBottom = isAtBottom();
            // Claims the gesture from the start; the parent gets it back only when a branch below
            // releases it.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && scrollMode == MODE_IDLE) {
            float dx = Math.abs(downX - ev.getRawX());
            float dy = Math.abs(downY - ev.getRawY());

            // Uses a fixed 4-pixel threshold. For example, dx 10 and dy 3 make the gesture
            // horizontal.
            if (dx > dy && dx > 4) {
                scrollMode = MODE_HORIZONTAL;
                Log.d("ScrollTest","水平滚动，事件会交给viewPager处理");
                getParent().requestDisallowInterceptTouchEvent(false);
                // Returning true takes the events away from the children, and the parent may now
                // intercept them.
                return true;
            } else if (dy > dx && dy > 4) {
                scrollMode = MODE_VERTICAL;
                // downY greater than the current y means the finger moved up, pushing the content
                // past its bottom.
                if(downY > ev.getRawY() && isAtBottom) {
                    Log.d("ScrollTest","垂直滚动，但是继续向下滑动，事件交给DragLayout处理");
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(mCustScrollChangeListener != null){
            mCustScrollChangeListener.onScrollChange(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Repeats the mode decision for events this view handles itself, here using mTouchSlop as
        // the threshold.
        if (scrollMode == MODE_IDLE) {
            float dx = Math.abs(downX - event.getRawX());
            float dy = Math.abs(downY - event.getRawY());

            if (dx > dy && dx > mTouchSlop) {
                scrollMode = MODE_HORIZONTAL;
                Log.d("ScrollTest","水平滚动，事件会交给viewPager处理");
                getParent().requestDisallowInterceptTouchEvent(false);
                // Returning false declines the event so the parent can handle it.
                return false;
            } else if (dy > dx && dy > mTouchSlop) {
                scrollMode = MODE_VERTICAL;
                if(downY > event.getRawY() && isAtBottom) {
                    Log.d("ScrollTest","垂直滚动，但是继续向下滑动，事件交给DragLayout处理");
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            }
        } else if (scrollMode == MODE_HORIZONTAL) {
            // Once a gesture is horizontal, this view declines every later event in it.
            return false;
        } else if (scrollMode == MODE_VERTICAL) {
            // Each move is checked again against the position at the down event, so an upward move
            // at the bottom keeps being declined.
            if(downY > event.getRawY() && isAtBottom) {
                Log.d("ScrollTest","垂直滚动，但是继续向下滑动，事件交给DragLayout处理");
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setCustScrollChangeListener(CustScrollChangeListener l) {
        mCustScrollChangeListener = l;
    }

    public interface CustScrollChangeListener {
        public void onScrollChange(int l, int t, int oldl, int oldt);
    }
}
