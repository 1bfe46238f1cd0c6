/*
 * Drives the HTTP request library from inside the Robolectric app: each test builds RequestParams,
 * sends them through HttpRequestManager.sendRequestTask and inspects the ResponseData the library
 * fills in. The send helper makes the asynchronous call blocking by counting callbacks in the
 * shared answered list and waiting for a new one. Before every test the TestSupport server is
 * started and a userId is stored, and the library copies that id into each request it builds. The
 * tests cover how replies are judged, forced logout, signing and query encoding, duplicate
 * suppression, array bodies and truncated bodies.
 */
package com.norronor.freebuy.core;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.MD5;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.LoginActivity;
import com.norronor.freebuy.utils.PreferenceUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 2: the request library's rules (com.dravefen.http), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpLibraryTest {
    /**
     * Request codes handed back to callbacks, in arrival order; its growing size is how a reply is
     * detected.
     */
    private final List<Integer> answered = new ArrayList<>();

    /**
     * Runs before each test, so every request carries user 10001 unless a test overwrites the
     * stored id.
     */
    @Before
    public void seedUser() {
        TestSupport.server();
        PreferenceUtils.putString("userId", "10001");
    }

    private ResponseData send(RequestParams params) {
        // The size is taken before sending, so a reply counted earlier cannot be mistaken for this
        // one's.
        int before = answered.size();
        ResponseData data = new ResponseData();
        // Request code 7 is what the callback adds to answered; the filled data object is the one
        // returned once the count grows.
        HttpRequestManager.sendRequestTask(RuntimeEnvironment.getApplication(), params, 7, (d, code) -> answered.add(code), data);
        TestSupport.waitFor(() -> answered.size() > before);
        return data;
    }

    /**
     * Four outcomes are checked in turn: a normal reply, an HTTP error, a 200 reply lacking the
     * status field, and a server refusal.
     */
    @Test
    public void repliesAreJudgedByHttpCodeAndStatusField() throws Exception {
        ResponseData ok = send(new RequestParams("users.do"));
        assertFalse(ok.isErrorCaught());
        assertEquals("10001", ok.getJsonResult().getJSONObject("userInfo").getString("userId"));

        // A 404 is an error whatever its body holds, and the library substitutes its own generic
        // failure message.
        ResponseData notFound = send(new RequestParams("missing.html"));
        assertEquals(404, notFound.getStatusCode());
        assertTrue(notFound.isErrorCaught());
        assertEquals("抱歉，加载数据失败", notFound.getErrorMessage());

        // This lookup answers 200 with a usable body but no status field, so getResult still holds
        // the text while the reply is flagged as an error.
        RequestParams express = new RequestParams("exp/index");
        express.put("no", "SF1000000003");
        ResponseData noStatus = send(express);
        assertEquals(200, noStatus.getStatusCode());
        assertTrue(noStatus.getResult().contains("顺丰速运"));
        assertTrue(noStatus.isErrorCaught());

        // Here the error message is the server's own, naming the unknown endpoint.
        ResponseData refused = send(new RequestParams("nosuch.do"));
        assertTrue(refused.isErrorCaught());
        assertEquals("未知的接口 nosuch", refused.getErrorMessage());
        // A refusal leaves the stored user in place, unlike the result code in the next test.
        assertEquals("10001", PreferenceUtils.getString("userId"));
    }

    /**
     * An id the server does not know brings result code 3045, after which both stored values
     * become empty strings and LoginActivity is started; settle lets posted main-thread work run
     * before they are read.
     */
    @Test
    public void aReplyAskingToLogInAgainLogsTheUserOut() {
        PreferenceUtils.putString("userId", "99999999");
        PreferenceUtils.putString("userInfo", "{}");
        ResponseData gone = send(new RequestParams("users.do"));
        assertEquals("请重新登录", gone.getErrorMessage());
        assertEquals(3045, gone.getResultCode());
        TestSupport.settle();
        assertEquals("", PreferenceUtils.getString("userId"));
        assertEquals("", PreferenceUtils.getString("userInfo"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A GET carries the default fields appType, version, token and userId in its query; an empty
     * value is dropped, and reserved or non-ASCII characters come back unchanged after encoding.
     */
    @Test
    public void defaultParamsAreSignedAndAGetCarriesThemInItsQuery() throws Exception {
        RequestParams params = new RequestParams("users.do", RequestParams.RequestType.GET);
        params.put("page", "2");
        params.put("empty", "");
        params.put("q", "a&b=c 顺丰");
        Request request = params.createRequest(RuntimeEnvironment.getApplication());
        HttpUrl url = request.url();
        assertEquals("GET", request.method());
        assertEquals("ANDROID", url.queryParameter("appType"));
        assertEquals("1.0", url.queryParameter("version"));
        assertFalse(url.queryParameter("token").isEmpty());
        assertEquals("10001", url.queryParameter("userId"));
        assertEquals("2", url.queryParameter("page"));
        assertNull(url.queryParameter("empty"));
        assertEquals("a&b=c 顺丰", url.queryParameter("q"));
        // The signature is the MD5 of stime followed by the version, so an stime of 123 would be
        // signed as "1231.0".
        String signed = url.queryParameter("stime") + "1.0";
        // %032x pads the hex to 32 digits, so a digest that starts with zero bytes still matches
        // the library's string.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))));
        assertEquals(md5, url.queryParameter("sign"));
        // MD5.string2MD5 must hash the UTF-8 bytes of non-ASCII input the same way.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("顺丰".getBytes("UTF-8")))),
                MD5.string2MD5("顺丰"));
        // The stand-in answers for the user named in the query.
        ResponseData reply = send(params);
        assertEquals("10001", reply.getJsonResult().getJSONObject("userInfo").getString("userId"));
    }

    /**
     * The random probe gives this request a key no other test shares; the second copy is refused
     * synchronously, before sendRequestTask returns, and its callback never fires.
     */
    @Test
    public void aRequestStillInFlightIsNotSentTwice() {
        String probe = UUID.randomUUID().toString();
        RequestParams first = new RequestParams("users.do");
        first.put("probe", probe);
        RequestParams again = new RequestParams("users.do");
        again.put("probe", probe);
        ResponseData refused = new ResponseData();
        // This overload takes no ResponseData; only code 1 reaching answered is watched.
        HttpRequestManager.sendRequestTask(RuntimeEnvironment.getApplication(), first, 1, (d, code) -> answered.add(code));
        HttpRequestManager.sendRequestTask(RuntimeEnvironment.getApplication(), again, 2, (d, code) -> answered.add(code), refused);
        assertTrue(refused.isErrorCaught());
        assertEquals("请不要重复请求", refused.getErrorMessage());
        // Waiting and then settling gives any stray callback from the refused copy time to add
        // code 2 before the size check.
        TestSupport.waitFor(() -> answered.contains(1));
        TestSupport.settle();
        assertEquals(1, answered.size());
        // Once answered, the same request may go out again.
        RequestParams later = new RequestParams("users.do");
        later.put("probe", probe);
        assertFalse(send(later).isErrorCaught());
    }

    /**
     * setArrayParams makes the request body the array's JSON text; the request is only built, and
     * its body is written into an okio Buffer.
     */
    @Test
    public void anArrayIsSentAsTheJsonBody() throws Exception {
        RequestParams params = new RequestParams("users.do");
        params.setArrayParams(new JSONArray().put("a").put(2));
        Buffer body = new Buffer();
        params.createRequest(RuntimeEnvironment.getApplication()).body().writeTo(body);
        assertEquals("[\"a\",2]", body.readUtf8());
    }

    @Test
    public void aBodyCutOffWhileReadIsAnsweredAsAFailure() throws Exception {
        // Port 0 picks a free port; the thread serves exactly two connections, each answering with
        // a header that promises 100 bytes but sends only a fragment before closing.
        ServerSocket socket = new ServerSocket(0);
        new Thread(() -> {
            try {
                for (int i = 0; i < 2; i++) {
                    try (Socket client = socket.accept()) {
                        // The request is read once before replying, so the reply does not race the
                        // client's write.
                        client.getInputStream().read(new byte[8192]);
                        client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"status\"".getBytes());
                    }
                }
            } catch (IOException ignored) {
            }
        }).start();
        String url = "http://127.0.0.1:" + socket.getLocalPort() + "/cut.do";
        ResponseData cut = send(new RequestParams(url));
        assertTrue(cut.isErrorCaught());
        // A body that fails mid-read is reported with status code -1 and the error flag set.
        assertEquals(-1, cut.getStatusCode());
        // The failed request is released, so sending it again is not refused as a duplicate.
        assertEquals(-1, send(new RequestParams(url)).getStatusCode());
        socket.close();
    }
}
