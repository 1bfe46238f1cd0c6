/*
 * Verifies the signed-in user's phone with an SMS code before moving on to a follow-up screen.
 * onCreate fills in the phone number from ShopApplication's user info and reads the
 * VerificationType extra. updateUiForType then sets the title, the button label and which extra
 * actions are visible. Tapping the obtain-code control sends request 0; on success, callback
 * starts the PhoneCodeTimer countdown and keeps the returned code in smsCode, which
 * validateCodeInput later compares with what was typed. The timer's canSend flag blocks new sends
 * until the countdown ends, and onDestroy cancels the timer.
 */
package com.norronor.freebuy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 功能：手机验证界面
 */
public class PhoneVerificationActivity extends BaseActivity
{
	/**
	 * Read from the "type" extra in onCreate; falls back to MODIFY_PHONE when the extra is absent.
	 */
	private VerificationType verificationType;
	private View modifyPhoneView;
	private View oldPasswordView;
	private TextView phoneText;
	private EditText codeInput;
	private Button nextButton;
	private TextView obtainCodeButton;
	private PhoneCodeTimer codeTimer;
	/**
	 * Code from the last successful send; it is null until then, so validateCodeInput rejects any
	 * input typed before a code has arrived.
	 */
	private String smsCode;

	/**
	 * MODIFY_PHONE hides both extra action views, and only MODIFY_PASSWORD shows the old-password
	 * link; the bank and Alipay cases relabel the button to confirm binding.
	 */
	private void updateUiForType()
	{
		switch (verificationType) {
			case MODIFY_PHONE:
				modifyPhoneView.setVisibility(View.GONE);
				oldPasswordView.setVisibility(View.GONE);
				setTitle("修改手机号码");
				nextButton.setText("下一步");
				break;
			case MODIFY_PASSWORD:
				modifyPhoneView.setVisibility(View.VISIBLE);
				oldPasswordView.setVisibility(View.VISIBLE);
				setTitle("修改登录密码");
				nextButton.setText("下一步");
				break;
			case MODIFY_PAY_PASSWORD:
				modifyPhoneView.setVisibility(View.VISIBLE);
				oldPasswordView.setVisibility(View.GONE);
				setTitle("设置支付密码");
				nextButton.setText("下一步");
				break;
			case BANK_ADD:
				modifyPhoneView.setVisibility(View.VISIBLE);
				oldPasswordView.setVisibility(View.GONE);
				setTitle("添加银行卡");
				nextButton.setText("确认绑定");
				break;
			case ALIPAY_ADD:
				modifyPhoneView.setVisibility(View.VISIBLE);
				oldPasswordView.setVisibility(View.GONE);
				setTitle("添加支付宝");
				nextButton.setText("确认绑定");
				break;
		}
	}

	@Override protected boolean isBackEnabled()
	{
		return true;
	}

	/**
	 * Checks run in order (empty, length not 6, mismatch with smsCode), and the first failure
	 * shows a toast and returns false; for example, "12345" fails on length before it is ever
	 * compared.
	 */
	private boolean validateCodeInput()
	{
		String code = codeInput.getText().toString();
		if (TextUtils.isEmpty(code)) {
			ToastUtils.showToast("请输入验证码");
			return false;
		}
		if (code.length() != 6) {
			ToastUtils.showToast("验证码必须为6位");
			return false;
		}
		if (!code.equals(smsCode)) {
			ToastUtils.showToast("验证码错误或已过期");
			return false;
		}
		return true;
	}

