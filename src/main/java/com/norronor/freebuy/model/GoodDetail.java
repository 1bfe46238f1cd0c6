/*
 * Goods detail parsed from JSON, including image URLs, purchase records and comments. Each nested
 * list is built by handing its array elements to BuyRecord or GoodComment.
 */
package com.norronor.freebuy.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodDetail {

    public String id;
    public String title;
    public List<String> imgUrls;
    public int remainder;
    public int sallNum;
    public int countGoodsEval;
    public double orderAmount;
    public double backAmount;
    public List<BuyRecord> buyRecords;
    public List<GoodComment> goodsEvals;

    public GoodDetail(JSONObject json) {
        this.id = json.optString("id");
        this.title = json.optString("title");
        this.imgUrls = new ArrayList<>();
        // All three lists start empty and stay empty when their key is missing or JSON null, so
        // they are never null.
        if (json.has("imgUrl") && !json.isNull("imgUrl")) {
            JSONArray jsonArray = json.optJSONArray("imgUrl");
            for (int i = 0; i < jsonArray.length(); i++) {
                this.imgUrls.add(jsonArray.optString(i));
            }
        }
        this.remainder = json.optInt("remainder");
        this.sallNum = json.optInt("sallNum");
        // countGoodsEval is taken as sent and not derived from goodsEvals, so it can differ from
        // that list's size.
        this.countGoodsEval = json.optInt("countGoodsEval");
        this.orderAmount = json.optDouble("orderAmount");
        // Read from "bacckAmount", the same key Good uses.
        this.backAmount = json.optDouble("bacckAmount");
        this.buyRecords = new ArrayList<>();
        if (json.has("buyRecords") && !json.isNull("buyRecords")) {
            JSONArray jsonArray = json.optJSONArray("buyRecords");
            for (int i = 0; i < jsonArray.length(); i++) {
                this.buyRecords.add(new BuyRecord(jsonArray.optJSONObject(i)));
            }
        }
        this.goodsEvals = new ArrayList<>();
        if (json.has("goodsEvals") && !json.isNull("goodsEvals")) {
            JSONArray jsonArray = json.optJSONArray("goodsEvals");
            for (int i = 0; i < jsonArray.length(); i++) {
                this.goodsEvals.add(new GoodComment(jsonArray.optJSONObject(i)));
            }
        }
    }

}
