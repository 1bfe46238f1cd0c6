/*
 * Order list screen: five pages are paged by a ViewPager and labelled by a sliding tab strip. Each
 * page is an OrderListFragment given an OrderStatus under the "type" argument. The "indexPage"
 * extra picks the first page shown, in addTab order: 0 all, 1 unpaid, 2 unshipped, 3 not yet
 * received, 4 received.
 */
package com.norronor.freebuy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.norronor.freebuy.R;
import com.norronor.freebuy.adapter.ShopPagerAdapter;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.fragment.OrderListFragment;
import com.norronor.freebuy.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity {
    private ViewPager viewPager;
    private ShopPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private List<Fragment> fragments;
    private List<String> titles;
    private int initialPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initialPage = getIntent().getIntExtra("indexPage", 0);
        initViews();
    }

    /**
     * Fragments and titles are appended together, so index i of both lists belongs to the same
     * page; both lists must exist before the first call.
     */
    private void addTab(OrderListFragment.OrderStatus orderStatus, String title) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", orderStatus);
        fragment.setArguments(bundle);
        fragments.add(fragment);
        titles.add(title);
    }

    void initViews() {
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        // 添加tab
        addTab(OrderListFragment.OrderStatus.ALL, "&#160;全&#160;&#160;部&#160;");
        addTab(OrderListFragment.OrderStatus.UN_PAY, "&#160;待支付&#160;");
        addTab(OrderListFragment.OrderStatus.UN_SHIP, "&#160;待发货&#160;");
        addTab(OrderListFragment.OrderStatus.UN_RECEIVE, "&#160;待收货&#160;");
        addTab(OrderListFragment.OrderStatus.RECEIVED, "&#160;待评价&#160;");
        viewPager = (ViewPager) findViewById(R.id.order_pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        tabStrip.setTextColorResource(R.color.text_c9);
        tabStrip.setSelectedTextColorResource(R.color.text_c1);
        pagerAdapter = new ShopPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The data is set after the adapter is attached, and the tab strip is bound only
        // afterwards, so it sees all five titles.
        pagerAdapter.setData(fragments, titles);
        // bind the tabs to the ViewPager
        tabStrip.setShowCount(5);
        tabStrip.setViewPager(viewPager);
        // Selecting the page last makes the pager and strip start on the requested page; ViewPager
        // clamps an out-of-range index such as 7 to the last page, 4.
        viewPager.setCurrentItem(initialPage);
    }
}
