/*
 * Shows one product. The product id is taken from the launching intent, then loadData asks for the
 * product detail (request code 0) and the cart count (code 6), and callback draws the replies into
 * a banner carousel, prices, stock, buy records, comments and a cart badge. The buy button sends
 * an add-to-cart request (code 2); when it succeeds, both requests run again. The carousel is
 * driven by a daemon java.util.Timer whose task posts page changes to the pager on the UI thread.
 * Sharing uses the Umeng share API, which needs this activity's save-state, activity-result and
 * destroy hooks passed on to it.
 */
package com.norronor.freebuy.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.norronor.freebuy.adapter.BannerPagerAdapter;
import com.norronor.freebuy.adapter.BuyerRecordAdapter;
import com.norronor.freebuy.adapter.CommentAdapter;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.crash.ActivityStack;
import com.norronor.freebuy.model.BuyRecord;
import com.norronor.freebuy.model.GoodComment;
import com.norronor.freebuy.model.GoodDetail;
import com.norronor.freebuy.utils.ImageLoaderUtils;
import com.norronor.freebuy.utils.ShareImageGenerator;
import com.norronor.freebuy.utils.ToastUtils;
import com.norronor.freebuy.widget.viewpager.AutoScrollViewPager;
import com.norronor.freebuy.widget.viewpager.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 商品详情
 */
public class GoodDetailActivity extends BaseActivity {
    private String goodId;

    /**
     * Holds the most recently parsed detail reply; it is replaced each time request 0 succeeds.
     */
    private GoodDetail goodDetail;

    private AutoScrollViewPager imageViewPager;
    private BannerPagerAdapter imageAdapter;
    private CirclePageIndicator imageIndicator;

    private TextView titleView;
    private TextView priceView;
    private TextView oldPriceView;
    private TextView storageView;
    private TextView saleCountView;

    private RecyclerView buyRecordsView;

    private TextView commentCountView;
    private View commentContainer;
    private RecyclerView commentRecycler;

    private TextView cartCountView;

    /**
     * Only turns share results into toasts; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtils.showToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtils.showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtils.showToast("分享取消");
        }
    };

    /**
     * Registered through the image indicator in onCreate. Each time a page is reported as
     * selected, the carousel timer restarts, so the next automatic move comes a full 5 s after
     * that change.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            startCarousel();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * If url is non-empty, shares a web link with the image as its thumbnail; otherwise shares the
     * image itself with title and description. The only caller passes "", so the image branch is
     * taken.
     */
    private void share(String title, String text, String url, File image) {
        ShareAction shareAction = new ShareAction(this);
        shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
        if (!TextUtils.isEmpty(url)) {
            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            web.setThumb(new UMImage(this, image));
            web.setDescription(text);
            shareAction.withMedia(web);
        } else {
            UMImage news = new UMImage(this, image);
            news.setTitle(title);
            news.setDescription(text);
            shareAction.withMedia(news);
        }
        // Plain text is attached only when it is non-empty.
        if (!TextUtils.isEmpty(text))
            shareAction.withText(text);
        shareAction.setCallback(shareListener);
        shareAction.open();
    }

