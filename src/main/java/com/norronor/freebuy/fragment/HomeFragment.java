/*
 * Runs the home tab: profit figures, a membership card and a two-column grid of goods that pages
 * in, all inside a pull-to-refresh scroll view. loadData sends up to four requests, tagged with
 * request code 0 (wallet profit), 1 (goods page), 2 (user and VIP state) and 3 (system config).
 * All of them come back through callback, which switches on the code. The page counter and the
 * loading flag are shared by the refresh listener, the adapter's next-page listener and callback.
 * Data reloads once after the activity is created, and again whenever the fragment is shown,
 * becomes visible to the user or resumes.
 */
package com.norronor.freebuy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.dravefen.refresh.OnNextPageListener;
import com.dravefen.refresh.RefreshScrollView;
import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.activity.BalanceActivity;
import com.norronor.freebuy.activity.GoodDetailActivity;
import com.norronor.freebuy.activity.MainActivity;
import com.norronor.freebuy.activity.UserVipActivity;
import com.norronor.freebuy.adapter.HomeGoodAdapter;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.base.BaseFragment;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.Good;
import com.norronor.freebuy.model.SystemConfig;
import com.norronor.freebuy.model.UserInfo;
import com.norronor.freebuy.utils.ImageLoaderUtils;
import com.norronor.freebuy.utils.PreferenceUtils;
import com.norronor.freebuy.utils.ToastUtils;
import com.norronor.freebuy.widget.DividerGridItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
	private RefreshScrollView refreshScrollView;
	private RecyclerView goodRecycler;
	private HomeGoodAdapter goodAdapter;
	private View vipCard;
	private TextView vipCardTitle;
	private ImageView userPhoto, crownIcon;
	private TextView cardTitle, cardUser, cardDescription;
	private View buyUserAction, userVipIncome;
	private TextView todayPrice, todayBalance, historyPrice, historyBalance;
	/**
	 * One-based goods page: loadData resets it to 1 and the adapter's next-page listener raises it
	 * by one.
	 */
	private int page;
	/**
	 * Stops a pull-to-refresh from starting a new load while one is running; it is cleared when
	 * any response arrives or when there is no network.
	 */
	private boolean loading;
	/**
	 * The goods page size, compared with each page's item count to decide whether more pages
	 * exist.
	 */
	private int pageSize = 10;

	@Override
	public String getTitle() {
		return "体验家";
	}

	private void showProfit(JSONObject obj) {
		// With org.json, a missing amount gives NaN from optDouble, and missing points give 0 from
		// optInt.
		double todayAmount = obj.optDouble("todayAmountProfit");
		double totalAmount = obj.optDouble("allAmountProfit");
		int totalPoints = obj.optInt("allPointProfit");
		int todayPoints = obj.optInt("todayPointProfit");
		todayPrice.setText(ToastUtils.formatPrice(todayAmount));
		historyPrice.setText(ToastUtils.formatPrice(totalAmount));
		todayBalance.setText(String.valueOf(todayPoints));
		historyBalance.setText(String.valueOf(totalPoints));
	}

	@Override
	protected void loadData() {
		super.loadData();
		// When offline no request is sent; the flag is cleared and the spinner stopped so a later
		// pull can try again.
		if (ToastUtils.isNetworkAvailable(getActivity())) {
			RequestParams userPointParams = new RequestParams(
					"queryWalletProfitApp.do");
			HttpRequestManager.sendRequestTask(getActivity(), userPointParams, 0, this);

			RequestParams params = new RequestParams("users.do");
			HttpRequestManager.sendRequestTask(getActivity(), params, 2, this);

			RequestParams configParams = new RequestParams("findSystemConfigApp.do");
			HttpRequestManager.sendRequestTask(getActivity(), configParams, 3, this);
			// Reset to page 1 before the request, so showGoodsPage replaces the list instead of
			// appending to it.
			page = 1;
			requestGoodsPage();
		} else {
			loading = false;
			refreshScrollView.refreshComplete();
		}
	}

	/**
	 * Builds the header, which holds the goods grid and all card and profit views; callback and
	 * showProfit write to these fields, so this must run before any response comes back.
	 */
	private View createHeaderView() {
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_home, null);
		goodRecycler = (RecyclerView) headerView
				.findViewById(R.id.good_recycler);
		goodRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		// With nested scrolling off, the grid scrolls with the outer refresh view rather than on
		// its own.
		goodRecycler.setNestedScrollingEnabled(false);
		goodRecycler.addItemDecoration(new DividerGridItemDecoration(getActivity()));

		vipCard = headerView.findViewById(R.id.card_vip);
		vipCardTitle = (TextView) headerView.findViewById(R.id.card_vip_title);

		userPhoto = (ImageView) headerView.findViewById(R.id.user_photo);
		crownIcon = (ImageView) headerView.findViewById(R.id.icon_me_crown);
		cardTitle = (TextView) headerView.findViewById(R.id.card_title);
		cardUser = (TextView) headerView.findViewById(R.id.card_user);
		cardDescription = (TextView) headerView
				.findViewById(R.id.card_description);

		headerView.findViewById(R.id.action_user).setOnClickListener(this);
		headerView.findViewById(R.id.action_vip_income_today).setOnClickListener(this);
		headerView.findViewById(R.id.action_vip_income_history).setOnClickListener(this);
		buyUserAction = headerView.findViewById(R.id.action_buy_user);
		buyUserAction.setOnClickListener(this);
		userVipIncome = headerView.findViewById(R.id.user_vip_income);

		todayPrice = (TextView) headerView.findViewById(R.id.today_price);
		todayBalance = (TextView) headerView.findViewById(R.id.today_balance);
		historyBalance = (TextView) headerView
				.findViewById(R.id.history_balance);
		historyPrice = (TextView) headerView.findViewById(R.id.history_price);
		return headerView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, null);

		refreshScrollView = (RefreshScrollView) v
				.findViewById(R.id.pullToRefresh);
		refreshScrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (!loading) {
					loading = true;
					refreshData();
				}
			}
		});
		refreshScrollView.addRefreshView(createHeaderView());
		// The outer view's load-more is off; more goods are fetched through the adapter's
		// next-page listener instead.
		refreshScrollView.setLoadMoreEnable(false);
		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the tab is shown it resets the activity title and title bar, redraws the
		// cached user info and reloads everything.
		if (!hidden) {
			BaseActivity activity = (BaseActivity) getActivity();
			activity.setTitle(getTitle());
			activity.updateTitleBar();
			showUserInfo();
			refreshData();
		}
	}

	protected void refreshData() {
		loadData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Becoming visible to the user is handled the same way as being shown.
			onHiddenChanged(false);
		}
	}

	@Override
	public void callback(ResponseData responseData, int requestCode) {
		// Responses can arrive after the fragment has left its activity or while the activity is
		// finishing, and then nothing is updated.
		if (getActivity() == null) {
			return;
		}
		if (getActivity().isFinishing()) {
			return;
		}
		super.callback(responseData, requestCode);
		// Whichever response arrives first clears the flag and stops the spinner, even while the
		// other requests of the same load are still pending.
		loading = false;
		refreshScrollView.refreshComplete();
		switch (requestCode) {
		case 0:
			if (!responseData.isErrorCaught()) {
				showProfit(responseData.getJsonResult());
			}
			break;
		case 1:
			if (!responseData.isErrorCaught()) {
				showGoodsPage(responseData.getJsonResult());
			}
			break;
		case 2:
			if (!responseData.isErrorCaught()) {
				JSONObject result = responseData.getJsonResult();
				JSONObject userPoint = result.optJSONObject("userPoint");
				userPoint.optInt("point");
				String vipExpireAt = userPoint.optString("VipExpire");
				int vipLevel = userPoint.optInt("lever");
				// Level 0 means not a member: the VIP card and crown are hidden and the purchase
				// offer is shown. Any other level shows the level name and an expiry line of
				// prefix + VipExpire + "到期".
				if (vipLevel == 0) {
					vipCard.setVisibility(View.GONE);
					cardTitle.setVisibility(View.VISIBLE);
					cardDescription.setText("开通体验家会员立享全场免费");
					buyUserAction.setVisibility(View.VISIBLE);
					userVipIncome.setVisibility(View.GONE);
					crownIcon.setVisibility(View.GONE);
				} else {
					vipCard.setVisibility(View.VISIBLE);
					cardTitle.setVisibility(View.GONE);
					cardDescription.setText(ToastUtils.getVipExpirePrefix(vipLevel) + vipExpireAt
							+ "到期");
					buyUserAction.setVisibility(View.GONE);
					userVipIncome.setVisibility(View.VISIBLE);
					crownIcon.setVisibility(View.VISIBLE);
					vipCardTitle.setText("尊敬的" + ToastUtils.getVipLevelName(vipLevel, true));
				}
				// The raw result string is saved under "userInfo".
				PreferenceUtils.putString("userInfo", responseData.getResult());
			}
			break;
		case 3:
			if (responseData.isErrorCaught()) {
				break;
			}
			SystemConfig systemConfig = new SystemConfig(
					responseData.getJsonResult());
			// The config values go into static ShopApplication fields, where any other code can
			// read them.
			ShopApplication.customerServiceUrl = systemConfig.customerServiceUrl;
			ShopApplication.memberPrice = systemConfig.memberPrice;
			ShopApplication.postage = systemConfig.postage;
			ShopApplication.pointPay = systemConfig.pointPay;
			// The card title uses the member price as the yearly price, for example 199
			// gives "黄金卡会员199元/年".
			cardTitle.setText("黄金卡会员" + ShopApplication.memberPrice
					+ "元/年");
			break;
		}
	}

	/**
	 * Reads the user info ShopApplication already holds; no request is made here.
	 */
	private void showUserInfo() {
		UserInfo userInfo = ShopApplication.getInstance().getUserInfo();
		cardUser.setText(userInfo.userName);
		ImageLoaderUtils.displayImage(userInfo.headUrl, userPhoto,
				R.drawable.icon_photo_default);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		goodAdapter = new HomeGoodAdapter(getActivity());
		goodAdapter.setOnItemClickListener(itemClickListener);
		goodAdapter.setOnNextPageListener(new OnNextPageListener() {

			@Override
			public void onNextPage() {
				// The page is raised before the request, so showGoodsPage appends its response.
				++page;
				requestGoodsPage();
			}
		});
		goodRecycler.setAdapter(goodAdapter);
		// Posting waits until the view is attached, so the refresh spinner can show while the
		// first load runs.
		refreshScrollView.post(new Runnable() {

			@Override
			public void run() {
				refreshScrollView.setRefreshing(true);
				refreshData();
			}
		});
	}

	private void requestGoodsPage() {
		RequestParams requestParams = new RequestParams(
				"queryPageGoodsApp.do");
		requestParams.put("page", String.valueOf(page));
		HttpRequestManager.sendRequestTask(getActivity(), requestParams, 1, this);
	}

	private void showGoodsPage(JSONObject result) {
		ArrayList<Good> goodList = new ArrayList<Good>();
		JSONArray array = result.optJSONArray("data");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				goodList.add(new Good(array.optJSONObject(i)));
			}
		}
		// Only page 1 replaces the adapter data and caches the raw JSON under "homeGoodData";
		// later pages are appended.
		if (page == 1) {
			PreferenceUtils.putString("homeGoodData", result.toString());
			goodAdapter.setData(goodList);
		} else {
			goodAdapter.addData(goodList);
		}
		// A page of 10 items sets hasMore, while 7 clears it. If the last page holds exactly 10
		// items, one more request returns 0 items and clears it.
		boolean hasMore = goodList.size() >= pageSize;
		goodAdapter.setHasMore(hasMore);
	}

	private BaseRecyclerAdapter.ItemClickListener<Good> itemClickListener = new BaseRecyclerAdapter.ItemClickListener<Good>() {

		@Override
		public void onItemClick(Good good) {
			Intent intent = new Intent(getActivity(),
					GoodDetailActivity.class);
			intent.putExtra("goodId", good.getId());
			startActivity(intent);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// On resume the show logic runs again unless the fragment is hidden; onHiddenChanged(true)
		// does nothing here.
		onHiddenChanged(isHidden());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.action_user:
			((MainActivity) getActivity()).showUserTab();
			break;
		case R.id.action_buy_user:
			startActivity(new Intent(getActivity(), UserVipActivity.class));
			break;
		case R.id.action_vip_income_today:
		// Both income entries open the same balance screen.
		case R.id.action_vip_income_history:
			startActivity(new Intent(getActivity(), BalanceActivity.class));
			break;
		}
	}
}
