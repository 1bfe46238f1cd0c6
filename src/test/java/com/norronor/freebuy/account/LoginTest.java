/*
 * Drives LoginActivity under Robolectric against the test server reached through TestSupport,
 * covering password, SMS-code and WeChat login and the WeChat binding a phone login can trigger.
 * Each test opens the screen through open, fills fields with type, clicks, then checks the toast
 * and where control went: opensMainAs after a successful login, staysLoggedOut when no screen may
 * start. Accounts are either the server's 13800000001, whose userId the tests expect to be 10001,
 * or ones from TestSupport.register, which the tests then log into with the password 123456.
 */
package com.norronor.freebuy.account;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.LoginActivity;
import com.norronor.freebuy.activity.MainActivity;
import com.norronor.freebuy.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.norronor.freebuy.TestSupport.toast;
import static com.norronor.freebuy.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2-J5: logging in by password, by SMS code and by WeChat, and the WeChat binding a phone login forces. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The mode goes in the loginModel extra; 12 is the mode whose password field logInByPassword
     * fills and the WeChat tests use, 13 the mode the SMS test uses. TestSupport.server is called
     * before the activity is built and settle after it.
     */
    private LoginActivity open(int mode) {
        TestSupport.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("loginModel", mode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        TestSupport.settle();
        return login;
    }

    /**
     * Clicks login with whatever was typed, so a caller passing an empty field reaches the
     * client-side checks; the toast and outcome are left to the caller.
     */
    private LoginActivity logInByPassword(String phone, String password) {
        LoginActivity login = open(12);
        type(login, R.id.phone, phone);
        type(login, R.id.password, password);
        login.findViewById(R.id.action_login).performClick();
        return login;
    }

    /**
     * Success means three things together: MainActivity is started next, the login screen is
     * finishing, and the userId preference holds the expected account.
     */
    private static void opensMainAs(LoginActivity login, String userId) {
        TestSupport.next(MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(userId, PreferenceUtils.getString("userId"));
    }

    /**
     * Pending work is settled first so that a late start of another activity would show up; a null
     * next started activity means none was started.
     */
    private static void staysLoggedOut() {
        TestSupport.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void passwordLoginStoresTheUserAndOpensMain() {
        LoginActivity login = logInByPassword("13800000001", "123456");
        toast("登录成功！");
        // The stored userInfo is raw JSON text, so a substring match on the cell field ties it to
        // the phone just used.
        assertTrue(PreferenceUtils.getString("userInfo").contains("\"cell\":\"13800000001\""));
        opensMainAs(login, "10001");
    }

    @Test
    public void wrongPasswordIsRefused() {
        logInByPassword("13800000001", "654321");
        toast("密码错误");
        staysLoggedOut();
        assertEquals("", PreferenceUtils.getString("userId"));
    }

    @Test
    public void emptyFieldsAndShortCodesSendNothing() {
        LoginActivity login = logInByPassword("", "123456");
        toast("请输入手机号码");
        type(login, R.id.phone, "13800000001");
        type(login, R.id.password, "");
        login.findViewById(R.id.action_login).performClick();
        toast("请输入密码");
        login.findViewById(R.id.password_look).performClick();
        // In Android input types, 0x91 is text with the visible-password variation and 0x81 text
        // with the hidden-password variation, so each click of the eye button toggles masking.
        assertEquals(0x91, ((TextView) login.findViewById(R.id.password)).getInputType());
        login.findViewById(R.id.password_look).performClick();
        assertEquals(0x81, ((TextView) login.findViewById(R.id.password)).getInputType());
        // Switching to the SMS form swaps the containers, so the next checks run on the code
        // field: empty, then five digits where six are required.
        login.findViewById(R.id.action_login_model).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.phone_code_container).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.password_container).getVisibility());
        login.findViewById(R.id.action_login).performClick();
        toast("请输入验证码");
        type(login, R.id.phone_code, "12345");
        login.findViewById(R.id.action_login).performClick();
        toast("验证码必须为6位");
        // The obtain-code button runs its own phone check, with a message different from the login
        // button's.
        type(login, R.id.phone, "");
        login.findViewById(R.id.action_obtain_phone_code).performClick();
        toast("请输入手机号");
        staysLoggedOut();
    }

    @Test
    public void smsLoginSendsACodeCountsDownAndLogsIn() {
        LoginActivity login = open(13);
        TextView obtain = login.findViewById(R.id.action_obtain_phone_code);
        type(login, R.id.phone, "13800000001");
        obtain.performClick();
        toast("验证码已发送，请注意查收！");
        // The button shows the seconds left; a second click while counting leaves it at 120.
        assertEquals("120", obtain.getText().toString());
        obtain.performClick();
        assertEquals("120", obtain.getText().toString());
        // Advancing the main looper clock by the full 120 seconds ends the countdown and the
        // button offers a resend.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        assertEquals("重新发送", obtain.getText().toString());
        // The code is read from the test server's record of the last SMS to this phone.
        type(login, R.id.phone_code, TestSupport.server().lastSmsCode("13800000001"));
        login.findViewById(R.id.action_login).performClick();
        toast("登录成功！");
        opensMainAs(login, "10001");
    }

    @Test
    public void wechatLoginFindsTheAccountOfThatWechatUser() throws Exception {
        // Registers an account holding a new WeChat user and stores it, then drops only userId so
        // the login screen starts logged out.
        String userId = TestSupport.store(TestSupport.register(TestSupport.freshPhone(), TestSupport.freshWechat()));
        PreferenceUtils.remove("userId");
        LoginActivity login = open(12);
        login.findViewById(R.id.action_login_by_wx).performClick();
        toast("登录成功！");
        opensMainAs(login, userId);

        // A new WeChat user with no account follows; the screen must stay open after the refusal.
        TestSupport.freshWechat();
        login = open(12);
        login.findViewById(R.id.action_login_by_wx).performClick();
        toast("该微信尚未注册，请先注册");
        assertFalse(login.isFinishing());
    }

    @Test
    public void phoneLoginWithoutWechatBindsItThenWechatLoginWorks() throws Exception {
        String phone = TestSupport.freshPhone();
        // Registering with an empty WeChat id leaves the account without one, and a new WeChat
        // user is made for the binding the password login then asks for.
        String userId = TestSupport.store(TestSupport.register(phone, ""));
        PreferenceUtils.remove("userId");
        TestSupport.freshWechat();
        LoginActivity login = logInByPassword(phone, "123456");
        toast("绑定微信号成功");
        opensMainAs(login, userId);

        // After the binding, WeChat login with that same user must reach the same account.
        PreferenceUtils.remove("userId");
        login = open(12);
        login.findViewById(R.id.action_login_by_wx).performClick();
        toast("登录成功！");
        opensMainAs(login, userId);
    }

    @Test
    public void bindingAWechatUserOfAnotherAccountIsRefused() throws Exception {
        // No new WeChat user is made after this registration, so the phone login's binding meets a
        // WeChat user the first account already holds.
        TestSupport.register(TestSupport.freshPhone(), TestSupport.freshWechat());
        String phone = TestSupport.freshPhone();
        TestSupport.register(phone, "");
        LoginActivity login = logInByPassword(phone, "123456");
        toast("该微信号已注册，请换个微信号");
        staysLoggedOut();
        assertFalse(login.isFinishing());
    }
}
