/*
 * Base for the app's activities: wraps every screen's layout in a shared frame holding a toolbar
 * with a title view and a content container. It also shows and hides a lazily created progress
 * dialog around network requests, and keeps push delivery matched to a stored preference on every
 * resume. onCreate registers the activity with ActivityStack and onDestroy removes it, so the two
 * calls must stay paired. One of the setContentView overloads must run before updateTitleBar,
 * because the title view is only found while content is attached.
 */
package com.norronor.freebuy.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dravefen.http.IRequestCallback;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.activity.LoginActivity;
import com.norronor.freebuy.crash.ActivityStack;
import com.norronor.freebuy.utils.PreferenceUtils;
import com.norronor.freebuy.widget.CustomProgressDialog;
import com.norronor.freebuy.widget.EmptyView;

public class BaseActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, IRequestCallback {

    /**
     * Assigned in attachContentView, so it stays null until one of the setContentView overloads
     * has run.
     */
    protected TextView titleView;

    /**
     * Created on the first showLoading and reused for the activity's lifetime; hideLoading only
     * dismisses it.
     */
    protected Dialog progressDialog;

    protected Context appContext;

    /**
     * Default request callback: dismisses the loading dialog unless the activity is finishing;
     * subclasses that override it must call super to keep this.
     */
    @Override
    public void callback(ResponseData responseData, int actionId) {
        if (this != null && !isFinishing()) {
            hideLoading();
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        ActivityStack.addActivity(this);
        if (needsLogin() && TextUtils.isEmpty(ShopApplication.getInstance().getCurrentUserId())) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        // Runs inside onCreate, so a subclass's isStatusBarEnabled override is consulted during
        // its super.onCreate call.
        setStatusBarTransparent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that came after finishing left the loading dialog up; it goes with the window.
        hideLoading();
        ActivityStack.removeActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The result is set before leaving so the caller receives RESULT_OK when the home
                // item closes this screen.
                setResult(RESULT_OK);
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Push is on unless the "receive_push_message" preference is stored as false; true is
        // passed as the default.
        if (PreferenceUtils.getBoolean("receive_push_message", true)) {
            JPushInterface.init(this);
            JPushInterface.resumePush(this);
        } else {
            JPushInterface.stopPush(this);
        }
        // Called in both branches, pairing with JPushInterface.onPause in onPause.
        JPushInterface.onResume(this);
    }

    public void hideActionBar() {
        getSupportActionBar().hide();
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every overload installs activity_base as the real content and nests the caller's view
        // inside its container.
        super.setContentView(R.layout.activity_base);
        // Inflated with no parent, so the layout's root parameters are dropped; attachContentView
        // gives it match-parent size instead.
        attachContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(R.layout.activity_base);
        attachContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(R.layout.activity_base);
        // The passed layoutParams are ignored; the view is always added at full size.
        attachContentView(view);
    }

    protected void loadOrderInfo() {

    }

    protected void loadData() {
        loadOrderInfo();
    }

    protected void loadSystemConfig() {
        loadOrderInfo();
    }

    protected void loadPage() {
        loadOrderInfo();
    }

    public void updateTitleBar() {
        getSupportActionBar().show();
        titleView.setText(getTitle());
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void showLoading() {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = CustomProgressDialog.createDialog(this);
            }
            // Prevents showing an already visible dialog when requests overlap.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void attachContentView(View view) {
        // Requires activity_base to contain R.id.toolbar with R.id.toolbar_title inside it, plus
        // R.id.base_container.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        titleView.setText(getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(isBackEnabled());
        if (!isTitleBarEnabled()) {
            hideActionBar();
            getTitleBar().setDividerVisible(false);
        }
        FrameLayout container = (FrameLayout) findViewById(R.id.base_container);
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Hook for subclasses; returning false leaves the window background and status bar untouched.
     */
    protected boolean isStatusBarEnabled() {
        return true;
    }

    protected boolean isTitleBarEnabled() {
        return true;
    }

    /**
     * true shows the toolbar's up arrow, which closes the screen through onOptionsItemSelected.
     */
    protected boolean isBackEnabled() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * true sends a logged-out user to LoginActivity instead of this screen.
     */
    protected boolean needsLogin() {
        return false;
    }

    /**
     * Gives the screen's R.id.empty view, if it has one, the default empty image and text.
     */
    protected void initEmptyView() {
        View emptyView = findViewById(R.id.empty);
        if (emptyView instanceof EmptyView) {
            ((EmptyView) emptyView).setEmptyDrawable(getResources().getDrawable(R.drawable.img_empty));
            ((EmptyView) emptyView).setEmptyText(getString(R.string.list_no_data));
        }
    }

    /**
     * Full screen without the toolbar.
     */
    protected void setupWindow() {
        hideActionBar();
        getTitleBar().setDividerVisible(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public TitleBar getTitleBar() {
        return new TitleBar();
    }

    public class TitleBar {

        public void setDividerVisible(boolean visible) {
            findViewById(R.id.toolbar_divider).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setStatusBarTransparent() {
        // Below Marshmallow, where dark status bar icons are not available, nothing is changed.
        if (isStatusBarEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Requests dark status bar content to suit the white bar color set on the next line.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        }
    }

}
