/*
 * Screen for reviewing one goods item of an order. The caller passes the order number as the
 * orderNo extra and the OrderItem through TransientStore under orderGoodData. onCreate shows the
 * item, and submit posts the text to addGoodsCommentApp.do, closing with RESULT_OK when the reply
 * carries no error.
 */
package com.norronor.freebuy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.model.OrderItem;
import com.norronor.freebuy.utils.ImageLoaderUtils;
import com.norronor.freebuy.utils.ToastUtils;
import com.norronor.freebuy.utils.TransientStore;

/**
 * 评价商品
 */
public class CommentEditActivity extends BaseActivity {
    private String orderNo;
    private OrderItem orderItem;
    private EditText contentInput;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_submit:
                // An empty review is refused locally, before any request is sent or the loading
                // indicator appears.
                String content = contentInput.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show("请输入评价内容");
                    return;
                }
                showLoading();
                RequestParams params = new RequestParams("addGoodsCommentApp.do");
                params.put("orderNo", orderNo);
                // The goods id comes from the OrderItem taken in onCreate, which ties the review
                // to the item shown.
                params.put("goodsId", orderItem.goodId);
                params.put("content", content);
                HttpRequestManager.sendRequestTask(this, params, 0, this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("发表评价");
        setContentView(R.layout.activity_comment_edit);
        orderNo = getIntent().getStringExtra("orderNo");
        // The item must be stored before this screen starts, since its title and image are read
        // straight away.
        orderItem = (OrderItem) TransientStore.getInstance().take("orderGoodData");
        View goodView = findViewById(R.id.comment_good);
        ((TextView) goodView.findViewById(R.id.name)).setText(orderItem.title);
        ImageLoaderUtils.displayImage(orderItem.imgUrl, (ImageView) goodView.findViewById(R.id.image), R.drawable.img_good_default);
        // The input sits inside the included item view, so it is looked up there rather than on
        // the activity.
        contentInput = (EditText) goodView.findViewById(R.id.comment_content);
        findViewById(R.id.action_submit).setOnClickListener(this);
    }

    @Override
    public void callback(ResponseData data, int requestCode) {
        if (isFinishing())
            return;
        super.callback(data, requestCode);
        if (data.isErrorCaught()) {
            ToastUtils.show(data.getErrorMessage());
        } else {
            ToastUtils.show("评价成功");
            setResult(RESULT_OK);
            finish();
        }
    }
}
