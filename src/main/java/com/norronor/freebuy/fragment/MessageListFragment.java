/*
 * Shows the user's messages as a paged list on top of BaseListFragment. The base class gets the
 * request URL queryPageMsgApp.do, the current pageIndex as the "page" parameter, a single reused
 * adapter and the views from onCreateView. parseList turns each reply's MsgList array into Message
 * objects. Tapping a row opens the order detail only for messages of msgType 1.
 */
package com.norronor.freebuy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravefen.http.RequestParams;
import com.dravefen.refresh.RefreshRecyclerView;
import com.norronor.freebuy.R;
import com.norronor.freebuy.activity.OrderDetailActivity;
import com.norronor.freebuy.adapter.MessageAdapter;
import com.norronor.freebuy.base.BaseListFragment;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.Message;
import com.norronor.freebuy.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListFragment extends BaseListFragment<Message> implements BaseRecyclerAdapter.ItemClickListener<Message> {

    private EmptyView emptyView;
    private RefreshRecyclerView refreshView;
    private MessageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The empty view takes its drawable and text from the overridable getters before the view
        // is returned.
        View view = inflater.inflate(R.layout.fragment_common_list, container, false);

        refreshView = (RefreshRecyclerView) view.findViewById(R.id.refresh);
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        emptyView.setEmptyDrawable(getEmptyDrawable());
        emptyView.setEmptyText(getEmptyText());
        return view;
    }

    @Override
    protected void fillRequestParams(RequestParams params) {
        // pageIndex is held by the base class and is sent as a decimal string, e.g. 2 becomes "2".
        params.put("page", String.valueOf(pageIndex));
    }

    @Override
    public void onItemClick(Message message) {
        // Only order messages open a detail page
        if (message.message.msgType == 1) {
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            intent.putExtra("orderNo", message.message.orderNo);
            startActivity(intent);
        }
    }

    @Override
    protected String getEmptyText() {
        return "暂无任何消息~";
    }

    @Override
    protected RefreshRecyclerView getRefreshView() {
        return refreshView;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // The adapter is built once and then reused, so repeated calls from the base class keep
        // the same list and click listener.
        if (adapter == null) {
            adapter = new MessageAdapter(getActivity());
            adapter.setItemClickListener(this);
        }
        return adapter;
    }

    /**
     * Returns the EmptyView found in onCreateView, which is null until that method has run.
     */
    @Override
    protected View getEmptyViewBase() {
        return getEmptyView();
    }

    @Override
    protected String getRequestUrl() {
        return "queryPageMsgApp.do";
    }

    protected EmptyView getEmptyView() {
        return emptyView;
    }

    @Override
    protected List<Message> parseList(JSONObject response) {
        List<Message> list = new ArrayList<>();
        // A reply without a MsgList array yields an empty list, never null.
        JSONArray messageArray = response.optJSONArray("MsgList");
        if (messageArray != null) {
            for (int i = 0; i < messageArray.length(); i++) {
                // optJSONObject gives null for an entry that is not an object, and that null goes
                // straight to the Message constructor.
                JSONObject obj = messageArray.optJSONObject(i);
                Message message = new Message(obj);
                list.add(message);
            }
        }
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
