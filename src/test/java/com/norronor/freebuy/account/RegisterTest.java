/*
 * Reaches RegisterActivity from the login screen's register button and drives the whole sign-up:
 * phone, password, SMS code read from the test server, then the WeChat user made current by
 * TestSupport.freshWechat. open keeps the LoginActivity in a field so a test can check that a
 * successful registration finishes it too. Tests cover the stored user and its server login, the
 * order of client-side checks, and refusal when the WeChat user already has an account.
 */
package com.norronor.freebuy.account;

import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.LoginActivity;
import com.norronor.freebuy.activity.MainActivity;
import com.norronor.freebuy.activity.RegisterActivity;
import com.norronor.freebuy.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.norronor.freebuy.TestSupport.toast;
import static com.norronor.freebuy.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J6: registering from the login screen with an SMS code and WeChat authorization. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Set by open; only registeringLogsTheNewUserInAndClosesLogin inspects it.
     */
    private LoginActivity login;

    private RegisterActivity open() {
        TestSupport.server();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.settle();
        login.findViewById(R.id.action_register).performClick();
        return TestSupport.next(RegisterActivity.class);
    }

    /**
     * Fills every field with a valid value, sending the code request before reading the code,
     * since it is taken from the server's record of that send.
     */
    private static void fill(RegisterActivity register, String phone) {
        type(register, R.id.phone, phone);
        type(register, R.id.password, "abc123");
        register.findViewById(R.id.action_obtain_phone_code).performClick();
        toast("验证码已发送，请注意查收！");
        type(register, R.id.phone_code, TestSupport.server().lastSmsCode(phone));
        register.findViewById(R.id.action_register).performClick();
    }

    @Test
    public void registeringLogsTheNewUserInAndClosesLogin() throws Exception {
        // The WeChat user is made before registering so its unionId can be compared with the
        // stored weixinId.
        String unionId = TestSupport.freshWechat();
        String phone = TestSupport.freshPhone();
        RegisterActivity register = open();
        fill(register, phone);
        toast("注册成功！");
        // The userInfo preference wraps the user in a userInfo object; its userId must match the
        // separate userId preference.
        JSONObject user = new JSONObject(PreferenceUtils.getString("userInfo")).getJSONObject("userInfo");
        assertEquals(phone, user.getString("cell"));
        assertEquals(unionId, user.getString("weixinId"));
        assertEquals(user.getString("userId"), PreferenceUtils.getString("userId"));
        TestSupport.next(MainActivity.class);
        assertTrue(register.isFinishing());
        assertTrue(login.isFinishing());
        // Logging in by a direct post with the typed password shows the server stored abc123.
        assertTrue(TestSupport.post("userLogin.do", "cell", phone, "loginPwd", "abc123").contains("\"status\":true"));
    }

    @Test
    public void checksComeBeforeTheWechatAuthorization() {
        RegisterActivity register = open();
        // Each click stops at the first failing field, in the order phone, password, code, code
        // length.
        register.findViewById(R.id.action_register).performClick();
        toast("请输入手机号码");
        type(register, R.id.phone, TestSupport.freshPhone());
        register.findViewById(R.id.action_register).performClick();
        toast("请输入密码");
        type(register, R.id.password, "abc123");
        register.findViewById(R.id.action_register).performClick();
        toast("请输入验证码");
        type(register, R.id.phone_code, "12345");
        register.findViewById(R.id.action_register).performClick();
        toast("验证码必须为6位");
        // The send button still shows its initial label, so none of these clicks requested an SMS
        // code.
        assertEquals("发送验证码", ((TextView) register.findViewById(R.id.action_obtain_phone_code)).getText().toString());
    }

    @Test
    public void aWechatUserWhoHasAnAccountCannotRegisterAgain() throws Exception {
        // The current WeChat user goes to this earlier account and stays current, so the new
        // registration's authorization returns one that already has an account.
        TestSupport.register(TestSupport.freshPhone(), TestSupport.freshWechat());
        String phone = TestSupport.freshPhone();
        RegisterActivity register = open();
        fill(register, phone);
        toast("该微信已绑定其他账号");
        assertFalse(register.isFinishing());
        // The refusal leaves no userId stored.
        assertEquals("", PreferenceUtils.getString("userId"));
    }
}
