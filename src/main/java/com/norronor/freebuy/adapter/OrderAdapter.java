/*
 * Renders each Order as a card showing its time, a total line, one nested view per OrderItem, a
 * status label and up to two action buttons chosen by status. The adapter is the click listener
 * for the card and for both buttons, and bindItem tags each of them with the Order. Card taps go
 * to the base class's item listener. Button taps go to OnOrderActionListener together with the
 * button's current text, so the label written in bindItem is what tells the host which action was
 * chosen.
 */
package com.norronor.freebuy.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.Order;
import com.norronor.freebuy.model.OrderItem;
import com.norronor.freebuy.utils.ImageLoaderUtils;
import com.norronor.freebuy.utils.ToastUtils;

public class OrderAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

    /**
     * Receives button taps; while it is null they are dropped.
     */
    private OnOrderActionListener actionListener;

    public OrderAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public OrderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_order_list, parent, false);
        return new OrderViewHolder(v);
    }

    public void setActionListener(OnOrderActionListener listener) {
        this.actionListener = listener;
    }

    public void bindItem(OrderViewHolder holder, int position) {
        Order order = (Order) getItems().get(position);
        // createDate is appended unformatted after the order-time label.
        holder.orderTime.setText("下单时间"+order.createDate);

        // Point orders show the total alone; any other pay type adds
        // ShopApplication.postage to allPrice before formatting.
        if ("POINT".equalsIgnoreCase(order.sendType)) {
            holder.postagePrice.setText("使用25个幸运草 总计："+ToastUtils.formatPrice(order.allPrice));
        } else {
            holder.postagePrice.setText("默认快递 总计："+ToastUtils.formatPrice(order.allPrice+ShopApplication.postage));
        }
        // Cleared first because a recycled holder still contains the item views of the order it
        // showed before; without this, goods would pile up across binds. For an order with 3
        // items, the container holds exactly 3 views after the loop.
        holder.goodsContainer.removeAllViews();
        for (OrderItem item : order.goodsList) {
            View good = buildGoodView(item);
            holder.goodsContainer.addView(good);
        }

        // Status strings are compared case-insensitively, so "wait_pay" also matches. Each branch
        // sets the visibility of the container and buttons itself, because a recycled holder keeps
        // whatever state the previous order left.
        if ("WAIT_PAY".equalsIgnoreCase(order.status)) {
            holder.status.setText("待付款");
            holder.actionContainer.setVisibility(View.VISIBLE);
            holder.leftAction.setVisibility(View.VISIBLE);
            holder.rightAction.setVisibility(View.VISIBLE);
            holder.leftAction.setText("取消订单");
            // The pay button's label also includes order.getPayMoney(), and onAction receives that
            // whole text.
            holder.rightAction.setText("立即支付 "+order.getPayMoney());
        } else if ("PAY_SUCCESS".equalsIgnoreCase(order.status)) {
            holder.status.setText("已支付，等待发货");
            holder.actionContainer.setVisibility(View.GONE);
            holder.rightAction.setVisibility(View.GONE);
        } else if ("IN_DISTRIBUTION".equalsIgnoreCase(order.status)) {
            holder.status.setText("已发货，等待收货");
            holder.actionContainer.setVisibility(View.VISIBLE);
            holder.leftAction.setVisibility(View.GONE);
            holder.rightAction.setVisibility(View.VISIBLE);
            holder.rightAction.setText("确认收货");
        } else if ("CONFIRM_RECEIPT".equalsIgnoreCase(order.status)) {
            holder.status.setText("已完成，待评价");
            holder.actionContainer.setVisibility(View.VISIBLE);
            holder.leftAction.setVisibility(View.GONE);
            holder.rightAction.setVisibility(View.GONE);
            holder.rightAction.setText("立即评价");
        } else if ("CANCELED".equalsIgnoreCase(order.status)) {
            holder.status.setText("已取消");
            holder.actionContainer.setVisibility(View.VISIBLE);
            holder.leftAction.setVisibility(View.VISIBLE);
            holder.rightAction.setVisibility(View.GONE);
            holder.leftAction.setText("删除订单");
        } else if ("PAY_FAIL".equalsIgnoreCase(order.status)) {
            holder.status.setText("支付失败");
            holder.actionContainer.setVisibility(View.GONE);
        } else if ("RETURNED".equalsIgnoreCase(order.status)) {
            holder.status.setText("已退款");
            holder.actionContainer.setVisibility(View.GONE);
        } else {
            holder.status.setText("已完成");
            holder.actionContainer.setVisibility(View.GONE);
        }

        // Tags are rewritten on every bind so that a recycled button reports the current Order
        // rather than an earlier one.
        holder.leftAction.setOnClickListener(this);
        holder.leftAction.setTag(order);
        holder.rightAction.setOnClickListener(this);
        holder.rightAction.setTag(order);
        holder.orderView.setOnClickListener(this);
        holder.orderView.setTag(order);
    }

    /**
     * Builds a standalone row for one OrderItem: backAmount is shown as the price and orderAmount
     * as the struck-through old price. Each call inflates a new view, so bindItem creates one per
     * item on every bind.
     */
    private View buildGoodView(OrderItem item) {
        View v = inflater.inflate(R.layout.item_order_good,null);
        ImageView image = (ImageView) v.findViewById(R.id.image);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView count = (TextView) v.findViewById(R.id.count);
        TextView price  = (TextView) v.findViewById(R.id.price);
        TextView oldPrice = (TextView) v.findViewById(R.id.old_price);
        oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ImageLoaderUtils.displayImage(item.imgUrl, image, R.drawable.img_good_default);
        title.setText(item.title);
        price.setText(ToastUtils.formatPrice(item.backAmount));
        oldPrice.setText(ToastUtils.formatPrice(item.orderAmount));

        return v;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OrderViewHolder) holder,position);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views without an Order tag are ignored.
        if (tag != null && (tag instanceof Order)) {
            Order order = (Order) tag;
            switch (v.getId()) {
                // Both buttons share this path, and the action is identified only by the label
                // text. For example, the cancel button on a pending order sends "取消订单".
                case R.id.action_order_2:
                case R.id.action_order_3:
                    String action=((TextView)v).getText().toString();
                    notifyAction(action,order);
                    break;
                // The card tap reports the whole Order to the base class's item listener,
                // separately from the button actions.
                case R.id.item_order:
                    if(listener != null){listener.onItemClick(order);}
                    break;
            }
        }
    }

    private void notifyAction(String action,Order order) {
        if (actionListener != null) {
            actionListener.onAction(action,order);
        }
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView orderTime;
        TextView status;
        LinearLayout goodsContainer;
        TextView postagePrice;
        View actionContainer;
        TextView leftAction;
        TextView rightAction;
        View orderView;

        public OrderViewHolder(View v) {
            super(v);

            orderTime = (TextView) v.findViewById(R.id.order_time);
            status = (TextView) v.findViewById(R.id.order_status);
            goodsContainer = (LinearLayout) v.findViewById(R.id.order_good);
            postagePrice = (TextView) v.findViewById(R.id.order_postage_price);
            actionContainer = v.findViewById(R.id.action_container);
            leftAction = (TextView) v.findViewById(R.id.action_order_2);
            rightAction = (TextView) v.findViewById(R.id.action_order_3);
            orderView = v.findViewById(R.id.item_order);
        }
    }

    /**
     * Host callback for the two action buttons: action is the button's text at the moment of the
     * tap, and order is that row's Order.
     */
    public static interface OnOrderActionListener {
        void onAction(String action, Order order);
    }
}
