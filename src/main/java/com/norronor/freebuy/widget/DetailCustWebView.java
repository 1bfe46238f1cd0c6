/*
 * A WebView that hides its on-screen zoom buttons and decides, for each gesture, whether its
 * parent may take the touch events. A down event records the raw position, marks the gesture as
 * this view's own, and allows a hand-off only if the page is scrolled to the top. A downward
 * finger move of more than 2 pixels from the top, or a gesture fixed as horizontal, lets the
 * parent intercept. Every other event asks the parent not to intercept and goes to the WebView.
 */
package com.norronor.freebuy.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

public class DetailCustWebView extends WebView{

    private static final int MODE_IDLE = 0;
    private static final int MODE_HORIZONTAL = 1;
    private static final int MODE_VERTICAL = 2;

    private int mScrollMode;
    private float mDownX,mDownY;
    boolean isAllowDrag = true;
    private ZoomButtonsController mZoomController = null;
    private boolean isNeedConsumeTouch = false;

    public DetailCustWebView(Context context) {
        this(context, null);
    }

    public DetailCustWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailCustWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableZoomController();
    }

    @SuppressLint("NewApi")
    private void disableZoomController(){
        // From Honeycomb on, pinch zoom stays on and only the zoom buttons are hidden; older
        // versions fetch the zoom controller by reflection instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSettings().setBuiltInZoomControls(true);
            getSettings().setDisplayZoomControls(false);
        } else {
            fetchZoomController();
        }
    }

    private void fetchZoomController() {
        // If reflection fails, the error is printed and mZoomController stays null.
        try{
            Class webview = Class.forName("android.webkit.WebView");
            Method method = webview.getMethod("getZoomButtonsController");
            mZoomController = (ZoomButtonsController)method.invoke(this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private boolean isAtTop(){
        // The page counts as at the top only when scrollY is exactly 0.
        return getScrollY() == 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getRawX();
            mDownY = event.getRawY();
            isNeedConsumeTouch = true;
            isAllowDrag = isAtTop();
            mScrollMode = MODE_IDLE;
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            // Returns true without passing the event to the WebView, leaving the rest of the
            // gesture to the parent.
            if(!isNeedConsumeTouch || mScrollMode == MODE_HORIZONTAL){
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }else if(isAllowDrag && (event.getRawY() - mDownY) > 2){
                isNeedConsumeTouch = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return super.dispatchTouchEvent(event);
            }else if(mScrollMode == MODE_IDLE){
                float dx = Math.abs(mDownX - event.getRawX());
                float dy = Math.abs(mDownY - event.getRawY());

                // Fixed 4-pixel threshold; a vertical result lets later moves fall through to the
                // default path below.
                if (dx > dy && dx > 4) {
                    mScrollMode = MODE_HORIZONTAL;
                } else if (dy > dx && dy > 4) {
                    mScrollMode = MODE_VERTICAL;
                }
            }
        }

        // Reached by down events, by idle or vertical moves, and by every other action such as up.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }
}
