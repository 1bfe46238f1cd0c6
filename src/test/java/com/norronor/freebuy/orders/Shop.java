package com.norronor.freebuy.orders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.CartActivity;
import com.norronor.freebuy.activity.OrderConfirmActivity;
import com.norronor.freebuy.utils.PreferenceUtils;
import com.norronor.freebuy.utils.config.ConfigLoadListener;
import com.norronor.freebuy.utils.config.ConfigLoader;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Users, set-up actions (sent as the app sends them) and view look-ups for the cart and order tests. */
final class Shop {
    /** Seed user 10004 (plain member, 0 points): cart goods 1, 2, 5, 10 and the withdrawn 13; orders S0010-S0012. */
    static final String SEED_CELL = "13800000004";

    private Shop() {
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

    /** Stores what LoginActivity stores, and loads the system config (postage, points) as MainActivity does. */
    static void logIn(JSONObject reply) {
        PreferenceUtils.putString("userId", reply.optJSONObject("userInfo").optString("userId"));
        PreferenceUtils.putString("userInfo", reply.toString());
        final boolean[] loaded = new boolean[1];
        ConfigLoader.getInstance().load(RuntimeEnvironment.getApplication(), new ConfigLoadListener() {
            public void onLoaded() {
                loaded[0] = true;
            }

            public void onLoadFailed(String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        TestSupport.waitFor(() -> loaded[0]);
    }

    static void logInSeed() {
        logIn(call("userLogin.do", "cell", SEED_CELL, "loginPwd", "123456"));
    }

    /** A new plain member with no address, cart or order. */
    static void logInFresh() {
        String cell = "136" + String.format("%08d", new Random().nextInt(100000000));
        call("smsSend.do", "cell", cell);
        logIn(call("userRegister.do", "cell", cell, "password", "123456", "checkCode", TestSupport.server().lastSmsCode(cell),
                "openId", "u" + cell));
    }

    static void addAddress(String name, String detail) throws Exception {
        call("saveAddressApp.do", "addressInfo", new JSONObject().put("userName", name).put("telNumber", "13900000000")
                .put("provinceName", "浙江省").put("cityName", "杭州市").put("countyName", "西湖区").put("detailInfo", detail).toString());
    }

    /** Opens the cart, selects all (within maxNum) and checks out. */
    static OrderConfirmActivity confirmFromCart() {
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        TestSupport.settle();
        cart.findViewById(R.id.checked_all).performClick();
        cart.findViewById(R.id.action_computer).performClick();
        return TestSupport.next(OrderConfirmActivity.class);
    }

    static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id && root.getVisibility() == View.VISIBLE) {
            out.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /** The view with the given id inside the row (rowId) that shows the given text. */
    static View inRow(View root, String text, int rowId, int id) {
        for (View row : views(root, rowId)) {
            if (TestSupport.texts(row).contains(text)) {
                return row.getId() == id ? row : row.findViewById(id);
            }
        }
        throw new AssertionError("no row with " + text + " in " + TestSupport.texts(root));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
