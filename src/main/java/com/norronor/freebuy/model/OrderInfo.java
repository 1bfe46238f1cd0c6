/*
 * Order detail response parsed from JSON. Status and timing come from the top level, the goods
 * from "goodsList", and the full order record from "order", which the inner OrderDetail handles.
 * Each part reads only its own keys, so the top-level orderStatus and the nested status are stored
 * separately.
 */
package com.norronor.freebuy.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderInfo {


    public String orderStatus;
    public String createDate;
    /**
     * Minutes and seconds arrive as separate integers under "orderOver_m" and "orderOver_s" and
     * are stored separately; a missing key gives 0.
     */
    public int orderOverMinutes;
    public int orderOverSeconds;
    public List<OrderItem> goodsList;
    public OrderDetail order;

    public OrderInfo(JSONObject json) {
        this.orderStatus = json.optString("orderStatus");
        this.createDate = json.optString("createDate");
        this.orderOverMinutes = json.optInt("orderOver_m");
        this.orderOverSeconds = json.optInt("orderOver_s");
        this.goodsList = new ArrayList<>();
        if (json.has("goodsList") && !json.isNull("goodsList")) {
            JSONArray jsonArray = json.optJSONArray("goodsList");
            for (int i = 0; i < jsonArray.length(); i++) {
                this.goodsList.add(new OrderItem(jsonArray.optJSONObject(i)));
            }
        }
        // Built from the nested "order" object, not from the top-level keys.
        this.order = new OrderDetail(json.optJSONObject("order"));
    }

    /**
     * Non-static inner class, so it is created through an OrderInfo instance.
     */
    public class OrderDetail {

        public int id;
        public String type;
        public String status;
        public long gmtModified;
        public String distributionTime;
        public String confirmTime;
        public double payMoney;
        public String consigneePhone;
        public String consigneeAddress;
        public String userId;
        /**
         * payType is kept as the raw integer from the response.
         */
        public int payType;
        public String consignee;
        public String expressNo;
        public String expressCompany;
        public String payOrderNo;
        public String payTime;
        public String sendType;
        public String orderNo;
        public long gmtCreate;
        public int offset;
        public int limit;

        /**
         * Several fields read differently named keys: consigneePhone from "consigneeCell",
         * expressNo from "expressNu" and expressCompany from "expressCom". Times are mixed:
         * gmtCreate and gmtModified are numbers, while payTime, confirmTime and distributionTime
         * stay strings.
         */
        public OrderDetail(JSONObject json) {
            this.id = json.optInt("id");
            this.type = json.optString("type");
            this.status = json.optString("status");
            this.gmtModified = json.optLong("gmtModified");
            this.distributionTime = json.optString("distributionTime");
            this.confirmTime = json.optString("confirmTime");
            this.payMoney = json.optDouble("orderAmount");
            this.consigneePhone = json.optString("consigneeCell");
            this.consigneeAddress = json.optString("consigneeAddress");
            this.userId = json.optString("userId");
            this.payType = json.optInt("payType");
            this.consignee = json.optString("consignee");
            this.expressNo = json.optString("expressNu");
            this.expressCompany = json.optString("expressCom");
            this.payOrderNo = json.optString("payOrderNo");
            this.payTime = json.optString("payTime");
            this.sendType = json.optString("sendType");
            this.orderNo = json.optString("orderNo");
            this.gmtCreate = json.optLong("gmtCreate");
            this.offset = json.optInt("offset");
            this.limit = json.optInt("limit");
        }
    }
}
