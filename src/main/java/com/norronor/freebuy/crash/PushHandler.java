/*
 * Singleton that receives JPush operation results for aliases, tag checks, tags and the mobile
 * number, and only writes them to the log. Each handler ignores its Context, builds a short
 * operation label and passes it to log, which adds the message's sequence and error code and
 * writes one info line.
 */
package com.norronor.freebuy.crash;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

/**
 * Logs the results of JPush alias, tag and mobile number operations.
 */
public class PushHandler {

    private static final PushHandler instance = new PushHandler();

    public static PushHandler getInstance() {
        return instance;
    }

    public void handleAliasResult(Context context, JPushMessage message) {
        log("alias " + message.getAlias(), message);
    }

    public void handleCheckTagResult(Context context, JPushMessage message) {
        log("check tag " + message.getTags(), message);
    }

    public void handleMobileNumberResult(Context context, JPushMessage message) {
        log("mobile number", message);
    }

    public void handleTagResult(Context context, JPushMessage message) {
        log("tags " + message.getTags(), message);
    }

    private void log(String operation, JPushMessage message) {
        // The sequence ties each result to the request that started it, and the error code reports
        // that request's outcome.
        Logger.info("JIGUANG-Example", "[PushHandler] " + operation + ", sequence " + message.getSequence() + ", errorCode " + message.getErrorCode());
    }
}
