/*
 * Loads a web page in an embedded WebView, using the URL and optional title taken from the
 * launching Intent. onCreate reads the extras, configures the WebView through
 * initWebView, and then loads the URL only when the network is available and the URL
 * is not empty; otherwise it shows a toast and finishes. While the page loads, the inner clients
 * drive the progress bar and replace the screen title with the page's title. The page can call
 * into the app through a bridge object named Android, and the home button steps back through web
 * history before closing.
 */
package com.norronor.freebuy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.utils.ToastUtils;

/**
 * webview
 */
@SuppressLint("JavascriptInterface")
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts as the "name" extra but is overwritten whenever the page reports its own title.
     */
    private String pageTitle = "";
    private String pageUrl = "";

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * A missing extra keeps the empty default, which for the URL leads loadUrlOrExit to close the
     * screen.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("name")) {
            pageTitle = intent.getStringExtra("name");
        }
        if (intent.hasExtra("url")) {
            pageUrl = intent.getStringExtra("url");
        }
    }

    /**
     * Requires initWebView to have run first; before that webView is null and nothing
     * loads.
     */
    private void loadUrlOrExit() {
        if (TextUtils.isEmpty(pageUrl)) {
            ToastUtils.showToast("链接地址不能为空");
            finish();
        } else if (webView != null) {
            webView.loadUrl(pageUrl);
        }
    }

    /**
     * Sets the title from the extra, then looks up the views and configures the WebView with
     * JavaScript, cookies, wide viewport and zoom before any URL is loaded.
     */
    void initWebView() {
        if (!TextUtils.isEmpty(pageTitle)) {
            setTitle(pageTitle);
        }
        progressBar = (ProgressBar) findViewById(R.id.web_progressbar);
        webView = (WebView) findViewById(R.id.refresh_web);
        webView.setVerticalScrollBarEnabled(false);
        // Cookies are accepted while the page is open; onDestroy clears them again.
        CookieManager.getInstance().setAcceptCookie(true);
        WebSettings webSettings = webView.getSettings();
        // GBK is used only for content that declares no encoding of its own.
        webSettings.setDefaultTextEncodingName("GBK");
        webSettings.setJavaScriptEnabled(true);
        // 取消控件自动获取焦点
        webSettings.setNeedInitialFocus(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());
        // Exposes JsBridge to page scripts as window.Android, so a page can call Android.back() to
        // close this screen.
        webView.addJavascriptInterface(new JsBridge(), "Android");
    }

    /**
     * Steps back through web history while any exists, and closes the screen only when none is
     * left.
     */
    @Override
    public void onClick(View v) {
        if (android.R.id.home == v.getId()) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        loadIntentExtras();

        initWebView();

        // Without a network connection the page is never loaded and the screen closes right away.
        if (ToastUtils.isNetworkAvailable(this)) {
            loadUrlOrExit();
        } else {
            ToastUtils.showToast(R.string.error_no_network);
            finish();
        }
    }

    /**
     * Detaches the page and frees WebView resources after the activity is destroyed; the null
     * check covers screens that closed before the view was configured.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Loading empty data replaces the current page so it stops running before the view is
            // released.
            webView.loadData("", "text/html; charset=UTF-8", null);
            webView.freeMemory();
            webView.clearView();
            webView.removeAllViews();
            // This clears all cookies in the app-wide CookieManager, not just those set by this
            // page.
            CookieManager.getInstance().removeAllCookie();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Gives the action-bar home button the same history-first behaviour as onClick, then still
     * returns the base class's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates the progress bar and the title from page events; onJsAlert keeps the default alert
     * handling.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress from 0 to 100.
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Text after the last hyphen is dropped, so "Shop - Home" becomes "Shop "; a hyphen at
            // index 0 is left in place.
            int index = title.lastIndexOf("-");
            if (index > 0) {
                title = title.substring(0, index);
            }
            pageTitle = title;
            setTitle(title);
        }
    }

    public class JsBridge {
        @JavascriptInterface
        public void back() {
            finish();
        }

        @JavascriptInterface
        public void login() {
        }
    }

    private class ViewClient extends WebViewClient {
        /**
         * Returning false lets this WebView load every navigation itself instead of handing it to
         * another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is shown for each page start and hidden on finish, so it reappears for every
            // navigation.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // the default cancels the load on a certificate error
            super.onReceivedSslError(view, handler, error);
        }
    }
}
