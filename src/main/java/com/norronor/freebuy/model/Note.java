/*
 * Holds a datetime string and a remark read from a JSON object; missing keys become empty strings
 * through optString.
 */
package com.norronor.freebuy.model;

import org.json.JSONObject;

public class Note {
    public String datetime;
    public String remark;
    public Note(JSONObject params){
        datetime = params.optString("datetime");
        remark = params.optString("remark");
    }
}
