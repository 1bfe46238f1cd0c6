/*
 * Shows the user's profit records as a single refreshable list fetched from
 * queryPageProfitRecordApp.do. Each entry of profitList becomes a BalanceRecord for
 * BalanceAdapter. The empty view uses this screen's own no-profit text, and taps on records are
 * received but do nothing.
 */
package com.norronor.freebuy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravefen.http.RequestParams;
import com.dravefen.refresh.RefreshRecyclerView;
import com.norronor.freebuy.R;
import com.norronor.freebuy.adapter.BalanceAdapter;
import com.norronor.freebuy.base.BaseListFragment;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.BalanceRecord;
import com.norronor.freebuy.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfitRecordFragment extends BaseListFragment<BalanceRecord> implements BaseRecyclerAdapter.ItemClickListener<BalanceRecord> {


    private RefreshRecyclerView refreshRecyclerView;
    private EmptyView emptyView;
    private BalanceAdapter adapter;

    public ProfitRecordFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);
        refreshRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.refresh);
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        // The empty view gets its image and text as soon as it is inflated, using the overridden
        // getEmptyText below.
        emptyView.setEmptyDrawable(getEmptyDrawable());
        emptyView.setEmptyText(getEmptyText());
        return view;
    }

    @Override
    protected void addPageParams(RequestParams params) {
        // Only the page number is sent; pageIndex comes from the base list class.
        params.put("page", String.valueOf(pageIndex));
    }

    @Override
    protected String getEmptyText() {
        return "暂无收益~";
    }

    @Override
    public void onItemClick(BalanceRecord item) {

    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // Load-more is off, so the list holds only what one request returns.
        return false;
    }

    @Override
    protected RefreshRecyclerView getRefreshView() {
        return refreshRecyclerView;
    }


    @Override
    protected BaseRecyclerAdapter createAdapter() {
        if (adapter == null) {
            // Built once and reused; the fragment registers itself as the click listener.
            adapter = new BalanceAdapter(getActivity());
            adapter.setListener(this);
        }
        return adapter;
    }

    @Override
    protected View getEmptyTargetView() {
        return getEmptyView();
    }

    @Override
    protected String getRequestUrl() {
        return "queryPageProfitRecordApp.do";
    }

    protected EmptyView getEmptyView() {
        return emptyView;
    }

    @Override
    protected List<BalanceRecord> parseList(JSONObject result) {
        List<BalanceRecord> balanceRecords = new ArrayList<>();
        // Each array element becomes one record in server order; a missing profitList array gives
        // an empty list rather than an error.
        JSONArray list = result.optJSONArray("profitList");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                BalanceRecord balanceRecord = new BalanceRecord(list.optJSONObject(i));
                balanceRecords.add(balanceRecord);
            }
        }
        return balanceRecords;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
