/*
 * Drives the pay sheet and WeChat's pay callback under Robolectric against the TestSupport server,
 * checking toasts, whether screens finish and which activity opens next. Alipay runs either
 * without a shadow, where the test expects a failed payment, or with PaidPayTask, which reports
 * success and records the order string. WeChat replies are sent through the SDK's message channel.
 * The callback reads its order number from TransientStore under payData, so setUp empties that key
 * before each test.
 */
package com.norronor.freebuy.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.alipay.sdk.app.PayTask;
import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.OrderDetailActivity;
import com.norronor.freebuy.activity.PayPatternActivity;
import com.norronor.freebuy.activity.PayResultActivity;
import com.norronor.freebuy.utils.TransientStore;
import com.norronor.freebuy.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.norronor.freebuy.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22 (pay an order) and C6 (WeChat's pay callback). */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

    /** Test-only Alipay that reports every payment paid. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Holds the order string of the last payV2 call, so a test can inspect it after the
         * activity has paid.
         */
        static String orderInfo;

        @Implementation
        public Map<String, String> payV2(String orderInfo, boolean showLoading) {
            PaidPayTask.orderInfo = orderInfo;
            Map<String, String> result = new HashMap<>();
            // The map carries only resultStatus, and the tests using this shadow expect 9000 to be
            // read as paid.
            result.put("resultStatus", "9000");
            return result;
        }
    }

    @Before
    public void setUp() {
        // Clearing payData stops a WeChat callback from finding an order number left by another
        // test; the success test needs it absent on its second delivery.
        TransientStore.getInstance().take("payData");
    }

    /** The seed's unpaid order S0001 of user 10001, read only. */
    private PayPatternActivity payFromOrderDetail() {
        // Logs in the seed user, opens S0001's detail, checks that the pay button shows 39.8 and
        // taps it; next fails unless that tap started PayPatternActivity.
        TestSupport.logIn("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderNo", "S0001");
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // Waits until the order detail replies stop arriving, so the button text is loaded before
        // it is read.
        TestSupport.settle();
        assertEquals("立即支付 39.8", TestSupport.texts(detail.findViewById(R.id.action_order_3)).get(0));
        detail.findViewById(R.id.action_order_3).performClick();
        return TestSupport.next(PayPatternActivity.class);
    }

    @Test
    public void alipayUnpaidKeepsUserOnSheet() {
        PayPatternActivity pay = payFromOrderDetail();
        pay.findViewById(R.id.pay_alipay).performClick();
        toast("支付失败");
        assertTrue(pay.findViewById(R.id.pay_alipay_check).isSelected());
        assertFalse(pay.isFinishing());
        // A failed payment must start no activity, neither order detail nor a result screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // After the failure left the sheet open, an ACTION_DOWN at x 10, y 10 must finish it.
        pay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(pay.isFinishing());
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void alipayPaidOpensOrderDetail() {
        PayPatternActivity pay = payFromOrderDetail();
        pay.findViewById(R.id.pay_alipay).performClick();
        toast("支付成功");
        // The string given to payV2 must be an app-pay request.
        assertTrue(PaidPayTask.orderInfo.contains("method=alipay.trade.app.pay"));
        assertTrue(pay.isFinishing());
        // next checks that OrderDetailActivity was started and builds it from that intent, so the
        // order number is read from what the sheet sent.
        assertEquals("S0001", TestSupport.next(OrderDetailActivity.class).getIntent().getStringExtra("orderNo"));
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void alipayBillsTheChosenOrder() throws Exception {
        TestSupport.freshUser();
        // Two orders are placed, so the sheet must bill the older orderNo it was opened with and
        // not the latest one.
        String older = TestSupport.placeOrder("1");
        TestSupport.placeOrder("2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayPatternActivity.class).putExtra("orderNo", older);
        PayPatternActivity pay = Robolectric.buildActivity(PayPatternActivity.class, intent).setup().get();
        TestSupport.settle();
        pay.findViewById(R.id.pay_alipay).performClick();
        toast("支付成功");
        assertTrue(PaidPayTask.orderInfo.contains(older));
    }

    @Test
    public void alipayWithNothingToPayIsRefused() {
        TestSupport.freshUser();
        // S0001 belongs to user 10001, not to this fresh user, so the test expects the pay-data
        // request to fail and the sheet to stay open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayPatternActivity.class).putExtra("orderNo", "S0001");
        PayPatternActivity pay = Robolectric.buildActivity(PayPatternActivity.class, intent).setup().get();
        TestSupport.settle();
        pay.findViewById(R.id.pay_alipay).performClick();
        toast("获取支付宝支付数据失败");
        assertFalse(pay.isFinishing());
    }

    @Test
    public void wechatNotInstalledSaysVersionLow() {
        PayPatternActivity pay = payFromOrderDetail();
        pay.findViewById(R.id.pay_weixin).performClick();
        // Tapping WeChat must give this low-version toast, leave the sheet open and start nothing.
        toast("微信版本过低，请升级后再支付");
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Delivers a pay response as WeChat does: the SDK's message channel with the response's bundle. */
    static WXPayEntryActivity deliver(int errCode, String errStr) {
        // Serializes a PayResp into a bundle with a wx_token_key entry and sends it to this app's
        // WXPayEntryActivity; send must return true, and next builds the entry from the delivered
        // intent so its handler runs.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.norronor.freebuy";
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        return TestSupport.next(WXPayEntryActivity.class);
    }

    @Test
    public void wechatSuccessOpensTheOrderOrPayResult() {
        // The first delivery uses payData to open S0001's detail. The second delivery finds
        // nothing stored and must open PayResultActivity instead.
        TransientStore.getInstance().put("payData", "S0001");
        WXPayEntryActivity entry = deliver(0, null);
        assertEquals("微信支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertEquals("S0001", TestSupport.next(OrderDetailActivity.class).getIntent().getStringExtra("orderNo"));
        deliver(0, null);
        TestSupport.next(PayResultActivity.class);
    }

    @Test
    public void wechatCancelOnlyCloses() {
        TransientStore.getInstance().put("payData", "S0001");
        WXPayEntryActivity entry = deliver(-2, null);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A cancel (-2) leaves payData in place, so take still returns S0001.
        assertEquals("S0001", TransientStore.getInstance().take("payData"));
    }

    @Test
    public void wechatFailuresShowTheReasonThenTheOrder() {
        // The arrays are read in step: -1 without errStr gives a fixed message, -1 with errStr
        // shows that text, and -3, -4 and -5 each map to their own message.
        int[] codes = {-1, -1, -3, -4, -5};
        String[] reasons = {null, "签名错误", null, null, null};
        String[] toasts = {"未知问题", "签名错误", "支付失败", "支付授权被拒绝", "当前微信版本不支持支付"};
        for (int i = 0; i < codes.length; i++) {
            // payData is put again each round, so every delivery finds the order number whatever
            // the previous round did with it.
            TransientStore.getInstance().put("payData", "S0001");
            WXPayEntryActivity entry = deliver(codes[i], reasons[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(entry.isFinishing());
            // next also removes the started intent from the queue, so each round checks only the
            // activity its own delivery opened.
            assertEquals("S0001", TestSupport.next(OrderDetailActivity.class).getIntent().getStringExtra("orderNo"));
        }
    }
}
