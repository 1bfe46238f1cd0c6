package com.norronor.freebuy;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norronor.freebuy.activity.LoginActivity;
import com.norronor.freebuy.crash.ActivityStack;
import com.norronor.freebuy.crash.CrashInitializer;
import com.norronor.freebuy.model.UserInfo;
import com.norronor.freebuy.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopApplication extends Application {

    /**
     * Filled from the system config (findSystemConfigApp.do) by ConfigLoader and HomeFragment.
     */
    public static String customerServiceUrl;
    public static double memberPrice;
    public static double postage;
    public static int pointPay = 25;
    public static String wxAppId;

    private static ShopApplication instance;

    public static ShopApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CrashInitializer.install(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
    }

    /**
     * An empty id means no user is logged in. (Not getUserId: Context has a hidden int getUserId.)
     */
    public String getCurrentUserId() {
        return PreferenceUtils.getString("userId");
    }

    public UserInfo getUserInfo() {
        return new UserInfo(PreferenceUtils.getString("userInfo"));
    }

    /**
     * The user's invite code, read from the stored user reply.
     */
    public String getEncryptionCode() {
        try {
            return new JSONObject(PreferenceUtils.getString("userInfo")).getJSONObject("userInfo").optString("encryptionCode");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * May be called from a network thread, so the screens are switched on the main thread.
     */
    public void logout() {
        PreferenceUtils.remove("userId");
        PreferenceUtils.remove("userInfo");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ActivityStack.finishAll();
                Intent intent = new Intent(ShopApplication.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }
}
