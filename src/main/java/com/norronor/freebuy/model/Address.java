/*
 * Address record parsed from a server JSON object, with a space-joined display form and a request
 * body built from the same fields. Missing string keys become empty strings and missing numbers
 * become zero, following org.json's opt methods.
 */
package com.norronor.freebuy.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Address {

    public int id;
    public String userId;
    public String mobile;
    public String userName;
    public String addressStatus;
    public String provinceName;
    public String cityName;
    public String areaName;
    public String detailAddress;
    public boolean isDefault;
    public long gmtModified;
    public long gmtCreate;
    public int offset;
    public int limit;


    /**
     * Reads detailAddress from "detailAddr" and isDefault from "defaultt"; a missing flag reads as
     * false.
     */
    public Address(JSONObject json) {
        this.id = json.optInt("id");
        this.userId = json.optString("userId");
        this.mobile = json.optString("mobile");
        this.userName = json.optString("userName");
        this.addressStatus = json.optString("addressStatus");
        this.provinceName = json.optString("provinceName");
        this.cityName = json.optString("cityName");
        this.areaName = json.optString("areaName");
        this.detailAddress = json.optString("detailAddr");
        this.isDefault = json.optBoolean("defaultt");
        this.gmtModified = json.optLong("gmtModified");
        this.gmtCreate = json.optLong("gmtCreate");
        this.offset = json.optInt("offset");
        this.limit = json.optInt("limit");
    }

    public String getFullAddress() {
        // Joins the four parts with single spaces, e.g. A, B, C, D gives "A B C D"; an empty part
        // leaves a double space.
        return provinceName + " " + cityName + " " + areaName + " " + detailAddress;
    }

    public JSONObject toAddressInfo() {
        // Uses different key names from the constructor: areaName goes out as "countyName",
        // detailAddress as "detailInfo" and mobile as "telNumber", so this output cannot be read
        // back by the constructor unchanged.
        JSONObject json = new JSONObject();
        try {
            json.put("provinceName", provinceName);
            json.put("cityName", cityName);
            json.put("countyName", areaName);
            json.put("detailInfo", detailAddress);
            json.put("telNumber", mobile);
            json.put("userName", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
