/*
 * Shows one order fetched by its number and offers the actions that fit its status. onCreate reads
 * the orderNo extra and calls loadOrderInfo, whose reply (request code 0) goes to bindOrder.
 * bindOrder fills the address, goods and price views, picks the status text and button labels, and
 * tags the buttons with the parsed OrderInfo. Taps arrive in onClick, which routes the order
 * buttons to onOrderAction by their label; each server action answers in callback under its own
 * request code, which then reloads or closes the screen. A pending-payment order also starts
 * PaymentCountdownTimer, which reloads when it runs out and is stopped in onDestroy.
 */
package com.norronor.freebuy.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.model.OrderInfo;
import com.norronor.freebuy.model.OrderItem;
import com.norronor.freebuy.utils.ImageLoaderUtils;
import com.norronor.freebuy.utils.ToastUtils;
import com.norronor.freebuy.utils.TransientStore;

import org.json.JSONObject;

/**
 * 订单详细信息
 */
public class OrderDetailActivity extends BaseActivity {
    /**
     * Order number from the launching Intent, used by loadOrderInfo; the action requests send the
     * number held in orderInfo instead.
     */
    private String orderNo;
    /**
     * Latest parsed server reply, replaced on each bindOrder and read by onClick and
     * createGoodView; it is null until the first load succeeds.
     */
    private OrderInfo orderInfo;
    /**
     * Timer for the unpaid-order deadline; assigned only in the WAIT_PAY branch of bindOrder,
     * stopped at the start of each bindOrder and cleared in onDestroy.
     */
    private OrderDetailActivity.PaymentCountdownTimer countdownTimer;

    private View statusContainer;
    private TextView statusText;
    private TextView payRemindTime;
    private TextView logisticsButton;

    private TextView addressUser;
    private TextView addressPhone;
    private TextView addressLocation;

    private LinearLayout goodContainer;
    private TextView goodTotalPrice;
    private TextView postagePrice;

    private TextView totalPrice;

    private TextView orderNoView;
    private TextView createTimeText;
    private View createContainer;

