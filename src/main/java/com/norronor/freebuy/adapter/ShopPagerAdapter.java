/*
 * Backs a ViewPager with a fixed list of fragments and a parallel list of page titles. setData
 * replaces both lists and notifies the pager. The page count follows the fragment list, and each
 * title is passed through Html.fromHtml so entities in it render as characters.
 */
package com.norronor.freebuy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages fixed fragments with their titles; titles may hold HTML entities such as &amp;#160;.
 */
public class ShopPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public ShopPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The caller's lists are stored as they are, so titles needs at least as many entries as
     * fragments, or getPageTitle fails for the extra pages.
     */
    public void setData(List<Fragment> fragments, List<String> titles) {
        this.fragments = fragments;
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Html.fromHtml turns an entity such as &#160; into the character it stands for.
        return Html.fromHtml(titles.get(position));
    }
}
