/*
 * Robolectric tests drive MainActivity to the member centre tab and check what it shows to a VIP
 * account and to a newly registered one. openCentre builds the activity, visits the Me tab and
 * then the member tab, checks the title and the action bar, and returns the fragment's view; the
 * field main keeps that activity for the test. The VIP test clicks through the four sections,
 * opens and closes the rules dialog, then follows the buy button into the daily welfare screen,
 * shares and goes home. The plain-user test checks the join offer and that the same button starts
 * UserVipActivity.
 */
package com.norronor.freebuy.me;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.DayWelfActivity;
import com.norronor.freebuy.activity.MainActivity;
import com.norronor.freebuy.activity.UserVipActivity;
import com.norronor.freebuy.fragment.UserCenterFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31: the member centre tab: VIP card or join offer, the four sections, the rules dialog, and where the button leads. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * TABS, PANELS and DIVIDERS are parallel arrays: index i in each belongs to the same section,
     * so the loop in the VIP test can compare panel i and divider i with the tab it clicked.
     * Reordering one array without the others breaks those checks.
     */
    private static final int[] TABS = {R.id.action_user_vip, R.id.action_user_good, R.id.action_user_invite, R.id.action_user_kefu};
    private static final int[] PANELS = {R.id.user_vip_description, R.id.user_good_description, R.id.user_invite_description,
            R.id.user_kefu_description};
    private static final int[] DIVIDERS = {R.id.user_vip_divider, R.id.user_good_divider, R.id.user_invite_divider,
            R.id.user_kefu_divider};

    private MainActivity main;

    /** Opens the Me tab first (it hides the action bar), then the member centre, as a user moving between tabs would. */
    private View openCentre() {
        // Visiting tab_me before tab_user is what gives the isShowing() check below its meaning:
        // the member tab has to show the action bar again after the Me tab hid it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        main.findViewById(R.id.tab_me).performClick();
        TestSupport.settle();
        main.findViewById(R.id.tab_user).performClick();
        TestSupport.settle();
        assertEquals("会员中心", main.getTitle().toString());
        assertTrue(main.getSupportActionBar().isShowing());
        return Accounts.fragmentView(main, UserCenterFragment.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's getNextStartedActivity takes the entry off its queue, so each call checks
     * exactly one start and must follow it. If nothing was started, it returns null and
     * getComponent() throws.
     */
    private static String started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void vipSeesTheCardSectionsRulesAndDailyWelfare() throws Exception {
        Accounts.loginVip();
        View centre = openCentre();
        // The expected expiry comes from a users.do call for the logged-in account, so the card
        // text is checked against the server's VipExpire and not a fixed value.
        JSONObject point = TestSupport.call("users.do").getJSONObject("userPoint");
        assertEquals(View.VISIBLE, centre.findViewById(R.id.card_vip).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.card_title).getVisibility());
        assertEquals("尊敬的黄金卡会员", text(centre, R.id.card_vip_title));
        assertEquals("黄金卡会员" + point.getString("VipExpire") + "到期", text(centre, R.id.card_description));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.user_vip_open_description).getVisibility());
        // Tabs are clicked from last to first, so the first click moves the selection off the VIP
        // tab, and tab 0 is checked last. With tab = 2, only PANELS[2] and DIVIDERS[2] are
        // VISIBLE; the other panels are GONE and the other dividers are INVISIBLE.
        for (int tab = TABS.length - 1; tab >= 0; tab--) {
            centre.findViewById(TABS[tab]).performClick();
            for (int i = 0; i < PANELS.length; i++) {
                // A member's VIP section keeps the member description, not the offer to join.
                assertEquals(i == tab && i > 0 ? View.VISIBLE : View.GONE, centre.findViewById(PANELS[i]).getVisibility());
                // Unselected dividers are INVISIBLE and not GONE, so in Android layout they still
                // take up their space.
                assertEquals(i == tab ? View.VISIBLE : View.INVISIBLE, centre.findViewById(DIVIDERS[i]).getVisibility());
            }
            // For a member, user_vip_open_description fills the VIP section: it is VISIBLE only at
            // tab 0 and GONE for tabs 1 to 3.
            assertEquals(tab == 0 ? View.VISIBLE : View.GONE, centre.findViewById(R.id.user_vip_open_description).getVisibility());
        }
        centre.findViewById(R.id.action_vip_description).performClick();
        // getLatestDialog returns the most recently shown dialog, so it must be read right after
        // the click that opens the rules.
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        rules.findViewById(R.id.action_finish).performClick();
        assertFalse(rules.isShowing());

        assertEquals("自由免费拿，分享能赚钱", text(centre, R.id.buy_user_text));
        centre.findViewById(R.id.action_buy_user).performClick();
        DayWelfActivity welfare = TestSupport.next(DayWelfActivity.class);
        welfare.findViewById(R.id.action_share).performClick();
        // The share log line may appear after the click returns, so the test waits for it. The
        // pattern only requires a WEIXIN target and a .png image, with the other fields printed as
        // null.
        TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("ShareAction").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg.matches("WEIXIN: UMImage\\[.+\\.png, null, null\\] null"));
        // Home both finishes the welfare screen and starts MainActivity; started() reads that
        // start.
        welfare.findViewById(R.id.action_home).performClick();
        assertTrue(welfare.isFinishing());
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void plainUserIsOfferedMembership() throws Exception {
        // The registration reply supplies the user name that the card has to show.
        JSONObject reply = Accounts.registerFresh();
        View centre = openCentre();
        assertEquals(reply.getJSONObject("userInfo").getString("userName"), text(centre, R.id.card_user));
        assertEquals(View.GONE, centre.findViewById(R.id.card_vip).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.card_title).getVisibility());
        // Without membership, the crown icon is hidden along with the VIP card.
        assertEquals(View.GONE, centre.findViewById(R.id.icon_me_crown).getVisibility());
        assertEquals("开通体验家会员立享全场免费", text(centre, R.id.card_description));
        assertEquals("加入体验家会员，全场免费领商品", text(centre, R.id.buy_user_text));
        centre.findViewById(R.id.action_buy_user).performClick();
        assertEquals(UserVipActivity.class.getName(), started());
    }
}
