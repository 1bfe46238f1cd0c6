/*
 * Handles WeChat Pay results: onCreate and onNewIntent both pass the incoming intent to an IWXAPI
 * built with the app's WeChat app id, which calls back onResp. For pay responses, onResp shows a
 * toast for each known error code and then either just closes (cancel) or calls navigateAfterPay.
 * navigateAfterPay reopens the order detail screen for the order number stored under "payData", or
 * opens the pay result screen when nothing is stored.
 */
package com.norronor.freebuy.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.activity.OrderDetailActivity;
import com.norronor.freebuy.activity.PayResultActivity;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.crash.ActivityStack;
import com.norronor.freebuy.utils.TransientStore;
import com.norronor.freebuy.utils.ToastUtils;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Set in onCreate; onNewIntent depends on it already being created.
     */
    private IWXAPI api;

    private void navigateAfterPay(boolean success) {
        // 从临时存储中取出支付时暂存的参数
        Object taken = TransientStore.getInstance().take("payData");
        if (taken != null) {
            // 关闭已有的订单详情页，再重新打开
            ActivityStack.finishActivity(OrderDetailActivity.class.getSimpleName());
            Intent intent = new Intent(this, OrderDetailActivity.class);
            // The stored value is cast to String, so whoever stores payData must store the order
            // number as a String or this throws ClassCastException.
            intent.putExtra("orderNo", (String) taken);
            startActivity(intent);
        } else {
            // 无暂存数据，则跳转到支付结果页
            startActivity(new Intent(this, PayResultActivity.class));
        }
        // Both branches end here, so this callback screen leaves the back stack once the next
        // screen is started.
        finish();
    }


    private void closeActivity() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, ShopApplication.wxAppId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest delivery when the screen is reused.
        this.setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses and unknown-type responses are handled; any other type is ignored and
        // the screen stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            // A code outside 0 to -5 matches no case, so there is no toast and no navigation, and
            // the screen stays open.
            switch (resp.errCode) {
                case 0:
                    ToastUtils.show(R.string.wx_pay_success);
                    navigateAfterPay(true);
                    break;

                case -1:
                    // Uses the SDK's error text when it is present, else a fixed fallback message.
                    ToastUtils.show(TextUtils.isEmpty(resp.errStr) ? "未知问题" : resp.errStr);
                    navigateAfterPay(false);
                    break;

                case -2:
                    ToastUtils.show(R.string.pay_cancel);
                    // Cancel only closes this screen and opens neither order detail nor pay
                    // result.
                    closeActivity();
                    break;

                case -3:
                    ToastUtils.show(R.string.wx_pay_fail);
                    navigateAfterPay(false);
                    break;

                case -4:
                    ToastUtils.show(R.string.wx_pay_deny);
                    navigateAfterPay(false);
                    break;

                case -5:
                    ToastUtils.show(R.string.wx_pay_unsupport);
                    navigateAfterPay(false);
                    break;

            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_UNKNOWN) {
            ToastUtils.show(R.string.wx_pay_unknown);
            navigateAfterPay(false);
        }
    }
}
