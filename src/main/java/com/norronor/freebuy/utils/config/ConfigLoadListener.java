/*
 * Callback for ConfigLoader: onLoaded on success, onLoadFailed with the error message otherwise.
 */
package com.norronor.freebuy.utils.config;

public interface ConfigLoadListener {

    void onLoaded();

    void onLoadFailed(String errorMsg);
}
