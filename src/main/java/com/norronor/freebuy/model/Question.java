/*
 * Maps a question-and-answer entry from JSON, with questionId read from the "id" key. Missing
 * numbers become 0 and missing strings become empty through the opt getters.
 */
package com.norronor.freebuy.model;

import org.json.JSONObject;

public class Question {
    public String ask;
    public long questionId;
    public String answer;
    public int offset;
    public int limit;
    public Question(JSONObject params){
        questionId = params.optLong("id");
        ask = params.optString("ask");
        answer = params.optString("answer");
        offset = params.optInt("offset");
        limit = params.optInt("limit");
    }
}
