package com.norronor.freebuy.orders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.CartActivity;
import com.norronor.freebuy.activity.OrderConfirmActivity;
import com.norronor.freebuy.utils.config.ConfigLoadListener;
import com.norronor.freebuy.utils.config.ConfigLoader;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Users, set-up actions and view look-ups for the cart and order tests. */
final class Shop {
    /** Seed user 10004 (plain member, 0 points): cart goods 1, 2, 5, 10 and the withdrawn 13; orders S0010-S0012. */
    static final String SEED_CELL = "13800000004";

    private Shop() {
    }

    /** Loads the system config (postage, points) as MainActivity does. */
    private static void loadConfig() {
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
        TestSupport.logIn(SEED_CELL, "123456");
        loadConfig();
    }

    /** A new plain member with no address, cart or order. */
    static void logInFresh() {
        TestSupport.freshUser();
        loadConfig();
    }

    static void addAddress(String name, String detail) throws Exception {
        TestSupport.call("saveAddressApp.do", "addressInfo", new JSONObject().put("userName", name).put("telNumber", "13900000000")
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
