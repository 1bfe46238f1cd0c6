package com.norronor.freebuy.me;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** Users and view look-ups for the me-area tests. */
final class Accounts {
    private Accounts() {
    }

    /** The seed user 10001: VIP, with orders, messages, commissions, withdrawals and two invited users. */
    static void loginVip() {
        TestSupport.logIn("13800000001", "123456");
    }

    /** A new plain user with no records at all; returns the reply stored for it. */
    static JSONObject registerFresh() throws JSONException {
        TestSupport.freshUser();
        return new JSONObject(PreferenceUtils.getString("userInfo"));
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
