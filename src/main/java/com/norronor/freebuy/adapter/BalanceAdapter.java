/*
 * Shows each BalanceRecord as a row with its profit amount, formatted by ToastUtils.formatPrice,
 * and its creation date; rows take no clicks.
 */
package com.norronor.freebuy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.BalanceRecord;
import com.norronor.freebuy.utils.ToastUtils;

/**
 * Adapter for profit records, showing amount and date; display only.
 */
public class BalanceAdapter extends BaseRecyclerAdapter {

    public BalanceAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public BalanceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView adds the row itself.
        View v = inflater.inflate(R.layout.item_balance, parent, false);
        return new BalanceViewHolder(v);
    }

    public void bindItem(BalanceViewHolder holder, int position) {
        BalanceRecord record = (BalanceRecord) getItem(position);
        holder.price.setText(ToastUtils.formatPrice(record.profitAmount));
        // The date string is shown unchanged, so its format is whatever the record holds.
        holder.time.setText(record.createDate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row uses the same holder type, so this cast always holds.
        bindItem((BalanceViewHolder) holder, position);
    }

    class BalanceViewHolder extends RecyclerView.ViewHolder {
        TextView price;
        TextView time;

        public BalanceViewHolder(View v) {
            super(v);

            price = (TextView) v.findViewById(R.id.price);
            time = (TextView) v.findViewById(R.id.time);
        }
    }
}
