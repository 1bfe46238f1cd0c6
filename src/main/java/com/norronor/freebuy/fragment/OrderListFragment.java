/*
 * Shows one tab of the user's orders as a paged list. The status set in onAttach from the "type"
 * argument (ALL when absent) decides both the status filter sent to selectOrderApp.do and the
 * cache suffix given to the base list class. The adapter reports row buttons by their label text
 * to actionListener. Delete, cancel or refund, and confirm-receipt actions become requests tagged
 * 1, 2 and 3, and the pay action opens the payment page. callback shows a toast with the outcome
 * and reloads the list on success.
 */
package com.norronor.freebuy.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.dravefen.refresh.RefreshRecyclerView;
import com.norronor.freebuy.R;
import com.norronor.freebuy.activity.OrderDetailActivity;
import com.norronor.freebuy.activity.PayPatternActivity;
import com.norronor.freebuy.adapter.OrderAdapter;
import com.norronor.freebuy.adapter.OrderAdapter.OnOrderActionListener;
import com.norronor.freebuy.base.BaseListFragment;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.Order;
import com.norronor.freebuy.utils.ToastUtils;
import com.norronor.freebuy.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListFragment extends BaseListFragment<Order> implements BaseRecyclerAdapter.ItemClickListener<Order> {

    private EmptyView emptyView;
    private RefreshRecyclerView refreshView;
    private OrderAdapter adapter;

    /**
     * Set in onAttach and never null after it. fillRequestParams and getCacheSuffix read it, so
     * they rely on onAttach having run.
     */
    private OrderStatus status;

    /**
     * Matches on the exact label text, so a label that differs from the three cases falls to
     * default, which acts only when the label contains 立即支付.
     */
    private OnOrderActionListener actionListener = new OnOrderActionListener() {
        @Override
        public void onAction(String action, Order order) {
            switch (action) {
                case "删除订单":
                    RequestParams request = new RequestParams("deleteOrderApp.do");
                    request.put("orderNo", order.orderNo);
                    // Tag 1 is handled by case 1 in callback.
                    HttpRequestManager.sendRequestTask(getActivity(), request, 1, OrderListFragment.this);
                    break;
                case "取消订单":
                    // Unpaid orders are cancelled, paid ones are refunded
                    if ("WAIT_PAY".equalsIgnoreCase(order.status)) {
                        RequestParams cancelRequest = new RequestParams("cancelOrderApp.do");
                        cancelRequest.put("orderNo", order.orderNo);
                        // Cancel and refund both use tag 2, so callback treats them alike and
                        // shows 取消订单成功 on either success.
                        HttpRequestManager.sendRequestTask(getActivity(), cancelRequest, 2, OrderListFragment.this);
                    } else {
                        RequestParams refundRequest = new RequestParams("refundOrderApp.do");
                        refundRequest.put("orderNo", order.orderNo);
                        HttpRequestManager.sendRequestTask(getActivity(), refundRequest, 2, OrderListFragment.this);
                    }
                    break;
                case "确认收货":
                    RequestParams confirmRequest = new RequestParams("confirmGetGoodsApp.do");
                    confirmRequest.put("orderNo", order.orderNo);
                    // Tag 3 is handled by case 3 in callback.
                    HttpRequestManager.sendRequestTask(getActivity(), confirmRequest, 3, OrderListFragment.this);
                    break;
                default:
                    // contains rather than equals, so a label holding 立即支付 plus other text still
                    // matches.
                    if (action.contains("立即支付")) {
                        // The payment page opens only for an amount above 0.0; any other amount
                        // makes the tap do nothing.
                        if (order.getPayMoney() > 0.0) {
                            Intent intent = new Intent(getActivity(), PayPatternActivity.class);
                            intent.putExtra("orderNo", order.orderNo);
                            intent.putExtra("payMoney", order.getPayMoney());
                            startActivity(intent);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * fillRequestParams maps each constant to a server status, and name() is used as the cache
     * suffix, so renaming a constant changes both.
     */
    public enum OrderStatus {
        ALL,
        UN_PAY,
        UN_SHIP,
        UN_RECEIVE,
        RECEIVED;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);

        refreshView = (RefreshRecyclerView) view.findViewById(R.id.refresh);
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        emptyView.setEmptyDrawable(getEmptyDrawable());
        emptyView.setEmptyText(getEmptyText());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            // The argument under "type" must be an OrderStatus or absent; a missing argument or a
            // null value falls back to ALL below.
            status = (OrderStatus) getArguments().getSerializable("type");
        }
        if (status == null) {
            status = OrderStatus.ALL;
        }
    }

    @Override
    protected void fillRequestParams(RequestParams params) {

        // For example, UN_RECEIVE sends status=IN_DISTRIBUTION and any status not listed sends
        // ALL, along with the page number.
        if (status == OrderStatus.UN_PAY) {
            params.put("status", "WAIT_PAY");
        } else if (status == OrderStatus.UN_SHIP) {
            params.put("status", "PAY_SUCCESS");
        } else if (status == OrderStatus.UN_RECEIVE) {
            params.put("status", "IN_DISTRIBUTION");
        } else if (status == OrderStatus.RECEIVED) {
            params.put("status", "CONFIRM_RECEIPT");
        } else {
            params.put("status", "ALL");
        }
        params.put("page", String.valueOf(pageIndex));
    }

    @Override
    public void onItemClick(Order order) {
        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        intent.putExtra("orderNo", order.orderNo);
        startActivity(intent);
    }

    @Override
    protected String getEmptyText() {
        return "您还没有相关订单";
    }

    @Override
    protected String getCacheSuffix() {
        // Gives each tab its own cache key, e.g. "UN_PAY", so tabs do not overwrite each other's
        // cached list.
        return status.name();
    }

    @Override
    protected Drawable getEmptyDrawable() {
        return getActivity().getResources().getDrawable(R.drawable.icon_order_empty);
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return false;
    }

    @Override
    protected RefreshRecyclerView getRefreshView() {
        return refreshView;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        if (adapter == null) {
            adapter = new OrderAdapter(getActivity());
            adapter.setItemClickListener(this);
            adapter.setActionListener(actionListener);
        }
        return adapter;
    }

    @Override
    protected View getEmptyViewBase() {
        return getEmptyView();
    }

    @Override
    protected String getRequestUrl() {
        return "selectOrderApp.do";
    }

    protected EmptyView getEmptyView() {
        return emptyView;
    }

    @Override
    protected List<Order> parseList(JSONObject response) {
        List<Order> list = new ArrayList<>();
        // A reply without a data array yields an empty list.
        JSONArray orders = response.optJSONArray("data");
        if (orders != null) {
            for (int i = 0; i < orders.length(); i++) {
                JSONObject obj = orders.optJSONObject(i);
                Order order = new Order(obj);
                list.add(order);
            }
        }
        return list;
    }

    @Override
    public void callback(ResponseData response, int action) {
        // Returns before super when the activity is gone or finishing, so neither the base
        // handling nor the toasts and refresh run.
        if (getActivity() == null || getActivity().isFinishing()) return;
        super.callback(response, action);

        // Tags other than 1 to 3 are left to super alone.
        switch (action) {
            case 1:
                if (response.isErrorCaught()) {
                    ToastUtils.showToast(response.getErrorMessage());
                } else {
                    ToastUtils.showToast("删除订单成功");
                    // Reloads the list so it reflects the server state after the change.
                    refresh();
                }
                break;
            case 2:
                if (response.isErrorCaught()) {
                    ToastUtils.showToast(response.getErrorMessage());
                } else {
                    ToastUtils.showToast("取消订单成功");
                    refresh();
                }
                break;
            case 3:
                if (response.isErrorCaught()) {
                    ToastUtils.showToast(response.getErrorMessage());
                } else {
                    ToastUtils.showToast("确认收货成功");
                    refresh();
                }
                break;
        }
    }
}
