/*
 * Starts Alipay and WeChat payments from one Activity. For Alipay, the blocking SDK call runs on a
 * new thread, its result map is stored in the PayInfo, and the PayInfo is posted as message 1 to a
 * Handler bound to the thread that built this object. handleMessage passes it to handlePayResult,
 * which shows a toast and, on success, opens an order screen and finishes the activity. The WeChat
 * path only builds and sends a PayReq; its result is not received here.
 */
package com.norronor.freebuy.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.norronor.freebuy.R;
import com.norronor.freebuy.activity.OrderDetailActivity;
import com.norronor.freebuy.activity.PayResultActivity;
import com.norronor.freebuy.crash.ActivityStack;
import com.norronor.freebuy.utils.ToastUtils;

import java.util.Map;

public class PayManager implements Handler.Callback {
	private Activity activity;
	private Handler handler;

	public PayManager(Activity context) {
		this.activity = context;
		// A Handler with no Looper argument binds to the constructing thread's Looper, so building
		// this on the main thread lets handlePayResult touch UI and start activities.
		this.handler = new Handler(this);
	}

	private void handlePayResult(PayInfo payInfo) {
		Log.i("PayManager", "payInfo = " + payInfo.getResultMap());
		// A map without "resultStatus" yields null, which matches neither code and falls through
		// to the failure toast.
		final String resultStatus = payInfo.getResultMap().get("resultStatus");
		// 判断resultStatus 为9000则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			ToastUtils.show(R.string.pay_success);
			// With an order number, any open OrderDetailActivity is closed first and a new one
			// opened for this order; without one, PayResultActivity is shown. In both cases the
			// current activity finishes.
			if (!TextUtils.isEmpty(payInfo.getOrderNo())) {
				ActivityStack.finishActivity(OrderDetailActivity.class.getSimpleName());
				Intent intent = new Intent(activity, OrderDetailActivity.class);
				intent.putExtra("orderNo", payInfo.getOrderNo());
				activity.startActivity(intent);
			} else {
				activity.startActivity(new Intent(activity, PayResultActivity.class));
			}
			activity.finish();
		} else if (TextUtils.equals(resultStatus, "6001")) {
			ToastUtils.show(R.string.pay_cancel);
		} else {
			ToastUtils.show(R.string.wx_pay_fail);
		}
	}

	public void payAlipay(final PayInfo payInfo) {
		final String orderInfo = payInfo.getOrderInfo();
		Log.i("PayManager", "payInfo = " + orderInfo);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// payV2 blocks until the user finishes paying, which is why it runs on its own
				// thread; the result goes back through the handler rather than to the UI directly.
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(orderInfo, true);
				payInfo.setResultMap(result);
				Message msg = new Message();
				// 1 is the only what value handleMessage acts on.
				msg.what = 1;
				msg.obj = payInfo;
				handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public void payWechat(WechatPayInfo wechatPayInfo) {
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, null);
		iwxapi.registerApp(wechatPayInfo.getAppId());
		// Payment is sent only when the reported support value reaches this fixed threshold;
		// otherwise a long toast is shown and nothing is sent.
		boolean isPay = iwxapi.getWXAppSupportAPI() >= 570425345;
		if (isPay) {
			PayReq payReq = new PayReq();
			payReq.appId = wechatPayInfo.getAppId();
			payReq.partnerId = wechatPayInfo.getPartnerId();
			payReq.prepayId = wechatPayInfo.getPrepayId();
			payReq.nonceStr = wechatPayInfo.getNonceStr();
			payReq.timeStamp = wechatPayInfo.getTimeStamp();
			payReq.packageValue = wechatPayInfo.getPackageValue();
			payReq.sign = wechatPayInfo.getSign();
			iwxapi.sendReq(payReq);
		} else {
			Toast.makeText(activity, activity.getString(R.string.wx_app_version_low), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			final PayInfo payResult = (PayInfo) msg.obj;
			handlePayResult(payResult);
			break;
		}
		}
		// Returning false tells the Handler the message was not consumed, so its own handleMessage
		// also runs.
		return false;
	}


	
}
