/*
 * Robolectric tests for order confirmation. The main test fills a fresh account's cart, checks out
 * from MainActivity's cart tab with the default address and courier postage, and follows the new
 * unpaid order into its detail, where a pay countdown runs and the cart is now empty. Two more
 * tests show what stops submission: a missing address gives a toast, and points postage with a
 * zero balance gives a dialog. In both cases no activity starts and the cart keeps its item.
 */
package com.norronor.freebuy.orders;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.norronor.freebuy.R;
import com.norronor.freebuy.activity.MainActivity;
import com.norronor.freebuy.activity.OrderConfirmActivity;
import com.norronor.freebuy.activity.OrderDetailActivity;
import com.norronor.freebuy.activity.PostagePickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.norronor.freebuy.TestSupport.call;
import static com.norronor.freebuy.TestSupport.next;
import static com.norronor.freebuy.TestSupport.settle;
import static com.norronor.freebuy.TestSupport.texts;
import static com.norronor.freebuy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: check-out from the cart with the default address and courier postage creates an unpaid order; no address or too few points stop it. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Test
    public void checkOutCreatesAnUnpaidOrderWithAPayCountdown() throws Exception {
        Shop.logInFresh();
        Shop.addAddress("韩梅梅", "文三路 9 号");
        call("addShopCartApp.do", "goodsId", "1");
        call("addShopCartApp.do", "goodsId", "6");
        // Check-out here runs through MainActivity's cart tab, not a separate CartActivity, so
        // that path is covered as well.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.tab_cart).performClick();
        settle();
        main.findViewById(R.id.checked_all).performClick();
        main.findViewById(R.id.action_computer).performClick();
        OrderConfirmActivity confirm = next(OrderConfirmActivity.class);
        View root = confirm.getWindow().getDecorView();
        assertEquals("韩梅梅", Shop.text(root, R.id.address_user));
        assertEquals("浙江省 杭州市 西湖区 文三路 9 号", Shop.text(root, R.id.address_location));
        assertTrue(texts(root).containsAll(java.util.Arrays.asList("牙刷套装", "纯棉毛巾三条装")));
        assertEquals("默认快递 ￥10.00", Shop.text(root, R.id.postage_price));
        // 19.90 is the 10.00 courier postage plus 9.90 for the two goods.
        assertEquals("￥19.90", Shop.text(root, R.id.pay_price));

        confirm.findViewById(R.id.action_pay).performClick();
        // The confirmation closes once the order is created, and the next started activity is that
        // order's detail.
        waitFor(confirm::isFinishing);
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        root = detail.getWindow().getDecorView();
        assertEquals("待付款", Shop.text(root, R.id.order_status_text));
        assertEquals("￥19.90", Shop.text(root, R.id.total_price));
        assertEquals("立即支付 19.9", Shop.text(root, R.id.action_order_3));
        String remind = Shop.text(root, R.id.order_pay_remind_time);
        // A new order starts with under thirty minutes to pay, so the text shows 29 minutes and
        // some seconds.
        assertTrue(remind, remind.matches("若您在29分 \\d+秒内尚未支付，订单将被取消"));
        // Running the main looper two seconds forward must tick the countdown, so the text has to
        // change.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotEquals(remind, Shop.text(root, R.id.order_pay_remind_time));
        // Placing the order empties the server-side cart.
        assertEquals(0, call("queryPageShopCartApp.do", "page", "1").getJSONArray("list").length());
    }

    @Test
    public void submitNeedsAnAddress() {
        Shop.logInFresh();
        call("addShopCartApp.do", "goodsId", "6");
        OrderConfirmActivity confirm = Shop.confirmFromCart();
        // With no saved address, the empty-address placeholder is shown, and pay only shows a
        // toast.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.address_empty).getVisibility());
        confirm.findViewById(R.id.action_pay).performClick();
        assertEquals("请先选择收货地址", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void pointsPostageWithTooFewPointsAsksToInviteFriends() throws Exception {
        Shop.logInFresh();
        Shop.addAddress("韩梅梅", "文三路 9 号");
        call("addShopCartApp.do", "goodsId", "6");
        OrderConfirmActivity confirm = Shop.confirmFromCart();
        confirm.findViewById(R.id.action_postage).performClick();
        Intent pick = shadowOf(confirm).getNextStartedActivity();
        // The postage picker is built from the intent the confirmation started; a fresh account
        // has a balance of 0.0.
        PostagePickActivity postage = Robolectric.buildActivity(PostagePickActivity.class, pick).setup().get();
        assertEquals("剩余幸运草：0.0", Shop.text(postage.getWindow().getDecorView(), R.id.balance));
        postage.findViewById(R.id.action_balance).performClick();
        postage.findViewById(R.id.action_submit).performClick();
        // Robolectric does not deliver the picker's result on its own, so it is passed to the
        // confirmation by hand.
        shadowOf(confirm).receiveResult(pick, shadowOf(postage).getResultCode(), shadowOf(postage).getResultIntent());
        assertEquals("使用25个幸运草包邮", Shop.text(confirm.getWindow().getDecorView(), R.id.postage_price));

        // Points postage needs 25 points and the balance is 0, so submitting opens the shortage
        // dialog instead of placing an order.
        confirm.findViewById(R.id.action_pay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("幸运草数量不足，快去邀请好友吧", Shop.text(dialog.getWindow().getDecorView(), R.id.message));
        dialog.findViewById(R.id.action_done).performClick();
        settle();
        // After the dialog, postage goes back to courier, and the pay price equals that 10.00
        // postage alone.
        assertEquals("默认快递 ￥10.00", Shop.text(confirm.getWindow().getDecorView(), R.id.postage_price));
        assertEquals("￥10.00", Shop.text(confirm.getWindow().getDecorView(), R.id.pay_price));
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertFalse(confirm.isFinishing());
        // The cart still holds its one item, so no order was created.
        assertEquals(1, call("queryPageShopCartApp.do", "page", "1").getJSONArray("list").length());
    }
}
