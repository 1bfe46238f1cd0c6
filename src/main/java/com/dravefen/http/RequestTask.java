/*
 * Runs one HTTP request as a Callable and delivers its result back to the thread that created the
 * task. call() checks connectivity first. When offline it fills the shared ResponseData with an
 * error and posts MSG_CALLBACK at once; otherwise it enqueues the request built from RequestParams
 * on the OkHttpClient. The OkHttp callback fills the ResponseData, releases the request key in
 * HttpRequestManager and posts the same message, which handleMessage turns into an
 * IRequestCallback call with the data and tag. Both paths pass mRequestKey to
 * HttpRequestManager.removeRequestKey, so the key should be set before call() runs.
 */
package com.dravefen.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * 请求网络以及返回数据后的执行
 */
public class RequestTask implements Handler.Callback, Callable<String> {
    private final OkHttpClient mHttpClient;

    /**
     * 请求完成之后的回调
     */
    private IRequestCallback mCallback;

    /**
     * 请求的参数值
     */
    private RequestParams mRequestParams;

    /**
     * 用于标识本次请求的tag
     */
    private final int mTag;

    /**
     * 本次请求取得的数据
     */
    private final ResponseData mData;

    /**
     * Bound to the Looper of the thread that runs the constructor, so results reach mCallback on
     * that thread rather than on an OkHttp worker thread.
     */
    private Handler mHandler;

    private IProgressUpdate mProgressUpdate;

    private String mRequestKey;

    private final Context mContext;

    public static final int MSG_CALLBACK = 3001;

    /**
     * OkHttp runs these methods on its own worker thread; each path ends by releasing the key and
     * posting MSG_CALLBACK, after the data has been filled in.
     */
    private Callback mRequestCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // 获取请求结果失败
            mData.setStatusCode(-1);
            mData.setErrorCaught(true);

            // 本次请求已经失败，直接从缓存集合中移除，允许继续请求
            HttpRequestManager.removeRequestKey(mRequestKey);

            // 接口数据返回了，发送消息通知主线程显示
            mHandler.sendEmptyMessage(MSG_CALLBACK);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

            // The body can be read only once; it is read here before any status handling and
            // passed on as a string. A body cut off while it is read fails like the call itself.
            String result;
            try {
                result = response.body().string();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }


            // The status must be set before bindResponseData, which compares it with 200 to decide
            // the error flag.
            mData.setStatusCode(response.code());

            // Cleared first so that bindResponseData sets it again only for a non-200 status or an
            // unusable body; for example, a 200 with {"status":true} leaves it false.
            mData.setErrorCaught(false);

            // 对返回的数据进行解析，判断错误提示
            mData.bindResponseData(mContext, result);

            // 本次请求已经有结果，可以释放，允许继续请求
            HttpRequestManager.removeRequestKey(mRequestKey);

            // 接口数据返回了，发送消息通知主线程显示
            mHandler.sendEmptyMessage(MSG_CALLBACK);
        }
    };

    /**
     * 客户端请求任务
     *
     * @param tag     用于标识本次请求的tag
     * @param data    本次请求如果传入一个ResponseData，则设置到该对象中，如无，则新建一个
     * @param context context
     */
    public RequestTask(Context context, OkHttpClient httpClient, RequestParams requestParams, int tag, ResponseData data) {
        // context, httpClient and requestParams are required; a null data is replaced by a new
        // ResponseData, so mData is never null.
        if (context == null) {
            throw new NullPointerException("RequestTask context can not be null");
        }
        if (httpClient == null) {
            throw new NullPointerException("RequestTask httpClient can not be null");
        }
        if (requestParams == null) {
            throw new NullPointerException("RequestTask RequestParams can not be null");
        }
        if (data == null) {
            data = new ResponseData();
        }

        mContext = context;
        mHttpClient = httpClient;
        mRequestParams = requestParams;
        mTag = tag;
        mData = data;
        // Handler(this) takes the current thread's Looper, so the task must be built on a thread
        // that has one.
        mHandler = new Handler(this);
    }

    /**
     * 判断网络是否连接
     */
    private boolean isNetworkAvailable(Context context) {
        boolean result = false;

        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // An enabled Wi-Fi radio counts as available only while it is connected to a network.
            if (isWifiEnable(context) && connectivityManager != null
                    && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                return true;
            }
            if (connectivityManager == null) {
                result = false;
            } else {
                // The active network is checked first; only when it is missing or not connected
                // does the check fall back to the mobile network's state.
                NetworkInfo netWorkinfo = connectivityManager.getActiveNetworkInfo();
                if (netWorkinfo != null && netWorkinfo.isConnected()) {
                    result = true;
                } else {
                    // 没有可用的active网络时，再检测一次移动网络
                    netWorkinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (netWorkinfo.getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                    }
                }
            }

        } catch (Exception e) {
            // Any exception during the checks, such as a null NetworkInfo from getNetworkInfo, is
            // treated as connected, so the request is still attempted.
            e.printStackTrace();
            result = true;
        }

        return result;

    }

    /**
     * 判断Wifi是否开启
     */
    private static boolean isWifiEnable(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return manager.isWifiEnabled();
    }

    /**
     * 后台执行主方法
     */
    @Override
    public String call() {
        String key = null;
        // Offline path: no request is sent, the error is posted at once, and the key is released
        // so the same request can be made again.
        if (!isNetworkAvailable(mContext)) {
            mData.setErrorCaught(true);
            mData.setErrorMessage("亲爱哒，网络不给力哦");
            HttpRequestManager.removeRequestKey(mRequestKey);
            mHandler.sendEmptyMessage(MSG_CALLBACK);
            key = getRequestKey();
        } else {
            mHttpClient.newCall(mRequestParams.createRequest(mContext)).enqueue(mRequestCallback);
            key = getRequestKey();
        }

        // Both branches return the request key; the response itself arrives later through
        // mRequestCallback, not through this value.
        return key;
    }

    /**
     * 重复请求
     */
    public void doDuplicateRequest() {
        // Only marks the data; it neither sends a request nor posts MSG_CALLBACK, so handleMessage
        // is not triggered by it.
        mData.setErrorCaught(true);
        mData.setErrorMessage("请不要重复请求");
    }

    public IRequestCallback getCallback() {
        return mCallback;
    }

    public String getRequestKey() {
        return mRequestKey;
    }

    public RequestParams getRequestParams() {
        return mRequestParams;
    }


    /**
     * 返回false，交由Handler继续处理消息
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_CALLBACK) {
            if (mCallback != null) {
                // The callback receives the same ResponseData that was passed to the constructor,
                // if one was, together with the tag that tells requests apart.
                mCallback.callback(mData, mTag);
            }
        }
        return false;
    }

    /**
     * 设置回调
     */
    public void setCallback(IRequestCallback callback) {
        mCallback = callback;
    }

    /**
     * 设置进度条更新接口
     */
    public void setProgressUpdate(IProgressUpdate callback) {
        mProgressUpdate = callback;
    }

    /**
     * call() returns this value and passes it to HttpRequestManager.removeRequestKey, as do both
     * OkHttp callbacks, so it has to be set before the task runs.
     */
    public void setRequestKey(String requestKey) {
        mRequestKey = requestKey;
    }
}
