/*
 * Lets the user pay an order with Alipay or WeChat Pay. onCreate reads the orderNo extra, asks the
 * server for the system configuration (request code 10) and registers with ActivityStack. Choosing
 * a method marks its check image and at once requests payment data, and callback builds the
 * matching pay info and hands it to PayManager. The WeChat path needs the configuration from the
 * earlier request, so a tap before it loads gets a failure toast.
 */
package com.norronor.freebuy.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.IRequestCallback;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.R;
import com.norronor.freebuy.crash.ActivityStack;
import com.norronor.freebuy.model.SystemConfig;
import com.norronor.freebuy.pay.PayInfo;
import com.norronor.freebuy.pay.PayManager;
import com.norronor.freebuy.pay.WechatPayInfo;
import com.norronor.freebuy.utils.ToastUtils;
import com.norronor.freebuy.utils.TransientStore;

/**
 * 提交到支付宝或微信支付
 */
public class PayPatternActivity extends AppCompatActivity implements
		View.OnClickListener, IRequestCallback {
	private ImageView alipayCheck;
	private ImageView weixinCheck;
	private String orderNo;
	/**
	 * Filled only by a successful code-10 reply and null otherwise.
	 */
	private SystemConfig systemConfig;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_alipay:
			setPayMethod(0);
			break;
		case R.id.pay_weixin:
			setPayMethod(1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_pattern);
		alipayCheck = (ImageView) findViewById(R.id.pay_alipay_check);
		weixinCheck = (ImageView) findViewById(R.id.pay_weixin_check);

		findViewById(R.id.pay_alipay).setOnClickListener(this);
		findViewById(R.id.pay_weixin).setOnClickListener(this);

		orderNo = getIntent().getStringExtra("orderNo");

		loadSystemConfig();
		ActivityStack.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}

	/**
	 * Any touch not consumed by a child view closes the screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * 0 means Alipay and 1 WeChat. The check marks update before the request, so the choice shows
	 * at once.
	 */
	private void setPayMethod(int method) {
		alipayCheck.setSelected(method == 0);
		weixinCheck.setSelected(method == 1);
		requestPayment(method);
	}

	private void requestPayment(int paymentMethod) {
		if (paymentMethod == 0) {
			RequestParams params = new RequestParams("alipayOrder.do");
			params.put("type", "SHOP");
			params.put("orderNo", orderNo);
			HttpRequestManager.sendRequestTask(PayPatternActivity.this,
					params, 2, this);
		} else {
			RequestParams params = new RequestParams("unifiedorder.do");
			params.put("type", "SHOP");
			params.put("orderNo", orderNo);
			HttpRequestManager.sendRequestTask(PayPatternActivity.this,
					params, 3, this);
		}
	}

	@Override
	public void callback(ResponseData responseData, int requestCode) {
		if (isFinishing()) {
			return;
		}

		switch (requestCode) {
		// A failed code-10 reply is ignored here; the WeChat branch reports the missing
		// configuration later.
		case 10:
			if (!responseData.isErrorCaught()) {
				systemConfig = new SystemConfig(responseData.getJsonResult());
			}
			break;
		case 3:
			if (responseData.isErrorCaught()) {
				ToastUtils.show(responseData.getErrorMessage());
			} else {
				if (systemConfig != null) {
					WechatPayInfo payInfo = new WechatPayInfo(
							responseData.getJsonResult().optJSONObject(
									"orderInfo"), systemConfig);
					// The order number is stored under "payData" in TransientStore before the
					// WeChat call.
					TransientStore.getInstance().put("payData", orderNo);

					new PayManager(this).payWechat(payInfo);
				} else {
					ToastUtils.show("获取微信支付数据失败");
				}
			}
			break;
		case 2:
			String success = responseData.getResult();
			// The Alipay reply is judged by its raw result text "false", not by isErrorCaught.
			if ("false".equalsIgnoreCase(success)) {
				ToastUtils.show("获取支付宝支付数据失败");
			} else {
				PayInfo info = new PayInfo(orderNo, responseData
						.getJsonResult().optString("orderInfo"));
				new PayManager(this).payAlipay(info);
			}
			break;
		}
	}

	protected void loadSystemConfig() {
		RequestParams params = new RequestParams("findSystemConfigApp.do");
		HttpRequestManager.sendRequestTask(PayPatternActivity.this, params,
				10, this);
	}
}
