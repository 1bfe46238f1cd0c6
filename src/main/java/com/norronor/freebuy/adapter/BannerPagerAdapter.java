/*
 * Serves caller-built views as pages. setViews swaps the list, and because getItemPosition reports
 * every page as gone, the pager rebuilds all pages from the new list.
 */
package com.norronor.freebuy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages a list of ready-made views, one view per page.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private Context context;
    private List<View> views = new ArrayList<>();

    public BannerPagerAdapter(Context context) {
        this.context = context;
    }

    public void setViews(List<View> views) {
        this.views = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its view, so pages are matched by identity.
        return view == object;
    }

    /**
     * A new view list replaces every page.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // The view must not already have a parent. destroyItem removes it, which lets the same
        // view be added again when its page comes back.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
