/*
 * Shows one tab per page title of a ViewPager in a horizontally scrolling row and keeps the tabs
 * and the pager in step. Clicking a tab moves the pager, and the pager's page-change listener
 * calls selectTab. selectTab recolours every tab and scrolls the strip so the chosen tab is
 * centred. The current position and the two colours are kept so that changing either colour
 * repaints the tabs at once. onMeasure shares the strip's width among the tabs when a show count
 * is set.
 */
package com.norronor.freebuy.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable row of tabs, one per page title of a ViewPager (titles may hold HTML entities).
 * A tab click selects its page; the selected tab gets the selected text colour. With a show
 * count set, that many tabs fill the visible width.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Single child of the scroll view; its children are the tab TextViews, in page order, so child
     * index equals page position.
     */
    private LinearLayout mTabsContainer;
    private int mTextColor = 0xFF666666;
    private int mSelectedTextColor = 0xFF333333;
    /**
     * Number of tabs that share the visible width; 0 or less leaves each tab at its text width.
     */
    private int mShowCount;
    /**
     * Remembered so that a colour change can repaint the tabs without the pager.
     */
    private int mSelectedPosition;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the strip's width even when the tabs together are narrower.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTextColorResource(int resId) {
        mTextColor = getResources().getColor(resId);
        // Repaints with the new colour right away instead of waiting for the next page change.
        selectTab(mSelectedPosition);
    }

    public void setSelectedTextColorResource(int resId) {
        mSelectedTextColor = getResources().getColor(resId);
        selectTab(mSelectedPosition);
    }

    public void setShowCount(int showCount) {
        mShowCount = showCount;
        // Tab widths are only set in onMeasure, so a new layout pass is needed for the count to
        // take effect.
        requestLayout();
    }

    /**
     * The pager must already have its adapter, because the tabs are built from it here.
     */
    public void setViewPager(final ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Drops the tabs of an earlier call before building new ones.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            // Titles pass through Html.fromHtml, so entities are decoded; a null title becomes the
            // text "null".
            tab.setText(Html.fromHtml(String.valueOf(adapter.getPageTitle(i))));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the pager; its onPageSelected then calls selectTab, so the click does
                    // not colour the tab itself.
                    viewPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Colours the tab of the page already showing, because no page-change event fires for it.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        mSelectedPosition = position;
        // Every tab is recoloured, so the previously selected tab goes back to the normal colour.
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == position ? mSelectedTextColor : mTextColor);
        }
        View tab = mTabsContainer.getChildAt(position);
        // An out-of-range position has no child, so the colours change but the strip does not
        // scroll.
        if (tab != null)
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a 720 px width with a show count of 4 gives each tab 180 px.
        int tabWidth = mShowCount > 0 ? MeasureSpec.getSize(widthMeasureSpec) / mShowCount : LayoutParams.WRAP_CONTENT;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).getLayoutParams().width = tabWidth;
        }
        // The widths are written before the superclass measures, so they take effect in this same
        // pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
