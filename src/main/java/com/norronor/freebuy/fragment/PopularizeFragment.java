/*
 * Shows the user's commission records as a paged list from queryPageMyCommissionApp.do, under a
 * summary header and a membership card. onCreateView fills the gold-card price line from
 * ShopApplication.memberPrice. onActivityCreated draws the avatar from the cached UserInfo and
 * sends users.do tagged 1. callback uses that reply to show either the VIP card or the price line,
 * based on lever, and stores the raw reply under "userInfo". applySummary fills the header totals
 * only when pageIndex is 1, and parseList turns profitList into TeamProfit rows.
 */
package com.norronor.freebuy.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.norronor.freebuy.activity.UserQrcodeActivity;
import com.norronor.freebuy.adapter.PopularizeAdapter;
import com.norronor.freebuy.base.BaseListFragment;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.TeamProfit;
import com.norronor.freebuy.model.UserInfo;
import com.norronor.freebuy.utils.ImageLoaderUtils;
import com.norronor.freebuy.utils.PreferenceUtils;
import com.norronor.freebuy.utils.ToastUtils;
import com.norronor.freebuy.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularizeFragment extends BaseListFragment<TeamProfit> implements BaseRecyclerAdapter.ItemClickListener<TeamProfit> {

    private EmptyView emptyView;
    private RefreshRecyclerView refreshView;
    private PopularizeAdapter adapter;

    private TextView totalBalanceText;
    private TextView todayBalanceText;
    private TextView todayCountText;

    /**
     * vipCardView with vipTitleText is shown for members; cardTitleText is shown otherwise, and
     * exactly one of the two is visible after a good tag 1 reply.
     */
    private View vipCardView;
    private TextView vipTitleText;
    private ImageView photoView;

    private TextView cardTitleText;

    /**
     * Uses icon_photo_default as the placeholder and relies on photoView being set in
     * onCreateView.
     */
    private void loadUserPhoto() {
        UserInfo userInfo = ShopApplication.getInstance().getUserInfo();
        ImageLoaderUtils.displayImage(userInfo.headUrl, photoView, R.drawable.icon_photo_default);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popularize, container, false);

        refreshView = (RefreshRecyclerView) view.findViewById(R.id.refresh);
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        emptyView.setEmptyDrawable(getEmptyDrawable());
        emptyView.setEmptyText(getEmptyText());

        totalBalanceText = (TextView) view.findViewById(R.id.total_balance);
        todayBalanceText = (TextView) view.findViewById(R.id.today_balance);
        todayCountText = (TextView) view.findViewById(R.id.today_count);

        vipCardView = view.findViewById(R.id.card_vip);
        vipTitleText = (TextView) view.findViewById(R.id.card_vip_title);

        photoView = (ImageView) view.findViewById(R.id.user_photo);

        cardTitleText = (TextView) view.findViewById(R.id.card_title);
        // Puts the application's memberPrice straight into the gold card price label; it is
        // only shown when the user has no membership.
        cardTitleText.setText("黄金卡会员" + ShopApplication.memberPrice + "元/年");

        // This is the only click target registered here, and onClick handles only this id.
        view.findViewById(R.id.action_user_qrcode).setOnClickListener(this);

        return view;
    }

    @Override
    protected void fillRequestParams(RequestParams params) {
        params.put("page", String.valueOf(pageIndex));
    }

    @Override
    public void onItemClick(TeamProfit profit) {

    }

    @Override
    protected void applySummary(JSONObject response) {
        super.applySummary(response);

        // The totals are only shown for the first page
        if (pageIndex == 1) {
            // Later pages leave the header as page 1 set it, so scrolling further does not
            // overwrite the totals.
            double totalProfit = response.optDouble("allAmountProfit", 0);
            double todayProfit = response.optDouble("oneDayAmountProfit", 0);
            int todayCount = response.optInt("oneDayCount");
            // The amounts keep their fractions, so 12.8 shows as ￥12.8; a missing one shows as ￥0.0.
            totalBalanceText.setText("￥" + totalProfit);
            todayBalanceText.setText("￥" + todayProfit);
            todayCountText.setText("" + todayCount);
        }
    }

    @Override
    protected String getEmptyText() {
        return "暂无任何数据~";
    }

    @Override
    protected RefreshRecyclerView getRefreshView() {
        return refreshView;
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        if (adapter == null) {
            adapter = new PopularizeAdapter(getActivity());
            adapter.setItemClickListener(this);
        }
        return adapter;
    }

    @Override
    protected View getEmptyViewBase() {
        return getEmptyView();
    }

    @Override
    protected String getRequestUrl() {
        return "queryPageMyCommissionApp.do";
    }

    protected EmptyView getEmptyView() {
        return emptyView;
    }

    @Override
    protected List<TeamProfit> parseList(JSONObject response) {
        List<TeamProfit> list = new ArrayList<>();
        // A reply without a profitList array yields an empty list.
        JSONArray profitArray = response.optJSONArray("profitList");
        if (profitArray != null) {
            for (int i = 0; i < profitArray.length(); i++) {
                JSONObject obj = profitArray.optJSONObject(i);
                TeamProfit profit = new TeamProfit(obj);
                list.add(profit);
            }
        }
        return list;
    }

    @Override
    public void callback(ResponseData response, int action) {
        super.callback(response, action);

        // Request code 1 is the users.do call sent from onActivityCreated; it must not clash with any
        // code the base list class uses.
        if (action == 1) {
            if (!response.isErrorCaught()) {
                // A reply without userPoint is read as an empty one: no points and no membership.
                JSONObject jsonObject = response.getJsonResult().optJSONObject("userPoint");
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }

                long point = jsonObject.optInt("point");

                String endTime = jsonObject.optString("VipExpire");
                int lever = jsonObject.optInt("lever");
                // lever 0 hides the card and shows the price line. Any other value shows the card
                // titled 尊敬的 followed by getVipLevelName(lever, true), e.g. lever 1 uses
                // getVipLevelName(1, true).
                if (lever == 0) {
                    vipCardView.setVisibility(View.GONE);
                    cardTitleText.setVisibility(View.VISIBLE);
                } else {
                    vipCardView.setVisibility(View.VISIBLE);
                    cardTitleText.setVisibility(View.GONE);
                    vipTitleText.setText("尊敬的" +
                            ToastUtils.getVipLevelName(lever, true));
                }

                // MeFragment stores its users.do reply under the same key, so whichever reply is
                // handled last is what stays stored.
                PreferenceUtils.putString("userInfo", response.getResult());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs first. The photo and the request follow, and onCreateView has already set the
        // views they touch by the time onActivityCreated is called.
        super.onActivityCreated(savedInstanceState);
        loadUserPhoto();
        RequestParams request = new RequestParams("users.do");
        HttpRequestManager.sendRequestTask(getActivity(), request, 1, this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the qrcode case assigns and starts the intent. Unlike MeFragment, no stored userId
        // is checked before opening it.
        Intent intent;
        switch (view.getId()) {
            case R.id.action_user_qrcode:
                intent = new Intent(getActivity(), UserQrcodeActivity.class);
                startActivity(intent);
                break;
        }
    }
}
