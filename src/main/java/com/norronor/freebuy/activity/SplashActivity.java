/*
 * Shows the splash layout for two seconds, then opens one of three screens. On the first launch of
 * each app version it opens the guide; otherwise it opens the main screen if a user id is stored,
 * or the login screen if not. The delay is a Handler message, which onDestroy removes.
 */
package com.norronor.freebuy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.utils.PreferenceUtils;
import com.norronor.freebuy.utils.ToastUtils;

public class SplashActivity extends AppCompatActivity {
    private Handler launchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The key includes the version name, so each new version shows the guide once: a new
            // version name reads a key that was never written and gets the default true.
            String preferenceKey = "first_enter" + ToastUtils.getVersionName();
            if (PreferenceUtils.getBoolean(preferenceKey, true)) { // 首次打开时显示引导页
                startActivity(new Intent(SplashActivity.this, GuideActivity.class));
            } else { // 有用户登录状态时，跳转到主页；否则，跳转到登录页
                navigateToNextPage();
            }
            PreferenceUtils.putBoolean(preferenceKey, false);
            finish();
        }
    };

    private void navigateToNextPage() {
        // A non-empty current user id counts as logged in.
        if (!TextUtils.isEmpty(ShopApplication.getInstance().getCurrentUserId())) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // handleMessage does not check the message code 200; only the 2000 ms delay matters.
        launchHandler.sendEmptyMessageDelayed(200, 2000);
    }

    @Override
    protected void onDestroy() {
        // Leaving during the delay drops the pending launch of the next screen.
        launchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
