/*
 * Account and security menu: four rows, each registered in onCreate, open separate screens through
 * the shared onClick. The base class click handling runs first.
 */
package com.norronor.freebuy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;

/**
 * 账户与安全
 */
public class AccountSafetyActivity extends BaseActivity {
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_modify_phone:
                startActivity(new Intent(this, ModifyPhoneActivity.class));
                break;
            case R.id.action_modify_password:
                // Changing the password goes through phone verification, and the MODIFY_PASSWORD
                // type extra tells that screen which flow to run. The forgotten-password row opens
                // its own screen instead.
                Intent intent = new Intent(this, PhoneVerificationActivity.class);
                intent.putExtra("type", PhoneVerificationActivity.VerificationType.MODIFY_PASSWORD);
                startActivity(intent);
                break;
            case R.id.action_forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.action_nick_name:
                startActivity(new Intent(this, NickNameEditActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("账户与安全");
        setContentView(R.layout.activity_account_safety);
        // Each id registered here must also have a case in onClick, or a tap on it does nothing on
        // this screen.
        findViewById(R.id.action_modify_phone).setOnClickListener(this);
        findViewById(R.id.action_modify_password).setOnClickListener(this);
        findViewById(R.id.action_forget_password).setOnClickListener(this);
        findViewById(R.id.action_nick_name).setOnClickListener(this);
    }
}