    /**
     * Order-level buttons; bindOrder sets their labels, and those labels double as the command
     * names that onOrderAction switches on.
     */
    private View actionContainer;
    private TextView actionButton2;
    private TextView actionButton3;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each clickable view carries its data in its tag: the two order buttons hold OrderInfo,
        // while the goods row and its comment button hold OrderItem.
        switch (v.getId()) {
            case R.id.action_order_3:
            case R.id.action_order_2:
                OrderInfo info = (OrderInfo) v.getTag();
                String value = ((TextView) v).getText().toString();
                // The label, not the id, decides the action, because both buttons change meaning
                // with the order status.
                onOrderAction(value, info);
                break;
            case R.id.action_good_comment: {
                OrderItem item = (OrderItem) v.getTag();
                // The item travels through TransientStore under the key "orderGoodData", while
                // only the order number goes in the Intent.
                TransientStore.getInstance().put("orderGoodData", item);
                Intent intent = new Intent(OrderDetailActivity.this, CommentEditActivity.class);
                intent.putExtra("orderNo", orderInfo.order.orderNo);
                startActivity(intent);
            }
            break;
            case R.id.item_good:
                OrderItem item = (OrderItem) v.getTag();
                Intent intent = new Intent(OrderDetailActivity.this, GoodDetailActivity.class);
                intent.putExtra("goodId", item.goodId);
                startActivity(intent);
                break;
            case R.id.action_logistics: {
                Intent logisticsIntent = new Intent(this, LogisticsActivity.class);
                // The extra names are used exactly as spelled here; changing one means changing it
                // wherever LogisticsActivity reads it.
                logisticsIntent.putExtra("LgoisticsNo", orderInfo.order.expressNo);
                logisticsIntent.putExtra("logisticsCom", orderInfo.order.expressCompany);
                startActivity(logisticsIntent);
            }
            break;
        }
    }

    /**
     * Maps a button label to a server call. The request code chosen here selects the branch in
     * callback: 2 for cancel or refund, 1 for delete, 3 for confirm receipt. A label that matches
     * nothing and lacks the pay prefix does nothing.
     */
    private void onOrderAction(String name, OrderInfo info) {
        switch (name) {
            case "取消订单":
                // An unpaid order is cancelled outright, while any other status showing this label
                // asks for a refund. Both answer under code 2 and share one success toast.
                if ("WAIT_PAY".equalsIgnoreCase(info.order.status)) {
                    RequestParams params = new RequestParams("cancelOrderApp.do");
                    params.put("orderNo", info.order.orderNo);
                    HttpRequestManager.sendRequestTask(this, params, 2, this);
                } else {
                    RequestParams params = new RequestParams("refundOrderApp.do");
                    params.put("orderNo", info.order.orderNo);
                    HttpRequestManager.sendRequestTask(this, params, 2, this);
                }
                break;
            case "删除订单": {
                RequestParams params = new RequestParams("deleteOrderApp.do");
                params.put("orderNo", info.order.orderNo);
                HttpRequestManager.sendRequestTask(this, params, 1, this);
            }
            break;
            case "确认收货": {
                RequestParams params = new RequestParams("confirmGetGoodsApp.do");
                params.put("orderNo", info.order.orderNo);
                HttpRequestManager.sendRequestTask(this, params, 3, this);
            }
            break;
            default:
                // bindOrder appends the amount to the pay label, e.g. "立即支付 49.9", so it cannot be
                // a case label and is matched with contains.
                if (name.contains("立即支付")) {
                    // An amount of zero or less opens no payment screen.
                    if (info.order.payMoney > 0) {
                        Intent intent = new Intent(this, PayPatternActivity.class);
                        intent.putExtra("orderNo", info.order.orderNo);
                        intent.putExtra("payMoney", info.order.payMoney);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Builds one goods row. It reads orderInfo.order.status, so orderInfo must be assigned before
     * this runs, as bindOrder does.
     */
    private View createGoodView(OrderItem info) {
        // Inflated with no parent; the caller adds it to goodContainer.
        View view = LayoutInflater.from(this).inflate(R.layout.item_order_good, null);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView count = (TextView) view.findViewById(R.id.count);
        TextView price = (TextView) view.findViewById(R.id.price);
        TextView oldPrice = (TextView) view.findViewById(R.id.old_price);
        // The strike-through marks orderAmount as the old price next to backAmount.
        oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        ImageLoaderUtils.displayImage(info.imgUrl, image, R.drawable.img_good_default);
        title.setText(info.title);
        price.setText(ToastUtils.formatPrice(info.backAmount));
        oldPrice.setText(ToastUtils.formatPrice(info.orderAmount));

        View item = view.findViewById(R.id.item_good);
        TextView action = (TextView) view.findViewById(R.id.action_good_comment);
        // Hidden by default, so only the two reviewable statuses show it: CONFIRM_RECEIPT offers a
        // first review and EVALUATEED a follow-up review, and both go to the same onClick case.
        action.setVisibility(View.GONE);

        if ("CONFIRM_RECEIPT".equalsIgnoreCase(orderInfo.order.status)) {
            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(this);
            action.setTag(info);
            action.setText("评价");
        } else if ("EVALUATEED".equalsIgnoreCase(orderInfo.order.status)) {
            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(this);
            action.setTag(info);
            action.setText("追评");
        }

        item.setOnClickListener(this);
        item.setTag(info);

        return view;
    }

    /**
     * Runs after every successful load, including reloads after an action or a timer expiry, so
     * each part is reset before it is set rather than relying on layout defaults.
     */
    private void bindOrder(JSONObject info) {
        orderInfo = new OrderInfo(info);
        // A timer from the previous load stops before this load's status decides on a new one.
        if (countdownTimer != null) {
            countdownTimer.stopTimer();
        }
        addressUser.setText(orderInfo.order.consignee);
        addressPhone.setText(orderInfo.order.consigneePhone);
        addressLocation.setText(orderInfo.order.consigneeAddress);

        // Cleared first so that a reload does not append a second copy of each row.
        goodContainer.removeAllViews();
        double total = 0d;
        // The subtotal sums backAmount per item, e.g. items at 30.0 and 19.9 give 49.9. The grand
        // total below is the server's payMoney, not this sum.
        for (OrderItem item : orderInfo.goodsList) {
            goodContainer.addView(createGoodView(item));
            total += item.backAmount;
        }

        goodTotalPrice.setText(ToastUtils.formatPrice(total));
        // POINT payment shows a fixed free-shipping label; other types show the default courier
        // text with ShopApplication.postage formatted as a price.
        if ("POINT".equalsIgnoreCase(orderInfo.order.sendType)) {
            postagePrice.setText("幸运草包邮");
        } else {
            postagePrice.setText("默认快递" + ToastUtils.formatPrice(ShopApplication.postage));
        }

        totalPrice.setText(ToastUtils.formatPrice(orderInfo.order.payMoney));
        orderNoView.setText(orderInfo.order.orderNo);
        createTimeText.setText(orderInfo.createDate);
        // The logistics link, the reminder and the status colour are reset here; only the branches
        // below turn them back on or change them.
        logisticsButton.setVisibility(View.GONE);

        payRemindTime.setVisibility(View.GONE);
        statusContainer.setBackgroundColor(getResources().getColor(R.color.text_c1));

        if ("WAIT_PAY".equalsIgnoreCase(orderInfo.order.status)) {
            statusText.setText("待付款");
            actionContainer.setVisibility(View.VISIBLE);
            actionButton2.setVisibility(View.VISIBLE);
            actionButton3.setVisibility(View.VISIBLE);

            actionButton2.setText("取消订单");
            actionButton3.setText("立即支付 " + orderInfo.order.payMoney);

            // Both parts at zero or below means the deadline has passed. The text is set, but the
            // reminder stays hidden from the reset above.
            if (orderInfo.orderOverMinutes <= 0 && orderInfo.orderOverSeconds <= 0) {
                payRemindTime.setText("支付超时，订单已被取消");
            } else {
                // Negative parts are clamped before conversion, e.g. 14 min 30 s gives
                // (14*60+30)*1000 = 870000 ms for the timer.
                long overMinutes = orderInfo.orderOverMinutes < 0 ? 0 : orderInfo.orderOverMinutes;
                long overSeconds = orderInfo.orderOverSeconds < 0 ? 0 : orderInfo.orderOverSeconds;
                long overMillis = (overMinutes * 60 + overSeconds) * 1000;

                payRemindTime.setVisibility(View.VISIBLE);
                payRemindTime.setText("若您在" + orderInfo.orderOverMinutes + "分 "
                        + orderInfo.orderOverSeconds + "秒内尚未支付，订单将被取消");

                // Ticks each second; onTick rewrites the reminder and onFinish reloads the order.
                countdownTimer = new PaymentCountdownTimer(overMillis, 1000);
                countdownTimer.startTimer();
            }
        } else if ("PAY_SUCCESS".equalsIgnoreCase(orderInfo.order.status)) {
            statusText.setText("已支付，等待发货");
            actionContainer.setVisibility(View.GONE);
            actionButton3.setVisibility(View.GONE);
        } else if ("IN_DISTRIBUTION".equalsIgnoreCase(orderInfo.order.status)) {
            statusText.setText("已发货，等待收货");
            actionContainer.setVisibility(View.VISIBLE);
            actionButton2.setVisibility(View.GONE);
            actionButton3.setVisibility(View.VISIBLE);
            actionButton3.setText("确认收货");
            logisticsButton.setVisibility(View.VISIBLE);
        } else if ("CONFIRM_RECEIPT".equalsIgnoreCase(orderInfo.order.status)) {
            statusText.setText("已完成，待评价");
            actionContainer.setVisibility(View.VISIBLE);
            actionButton2.setVisibility(View.GONE);
            actionButton3.setVisibility(View.GONE);
            actionButton3.setText("立即评价");
        } else if ("EVALUATEED".equalsIgnoreCase(orderInfo.order.status)) {
            statusText.setText("已评价");
            actionContainer.setVisibility(View.VISIBLE);
            actionButton2.setVisibility(View.GONE);
            actionButton3.setVisibility(View.GONE);
            actionButton3.setText("立即评价");
        } else {
            // Cancelled and failed orders get the text_c6 background, and only a cancelled order
            // offers deletion through button 2.
            if ("CANCELED".equalsIgnoreCase(orderInfo.order.status)) {
                statusContainer.setBackgroundColor(getResources().getColor(R.color.text_c6));
                statusText.setText("已取消");
                actionContainer.setVisibility(View.VISIBLE);
                actionButton2.setVisibility(View.VISIBLE);
                actionButton3.setVisibility(View.GONE);
                actionButton2.setText("删除订单");
            } else if ("PAY_FAIL".equalsIgnoreCase(orderInfo.order.status)) {
                statusContainer.setBackgroundColor(getResources().getColor(R.color.text_c6));
                statusText.setText("支付失败");
                actionContainer.setVisibility(View.GONE);
            } else if ("RETURNED".equalsIgnoreCase(orderInfo.order.status)) {
                statusText.setText("已退款");
                actionContainer.setVisibility(View.GONE);
            } else {
                statusText.setText("已完成");
                actionContainer.setVisibility(View.GONE);
            }
        }

        // Tags are set after the status branch, so the buttons always carry this load's OrderInfo
        // whatever their visibility.
        actionButton2.setOnClickListener(this);
        actionButton2.setTag(orderInfo);
        actionButton3.setOnClickListener(this);
        actionButton3.setTag(orderInfo);
    }

    @Override
    protected void loadOrderInfo() {
        super.loadOrderInfo();
        RequestParams params = new RequestParams("loadOrderInfoApp.do");
        params.put("orderNo", orderNo);
        HttpRequestManager.sendRequestTask(this, params, 0, this);
    }

    @Override
    public void callback(ResponseData responseData, int requestCode) {
        if (isFinishing()) {
            return;
        }
        super.callback(responseData, requestCode);

        // Request codes: 0 load, 1 delete, 2 cancel or refund, 3 confirm receipt. Every failure
        // shows the server's message.
        switch (requestCode) {
            case 0:
                if (responseData.isErrorCaught()) {
                    ToastUtils.show(responseData.getErrorMessage());
                    // A failed load closes the screen, since there is no order to show.
                    finish();
                } else {
                    bindOrder(responseData.getJsonResult());
                }
                break;
            case 2:
                if (responseData.isErrorCaught()) {
                    ToastUtils.show(responseData.getErrorMessage());
                } else {
                    ToastUtils.show("取消订单成功");
                    // A successful status change reloads rather than editing views, so bindOrder
                    // redraws from the server's new status.
                    loadOrderInfo();
                }
                break;
            case 3:
                if (responseData.isErrorCaught()) {
                    ToastUtils.show(responseData.getErrorMessage());
                } else {
                    ToastUtils.show("确认收货成功");
                    loadOrderInfo();
                }
                break;
            case 1:
                if (responseData.isErrorCaught()) {
                    ToastUtils.show(responseData.getErrorMessage());
                } else {
                    ToastUtils.show("删除订单成功");
                    // A deleted order has nothing left to show, so the screen closes instead of
                    // reloading.
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        statusContainer = findViewById(R.id.order_status_container);
        statusText = (TextView) findViewById(R.id.order_status_text);
        payRemindTime = (TextView) findViewById(R.id.order_pay_remind_time);
        logisticsButton = (TextView) findViewById(R.id.action_logistics);

        addressUser = (TextView) findViewById(R.id.address_user);
        addressPhone = (TextView) findViewById(R.id.address_phone);
        addressLocation = (TextView) findViewById(R.id.address_location);

        goodContainer = (LinearLayout) findViewById(R.id.order_good_container);
        goodTotalPrice = (TextView) findViewById(R.id.good_total_price);
        postagePrice = (TextView) findViewById(R.id.postage_price);
        totalPrice = (TextView) findViewById(R.id.total_price);

        orderNoView = (TextView) findViewById(R.id.order_no);
        createTimeText = (TextView) findViewById(R.id.order_create_time);
        createContainer = findViewById(R.id.order_create_container);

        actionContainer = findViewById(R.id.action_container);
        actionButton2 = (TextView) findViewById(R.id.action_order_2);
        actionButton3 = (TextView) findViewById(R.id.action_order_3);

        Intent intent = getIntent();
        // A missing Intent and an empty extra both end in a toast and finish, so no request is
        // sent without an order number.
        orderNo = intent == null ? null : intent.getStringExtra("orderNo");
        if (TextUtils.isEmpty(orderNo)) {
            ToastUtils.show("参数传递错误");
            finish();
        } else {
            showLoading();
            loadOrderInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps onTick and onFinish from touching views or starting a reload
        // after the activity is gone.
        if (countdownTimer != null) {
            countdownTimer.stopTimer();
            countdownTimer = null;
        }
    }

    /**
     * An inner class, so ticks can write straight into payRemindTime and call the owning
     * activity's loadOrderInfo.
     */
    private class PaymentCountdownTimer extends CountDownTimer {
        private boolean stopped = true;

        public PaymentCountdownTimer(long millisInFuture,
                                     long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void startTimer() {
            start();
            stopped = false;
        }

        public void stopTimer() {
            cancel();
            stopped = true;
        }

        @Override
        public void onFinish() {
            // When the deadline passes, the reminder is hidden and the order reloaded so that the
            // status shows what the server now reports.
            stopped = true;
            payRemindTime.setVisibility(View.GONE);
            loadOrderInfo();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time for display, e.g. 125400 ms gives 125 s, shown as 2 min 5
            // s; any remainder below a second is dropped.
            long seconds = millisUntilFinished / 1000;
            long minutes = seconds / 60;
            seconds = seconds % 60;
            payRemindTime.setText("若您在" + minutes + "分 " + seconds + "秒内尚未支付，订单将被取消");
        }
    }

}
