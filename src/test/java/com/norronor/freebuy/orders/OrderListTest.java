/*
 * Robolectric tests for the order tabs screen. page() returns the view of the fragment on the
 * pager's current tab, and each check reads texts from that view. The seeded test opens on the
 * shipped tab, confirms receipt from a row, switches tabs through the indicator and opens a
 * detail. The fresh-account test visits every tab and returns to the first, then checks that an
 * unpaid row's pay button starts PayPatternActivity for that order.
 */
package com.norronor.freebuy.orders;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.OrderActivity;
import com.norronor.freebuy.activity.OrderDetailActivity;
import com.norronor.freebuy.activity.PayPatternActivity;
import com.norronor.freebuy.adapter.ShopPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.norronor.freebuy.TestSupport.settle;
import static com.norronor.freebuy.TestSupport.texts;
import static com.norronor.freebuy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: the order tabs list the orders of their status; a row's 确认收货 and a tap on a row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class OrderListTest {

    /**
     * The fragment is looked up through the adapter at the pager's current index, so the result
     * follows every tab change.
     */
    private static View page(OrderActivity orders) {
        ViewPager pager = (ViewPager) orders.findViewById(R.id.order_pager);
        return ((ShopPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    @Test
    public void tabsFilterByStatusAndARowConfirmsReceipt() {
        Shop.logInSeed();
        // indexPage 3 opens the screen on the shipped tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("indexPage", 3);
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        settle();
        List<String> shipped = texts(page(orders));
        assertTrue(shipped.containsAll(java.util.Arrays.asList("雨伞", "台灯")));
        assertFalse(shipped.contains("洗衣液 2kg"));
        View row = Shop.inRow(page(orders), "雨伞", R.id.item_order, R.id.item_order);
        // A row spans the full width of its parent list.
        assertEquals(((View) row.getParent()).getWidth(), row.getWidth());
        for (View status : Shop.views(page(orders), R.id.order_status)) {
            assertEquals("已发货，等待收货", ((android.widget.TextView) status).getText().toString());
        }

        // Confirming receipt on 台灯 takes it off the shipped tab, while 雨伞 stays.
        Shop.inRow(page(orders), "台灯", R.id.item_order, R.id.action_order_3).performClick();
        waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertFalse(texts(page(orders)).contains("台灯"));
        assertTrue(texts(page(orders)).contains("雨伞"));

        ((ViewGroup) ((ViewGroup) orders.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(1).performClick();
        settle();
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.order_pager)).getCurrentItem());
        assertTrue(texts(page(orders)).contains("您还没有相关订单"));

        ((ViewPager) orders.findViewById(R.id.order_pager)).setCurrentItem(3);
        Shop.inRow(page(orders), "雨伞", R.id.item_order, R.id.item_order).performClick();
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("S0010", detail.getStringExtra("orderNo"));
    }

    @Test
    public void everyTabKeepsItsOrdersAndARowPaysTheOrderAmount() throws Exception {
        Shop.logInFresh();
        String orderNo = TestSupport.placeOrder("6");
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        settle();
        ViewPager pager = (ViewPager) orders.findViewById(R.id.order_pager);
        // Every tab is visited and then tab 0 is shown again, so the check below covers the first
        // tab still showing its order after the others.
        for (int tab : new int[] {1, 2, 3, 4, 0}) {
            pager.setCurrentItem(tab);
            settle();
        }
        View pay = Shop.inRow(page(orders), "牙刷套装", R.id.item_order, R.id.action_order_3);
        // The pay button shows the order amount: 10.0 for the order placed with good 6.
        assertEquals("立即支付 10.0", texts(pay).get(0));
        pay.performClick();
        Intent intent = shadowOf(orders).getNextStartedActivity();
        assertEquals(PayPatternActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(orderNo, intent.getStringExtra("orderNo"));
    }
}
