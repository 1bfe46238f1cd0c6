/*
 * Shows the about screen, setting the title and filling the version field with the version name
 * that ToastUtils supplies.
 */
package com.norronor.freebuy.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.utils.ToastUtils;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("关于我们");
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.version)).setText("版本号：" + ToastUtils.getVersionName());
    }
}
