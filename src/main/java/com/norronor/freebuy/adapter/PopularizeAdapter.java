/*
 * Lists TeamProfit records, one row each with user name, creation date, relation text and profit
 * amount. Rows are inflated from item_popularize and filled in bindItem after onBindViewHolder
 * casts the holder. The adapter sets no click handlers, so rows are display-only.
 */
package com.norronor.freebuy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.TeamProfit;

public class PopularizeAdapter extends BaseRecyclerAdapter {

    public PopularizeAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public PopularizeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_popularize,parent,false);
        return new PopularizeViewHolder(v);
    }

    public void bindItem(PopularizeViewHolder holder, int position) {
        // Reads the item directly from the list, so the position must lie within its bounds.
        TeamProfit teamProfit = (TeamProfit) getItems().get(position);
        holder.name.setText(teamProfit.userName);
        holder.time.setText(teamProfit.createDate);
        holder.relation.setText(teamProfit.relation);
        // The amount is appended after a yuan sign in its default string form, without
        // ToastUtils.formatPrice.
        holder.price.setText("￥"+teamProfit.profitAmount);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PopularizeViewHolder)holder,position);
    }

    /**
     * Non-static inner class; its four text views are looked up once when the row is created and
     * reused on every bind.
     */
    class PopularizeViewHolder extends RecyclerView.ViewHolder {
        TextView price;
        TextView relation;
        TextView time;
        TextView name;

        public PopularizeViewHolder(View v) {
            super(v);

            price = (TextView) v.findViewById(R.id.price);
            relation = (TextView) v.findViewById(R.id.relation);
            time = (TextView) v.findViewById(R.id.time);
            name = (TextView) v.findViewById(R.id.name);
        }
    }
}
