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
        try {
            Request r = new Request.Builder().url("https://shop.example/mobile/app/app_smscode.php?mobile_phone=13800000001").build();
            System.out.println("REPLY " + new OkHttpClient().newCall(r).execute().body().string());
        } catch (Exception e) { e.printStackTrace(System.out); }
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://shop.example/mobile/app/app_smscode.php?mobile_phone=13800000001").openConnection();
            System.out.println("REPLY2 " + c.getResponseCode());
        } catch (Exception e) { e.printStackTrace(System.out); }
        System.out.println("KS " + java.security.KeyStore.getInstance("PKCS12").getProvider());
        for (java.security.Provider pr : java.security.Security.getProviders()) System.out.println("PROV " + pr);
        javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS", "SunJSSE");
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        ks.load(new java.io.FileInputStream("stubs/standin/keystore.p12"), "standin".toCharArray());
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "standin".toCharArray());
        ctx.init(kmf.getKeyManagers(), null, null);
        javax.net.ssl.SSLServerSocket ss = (javax.net.ssl.SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(8443);
        new Thread(() -> { try { javax.net.ssl.SSLSocket so = (javax.net.ssl.SSLSocket) ss.accept(); so.startHandshake(); System.out.println("SERVER OK"); } catch (Throwable e) { e.printStackTrace(System.out); } }).start();
        try { javax.net.ssl.SSLSocket c = (javax.net.ssl.SSLSocket) javax.net.ssl.SSLSocketFactory.getDefault().createSocket("shop.example", 8443); c.startHandshake(); System.out.println("CLIENT OK"); } catch (Throwable e) { System.out.println("CLIENT " + e); }
        Thread.sleep(1000);
        System.out.println("hosts " + System.getProperty("jdk.net.hosts.file") + " " + java.net.InetAddress.getByName("shop.example"));
    }
}
