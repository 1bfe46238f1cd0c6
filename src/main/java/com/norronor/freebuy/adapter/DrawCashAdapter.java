/*
 * Shows withdrawal records, one row each with the formatted amount, the account, the creation
 * date, and a reason line that is shown only when the record has one. The standard pair
 * onCreateViewHolder and onBindViewHolder delegates to inflateViewHolder and bindItem, which read
 * the DrawCashRecord at each position.
 */
package com.norronor.freebuy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.DrawCashRecord;
import com.norronor.freebuy.utils.ToastUtils;

/**
 * Adapter for withdrawal records: amount, account, date and the reason when one is given; display
 * only.
 */
public class DrawCashAdapter extends BaseRecyclerAdapter {

    public DrawCashAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public DrawCashViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_draw_cash, parent, false);
        return new DrawCashViewHolder(v);
    }

    public void bindItem(DrawCashViewHolder holder, int position) {
        DrawCashRecord record = (DrawCashRecord) getItem(position);
        // With formatPrice, an amount of 100 shows as two decimals behind the currency sign.
        holder.price.setText(ToastUtils.formatPrice(record.withdrawAmount));
        holder.account.setText(record.userAccount);
        // gmtCreate is read as epoch milliseconds and shown as a year-month-day date only.
        holder.time.setText(ToastUtils.formatDate(record.gmtCreate));
        holder.reason.setText(record.reason);
        // TextUtils.isEmpty covers both null and an empty reason, and GONE removes the line's
        // space. It must be set on every bind, because a recycled holder may still show the
        // previous row's reason.
        holder.reason.setVisibility(TextUtils.isEmpty(record.reason) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DrawCashViewHolder) holder, position);
    }

    class DrawCashViewHolder extends RecyclerView.ViewHolder {
        TextView price;
        TextView account;
        TextView time;
        TextView reason;

        public DrawCashViewHolder(View v) {
            super(v);

            price = (TextView) v.findViewById(R.id.price);
            account = (TextView) v.findViewById(R.id.account);
            time = (TextView) v.findViewById(R.id.time);
            reason = (TextView) v.findViewById(R.id.reason);
        }
    }
}
