/*
 * Binds Good records into product cards in a RecyclerView and acts as the click listener for every
 * card, passing the tapped Good to the base class's item listener. Each bind reads the Good at
 * that position, fills the image, title, sold count and both prices, and stores the Good as the
 * card's tag so the shared onClick can recover it. Binding the final position also drives paging:
 * if setHasMore(true) has been called and a next-page listener is set, it calls onNextPage.
 */
package com.norronor.freebuy.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravefen.refresh.OnNextPageListener;
import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.Good;
import com.norronor.freebuy.utils.ImageLoaderUtils;
import com.norronor.freebuy.utils.ToastUtils;

public class HomeGoodAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

    /**
     * Set by the host; while null, the list never asks for more pages.
     */
    private OnNextPageListener nextPageListener;
    /**
     * Defaults to false, so no page load is requested until setHasMore(true) is called.
     */
    private boolean hasMore;

    public HomeGoodAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public HomeGoodViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_home_good, parent, false);
        return new HomeGoodViewHolder(v);
    }

    public void setOnNextPageListener(OnNextPageListener nextPageListener) {
        this.nextPageListener = nextPageListener;
    }

    public void bindItem(HomeGoodViewHolder holder, int position) {
        Good good = (Good) getItem(position);
        ImageLoaderUtils.displayImage(good.imgUrl, holder.image, R.drawable.img_home_good_default);
        holder.name.setText(good.title);
        holder.soldCount.setText(context.getResources().getString(R.string.sold_count, good.sallNum));
        // The current price comes from backAmount and the struck-through old price from
        // orderAmount, both formatted by ToastUtils.formatPrice.
        holder.price.setText(ToastUtils.formatPrice(good.backAmount));
        holder.oldPrice.setText(ToastUtils.formatPrice(good.orderAmount));
        // Strike-through is added to the paint's other flags, such as anti-aliasing.
        holder.oldPrice.getPaint().setFlags(holder.oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The tag is reset on every bind because a recycled holder would otherwise still carry the
        // previous row's Good.
        holder.goodView.setTag(good);
        holder.goodView.setOnClickListener(this);

        // Binding the last item loads the next page
        if (position >= getItemCount() - 1) {
            if (hasMore && nextPageListener != null) {
                nextPageListener.onNextPage();
            }
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HomeGoodViewHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
        // Only the card registered in bindItem carries a Good tag, so the id check keeps any other
        // view from being cast as one.
        if (v.getId() == R.id.item_good) {
            Good good = (Good) v.getTag();
            if (listener != null) {
                listener.onItemClick(good);
            }
        }
    }

    /**
     * Static, so the adapter can read its private view fields directly. The views are looked up
     * once per holder and reused across binds.
     */
    public static class HomeGoodViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;
        private TextView soldCount;
        private TextView price;
        private TextView oldPrice;
        private View goodView;

        public HomeGoodViewHolder(View v) {
            super(v);

            image = (ImageView) v.findViewById(R.id.image);
            name = (TextView) v.findViewById(R.id.name);
            soldCount = (TextView) v.findViewById(R.id.sold_count);
            price = (TextView) v.findViewById(R.id.price);
            oldPrice = (TextView) v.findViewById(R.id.old_price);
            goodView = v.findViewById(R.id.item_good);
        }
    }
}
