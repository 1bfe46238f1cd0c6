/*
 * ViewPager subclass with the code and XML constructors, so it can be built in code or inflated
 * from layouts.
 */
package com.norronor.freebuy.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the first-run guide pages.
 */
public class GuideViewPager extends ViewPager {

    public GuideViewPager(Context context) {
        super(context);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
