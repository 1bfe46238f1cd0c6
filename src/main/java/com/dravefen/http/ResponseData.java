/*
 * Holds the outcome of one request: the HTTP status, an error flag and message, the raw body and
 * the body's "code" field. bindResponseData derives the error state from the status set beforehand
 * and from the body, which must be a JSON object with a "status" key. bindStatusCode then reads
 * "status", "code" and "msg" from that object. getJsonResult parses the stored body again on each
 * call and yields an empty object when the body is empty or not valid JSON.
 */
package com.dravefen.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norronor.freebuy.ShopApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * 用于封装Http请求返回的数据，封装一个返回码以及返回的字符串
 */

public class ResponseData {
    protected int mStatusCode;

    protected boolean mIsErrorCaught;// 判断是否发生错误

    protected String mErrorMessage;// 提示错误消息

    protected String mResult;

    /**
     * Stays 0 unless a body with a "status" key is bound; it then holds "code", or -1 when that
     * field is missing or not a number.
     */
    protected int mResultCode = 0;

    /**
     * 解析请求结果中的status、code和msg
     */
    private void bindStatusCode(JSONObject jsonObject) {
        try {
            // A "status" that is false or not boolean-like marks an error, and "msg" becomes the
            // message ("" if absent, so getErrorMessage falls back to its default).
            boolean statusFlag = jsonObject.optBoolean("status");

            mResultCode = jsonObject.optInt("code", -1);

            if (!statusFlag) {
                mIsErrorCaught = true;
                mErrorMessage = jsonObject.optString("msg");
            }

        } catch (Exception e) {
            Log.e("ResponseData", "bind response data hanppen exception e = " + e);
        }
    }

    public void bindResponseData(Context context, String result) {
        mResult = result;

        // A non-200 status is an error even when the body parses; its message is any one already
        // set, or the default text.
        if (mStatusCode != HttpURLConnection.HTTP_OK) {
            mIsErrorCaught = true;
            mErrorMessage = getErrorMessage();
        }

        if (TextUtils.isEmpty(mResult)) {
            mIsErrorCaught = true;
        } else {
            try {
                String re = result.trim();
                // Only a body starting with '{', optionally after a byte order mark, is parsed;
                // arrays and plain text count as errors.
                if (re.startsWith("{") || re.startsWith("\ufeff{")) {
                    JSONObject jsonData = new JSONObject(re);

                    if (jsonData.has("status")) {
                        bindStatusCode(jsonData);
                    } else {
                        mIsErrorCaught = true;
                    }
                } else {
                    mIsErrorCaught = true;
                }
            } catch (Exception e) {
                // A body that does not parse counts as an error.
                mIsErrorCaught = true;
                Log.e("ResponseData", "bind response data hanppen exception e = " + e);
            }

            // Any body that contains the re-login phrase, anywhere and with any status, logs the
            // user out through ShopApplication.
            if (!TextUtils.isEmpty(result) && result.contains("重新登录")) {
                ShopApplication.getInstance().logout();
            }

        }
    }

    public String getErrorMessage() {
        if (TextUtils.isEmpty(mErrorMessage)) {
            return "抱歉，加载数据失败";
        }
        return mErrorMessage;
    }

    public JSONObject getJsonResult() {
        JSONObject rootJson = null;

        if (TextUtils.isEmpty(mResult)) {
            rootJson = new JSONObject();
        } else {
            try {
                rootJson = new JSONObject(mResult);
            } catch (JSONException e) {
                e.printStackTrace();
                rootJson = new JSONObject();
            }
        }

        return rootJson;
    }

    public String getResult() {
        return mResult;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public boolean isErrorCaught() {
        return mIsErrorCaught;
    }

    public void setErrorCaught(boolean isErrorCaught) {
        mIsErrorCaught = isErrorCaught;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

}
