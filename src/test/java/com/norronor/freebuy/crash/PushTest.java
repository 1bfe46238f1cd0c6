/*
 * Sends JPush broadcasts as the push service would, with the app package as both the category and
 * the target package, so the manifest's receivers handle them once the main looper is idled. The
 * results are read from started activities and from log lines under the JIGUANG-Example tag. The
 * last test toggles the Settings push switch and reads JPush's own stopped flag from its shared
 * preferences, along with the app's receive_push_message preference.
 */
package com.norronor.freebuy.crash;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.MainActivity;
import com.norronor.freebuy.activity.SettingsActivity;
import com.norronor.freebuy.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JPush broadcasts through the manifest's receivers, and the push switch in Settings. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the push service sends: the action, category = the app's package. */
    private Intent jpush(String action) {
        // setPackage limits delivery to this app's receivers, and the category matches the package
        // name.
        return new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
    }

    /**
     * All intents are broadcast first, then one idle runs every queued receiver before the
     * assertions.
     */
    private void send(Intent... intents) {
        for (Intent intent : intents) {
            app.sendBroadcast(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True if any line logged under that tag contains the text.
     */
    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JIGUANG-Example")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private boolean stopped() {
        // Reads JPush's stopped flag; it is false when the key is absent.
        return app.getSharedPreferences("cn.jpush.android", 0).getBoolean("stopped", false);
    }

    /**
     * After logging in, both a custom message and an opened notification start the main screen
     * with NEW_TASK and CLEAR_TOP and pass the message and extras along; the extras JSON is logged
     * as key and value pairs.
     */
    @Test
    public void customMessageAndOpenedNotificationOpenMainWithThePushBundle() {
        // The seed user is logged in, as LoginActivity stores it.
        TestSupport.server();
        final ResponseData[] got = new ResponseData[1];
        RequestParams login = new RequestParams("userLogin.do");
        login.put("cell", "13800000001");
        login.put("loginPwd", "123456");
        // Request code 0 is unused; the callback stores the reply, and waitFor blocks until it
        // arrives.
        HttpRequestManager.sendRequestTask(app, login, 0, (d, a) -> got[0] = d);
        TestSupport.waitFor(() -> got[0] != null);
        PreferenceUtils.putString("userId", got[0].getJsonResult().optJSONObject("userInfo").optString("userId"));
        // The raw reply text is stored as userInfo and the id taken from it as userId, matching
        // what the comment says login stores.
        PreferenceUtils.putString("userInfo", got[0].getResult());
        for (String action : Arrays.asList(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.ACTION_NOTIFICATION_OPENED)) {
            send(jpush(action).putExtra(JPushInterface.EXTRA_MESSAGE, "sale").putExtra(JPushInterface.EXTRA_EXTRA, "{\"goodsId\":\"1\"}"));
            // Peeking leaves the intent queued, so the following TestSupport.next still finds it.
            Intent started = shadowOf(app).peekNextStartedActivity();
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
            assertEquals("{\"goodsId\":\"1\"}", started.getStringExtra(JPushInterface.EXTRA_EXTRA));
            MainActivity main = TestSupport.next(MainActivity.class);
            assertEquals("sale", main.getIntent().getStringExtra(JPushInterface.EXTRA_MESSAGE));
            assertTrue(logged("key:cn.jpush.android.EXTRA, value: [goodsId - 1]"));
        }
        // A notification only shown, or a connection change, opens nothing.
        send(jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 42),
                jpush(JPushInterface.ACTION_CONNECTION_CHANGE).putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(logged("接收到推送下来的通知的ID: 42"));
        assertTrue(logged("connected state change to true"));
    }

    /**
     * RECEIVE_MESSAGE intents with an operation extra reach PushHandler, which logs the alias or
     * tags with their sequence and error code; extras that are missing are logged as 0.
     */
    @Test
    public void operationResultsReachPushHandler() {
        send(jpush("cn.jpush.android.intent.RECEIVE_MESSAGE")
                .putExtra("operation", "alias").putExtra("alias", "10001").putExtra("sequence", 7).putExtra("error_code", 6002),
                jpush("cn.jpush.android.intent.RECEIVE_MESSAGE")
                .putExtra("operation", "tags").putStringArrayListExtra("tags", new ArrayList<>(Arrays.asList("vip"))));
        assertTrue(logged("[PushHandler] alias 10001, sequence 7, errorCode 6002"));
        assertTrue(logged("[PushHandler] tags [vip], sequence 0, errorCode 0"));
    }

    @Test
    public void pushOffAndOnFromSettings() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        assertTrue(settings.findViewById(R.id.push_switch).isSelected());

        settings.findViewById(R.id.action_push).performClick();
        assertTrue(stopped());
        assertFalse(settings.findViewById(R.id.push_switch).isSelected());
        controller.pause().resume();
        assertTrue(stopped());
        assertFalse(PreferenceUtils.getBoolean("receive_push_message", true));

        // The log is cleared so the registration line checked at the end must come from turning
        // push back on.
        ShadowLog.clear();
        settings.findViewById(R.id.action_push).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stopped());
        assertTrue(settings.findViewById(R.id.push_switch).isSelected());
        // Resuming registers again; the id the receiver gets is the token every request sends.
        String token = new RequestParams("x.do", RequestParams.RequestType.GET).createRequest(app).url().queryParameter("token");
        assertFalse(token.isEmpty());
        assertTrue(logged("接收Registration Id : " + token));
    }
}
