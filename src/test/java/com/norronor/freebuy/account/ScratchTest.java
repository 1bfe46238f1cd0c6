package com.norronor.freebuy.account;

import com.norronor.freebuy.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import okhttp3.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void https() throws Exception {
        TestSupport.server();
        for (int i = 0; i < 2; i++) {
        try {
            Request r = new Request.Builder().url("https://shop.example/mobile/app/app_smscode.php?mobile_phone=13800000001").build();
            System.out.println("REPLY " + new OkHttpClient().newCall(r).execute().body().string());
        } catch (Exception e) { e.printStackTrace(System.out); }
        }
    }
}
