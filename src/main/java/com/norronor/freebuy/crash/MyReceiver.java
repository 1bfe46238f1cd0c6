/*
 * Receives JPush broadcasts, logs each one with its extras, and branches on the intent action.
 * Custom messages and opened notifications both start MainActivity in a new task with CLEAR_TOP,
 * carrying the whole bundle as extras. Registration, notification-received, rich-push and
 * connection actions are only logged, and unknown actions get a debug line. describeBundle builds
 * the log text, expanding the JSON held in the EXTRA key into one line per field.
 */
package com.norronor.freebuy.crash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norronor.freebuy.activity.MainActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An exception, such as from a null bundle or a failed startActivity, is logged and the
        // broadcast is dropped.
        try {
            Bundle bundle = intent.getExtras();
            // The extras are described before branching, so this runs for every action, including
            // unhandled ones.
            Logger.debug("JIGUANG-Example", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + describeBundle(bundle));
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                Logger.debug("JIGUANG-Example", "[MyReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.debug("JIGUANG-Example", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                // The message reaches MainActivity because the whole bundle is copied into the
                // launch intent.
                openMainActivity(context,bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.debug("JIGUANG-Example", "[MyReceiver] 接收到推送下来的通知");
                // Bundle.getInt returns 0 when the ID key is absent.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.debug("JIGUANG-Example", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.debug("JIGUANG-Example", "[MyReceiver] 用户点击打开了通知");

                //打开自定义的Activity
                Intent i = new Intent(context, MainActivity.class);
                i.putExtras(bundle);
                // NEW_TASK is required to start an activity from a receiver's context, which is
                // not an activity; CLEAR_TOP finishes any activities above an existing
                // MainActivity and brings it forward.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.debug("JIGUANG-Example", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // The connection state is read from the intent extra directly and defaults to
                // false when absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.warn("JIGUANG-Example", "[" + MyReceiver.class.getSimpleName() + "]" + intent.getAction() +" connected state change to "+connected);
            } else {
                Logger.debug("JIGUANG-Example", "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){
            Logger.warn("JIGUANG-Example", "[MyReceiver] not handled - " + intent.getAction() + ": " + e);
        }

	}

    /**
     * Builds the same kind of intent as the notification-opened branch: MainActivity with all
     * extras, NEW_TASK and CLEAR_TOP.
     */
    private void openMainActivity(Context context, Bundle bundle){

        String message = bundle.getString("cn.jpush.android.MESSAGE");
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    // 打印所有的 intent extra 数据
    private static String describeBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Each key is formatted by its type: NOTIFICATION_ID as an int, CONNECTION_CHANGE as a
        // boolean, EXTRA as parsed JSON, and anything else through the generic get.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // A missing or empty EXTRA is logged at info level and adds nothing to the string.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.info("JIGUANG-Example", "This message has no Extra data");
                    continue;
                }

                try {
                    // Example: EXTRA {"a":"1","b":"2"} appends "key:cn.jpush.android.EXTRA, value:
                    // [a - 1]" and then "[b - 2]", in the order of the JSONObject's key iterator.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Invalid JSON is logged and skipped, so that key adds nothing while the other
                    // keys still appear.
                    Logger.error("JIGUANG-Example", "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }
}
