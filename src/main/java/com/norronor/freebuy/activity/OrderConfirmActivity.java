/*
 * Shows a confirm-order screen for cart items handed over through TransientStore. It lists the
 * items with their price sums and lets the user pick a delivery address and whether postage is
 * paid in money or in points. onCreate renders the goods and then sends two requests, for the
 * address list and the point balance; their answers come back through callback by request code,
 * while the pickers answer through onActivityResult. The fields usePoints, address, pointBalance
 * and the goods-only sums are the shared state that showPostage and submitOrder read. When points
 * are short, a dialog offers sharing an image to WeChat or switching to money postage.
 */
package com.norronor.freebuy.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.model.Address;
import com.norronor.freebuy.model.AddressMode;
import com.norronor.freebuy.model.CartItem;
import com.norronor.freebuy.utils.ImageLoaderUtils;
import com.norronor.freebuy.utils.ShareImageGenerator;
import com.norronor.freebuy.utils.ToastUtils;
import com.norronor.freebuy.utils.TransientStore;
import com.norronor.freebuy.widget.MessageDialog;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class OrderConfirmActivity extends BaseActivity {


    private ImageView addressIcon, addressAddIcon;
    private View addressUserContainer, addressEmpty;
    private TextView addressUser, addressPhone, addressLocation;
    private LinearLayout goodContainer;

    private TextView postagePrice, payPrice, totalPrice;

    /**
     * False means postage is paid in money. It is set from the postage picker's result and cleared
     * by the low-balance dialog, and it decides both the totals and the sendType of the order.
     */
    private boolean usePoints = false;
    private Address address;
    private List<CartItem> goodList;

    /**
     * Sum of item prices without postage, written only by renderGoods and read by showPostage.
     */
    private double goodsPrice;
    private double goodsOriginalPrice;

    /**
     * Stays 0 until request 1 answers, so a point check made before that sees an empty balance.
     */
    private double pointBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_confirm);

        addressIcon = (ImageView) findViewById(R.id.icon_address);
        addressAddIcon = (ImageView) findViewById(R.id.icon_address_add);

        addressUserContainer = findViewById(R.id.address_user_container);
        addressEmpty = findViewById(R.id.address_empty);

        addressUser = (TextView) findViewById(R.id.address_user);
        addressPhone = (TextView) findViewById(R.id.address_phone);
        addressLocation = (TextView) findViewById(R.id.address_location);

        findViewById(R.id.address_container).setOnClickListener(this);

        goodContainer = (LinearLayout) findViewById(R.id.good_container);

        postagePrice = (TextView) findViewById(R.id.postage_price);
        payPrice = (TextView) findViewById(R.id.pay_price);
        totalPrice = (TextView) findViewById(R.id.total_price);

        // The strike-through flag is OR-ed into the existing paint flags so any flags already set
        // stay on.
        totalPrice.getPaint().setFlags(totalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        findViewById(R.id.action_pay).setOnClickListener(this);
        findViewById(R.id.action_postage).setOnClickListener(this);

        // An empty or missing list shows a toast and closes the screen before any view is filled
        // or any request is sent.
        goodList = (List<CartItem>) TransientStore.getInstance().take("goodList");
        if (goodList == null || goodList.size() <= 0) {
            ToastUtils.show("请至少选择一个商品");
            finish();
            // Returning here keeps renderGoods and the requests from running with no goods after
            // finish was called.
            return;
        }

        renderGoods();
        // The address is still null here, so the empty-address state shows until loadAddress or
        // the picker supplies one.
        refreshAddressView();

        loadAddress();

        loadUserPoint();

    }

    /**
     * Rebuilds the goods list from scratch and sums one price per item. For example, items priced
     * 12.5 and 17.5 give goodsPrice 30.0, and their original prices are summed the same way.
     */
    private void renderGoods() {
        goodContainer.removeAllViews();

        double price = 0;
        double originalPrice = 0;
        for (CartItem item : goodList) {
            // Inflated with no parent so the row can be added to goodContainer at the end of the
            // loop.
            View itemView = LayoutInflater.from(this).inflate(R.layout.item_order_good, null);

            ImageView image = (ImageView) itemView.findViewById(R.id.image);
            TextView title = (TextView) itemView.findViewById(R.id.title);
            TextView count = (TextView) itemView.findViewById(R.id.count);
            TextView priceView = (TextView) itemView.findViewById(R.id.price);
            TextView oldPriceView = (TextView) itemView.findViewById(R.id.old_price);

            oldPriceView.getPaint().setFlags(oldPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            ImageLoaderUtils.displayImage(item.goods.imgUrl, image, R.drawable.img_good_default);

            title.setText(item.goods.title);
            priceView.setText(ToastUtils.formatPrice(item.goods.price));
            oldPriceView.setText(ToastUtils.formatPrice(item.goods.originalPrice));

            price += item.goods.price;
            originalPrice += item.goods.originalPrice;

            goodContainer.addView(itemView);


        }

        // These sums exclude postage; showPostage adds the fee to these stored values each time,
        // not to the displayed totals.
        goodsPrice = price;
        goodsOriginalPrice = originalPrice;

        // Called last so the totals shown use the sums just stored.
        showPostage();
    }

    /**
     * Shows the postage choice and rebuilds both totals from the goods-only sums kept by
     * renderGoods, so toggling postage repeatedly never adds the fee twice. Paying with points
     * leaves postage out of both totals. Otherwise the fee is added to both the pay price and the
     * struck-through price: goods 30.0 plus a fee of 10.0 shows 40.0, and switching back to points
     * shows 30.0 again.
     */
    private void showPostage() {
        double price = goodsPrice;
        double originalPrice = goodsOriginalPrice;

        if (usePoints) {
            postagePrice.setText("使用" + ShopApplication.pointPay + "个幸运草包邮");
        } else {
            postagePrice.setText("默认快递 " + ToastUtils.formatPrice(ShopApplication.postage));
            price += ShopApplication.postage;
            originalPrice += ShopApplication.postage;
        }

        payPrice.setText(ToastUtils.formatPrice(price));
        totalPrice.setText(ToastUtils.formatPrice(originalPrice));
    }

    /**
     * Switches between two states by showing one view of each pair and hiding the other: the add
     * icon and empty hint, or the address icon and user details.
     */
    private void refreshAddressView() {
        if (address != null) {
            addressAddIcon.setVisibility(View.GONE);
            addressIcon.setVisibility(View.VISIBLE);
            addressEmpty.setVisibility(View.GONE);
            addressUserContainer.setVisibility(View.VISIBLE);

            addressUser.setText(address.userName);
            addressPhone.setText(address.mobile);
            addressLocation.setText(address.getFullAddress());
        } else {
            addressAddIcon.setVisibility(View.VISIBLE);
            addressIcon.setVisibility(View.GONE);
            addressEmpty.setVisibility(View.VISIBLE);
            addressUserContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Request code 101 is matched in onActivityResult to read the picked address.
            case R.id.address_container: {
                Intent intent = new Intent(this, AddressListActivity.class);
                intent.putExtra("action", AddressMode.PICK);
                startActivityForResult(intent, 101);
            }
            break;
            case R.id.action_postage: {
                Intent intent = new Intent(this, PostagePickActivity.class);
                // The current balance is handed to the picker. It is 0 until the points request
                // (requestCode == 1) has answered.
                intent.putExtra("balancePrice", pointBalance);
                startActivityForResult(intent, 102);
            }
            break;
            case R.id.action_pay: {
                submitOrder();
            }
            break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the share library first, so share returns reach it whatever
        // the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101 && resultCode == RESULT_OK) {
            // The picked address is read from TransientStore, not from the intent; if nothing is
            // stored there, the address becomes null and the empty state shows again.
            address = (Address) TransientStore.getInstance().take("addressData");
            refreshAddressView();
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            // If the picker sets no result extra, this defaults to true and points are chosen.
            usePoints = data.getBooleanExtra("result", true);
            showPostage();
        }
    }

    private void loadAddress() {
        RequestParams params = new RequestParams("findUserAddressApp.do");
        // Asks for page 0; callback uses only the first address in the returned list.
        params.put("page", "0");
        HttpRequestManager.sendRequestTask(this, params, 0, this);
    }

    private void loadUserPoint() {
        RequestParams params = new RequestParams("users.do");
        HttpRequestManager.sendRequestTask(this, params, 1, this);
    }

    private void submitOrder() {

        // An order needs an address, so nothing is sent until one is loaded or picked.
        if (address == null) {
            ToastUtils.show("请先选择收货地址");
            return;
        }

        // In this branch nothing is sent. One button starts the share flow and the other switches
        // to money postage; the user must tap pay again to resubmit.
        if (usePoints && pointBalance < 25) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage("幸运草数量不足，快去邀请好友吧");
            dialog.setNegativeButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareProductImage();
                }
            });
            dialog.setButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Switching to money postage updates the totals, and the dialog's other button
                    // leads into shareProductImage.
                    usePoints = false;
                    showPostage();
                }
            });
            dialog.show();
            return;
        }

        showLoading();

        RequestParams params = new RequestParams("addOrderApp.do");
        params.put("addressInfo", address.toAddressInfo());
        params.put("sendType", usePoints ? "POINT" : "MONEY");

        StringBuffer goodsIds = new StringBuffer();

        // Joins the ids with commas and no trailing comma, so items with ids 7 and 9 give "7,9".
        int index = 0;
        for (CartItem item : goodList) {
            if (index > 0) {
                goodsIds.append(",");
            }
            goodsIds.append(item.goods.id);
            index++;
        }
        params.put("goodsListIds", goodsIds.toString());

        HttpRequestManager.sendRequestTask(this, params, 2, this);

    }

    @Override
    public void callback(ResponseData data, int requestCode) {
        // Responses can arrive after the user has left the screen; touching views then is skipped.
        if (isFinishing()) {
            return;
        }
        // The requestCode values match the codes passed to sendRequestTask: 0 is address, 1 is
        // points and 2 is order submission.
        super.callback(data, requestCode);
        switch (requestCode) {
            case 0: {
                // A failed address request is ignored, and the address stays as it was.
                if (!data.isErrorCaught()) {
                    JSONObject jsonResult = data.getJsonResult();

                    JSONArray array = jsonResult.optJSONArray("data");

                    // Only the first entry is used; an empty or absent array leaves the address
                    // unchanged.
                    if (array != null && array.length() > 0) {
                        address = new Address(array.optJSONObject(0));
                        refreshAddressView();
                    }
                }
            }
            break;
            case 1: {

                if (!data.isErrorCaught()) {
                    JSONObject jsonResult = data.getJsonResult();
                    JSONObject userPoint = jsonResult.optJSONObject("userPoint");
                    // optInt yields 0 when "point" is absent. A missing "userPoint" object makes
                    // userPoint null and this call throws.
                    pointBalance = userPoint.optInt("point");
                    // Only the postage label is refreshed here; the totals do not depend on the
                    // balance.
                    if (usePoints) {
                        postagePrice.setText("使用" + ShopApplication.pointPay + "个幸运草包邮");
                    } else {
                        postagePrice.setText("默认快递 " + ToastUtils.formatPrice(ShopApplication.postage));
                    }
                }
            }
            break;
            case 2: {
                // On failure the message is shown and the screen stays open, so pay can be tapped
                // again.
                if (data.isErrorCaught()) {
                    ToastUtils.show(data.getErrorMessage());
                } else {
                    JSONObject jsonResult = data.getJsonResult();
                    String orderNo = jsonResult.optString("orderNo");
                    if (!TextUtils.isEmpty(orderNo)) {
                        Intent intent = new Intent(this, OrderDetailActivity.class);
                        intent.putExtra("orderNo", orderNo);
                        startActivity(intent);
                    } else {
                        ToastUtils.show("订单创建出现问题");
                    }
                    // The screen closes after any good answer, even one without an order number.
                    finish();
                }
            }
            break;
        }
    }

    /**
     * Reports the share outcome with a toast only; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

            ToastUtils.show("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            ToastUtils.show("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

            ToastUtils.show("分享取消");
        }
    };

    private void shareProductImage() {
        // 生成分享图片文件，成功后分享到微信
        showLoading();
        new ShareImageGenerator(this, new ShareImageGenerator.OnShareImageListener() {
            @Override
            public void onImageGenerated(File file) {
                // The loading indicator is hidden before the file is checked, so it goes away on
                // both success and failure.
                hideLoading();

                if (file != null) {
                    // The url is empty, so shareToWeixin takes its image branch.
                    shareToWeixin("分享有礼", "更多优惠等您咯", "", file);
                } else {
                    ToastUtils.show("生产分享图片失败");
                }
            }
        }).generate();
    }

    private void shareToWeixin(String title, String content, String url, File shareimg) {


        ShareAction shareAction = new ShareAction(this);

        shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        // With a url, a web link is shared with the image as its thumbnail; without one, the image
        // itself is the shared media.
        if (!TextUtils.isEmpty(url)) {
            UMWeb umWeb = new UMWeb(url);
            umWeb.setTitle(title);
            umWeb.setThumb(new UMImage(this, shareimg));
            umWeb.setDescription(content);
            shareAction.withMedia(umWeb);
        } else {
            UMImage image = new UMImage(this, shareimg);
            image.setTitle(title);
            image.setDescription(content);
            shareAction.withMedia(image);
        }

        // A non-empty content string is also sent as the share text.
        if (!TextUtils.isEmpty(content)) {
            shareAction.withText(content);
        }

        shareAction.setCallback(shareListener);

        shareAction.open();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The share library's state is saved along with the activity's.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the share library's hold on this activity once it is destroyed.
        UMShareAPI.get(this).release();
    }
}
