/*
 * These tests open MainActivity, switch to the Me tab and check the MeFragment view for a VIP, a
 * fresh plain user and a logged-out visitor. The VIP expectations come from TestSupport.call
 * replies for the user and order-count requests, not from fixed strings. SHORTCUTS and SCREENS are
 * parallel arrays: clicking SHORTCUTS[i] must start SCREENS[i]. Each click's intent is popped from
 * the application's started-activity queue. When nobody is logged in, every shortcut must open
 * LoginActivity instead.
 */
package com.norronor.freebuy.me;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.AddressListActivity;
import com.norronor.freebuy.activity.BalanceActivity;
import com.norronor.freebuy.activity.DayWelfActivity;
import com.norronor.freebuy.activity.KefuActivity;
import com.norronor.freebuy.activity.LoginActivity;
import com.norronor.freebuy.activity.MainActivity;
import com.norronor.freebuy.activity.MessageListActivity;
import com.norronor.freebuy.activity.OrderActivity;
import com.norronor.freebuy.activity.PopularizeActivity;
import com.norronor.freebuy.activity.SettingsActivity;
import com.norronor.freebuy.activity.UserEditActivity;
import com.norronor.freebuy.activity.UserVipActivity;
import com.norronor.freebuy.fragment.MeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J30: the Me tab for a VIP, a plain user and nobody logged in. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * These are 14 ids, and their order must match SCREENS index for index.
     */
    private static final int[] SHORTCUTS = {R.id.action_settings, R.id.action_message, R.id.action_buy_user, R.id.action_order_all,
            R.id.action_order_un_pay, R.id.action_order_un_ship, R.id.action_order_un_receive, R.id.action_order_un_comment,
            R.id.action_user, R.id.action_popularize, R.id.action_day, R.id.action_address, R.id.action_balance, R.id.action_kefu};
    /**
     * Indices 3 to 7 all open OrderActivity. Index 3, all orders, has no "indexPage". Indices 4 to
     * 7 carry indexPage i-3, so index 5, the unshipped shortcut, sends 2.
     */
    private static final Class<?>[] SCREENS = {SettingsActivity.class, MessageListActivity.class, UserVipActivity.class,
            OrderActivity.class, OrderActivity.class, OrderActivity.class, OrderActivity.class, OrderActivity.class,
            UserEditActivity.class, PopularizeActivity.class, DayWelfActivity.class, AddressListActivity.class,
            BalanceActivity.class, KefuActivity.class};
    /**
     * BADGES[i] is checked against orderType(i+1) in the order-count reply, so un_pay maps to
     * orderType1.
     */
    private static final int[] BADGES = {R.id.order_un_pay_count, R.id.order_un_ship_count, R.id.order_un_receive_count,
            R.id.order_un_comment_count};

    /**
     * Each tab switch is followed by a settle, and the last step throws AssertionError if no
     * MeFragment is attached.
     */
    private View openMeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        main.findViewById(R.id.tab_me).performClick();
        TestSupport.settle();
        return Accounts.fragmentView(main, MeFragment.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    private static Intent clicked(View root, int id) {
        root.findViewById(id).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void vipSeesCardPointsBadgesAndEveryShortcut() throws Exception {
        Accounts.loginVip();
        View me = openMeTab();
        // The expected values are fetched here from the same seeded data rather than written into
        // the test.
        JSONObject user = TestSupport.call("users.do");
        JSONObject point = user.getJSONObject("userPoint");
        JSONObject counts = TestSupport.call("selectOrderCount.do");
        assertEquals(user.getJSONObject("userInfo").getString("userName"), text(me, R.id.user_name));
        // The label is the fixed prefix followed by the integer point value, for example "幸运草：0"
        // for a user with no points.
        assertEquals("幸运草：" + point.getInt("point"), text(me, R.id.balance_price));
        assertEquals(View.VISIBLE, shown(me, R.id.user_vip_container));
        assertEquals(View.VISIBLE, shown(me, R.id.icon_me_crown));
        assertEquals(View.GONE, shown(me, R.id.action_buy_user));
        assertEquals("尊敬的黄金卡会员", text(me, R.id.card_vip_title));
        assertEquals("会员" + point.getString("VipExpire") + "到期", text(me, R.id.vip_time));
        for (int i = 0; i < BADGES.length; i++) {
            int count = counts.getInt("orderType" + (i + 1));
            // A badge is shown only when its count is above zero, but its text must equal the
            // count even when hidden.
            assertEquals(count > 0 ? View.VISIBLE : View.GONE, shown(me, BADGES[i]));
            assertEquals(String.valueOf(count), text(me, BADGES[i]));
        }
        for (int i = 0; i < SHORTCUTS.length; i++) {
            // A click that starts nothing leaves the next intent null, and the getComponent call
            // on it then fails the test.
            Intent intent = clicked(me, SHORTCUTS[i]);
            assertEquals(SCREENS[i].getName(), intent.getComponent().getClassName());
            assertEquals(i >= 4 && i <= 7 ? i - 3 : -1, intent.getIntExtra("indexPage", -1));
        }
    }

    @Test
    public void plainUserSeesTheJoinEntryAndNoBadges() throws Exception {
        // The expected user name comes from the registration reply stored in preferences.
        JSONObject reply = Accounts.registerFresh();
        View me = openMeTab();
        assertEquals(reply.getJSONObject("userInfo").getString("userName"), text(me, R.id.user_name));
        assertEquals("幸运草：0", text(me, R.id.balance_price));
        assertEquals(View.VISIBLE, shown(me, R.id.action_buy_user));
        assertEquals(View.GONE, shown(me, R.id.user_vip_container));
        assertEquals(View.GONE, shown(me, R.id.icon_me_crown));
        for (int badge : BADGES) {
            assertEquals(View.GONE, shown(me, badge));
        }
        assertEquals(UserVipActivity.class.getName(), clicked(me, R.id.action_buy_user).getComponent().getClassName());
    }

    @Test
    public void loggedOutEveryShortcutOpensLogin() {
        // No login step runs here, so the fragment is built for a logged-out visitor.
        View me = openMeTab();
        for (int id : SHORTCUTS) {
            assertEquals(LoginActivity.class.getName(), clicked(me, id).getComponent().getClassName());
        }
    }
}
