/*
 * Tests the good detail screen, opened with a goodId extra for goods with different numbers of
 * images, stock, purchase records and comments. open replaces the shared detail field, and the
 * helpers read visibility and text, click and wait for a toast, or capture what a click starts,
 * always on the screen opened last. Claims, shares and cart counts go to the TestSupport server
 * and come back, so each claiming test begins with TestSupport.freshUser to start from an empty
 * cart.
 */
package com.norronor.freebuy.goods;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.CartActivity;
import com.norronor.freebuy.activity.GoodCommentActivity;
import com.norronor.freebuy.activity.GoodDetailActivity;
import com.norronor.freebuy.activity.MainActivity;
import com.norronor.freebuy.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15-J18: a good's detail, claiming it into the cart, sharing it, and its comments. */
@RunWith(RobolectricTestRunner.class)
public class GoodDetailTest {
    /**
     * Replaced by every open call; earlier screens stay alive but are no longer checked.
     */
    private GoodDetailActivity detail;

    private void open(String goodId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("goodId", goodId);
        detail = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup().get();
        TestSupport.settle();
    }

    private int shown(int id) {
        return detail.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private void click(int id, String toast) {
        // Reset first, so an identical toast from an earlier click cannot end the wait; settle
        // then lets the screen update after the reply.
        ShadowToast.reset();
        detail.findViewById(id).performClick();
        TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.settle();
    }

    /**
     * Reads the queued intent without launching it; startedNext instead hands the launch to
     * TestSupport.next and returns the new screen.
     */
    private Intent started(int id) {
        detail.findViewById(id).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private <T extends Activity> T startedNext(int id, Class<T> type) {
        detail.findViewById(id).performClick();
        return TestSupport.next(type);
    }

    /**
     * Good 7 has four images; after jumping to page 2 the test waits for the carousel to move on
     * by itself, and it lands on page 3, the last.
     */
    @Test
    public void theCarouselMovesOnToTheLastOfFourImages() {
        open("7");
        ViewPager pager = detail.findViewById(R.id.detail_image_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        TestSupport.waitFor(() -> pager.getCurrentItem() != 2);
        assertEquals(3, pager.getCurrentItem());
    }

    /**
     * Good 2 has two images, so the indicator shows; the first claim shows the count badge at 1,
     * and a second claim is refused with the already-in-cart toast, leaving the count at 1.
     */
    @Test
    public void showsAGoodAndClaimingItRaisesTheCartCount() {
        TestSupport.freshUser();
        open("2");
        assertEquals("保温杯 500ml", text(R.id.title));
        assertEquals("￥19.90", text(R.id.price));
        assertEquals("￥89.00", text(R.id.old_price));
        assertTrue(text(R.id.storage).matches("剩余库存\\d+件"));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.detail_image_viewpager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, shown(R.id.detail_image_indicator));
        assertEquals(View.VISIBLE, shown(R.id.buy_records));
        assertEquals(View.GONE, shown(R.id.cart_count));

        click(R.id.action_buy, "购买成功！");
        assertEquals(View.VISIBLE, shown(R.id.cart_count));
        assertEquals("1", text(R.id.cart_count));

        click(R.id.action_buy, "该商品已在购物车中");
        assertEquals("1", text(R.id.cart_count));
    }

    /**
     * Good 4 has one image, no purchase records, no comments and no stock, so its indicator,
     * records and comment section are hidden and a claim only brings the sold-out toast.
     */
    @Test
    public void soldOutGoodWithOneImageAndNoRecordsCannotBeClaimed() {
        TestSupport.freshUser();
        open("4");
        assertEquals("手机支架", text(R.id.title));
        assertEquals(View.GONE, shown(R.id.detail_image_indicator));
        assertEquals(View.GONE, shown(R.id.buy_records));
        assertEquals(View.GONE, shown(R.id.detail_comment));
        click(R.id.action_buy, "该商品已抢光");
        assertEquals(View.GONE, shown(R.id.cart_count));
    }

    /**
     * Good 1's comment screen lists its comments, and its header shows a count of at least 1; good
     * 4's header has no count, and its empty view shows.
     */
    @Test
    public void allCommentsListsTheGoodsComments() {
        TestSupport.freshUser();
        open("1");
        assertEquals(View.VISIBLE, shown(R.id.detail_comment));
        Activity comments = startedNext(R.id.action_comment, GoodCommentActivity.class);
        List<String> texts = TestSupport.texts(comments.findViewById(R.id.fragment));
        assertTrue(texts.contains("毛巾很柔软。"));
        assertTrue(((TextView) comments.findViewById(R.id.comment_count)).getText().toString().matches("全部评价（[1-9]\\d*）"));

        open("4");
        comments = startedNext(R.id.action_comment, GoodCommentActivity.class);
        assertEquals("全部评价", ((TextView) comments.findViewById(R.id.comment_count)).getText().toString());
        assertEquals(View.VISIBLE, comments.findViewById(R.id.empty).getVisibility());
    }

    /**
     * Share reports success by toast; the service button opens WebViewActivity with
     * ShopApplication.customerServiceUrl; the cart and home buttons start their screens, and going
     * home also closes the detail screen.
     */
    @Test
    public void shareServiceCartAndHome() {
        TestSupport.freshUser();
        open("3");
        click(R.id.action_share, "分享成功");
        Intent web = started(R.id.action_kefu);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ShopApplication.customerServiceUrl, web.getStringExtra("url"));
        assertEquals(CartActivity.class.getName(), started(R.id.action_cart).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), started(R.id.action_home).getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }
}
