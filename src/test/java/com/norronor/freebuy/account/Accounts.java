package com.norronor.freebuy.account;

import android.app.Activity;
import android.provider.Settings;
import android.widget.EditText;

import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Fresh accounts at the stand-in, so that tests which change an account never touch another test's. */
final class Accounts {
    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static String freshPhone() {
        return "137" + (10000000 + RANDOM.nextInt(90000000));
    }

    /** Gives this device a new ANDROID_ID, from which the Umeng stand-in derives the WeChat user; returns that user's unionid. */
    static String freshWechat() {
        String device = UUID.randomUUID().toString();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        return "u" + UUID.nameUUIDFromBytes(device.getBytes()).toString().replace("-", "");
    }

    /** Registers straight at the stand-in (password 123456); returns the raw users reply. */
    static String register(String phone, String unionId) throws Exception {
        post("smsSend.do", "cell", phone);
        return post("userRegister.do", "cell", phone, "password", "123456", "checkCode", TestSupport.server().lastSmsCode(phone),
                "openId", unionId);
    }

    /** Stores what LoginActivity stores after a login. */
    static String logIn(String reply) throws Exception {
        String userId = new JSONObject(reply).getJSONObject("userInfo").getString("userId");
        PreferenceUtils.putString("userId", userId);
        PreferenceUtils.putString("userInfo", reply);
        return userId;
    }

    static String post(String action, String... pairs) throws Exception {
        TestSupport.server();
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.add(pairs[i], pairs[i + 1]);
        }
        Request request = new Request.Builder().url("http://127.0.0.1:8765/" + action).post(body.build()).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void toast(String text) {
        try {
            TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            Assert.assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }
}
