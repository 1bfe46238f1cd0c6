/*
 * Withdrawal record parsed from JSON, with keys matching the field names.
 */
package com.norronor.freebuy.model;

import org.json.JSONObject;

public class DrawCashRecord {

    public long id;
    public String userId;
    public int status;
    public String userName;
    public String userAccount;
    public double withdrawAmount;
    public String reason;
    public long gmtCreate;
    public long gmtModified;
    public int offset;
    public int limit;

    /**
     * Missing ids and times read as 0, missing strings as empty and a missing withdrawAmount as
     * NaN; status is kept as the raw integer.
     */
    public DrawCashRecord(JSONObject json) {
        this.id = json.optLong("id");
        this.userId = json.optString("userId");
        this.status = json.optInt("status");
        this.userName = json.optString("userName");
        this.userAccount = json.optString("userAccount");
        this.withdrawAmount = json.optDouble("withdrawAmount");
        this.reason = json.optString("reason");
        this.gmtCreate = json.optLong("gmtCreate");
        this.gmtModified = json.optLong("gmtModified");
        this.offset = json.optInt("offset");
        this.limit = json.optInt("limit");
    }

}
