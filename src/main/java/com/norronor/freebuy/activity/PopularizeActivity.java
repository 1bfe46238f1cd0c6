package com.norronor.freebuy.activity;

import android.os.Bundle;
import android.support.v4.b.p;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.fragment.PopularizeFragment;

/**
 * 功能：推广
 */
public class PopularizeActivity extends BaseActivity
{
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_fragment);
		p fragment = new PopularizeFragment();
		if (getIntent().getExtras() != null)
			fragment.b(getIntent().getExtras());
		getSupportFragmentManager().a().a(R.id.fragment, fragment).b();
	}
}
