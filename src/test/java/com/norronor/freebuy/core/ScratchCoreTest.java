package com.norronor.freebuy.core;

import android.view.View;

import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.MainActivity;
import com.norronor.freebuy.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchCoreTest {
    @Test
    public void explore() throws Exception {
        TestSupport.server();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        PreferenceUtils.putString("userId", "10001");
        PreferenceUtils.putString("userInfo", okhttp("users.do", "userId=10001"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        View bar = (View) main.findViewById(R.id.tab_home).getParent();
        System.out.println("X home title=" + main.getTitle() + " bar=" + bar.getVisibility() + " texts=" + TestSupport.texts(main.getWindow().getDecorView()));
        for (int id : new int[] {R.id.tab_me, R.id.tab_user, R.id.tab_me, R.id.tab_user, R.id.tab_home, R.id.tab_user, R.id.tab_cart, R.id.tab_user}) {
            main.findViewById(id).performClick();
            TestSupport.settle();
            System.out.println("X " + main.getResources().getResourceEntryName(id) + " title=" + main.getTitle() + " bar=" + bar.getVisibility()
                    + " ab=" + main.getSupportActionBar().isShowing() + " texts=" + TestSupport.texts(main.getWindow().getDecorView()).subList(0, 3));
        }
    }

    static String okhttp(String action, String body) throws Exception {
        okhttp3.Request r = new okhttp3.Request.Builder().url("http://127.0.0.1:8765/" + action)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/x-www-form-urlencoded"), body)).build();
        return new okhttp3.OkHttpClient().newCall(r).execute().body().string();
    }
}
