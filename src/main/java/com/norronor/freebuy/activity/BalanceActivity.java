/*
 * Earnings screen: a ViewPager with three fragment pages (profit records, withdrawal records,
 * invitations) and a PagerSlidingTabStrip showing the matching titles. The fragments and titles
 * lists are paired by index, so each page and its title must be added together.
 */
package com.norronor.freebuy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.norronor.freebuy.R;
import com.norronor.freebuy.adapter.ShopPagerAdapter;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.fragment.InvitationFragment;
import com.norronor.freebuy.fragment.ProfitRecordFragment;
import com.norronor.freebuy.fragment.WithdrawRecordFragment;
import com.norronor.freebuy.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收益
 */
public class BalanceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的收益");
        setContentView(R.layout.activity_order);
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        fragments.add(new ProfitRecordFragment());
        titles.add("&#160;收益记录&#160;");
        fragments.add(new WithdrawRecordFragment());
        titles.add("&#160;提现记录&#160;");
        fragments.add(new InvitationFragment());
        titles.add("&#160;邀请记录&#160;");
        ViewPager viewPager = (ViewPager) findViewById(R.id.order_pager);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        // Unselected tabs use text_c9 and the current tab uses text_c1.
        tabStrip.setTextColorResource(R.color.text_c9);
        tabStrip.setSelectedTextColorResource(R.color.text_c1);
        // The anonymous subclass exists only to guard setPrimaryItem; all other paging behaviour
        // comes from ShopPagerAdapter.
        ShopPagerAdapter pagerAdapter = new ShopPagerAdapter(getSupportFragmentManager()) {
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // The lists load when their page becomes current, which needs the fragment attached
                if (((Fragment) object).isAdded()) {
                    super.setPrimaryItem(container, position, object);
                }
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Data is set after the adapter is attached, and the strip is bound last, once the pages
        // and titles exist.
        pagerAdapter.setData(fragments, titles);
        tabStrip.setShowCount(3);
        tabStrip.setViewPager(viewPager);
    }
}
