package com.norronor.freebuy;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.server.StandInServer;
import com.norronor.freebuy.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the job tests: the backend stand-in, waiting for replies, and reading a screen. */
public final class TestSupport {
    private TestSupport() {
    }

    public static StandInServer server() {
        return StandInServer.start();
    }

    /** Runs the main looper until the condition holds; replies arrive on OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets every request in flight answer: waits until no reply has come for a while. */
    public static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                end = System.currentTimeMillis() + 600;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Logs in at the stand-in and stores the reply as LoginActivity does; returns the userId. */
    public static String logIn(String cell, String password) {
        return store(post("userLogin.do", "cell", cell, "loginPwd", password));
    }

    /** Registers a new plain user (password 123456, empty cart) and logs it in as LoginActivity does; returns the userId. */
    public static String freshUser() {
        String cell = freshPhone();
        return store(register(cell, "u" + cell));
    }

    public static String freshPhone() {
        return "136" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Gives this device a new ANDROID_ID, from which the Umeng stand-in derives the WeChat user; returns that user's unionid. */
    public static String freshWechat() {
        String device = UUID.randomUUID().toString();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        return "u" + UUID.nameUUIDFromBytes(device.getBytes()).toString().replace("-", "");
    }

    /** Registers straight at the stand-in (password 123456); returns the raw reply. */
    public static String register(String cell, String openId) {
        post("smsSend.do", "cell", cell);
        return post("userRegister.do", "cell", cell, "password", "123456", "checkCode", server().lastSmsCode(cell), "openId", openId);
    }

    /** Stores a login reply as LoginActivity does; returns the userId. */
    public static String store(String reply) {
        String userId;
        try {
            userId = new JSONObject(reply).getJSONObject("userInfo").getString("userId");
        } catch (org.json.JSONException e) {
            throw new AssertionError(reply, e);
        }
        PreferenceUtils.putString("userId", userId);
        PreferenceUtils.putString("userInfo", reply);
        return userId;
    }

    /** Posts a form straight to the stand-in (test setup); returns the raw reply. */
    public static String post(String action, String... pairs) {
        server();
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.add(pairs[i], pairs[i + 1]);
        }
        try {
            return new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:8765/" + action).post(body.build()).build())
                    .execute().body().string();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Sends an action as the app sends it (with the stored userId); returns the reply. */
    public static JSONObject call(String action, String... keyValues) {
        server();
        RequestParams params = new RequestParams(action);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        final ResponseData[] reply = new ResponseData[1];
        HttpRequestManager.sendRequestTask(RuntimeEnvironment.getApplication(), params, 0, (data, id) -> reply[0] = data);
        waitFor(() -> reply[0] != null);
        if (reply[0].isErrorCaught()) {
            throw new AssertionError(action + ": " + reply[0].getErrorMessage());
        }
        return reply[0].getJsonResult();
    }

    /** Places an unpaid order of the given goods, postage in money, for the stored user; returns its orderNo. */
    public static String placeOrder(String goodsIds) throws Exception {
        String address = new JSONObject().put("userName", "韩梅梅").put("telNumber", "13900000000").put("detailInfo", "文三路 9 号").toString();
        return call("addOrderApp.do", "addressInfo", address, "goodsListIds", goodsIds, "sendType", "MONEY").getString("orderNo");
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void toast(String text) {
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            Assert.assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }
}
