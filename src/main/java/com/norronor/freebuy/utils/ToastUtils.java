/*
 * Static helpers: toasts that use the application context, price and date formatting, a network
 * check, VIP label text, dp-to-pixel conversion, and the app's version name. The methods share no
 * state; several of them read strings, resources or package info through the ShopApplication
 * singleton.
 */
package com.norronor.freebuy.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.norronor.freebuy.ShopApplication;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(ShopApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        show(getString(resId));
    }

    public static void showToast(String msg) {
        show(msg);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    /**
     * For example 12.5 gives "￥12.50".
     */
    public static String formatPrice(double price) {
        return "￥" + new DecimalFormat("0.00").format(price);
    }

    public static String formatDate(long time) {
        // A new SimpleDateFormat is made on each call, so calls from different threads share no
        // formatter.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Text shown before "<date>到期".
     */
    public static String getVipExpirePrefix(int level) {
        // For level 0 this is the suffix alone, because getVipLevelName adds the gold-card text
        // only when level > 0.
        return getVipLevelName(level, true);
    }

    /**
     * Level 1 and up is the yearly gold card; withSuffix adds "会员".
     */
    public static String getVipLevelName(int level, boolean withSuffix) {
        return (level > 0 ? "黄金卡" : "") + (withSuffix ? "会员" : "");
    }

    public static String getVipCardTitle(int level) {
        return "尊敬的" + getVipLevelName(level, true);
    }

    public static String getString(int resId) {
        return ShopApplication.getInstance().getString(resId);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; 60dp at density 2.75 gives
        // 165.5, which becomes 165.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getVersionName() {
        ShopApplication app = ShopApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version shows as an empty string instead of
            // throwing.
            return "";
        }
    }
}
