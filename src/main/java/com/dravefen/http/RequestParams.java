/*
 * Collects an action path and parameters and turns them into an OkHttp Request. Callers fill the
 * parameter map, the file map or a JSON array through the put methods and setArrayParams.
 * createRequest then adds default parameters once plus the stored user ID, and resolves the URL
 * against the base_url resource. It picks how parameters travel: in the query string for GET,
 * otherwise as a body chosen by the priority of files, then array, then map. toString describes
 * the action and parameters and is the request key HttpRequestManagerImpl uses to reject
 * duplicates.
 */
package com.dravefen.http;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.norronor.freebuy.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求的参数对象
 * 
 * 
 */
@SuppressWarnings("unchecked")
public class RequestParams
{
    /**
     * Media type for the JSON part of multipart bodies, for the array body and for the empty POST
     * body.
     */
    public static final MediaType JSON        = MediaType.parse("application/json; charset=utf-8");

    public enum RequestType
    {
        GET, POST, DELETE, PATH,PUT
    }

    /**
     * Relative path or absolute http(s) URL, resolved by getRealUrl; the constructor rejects an
     * empty one.
     */
    private final String                mAction;

    private final RequestType           mRequestType;

    /**
     * Named scalar and JSON parameters; values are rendered with toString() for the query string
     * and form bodies and kept as JSON values in multipart bodies.
     */
    private HashMap<String, Object>     mUrlParams;
    private HashMap<String, File>       mFileParams ;
    /**
     * When set, its JSON text becomes the whole body of non-GET requests without files, and the
     * map parameters are then not sent.
     */
    private JSONArray                   mArrayParams;

    /**
     * Makes initDefaultParams run once per instance, so a rebuilt request keeps the first stime
     * and sign.
     */
    private boolean                     isAddDefault = false ;

    public RequestParams(String requestAction) {
        this(requestAction, RequestType.POST);
    }

    public RequestParams(String requestAction, RequestType requestType) {
        if (TextUtils.isEmpty(requestAction)) {
            // A null or empty action fails fast with NullPointerException.
            throw new NullPointerException("RequestTask action can not be null.");
        }

        this.mAction = requestAction;
        this.mRequestType = requestType;

        this.mUrlParams = new HashMap<String, Object>();
        this.mFileParams = new HashMap<String, File>();
    }

    /**
     * 把参数加入到请求中
     * 
     */
    private MultipartBody addMultiBody() {
        // Multipart form: all map parameters become one JSON part with no name, then each file
        // becomes a form-data part named by its key, carrying the file's name and no media type.
        final MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        
            // 退出来使用MultiBody来添加Json字符串
            Iterator iterator = this.mUrlParams.entrySet().iterator();
            try
            {
                JSONObject json = new JSONObject();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    json.put(key, value);
                }
                
                builder.addPart(MultipartBody.Part.create(RequestBody.create(JSON, json.toString())));
            } catch (JSONException e)
            {
                // If a value cannot go into JSON, the stack trace is printed and the JSON part is
                // left out; file parts are still added.
                e.printStackTrace();
            }
        
