package com.norronor.freebuy.me;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.utils.PreferenceUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

/** Accounts for the me-area tests: actions sent as the app sends them, and users stored as LoginActivity stores them. */
final class Accounts {
    private Accounts() {
    }

    static JSONObject call(String action, String... keyValues) {
        TestSupport.server();
        RequestParams params = new RequestParams(action);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        final ResponseData[] reply = new ResponseData[1];
        HttpRequestManager.sendRequestTask(RuntimeEnvironment.getApplication(), params, 0, (data, id) -> reply[0] = data);
        TestSupport.waitFor(() -> reply[0] != null);
        if (reply[0].isErrorCaught()) {
            throw new AssertionError(action + ": " + reply[0].getErrorMessage());
        }
        return reply[0].getJsonResult();
    }

    private static JSONObject store(JSONObject reply) {
        PreferenceUtils.putString("userId", reply.optJSONObject("userInfo").optString("userId"));
        PreferenceUtils.putString("userInfo", reply.toString());
        return reply;
    }

    /** The seed user 10001: VIP, with orders, messages, commissions, withdrawals and two invited users. */
    static JSONObject loginVip() {
        return store(call("userLogin.do", "cell", "13800000001", "loginPwd", "123456"));
    }

    /** A new plain user with no records at all. */
    static JSONObject registerFresh() {
        String cell = "139" + String.format("%08d", new Random().nextInt(100000000));
        call("smsSend.do", "cell", cell);
        return store(call("userRegister.do", "cell", cell, "password", "123456",
                "checkCode", TestSupport.server().lastSmsCode(cell), "openId", "u" + cell));
    }

    static View fragmentView(AppCompatActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The nearest view with the given id that holds the given text. */
    static View rowWith(View root, String text, int rowId) {
        View view = textView(root, text);
        while (view != null && view.getId() != rowId) {
            view = (View) view.getParent();
        }
        return view;
    }

    static TextView textView(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
