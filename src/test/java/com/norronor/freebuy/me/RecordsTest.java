/*
 * These tests open the message list and the balance screen from the Me tab, for the seed VIP and
 * for a fresh user. tapEveryMessage scrolls to each row, taps it and keeps the resulting intent by
 * title. A null intent means the tap started nothing. selectTab clicks a tab in the balance
 * indicator and checks that the pager moved there. For the fresh user, assertEmpty checks each
 * list's empty state: the empty view shown, the refresh view hidden and the placeholder text
 * present.
 */
package com.norronor.freebuy.me;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.BalanceActivity;
import com.norronor.freebuy.activity.MainActivity;
import com.norronor.freebuy.activity.MessageListActivity;
import com.norronor.freebuy.activity.OrderDetailActivity;
import com.norronor.freebuy.fragment.InvitationFragment;
import com.norronor.freebuy.fragment.MeFragment;
import com.norronor.freebuy.fragment.MessageListFragment;
import com.norronor.freebuy.fragment.ProfitRecordFragment;
import com.norronor.freebuy.fragment.WithdrawRecordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32, J35-J37: messages and the order they point to; the balance screen's profit, withdrawal and invitation tabs. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * Nothing is returned; the caller takes the started activity afterwards with TestSupport.next.
     */
    private static void openFromMe(int shortcut) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        main.findViewById(R.id.tab_me).performClick();
        TestSupport.settle();
        Accounts.fragmentView(main, MeFragment.class).findViewById(shortcut).performClick();
    }

    /**
     * The intent is popped from the application's queue, and it is null when the last click
     * started no activity.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps every message row, scrolled into view as a user would; returns what each tap opened, by title. */
    private static Map<String, Intent> tapEveryMessage(RecyclerView list) {
        // Results are keyed by title, so rows that share a title keep only the last tap's intent.
        Map<String, Intent> opened = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling first and then settling binds a view holder for position i, which the
            // lookup below needs.
            list.scrollToPosition(i);
            TestSupport.settle();
            View row = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_message);
            // Rows without an item_message view are skipped and left out of the map.
            if (row != null) {
                row.performClick();
                opened.put(((TextView) row.findViewById(R.id.title)).getText().toString(), started());
            }
        }
        return opened;
    }

    /**
     * The search is depth-first and returns the first RecyclerView found, or null if there is
     * none. The loop condition checks for ViewGroup, so leaf views skip the loop.
     */
    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void assertEmpty(View list, String text) {
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.refresh).getVisibility());
        assertTrue(TestSupport.texts(list).contains(text));
    }

    /**
     * The indicator's first child holds the tab views in order. Position 1 is withdrawals and
     * position 2 is invitations, matching the pager page.
     */
    private static void selectTab(BalanceActivity balance, int position) {
        ((ViewGroup) ((ViewGroup) balance.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(position).performClick();
        TestSupport.settle();
        assertEquals(position, ((ViewPager) balance.findViewById(R.id.order_pager)).getCurrentItem());
    }

    @Test
    public void anOrderMessageOpensItsOrderAndOthersStay() throws Exception {
        Accounts.loginVip();
        openFromMe(R.id.action_message);
        MessageListActivity messages = TestSupport.next(MessageListActivity.class);
        View page = Accounts.fragmentView(messages, MessageListFragment.class);
        // The welcome text must already be on the first page before any tapping starts.
        assertTrue(TestSupport.texts(page).contains("欢迎加入"));
        Map<String, Intent> opened = tapEveryMessage(recycler(page));
        assertTrue(opened.containsKey("欢迎加入"));
        assertEquals(OrderDetailActivity.class.getName(), opened.get("订单已发货").getComponent().getClassName());
        // The shipped-order message passes its order number to the detail screen as the "orderNo"
        // extra.
        assertEquals("S0003", opened.get("订单已发货").getStringExtra("orderNo"));
        // For each tapped title, the intent is null exactly when the title is the welcome message.
        for (Map.Entry<String, Intent> tap : opened.entrySet()) {
            // the seed's welcome is the only message not about an order
            assertEquals(tap.getKey(), tap.getKey().equals("欢迎加入"), tap.getValue() == null);
        }
    }

    @Test
    public void balanceTabsShowProfitsWithdrawalsAndInvitedPeople() {
        Accounts.loginVip();
        openFromMe(R.id.action_balance);
        BalanceActivity balance = TestSupport.next(BalanceActivity.class);
        // Profits is the tab shown first, with no tab clicked.
        assertEquals("我的收益", balance.getTitle().toString());
        List<String> profits = TestSupport.texts(Accounts.fragmentView(balance, ProfitRecordFragment.class));
        assertTrue(profits.toString(), profits.containsAll(Arrays.asList("￥5.50", "￥12.00", "￥10.00")));
        selectTab(balance, 1);
        List<String> withdrawals = TestSupport.texts(Accounts.fragmentView(balance, WithdrawRecordFragment.class));
        assertTrue(withdrawals.toString(), withdrawals.containsAll(Arrays.asList("￥10.00", "￥50.00", "余额不足")));
        selectTab(balance, 2);
        List<String> invited = TestSupport.texts(Accounts.fragmentView(balance, InvitationFragment.class));
        assertTrue(invited.toString(), invited.containsAll(Arrays.asList("小李", "小王")));
    }

    @Test
    public void aNewUserSeesEmptyMessagesAndRecords() {
        TestSupport.freshUser();
        openFromMe(R.id.action_message);
        MessageListActivity messages = TestSupport.next(MessageListActivity.class);
        assertEmpty(Accounts.fragmentView(messages, MessageListFragment.class), "暂无任何消息~");

        // This balance screen is built directly, with no intent, and settles before its first tab
        // is read.
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        TestSupport.settle();
        // Each tab has its own placeholder text, so each check also shows which fragment is
        // showing its empty state.
        assertEmpty(Accounts.fragmentView(balance, ProfitRecordFragment.class), "暂无收益~");
        selectTab(balance, 1);
        assertEmpty(Accounts.fragmentView(balance, WithdrawRecordFragment.class), "暂无数据");
        selectTab(balance, 2);
        assertEmpty(Accounts.fragmentView(balance, InvitationFragment.class), "暂无邀请人~");
    }
}
