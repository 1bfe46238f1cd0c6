/*
 * Hosts AddressListFragment in the shared single-fragment layout. When the intent has extras, they
 * are handed to the fragment as its arguments, so options set by the caller reach it.
 */
package com.norronor.freebuy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.fragment.AddressListFragment;

/**
 * 收货地址
 */
public class AddressListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Fragment fragment = new AddressListFragment();
        if (getIntent().getExtras() != null)
            fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
    }
}
