/*
 * Signs a user in by phone and password, by phone and SMS code, or through WeChat authorization,
 * and after a phone login makes sure a WeChat account is bound. Clicks go through onClick, each
 * server request carries a request code, and callback switches on that code to handle the reply.
 * Each WeChat path chains two listener callbacks, authorization and then the profile fetch, before
 * any server request goes out. A successful login stores userId and the raw response text under
 * userInfo in preferences, then opens MainActivity and finishes. A CountDownTimer subclass blocks
 * re-sending the SMS code and writes the countdown into the send button.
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
import com.norronor.freebuy.model.SystemConfig;
import com.norronor.freebuy.utils.config.ConfigLoadListener;
import com.norronor.freebuy.utils.config.ConfigLoader;
import com.norronor.freebuy.utils.PreferenceUtils;
import com.norronor.freebuy.utils.ToastUtils;

import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Request codes passed with every request sent here and matched in callback; each case there
     * handles one of them.
     */
    private static final int CODE_SEND_SMS_FOR_CHECK = 0;

    /**
     * Used for both password and SMS-code login, since both modes post to userLogin.do and share
     * one response handler.
     */
    private static final int CODE_LOGIN_BY_PHONE_CODE = 1;

    private static final int CODE_LOGIN_BY_WX = 4;

    private static final int CODE_SYSTEM_CONFIG = 5;

    private static final int CODE_CHECK_BIND_WX = 6;

    private static final int CODE_BIND_WX = 7;

    /**
     * Values of loginMode. The toggle and updateLoginModeViews test only for MODE_PHONE, so any
     * other value shows the password layout.
     */
    private static final int MODE_PASSWORD = 12;

    private static final int MODE_PHONE = 13;

    /**
     * Lockout after a successful SMS send: 120000 ms, which the 1000 ms interval turns into about
     * 120 ticks on the button.
     */
    private static final long CODE_TIMER = 120000L;

    private EditText phoneEditText;

    private View passwordContainer;

    private EditText passwordEditText;

    private ImageView passwordLookIcon;

    private View phoneCodeContainer;

    private EditText phoneCodeEditText;

    private TextView obtainCodeButton;

    private TextView phoneCodeLoginTab;

    private TextView passwordLoginTab;

    /**
     * Tracks whether the password field shows its text; it is flipped after each input-type change
     * so the next tap reverses it.
     */
    private boolean passwordVisible = false;

    private UMShareAPI shareApi;

    private int loginMode;                // 12:账号登录  13:验证码登录

    private LoginCountDownTimer codeTimer;

    /**
     * Written by wxBindInfoListener before the lookup request and read when the CODE_CHECK_BIND_WX
     * reply allows binding, so it carries the id across the two requests.
     */
    private String wxOpenId;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.password_look :
                if (passwordVisible) {
                    passwordLookIcon.setImageResource(R.drawable.icon_password_unlook);
                    // The text class combined with the password variation, so the field masks its
                    // content.
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordLookIcon.setImageResource(R.drawable.icon_password_look);
                    // The text class with the visible-password variation, so the typed text shows.
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                passwordVisible = !passwordVisible;
                break;
            case R.id.action_login :            // 登录
                attemptLogin();
                break;
            case R.id.action_obtain_phone_code :// 获取验证码
                // True before any successful send and again after the countdown ends or is
                // cancelled; while the timer runs, taps do nothing.
                if (codeTimer.canSendCode) {
                    String phone = phoneEditText.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.show("请输入手机号");
                        return;
                    }
                    // The button reads as sending until the reply arrives; an error resets it to
                    // the resend label, and success hands it to the timer's ticks.
                    obtainCodeButton.setText("发送中");
                    RequestParams params = new RequestParams("smsSend.do");
                    params.put("cell", phone);
                    HttpRequestManager.sendRequestTask(this, params, CODE_SEND_SMS_FOR_CHECK, this);
                }
                break;

            case R.id.action_login_model :
                // Maps 13 to 12 and any other value to 13, then re-applies the visibility rules.
                loginMode = loginMode == MODE_PHONE ? MODE_PASSWORD : MODE_PHONE;
                updateLoginModeViews();
                break;
            case R.id.action_login_by_wx :      // 微信登录
                // Starts the WeChat login chain: authorization, then the profile fetch, then
                // weChatlogin.do.
                shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, wxLoginAuthListener);
                break;

            case R.id.action_register :         // 注册
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    @Override
    public void callback(ResponseData data, int dataIndex) {
        // Replies that arrive once the activity is finishing are dropped before the base class
        // sees them, so no toast or view update runs on a closing screen.
        if (isFinishing()) {
            return;
        }
        super.callback(data, dataIndex);
        switch (dataIndex) {
            case CODE_SEND_SMS_FOR_CHECK :      // 获取验证码
                // On failure canSendCode is still true, so after the label reset the next tap
                // sends again; on success the timer starts and blocks further sends for two
                // minutes.
                if (data.isErrorCaught()) {
                    if (!TextUtils.isEmpty(data.getErrorMessage())) {
                        ToastUtils.show(data.getErrorMessage());
                    } else {
                        ToastUtils.show(R.string.error_server);
                    }
                    obtainCodeButton.setText("重新发送");
                } else {
                    ToastUtils.show("验证码已发送，请注意查收！");
                    codeTimer.startTimer();
                }
                break;

            case CODE_SYSTEM_CONFIG :
                if (!data.isErrorCaught()) {
                    // The object is built only for what its constructor does with the JSON; the
                    // reference is not kept.
                    new SystemConfig(data.getJsonResult());
                }
                break;

            case CODE_LOGIN_BY_PHONE_CODE :
                if (data.isErrorCaught()) {
                    if (!TextUtils.isEmpty(data.getErrorMessage())) {
                        ToastUtils.show(data.getErrorMessage());
                    } else if (data.getResultCode() == -1) {
                        ToastUtils.show("用户名或密码不正确，登录失败，请重试！");
                    } else {
                        ToastUtils.show(R.string.error_server);
                    }
                } else {
                    ToastUtils.show("登录成功！");
                    // userId and the whole response text are saved before the WeChat check, so
                    // they stay in preferences even if the binding below is cancelled or fails.
                    JSONObject userInfo = data.getJsonResult().optJSONObject("userInfo");
                    PreferenceUtils.putString("userId", userInfo.optString("userId"));
                    String userName = userInfo.optString("userName");
                    String weChatId = userInfo.optString("weixinId");
                    PreferenceUtils.putString("userInfo", data.getResult());
                    // org.json's optString returns the text "null" for a JSON null, so both that
                    // and an empty value mean no WeChat account is bound; that starts the bind
                    // flow instead of opening the main screen.
                    if (TextUtils.isEmpty(weChatId) || "null".equalsIgnoreCase(weChatId)) {
                        shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, wxBindAuthListener);
                    } else {
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    }
                }
                break;

            case CODE_BIND_WX :                 // 绑定
                // On failure the user stays on this screen while the login data saved earlier
                // remains stored.
                if (data.isErrorCaught()) {
                    ToastUtils.show(data.getErrorMessage());
                } else {
                    ToastUtils.show("绑定微信号成功");
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                break;
            case CODE_CHECK_BIND_WX :           // 检查绑定

                if (data.isErrorCaught()) {
                    ToastUtils.show(data.getErrorMessage());
                } else {
                    String wxUserId = data.getJsonResult().optString("WXUserId"); // 当前系统中的wx开发id
                    // The same empty-or-"null" test: the bind request goes out only when no user
                    // holds this WeChat id, and it sends the id saved in wxOpenId.
                    if (TextUtils.isEmpty(wxUserId) || "null".equalsIgnoreCase(wxUserId)) {
                        // 允许绑定
                        RequestParams params = new RequestParams("bindUserWXId.do");
                        params.put("openId", wxOpenId);
                        HttpRequestManager.sendRequestTask(this, params, CODE_BIND_WX, this);
                    } else {
                        ToastUtils.show("该微信号已注册，请换个微信号");
                    }
                }
                break;

            case CODE_LOGIN_BY_WX :     // 第三方登录
                if (data.isErrorCaught()) {
                    ToastUtils.show(data.getErrorMessage());
                } else {
                    ToastUtils.show("登录成功！");
                    // Same storage as the phone login, but no bind check follows, since this login
                    // itself came from WeChat.
                    JSONObject userInfo = data.getJsonResult().optJSONObject("userInfo");
                    PreferenceUtils.putString("userId", userInfo.optString("userId"));
                    PreferenceUtils.putString("userInfo", data.getResult());
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                break;
        }
    }

    @Override
    protected void loadSystemConfig() {
        // Runs the base behaviour first, then requests the app's system config; the reply is
        // handled under CODE_SYSTEM_CONFIG.
        super.loadSystemConfig();
        RequestParams params = new RequestParams("findSystemConfigApp.do");
        HttpRequestManager.sendRequestTask(this, params, CODE_SYSTEM_CONFIG, this);
    }

    private void registerFinishListener() {
        // Only a failed load has an effect here: it closes the login screen. A successful load
        // does nothing.
        ConfigLoader.getInstance().load(this, new ConfigLoadListener() {
            @Override
            public void onLoaded() {

            }

            @Override
            public void onLoadFailed(String errorMsg) {
                finish();
            }
        });
    }

    /**
     * Each pair is complementary: phone mode shows the code input and the password tab, any other
     * mode shows the password input and the code tab, so the visible tab is always the one to
     * switch to.
     */
    private void updateLoginModeViews() {
        passwordContainer.setVisibility(loginMode == MODE_PHONE ? View.GONE : View.VISIBLE);
        phoneCodeContainer.setVisibility(loginMode == MODE_PHONE ? View.VISIBLE : View.GONE);
        phoneCodeLoginTab.setVisibility(loginMode == MODE_PHONE ? View.GONE : View.VISIBLE);
        passwordLoginTab.setVisibility(loginMode == MODE_PHONE ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks the input for the current mode before any network call; each failed check shows a
     * toast and returns before the loading indicator appears.
     */
    private void attemptLogin() {
        String phone = phoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号码");
            return;
        }
        // Any mode other than MODE_PASSWORD is checked as code login.
        if (loginMode == MODE_PASSWORD) {
            String password = passwordEditText.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtils.show("请输入密码");
                return;
            }
        } else {
            String checkCode = phoneCodeEditText.getText().toString();
            if (TextUtils.isEmpty(checkCode)) {
                ToastUtils.show("请输入验证码");
                return;
            }
            // The code must be exactly six characters, so for example "12345" or "1234567" is
            // rejected without a request.
            if (checkCode.length() != 6) {
                ToastUtils.show("验证码必须为6位");
                return;
            }
        }

        // The fields are read again after the checks to fill the request; both modes share one
        // endpoint and one request code.
        showLoading();
        RequestParams params = new RequestParams("userLogin.do");
        params.put("cell", phone);
        if (loginMode == MODE_PASSWORD) {
            params.put("loginPwd", passwordEditText.getText().toString());
        } else {
            params.put("checkCode", phoneCodeEditText.getText().toString());
        }
        HttpRequestManager.sendRequestTask(this, params, CODE_LOGIN_BY_PHONE_CODE, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the share SDK so it can complete the WeChat authorization and call
        // the listeners.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneEditText = (EditText) findViewById(R.id.phone);
        passwordContainer = findViewById(R.id.password_container);
        passwordEditText = (EditText) findViewById(R.id.password);
        passwordLookIcon = (ImageView) findViewById(R.id.password_look);
        passwordLookIcon.setOnClickListener(this);
        phoneCodeContainer = findViewById(R.id.phone_code_container);
        phoneCodeEditText = (EditText) findViewById(R.id.phone_code);
        obtainCodeButton = (TextView) findViewById(R.id.action_obtain_phone_code);
        phoneCodeLoginTab = (TextView) findViewById(R.id.tv_login_phone_code);
        passwordLoginTab = (TextView) findViewById(R.id.tv_login_password);

        findViewById(R.id.action_login).setOnClickListener(this);
        findViewById(R.id.action_obtain_phone_code).setOnClickListener(this);
        findViewById(R.id.action_login_model).setOnClickListener(this);
        findViewById(R.id.action_login_by_wx).setOnClickListener(this);
        findViewById(R.id.action_register).setOnClickListener(this);
        shareApi = UMShareAPI.get(this);
        // The starting intent can choose the mode through the loginModel extra; without it,
        // password mode is used.
        loginMode = getIntent() == null ? MODE_PASSWORD : getIntent().getIntExtra("loginModel", MODE_PASSWORD);
        updateLoginModeViews();
        // Created here but started only after a successful SMS send; onClick reads its flag, so it
        // must exist before any click.
        codeTimer = new LoginCountDownTimer(CODE_TIMER, 1000L);
        obtainCodeButton.setText("发送验证码");
        // Config is requested on every creation; registerFinishListener then closes the screen if
        // the loader reports failure.
        loadSystemConfig();
        registerFinishListener();
    }

    /**
     * Step one of WeChat login: a WeChat result with no openid counts as failure, otherwise the
     * profile is requested and goes to wxLoginInfoListener.
     */
    private UMAuthListener wxLoginAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.e("", "onComplete mAuthListener keys = " + data.keySet());
            if (platform == SHARE_MEDIA.WEIXIN && TextUtils.isEmpty(data.get("openid"))) {
                ToastUtils.show("授权失败");
            } else {
                shareApi.getPlatformInfo(LoginActivity.this, platform, wxLoginInfoListener);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtils.show("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtils.show("授权取消");
        }
    };

    private UMAuthListener wxLoginInfoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.e("", "onComplete mPlatformInfoListener keys = " + data.keySet());
            // Of these values only unionid, name, gender and iconurl reach the request; openid is
            // only checked for being empty.
            String unionId = data.get("unionid");
            String address = data.get("city");
            String sex = data.get("gender");
            String provinces = data.get("province");
            String openId = data.get("openid");
            String country = data.get("country");
            String headerUrl = data.get("iconurl");
            String userName = data.get("name");
            // For any other platform nothing happens, with no toast and no request.
            if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.QQ) {
                if (TextUtils.isEmpty(openId)) {
                    ToastUtils.show("授权失败");
                } else {
                    RequestParams params = new RequestParams("weChatlogin.do");
                    // The openId field carries the unionid; a missing name, sex or avatar is sent
                    // as the fixed text 未知.
                    params.put("openId", unionId);
                    params.put("userName", TextUtils.isEmpty(userName) ? "未知" : userName);
                    params.put("sex", TextUtils.isEmpty(sex) ? "未知" : sex);
                    params.put("headUrl", TextUtils.isEmpty(headerUrl) ? "未知" : headerUrl);
                    showLoading();
                    HttpRequestManager.sendRequestTask(LoginActivity.this, params, CODE_LOGIN_BY_WX, LoginActivity.this);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtils.show("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtils.show("授权取消");
        }
    };

    /**
     * Same two-step authorization as wxLoginAuthListener, but the profile goes to
     * wxBindInfoListener to bind the account that just logged in.
     */
    private UMAuthListener wxBindAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.e("", "onComplete mAuthListener keys = " + data.keySet());
            if (platform == SHARE_MEDIA.WEIXIN && TextUtils.isEmpty(data.get("openid"))) {
                ToastUtils.show("授权失败");
            } else {
                shareApi.getPlatformInfo(LoginActivity.this, platform, wxBindInfoListener);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtils.show("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtils.show("授权取消");
        }
    };

    private UMAuthListener wxBindInfoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.e("", "onComplete mPlatformInfoListener keys = " + data.keySet());
            String unionId = data.get("unionid");
            String address = data.get("city");
            String sex = data.get("gender");
            String provinces = data.get("province");
            String openId = data.get("openid");
            String country = data.get("country");
            String headerUrl = data.get("iconurl");
            String userName = data.get("name");
            if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.QQ) {
                if (TextUtils.isEmpty(openId)) {
                    ToastUtils.show("授权失败");
                } else {
                    // The unionid is kept for the later bind call, as the lookup, the WeChat login
                    // and the registration all identify the WeChat user by it.
                    wxOpenId = unionId;
                    // The lookup tells whether any user already owns this WeChat id; callback
                    // binds only when none does.
                    RequestParams params = new RequestParams("findUserByWXId.do");
                    params.put("openId", unionId);
                    showLoading();
                    HttpRequestManager.sendRequestTask(LoginActivity.this, params, CODE_CHECK_BIND_WX, LoginActivity.this);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtils.show("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtils.show("授权取消");
        }
    };

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (codeTimer != null) {
            codeTimer.cancelTimer();
            codeTimer = null;
        }
    }

    /**
     * Wraps CountDownTimer with a flag that the click handler reads to block re-sending while the
     * countdown runs.
     */
    private class LoginCountDownTimer extends CountDownTimer {

        /**
         * True until startTimer, and true again after onFinish or cancelTimer.
         */
        private boolean canSendCode = true;

        public LoginCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void startTimer() {
            this.start();
            canSendCode = false;
        }

        public void cancelTimer() {
            this.cancel();
            canSendCode = true;
        }

        @Override
        public void onFinish() {
            canSendCode = true;
            // When the countdown ends, the button offers re-sending again and switches to the blue
            // color.
            obtainCodeButton.setText("重新发送");
            obtainCodeButton.setTextColor(getResources().getColor(R.color.blue));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds left, e.g. 119500 ms shows 119, and the text
            // takes the counting color.
            obtainCodeButton.setText("" + millisUntilFinished / 1000L);
            obtainCodeButton.setTextColor(getResources().getColor(R.color.text_c6));
        }
    }

}
