/*
 * These Robolectric tests check the home tab of MainActivity for the seeded VIP user and for a
 * freshly registered plain user. open() builds the activity and stores it in the shared field
 * main. The pull(), text() and clicked() helpers read main, so each test calls open() first.
 * pull() fakes a finger drag on the refresh view and then ends the spinner animation by hand. The
 * tests then read the goods grid, the cached JSON in preferences, the membership card views and
 * the intents that clicks start.
 */
package com.norronor.freebuy.goods;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.BalanceActivity;
import com.norronor.freebuy.activity.GoodDetailActivity;
import com.norronor.freebuy.activity.MainActivity;
import com.norronor.freebuy.activity.UserVipActivity;
import com.norronor.freebuy.fragment.UserCenterFragment;
import com.norronor.freebuy.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: the home tab's earnings, membership card and paged goods grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // room for the grid below the header, as on a phone
public class HomeTest {
    /**
     * Only open() sets this field, so every helper below that reads it needs open() to have run in
     * the same test.
     */
    private MainActivity main;

    private MainActivity open() {
        // setup() drives the activity through create, start and resume before get() hands it back.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        return main;
    }

    /** Drags the home screen down as a finger would, and lets the refresh answer. */
    private void pull() throws Exception {
        View refresh = main.findViewById(R.id.pullToRefresh);
        // Every event in the gesture reuses t as both its down time and its event time.
        long t = SystemClock.uptimeMillis();
        // The gesture goes down at y=20 and moves in 20-pixel steps from 40 to 400, which is 19
        // move events, then lifts at 400. That is a 380-pixel drag.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        // no frames are drawn here, so the spinner's animation is ended by hand, as drawing would end it
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Only direct children of the refresh view that still carry an animation get the call.
        for (int i = 0; i < ((ViewGroup) refresh).getChildCount(); i++) {
            if (((ViewGroup) refresh).getChildAt(i).getAnimation() != null) {
                end.invoke(((ViewGroup) refresh).getChildAt(i));
            }
        }
        // The settle comes after the animation is ended, so the refresh reply is in place before
        // any assertion reads the views.
        TestSupport.settle();
    }

    private String text(int id) {
        // The id must name a TextView in main, or the cast fails.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Intent clicked(int id) {
        main.findViewById(id).performClick();
        // The intent is popped from the application's queue, so each call returns what this click
        // started, or null if it started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pullShowsTheGoodsAndLoadsPage2() throws Exception {
        TestSupport.logIn("13800000001", "123456");
        open();
        RecyclerView grid = main.findViewById(R.id.good_recycler);
        // The cache is cleared first, so the homeGoodData checked below can only have been written
        // by this pull.
        PreferenceUtils.remove("homeGoodData");
        pull();
        // The grid holds 12 items while the stored reply holds 10 entries, so the grid contains
        // more than the cached data alone.
        assertEquals(12, grid.getAdapter().getItemCount());
        List<String> goods = TestSupport.texts(grid);
        assertEquals("纯棉毛巾三条装", goods.get(0));
        assertTrue(goods.contains("台灯"));
        assertFalse(goods.contains("已下架的水杯"));
        assertEquals(10, new JSONObject(PreferenceUtils.getString("homeGoodData")).getJSONArray("data").length());

        assertEquals(View.VISIBLE, main.findViewById(R.id.card_vip).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.action_buy_user).getVisibility());
        assertEquals("尊敬的黄金卡会员", text(R.id.card_vip_title));
        assertEquals("￥17.50", text(R.id.history_price));
        assertEquals("10", text(R.id.history_balance));

        // Adapter position 11 is the last of the 12 items, and opening it must carry goodId "12".
        grid.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.item_good).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("12", detail.getStringExtra("goodId"));
        // The detail intent was already popped at the line above, so this compares only the intent
        // from the income click.
        assertEquals(BalanceActivity.class.getName(), clicked(R.id.action_vip_income_today).getComponent().getClassName());
    }

    @Test
    public void plainUserIsOfferedMembership() {
        // This sets up a brand-new account with no membership, in place of the seed VIP used
        // above.
        TestSupport.freshUser();
        open();
        assertEquals(View.GONE, main.findViewById(R.id.card_vip).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_vip_income).getVisibility());
        assertEquals("开通体验家会员立享全场免费", text(R.id.card_description));
        // Only the prefix is fixed; the rest of the title is not checked.
        assertTrue(text(R.id.card_title).startsWith("黄金卡会员99"));
        assertEquals(UserVipActivity.class.getName(), clicked(R.id.action_buy_user).getComponent().getClassName());
        main.findViewById(R.id.action_user).performClick();
        TestSupport.settle();
        // Each fragment the manager holds must be visible exactly when it is a UserCenterFragment.
        // Its simple class name is the failure message.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            assertEquals(tab.getClass().getSimpleName(), tab instanceof UserCenterFragment, tab.isVisible());
        }
    }
}
