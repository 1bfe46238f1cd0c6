/*
 * Order summary parsed from JSON: its goods list plus total, number, status, send type and
 * creation date.
 */
package com.norronor.freebuy.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Order {

    public List<OrderItem> goodsList;
    public double allPrice;
    public double payMoney;
    public String orderNo;
    public String status;
    public String sendType;
    public String createDate;

    public Order(JSONObject json) {
        this.goodsList = new ArrayList<>();
        // goodsList starts empty and stays so when the key is absent or JSON null, so it is never
        // null.
        if (json.has("goodsList") && !json.isNull("goodsList")) {
            JSONArray jsonArray = json.optJSONArray("goodsList");
            for (int i = 0; i < jsonArray.length(); i++) {
                this.goodsList.add(new OrderItem(jsonArray.optJSONObject(i)));
            }
        }
        // A missing allPrice reads as NaN, which getAllPrice returns unchanged.
        this.allPrice = json.optDouble("allPrice");
        this.payMoney = json.optDouble("orderAmount");
        this.orderNo = json.optString("orderNo");
        this.status = json.optString("status");
        this.sendType = json.optString("sendType");
        this.createDate = json.optString("createDate");
    }

    public double getPayMoney() {
        return this.payMoney;
    }
}
