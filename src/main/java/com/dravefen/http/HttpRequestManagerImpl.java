/*
 * Runs HTTP request tasks one at a time on a single worker thread and rejects duplicates.
 * getInstance lazily creates the one manager. Its constructor builds the shared OkHttpClient and
 * starts run(), which blocks on mTaskQueue and calls each RequestTask in arrival order.
 * sendRequestTask files a task under its request key in mTaskMap and queues it, or hands it back
 * through doDuplicateRequest when the key is already present; removeRequestKey frees a key for
 * reuse. stop queues a sentinel that ends the worker and drops the singleton, so the next
 * getInstance starts fresh.
 */
package com.dravefen.http;

import okhttp3.OkHttpClient;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * HTTP请求管理类
 * 
 */
class HttpRequestManagerImpl implements Runnable
{
    /**
     * Sentinel put on the queue by stop(); run() compares it by identity, so no real task can
     * match it.
     */
    private static final Object             FINISHED       = new Object();

    /**
     * Volatile so the double-checked locking in getInstance cannot hand out a partly constructed
     * manager.
     */
    private static volatile HttpRequestManagerImpl sRequestManager;
    /**
     * Static and replaced whenever a new manager is built; each new RequestTask receives the value
     * current at its creation.
     */
    private static OkHttpClient               mHttpClient;

    private final BlockingQueue<Object>     mTaskQueue     = new LinkedBlockingQueue<Object>();
    /**
     * Keys of accepted tasks; entries stay until removeRequestKey or stop, and every access goes
     * through a synchronized method.
     */
    private final HashMap<String, Object>   mTaskMap       = new HashMap<String, Object>();

    private HttpRequestManagerImpl() {
        this.initHttpClient();
        // Each manager owns one worker thread, which ends when run() reads the sentinel.
        new Thread(this).start();
    }

    /**
     * 获取请求管理对象
     * 
     * @return
     */
    public static HttpRequestManagerImpl getInstance() {
        if (sRequestManager == null) {
            synchronized (HttpRequestManagerImpl.class) {
                if (sRequestManager == null) {
                    sRequestManager = new HttpRequestManagerImpl();
                }
            }
        }

        return sRequestManager;
    }

    /**
     * 处理请求
     * 
     * @param obj
     */
    private void handleRequest(Object obj) {
        if (obj instanceof RequestTask) {
            final RequestTask task = (RequestTask) obj;
            try {
                // Exceptions are logged and swallowed so one failing task does not stop the worker
                // loop.
                task.call();
            } catch (Exception e) {
                Log.e("HttpRequestManager", "request network happen exception e=\n" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化客户端
     */
    private void initHttpClient() {
        mHttpClient = initOkHttpClient();
    }

    private OkHttpClient initOkHttpClient() {
        // Uses the platform's default certificate and hostname verification
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        return builder.build();
    }

    /**
     * 获取HTTP Client请求客户端，用于HTTPS访问
     * 
     * @return
     */
    public OkHttpClient getHttpClient() {
        return mHttpClient;
    }

    /**
     * 获取请求的ID
     * 
     * @param params
     * @return
     */
    public String getRequestKey(RequestParams params) {
        return params.getRequestKey();
    }

    /**
     * 移除请求对象信息
     * 
     * @param requestKey
     */
    public synchronized void removeRequestKey(String requestKey) {
        this.mTaskMap.remove(requestKey);
    }

    @Override
    public void run() {
        final BlockingQueue<Object> queue = this.mTaskQueue;
        while (true) {
            Object obj = null;
            try {
                // take() blocks until an item arrives; if interrupted, obj stays null and the
                // check below exits the loop, ending the worker.
                obj = queue.take();
            } catch (InterruptedException e) {
                Log.e("HttpRequestManager", "RequestService - InterruptedException in take task", e);
            }

            if ((obj == null) || (obj == HttpRequestManagerImpl.FINISHED)) {
                break;
            }

            this.handleRequest(obj);
        }
    }

    /**
     * 请求任务
     * 
     * @param context
     *            上下文
     * @param task
     *            请求的任务
     * @param callback
     *            回调函数
     */
    public void sendRequestTask(Context context, RequestParams task, int requestCode,
            IRequestCallback callback) {
        this.sendRequestTask(context, task, requestCode, callback, null);
    }

    /**
     * 请求任务
     * 
     * @param context
     *            上下文
     * @param task
     *            请求的任务
     * @param callback
     *            回调函数
     * @param responseData
     *            数据包
     */
    public void sendRequestTask(Context context, RequestParams task, int requestCode,
            IRequestCallback callback, ResponseData responseData) {
        final RequestTask requestTask = new RequestTask(context, mHttpClient, task, requestCode,
                responseData);
        requestTask.setCallback(callback);
        this.sendRequestTask(requestTask);
    }

    /**
     * 请求任务
     * 
     * @param context
     *            上下文
     * @param task
     *            请求的任务
     * @param callback
     *            回调函数
     */
    public void sendRequestTask(Context context, RequestParams task, IRequestCallback callback) {
        // Uses requestCode 0.
        this.sendRequestTask(context, task, 0, callback, null);
    }

    /**
     * 请求任务
     * 
     * @param task
     *            请求的任务
     */
    public synchronized void sendRequestTask(RequestTask task) {
        if (task != null) {
            String requestKey = getRequestKey(task.getRequestParams());
            // The key is RequestParams.toString(), made of the action plus the parameters, so a
            // second request with the same content is rejected rather than queued while the first
            // is still registered.
            if (this.mTaskMap.containsKey(requestKey)) {
                Log.e("HttpRequestManager", "this task has already request when action + params ="
                        + requestKey);
                task.doDuplicateRequest();
            } else {
                task.setRequestKey(requestKey);
                this.mTaskMap.put(requestKey, task);
                this.mTaskQueue.offer(task);
            }
        }
    }

    /**
     * 结束HTTP请求管理
     */
    public synchronized void stop() {
        // The sentinel goes behind tasks already queued, so those still run before the worker
        // exits.
        mTaskQueue.offer(FINISHED);
        mTaskMap.clear();
        mHttpClient = null;
        // Clearing the singleton makes the next getInstance build a new manager, client and worker
        // thread.
        sRequestManager = null;
    }
}
