/*
 * A Robolectric test that reviews the good in the seeded order S0012, which is completed and
 * awaiting review. It opens the order detail, submits text through CommentEditActivity, then opens
 * a new detail to check the changed status and button, and finally queries the good's reviews on
 * the server and expects the new text at index 0.
 */
package com.norronor.freebuy.orders;

import android.view.View;
import android.widget.EditText;

import com.norronor.freebuy.R;
import com.norronor.freebuy.activity.CommentEditActivity;
import com.norronor.freebuy.activity.OrderDetailActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.norronor.freebuy.TestSupport.call;
import static com.norronor.freebuy.TestSupport.next;
import static com.norronor.freebuy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** J27: a received order's good is reviewed from the order detail; the review is stored and the order becomes 已评价. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Test
    public void reviewingAReceivedGoodMarksTheOrderReviewed() throws Exception {
        Shop.logInSeed();
        // detail is the package-visible helper from OrderDetailTest; it builds the activity for
        // the order number and settles.
        OrderDetailActivity detail = OrderDetailTest.detail("S0012");
        assertEquals("已完成，待评价", Shop.text(detail.getWindow().getDecorView(), R.id.order_status_text));
        assertEquals("评价", Shop.text(detail.getWindow().getDecorView(), R.id.action_good_comment));
        detail.findViewById(R.id.action_good_comment).performClick();
        CommentEditActivity edit = next(CommentEditActivity.class);
        View good = edit.findViewById(R.id.comment_good);
        assertEquals("洗衣液 2kg", Shop.text(good, R.id.name));
        ((EditText) good.findViewById(R.id.comment_content)).setText("洗得很干净");
        edit.findViewById(R.id.action_submit).performClick();
        waitFor(edit::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        // A new detail activity is built so the status is read again after the review, not taken
        // from the first screen.
        detail = OrderDetailTest.detail("S0012");
        assertEquals("已评价", Shop.text(detail.getWindow().getDecorView(), R.id.order_status_text));
        assertEquals("追评", Shop.text(detail.getWindow().getDecorView(), R.id.action_good_comment));
        // goodsId 9 is the good shown in S0012's detail, and its newest review is expected first.
        JSONArray reviews = call("queryPageGoodsCommentApp.do", "goodsId", "9", "page", "1").getJSONArray("goodsEvals");
        assertEquals("洗得很干净", reviews.getJSONObject(0).getString("content"));
    }
}
