/*
 * Comment on a goods item parsed from JSON, including its list of image URLs.
 */
package com.norronor.freebuy.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodComment {

    public List<String> imgUrls;
    public String content;
    public String userName;
    public String headUrl;
    public String modifyTime;

    public GoodComment(JSONObject json) {
        this.imgUrls = new ArrayList<>();
        // A missing or JSON-null "imgUrl" leaves imgUrls empty rather than null, so callers can
        // always iterate over it.
        if (json.has("imgUrl") && !json.isNull("imgUrl")) {
            JSONArray jsonArray = json.optJSONArray("imgUrl");
            for (int i = 0; i < jsonArray.length(); i++) {
                this.imgUrls.add(jsonArray.optString(i));
            }
        }
        this.content = json.optString("content");
        this.userName = json.optString("userName");
        this.headUrl = json.optString("headUrl");
        this.modifyTime = json.optString("modifyTime");
    }

}