    /**
     * Builds one ImageView per URL and gives them to the pager adapter. A null list leaves the
     * pager and indicator untouched.
     */
    private void setupBanners(List<String> images) {
        if (images != null) {
            List<View> imageViews = new ArrayList<View>();
            for (int i = 0; i < images.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setId(R.id.home_top_banner);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Shows the img_banner drawable until the remote image has loaded.
                ImageLoaderUtils.displayImage(images.get(i), imageView, R.drawable.img_banner);
                imageViews.add(imageView);
            }
            imageAdapter.setViews(imageViews);
            // Goes back to the first page and restarts the timer, so a reload begins from image 0.
            imageViewPager.setCurrentItem(0);
            startCarousel();
            // Dots appear only with two or more images; one image, or an empty list, hides the
            // indicator.
            if (imageViews.size() > 1)
                imageIndicator.setViewPager(imageViewPager);
            else
                imageIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * When the intent carries a data URI, the id is read from the "id" extra; otherwise it is read
     * from "goodId". Either way it may be null if that extra is missing.
     */
    private void initGoodId() {
        if (getIntent().getData() != null) {
            goodId = getIntent().getStringExtra("id");
        } else {
            goodId = getIntent().getStringExtra("goodId");
        }
    }

    /**
     * Request code 2 sends the reply to case 2 in callback.
     */
    private void addToCart() {
        RequestParams rp = new RequestParams("addShopCartApp.do");
        rp.put("goodsId", goodId);
        HttpRequestManager.sendRequestTask(this, rp, 2, this);
    }

    /**
     * Replaced on every startCarousel and cancelled in onDestroy.
     */
    private Timer carouselTimer;

    private void startCarousel() {
        // Cancelling the old timer first keeps only one timer advancing pages.
        if (carouselTimer != null)
            carouselTimer.cancel();
        // The true argument makes the timer's thread a daemon, so it does not keep the process
        // alive.
        carouselTimer = new Timer(true);
        // First advance after 5000 ms, then one every 5000 ms.
        carouselTimer.schedule(new CarouselTask(), 5000, 5000);
    }

    class CarouselTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the timer thread; posting moves the page change onto the UI thread,
            // where the view may be changed.
            imageViewPager.post(new Runnable() {
                @Override
                public void run() {
                    // With 3 images and page 2 showing, the next index is 3, which is not below
                    // the count of 3, so the pager goes back to 0.
                    int currentPage = imageViewPager.getCurrentItem();
                    // Wraps to the first page once the next index reaches the number of images.
                    int childCount = imageViewPager.getAdapter().getCount();
                    currentPage++;
                    if (currentPage >= childCount)
                        currentPage = 0;
                    imageViewPager.setCurrentItem(currentPage);
                }
            });
        }
    }

    /**
     * Expects buyRecords and goodsEvals to be non-null, because showBuyRecords and showComments
     * call size() on them.
     */
    public void showGoodDetail(GoodDetail goodDetail) {
        setupBanners(goodDetail.imgUrls);

        titleView.setText(goodDetail.title);
        // The large price is backAmount; orderAmount goes to the view that onCreate draws with
        // strike-through text.
        priceView.setText(ToastUtils.formatPrice(goodDetail.backAmount));
        oldPriceView.setText(ToastUtils.formatPrice(goodDetail.orderAmount));

        storageView.setText("剩余库存" + goodDetail.remainder + "件");
        saleCountView.setText("已领" + goodDetail.sallNum + "件");

        showBuyRecords(goodDetail.buyRecords);

        commentCountView.setText("商品评价（ " + goodDetail.countGoodsEval + " ）");
        showComments(goodDetail.goodsEvals);
    }

