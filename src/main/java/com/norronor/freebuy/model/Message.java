/*
 * Message list entry: the creation date sits at the top level, and the message itself sits under
 * "msg", parsed by the inner MessageContent.
 */
package com.norronor.freebuy.model;

import org.json.JSONObject;

public class Message {

    public String createDate;
    public MessageContent message;

    public Message(JSONObject json) {
        this.createDate = json.optString("createDate");
        this.message = new MessageContent(json.optJSONObject("msg"));
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing Message.
     */
    public class MessageContent {

        public long id;
        public int msgType;
        public String orderNo;
        public String userId;
        public long gmtCreate;
        public String msgTitle;
        public String msgContent;

        public MessageContent(JSONObject json) {
            this.id = json.optLong("id");
            this.msgType = json.optInt("msgType");
            this.orderNo = json.optString("orderNo");
            this.userId = json.optString("userId");
            this.gmtCreate = json.optLong("gmtCreate");
            this.msgTitle = json.optString("msgTitle");
            // The body text is read from the key "msgContont".
            this.msgContent = json.optString("msgContont");
        }
    }
}
