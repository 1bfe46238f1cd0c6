/*
 * Shows the user's own page: avatar and name from the application's cached UserInfo, a point
 * balance, membership state and order counts by status, and routes taps to other screens. Each
 * time the page becomes visible (onResume while not hidden, onHiddenChanged(false), or
 * setUserVisibleHint(true)), it hides the host activity's action bar, redraws from the cached user
 * and calls loadData. loadData sends two requests tagged 0 and 1, with this fragment as the
 * callback target, and callback uses that tag to choose a handler. Tag 0 fills the balance and
 * membership views and stores the raw reply under "userInfo" before redrawing. Tag 1 fills the
 * four order badges. onClick builds one Intent per view id, but opens the login page instead when
 * no userId is stored.
 */
package com.norronor.freebuy.fragment;

import android.content.Intent;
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
import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.activity.AddressListActivity;
import com.norronor.freebuy.activity.BalanceActivity;
import com.norronor.freebuy.activity.DayWelfActivity;
import com.norronor.freebuy.activity.KefuActivity;
import com.norronor.freebuy.activity.LoginActivity;
import com.norronor.freebuy.activity.MessageListActivity;
import com.norronor.freebuy.activity.OrderActivity;
import com.norronor.freebuy.activity.PopularizeActivity;
import com.norronor.freebuy.activity.SettingsActivity;
import com.norronor.freebuy.activity.UserEditActivity;
import com.norronor.freebuy.activity.UserVipActivity;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.base.BaseFragment;
import com.norronor.freebuy.model.UserInfo;
import com.norronor.freebuy.utils.ImageLoaderUtils;
import com.norronor.freebuy.utils.PreferenceUtils;
import com.norronor.freebuy.utils.ToastUtils;

import org.json.JSONObject;

public class MeFragment extends BaseFragment {

    private TextView nameText;
    private ImageView userPhoto;
    private ImageView crownIcon;
    /**
     * Entry to the membership purchase page; visible only when the tag 0 reply has lever 0.
     */
    private View buyUserView;

    /**
     * Shown in place of buyUserView when lever is nonzero, together with vipTitleText and
     * vipTimeText.
     */
    private View vipContainer;
    private TextView vipTitleText;
    private TextView vipTimeText;

    private TextView balanceText;

    /**
     * One badge per order status, in the same order as orderType1 to orderType4 in the tag 1
     * reply; each is hidden when its count is 0 or less.
     */
    private TextView unPayCountText;
    private TextView unShipCountText;
    private TextView unReceiveCountText;
    private TextView unCommentCountText;

    /**
     * Writes to views found in onCreateView, so it needs the view to exist. The image falls back
     * to icon_photo_default as its placeholder. callback calls this again after it stores a new
     * userInfo preference.
     */
    private void updateUserInfo() {
        UserInfo userInfo = ShopApplication.getInstance().getUserInfo();
        ImageLoaderUtils.displayImage(userInfo.headUrl, userPhoto, R.drawable.icon_photo_default);
        nameText.setText(userInfo.userName);
    }

    @Override
    protected void loadData() {
        super.loadData();

        // Tag 0 fetches the user record, which is handled in callback's first branch.
        RequestParams request = new RequestParams("users.do");
        HttpRequestManager.sendRequestTask(getActivity(), request, 0, this);

        // Tag 1 fetches the order counts. Each branch of callback writes only its own views, so
        // neither reply depends on the other having arrived first.
        RequestParams orderCountRequest = new RequestParams("selectOrderCount.do");
        HttpRequestManager.sendRequestTask(getActivity(), orderCountRequest, 1, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, null);

        // Every id registered here is routed to onClick, and an id missing from its switch leaves
        // intent null, so the tap opens nothing.
        view.findViewById(R.id.action_settings).setOnClickListener(this);
        view.findViewById(R.id.action_message).setOnClickListener(this);

        userPhoto = (ImageView) view.findViewById(R.id.user_photo);
        crownIcon = (ImageView) view.findViewById(R.id.icon_me_crown);
        nameText = (TextView) view.findViewById(R.id.user_name);

        buyUserView = view.findViewById(R.id.action_buy_user);
        buyUserView.setOnClickListener(this);

        vipContainer = view.findViewById(R.id.user_vip_container);
        vipTitleText = (TextView) view.findViewById(R.id.card_vip_title);
        vipTimeText = (TextView) view.findViewById(R.id.vip_time);

        balanceText = (TextView) view.findViewById(R.id.balance_price);

        unPayCountText = (TextView) view.findViewById(R.id.order_un_pay_count);
        unShipCountText = (TextView) view.findViewById(R.id.order_un_ship_count);
        unReceiveCountText = (TextView) view.findViewById(R.id.order_un_receive_count);
        unCommentCountText = (TextView) view.findViewById(R.id.order_un_comment_count);

        view.findViewById(R.id.action_order_un_pay).setOnClickListener(this);
        view.findViewById(R.id.action_order_un_ship).setOnClickListener(this);
        view.findViewById(R.id.action_order_un_receive).setOnClickListener(this);
        view.findViewById(R.id.action_order_un_comment).setOnClickListener(this);
        view.findViewById(R.id.action_order_all).setOnClickListener(this);
        view.findViewById(R.id.action_user).setOnClickListener(this);
        view.findViewById(R.id.action_balance).setOnClickListener(this);
        view.findViewById(R.id.action_day).setOnClickListener(this);
        view.findViewById(R.id.action_address).setOnClickListener(this);
        view.findViewById(R.id.action_kefu).setOnClickListener(this);
        view.findViewById(R.id.action_popularize).setOnClickListener(this);

        return view;
    }

