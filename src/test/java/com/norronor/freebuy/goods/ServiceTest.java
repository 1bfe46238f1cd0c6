/*
 * These tests cover WebViewActivity, which is started with a "name" extra and an optional "url"
 * extra, along with the KefuActivity hub, the FAQ list and the feedback form. The web tests check
 * that the page closes when the URL is missing or there is no network. They check that the title
 * follows the page's title and that the JavaScript bridge's back() closes the page. The hub test
 * sets ShopApplication.customerServiceUrl to PAGE first and then checks that the web screen loads
 * it. The FAQ and feedback tests settle or wait on the asynchronous replies before they assert.
 */
package com.norronor.freebuy.goods;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;

import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.FeedbackActivity;
import com.norronor.freebuy.activity.KefuActivity;
import com.norronor.freebuy.activity.QuestionActivity;
import com.norronor.freebuy.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19, J38, J39, J45 and feedback: the customer-service hub, the FAQ, in-app web pages and the feedback form. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * This is the page every web test loads, and the hub test uses it as the customer-service URL.
     */
    private static final String PAGE = "http://127.0.0.1:8765/kefu.html";

    /**
     * When url is null the "url" extra is left out altogether, and "name" supplies the title shown
     * before any page title arrives.
     */
    private WebViewActivity web(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("name", "客服");
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void webPageWithAnEmptyUrlCloses() {
        WebViewActivity web = web(null);
        // Both the toast and the finish happen within setup(), with no settling needed.
        assertEquals("链接地址不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }

    @Test
    public void webPageOfflineCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network info cleared, the shadowed ConnectivityManager reports no
        // connection for the next activity built.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebViewActivity web = web(PAGE);
        assertEquals(web.getString(R.string.error_no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }

    @Test
    public void webPageTakesThePageTitleAndAndroidBackCloses() {
        WebViewActivity web = web(PAGE);
        // The shadow records the last URL loaded and the clients installed on this web view, so
        // the test can read and call them.
        ShadowWebView view = shadowOf((WebView) web.findViewById(R.id.refresh_web));
        assertEquals(PAGE, view.getLastLoadedUrl());
        assertEquals("客服", web.getTitle().toString());
        // This calls the chrome client directly, as a loaded page would. A page title of
        // "在线客服-体验家" turns into the activity title "在线客服", dropping everything from the dash on.
        view.getWebChromeClient().onReceivedTitle((WebView) web.findViewById(R.id.refresh_web), "在线客服-体验家");
        assertEquals("在线客服", web.getTitle().toString());
        ((WebViewActivity.JsBridge) view.getJavascriptInterface("Android")).back();
        // The back() call on the bridge registered under the name "Android" is what finishes the
        // activity.
        assertTrue(web.isFinishing());
    }

    @Test
    public void hubOpensServiceFaqAndFeedback() {
        // The static URL must be set before the hub is built and clicked, because the web screen
        // opened from the hub loads this value.
        ShopApplication.customerServiceUrl = PAGE;
        KefuActivity kefu = Robolectric.buildActivity(KefuActivity.class).setup().get();
        kefu.findViewById(R.id.action_kefu).performClick();
        // The last loaded URL of the opened web view shows that the hub passed customerServiceUrl
        // through.
        assertEquals(PAGE, shadowOf((WebView) TestSupport.next(WebViewActivity.class).findViewById(R.id.refresh_web)).getLastLoadedUrl());
        kefu.findViewById(R.id.action_question).performClick();
        TestSupport.next(QuestionActivity.class);
        kefu.findViewById(R.id.action_feedback).performClick();
        TestSupport.next(FeedbackActivity.class);
    }

    @Test
    public void faqListsTheQuestionsAndLoadsTheNextPage() {
        TestSupport.server();
        QuestionActivity faq = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        TestSupport.settle();
        RecyclerView list = faq.findViewById(R.id.question_recycler);
        // Rows 0 and 1 are the first question and its answer.
        List<String> rows = TestSupport.texts(list);
        assertEquals("1.如何领取商品？", rows.get(0));
        assertEquals("选择商品加入购物车，提交订单并支付邮费即可。", rows.get(1));
        // Scrolling to position 9, the tenth row, and settling leaves the adapter with 12 rows, so
        // reaching that row fetched more.
        list.scrollToPosition(9);
        TestSupport.settle();
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void feedbackIsSentAndTheFormCloses() {
        TestSupport.freshUser();
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // A submit with empty content only toasts and leaves the form open.
        form.findViewById(R.id.action_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.feedback_content)).setText("希望多上新品");
        form.findViewById(R.id.action_submit).performClick();
        // The submit completes asynchronously, so the success toast is checked only once the form
        // is finishing.
        TestSupport.waitFor(form::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }
}
