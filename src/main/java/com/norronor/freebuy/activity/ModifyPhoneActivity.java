/*
 * Rebinds the account to a new phone number using three requests that share one callback and are
 * told apart by request code. Code 0 sends an SMS code to the typed number, code 1 asks whether
 * that number already has a user, and code 2 binds the number together with the code. The bind is
 * sent only from the lookup's reply, and only when no user was found. After a successful send, a
 * 120-second countdown blocks re-sending and shows the remaining seconds on the send button;
 * onDestroy cancels it.
 */
package com.norronor.freebuy.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.utils.ToastUtils;

import org.json.JSONObject;

public class ModifyPhoneActivity extends BaseActivity {
    private EditText phoneInput;
    private EditText codeInput;
    private TextView obtainCodeButton;
    private CodeCountDownTimer countDownTimer;
    // The number and code that passed the checks and were looked up; the bind sends these.
    private String checkedPhone, checkedCode;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_obtain_phone_code:
                // canResend is false only from a successful send until the countdown ends or is
                // cancelled.
                if (!countDownTimer.canResend) {
                    return;
                }
                String phone = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show("请输入手机号");
                    return;
                }
                // This label stays until the reply. On error, callback sets a resend label; on
                // success, the countdown's ticks overwrite it.
                obtainCodeButton.setText("发送中");
                RequestParams params = new RequestParams("smsSend.do");
                params.put("cell", phone);
                HttpRequestManager.sendRequestTask(this, params, 0, this);
                break;
            case R.id.action_submit:
                verifyAndSubmit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        phoneInput = (EditText) findViewById(R.id.phone);
        codeInput = (EditText) findViewById(R.id.phone_code);
        obtainCodeButton = (TextView) findViewById(R.id.action_obtain_phone_code);
        findViewById(R.id.action_submit).setOnClickListener(this);
        findViewById(R.id.action_obtain_phone_code).setOnClickListener(this);
        countDownTimer = new CodeCountDownTimer(120 * 1000, 1000);
        obtainCodeButton.setText("发送验证码");
    }

    private void verifyAndSubmit() {
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号码");
            return;
        }

        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("请输入验证码");
            return;
        }
        // The code is checked locally only for presence and a length of exactly 6 characters, so
        // "abc123" passes here.
        if (code.length() != 6) {
            ToastUtils.show("验证码必须为6位");
            return;
        }

        checkedPhone = phone;
        checkedCode = code;
        RequestParams params = new RequestParams("findUserByCell.do");
        params.put("cell", phone);
        // Request code 1 routes the reply to the lookup branch of callback; nothing is bound at
        // this point.
        HttpRequestManager.sendRequestTask(this, params, 1, this);
    }


    @Override
    public void callback(ResponseData data, int requestCode) {
        // Replies that arrive while the activity is finishing are ignored, so no views of a
        // departing screen are updated.
        if (isFinishing())
            return;
        super.callback(data, requestCode);
        switch (requestCode) {
            case 0:
                if (data.isErrorCaught()) {
                    // Falls back to a generic server-error string when the reply carries no
                    // message.
                    if (!TextUtils.isEmpty(data.getErrorMessage())) {
                        ToastUtils.show(data.getErrorMessage());
                    } else {
                        ToastUtils.show(R.string.error_server);
                    }
                    obtainCodeButton.setText("重新发送");
                } else {
                    ToastUtils.show("验证码已发送，请注意查收！");
                    countDownTimer.startCountDown();//计时120秒
                }
                break;
            case 1:
                if (data.isErrorCaught()) {
                    ToastUtils.show(data.getErrorMessage());
                } else {
                    JSONObject jsonObject = data.getJsonResult();
                    String phoneUserId = jsonObject.optString("cellUserId");
                    // A cellUserId that is neither empty nor the literal text "null" means the
                    // number belongs to an existing user; both fields are cleared and nothing is
                    // bound.
                    if (!TextUtils.isEmpty(phoneUserId) && !"null".equalsIgnoreCase(phoneUserId)) {
                        // 说明已绑定了手机号
                        ToastUtils.show("该手机号已注册，请换个手机号");
                        phoneInput.setText("");
                        codeInput.setText("");
                    } else {
                        // 调绑定手机的接口
                        RequestParams requestParams = new RequestParams("bindUserCell.do");
                        // Sends what was checked and looked up, not edits made while the lookup was
                        // pending.
                        requestParams.put("cell", checkedPhone);
                        requestParams.put("checkCode", checkedCode);
                        // Request code 2 sends the bind reply to the last branch, which finishes
                        // the screen on success.
                        HttpRequestManager.sendRequestTask(this, requestParams, 2, this);
                    }
                }
                break;
            case 2:
                if (data.isErrorCaught()) {
                    ToastUtils.show(data.getErrorMessage());
                } else {
                    ToastUtils.show("修改手机号成功");
                    finish();
                }
                break;
        }

    }


    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick calls, which would otherwise keep setting text and
        // colour on the button of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancelCountDown();
            countDownTimer = null;
        }
    }

    /**
     * countDown Timer
     * 只显示秒
     */
    private class CodeCountDownTimer extends CountDownTimer {
        /**
         * True while a code may be requested; onClick reads it directly from the outer class.
         */
        private boolean canResend = true;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Blocks new sends for the full 120 s, until onFinish or cancelCountDown sets the flag
         * back.
         */
        public void startCountDown() {
            this.start();
            this.canResend = false;
        }

        public void cancelCountDown() {
            this.cancel();
            this.canResend = true;
        }

        @Override
        public void onFinish() {
            // Re-enables sending and replaces the seconds display and the text_c6 colour set by
            // onTick with a resend label in blue.
            this.canResend = true;
            obtainCodeButton.setText("重新发送");
            obtainCodeButton.setTextColor(getResources().getColor(R.color.blue));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds by integer division; for example, 119,400 ms left displays
            // "119".
            obtainCodeButton.setText((millisUntilFinished / 1000) + "");
            obtainCodeButton.setTextColor(getResources().getColor(R.color.text_c6));
        }
    }
}
