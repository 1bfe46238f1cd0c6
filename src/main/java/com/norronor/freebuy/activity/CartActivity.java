/*
 * Hosts CartFragment in the shared single-fragment layout; the fragment supplies the whole cart
 * screen.
 */
package com.norronor.freebuy.activity;

import android.os.Bundle;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.fragment.CartFragment;

/**
 * 购物车
 */
public class CartActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, new CartFragment()).commit();
    }
}
