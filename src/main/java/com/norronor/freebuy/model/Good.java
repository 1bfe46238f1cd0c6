/*
 * Goods summary parsed from JSON; id is kept as a string.
 */
package com.norronor.freebuy.model;

import org.json.JSONObject;

public class Good {

    public String imgUrl;
    public String id;
    public String title;
    public int sallNum;
    public double orderAmount;
    public double backAmount;

    public Good(JSONObject json) {
        this.imgUrl = json.optString("imgUrl");
        this.id = json.optString("id");
        this.title = json.optString("title");
        this.sallNum = json.optInt("sallNum");
        this.orderAmount = json.optDouble("orderAmount");
        // backAmount comes from the key "bacckAmount" and reads as NaN when that key is absent.
        this.backAmount = json.optDouble("bacckAmount");
    }

    public String getId() {
        return id;
    }
}
