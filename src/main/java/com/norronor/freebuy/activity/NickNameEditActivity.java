package com.norronor.freebuy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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
                // Only rejects a completely empty nickname. A valid entry is not sent or saved
                // here.
                if(TextUtils.isEmpty(nickNameInput.getText().toString())){
                    ToastUtils.show("昵称不能为空");
                    return;
                }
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
    protected boolean isSwipeBackEnabled() {
        return true;
    }

}
