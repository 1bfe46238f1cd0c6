/*
 * Shows the member-center tab: a membership card, four tabbed description sections and one action
 * button. Each time the tab is revealed it fills the header from the locally held user and sends
 * request 0 for the user record. callback answers that request by switching the card, crown icon,
 * button text and section-0 panels between member and non-member forms based on the returned
 * level, then stores the raw reply in preferences. showSection picks which panel and underline
 * divider is visible. onClick sends taps to a section, a description dialog or one of two
 * activities chosen by the button's current text.
 */
package com.norronor.freebuy.fragment;

import android.app.Dialog;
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
import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.activity.DayWelfActivity;
import com.norronor.freebuy.activity.UserVipActivity;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.base.BaseFragment;
import com.norronor.freebuy.model.UserInfo;
import com.norronor.freebuy.utils.ImageLoaderUtils;
import com.norronor.freebuy.utils.PreferenceUtils;
import com.norronor.freebuy.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 会员中心
 *
 */
public class UserCenterFragment extends BaseFragment {
	/**
	 * These view references are assigned in onCreateView and used by refreshUserHeader, callback
	 * and showSection, so none of those may run before the view is inflated.
	 */
	private View vipCard;
	private TextView vipCardTitle;
	private ImageView userPhoto;
	private ImageView crownIcon;
	private TextView cardTitle;
	private TextView cardUser;
	private TextView cardDescription;
	private View vipDivider;
	private View goodDivider;
	private View inviteDivider;
	private View kefuDivider;
	/**
	 * vipDescription and vipOpenDescription are the two alternative panels of section 0: the offer
	 * to non-members and the text for members.
	 */
	private View vipDescription;
	private View vipOpenDescription;
	private View goodDescription;
	private View inviteDescription;
	private View kefuDescription;
	/**
	 * Besides displaying text, this view's current text decides in onClick which activity the buy
	 * button opens.
	 */
	private TextView buyUserText;
	
	@Override
	public String getTitle() {
		// onVisibleChanged writes this into the host activity's title each time the tab is shown.
		return "会员中心";
	}
	
	private void refreshUserHeader() {
		// No null check, so a UserInfo must already be held by the application; the header is
		// filled from it at once, before the network reply arrives.
		final UserInfo userInfo = ShopApplication.getInstance().getUserInfo();
		cardUser.setText(userInfo.userName);
		// The same default drawable is shown while loading, for an empty URL and on failure.
		ImageLoaderUtils.displayImage(userInfo.headUrl, userPhoto, R.drawable.icon_photo_default);
	}
	
	@Override
	protected void loadUserInfo() {
		super.loadUserInfo();
		// Request id 0 is the id callback matches, and this fragment is passed as the receiver of
		// the reply.
		HttpRequestManager.sendRequestTask(getActivity(), new RequestParams("users.do"), 0, this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_user, null);
		vipCard = v.findViewById(R.id.card_vip);
		vipCardTitle = (TextView) v.findViewById(R.id.card_vip_title);
		userPhoto = (ImageView) v.findViewById(R.id.user_photo);
		crownIcon = (ImageView) v.findViewById(R.id.icon_me_crown);
		cardTitle = (TextView) v.findViewById(R.id.card_title);
		cardUser = (TextView) v.findViewById(R.id.card_user);
		cardDescription = (TextView) v.findViewById(R.id.card_description);
		vipDivider = v.findViewById(R.id.user_vip_divider);
		goodDivider = v.findViewById(R.id.user_good_divider);
		inviteDivider = v.findViewById(R.id.user_invite_divider);
		kefuDivider = v.findViewById(R.id.user_kefu_divider);
		// Every clickable row registers this fragment as listener; onClick tells them apart by
		// view id.
		v.findViewById(R.id.action_user_vip).setOnClickListener(this);
		vipDescription = v.findViewById(R.id.user_vip_description);
		vipOpenDescription = v.findViewById(R.id.user_vip_open_description);
		v.findViewById(R.id.action_user_good).setOnClickListener(this);
		goodDescription = v.findViewById(R.id.user_good_description);
		v.findViewById(R.id.action_user_invite).setOnClickListener(this);
		inviteDescription = v.findViewById(R.id.user_invite_description);
		v.findViewById(R.id.action_user_kefu).setOnClickListener(this);
		kefuDescription = v.findViewById(R.id.user_kefu_description);
		buyUserText = (TextView) v.findViewById(R.id.buy_user_text);
		v.findViewById(R.id.action_buy_user).setOnClickListener(this);
		v.findViewById(R.id.action_vip_description).setOnClickListener(this);
		return v;
	}
	
	@Override
	public void onVisibleChanged(boolean hidden) {
		super.onVisibleChanged(hidden);
		if (!hidden) {
			// The cast requires the host to be a BaseActivity; only then can the title and title
			// bar be updated.
			final BaseActivity activity = (BaseActivity) getActivity();
			activity.setTitle(getTitle());
			activity.updateTitleBar();
			refreshUserHeader();
			loadUserInfo();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Passing false makes a reveal run the same title update, header refresh and reload as
			// onVisibleChanged with a visible tab.
			onVisibleChanged(false);
		}
	}
	
