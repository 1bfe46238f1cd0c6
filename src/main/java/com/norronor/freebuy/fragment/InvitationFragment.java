/*
 * Lists the user's invitations on top of BaseListFragment's paged list handling. It supplies the
 * endpoint, the page parameter, a single reusable adapter and the empty-state view and text, and
 * it turns each response's "invitationList" array into Invitation objects. isAutoLoad reports
 * false to the base class.
 */
package com.norronor.freebuy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravefen.http.RequestParams;
import com.dravefen.refresh.RefreshRecyclerView;
import com.norronor.freebuy.R;
import com.norronor.freebuy.adapter.InviteAdapter;
import com.norronor.freebuy.base.BaseListFragment;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.Invitation;
import com.norronor.freebuy.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvitationFragment extends BaseListFragment<Invitation>
		implements BaseRecyclerAdapter.ItemClickListener<Invitation> {
	private RefreshRecyclerView refreshRecycler;
	private EmptyView emptyView;
	private InviteAdapter invitationAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_common_list, container,
				false);
		refreshRecycler = (RefreshRecyclerView) v.findViewById(R.id.refresh);
		emptyView = (EmptyView) v.findViewById(R.id.empty);
		// The empty image comes from the inherited getEmptyDrawable, and the text from
		// getEmptyText below.
		emptyView.setEmptyDrawable(getEmptyDrawable());
		emptyView.setEmptyText(getEmptyText());
		return v;
	}

	@Override
	protected void addPageParams(RequestParams requestParams) {
		// pageIndex is an inherited field and is sent as the "page" request parameter.
		requestParams.put("page", String.valueOf(pageIndex));
	}

	@Override
	protected boolean isAutoLoad() {
		return false;
	}

	@Override
	protected RefreshRecyclerView getRefreshView() {
		return refreshRecycler;
	}

	@Override
	protected BaseRecyclerAdapter createAdapter() {
		// The adapter is made only once, so later calls return the same instance with this
		// fragment as its click listener.
		if (invitationAdapter == null) {
			invitationAdapter = new InviteAdapter(getActivity());
			invitationAdapter.setOnItemClickListener(this);
		}
		return invitationAdapter;
	}

	@Override
	protected View getEmptyContainer() {
		// The empty container the base class receives is the EmptyView inflated in onCreateView.
		return getEmptyView();
	}

	@Override
	protected String getRequestUrl() {
		return "queryPageUserInvitationApp.do";
	}

	@Override
	protected String getEmptyText() {
		return "暂无邀请人~";
	}

	protected EmptyView getEmptyView() {
		return emptyView;
	}

	@Override
	public void onItemClick(Invitation invitation) {

	}

	@Override
	protected List<Invitation> parseList(JSONObject resultJO) {
		List<Invitation> invitationList = new ArrayList<Invitation>();
		JSONArray jsonArray = resultJO.optJSONArray("invitationList");
		// A missing "invitationList" array gives an empty list rather than null.
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				invitationList.add(new Invitation(jsonArray.optJSONObject(i)));
			}
		}
		return invitationList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
