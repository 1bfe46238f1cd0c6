/*
 * Callback given a request's ResponseData along with an int request code.
 */
package com.dravefen.http;

/**
 * 请求结果回调
 */
public interface IRequestCallback {

    void callback(ResponseData data, int requestCode);

}
