// Stand-in for the JPush client SDK (not served by any registry): receiver of alias/tag operation results; this stand-in starts no such operation, so none arrive.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("JPush", "onReceive " + intent.getAction());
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
