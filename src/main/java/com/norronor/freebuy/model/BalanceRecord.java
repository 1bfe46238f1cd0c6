/*
 * Balance change entry parsed from JSON; a missing profitAmount becomes NaN and a missing
 * profitType becomes 0.
 */
package com.norronor.freebuy.model;

import org.json.JSONObject;

public class BalanceRecord {

    public double profitAmount;
    public int profitType;
    public String createDate;

    public BalanceRecord(JSONObject json) {
        this.profitAmount = json.optDouble("profitAmount");
        this.profitType = json.optInt("profitType");
        this.createDate = json.optString("createDate");
    }

}
