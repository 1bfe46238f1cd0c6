/*
 * Settings screen that turns push delivery on and off, shows and clears cached files, opens the
 * account-safety and about screens, and logs out through the application object. The push state
 * lives in the receive_push_message preference, which defaults to true, and the cache label is
 * worked out again on every resume.
 */
package com.norronor.freebuy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.utils.FileUtils;
import com.norronor.freebuy.utils.ImageLoaderUtils;
import com.norronor.freebuy.utils.PreferenceUtils;
import com.norronor.freebuy.utils.ToastUtils;

public class SettingsActivity extends BaseActivity {
    private ImageView pushSwitch;
    private TextView cacheText;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_push:
                togglePush();
                break;
            case R.id.action_account_safety:
                startActivity(new Intent(this, AccountSafetyActivity.class));
                break;
            case R.id.action_cache:
                clearCache();
                break;
            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.action_logout:
                ShopApplication.getInstance().logout();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.action_push).setOnClickListener(this);
        pushSwitch = (ImageView) findViewById(R.id.push_switch);
        findViewById(R.id.action_account_safety).setOnClickListener(this);
        findViewById(R.id.action_cache).setOnClickListener(this);
        cacheText = (TextView) findViewById(R.id.cache_text);
        findViewById(R.id.action_about).setOnClickListener(this);
        findViewById(R.id.action_logout).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCacheSize();
        // Both are read again on each resume, so changes made on other screens show up when the
        // user comes back here.
        pushSwitch.setSelected(PreferenceUtils.getBoolean("receive_push_message", true));
    }

    private void refreshCacheSize() {
        cacheText.setText("（" + FileUtils.getCacheSize(this) + "）");
    }

    private void clearCache() {
        // An empty label means the cache was already cleared during this visit, so the clearing
        // thread is skipped; the toast is still shown.
        if (!TextUtils.isEmpty(cacheText.getText())) {
            // The disk work runs off the main thread; the toast and the empty label appear at
            // once, without waiting for the thread to finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ImageLoaderUtils.getImageLoader().clearDiskCache();
                    FileUtils.clearCache(SettingsActivity.this);
                }
            }).start();
        }
        ToastUtils.show("清除缓存成功");
        cacheText.setText("");
    }

    private void togglePush() {
        // Because the default is true, push counts as on until it is turned off here. The JPush
        // call and the stored flag change together, and the switch shows the new state.
        boolean isPushEnabled = PreferenceUtils.getBoolean("receive_push_message", true);
        if (isPushEnabled) {
            JPushInterface.stopPush(this);
            PreferenceUtils.putBoolean("receive_push_message", false);
        } else {
            JPushInterface.init(this);
            JPushInterface.resumePush(this);
            PreferenceUtils.putBoolean("receive_push_message", true);
        }
        pushSwitch.setSelected(!isPushEnabled);
    }
}
