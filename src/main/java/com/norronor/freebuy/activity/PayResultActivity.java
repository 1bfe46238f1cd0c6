/*
 * Shows the screen that follows a payment and offers a way back to the home screen. The home
 * button finishes every activity registered in ActivityStack, then this one, and starts
 * MainActivity. The back key and the action-bar home item only finish this screen.
 */
package com.norronor.freebuy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.norronor.freebuy.R;
import com.norronor.freebuy.crash.ActivityStack;

public class PayResultActivity extends Activity implements View.OnClickListener {
    private boolean paySuccess;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_home:
                ActivityStack.finishAll();
                finish();
                startActivity(new Intent(this, MainActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        // Reads the payResult extra and defaults to true when it is absent.
        paySuccess = getIntent().getBooleanExtra("payResult", true);
        findViewById(R.id.action_home).setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            // Back is consumed here and only closes this screen; other keys go to the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
