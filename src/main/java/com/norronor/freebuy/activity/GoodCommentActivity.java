/*
 * Hosts a GoodCommentFragment in the shared single-fragment layout and passes the launching
 * intent's extras to it as arguments, such as the "goodId" that GoodDetailActivity sends.
 */
package com.norronor.freebuy.activity;

import android.os.Bundle;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.fragment.GoodCommentFragment;

/**
 * 消费评价
 */
public class GoodCommentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        GoodCommentFragment goodCommentFragment = new GoodCommentFragment();
        // Without extras, the fragment gets no arguments at all rather than an empty Bundle.
        if (getIntent().getExtras() != null) {
            goodCommentFragment.setArguments(getIntent().getExtras());
        }
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, goodCommentFragment).commit();
    }
}
