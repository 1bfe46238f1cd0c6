// Stand-in for the JPush client SDK (not served by any registry): receiver of alias/tag/mobile-number operation results, which the push service sends as RECEIVE_MESSAGE with extras operation (alias, tags, check_tag, mobile_number), alias, tags, sequence and error_code.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<String> tags = intent.getStringArrayListExtra("tags");
        JPushMessage message = new JPushMessage(intent.getStringExtra("alias"), tags == null ? null : new LinkedHashSet<>(tags),
                intent.getIntExtra("sequence", 0), intent.getIntExtra("error_code", 0));
        String operation = String.valueOf(intent.getStringExtra("operation"));
        if (operation.equals("alias")) {
            onAliasOperatorResult(context, message);
        } else if (operation.equals("tags")) {
            onTagOperatorResult(context, message);
        } else if (operation.equals("check_tag")) {
            onCheckTagOperatorResult(context, message);
        } else if (operation.equals("mobile_number")) {
            onMobileNumberOperatorResult(context, message);
        } else {
            Log.d("JPush", "onReceive " + intent.getAction());
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
        Log.d("JPush", "alias " + message.getAlias() + " error " + message.getErrorCode());
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        Log.d("JPush", "check tag " + message.getTags() + " error " + message.getErrorCode());
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        Log.d("JPush", "mobile number, sequence " + message.getSequence() + " error " + message.getErrorCode());
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
        Log.d("JPush", "tags " + message.getTags() + " error " + message.getErrorCode());
    }
}
