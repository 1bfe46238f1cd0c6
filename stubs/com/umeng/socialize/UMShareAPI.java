// Stand-in for the Umeng share SDK (not served by any registry): WeChat sign-in answers with an identity derived from this device's ANDROID_ID.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(activity, platform, 0, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(activity, platform, 2, listener);
    }

    /**
     * Unlike the real SDK, which hands sign-in to the WeChat app and passes on its reply, this
     * stub builds the user map on the device and always posts onComplete, never onError or
     * onCancel.
     */
    private void answer(Activity activity, final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        String device = String.valueOf(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        String user = UUID.nameUUIDFromBytes(device.getBytes()).toString().replace("-", "");
        String appUser = UUID.nameUUIDFromBytes((activity.getPackageName() + device).getBytes()).toString().replace("-", "");
        final Map<String, String> data = new HashMap<String, String>();
        data.put("unionid", "u" + user);
        data.put("openid", "o" + appUser);
        data.put("name", "微信用户" + user.substring(0, 4));
        data.put("gender", "");
        data.put("iconurl", "");
        MAIN.post(() -> {
            listener.onStart(platform);
            listener.onComplete(platform, action, data);
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // results are posted at once, no platform screen returns here
    }

    public void onSaveInstanceState(Bundle outState) {
        // nothing pending to keep: results are posted at once
    }

    public void release() {
        MAIN.removeCallbacksAndMessages(null);
    }
}
