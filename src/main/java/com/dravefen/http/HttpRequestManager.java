package com.dravefen.http;

import okhttp3.OkHttpClient;

import android.content.Context;

/**
 * HTTP请求管理类
 * 
 */
public class HttpRequestManager
{

    /**
     * 获取HTTP Client请求客户端，用于HTTPS访问
     * 
     * @return
     */
    public static OkHttpClient getHttpClient() {
        // Every static method here goes to the shared HttpRequestManagerImpl. The first call
        // creates it and starts its worker thread.
        return HttpRequestManagerImpl.getInstance().getHttpClient();
    }

    /**
     * 移除请求对象信息
     * 
     * @param requestKey
     */
    public static void removeRequestKey(String requestKey) {
        HttpRequestManagerImpl.getInstance().removeRequestKey(requestKey);
    }

    /**
     * 请求任务
     * 
     * @param context
     *            上下文
     * @param task
     *            请求的任务
     * @param requestCode
     *            请求码，回调时原样传回
     * @param callback
     *            回调函数
     */
    public static void sendRequestTask(Context context, RequestParams task, int requestCode,
            IRequestCallback callback) {
        // Uses no ResponseData.
        HttpRequestManager.sendRequestTask(context, task, requestCode, callback, null);
    }

    /**
     * 请求任务
     * 
     * @param context
     *            上下文
     * @param task
     *            请求的任务
     * @param requestCode
     *            请求码，回调时原样传回
     * @param callback
     *            回调函数
     * @param responseData
     *            数据包
     */
    public static void sendRequestTask(Context context, RequestParams task, int requestCode,
            IRequestCallback callback, ResponseData responseData) {
        HttpRequestManagerImpl.getInstance().sendRequestTask(context, task, requestCode, callback,
                responseData);
    }

    /**
     * 请求任务
     * 
     * @param task
     *            请求的任务
     */
    public static void sendRequestTask(RequestTask task) {
        // A task whose request key is already pending is not queued. It gets doDuplicateRequest()
        // instead.
        HttpRequestManagerImpl.getInstance().sendRequestTask(task);
    }

    /**
     * 结束HTTP请求管理
     */
    public static void stop() {
        // Pending tasks still run before the worker thread ends. Any call after this creates a new
        // manager and a new worker thread.
        HttpRequestManagerImpl.getInstance().stop();
    }
}
