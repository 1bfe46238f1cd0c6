/*
 * Parses a user profile from a JSON string whose top-level object nests the fields under
 * "userInfo". The no-argument constructor leaves every field at its default value. The string
 * constructor fills the fields only when "userInfo" is present and not null; otherwise the
 * defaults remain.
 */
package com.norronor.freebuy.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    public int id;
    public String password;
    public String userName;
    public String userId;
    public String headUrl;
    public String cell;
    public String fromUserId;
    public String weixinId;
    public int sex;
    public long birthday;
    public long vipExpire;
    public int userLevel;

    public UserInfo(){

    }
    /**
     * Malformed JSON is caught and printed instead of thrown, so the object keeps its defaults.
     * Example: for {} or {"userInfo":null}, id stays 0 and the string fields stay null, not empty.
     */
    public UserInfo(String jsonStr){
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if(jsonObject.has("userInfo") && !jsonObject.isNull("userInfo")){
                JSONObject user = jsonObject.optJSONObject("userInfo");
                id = user.optInt("id");
                password = user.optString("password");
                userName = user.optString("userName");
                userId = user.optString("userId");
                headUrl = user.optString("headUrl");
                cell = user.optString("cell");
                fromUserId = user.optString("fromUserId");
                weixinId = user.optString("weixinId");
                sex = user.optInt("sex");
                birthday = user.optLong("birthday");
                vipExpire = user.optLong("vipExpire");
                userLevel = user.optInt("userLevel");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
