package com.norronor.freebuy.activity;

import android.os.Bundle;
import android.support.v4.b.p;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.fragment.MessageListFragment;

public class MessageListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // The intent extras are passed through unchanged as the fragment's arguments. With no
        // extras, the fragment has no arguments at all.
        p fragment = new MessageListFragment();
        if (getIntent().getExtras() != null)
            fragment.b(getIntent().getExtras());
        getSupportFragmentManager().a().a(R.id.fragment, fragment).b();

    }
}