	@Override public void onClick(View view)
	{
		super.onClick(view);
		switch (view.getId()) {
			case R.id.action_obtain_phone_code:
				// While the countdown runs canSend is false, so a tap does nothing and shows no
				// toast.
				if (codeTimer.canSend) {
					String phone = phoneText.getText().toString();
					if (TextUtils.isEmpty(phone)) {
						ToastUtils.showToast("请输入手机号");
						return;
					}
					// This label stays until callback replaces it with the countdown or the resend
					// label.
					obtainCodeButton.setText("发送中");
					RequestParams params = new RequestParams("https://shop.example/mobile/app/app_smscode.php");
					params.put("mobile_phone", phone);
					// Request code 0 routes the answer to the case 0 branch of callback.
					HttpRequestManager.sendRequestTask(this, params, 0, this);
				}
				break;
			case R.id.action_modify_phone:
				setResult(RESULT_CANCELED);
				break;
			case R.id.action_old_password:
				startActivity(new Intent(this, ModifyPasswordActivity.class).putExtra("isOldPassword", true));
				finish();
				break;
			case R.id.action_next:
				if (!validateCodeInput()) {
					return;
				}
				// Only the two modify types leave this screen here; for MODIFY_PAY_PASSWORD,
				// BANK_ADD and ALIPAY_ADD a valid code triggers nothing more in this method.
				if (verificationType == VerificationType.MODIFY_PASSWORD) {
					// The verified code is passed on as "checkCode" so the password screen can
					// send it with its own request.
					startActivity(new Intent(this, ModifyPasswordActivity.class).putExtra("isOldPassword", false).putExtra("checkCode", smsCode));
					finish();
				} else if (verificationType == VerificationType.MODIFY_PHONE) {
					startActivity(new Intent(this, ModifyPhoneActivity.class));
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_verification);
		phoneText = (TextView)findViewById(R.id.phone);
		phoneText.setText(ShopApplication.getInstance().getUserInfo().cell);
		codeInput = (EditText)findViewById(R.id.phone_code);
		obtainCodeButton = (TextView)findViewById(R.id.action_obtain_phone_code);
		modifyPhoneView = findViewById(R.id.action_modify_phone);
		modifyPhoneView.setOnClickListener(this);
		oldPasswordView = findViewById(R.id.action_old_password);
		oldPasswordView.setOnClickListener(this);
		nextButton = (Button)findViewById(R.id.action_next);
		nextButton.setOnClickListener(this);
		findViewById(R.id.action_obtain_phone_code).setOnClickListener(this);
		// 120000 ms counted down in 1000 ms steps gives a two-minute wait between sends, and each
		// tick shows the seconds left.
		codeTimer = new PhoneCodeTimer(120000, 1000);
		obtainCodeButton.setText("发送验证码");
		verificationType = (VerificationType)getIntent().getSerializableExtra("type");
		if (verificationType == null) {
			verificationType = VerificationType.MODIFY_PHONE;
		}
		updateUiForType();
	}

	@Override public void callback(ResponseData responseData, int requestCode)
	{
		// The answer can arrive after the user has left; returning early avoids touching the views
		// of a finishing activity.
		if (isFinishing())
			return;
		super.callback(responseData, requestCode);
		switch (requestCode) {
			case 0:
				if (responseData.isErrorCaught()) {
					if (!TextUtils.isEmpty(responseData.getErrorMessage())) {
						ToastUtils.showToast(responseData.getErrorMessage());
					} else {
						ToastUtils.showToast(R.string.error_server);
					}
					// The timer never started on this path, so canSend is still true and the user
					// can retry at once.
					obtainCodeButton.setText("重新发送");
				} else {
					ToastUtils.showToast("验证码已发送，请注意查收！");
					// Starting the timer clears canSend; the code in the response's "data" object
					// is then kept for validateCodeInput.
					codeTimer.startTimer();
					JSONObject response = responseData.getJsonResult().optJSONObject("data");
					smsCode = response.optString("code");
				}
				break;
		}
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		// Cancelling stops pending ticks that would otherwise keep updating obtainCodeButton after
		// the activity is gone.
		if (codeTimer != null) {
			codeTimer.cancelTimer();
			codeTimer = null;
		}
	}

	/**
	 * Countdown bound to the obtain-code button; canSend is the only state of this class that the
	 * activity reads.
	 */
	private class PhoneCodeTimer extends CountDownTimer
	{
		private boolean canSend = true;

		public PhoneCodeTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		public void startTimer()
		{
			start();
			// canSend is cleared once the countdown starts; onFinish or cancelTimer set it back.
			canSend = false;
		}

		public void cancelTimer()
		{
			cancel();
			canSend = true;
		}

		@Override public void onTick(long millisUntilFinished)
		{
			// Integer division truncates, so 119500 ms left shows "119".
			obtainCodeButton.setText(millisUntilFinished / 1000 + "");
			obtainCodeButton.setTextColor(getResources().getColor(R.color.text_c6));
		}

		@Override public void onFinish()
		{
			// The countdown is over, so sending is allowed again and the button returns to its
			// active colour.
			canSend = true;
			obtainCodeButton.setText("重新发送");
			obtainCodeButton.setTextColor(getResources().getColor(R.color.blue));
		}
	}

	public enum VerificationType
	{
		MODIFY_PHONE, MODIFY_PASSWORD, MODIFY_PAY_PASSWORD, BANK_ADD, ALIPAY_ADD
	}
}
