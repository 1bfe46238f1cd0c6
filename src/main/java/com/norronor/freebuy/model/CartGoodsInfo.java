/*
 * Cart goods entry parsed from JSON, with a sold-out test over stock and status.
 */
package com.norronor.freebuy.model;

import org.json.JSONObject;

public class CartGoodsInfo {

    public int id;
    public String imgUrl;
    public int remainder;
    public String title;
    public String status;
    public double originalPrice;
    public double price;

    public CartGoodsInfo(JSONObject json) {
        this.id = json.optInt("id");
        this.imgUrl = json.optString("imgUrl");
        this.remainder = json.optInt("remainder");
        this.title = json.optString("title");
        this.status = json.optString("status");
        this.originalPrice = json.optDouble("orderAmount");
        this.price = json.optDouble("backAmount");
    }

    public boolean isInvalid() {
        // Sold out when remainder is zero or less, or when status is anything but ENABLED with
        // case ignored; e.g. remainder 5 with "enabled" is available, while a missing status reads
        // as empty and counts as sold out.
        return remainder <= 0 || !"ENABLED".equalsIgnoreCase(status);
    }

}
