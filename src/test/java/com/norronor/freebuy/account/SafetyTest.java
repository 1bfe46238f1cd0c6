/*
 * Walks the account-safety screens for a user freshly registered and stored in logIn, which the
 * tests expect to log in with 123456. open builds AccountSafetyActivity, clicks one entry and
 * takes the screen started next; text reads a TextView, and logsIn posts straight to userLogin.do
 * so each change is confirmed on the server rather than in the app. Tests follow the client checks
 * in the order each screen applies them, then the success toast, the screen finishing and the new
 * login working.
 */
package com.norronor.freebuy.account;

import android.view.View;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.AccountSafetyActivity;
import com.norronor.freebuy.activity.ForgetPasswordActivity;
import com.norronor.freebuy.activity.ModifyPasswordActivity;
import com.norronor.freebuy.activity.ModifyPhoneActivity;
import com.norronor.freebuy.activity.NickNameEditActivity;
import com.norronor.freebuy.activity.PhoneVerificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.norronor.freebuy.TestSupport.toast;
import static com.norronor.freebuy.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J7-J11: the screens behind 账户与安全 (reset or change the password, change the phone, verify the phone, nickname). */
@RunWith(RobolectricTestRunner.class)
public class SafetyTest {

    /**
     * The registered user's phone; screens that prefill it are compared with it and the login
     * checks use it.
     */
    private String phone;

    @Before
    public void logIn() throws Exception {
        phone = TestSupport.freshPhone();
        TestSupport.store(TestSupport.register(phone, ""));
    }

