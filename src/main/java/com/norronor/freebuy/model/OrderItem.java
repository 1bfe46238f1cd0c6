/*
 * Maps one order entry from JSON into public fields. Missing string keys become empty strings, and
 * a missing or non-numeric amount becomes NaN, because optDouble returns NaN by default.
 */
package com.norronor.freebuy.model;

import org.json.JSONObject;

public class OrderItem {
    public String imgUrl;
    public String title;
    public double orderAmount;
    public double backAmount;
    public String goodId;
    public OrderItem(JSONObject jsonObject){
        imgUrl = jsonObject.optString("imgUrl");
        title = jsonObject.optString("title");
        orderAmount = jsonObject.optDouble("orderAmount");
        backAmount = jsonObject.optDouble("backAmount");
        goodId = jsonObject.optString("goodId");
    }
}
