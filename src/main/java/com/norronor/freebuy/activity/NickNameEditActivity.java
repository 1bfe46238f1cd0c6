/*
 * Edits the user's nickname: a submit tap sends the field's text as "userName" to the user-info
 * endpoint. A successful reply closes the screen. An error reply shows the server's message and
 * keeps the screen open for another try.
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

public class NickNameEditActivity extends BaseActivity {
    private EditText nickNameInput;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_submit:
                // Only rejects a completely empty nickname; any other entry is sent as the user name.
                if(TextUtils.isEmpty(nickNameInput.getText().toString())){
                    ToastUtils.show("昵称不能为空");
                    return;
                }
                // The field is read again below in the same click, so the value checked above is
                // the value sent.
                showLoading();
                RequestParams params = new RequestParams("modifyUserInfo.do");
                params.put("userName", nickNameInput.getText().toString());
                HttpRequestManager.sendRequestTask(this, params, 0, this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name_edit);
        nickNameInput = (EditText)findViewById(R.id.nick_name);
        findViewById(R.id.action_submit).setOnClickListener(this);
    }

    @Override
    public void callback(ResponseData data, int requestCode) {
        // Replies that arrive once the screen is finishing are dropped, so no toast or finish runs
        // for a screen already on its way out.
        if (isFinishing())
            return;
        super.callback(data, requestCode);
        if (data.isErrorCaught()) {
            ToastUtils.show(data.getErrorMessage());
        } else {
            ToastUtils.show("修改昵称成功");
            finish();
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

}
