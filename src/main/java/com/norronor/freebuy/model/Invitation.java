/*
 * Invitation entry parsed from JSON: user level, name, head URL and creation date, with 0 or an
 * empty string for missing keys.
 */
package com.norronor.freebuy.model;

import org.json.JSONObject;

public class Invitation {

    public int userLevel;
    public String userName;
    public String headUrl;
    public String createDate;

    public Invitation(JSONObject json) {
        this.userLevel = json.optInt("userLevel");
        this.userName = json.optString("userName");
        this.headUrl = json.optString("headUrl");
        this.createDate = json.optString("createDate");
    }
}
