/*
 * Maps one team profit record from JSON. The date, user name and relation are strings (empty if
 * missing), and the profit amount is a double (NaN if missing).
 */
package com.norronor.freebuy.model;

import org.json.JSONObject;

public class TeamProfit {
    public String createDate;
    public String userName;
    public String relation;
    public double profitAmount;

    public TeamProfit(JSONObject params){
        createDate = params.optString("createDate");
        userName = params.optString("userName");
        relation = params.optString("relation");
        profitAmount = params.optDouble("profitAmount");
    }
}
