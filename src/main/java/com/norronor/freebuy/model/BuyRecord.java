/*
 * User name, head URL and modify time parsed from JSON; GoodDetail builds a list of these from its
 * "buyRecords" array.
 */
package com.norronor.freebuy.model;

import org.json.JSONObject;

public class BuyRecord {

    public String userName;
    public String headUrl;
    public String modifyTime;

    public BuyRecord(JSONObject json) {
        this.userName = json.optString("userName");
        this.headUrl = json.optString("headUrl");
        this.modifyTime = json.optString("modifyTime");
    }

}
