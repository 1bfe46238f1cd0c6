/*
 * Configuration parsed from one JSON object into flat fields for object storage, WeChat, Baidu and
 * JPush settings, plus prices.
 */
package com.norronor.freebuy.model;

import org.json.JSONObject;

public class SystemConfig {

    public String accessKeyId;
    public String accessKeySecret;
    public String ossUrl;
    public String ossDomain;
    public String ossBucketName;
    public String ossEndPoint;
    public String wechatAppId;
    public String wechatPartnerId;
    public String baiduMerchantBridge;
    public String jpushAppKey;
    public String jpushMasterSecret;
    public double memberPrice;
    public double postage;
    public int pointPay;
    public String customerServiceUrl;


    /**
     * JSON keys differ from the field names: storage settings come from "oss_"-prefixed keys,
     * WeChat ones from "WaChat_" keys and push ones from "Jpush_" keys. Missing strings become
     * empty, a missing memberPrice or postage becomes NaN, and a missing pointPay becomes 0.
     */
    public SystemConfig(JSONObject json) {
        this.accessKeyId = json.optString("accessKeyId");
        this.accessKeySecret = json.optString("accessKeySecret");
        this.ossUrl = json.optString("oss_Url");
        this.ossDomain = json.optString("oss_domain");
        this.ossBucketName = json.optString("oss_bucketName");
        this.ossEndPoint = json.optString("oss_endPoint");
        this.wechatAppId = json.optString("WaChat_appId");
        this.wechatPartnerId = json.optString("WaChat_partnerId");
        this.baiduMerchantBridge = json.optString("Baidu_MerchantBridge");
        this.jpushAppKey = json.optString("Jpush_appKey");
        this.jpushMasterSecret = json.optString("Jpush_masterSecret");
        this.memberPrice = json.optDouble("memberPrice");
        this.postage = json.optDouble("postage");
        this.pointPay = json.optInt("pointPay");
        this.customerServiceUrl = json.optString("customerServiceUrl");
    }

}
