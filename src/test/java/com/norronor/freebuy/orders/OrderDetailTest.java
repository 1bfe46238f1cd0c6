/*
 * Robolectric tests for a single order's detail and logistics screens. detail() builds
 * OrderDetailActivity for an order number and is shared with CommentTest. Seeded orders cover a
 * shipped order, a points-postage order and an unknown number. One test places its own order on a
 * fresh account, then cancels and deletes it, so the seed data is left unchanged. The last test
 * checks that the shipment timeline lists the newest event first.
 */
package com.norronor.freebuy.orders;

import android.content.Intent;
import android.view.View;

import com.norronor.freebuy.R;
import com.norronor.freebuy.activity.GoodDetailActivity;
import com.norronor.freebuy.activity.LogisticsActivity;
import com.norronor.freebuy.activity.OrderConfirmActivity;
import com.norronor.freebuy.activity.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.norronor.freebuy.TestSupport.call;
import static com.norronor.freebuy.TestSupport.next;
import static com.norronor.freebuy.TestSupport.settle;
import static com.norronor.freebuy.TestSupport.texts;
import static com.norronor.freebuy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25/J26: an order's detail (status, address, goods, prices, actions: cancel, delete) and a shipment's timeline, newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class OrderDetailTest {

    /**
     * The orderNo extra is the key the order list puts on its detail intent, as OrderListTest
     * checks. settle() runs before returning so the loaded order is already shown.
     */
    static OrderDetailActivity detail(String orderNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderNo", orderNo);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        settle();
        return detail;
    }

    @Test
    public void shippedOrderShowsItsPartsAndOpensTheGood() {
        Shop.logInSeed();
        OrderDetailActivity detail = detail("S0010");
        View root = detail.getWindow().getDecorView();
        assertEquals("已发货，等待收货", Shop.text(root, R.id.order_status_text));
        assertEquals(Arrays.asList("赵六", "13800000004", "浙江省 杭州市 西湖区 文三路 5 号"), Arrays.asList(Shop.text(root, R.id.address_user),
                Shop.text(root, R.id.address_phone), Shop.text(root, R.id.address_location)));
        // ￥9.90 and ￥45.00 are checked only as texts somewhere on the screen, without tying either
        // one to a field.
        assertTrue(texts(root).containsAll(Arrays.asList("雨伞", "￥9.90", "￥45.00")));
        assertEquals("默认快递￥10.00", Shop.text(root, R.id.postage_price));
        // The total matches 9.90 plus the 10.00 postage shown above.
        assertEquals("￥19.90", Shop.text(root, R.id.total_price));
        assertEquals("S0010", Shop.text(root, R.id.order_no));
        // A shipped order has no second action; its third action is confirming receipt, and
        // logistics can be opened.
        assertEquals(View.GONE, detail.findViewById(R.id.action_order_2).getVisibility());
        assertEquals("确认收货", Shop.text(root, R.id.action_order_3));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.action_logistics).getVisibility());

        detail.findViewById(R.id.item_good).performClick();
        Intent good = shadowOf(detail).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), good.getComponent().getClassName());
        // The good row opens GoodDetailActivity with the good's id passed as the string "8".
        assertEquals("8", good.getStringExtra("goodId"));
    }

    @Test
    public void pointOrderIsPostageFreeAndAnUnknownOrderCloses() {
        Shop.logInSeed();
        View root = detail("S0011").getWindow().getDecorView();
        // A points order shows points postage, and its total is 15.00.
        assertEquals("幸运草包邮", Shop.text(root, R.id.postage_price));
        assertEquals("￥15.00", Shop.text(root, R.id.total_price));

        // An unknown order number shows a toast and closes the screen.
        OrderDetailActivity unknown = detail("S9999");
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void unpaidOrderIsCancelledThenDeleted() throws Exception {
        Shop.logInFresh();
        Shop.addAddress("韩梅梅", "文三路 9 号");
        call("addShopCartApp.do", "goodsId", "6");
        OrderConfirmActivity confirm = Shop.confirmFromCart();
        confirm.findViewById(R.id.action_pay).performClick();
        waitFor(confirm::isFinishing);
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        assertEquals("取消订单", Shop.text(detail.getWindow().getDecorView(), R.id.action_order_2));
        // The second action changes with the status: it reads cancel on an unpaid order and delete
        // once the order is cancelled. The countdown is hidden after cancelling.
        detail.findViewById(R.id.action_order_2).performClick();
        waitFor(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals("已取消", Shop.text(detail.getWindow().getDecorView(), R.id.order_status_text));
        assertEquals(View.GONE, detail.findViewById(R.id.order_pay_remind_time).getVisibility());
        assertEquals("删除订单", Shop.text(detail.getWindow().getDecorView(), R.id.action_order_2));
        detail.findViewById(R.id.action_order_2).performClick();
        waitFor(detail::isFinishing);
        assertEquals("删除订单成功", ShadowToast.getTextOfLatestToast());
        // The fresh account had only this order, so an empty ALL-status query shows the delete
        // reached the server.
        assertEquals(0, call("selectOrderApp.do", "status", "ALL", "page", "1").getJSONArray("data").length());
    }

    @Test
    public void logisticsShowsTheShipmentNewestFirst() {
        Shop.logInSeed();
        detail("S0010").findViewById(R.id.action_logistics).performClick();
        LogisticsActivity logistics = next(LogisticsActivity.class);
        View root = logistics.getWindow().getDecorView();
        assertEquals("顺丰速运", Shop.text(root, R.id.logistics_name));
        assertEquals("SF1000000010", Shop.text(root, R.id.logistics_no));
        // Each event's message is followed by its time, and the times go down from row to row, so
        // the newest is on top.
        assertEquals(Arrays.asList("快件正在派送中", "2024-05-06 15:40:00", "快件到达杭州转运中心", "2024-05-06 07:20:00", "快件已揽收",
                "2024-05-05 18:00:00"), texts(logistics.findViewById(R.id.logistics_recycler)));
    }
}
