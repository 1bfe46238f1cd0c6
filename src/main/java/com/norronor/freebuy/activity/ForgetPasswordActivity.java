/*
 * Lets the signed-in user set a new password by asking for an SMS code sent to the phone number
 * stored in their user info, then sending that code with the new password. onClick sends either
 * the SMS request (request code 0) or the password change (request code 1). callback tells the two
 * replies apart by those codes. A two-minute ResendCodeTimer decides when the code button works
 * again: its canResend flag is cleared only after a successful send, and set again when the
 * countdown finishes or is cancelled. onDestroy cancels the timer so ticks stop touching the
 * button.
 */
package com.norronor.freebuy.activity;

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
import com.norronor.freebuy.model.UserInfo;
import com.norronor.freebuy.utils.ToastUtils;

/**
 * 找回密码
 */
public class ForgetPasswordActivity extends BaseActivity {

    private View phoneContainer;
    private TextView phoneText;

    private View phoneCodeContainer;
    private EditText phoneCodeInput;
    private TextView obtainCodeButton;

    private View passwordContainer;
    private EditText passwordInput;

    private Button doneButton;

    /**
     * Created in onCreate and set to null in onDestroy; onClick reads its canResend flag before
     * sending a new code request.
     */
    private ResendCodeTimer resendTimer;

    /**
     * Counts down on the code button and holds canResend, the flag that onClick checks to block
     * repeat SMS requests while a countdown runs.
     */
    private class ResendCodeTimer extends CountDownTimer {
        private boolean canResend = true;

        public ResendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Called only from the successful SMS reply, so a failed send leaves canResend true and
         * the user can retry at once.
         */
        public void startCountdown() {
            start();
            canResend = false;
        }

        /**
         * Used from onDestroy; clearing the countdown also sets canResend back to true.
         */
        public void cancelCountdown() {
            cancel();
            canResend = true;
        }

        @Override
        public void onFinish() {
            // Once the full two minutes pass, the button reads as a resend link again and accepts
            // taps.
            canResend = true;
            obtainCodeButton.setText("重新发送");
            obtainCodeButton.setTextColor(getResources().getColor(R.color.blue));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, rounded down by integer division: 119500 ms shows "119".
            obtainCodeButton.setText("" + millisUntilFinished / 1000);
            obtainCodeButton.setTextColor(getResources().getColor(R.color.text_c6));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        phoneContainer = findViewById(R.id.phone_container);
        phoneText = (TextView) findViewById(R.id.phone);

        phoneCodeContainer = findViewById(R.id.phone_code_container);
        phoneCodeInput = (EditText) findViewById(R.id.phone_code);
        obtainCodeButton = (TextView) findViewById(R.id.action_obtain_phone_code);

        passwordContainer = findViewById(R.id.password_container);
        passwordInput = (EditText) findViewById(R.id.password);

        doneButton = (Button) findViewById(R.id.action_done);

        doneButton.setOnClickListener(this);
        findViewById(R.id.action_obtain_phone_code).setOnClickListener(this);

        // The phone number is not typed by the user; it comes from the stored user info and is
        // only shown. An empty value is caught when the button is tapped.
        UserInfo user = ShopApplication.getInstance().getUserInfo();
        phoneText.setText(user.cell);

        // 2 * 60 * 1000 = 120000 ms in total, with one tick each 1000 ms.
        resendTimer = new ResendCodeTimer(2 * 60 * 1000, 1000L);
        obtainCodeButton.setText("发送验证码");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_done: {
                submitNewPassword();
                break;
            }
            case R.id.action_obtain_phone_code: {
                // Taps are ignored while a countdown is running.
                if (!resendTimer.canResend)
                    return;
                String phone = phoneText.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast("请输入手机号");
                    return;
                }
                // The label stays "sending" until callback case 0 replaces it with the resend text
                // or the countdown digits.
                obtainCodeButton.setText("发送中");
                RequestParams rp = new RequestParams("smsSend.do");
                rp.put("cell", phone);
                // Request code 0 sends the reply to case 0 in callback.
                HttpRequestManager.sendRequestTask(this, rp, 0, this);
                break;
            }
        }
    }

    private void submitNewPassword() {
        String code = phoneCodeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast("请输入验证码");
            return;
        }
        // The code must be exactly 6 characters; "12345" or "1234567" are both rejected here.
        if (code.length() != 6) {
            ToastUtils.showToast("验证码必须为6位");
            return;
        }
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast("请输入密码");
            return;
        }
        showLoading();
        RequestParams rp = new RequestParams("modifyPassword.do");
        rp.put("password", password);
        rp.put("checkCode", phoneCodeInput.getText().toString());
        // Request code 1 sends the reply to case 1 in callback.
        HttpRequestManager.sendRequestTask(this, rp, 1, this);
    }

    @Override
    public void callback(ResponseData data, int requestCode) {
        // Returns early if the screen is closing, so no toast is shown and no countdown starts for
        // a screen that is going away.
        if (isFinishing())
            return;
        super.callback(data, requestCode);
        switch (requestCode) {
            case 0: {
                // A server message is preferred; the generic server-error string is used only when
                // the message is empty.
                if (data.isErrorCaught()) {
                    if (!TextUtils.isEmpty(data.getErrorMessage()))
                        ToastUtils.showToast(data.getErrorMessage());
                    else
                        ToastUtils.showToast(R.string.error_server);
                    obtainCodeButton.setText("重新发送");
                } else {
                    ToastUtils.showToast("验证码已发送，请注意查收！");
                    resendTimer.startCountdown();
                }
                break;
            }
            case 1: {
                if (data.isErrorCaught())
                    ToastUtils.showToast(data.getErrorMessage());
                else {
                    ToastUtils.showToast("修改密码成功");
                    // On success the screen closes itself.
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check plus clearing the field means a second call does nothing.
        if (resendTimer != null) {
            resendTimer.cancelCountdown();
            resendTimer = null;
        }
    }
}
