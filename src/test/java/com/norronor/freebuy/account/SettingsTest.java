/*
 * Checks the settings screen's entries: the push switch against both the app preference and the
 * push library's own stopped flag, the cache size text and clearing, logout, logout forced by a
 * server reply for an unknown user, and the links to account safety and about. Most tests build
 * SettingsActivity through open and take the activity TestSupport.next returns; logout and the
 * unknown-user test also check that userId is emptied and LoginActivity follows.
 */
package com.norronor.freebuy.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.AboutActivity;
import com.norronor.freebuy.activity.AccountSafetyActivity;
import com.norronor.freebuy.activity.LoginActivity;
import com.norronor.freebuy.activity.SettingsActivity;
import com.norronor.freebuy.activity.UserEditActivity;
import com.norronor.freebuy.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static com.norronor.freebuy.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J40-J42 and the entries of the settings screen: push on/off, clearing the cache, logging out, account safety, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Reads the flag the push library keeps in its own cn.jpush.android preferences, separate from
     * the app's receive_push_message setting.
     */
    private static boolean pushStopped(Context context) {
        SharedPreferences jpush = context.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE);
        return jpush.getBoolean("stopped", false);
    }

    @Test
    public void pushIsTurnedOffAndOnAgain() {
        SettingsActivity settings = open();
        // Push starts enabled, shown by the switch being selected.
        assertTrue(settings.findViewById(R.id.push_switch).isSelected());
        settings.findViewById(R.id.action_push).performClick();
        assertFalse(settings.findViewById(R.id.push_switch).isSelected());
        // The default passed is the opposite of the expected value, so a missing key fails the
        // check; the same holds with the defaults swapped below.
        assertFalse(PreferenceUtils.getBoolean("receive_push_message", true));
        assertTrue(pushStopped(settings));
        // Opening another screen must leave push stopped while the switch is off.
        Robolectric.buildActivity(AboutActivity.class).setup();
        assertTrue(pushStopped(settings));
        settings.findViewById(R.id.action_push).performClick();
        assertTrue(settings.findViewById(R.id.push_switch).isSelected());
        assertTrue(PreferenceUtils.getBoolean("receive_push_message", false));
        assertFalse(pushStopped(settings));
    }

    @Test
    public void cacheShowsItsSizeAndIsCleared() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        java.nio.file.Path cache = app.getCacheDir().toPath();
        // Empties the cache folder but keeps its root, deleting in reverse path order so each
        // directory is already empty when its turn comes; only the new file is then counted.
        java.nio.file.Files.walk(cache).sorted(java.util.Comparator.reverseOrder()).filter(p -> !p.equals(cache)).forEach(p -> p.toFile().delete());
        File cached = new File(app.getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingsActivity settings = open();
        TextView size = settings.findViewById(R.id.cache_text);
        // 2048 bytes / 1024 = 2.00, shown in KB with two decimals inside full-width brackets.
        assertEquals("（2.00KB）", size.getText().toString());
        settings.findViewById(R.id.action_cache).performClick();
        toast("清除缓存成功");
        assertEquals("", size.getText().toString());
        // The text clears at once but the file is polled for, so a deletion that finishes later
        // still passes.
        TestSupport.waitFor(() -> !cached.exists());
    }

    @Test
    public void logoutForgetsTheUserAndOpensLogin() throws Exception {
        TestSupport.store(TestSupport.register(TestSupport.freshPhone(), ""));
        SettingsActivity settings = open();
        settings.findViewById(R.id.action_logout).performClick();
        // Runs work posted to the main looper before the cleared preferences are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("", PreferenceUtils.getString("userId"));
        assertEquals("", PreferenceUtils.getString("userInfo"));
        assertTrue(settings.isFinishing());
        TestSupport.next(LoginActivity.class);
    }

    @Test
    public void aReplyAskingToLogInAgainLogsOut() {
        TestSupport.server();
        // A userId no registered account has, made unique with a fresh phone; submitting the
        // profile brings a reply that logs the user out.
        PreferenceUtils.putString("userId", "gone-" + TestSupport.freshPhone());
        UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
        TestSupport.settle();
        edit.findViewById(R.id.action_submit).performClick();
        // Polls until the editor finishes, since the reply and the logout need not happen within
        // the click.
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("", PreferenceUtils.getString("userId"));
        TestSupport.next(LoginActivity.class);
    }

    @Test
    public void entriesOpenAccountSafetyAndAbout() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.action_account_safety).performClick();
        AccountSafetyActivity safety = TestSupport.next(AccountSafetyActivity.class);
        assertTrue(TestSupport.texts(safety.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("账户与安全", "修改手机号码", "修改登录密码", "忘记密码", "修改昵称")));
        // The settings screen still handles the about entry after account safety was started from
        // it.
        settings.findViewById(R.id.action_about).performClick();
        AboutActivity about = TestSupport.next(AboutActivity.class);
        assertTrue(TestSupport.texts(about.getWindow().getDecorView()).contains("版本号：1.0"));
    }
}
