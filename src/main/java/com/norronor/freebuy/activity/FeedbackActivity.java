/*
 * Feedback screen. Submit checks that the text is not empty and posts it to feedbackApp.do.
 * callback either closes the screen on success, without setting a result, or shows the server's
 * error message and stays open.
 */
package com.norronor.freebuy.activity;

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

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
    private EditText contentInput;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_submit:
                String content = contentInput.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show("请输入反馈内容");
                    return;
                }
                // Loading is shown only after validation passes, so an empty entry just shows a
                // toast.
                showLoading();
                RequestParams params = new RequestParams("feedbackApp.do");
                params.put("content", content);
                HttpRequestManager.sendRequestTask(this, params, 0, this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        setContentView(R.layout.activity_feedback);
        // The field is read again on each submit, so the current text is what gets sent.
        contentInput = (EditText) findViewById(R.id.feedback_content);
        findViewById(R.id.action_submit).setOnClickListener(this);
    }

    @Override
    public void callback(ResponseData data, int requestCode) {
        // Guards against a reply arriving after the screen has begun closing.
        if (isFinishing())
            return;
        super.callback(data, requestCode);
        if (data.isErrorCaught()) {
            ToastUtils.show(data.getErrorMessage());
        } else {
            ToastUtils.show("提交成功，感谢您的反馈");
            finish();
        }
    }
}