        iterator = this.mFileParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            File value = (File) entry.getValue();
            builder.addFormDataPart(key, value.getName(), RequestBody.create(null, value));
        }
        return builder.build();
    }
    
    /**
     * 添加Array参数
     * @return
     */
    private RequestBody addRequestArrayBody()
    {
        // Sends the array as raw JSON text; requires mArrayParams to be set, which every caller
        // checks first.
        return RequestBody.create(JSON , mArrayParams.toString()) ;
    }
    
    /**
     * 获取请求体
     * 
     * @return
     */
    private RequestBody addRequestBody() {
            Iterator iterator = this.mUrlParams.entrySet().iterator();
            final FormBody.Builder formEncodingBuilder = new FormBody.Builder();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                // Each value's toString() is sent, so a JSONArray or JSONObject goes as its JSON
                // text and stime as decimal digits.
                formEncodingBuilder.add(key, value.toString());
            }
            return formEncodingBuilder.build() ;
    }
    
    
    /**
     * 获取IMEI号
     * @param context
     * @return
     */
    @SuppressLint("MissingPermission")
    private String getIMEI(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Uses the telephony device ID and falls back to Settings.Secure.ANDROID_ID when there is
        // no telephony service or the ID is null or empty.
        String imei = telephonyManager!=null?telephonyManager.getDeviceId():null;
        if (imei == null || imei.length() == 0) {
            imei = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        
        return imei ;
    }

    /**
     * 获取真正的地址
     * 
     * @param context
     * @param subUrl
     * @return
     */
    private String getRealUrl(Context context,String subUrl) {
        if (null == subUrl) {
            return null;
        }

        // 优先判断是否已经是个http地址
        if (subUrl.startsWith("http")) {
            return subUrl;
        }
        return context.getString(R.string.base_url) + subUrl;
    }

    /**
     * 获取当前软件的版本号
     * 
     * @param context
     * @return
     */
    private String getVersion(Context context) {
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Any failure leaves the version as the empty string.
            version = info.versionName;
        } catch (Exception e) {
        }

        return version;
    }

    /**
     * 创建请求对象
     * 
     * @param context
     * 
     * @return
     */
    public Request createRequest(Context context) {
        // Defaults go in before the user ID and before the body is chosen, so they are part of the
        // body or query string built below.
        if (!isAddDefault)
        {
            initDefaultParams(context) ;
            isAddDefault = true ;
        }
        
        final Request.Builder requestBuilder = new Request.Builder();
        
        //获取用户信息，如果存在则传入用户ID
        SharedPreferences shared = context.getSharedPreferences("com.dravefen.basic_preference", Context.MODE_PRIVATE);
        // The stored user ID, when non-empty, is added or refreshed on each call, overwriting any
        // userId the caller put.
        String userId = shared.getString("userId", "") ;
        if ( !TextUtils.isEmpty(userId))
        {
            mUrlParams.put("userId", userId) ;
        }
        
        String realUrl = getRealUrl(context,this.mAction);
        // Parameter names and values are URL-encoded.
        if (this.mRequestType == RequestType.GET) { // GET请求，把参数直接添加到请求后面
            final StringBuilder urlBuilder = new StringBuilder();
            final String params = this.getParamString();
            urlBuilder.append(realUrl);
            if (params.length() > 0) {
                // Joins with & when the action already carries a query, e.g. "list?page=1" becomes
                // "list?page=1&<params>".
                if (realUrl.contains("?")) {
                    urlBuilder.append("&");
                } else {
                    urlBuilder.append("?");
                }
                urlBuilder.append(params);
            }

            requestBuilder.url(urlBuilder.toString());
        }else if (this.mRequestType == RequestType.DELETE) {
            requestBuilder.url(realUrl);
            //文件参数
            if (this.mFileParams.size() > 0) { // 在文件上传中使用
                // Body priority is the same for each method: files, then the array, then url
                // params.
                requestBuilder.delete(this.addMultiBody());
            }else if (this.mUrlParams.size() > 0 && mArrayParams == null)
            {
                requestBuilder.delete(this.addRequestBody());
            }else if (mArrayParams != null) // Array类型
            {
                requestBuilder.delete(addRequestArrayBody()) ;
            } else
            {
                requestBuilder.delete();
            }
        }  else if (this.mRequestType == RequestType.PATH) {
            requestBuilder.url(realUrl);
            //文件参数
            if (this.mFileParams.size() > 0) { // 在文件上传中使用
                // PATH requests are sent as PATCH.
                requestBuilder.patch(this.addMultiBody());
            }else if (this.mUrlParams.size() > 0 && mArrayParams == null)
            {
                requestBuilder.patch(this.addRequestBody());
            }else if (mArrayParams != null) // Array类型
            {
                requestBuilder.patch(addRequestArrayBody()) ;
            }
        } else  if (this.mRequestType == RequestType.PUT) {
            requestBuilder.url(realUrl);
            
            //文件参数
            if (this.mFileParams.size() > 0) { // 在文件上传中使用
                requestBuilder.put(this.addMultiBody());
            }else if (this.mUrlParams.size() > 0 && mArrayParams == null)
            {
                requestBuilder.put(this.addRequestBody());
            }else if (mArrayParams != null) // Array类型
            {
                requestBuilder.put(addRequestArrayBody()) ;
            } 
        } else {                                    // POST请求，把参数放在请求体中
            requestBuilder.url(realUrl);

            // 使用multiBody来放置数据
            if (this.mFileParams.size() > 0) { // 在文件上传中使用
                requestBuilder.post(this.addMultiBody());
            } else {
                if (this.mUrlParams.size() > 0 && mArrayParams == null) {
                    requestBuilder.post(this.addRequestBody());
                }else if (mArrayParams != null) // Array类型
                {
                    requestBuilder.post(addRequestArrayBody()) ;
                } else
                {
                    // With no files, array or map entries, POST still sends an empty body typed as
                    // JSON.
                    requestBuilder.post(RequestBody.create(JSON, ""));
                }
            }
        }

        return requestBuilder.build();
    }

    /**
     * 获取参数信息
     * 
     * @return
     */
    public String getParamString() {
        final StringBuilder builder = new StringBuilder();
        Iterator iterator = this.mUrlParams.entrySet().iterator();
        // Keys and values are encoded with Uri.encode and joined in HashMap iteration order, e.g.
        // {"q": "a b&c"} gives q=a%20b%26c.
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(Uri.encode((String) entry.getKey()));
            builder.append("=");
            builder.append(Uri.encode(entry.getValue().toString()));
        }

        return builder.toString();
    }

    /**
     * 获取请求ID
     */
    public String getRequestKey() {
        return this.toString();
    }

    /**
     * 装载默认参数
     */
    protected void initDefaultParams(Context context) {
        final String version = getVersion(context);
        long stime = System.currentTimeMillis();
        
        // The token is the push registration ID, or the device ID from getIMEI when that is empty.
        String token = JPushInterface.getRegistrationID(context);
        
        if (TextUtils.isEmpty(token))
        {
            token = getIMEI(context) ;
        }

        mUrlParams.put("appType", "ANDROID");
        mUrlParams.put("version", version);
        mUrlParams.put("stime", stime);
        mUrlParams.put("token", token);
        
        // sign is the MD5 hex of stime followed by version, e.g. stime 123 and version "1.0" hash
        // "1231.0".
        String sign = stime + version ;
        mUrlParams.put("sign", MD5.string2MD5(sign));
    }

    public void put(String key, File file) {
        // Ignored unless the key is non-empty and the file exists at call time.
        if (!TextUtils.isEmpty(key) && (null != file) && file.exists()) {
            this.mFileParams.put(key, file);
        }
    }
    
    public void put(String key, String value) {
        // Empty values are dropped rather than sent as empty strings.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            this.mUrlParams.put(key, value);
        }
    }

    public void put(String key, JSONArray array) {
        if (!TextUtils.isEmpty(key) && array != null) {
            this.mUrlParams.put(key, array);
        }
    }

    public void put(String key, JSONObject jsonObject) {
        if (!TextUtils.isEmpty(key) && (null != jsonObject)) {
            this.mUrlParams.put(key, jsonObject);
        }
    }

    /**
     * Removes the key from both maps; the array parameter is unaffected.
     */
    public void remove(String key) {
        if (!TextUtils.isEmpty(key)) {
            mUrlParams.remove(key);
            mFileParams.remove(key);
        }
    }
    
    public void setArrayParams(JSONArray params)
    {
        this.mArrayParams = params ;
    }

    @Override
    public String toString() {
        // Because the builder already holds the action and "-", every entry, the first included,
        // gets a leading &, e.g. "login-&a=1&photo=FILE"; files show only as FILE.
        final StringBuilder builder = new StringBuilder(this.mAction + "-");
        Iterator iterator = this.mUrlParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append((String) entry.getKey());
            builder.append("=");
            builder.append(entry.getValue().toString());
        }

        iterator = this.mFileParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append((String) entry.getKey());
            builder.append("=");
            builder.append("FILE");
        }

        return builder.toString();
    }
}
