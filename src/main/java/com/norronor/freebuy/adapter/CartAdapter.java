/*
 * Shows a cart list with two row kinds, goods and a section header, taken from whether each
 * CartItem reports itself as a header. Goods rows bind image, title, price, struck-through
 * original price and a check box, and one adapter-wide click handler serves the box, the delete
 * button and the row, each tagged with its CartItem. Checking is limited by maxCount, which is
 * enforced by counting the checked valid goods on every tap. Selection and delete events go to the
 * optional CartListener, and row taps go to the base class's listener.
 */
package com.norronor.freebuy.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.CartGoodsInfo;
import com.norronor.freebuy.model.CartItem;
import com.norronor.freebuy.utils.ImageLoaderUtils;
import com.norronor.freebuy.utils.ToastUtils;

/**
 * Cart rows: valid goods with a check box (at most maxCount checked), one section header, then the
 * invalid goods, which cannot be checked.
 */
public class CartAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

    private static final int TYPE_GOOD = 0;
    private static final int TYPE_HEADER = 1;

    private CartListener cartListener;
    /**
     * This stays 0 until setMaxCount is called, and with 0 every attempt to check a box is
     * refused.
     */
    private int maxCount;

    public CartAdapter(Context context) {
        super(context);
    }

    public void setCartListener(CartListener cartListener) {
        this.cartListener = cartListener;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows get their own view type so onCreateViewHolder can inflate a different layout
        // for them.
        return ((CartItem) getItem(position)).isHeader() ? TYPE_HEADER : TYPE_GOOD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // header, which has nothing to bind.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_cart_header, parent, false)) {
            };
        }
        return inflateViewHolder(parent, viewType);
    }

    public CartViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_cart, parent, false);
        return new CartViewHolder(v);
    }

    public void bindItem(CartViewHolder holder, int position) {
        CartItem item = (CartItem) getItem(position);
        CartGoodsInfo goods = item.goods;
        // Header items never reach here, because onBindViewHolder only binds CartViewHolder
        // instances.
        ImageLoaderUtils.displayImage(goods.imgUrl, holder.image, R.drawable.img_good_default);
        holder.title.setText(goods.title);
        holder.price.setText(ToastUtils.formatPrice(goods.price));
        holder.oldPrice.setText(ToastUtils.formatPrice(goods.originalPrice));
        // The strike-through flag is ORed into the existing paint flags, so other flags are kept
        // and setting it again on a recycled row does no harm.
        holder.oldPrice.getPaint().setFlags(holder.oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // INVISIBLE rather than GONE keeps the box's space, so invalid rows stay aligned with
        // valid ones.
        holder.check.setVisibility(goods.isInvalid() ? View.INVISIBLE : View.VISIBLE);
        holder.check.setChecked(item.isChecked());
        // Each clickable view carries its CartItem as a tag, which is how onClick finds the row's
        // item without a position lookup.
        holder.check.setTag(item);
        holder.check.setOnClickListener(this);
        holder.delete.setTag(item);
        holder.delete.setOnClickListener(this);
        holder.cartView.setTag(item);
        holder.cartView.setOnClickListener(this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders are not CartViewHolder and are skipped, since they have no data.
        if (holder instanceof CartViewHolder) {
            bindItem((CartViewHolder) holder, position);
        }
    }

    private int getCheckedCount() {
        int count = 0;
        for (Object obj : getItems()) {
            CartItem item = (CartItem) obj;
            // The header test comes first, so goods is read only for non-header items, and invalid
            // goods never count toward the limit.
            if (!item.isHeader() && !item.goods.isInvalid() && item.isChecked()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        CartItem item = (CartItem) v.getTag();
        switch (v.getId()) {
            // With maxCount 3 and three valid goods checked, tapping a fourth unchecked box finds
            // count 3 >= 3, so the box, which toggled itself on the click, is set back to
            // unchecked and the model stays unchanged.
            case R.id.check:
                // a check beyond maxCount is refused
                if (!item.isChecked() && getCheckedCount() >= maxCount) {
                    ((CheckBox) v).setChecked(false);
                    break;
                }
                // The item's flag flips to follow the box. Unchecking never meets the limit,
                // because the refusal above applies only to unchecked items.
                item.setChecked(!item.isChecked());
                if (cartListener != null) {
                    cartListener.onSelectionChanged();
                }
                break;
            // Deletion is only reported; removing the item from the list is up to the listener.
            case R.id.action_delete:
                if (cartListener != null) {
                    cartListener.onDelete(item);
                }
                break;
            case R.id.item_cart:
                // listener is the base class's item-click listener and may be null.
                if (listener != null) {
                    listener.onItemClick(item);
                }
                break;
        }
    }

    class CartViewHolder extends RecyclerView.ViewHolder {
        CheckBox check;
        ImageView image;
        TextView title;
        TextView price;
        TextView oldPrice;
        View delete;
        View cartView;

        public CartViewHolder(View v) {
            super(v);

            check = (CheckBox) v.findViewById(R.id.check);
            image = (ImageView) v.findViewById(R.id.image);
            title = (TextView) v.findViewById(R.id.title);
            price = (TextView) v.findViewById(R.id.price);
            oldPrice = (TextView) v.findViewById(R.id.old_price);
            delete = v.findViewById(R.id.action_delete);
            cartView = v.findViewById(R.id.item_cart);
        }
    }

    /**
     * Callbacks for the cart screen: onSelectionChanged after each accepted check toggle, and
     * onDelete with the tapped row's item.
     */
    public interface CartListener {

        void onSelectionChanged();

        void onDelete(CartItem item);
    }
}