	@Override
	public void callback(ResponseData data, int requestId) {
		super.callback(data, requestId);
		// Only request 0 is handled, and an error reply changes nothing, so the previous display
		// stays.
		if (requestId == 0) {
			if (!data.isErrorCaught()) {
				final JSONObject result = data.getJsonResult();
				// A reply without "userPoint" is read as an empty one: no points and no membership.
				JSONObject point = result.optJSONObject("userPoint");
				if (point == null) {
					point = new JSONObject();
				}
				final long score = point.optInt("point");
				final String expire = point.optString("VipExpire");
				// optInt yields 0 when "lever" is missing, so a reply without it is shown in the
				// non-member form.
				final int lever = point.optInt("lever");
				// Level 0 hides the card and crown and shows the price title and the join offer;
				// any other level shows the card, the crown and the member panel.
				if (lever == 0) {
					vipCard.setVisibility(View.GONE);
					cardTitle.setVisibility(View.VISIBLE);
					cardDescription.setText("开通体验家会员立享全场免费");
					vipDescription.setVisibility(View.VISIBLE);
					vipOpenDescription.setVisibility(View.GONE);
					crownIcon.setVisibility(View.GONE);
					buyUserText.setText("加入体验家会员，全场免费领商品");
				} else {
					vipCard.setVisibility(View.VISIBLE);
					cardTitle.setVisibility(View.GONE);
					// The prefix for the level, the expiry string and a fixed suffix are
					// concatenated; an empty "VipExpire" leaves just prefix and suffix.
					cardDescription.setText(ToastUtils.getVipExpirePrefix(lever) + expire + "到期");
					vipDescription.setVisibility(View.GONE);
					vipOpenDescription.setVisibility(View.VISIBLE);
					crownIcon.setVisibility(View.VISIBLE);
					buyUserText.setText("自由免费拿，分享能赚钱");
					vipCardTitle.setText("尊敬的" + ToastUtils.getVipLevelName(lever, true));
				}
				// The whole raw reply string is stored under "userInfo", only after a reply
				// without error.
				PreferenceUtils.putString("userInfo", data.getResult());
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// No reply has arrived yet, so the card's visibility from the layout decides which
		// section-0 panel appears.
		showSection(0);
		// The yearly price comes from ShopApplication.memberPrice and is inserted between fixed
		// text.
		cardTitle.setText("黄金卡会员" + ShopApplication.memberPrice + "元/年");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Forwards the result of isHidden() as the hidden flag; the reload only runs when isHidden()
		// returns false.
		onVisibleChanged(isHidden());
	}
	
	/**
	 * Hides all five panels and sets all dividers to INVISIBLE, which keeps their layout space,
	 * then shows the pair for position; a position outside 0 to 3 leaves every panel hidden.
	 */
	private void showSection(int position) {
		vipDescription.setVisibility(View.GONE);
		vipOpenDescription.setVisibility(View.GONE);
		goodDescription.setVisibility(View.GONE);
		inviteDescription.setVisibility(View.GONE);
		kefuDescription.setVisibility(View.GONE);
		kefuDescription.setVisibility(View.GONE);
		vipDivider.setVisibility(View.INVISIBLE);
		goodDivider.setVisibility(View.INVISIBLE);
		inviteDivider.setVisibility(View.INVISIBLE);
		kefuDivider.setVisibility(View.INVISIBLE);
		switch (position) {
		case 0:
			vipDivider.setVisibility(View.VISIBLE);
			// A member sees the member description, others the offer to join.
			if (vipCard.getVisibility() == View.VISIBLE)
				vipOpenDescription.setVisibility(View.VISIBLE);
			else
				vipDescription.setVisibility(View.VISIBLE);
			break;
		case 1:
			goodDivider.setVisibility(View.VISIBLE);
			goodDescription.setVisibility(View.VISIBLE);
			break;
		case 2:
			inviteDivider.setVisibility(View.VISIBLE);
			inviteDescription.setVisibility(View.VISIBLE);
			break;
		case 3:
			kefuDivider.setVisibility(View.VISIBLE);
			kefuDescription.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.action_buy_user:
			// The member text set in callback contains "分享", so members go to DayWelfActivity; any
			// other text, including whatever the layout shows before a reply, leads to
			// UserVipActivity.
			final String buttonText = buyUserText.getText().toString();
			if (buttonText.contains("分享")) {
				startActivity(new Intent(getActivity(), DayWelfActivity.class));
			} else {
				startActivity(new Intent(getActivity(), UserVipActivity.class));
			}
			break;
		case R.id.action_vip_description:
			// A new dialog is built on each tap; its finish button only dismisses it.
			final Dialog dialog = new Dialog(getActivity());
			final View root = LayoutInflater.from(getActivity()).inflate(R.layout.layout_vip_decription, null);
			root.findViewById(R.id.action_finish).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(root);
			dialog.show();
			break;
		case R.id.action_user_vip:
			showSection(0);
			break;
		case R.id.action_user_good:
			showSection(1);
			break;
		case R.id.action_user_invite:
			showSection(2);
			break;
		case R.id.action_user_kefu:
			showSection(3);
			break;
		}
	}
}
