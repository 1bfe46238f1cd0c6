/*
 * Lets the user choose between paying the default postage and spending balance for free shipping,
 * then returns the choice as the boolean "result" extra. onCreate fills the labels from
 * ShopApplication's pointPay and postage values and from the "balancePrice" extra, and starts with
 * the postage option selected. The two option rows only toggle useBalance, and the submit control
 * finishes with RESULT_OK. Touches that reach the activity itself close it without a result.
 */
package com.norronor.freebuy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.utils.ToastUtils;

/**
 * 功能:邮费选择
 */
public class PostagePickActivity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Current choice: true means pay with the balance, and false, the starting value, means pay
	 * the postage.
	 */
	private boolean useBalance;
	private ImageView postageCheck;
	private ImageView balanceCheck;
	private TextView balanceText;
	/**
	 * Only displayed; it is 0 when the "balancePrice" extra is missing.
	 */
	private double balancePrice;
	private TextView postagePriceText;
	private TextView postageBalanceText;

	/**
	 * Keeps the two check icons mutually exclusive: one shows the selected drawable and the other
	 * the normal one.
	 */
	private void updateCheckboxes(boolean useBalance)
	{
		this.useBalance = useBalance;
		balanceCheck.setImageResource(useBalance ? R.drawable.icon_checkbox_selected
				: R.drawable.icon_checkbox_normal);
		postageCheck.setImageResource(useBalance ? R.drawable.icon_checkbox_normal
				: R.drawable.icon_checkbox_selected);
	}

	private void submitResult()
	{
		Intent data = new Intent();
		data.putExtra("result", useBalance);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override public void onClick(View view)
	{
		switch (view.getId()) {
			case R.id.action_balance:
				updateCheckboxes(true);
				break;
			case R.id.action_postage:
				updateCheckboxes(false);
				break;
			case R.id.action_submit:
				submitResult();
				break;
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postage_pick);
		postageCheck = (ImageView)findViewById(R.id.icon_postage_check);
		balanceCheck = (ImageView)findViewById(R.id.icon_balance_check);
		balanceText = (TextView)findViewById(R.id.balance);
		postageBalanceText = (TextView)findViewById(R.id.postage_balance);
		postageBalanceText.setText("使用" + ShopApplication.pointPay + "个幸运草包邮");
		postagePriceText = (TextView)findViewById(R.id.postage_price);
		postagePriceText.setText("默认快递 " + ToastUtils.formatPrice(ShopApplication.postage));
		findViewById(R.id.action_postage).setOnClickListener(this);
		findViewById(R.id.action_balance).setOnClickListener(this);
		findViewById(R.id.action_submit).setOnClickListener(this);
		balancePrice = getIntent().getDoubleExtra("balancePrice", 0);
		balanceText.setText("剩余幸运草：" + balancePrice);
		// useBalance is still false here, so the postage option starts out selected.
		updateCheckboxes(useBalance);
	}

	/**
	 * Any touch that no child view consumes closes the screen without setResult, so the caller
	 * receives RESULT_CANCELED.
	 */
	@Override public boolean onTouchEvent(MotionEvent event)
	{
		finish();
		return true;
	}
}
