/*
 * Shows the signed-in user's registration QR code and lets them share a generated promotional
 * image to WeChat or WeChat Moments. onCreate builds the QR bitmap once from the configured base
 * URL and the app's encryption code. A tap, a long press and the share button all run
 * generateAndShareImage, which generates the share image and passes it to shareImage. The
 * remaining lifecycle overrides forward results, saved state and teardown to the Umeng share SDK.
 */
package com.norronor.freebuy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.utils.ShareImageGenerator;
import com.norronor.freebuy.utils.ToastUtils;

import java.io.File;

/**
 * 我的二维码
 */

public class UserQrcodeActivity extends BaseActivity {

    /**
     * Displays the QR bitmap built in onCreate; it is also one of the three triggers for sharing.
     */
    private ImageView qrcodeView;

    /**
     * Receives the outcome of every share opened by shareImage and shows a toast for success,
     * failure or cancel; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showToast("分享取消");
        }
    };

    /**
     * Builds a Umeng ShareAction from one image file; a non-empty link produces a web card with
     * the file as its thumbnail, otherwise the file itself is shared as an image.
     */
    private void shareImage(String title, String content, String link, File file) {
        ShareAction action = new ShareAction(this);
        // Only WeChat chat and WeChat Moments are offered on the share panel.
        action.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        // generateAndShareImage always passes an empty link, so sharing from this screen always
        // takes the image branch.
        if (!TextUtils.isEmpty(link)) {
            UMWeb umWeb = new UMWeb(link);
            umWeb.setTitle(title);//标题
            umWeb.setThumb(new UMImage(this, file));
            umWeb.setDescription(content);//描述
            action.withMedia(umWeb);
        } else {
            UMImage image = new UMImage(this, file);
            image.setTitle(title);
            image.setDescription(content);
            action.withMedia(image);
        }
        // An empty or null content adds no text, so the share carries only the media.
        if (!TextUtils.isEmpty(content)) {
            action.withText(content);
        }
        // The callback is set before open() so the listener receives the result of this share.
        action.setCallback(shareListener);
        action.open();
    }

    /**
     * Shows the loading indicator until ShareImageGenerator reports back, then shares the file or,
     * on a null file, shows a generation-failure toast instead.
     */
    private void generateAndShareImage() {
        showLoading();
        new ShareImageGenerator(this, new ShareImageGenerator.OnShareImageListener() {
            @Override
            public void onImageGenerated(File shareImage) {
                // The indicator is hidden before the null check, so it is cleared on both success
                // and failure.
                hideLoading();
                if (shareImage != null) {
                    shareImage("分享有礼", "更多优惠等您咯", "", shareImage);
                } else {
                    ToastUtils.showToast("生产分享图片失败");
                }
            }
        }).generate();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the share SDK so it can report back after the WeChat client
        // returns to this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_qrcode);

        qrcodeView = (ImageView) findViewById(R.id.user_qrcode);

        // The QR code encodes the registration page address with this user's code appended as the
        // encryptionCode query parameter.
        String encryptionCode = ShopApplication.getInstance().getEncryptionCode();
        String qrcodeUrl = getResources().getString(R.string.base_url) + "webRegisterHtml.html?encryptionCode=" + encryptionCode;
        int qrcodeSize = getResources().getDimensionPixelSize(R.dimen.user_qrcode_size);
        // The generator is built with a null listener because only its synchronous createQrCode is
        // used here; width and height both come from one dimension, so the code is square.
        Bitmap qrcode = new ShareImageGenerator(this, null).createQrCode(qrcodeUrl, qrcodeSize, qrcodeSize);
        qrcodeView.setImageBitmap(qrcode);

        // Tap, long press and the action_share button all start the same generate-then-share flow.
        qrcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateAndShareImage();
            }
        });

        // Returning true consumes the long press, so the tap listener does not run as well.
        qrcodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                generateAndShareImage();
                return true;
            }
        });
        findViewById(R.id.action_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateAndShareImage();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity once it is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the share SDK store its own state with the activity's state.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }
}
