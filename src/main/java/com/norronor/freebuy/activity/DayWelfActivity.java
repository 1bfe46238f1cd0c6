/*
 * Daily welfare screen with two actions. Share builds a share image asynchronously and then opens
 * a share panel with it. Home clears the activity stack and opens MainActivity. UMShareAPI is
 * passed activity results and is released in onDestroy.
 */
package com.norronor.freebuy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.crash.ActivityStack;
import com.norronor.freebuy.utils.ShareImageGenerator;
import com.norronor.freebuy.utils.ToastUtils;

import java.io.File;

/**
 * 每日福利
 */
public class DayWelfActivity extends BaseActivity {
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_share:
                // The loading indicator stays up until the generator reports back, whether or not
                // an image was produced.
                showLoading();
                new ShareImageGenerator(this, new ShareImageGenerator.OnShareImageListener() {
                    @Override
                    public void onImageGenerated(File shareImage) {
                        hideLoading();
                        if (shareImage == null) {
                            ToastUtils.showToast("生产分享图片失败");
                            return;
                        }
                        // Only the two WEIXIN targets are offered, each sharing the generated
                        // image file.
                        new ShareAction(DayWelfActivity.this)
                                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                                .withMedia(new UMImage(DayWelfActivity.this, shareImage))
                                .open();
                    }
                }).generate();
                break;
            case R.id.action_home:
                // Finishing every activity first leaves the new MainActivity as the only screen.
                ActivityStack.finishAll();
                startActivity(new Intent(this, MainActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("每日福利");
        setContentView(R.layout.activity_day_welf);
        findViewById(R.id.action_share).setOnClickListener(this);
        findViewById(R.id.action_home).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK receives results from the app it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }
}