    // Refreshes the user info and order counts whenever the page is shown
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs only when hidden is false, so a call with a true value does
        // nothing; hideActionBar, the cached user and both requests are all triggered by later
        // visibility changes.
        if (!hidden) {
            ((BaseActivity) getActivity()).hideActionBar();
            updateUserInfo();
            loadData();
        }
    }

    /**
     * A true hint takes the same refresh path as being unhidden; a false hint does nothing here
     * beyond super.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            onHiddenChanged(false);
        }
    }

    /**
     * action is the tag given to sendRequestTask in loadData. A reply with an error is ignored,
     * and the views keep what they showed before.
     */
    @Override
    public void callback(ResponseData response, int action) {
        super.callback(response, action);

        if (action == 0) {
            if (!response.isErrorCaught()) {
                JSONObject jsonObject = response.getJsonResult().optJSONObject("userPoint");

                // optInt gives 0 when point is missing, so such a reply shows 幸运草：0.
                long point = jsonObject.optInt("point");
                balanceText.setText("幸运草：" + point);

                // optString gives an empty string when VipExpire is missing, which makes the label
                // read 会员到期.
                String endTime = jsonObject.optString("VipExpire");
                int lever = jsonObject.optInt("lever");
                // lever 0 means no membership: the purchase entry is shown and the card and crown
                // are hidden. Any other value shows them, with the title taken from
                // getVipCardTitle(lever), e.g. lever 2 gives getVipCardTitle(2).
                if (lever == 0) {
                    buyUserView.setVisibility(View.VISIBLE);
                    vipContainer.setVisibility(View.GONE);
                    crownIcon.setVisibility(View.GONE);
                } else {
                    buyUserView.setVisibility(View.GONE);
                    vipContainer.setVisibility(View.VISIBLE);
                    vipTimeText.setText("会员" + endTime + "到期");
                    crownIcon.setVisibility(View.VISIBLE);
                    vipTitleText.setText(ToastUtils.getVipCardTitle(lever));
                }

                // The whole raw reply is stored before updateUserInfo runs, so the redraw comes
                // after the preference is written.
                PreferenceUtils.putString("userInfo", response.getResult());
                updateUserInfo();
            }
        } else if (action == 1) {
            if (!response.isErrorCaught()) {
                JSONObject jsonObject = response.getJsonResult();
                // Positions 1 to 4 here match the indexPage values 1 to 4 that onClick passes for
                // the same badges.
                int unPay = jsonObject.optInt("orderType1");
                int unShip = jsonObject.optInt("orderType2");
                int unReceive = jsonObject.optInt("orderType3");
                int unComment = jsonObject.optInt("orderType4");

                // The text is set even when the badge is hidden: unPay 3 shows "3", while unPay 0
                // is hidden with text "0".
                unPayCountText.setVisibility(unPay > 0 ? View.VISIBLE : View.GONE);
                unPayCountText.setText(String.valueOf(unPay));
                unShipCountText.setVisibility(unShip > 0 ? View.VISIBLE : View.GONE);
                unShipCountText.setText(String.valueOf(unShip));
                unReceiveCountText.setVisibility(unReceive > 0 ? View.VISIBLE : View.GONE);
                unReceiveCountText.setText(String.valueOf(unReceive));
                unCommentCountText.setVisibility(unComment > 0 ? View.VISIBLE : View.GONE);
                unCommentCountText.setText(String.valueOf(unComment));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Passes isHidden() as hidden; since onHiddenChanged acts only on false, this refreshes
        // only when isHidden() is false.
        onHiddenChanged(isHidden());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent = null;
        switch (view.getId()) {
            case R.id.action_settings:
                intent = new Intent(getActivity(), SettingsActivity.class);
                break;
            case R.id.action_message:
                intent = new Intent(getActivity(), MessageListActivity.class);
                break;
            case R.id.action_buy_user:
                intent = new Intent(getActivity(), UserVipActivity.class);
                break;
            case R.id.action_order_all:
                intent = new Intent(getActivity(), OrderActivity.class);
                break;
            // indexPage selects the tab in OrderActivity; action_order_all passes no index.
            case R.id.action_order_un_pay:
                intent = new Intent(getActivity(), OrderActivity.class);
                intent.putExtra("indexPage", 1);
                break;
            case R.id.action_order_un_ship:
                intent = new Intent(getActivity(), OrderActivity.class);
                intent.putExtra("indexPage", 2);
                break;
            case R.id.action_order_un_receive:
                intent = new Intent(getActivity(), OrderActivity.class);
                intent.putExtra("indexPage", 3);
                break;
            case R.id.action_order_un_comment:
                intent = new Intent(getActivity(), OrderActivity.class);
                intent.putExtra("indexPage", 4);
                break;
            case R.id.action_user:
                intent = new Intent(getActivity(), UserEditActivity.class);
                break;
            case R.id.action_popularize:
                intent = new Intent(getActivity(), PopularizeActivity.class);
                break;
            case R.id.action_day:
                intent = new Intent(getActivity(), DayWelfActivity.class);
                break;
            case R.id.action_address:
                intent = new Intent(getActivity(), AddressListActivity.class);
                break;
            case R.id.action_balance:
                intent = new Intent(getActivity(), BalanceActivity.class);
                break;
            case R.id.action_kefu:
                intent = new Intent(getActivity(), KefuActivity.class);
                break;
        }

        if (intent != null) {
            // Every page here needs a logged-in user
            if (TextUtils.isEmpty(PreferenceUtils.getString("userId"))) {
                // A missing or empty userId opens the login page, and the chosen intent is dropped
                // rather than kept for after login.
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                startActivity(intent);
            }
        }
    }
}
