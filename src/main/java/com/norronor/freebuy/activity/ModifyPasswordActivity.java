/*
 * Password change screen with two modes, chosen by the "isOldPassword" extra. In old-password mode
 * the user types the current password and can jump to the forgotten-password screen. Otherwise the
 * change is proven with a "checkCode" extra supplied by the caller. A submit tap runs
 * validateInput and then submitPassword, and the server reply arrives in callback, which finishes
 * the screen on success.
 */
package com.norronor.freebuy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.utils.ToastUtils;

public class ModifyPasswordActivity extends BaseActivity {
    /**
     * Read once in onCreate; it controls both which fields are visible and which proof
     * submitPassword sends.
     */
    private boolean isOldPasswordMode;
    private View oldPasswordContainer;
    private EditText oldPassword;
    private EditText newPassword;
    private View forgetPasswordAction;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_submit:
                if (validateInput()) {
                    submitPassword();
                }
                break;
            case R.id.action_forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        oldPasswordContainer = findViewById(R.id.old_password_container);
        oldPassword = (EditText) findViewById(R.id.old_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        forgetPasswordAction = findViewById(R.id.action_forget_password);
        forgetPasswordAction.setOnClickListener(this);
        findViewById(R.id.action_submit).setOnClickListener(this);
        // A missing extra defaults to false, and that mode hides both the old-password field and
        // the forgotten-password link.
        isOldPasswordMode = getIntent().getBooleanExtra("isOldPassword", false);
        // 设置输入旧密码容器
        oldPasswordContainer.setVisibility(isOldPasswordMode ? View.VISIBLE
                : View.GONE);
        // 设置忘记密码按钮
        forgetPasswordAction
                .setVisibility(isOldPasswordMode ? View.VISIBLE : View.GONE);
    }

    private boolean validateInput() {
        String oldPasswordText = oldPassword.getText().toString();
        // The old password is required only in old-password mode, because the field is hidden
        // otherwise. The new password has no rule beyond being non-empty, so a single character
        // passes.
        if (isOldPasswordMode && TextUtils.isEmpty(oldPasswordText)) {
            ToastUtils.show("请输入原密码");
            return false;
        }
        String newPasswordText = newPassword.getText().toString();
        if (TextUtils.isEmpty(newPasswordText)) {
            ToastUtils.show("请输入新密码");
            return false;
        }
        return true;
    }

    /**
     * Proves the change with the old password in old-password mode, else with the code checked
     * by PhoneVerificationActivity.
     */
    private void submitPassword() {
        showLoading();
        RequestParams params = new RequestParams("modifyPassword.do");
        params.put("password", newPassword.getText().toString());
        if (isOldPasswordMode) {
            params.put("oldPassword", oldPassword.getText().toString());
        } else {
            // Without a "checkCode" extra in the intent, this value is null.
            params.put("checkCode", getIntent().getStringExtra("checkCode"));
        }
        HttpRequestManager.sendRequestTask(this, params, 0, this);
    }

    @Override
    public void callback(ResponseData data, int requestCode) {
        // A reply that arrives after the screen began finishing is dropped, so no toast or second
        // finish follows.
        if (isFinishing())
            return;
        super.callback(data, requestCode);
        if (data.isErrorCaught()) {
            ToastUtils.show(data.getErrorMessage());
        } else {
            ToastUtils.show("修改密码成功");
            finish();
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }
}
