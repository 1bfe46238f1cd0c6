/*
 * Shows a four-page guide. Each page is a GuideFragment that gets its index through the
 * "indexPage" argument, and a row of dots under the pager marks the current page. The page
 * listener swaps the dot drawables, hides the dot row on the last page, and drops any pending
 * message 200 whenever a page other than the last is selected. The handler opens MainActivity and
 * closes the guide when message 200 arrives. The back key is consumed, so the only way out is
 * through the handler.
 */
package com.norronor.freebuy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.fragment.GuideFragment;
import com.norronor.freebuy.utils.ToastUtils;
import com.norronor.freebuy.widget.GuideViewPager;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout pointContainer;
    public GuideViewPager guideViewPager;
    public List<View> guideDots;
    private List<Fragment> fragments;
    /**
     * Sets both the number of fragments and the number of dots; the two must match because
     * onPageSelected looks up guideDots by pager position.
     */
    private int pageCount = 4;
    /**
     * Runs on the main thread. Message 200 replaces the guide with MainActivity; any other message
     * is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                finish();
            }
        }
    };

    void initViews() {
        fragments = new ArrayList<Fragment>();
        for (int i = 0; i < pageCount; i++) {
            Fragment fragment = new GuideFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("indexPage", i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        guideViewPager = ((GuideViewPager) findViewById(R.id.guideviewpager));
        guideViewPager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager(), fragments));
        pointContainer = (LinearLayout) findViewById(R.id.gallery_point_linear);
        guideDots = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++) {
            View dot = new View(this);
            // 12 dp turned into pixels for each dot's width and height.
            int dotSize = ToastUtils.dp2px(this, 12.0f);
            LinearLayout.LayoutParams dotLp;
            // The first dot starts highlighted, matching the listener's starting selectedPosition
            // of 0.
            if (i == 0) {
                dotLp = new LinearLayout.LayoutParams(dotSize, dotSize);
                dot.setBackgroundResource(R.drawable.img_guide_ding);
            } else {
                dotLp = new LinearLayout.LayoutParams(dotSize, dotSize);
                dot.setBackgroundResource(R.drawable.img_guide_dian);
            }
            dot.setLayoutParams(dotLp);
            pointContainer.addView(dot);
            guideDots.add(dot);
        }
        guideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers which dot is highlighted, so only that one is reset when the page changes.
            private int selectedPosition = 0;

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                guideDots.get(selectedPosition).setBackgroundResource(
                        R.drawable.img_guide_dian);
                guideDots.get(position).setBackgroundResource(
                        R.drawable.img_guide_ding);
                selectedPosition = position;

                // The dot row is hidden on the last page only.
                if (position == pageCount - 1) {
                    pointContainer.setVisibility(View.GONE);
                } else
                    pointContainer.setVisibility(View.VISIBLE);
                // Moving to any page but the last removes a pending 200, so MainActivity cannot
                // open from an earlier page.
                if (position != pageCount - 1) {
                    handler.removeMessages(200);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
        setupWindow();
    }

    private class GuidePagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> pages;

        public GuidePagerAdapter(FragmentManager fm,
                                 List<Fragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 引导页屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true marks the event as handled, so the default back handling that would
            // close the activity never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
