/*
 * Fills one list row per buyer record with the buyer's photo, name and time. RecyclerView asks
 * onCreateViewHolder for a holder that finds its three views once, and onBindViewHolder casts it
 * and passes it to bindItem, which reads the BuyRecord at that position. There is a single view
 * type and no click handling.
 */
package com.norronor.freebuy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.BuyRecord;
import com.norronor.freebuy.utils.ImageLoaderUtils;

/**
 * Adapter for the buyers of a goods item: photo, name and time; display only.
 */
public class BuyerRecordAdapter extends BaseRecyclerAdapter {

    public BuyerRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same layout.
        return inflateViewHolder(parent, viewType);
    }

    public BuyerRecordViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View v = inflater.inflate(R.layout.item_buyer_record, parent, false);
        return new BuyerRecordViewHolder(v);
    }

    public void bindItem(BuyerRecordViewHolder holder, int position) {
        // The base class's item list must hold only BuyRecord objects here, or this cast throws.
        BuyRecord record = (BuyRecord) getItem(position);
        // The default photo drawable is passed with every bind, so a recycled row gets fresh image
        // arguments each time.
        ImageLoaderUtils.displayImage(record.headUrl, holder.userPhoto, R.drawable.icon_photo_default);
        holder.name.setText(record.userName);
        holder.time.setText(record.modifyTime);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BuyerRecordViewHolder) holder, position);
    }

    class BuyerRecordViewHolder extends RecyclerView.ViewHolder {
        ImageView userPhoto;
        TextView name;
        TextView time;

        public BuyerRecordViewHolder(View v) {
            super(v);

            // The views are looked up once per holder, not on every bind.
            userPhoto = (ImageView) v.findViewById(R.id.user_photo);
            name = (TextView) v.findViewById(R.id.name);
            time = (TextView) v.findViewById(R.id.time);
        }
    }
}
