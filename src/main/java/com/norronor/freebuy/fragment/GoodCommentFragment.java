/*
 * Lists the reviews for one product. The product id comes from the goodId argument and is sent as
 * goodsId with each page request. After each load the header shows the total review count reported
 * by the server, and rows are parsed from the goodsEvals array into the comment adapter.
 */
package com.norronor.freebuy.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravefen.http.RequestParams;
import com.dravefen.refresh.RefreshRecyclerView;
import com.norronor.freebuy.R;
import com.norronor.freebuy.adapter.CommentAdapter;
import com.norronor.freebuy.base.BaseListFragment;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.GoodComment;
import com.norronor.freebuy.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodCommentFragment extends BaseListFragment<GoodComment> {

    private RefreshRecyclerView refreshRecyclerView;
    private EmptyView emptyView;
    private TextView commentCountView;
    private CommentAdapter adapter;
    private String goodId;

    public GoodCommentFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_good_comment, null);

        commentCountView = (TextView) view.findViewById(R.id.comment_count);
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        refreshRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.refresh);
        emptyView.setEmptyDrawable(getEmptyDrawable());
        emptyView.setEmptyText(getEmptyText());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment must be created with an arguments bundle holding goodId; it is read here,
        // before any page request is built.
        goodId = getArguments().getString("goodId");
    }

    @Override
    protected void addPageParams(RequestParams params) {
        params.put("page", String.valueOf(pageIndex));
        // goodsId goes out with every page request, so each refresh stays tied to the same
        // product.
        params.put("goodsId", goodId);
    }

    @Override
    protected void onDataLoaded(JSONObject data) {
        super.onDataLoaded(data);
        // countGoodsEval reads as 0 when absent. A zero or missing count shows the plain label,
        // while 12, for example, shows the label with 12 in brackets.
        int count = data.optInt("countGoodsEval");

        commentCountView.setText(count > 0 ? "全部评价（" + count + "）" : "全部评价");

    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // Load-more is off, so only what a single request returns is shown.
        return false;
    }

    @Override
    protected RefreshRecyclerView getRefreshView() {
        return refreshRecyclerView;
    }


    @Override
    protected BaseRecyclerAdapter createAdapter() {
        if (adapter == null) {
            // Created once and reused on later calls.
            adapter = new CommentAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected View getEmptyTargetView() {
        return emptyView;
    }

    @Override
    protected String getRequestUrl() {
        return "queryPageGoodsCommentApp.do";
    }

    @Override
    protected List<GoodComment> parseList(JSONObject result) {
        List<GoodComment> commentList = new ArrayList<>();
        // A missing goodsEvals array gives an empty list rather than an error.
        JSONArray list = result.optJSONArray("goodsEvals");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                GoodComment comment = new GoodComment(list.optJSONObject(i));
                commentList.add(comment);
            }
        }
        return commentList;
    }
}
