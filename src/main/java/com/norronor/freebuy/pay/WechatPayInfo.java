package com.norronor.freebuy.pay;

import com.norronor.freebuy.model.SystemConfig;

import org.json.JSONObject;

/**
 * WeChat PayReq fields: the app and merchant ids from the system config, the rest from the
 * unifiedorder.do "orderInfo" under WeChat's own key names.
 */
public class WechatPayInfo {

    private JSONObject orderInfo;
    private SystemConfig config;

    public WechatPayInfo(JSONObject orderInfo, SystemConfig config) {
        this.orderInfo = orderInfo;
        this.config = config;
    }

    public String getAppId() {
        return config.wechatAppId;
    }

    public String getPartnerId() {
        return config.wechatPartnerId;
    }

    public String getPrepayId() {
        return orderInfo.optString("prepayid");
    }

    public String getNonceStr() {
        return orderInfo.optString("noncestr");
    }

    public String getTimeStamp() {
        return orderInfo.optString("timestamp");
    }

    public String getPackageValue() {
        return orderInfo.optString("package");
    }

    public String getSign() {
        return orderInfo.optString("sign");
    }
}