    /**
     * Makes a new adapter on every call. An empty list hides the whole comment section, including
     * its heading container.
     */
    public void showComments(List<GoodComment> comments) {
        if (comments.size() > 0) {
            commentContainer.setVisibility(View.VISIBLE);
            CommentAdapter commentAdapter = new CommentAdapter(this);
            commentRecycler.setAdapter(commentAdapter);
            commentAdapter.setData(comments);
        } else {
            commentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as showComments: a fresh adapter when there are records, and the list hidden
     * when there are none.
     */
    public void showBuyRecords(List<BuyRecord> buyRecords) {
        if (buyRecords.size() > 0) {
            buyRecordsView.setVisibility(View.VISIBLE);
            BuyerRecordAdapter buyerRecordAdapter = new BuyerRecordAdapter(this);
            buyRecordsView.setAdapter(buyerRecordAdapter);
            buyerRecordAdapter.setData(buyRecords);
        } else {
            buyRecordsView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends each reply to its handler by request code: 0 is detail, 2 is add-to-cart, 6 is cart
     * count. A failed cart-count reply is ignored without a message.
     */
    @Override
    public void callback(ResponseData data, int requestCode) {
        super.callback(data, requestCode);
        switch (requestCode) {
            case 0: {
                if (data.isErrorCaught())
                    ToastUtils.showToast(data.getErrorMessage());
                else {
                    // The product fields sit under the "data" object of the JSON reply.
                    JSONObject jsonObject = data.getJsonResult().optJSONObject("data");
                    goodDetail = new GoodDetail(jsonObject);
                    showGoodDetail(goodDetail);
                }
                break;
            }
            case 2: {
                if (data.isErrorCaught())
                    ToastUtils.showToast(data.getErrorMessage());
                else {
                    ToastUtils.showToast("购买成功！");
                    // Runs both requests again so the stock, sold count and cart badge reflect the
                    // new item.
                    loadData();
                }
                break;
            }
            case 6: {
                if (!data.isErrorCaught()) {
                    // optInt gives 0 when "cartCount" is missing, and 0 hides the badge.
                    int cartCount = data.getJsonResult().optInt("cartCount");
                    if (cartCount > 0) {
                        cartCountView.setVisibility(View.VISIBLE);
                        cartCountView.setText("" + cartCount);
                    } else {
                        cartCountView.setVisibility(View.GONE);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        // When offline, no request is sent and the screen keeps what it already shows.
        if (ToastUtils.isNetworkAvailable(this)) {
            RequestParams rp = new RequestParams("queryGoodsInfoApp.do");
            rp.put("goodsId", goodId);
            HttpRequestManager.sendRequestTask(this, rp, 0, this);

            RequestParams rp2 = new RequestParams("countCart.do");
            HttpRequestManager.sendRequestTask(this, rp2, 6, this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Umeng needs the saved state to restore its share session.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_detail);

        imageViewPager = (AutoScrollViewPager) findViewById(R.id.detail_image_viewpager);
        imageIndicator = (CirclePageIndicator) findViewById(R.id.detail_image_indicator);
        imageIndicator.setOnPageChangeListener(pageChangeListener);
        imageAdapter = new BannerPagerAdapter(this);
        imageViewPager.setAdapter(imageAdapter);

        titleView = (TextView) findViewById(R.id.title);

        priceView = (TextView) findViewById(R.id.price);
        oldPriceView = (TextView) findViewById(R.id.old_price);
        // Adds the strike-through flag and keeps the paint's other flags.
        oldPriceView.getPaint().setFlags(oldPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        storageView = (TextView) findViewById(R.id.storage);
        saleCountView = (TextView) findViewById(R.id.sale_count);

        buyRecordsView = (RecyclerView) findViewById(R.id.buy_records);

        commentContainer = findViewById(R.id.detail_comment);
        commentCountView = (TextView) findViewById(R.id.comment_count);
        commentRecycler = (RecyclerView) findViewById(R.id.detail_comment_recycler);
        commentRecycler.setLayoutManager(new LinearLayoutManager(this));
        commentRecycler.setNestedScrollingEnabled(false);

        cartCountView = (TextView) findViewById(R.id.cart_count);

        findViewById(R.id.action_buy).setOnClickListener(this);
        findViewById(R.id.action_cart).setOnClickListener(this);
        findViewById(R.id.action_kefu).setOnClickListener(this);
        findViewById(R.id.action_home).setOnClickListener(this);
        findViewById(R.id.action_share).setOnClickListener(this);
        findViewById(R.id.action_comment).setOnClickListener(this);

        // The id must be set before loadData puts it into the requests.
        initGoodId();

        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so Umeng can deliver share callbacks that come back through an
        // activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_kefu: {
                Intent webIntent = new Intent(this, WebViewActivity.class);
                webIntent.putExtra("url", ShopApplication.customerServiceUrl);
                startActivity(webIntent);
                break;
            }
            case R.id.action_home: {
                // Closes every activity on the stack before opening MainActivity, so home becomes
                // the only screen.
                ActivityStack.finishAll();
                startActivity(new Intent(this, MainActivity.class));
                break;
            }
            case R.id.action_cart: {
                startActivity(new Intent(this, CartActivity.class));
                break;
            }
            case R.id.action_buy: {
                addToCart();
                break;
            }
            case R.id.action_share: {
                // The loading indicator stays up while the share image is made; the listener hides
                // it whether or not a file came back.
                showLoading();
                new ShareImageGenerator(this, new ShareImageGenerator.OnShareImageListener() {
                    @Override
                    public void onImageGenerated(File image) {
                        hideLoading();
                        if (image != null)
                            share("分享有礼", "更多优惠等您咯", "", image);
                        else
                            ToastUtils.showToast("生产分享图片失败");
                    }
                }).generate();
                break;
            }
            case R.id.action_comment: {
                Intent commentIntent = new Intent(this, GoodCommentActivity.class);
                // GoodCommentActivity hands this extra to its fragment as an argument.
                commentIntent.putExtra("goodId", goodId);
                startActivity(commentIntent);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops tasks that would post page changes to a destroyed pager.
        UMShareAPI.get(this).release();
        if (carouselTimer != null)
            carouselTimer.cancel();
    }
}
