/*
 * Runs the purchase of the yearly VIP membership through Alipay or WeChat Pay, driven by a chain
 * of HTTP requests. Every response comes back through callback and is routed by its integer
 * request code. Creating the order uses the chosen pay type (0 Alipay, 1 WeChat) as its request
 * code. Its response then triggers a second request for payment data (code 2 or 3), and that
 * response is handed to PayManager. System configuration is fetched at startup under code 10 and
 * is required before WeChat payment can start.
 */
package com.norronor.freebuy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.model.SystemConfig;
import com.norronor.freebuy.pay.PayInfo;
import com.norronor.freebuy.pay.PayManager;
import com.norronor.freebuy.pay.WechatPayInfo;
import com.norronor.freebuy.utils.ToastUtils;

/**
 * 升级VIP
 */

public class UserVipActivity extends BaseActivity {

    private TextView userName;
    private TextView cardTitle;
    private TextView memberPrice;
    private TextView totalPrice;
    private ImageView alipayCheck, weixinCheck;

    /**
     * Stays null until the code-10 response succeeds; the WeChat branch refuses to pay without it.
     */
    private SystemConfig systemConfig;

    /**
     * 0 means Alipay and 1 means WeChat; onCreate resets it to 0, so the initial 1 is always
     * replaced before any payment.
     */
    private int payType = 1;

    /**
     * Keeps the field and both check marks in step, so exactly one option looks selected.
     */
    private void selectPayType(int type) {
        payType = type;
        alipayCheck.setSelected(type == 0);
        weixinCheck.setSelected(type == 1);
    }

    /**
     * Each request code marks one step of the flow; an error at any step shows the server message
     * and ends the chain there.
     */
    @Override
    public void callback(ResponseData data, int requestType) {
        if (isFinishing())
            return;
        super.callback(data, requestType);
        switch (requestType) {
            // A failed config request leaves systemConfig null, which later blocks WeChat payment
            // but not Alipay.
            case 10: // system config
                if (!data.isErrorCaught()) {
                    systemConfig = new SystemConfig(data.getJsonResult());
                }
                break;
            // Codes 0 and 1 are the order-creation responses, one per pay type, because
            // createVipOrder sends payType as the request code.
            case 0: // VIP order created, pay type alipay
                if (data.isErrorCaught()) {
                    ToastUtils.showToast(data.getErrorMessage());
                } else {
                    // The order is created, so Alipay order info for the VIP type is requested
                    // under code 2.
                    RequestParams params = new RequestParams("alipayOrder.do");
                    params.put("type", "VIP");
                    HttpRequestManager.sendRequestTask(this, params, 2, this);
                }
                break;
            case 1: // VIP order created, pay type wechat
                if (data.isErrorCaught()) {
                    ToastUtils.showToast(data.getErrorMessage());
                } else {
                    RequestParams params = new RequestParams("unifiedorder.do");
                    params.put("type", "VIP");
                    HttpRequestManager.sendRequestTask(this, params, 3, this);
                }
                break;
            case 2: // alipay order info
                if (data.isErrorCaught()) {
                    ToastUtils.showToast(data.getErrorMessage());
                } else {
                    // Only the orderInfo string from the response is passed on; the first PayInfo
                    // argument is empty.
                    PayInfo payInfo = new PayInfo("", data.getJsonResult().optString("orderInfo"));
                    new PayManager(this).payAlipay(payInfo);
                }
                break;
            case 3: // wechat unified order
                if (data.isErrorCaught()) {
                    ToastUtils.showToast(data.getErrorMessage());
                } else {
                    // Example: WeChat selected, payType 1, order created under code 1,
                    // unifiedorder.do answers under code 3, and here its orderInfo object is
                    // combined with the loaded config to start WeChat Pay.
                    if (systemConfig != null) {
                        WechatPayInfo payInfo = new WechatPayInfo(data.getJsonResult().optJSONObject("orderInfo"), systemConfig);
                        new PayManager(this).payWechat(payInfo);
                    } else {
                        ToastUtils.showToast("获取微信支付数据失败");
                    }
                }
                break;
        }
    }

    /**
     * Calls the base implementation first, then requests the system configuration under code 10,
     * kept clear of the pay codes 0 to 3.
     */
    @Override
    protected void loadOrderInfo() {
        super.loadOrderInfo();
        RequestParams params = new RequestParams("findSystemConfigApp.do");
        HttpRequestManager.sendRequestTask(this, params, 10, this);
    }

    /**
     * The base class handles the click first; only the two pay options and the pay button are
     * handled here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pay_alipay:
                selectPayType(0);
                alipayCheck.setSelected(true);
                weixinCheck.setSelected(false);
                break;
            case R.id.pay_weixin:
                selectPayType(1);
                break;
            // Starts the purchase with whichever pay type is currently selected.
            case R.id.action_pay:
                createVipOrder();
                break;
        }
    }

    /**
     * Starts the payment chain by creating a VIP order; its response arrives under code 0 or 1
     * according to the pay type.
     */
    private void createVipOrder() {
        RequestParams params = new RequestParams("createVipOrderApp.do");
        // The server receives the same 0 or 1 that routes the response.
        params.put("payType", String.valueOf(payType));
        // the pay type doubles as the request code
        HttpRequestManager.sendRequestTask(this, params, payType, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vip);

        alipayCheck = (ImageView) findViewById(R.id.pay_alipay_check);
        weixinCheck = (ImageView) findViewById(R.id.pay_weixin_check);
        findViewById(R.id.pay_alipay).setOnClickListener(this);
        findViewById(R.id.pay_weixin).setOnClickListener(this);
        findViewById(R.id.action_pay).setOnClickListener(this);

        userName = (TextView) findViewById(R.id.user_name);
        userName.setText(ShopApplication.getInstance().getUserInfo().userName);

        cardTitle = (TextView) findViewById(R.id.card_title);
        // The card title, member price and total are all derived from
        // ShopApplication.memberPrice, so one value sets every displayed price.
        cardTitle.setText("黄金卡会员" + ShopApplication.memberPrice + "元/年");

        memberPrice = (TextView) findViewById(R.id.member_price);
        memberPrice.setText(String.valueOf(ShopApplication.memberPrice));

        totalPrice = (TextView) findViewById(R.id.total_price);
        totalPrice.setText(ToastUtils.formatPrice(ShopApplication.memberPrice));

        // Alipay is the default selection, and the config load starts as soon as the screen is
        // built.
        selectPayType(0);
        loadOrderInfo();
    }
}
