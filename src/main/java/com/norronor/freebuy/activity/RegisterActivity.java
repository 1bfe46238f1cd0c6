/*
 * Registers a new account by phone number. The user first requests an SMS code (request type 0); a
 * successful reply starts a 120-second countdown that blocks resending. Pressing register checks
 * the fields and starts WeChat authorization through UMShareAPI. When authorization completes, the
 * app fetches the platform profile, and that step sends the registration request (type 1) with the
 * phone, password and code as typed. The shared callback handles both replies by request type; a
 * successful registration stores the user in preferences, closes the login screen and opens the
 * main screen.
 */
package com.norronor.freebuy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.crash.ActivityStack;
import com.norronor.freebuy.utils.PreferenceUtils;
import com.norronor.freebuy.utils.ToastUtils;

import java.util.Map;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {
    private EditText phoneEdit;
    private EditText passwordEdit;
    private ImageView passwordLookIcon;
    private EditText phoneCodeEdit;
    private TextView obtainCodeText;

    private UMShareAPI shareApi;
    /**
     * Created in onCreate and set to null in onDestroy; its canResend flag decides whether the
     * obtain-code button does anything.
     */
    private RegisterActivity.SmsCountDownTimer countDownTimer;

    /**
     * Holds whether the password is shown right now, and is flipped after each tap on the eye
     * icon.
     */
    private boolean passwordVisible = false;

    @Override
    protected boolean needsLogin() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on lets the social SDK report the authorization outcome to
        // oauthListener; without it registration would stop once WeChat returns.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.password_look:
                // Branches on the state before the tap: a shown password goes back to masked text,
                // a masked one switches to the visible-password variation, and the icon changes to
                // match.
                if (passwordVisible) {
                    passwordLookIcon.setImageResource(R.drawable.icon_password_unlook);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordLookIcon.setImageResource(R.drawable.icon_password_look);
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                passwordVisible = !passwordVisible;
                break;
            case R.id.action_obtain_phone_code:
                // Taps do nothing while the countdown runs; the flag turns false only after the
                // server confirms that the SMS was sent.
                if (countDownTimer.canResend) {
                    String phoneString = phoneEdit.getText().toString();
                    if (TextUtils.isEmpty(phoneString)) {
                        ToastUtils.show("请输入手机号");
                        return;
                    }
                    // The label shows progress until the type 0 reply either starts the countdown
                    // or resets the label for a retry.
                    obtainCodeText.setText("发送中");
                    RequestParams params = new RequestParams("smsSend.do");
                    params.put("cell", phoneString);
                    // Request type 0 sends the reply to the SMS branch of callback.
                    HttpRequestManager.sendRequestTask(this, params, 0, this);
                }
                break;
            case R.id.action_register:
                submitRegister();
                break;
        }
    }

    private void submitRegister() {
        // Checks run in the order phone, password, code, and stop at the first failure with its
        // own toast.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastUtils.show("请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            ToastUtils.show("请输入密码");
            return;
        }
        String codeString = phoneCodeEdit.getText().toString();
        if (TextUtils.isEmpty(codeString)) {
            ToastUtils.show("请输入验证码");
            return;
        }
        // The code must be exactly 6 characters; for example, a 5-character entry stops here
        // before any authorization starts.
        if (codeString.length() != 6) {
            ToastUtils.show("验证码必须为6位");
            return;
        }

        // 注册前先完成微信授权，授权成功后再提交注册请求
        ToastUtils.show("注册账号必须先获取微信授权");
        // The form fields are read again when platformInfoListener sends the request, so any edits
        // made in the meantime are what gets sent.
        shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, oauthListener);
    }

    @Override
    public void callback(ResponseData data, int requestType) {
        // Replies that arrive after the screen has started finishing are dropped before they touch
        // views or the base handling.
        if (isFinishing()) {
            return;
        }
        super.callback(data, requestType);
        switch (requestType) {
            case 0: // sms send.
                // The server's message is shown first, with a generic string resource as the
                // fallback when it is empty; resetting the label lets the user tap again.
                if (data.isErrorCaught()) {
                    String errorMessage = data.getErrorMessage();
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtils.show(data.getErrorMessage());
                    } else {
                        ToastUtils.show(R.string.error_server);
                    }
                    obtainCodeText.setText("重新发送");
                } else {
                    ToastUtils.show("验证码已发送，请注意查收！");
                    // Starting the timer begins the label countdown and also locks further sends.
                    countDownTimer.startTimer();
                }
                break;
            case 1: // register.
                if (data.isErrorCaught()) {
                    ToastUtils.show(data.getErrorMessage());
                } else {
                    ToastUtils.show("注册成功！");
                    // Stores the userId from the userInfo object of the JSON reply, and the whole
                    // raw reply string under the userInfo key.
                    PreferenceUtils.putString("userId", data.getJsonResult().optJSONObject("userInfo").optString("userId"));
                    PreferenceUtils.putString("userInfo", data.getResult());
                    // Closes the login screen that is still on the stack, so pressing back on the
                    // main screen does not return to it; this screen then finishes too.
                    ActivityStack.finishActivity(LoginActivity.class.getSimpleName());
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        phoneEdit = (EditText) findViewById(R.id.phone);
        passwordEdit = (EditText) findViewById(R.id.password);
        passwordLookIcon = (ImageView) findViewById(R.id.password_look);
        passwordLookIcon.setOnClickListener(this);
        phoneCodeEdit = (EditText) findViewById(R.id.phone_code);
        obtainCodeText = (TextView) findViewById(R.id.action_obtain_phone_code);
        findViewById(R.id.action_register).setOnClickListener(this);
        findViewById(R.id.action_obtain_phone_code).setOnClickListener(this);

        shareApi = UMShareAPI.get(this);
        // Runs 120000 ms in 1000 ms steps; each tick shows the whole seconds left, so 45500 ms
        // left displays 45.
        countDownTimer = new SmsCountDownTimer(120 * 1000, 1000);
        obtainCodeText.setText("发送验证码");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further tick or onFinish from changing the label after the screen
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.stopTimer();
            countDownTimer = null;
        }
    }

    /**
     * An inner class, not a static one, so it can reach obtainCodeText and the resources; onClick
     * reads canResend directly.
     */
    private class SmsCountDownTimer extends CountDownTimer {
        private boolean canResend = true;

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Called only from the type 0 success branch of callback.
         */
        public void startTimer() {
            this.start();
            canResend = false;
        }

        public void stopTimer() {
            this.cancel();
            canResend = true;
        }

        /**
         * Allows sending again and switches the label to the resend text in blue, while onTick
         * shows the seconds in the grey text_c6 color.
         */
        @Override
        public void onFinish() {
            canResend = true;
            obtainCodeText.setText("重新发送");
            obtainCodeText.setTextColor(getResources().getColor(R.color.blue));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            obtainCodeText.setText((millisUntilFinished / 1000) + "");
            obtainCodeText.setTextColor(getResources().getColor(R.color.text_c6));
        }
    }

    /**
     * First step after register is pressed: checks the WeChat authorization, then asks for the
     * platform profile.
     */
    private UMAuthListener oauthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            Log.e("", "onComplete mAuthListener map = " + map.keySet());
            // Only WeChat results are checked for an empty openid; any other platform, or WeChat
            // with an openid, goes on to getPlatformInfo.
            if (share_media == SHARE_MEDIA.WEIXIN && TextUtils.isEmpty(map.get("openid"))) {
                ToastUtils.show("授权失败");
            } else {
                shareApi.getPlatformInfo(RegisterActivity.this, share_media, platformInfoListener);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            ToastUtils.show("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            ToastUtils.show("授权取消");
        }
    };

    /**
     * Second step: takes the profile map and sends the registration request. Only the unionid
     * value is sent, under the openId key, while the openid entry is only checked for being
     * present.
     */
    private UMAuthListener platformInfoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            Log.e("", "onComplete mPlatformInfoListener map = " + map.keySet());
            String unId = map.get("unionid");
            String ecity = map.get("city");
            String gender = map.get("gender");
            String eprovince = map.get("province");
            String openId = map.get("openid");
            String country = map.get("country");
            String headImg = map.get("iconurl");
            String userName = map.get("name");

            // Only WeChat and QQ results lead to a request; any other platform ends here without a
            // message.
            if (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.QQ) {
                if (TextUtils.isEmpty(openId)) {
                    ToastUtils.show("授权失败");
                } else {
                    RequestParams params = new RequestParams("userRegister.do");
                    params.put("cell", phoneEdit.getText().toString());
                    params.put("password", passwordEdit.getText().toString());
                    params.put("checkCode", phoneCodeEdit.getText().toString());
                    params.put("openId", unId);
                    // Request type 1 sends the reply to the register branch of callback, which
                    // stores the user on success.
                    HttpRequestManager.sendRequestTask(RegisterActivity.this, params, 1, RegisterActivity.this);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            ToastUtils.show("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            ToastUtils.show("授权取消");
        }
    };
}
