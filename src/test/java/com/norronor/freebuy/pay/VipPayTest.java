package com.norronor.freebuy.pay;

import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.MainActivity;
import com.norronor.freebuy.activity.PayResultActivity;
import com.norronor.freebuy.activity.UserVipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.norronor.freebuy.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: a new (non-VIP) user buys the yearly VIP from the home tab. */
@RunWith(RobolectricTestRunner.class)
public class VipPayTest {

    private UserVipActivity openFromHome() {
        TestSupport.freshUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        main.findViewById(R.id.action_buy_user).performClick();
        UserVipActivity vip = TestSupport.next(UserVipActivity.class);
        assertEquals("黄金卡会员99.0元/年", ((TextView) vip.findViewById(R.id.card_title)).getText().toString());
        assertEquals("￥99.00", ((TextView) vip.findViewById(R.id.total_price)).getText().toString());
        assertTrue(vip.findViewById(R.id.pay_alipay_check).isSelected());
        return vip;
    }

    @Test
    public void alipayUnpaidKeepsUserOnVipScreen() {
        UserVipActivity vip = openFromHome();
        vip.findViewById(R.id.action_pay).performClick();
        toast("支付失败");
        assertFalse(vip.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    @Config(shadows = PayOrderTest.PaidPayTask.class)
    public void alipayPaidShowsPayResultThenHome() {
        UserVipActivity vip = openFromHome();
        vip.findViewById(R.id.action_pay).performClick();
        toast("支付成功");
        assertTrue(PayOrderTest.PaidPayTask.orderInfo.contains("total_amount%22%3A%2299.00"));
        assertTrue(vip.isFinishing());
        PayResultActivity result = TestSupport.next(PayResultActivity.class);
        result.findViewById(R.id.action_home).performClick();
        assertTrue(result.isFinishing());
        TestSupport.next(MainActivity.class);
    }

    @Test
    public void wechatNotInstalledSaysVersionLow() {
        UserVipActivity vip = openFromHome();
        vip.findViewById(R.id.pay_weixin).performClick();
        assertTrue(vip.findViewById(R.id.pay_weixin_check).isSelected());
        assertFalse(vip.findViewById(R.id.pay_alipay_check).isSelected());
        vip.findViewById(R.id.action_pay).performClick();
        toast("微信版本过低，请升级后再支付");
        assertFalse(vip.isFinishing());
    }
}