    /**
     * The safety screen is built anew for each entry; T is the activity class that entry is
     * expected to start.
     */
    private <T extends android.app.Activity> T open(int entry, Class<T> screen) {
        AccountSafetyActivity safety = Robolectric.buildActivity(AccountSafetyActivity.class).setup().get();
        safety.findViewById(entry).performClick();
        return TestSupport.next(screen);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * True when the raw reply text contains status true; no JSON parsing is done.
     */
    private static boolean logsIn(String cell, String password) throws Exception {
        return TestSupport.post("userLogin.do", "cell", cell, "loginPwd", password).contains("\"status\":true");
    }

    @Test
    public void forgottenPasswordIsResetWithACodeSentToTheStoredPhone() throws Exception {
        ForgetPasswordActivity forget = open(R.id.action_forget_password, ForgetPasswordActivity.class);
        // The reset screen fills in the stored phone, so only code and password are typed.
        assertEquals(phone, text(forget, R.id.phone));
        forget.findViewById(R.id.action_done).performClick();
        toast("请输入验证码");
        type(forget, R.id.phone_code, "12345");
        forget.findViewById(R.id.action_done).performClick();
        toast("验证码必须为6位");
        forget.findViewById(R.id.action_obtain_phone_code).performClick();
        toast("验证码已发送，请注意查收！");
        // Code checks come before the password check: the password prompt appears only once a
        // six-digit code is entered.
        type(forget, R.id.phone_code, TestSupport.server().lastSmsCode(phone));
        forget.findViewById(R.id.action_done).performClick();
        toast("请输入密码");
        type(forget, R.id.password, "new789");
        forget.findViewById(R.id.action_done).performClick();
        toast("修改密码成功");
        assertTrue(forget.isFinishing());
        assertTrue(logsIn(phone, "new789"));
    }

    @Test
    public void phoneIsChangedToAFreeNumber() throws Exception {
        ModifyPhoneActivity modify = open(R.id.action_modify_phone, ModifyPhoneActivity.class);
        // A fresh number has no account, so the server accepts it; afterwards the old number no
        // longer logs in while the new one does with the same password.
        String newPhone = TestSupport.freshPhone();
        type(modify, R.id.phone, newPhone);
        modify.findViewById(R.id.action_obtain_phone_code).performClick();
        toast("验证码已发送，请注意查收！");
        type(modify, R.id.phone_code, TestSupport.server().lastSmsCode(newPhone));
        modify.findViewById(R.id.action_submit).performClick();
        toast("修改手机号成功");
        assertTrue(modify.isFinishing());
        assertTrue(logsIn(newPhone, "123456"));
        assertFalse(logsIn(phone, "123456"));
    }

    @Test
    public void phoneChangeChecksFieldsAndRefusesANumberInUse() {
        ModifyPhoneActivity modify = open(R.id.action_modify_phone, ModifyPhoneActivity.class);
        modify.findViewById(R.id.action_submit).performClick();
        toast("请输入手机号码");
        type(modify, R.id.phone, "13800000001");
        modify.findViewById(R.id.action_submit).performClick();
        toast("请输入验证码");
        type(modify, R.id.phone_code, "12345");
        modify.findViewById(R.id.action_submit).performClick();
        toast("验证码必须为6位");
        // 123456 only has to pass the six-digit check; 13800000001 already has an account on the
        // test server, so the server refuses the number.
        type(modify, R.id.phone_code, "123456");
        modify.findViewById(R.id.action_submit).performClick();
        toast("该手机号已注册，请换个手机号");
        // Both fields are cleared after the refusal and the screen stays open.
        assertEquals("", text(modify, R.id.phone));
        assertEquals("", text(modify, R.id.phone_code));
        assertFalse(modify.isFinishing());
    }

    @Test
    public void passwordIsChangedWithTheOldPassword() throws Exception {
        PhoneVerificationActivity verify = open(R.id.action_modify_password, PhoneVerificationActivity.class);
        // The verification screen's title text shows it was opened for the password change.
        assertTrue(TestSupport.texts(verify.getWindow().getDecorView()).contains("修改登录密码"));
        assertEquals(phone, text(verify, R.id.phone));
        verify.findViewById(R.id.action_obtain_phone_code).performClick();
        toast("验证码已发送，请注意查收！");
        assertEquals("120", text(verify, R.id.action_obtain_phone_code));
        // The server's code is six digits, matching the six-digit rule the client enforces.
        assertTrue(TestSupport.server().lastSmsCode(phone).matches("\\d{6}"));
        type(verify, R.id.phone_code, "12345");
        verify.findViewById(R.id.action_next).performClick();
        toast("验证码必须为6位");

        // The old-password path finishes verification and opens the change screen with the
        // old-password field shown.
        verify.findViewById(R.id.action_old_password).performClick();
        assertTrue(verify.isFinishing());
        ModifyPasswordActivity modify = TestSupport.next(ModifyPasswordActivity.class);
        assertEquals(View.VISIBLE, modify.findViewById(R.id.old_password_container).getVisibility());
        // Forget-password opens its own screen while the change screen stays usable for the rest
        // of the test.
        modify.findViewById(R.id.action_forget_password).performClick();
        TestSupport.next(ForgetPasswordActivity.class);
        // Checks run old password, new password, then the server's comparison of the old one;
        // 654321 is not this account's password.
        modify.findViewById(R.id.action_submit).performClick();
        toast("请输入原密码");
        type(modify, R.id.old_password, "654321");
        modify.findViewById(R.id.action_submit).performClick();
        toast("请输入新密码");
        // old789 is the new password despite its name, as the final login proves.
        type(modify, R.id.new_password, "old789");
        modify.findViewById(R.id.action_submit).performClick();
        toast("原密码错误");
        type(modify, R.id.old_password, "123456");
        modify.findViewById(R.id.action_submit).performClick();
        toast("修改密码成功");
        assertTrue(modify.isFinishing());
        assertTrue(logsIn(phone, "old789"));
    }

    @Test
    public void verifiedCodeOpensTheNewPasswordScreen() throws Exception {
        PhoneVerificationActivity verify = open(R.id.action_modify_password, PhoneVerificationActivity.class);
        verify.findViewById(R.id.action_obtain_phone_code).performClick();
        toast("验证码已发送，请注意查收！");
        String code = TestSupport.server().lastSmsCode(phone);
        // Types whichever of 000000 and 111111 differs from the real code, so the first attempt is
        // always wrong; a real code 000000 gets 111111.
        type(verify, R.id.phone_code, code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.action_next).performClick();
        toast("验证码错误或已过期");
        assertFalse(verify.isFinishing());
        type(verify, R.id.phone_code, code);
        verify.findViewById(R.id.action_next).performClick();
        assertTrue(verify.isFinishing());
        ModifyPasswordActivity modify = TestSupport.next(ModifyPasswordActivity.class);
        // Reached through a verified code, the change screen hides the old-password field and
        // needs only the new one.
        assertEquals(View.GONE, modify.findViewById(R.id.old_password_container).getVisibility());
        type(modify, R.id.new_password, "new456");
        modify.findViewById(R.id.action_submit).performClick();
        toast("修改密码成功");
        assertTrue(logsIn(phone, "new456"));
        assertFalse(logsIn(phone, "123456"));
    }

    @Test
    public void nicknameIsRefusedEmptyAndSavedOtherwise() throws Exception {
        NickNameEditActivity nick = open(R.id.action_nick_name, NickNameEditActivity.class);
        nick.findViewById(R.id.action_submit).performClick();
        toast("昵称不能为空");
        type(nick, R.id.nick_name, "小明");
        nick.findViewById(R.id.action_submit).performClick();
        toast("修改昵称成功");
        assertTrue(nick.isFinishing());
        // The nickname is read back from the server through users.do.
        assertEquals("小明", TestSupport.call("users.do").getJSONObject("userInfo").getString("userName"));
    }
}
