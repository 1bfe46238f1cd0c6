/*
 * Shows the user's cash withdrawal records as a refreshable list fetched from
 * queryPageWithdrawRecordApp.do. Each entry of withdrawRecordList becomes a DrawCashRecord for
 * DrawCashAdapter. Unlike the profit screen, it keeps the base class setting for load-more and the
 * base empty text.
 */
package com.norronor.freebuy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravefen.http.RequestParams;
import com.dravefen.refresh.RefreshRecyclerView;
import com.norronor.freebuy.R;
import com.norronor.freebuy.adapter.DrawCashAdapter;
import com.norronor.freebuy.base.BaseListFragment;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.DrawCashRecord;
import com.norronor.freebuy.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawRecordFragment extends BaseListFragment<DrawCashRecord> implements BaseRecyclerAdapter.ItemClickListener<DrawCashRecord> {


    private RefreshRecyclerView refreshRecyclerView;
    private EmptyView emptyView;
    private DrawCashAdapter adapter;

    public WithdrawRecordFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);
        refreshRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.refresh);
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        // The empty view gets its image and text from the base class as soon as it is inflated.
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
    public void onItemClick(DrawCashRecord item) {

    }

    @Override
    protected RefreshRecyclerView getRefreshView() {
        return refreshRecyclerView;
    }


    @Override
    protected BaseRecyclerAdapter createAdapter() {
        if (adapter == null) {
            // Created once and reused on later calls.
            adapter = new DrawCashAdapter(getActivity());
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
        return "queryPageWithdrawRecordApp.do";
    }

    protected EmptyView getEmptyView() {
        return emptyView;
    }

    @Override
    protected List<DrawCashRecord> parseList(JSONObject result) {
        List<DrawCashRecord> recordList = new ArrayList<>();
        // Each array element becomes one record in server order; a missing withdrawRecordList
        // array gives an empty list.
        JSONArray records = result.optJSONArray("withdrawRecordList");
        if (records != null) {
            for (int i = 0; i < records.length(); i++) {
                DrawCashRecord record = new DrawCashRecord(records.optJSONObject(i));
                recordList.add(record);
            }
        }
        return recordList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
