/*
 * Shows the user's shopping cart, keeps a running total of the checked goods and sends the
 * selection on to order confirmation. The base list class loads data only when a user id is
 * present. parseList puts valid goods first and groups invalid goods after a section header, and
 * onDataLoaded records the server's maxNum limit, which both the adapter and selectAll enforce.
 * Each change in checked state ends in onSelectionChanged, which recomputes the price, the
 * remaining count and the check-all toggle. Deleting goes through a confirm dialog and request id
 * 3, and its reply in callback reloads the list.
 */
package com.norronor.freebuy.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.dravefen.refresh.RefreshRecyclerView;
import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.activity.LoginActivity;
import com.norronor.freebuy.activity.MainActivity;
import com.norronor.freebuy.activity.OrderConfirmActivity;
import com.norronor.freebuy.adapter.CartAdapter;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.base.BaseListFragment;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.CartGoodsInfo;
import com.norronor.freebuy.model.CartItem;
import com.norronor.freebuy.model.CartSectionHeader;
import com.norronor.freebuy.utils.ToastUtils;
import com.norronor.freebuy.utils.TransientStore;
import com.norronor.freebuy.widget.EmptyView;
import com.norronor.freebuy.widget.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartFragment extends BaseListFragment<CartItem> implements CartAdapter.CartListener, BaseRecyclerAdapter.ItemClickListener {


    private RefreshRecyclerView refreshRecyclerView;
    private EmptyView emptyView;
    private CartAdapter adapter;
    private ImageView checkAllView;
    private TextView totalPriceView;
    private TextView totalCountView;
    private TextView checkoutView;
    /**
     * Bottom bar holding the totals and the checkout button; after an error or failure it is
     * hidden when the list is empty.
     */
    private View totalContainer;

    public CartFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        refreshRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.refresh);
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        checkAllView = (ImageView) view.findViewById(R.id.checked_all);
        checkAllView.setOnClickListener(this);
        totalPriceView = (TextView) view.findViewById(R.id.total_price);
        totalCountView = (TextView) view.findViewById(R.id.total_count);
        checkoutView = (TextView) view.findViewById(R.id.action_computer);
        checkoutView.setOnClickListener(this);
        totalContainer = view.findViewById(R.id.cart_total_container);
        return view;
    }

    @Override
    public void onSelectionChanged() {
        // Walks every row. A single unchecked valid row clears the check-all toggle, and each
        // checked valid row adds its goods price once. For example, with maxNum 10 and three
        // checked rows priced 5.0, 2.5 and 1.0, the price shows 8.5 and the count text gets 10 and
        // 7. When there are no valid rows at all, the toggle stays selected.
        List<CartItem> items = adapter.getItems();
        int size = items.size();
        boolean isAllChecked = true;

        double price = 0.00;
        int checkedCount = 0;
        CartItem item;
        for (int i = 0; i < size; i++) {
            item = items.get(i);
            // section headers and invalid goods are not counted
            if (item.isHeader() || item.goods.isInvalid()) {
                continue;
            }

            if (item.isChecked()) {
                price += item.goods.price;
                checkedCount += 1;
            } else {
                isAllChecked = false;

            }
        }

        checkAllView.setSelected(isAllChecked);
        totalPriceView.setText(ToastUtils.formatPrice(price));
        // The string takes the limit and how many more rows may still be checked.
        totalCountView.setText(getString(R.string.cart_total_count, maxNum, (maxNum - checkedCount)));
    }

    @Override
    protected void addPageParams(RequestParams params) {
        params.put("page", String.valueOf(pageIndex));
    }

    @Override
    public void onDelete(final CartItem item) {
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setMessage("该件商品挺抢手的，确定要删除吗？");
        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCartItem(item);
            }
        });
        dialog.show();
    }

    private void deleteCartItem(CartItem item) {
        showLoading();
        RequestParams params = new RequestParams("deleteShopCartApp.do");
        params.put("id", String.valueOf(item.getId()));
        // Id 3 routes the reply to the delete branch of callback.
        HttpRequestManager.sendRequestTask(getActivity(), params, 3, this);
    }

    @Override
    public void onItemClick(Object obj) {
        onItemChecked((CartItem) obj);
    }

    public void onItemChecked(CartItem item) {

    }

    @Override
    protected void onError(String msg) {
        // The totals bar stays visible only if rows remain after the base class has handled the
        // error.
        super.onError(msg);
        totalContainer.setVisibility(isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onFailure(String msg) {
        super.onFailure(msg);
        totalContainer.setVisibility(isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRefreshVisibility(boolean isVisible) {
        super.onRefreshVisibility(isVisible);
        if (isVisible) {
            onVisibilityChanged(false);
        }
    }

    @Override
    public void callback(ResponseData data, int requestId) {
        // Drops the reply, base handling included, once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        super.callback(data, requestId);
        switch (requestId) {
            // delete cart item
            case 3:
                if (data.isErrorCaught()) {
                    ToastUtils.show(data.getErrorMessage());
                } else {
                    ToastUtils.show("删除成功");
                    reloadList();
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onVisibilityChanged(false);

        // The tab bar (its setVisible takes the hidden flag) is shown only when hosted inside MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getTabBar().setVisible(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.checked_all:
                // Toggles from the current check-all state, so a partly checked cart becomes
                // checked up to maxNum.
                selectAll(!checkAllView.isSelected());
                break;
            case R.id.action_computer:
                checkout();
                break;
        }
    }

    private void checkout() {
        // Takes only checked, non-header rows whose goods are valid. The list goes to
        // OrderConfirmActivity through TransientStore under goodList rather than in the intent.
        List<CartItem> cartItems = adapter.getItems();
        List<CartItem> selectCartItems = new ArrayList<>();
        CartItem cartItem;
        for (int i = 0, icount = cartItems.size(); i < icount; i++) {
            cartItem = cartItems.get(i);
            if (!cartItem.isHeader() && cartItem.isChecked()) {
                if (cartItem.goods.isInvalid()) {
                    continue;
                }
                selectCartItems.add(cartItem);
            }
        }
        if (selectCartItems.size() > 0) {
            TransientStore.getInstance().put("goodList", selectCartItems);
            startActivity(new Intent(getActivity(), OrderConfirmActivity.class));
        } else {
            ToastUtils.show("请至少选择一个商品");
        }

    }

    // at most maxNum items can be selected at once
    private void selectAll(boolean selected) {
        // count goes up for every row visited while selecting, headers and invalid rows included,
        // so with maxNum 2 and four rows only the first two end up checked. Because maxNum is 0
        // until onDataLoaded runs, select-all checks nothing before then; clearing unchecks every
        // row.
        int count = 0;
        List<CartItem> cartItemList = adapter.getItems();
        for (CartItem item : cartItemList) {
            if (selected && maxNum <= count) {
                item.setChecked(false);
            } else {
                item.setChecked(selected);
            }
            if (selected) {
                count++;
            }
        }
        // Redraws all rows, then recomputes the totals and the toggle from the new states.
        adapter.notifyDataSetChanged();
        onSelectionChanged();
    }

    @Override
    public String getTitle() {
        return "购物车";
    }

    @Override
    protected void loadData() {
        // Without a logged-in user no request is made. The list is emptied and the error path
        // shows a login hint, which also hides the totals bar.
        if (TextUtils.isEmpty(ShopApplication.getInstance().getCurrentUserId())) {
            adapter.clear();
            onError("还没有登录呢~~先去登录吧");

        } else {
            super.loadData();
        }
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // The whole cart is handled as one page, so load-more is off.
        return false;
    }

    @Override
    protected RefreshRecyclerView getRefreshView() {
        return refreshRecyclerView;
    }


    @Override
    protected BaseRecyclerAdapter createAdapter() {
        if (adapter == null) {
            adapter = new CartAdapter(getActivity());
            adapter.setCartListener(this);
            adapter.setListener(this);
        }
        return adapter;
    }

    @Override
    protected View getEmptyTargetView() {
        return emptyView;
    }

    @Override
    protected String getRequestUrl() {
        return "queryPageShopCartApp.do";
    }

    private int maxNum;

    @Override
    protected void onDataLoaded(JSONObject data) {
        super.onDataLoaded(data);
        // A missing maxNum reads as 0. The value goes to the adapter so that row checks keep the
        // same limit as selectAll, and then the totals are recomputed for the new rows.
        maxNum = data.optInt("maxNum");
        adapter.setMaxCount(maxNum);
        onSelectionChanged();
    }

    @Override
    protected List<CartItem> parseList(JSONObject result) {
        // Rows are split by CartGoodsInfo.isInvalid while parsing; a missing list array gives an
        // empty cart.
        List<CartItem> data = new ArrayList<>();
        List<CartItem> invalidData = new ArrayList<>();
        JSONArray list = result.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                CartGoodsInfo info = new CartGoodsInfo(list.optJSONObject(i));
                if (info.isInvalid()) {
                    invalidData.add(new CartItem(info));
                } else {
                    data.add(new CartItem(info));
                }
            }
        }
        // valid goods first, then a header followed by the invalid goods
        List<CartItem> cartItemList = new ArrayList<>();
        cartItemList.addAll(data);
        if (invalidData.size() > 0) {
            // The header is added only when some goods are invalid, so a cart holding only valid
            // goods has no header row.
            cartItemList.add(new CartItem(new CartSectionHeader()));
            cartItemList.addAll(invalidData);
        }
        return cartItemList;
    }

    @Override
    protected String getEmptyText() {
        return "购物车还是空的哦~";
    }

    @Override
    protected Drawable getEmptyDrawable() {
        return getResources().getDrawable(R.drawable.icon_cart_empty);
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);
        // Being shown (hidden false) resets the title and refreshes the
        // list, matching the false passed from onActivityCreated and onRefreshVisibility.
        if (!hidden) {
            // The host must be a BaseActivity for this cast and the title update to work.
            BaseActivity activity = (BaseActivity) getActivity();
            activity.setTitle(getTitle());
            activity.updateTitleBar();
            refreshList();
        }
    }

    @Override
    protected void loadDataIfNeeded() {
        // Without a user id this opens the login screen instead of loading.
        if (TextUtils.isEmpty(ShopApplication.getInstance().getCurrentUserId())) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            super.loadDataIfNeeded();
        }
    }

}
