/*
 * Customer-service menu with three entries: the online service page, which is
 * ShopApplication.customerServiceUrl opened in WebViewActivity; QuestionActivity; and
 * FeedbackActivity. super.onClick runs before the switch, so BaseActivity sees each click first.
 */
package com.norronor.freebuy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.base.BaseActivity;

/**
 * 客服
 */
public class KefuActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu);

        findViewById(R.id.action_kefu).setOnClickListener(this);
        findViewById(R.id.action_question).setOnClickListener(this);
        findViewById(R.id.action_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_kefu: {
                Intent webIntent = new Intent(this, WebViewActivity.class);
                // The same service URL and WebViewActivity that the service button on the product
                // detail screen uses.
                webIntent.putExtra("url", ShopApplication.customerServiceUrl);
                startActivity(webIntent);
                break;
            }
            case R.id.action_question: {
                startActivity(new Intent(this, QuestionActivity.class));
                break;
            }
            case R.id.action_feedback: {
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            }
        }
    }
}
