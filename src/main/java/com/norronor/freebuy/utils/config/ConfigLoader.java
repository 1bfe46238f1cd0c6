/*
 * Singleton that fetches the system config once per load call and publishes it through
 * ShopApplication's static fields. A failed response goes straight to the listener's onLoadFailed
 * and leaves those fields untouched. A good one is parsed into SystemConfig, and five fields are
 * copied before onLoaded is called, so the listener can read them as soon as it runs.
 */
package com.norronor.freebuy.utils.config;

import android.content.Context;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.IRequestCallback;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.model.SystemConfig;

/**
 * Loads the system config (findSystemConfigApp.do) into the ShopApplication statics.
 */
public class ConfigLoader {

    private static final ConfigLoader instance = new ConfigLoader();

    public static ConfigLoader getInstance() {
        return instance;
    }

    public void load(Context context, final ConfigLoadListener listener) {
        RequestParams params = new RequestParams("findSystemConfigApp.do");
        // Request code 0 is passed back to the callback, which ignores it.
        HttpRequestManager.sendRequestTask(context, params, 0, new IRequestCallback() {
            @Override
            public void callback(ResponseData data, int requestCode) {
                // The listener is called without a null check, so callers must pass one.
                if (data.isErrorCaught()) {
                    listener.onLoadFailed(data.getErrorMessage());
                    return;
                }
                SystemConfig systemConfig = new SystemConfig(data.getJsonResult());
                ShopApplication.customerServiceUrl = systemConfig.customerServiceUrl;
                ShopApplication.memberPrice = systemConfig.memberPrice;
                ShopApplication.postage = systemConfig.postage;
                ShopApplication.pointPay = systemConfig.pointPay;
                ShopApplication.wxAppId = systemConfig.wechatAppId;
                // Listeners are notified only after every static has been assigned.
                listener.onLoaded();
            }
        });
    }
}
