/*
 * Hosts a MessageListFragment in a common single-fragment layout and gives it this activity's
 * intent extras as its arguments when there are any.
 */
package com.norronor.freebuy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.fragment.MessageListFragment;

public class MessageListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Fragment fragment = new MessageListFragment();
        // Without extras the fragment gets no arguments at all, not an empty bundle.
        if (getIntent().getExtras() != null)
            fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();

    }
}
