package com.norronor.freebuy.goods;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreGoodsTest {
    static void png(android.app.Activity a, String name) throws Exception {
        View screen = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/goods-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void explore() throws Exception {
        TestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.action_login).performClick();
        TestSupport.waitFor(() -> login.isFinishing());
        MainActivity main = TestSupport.next(MainActivity.class);
        System.out.println("MAIN " + TestSupport.texts(main.getWindow().getDecorView()));
        png(main, "home");
        android.support.v7.widget.RecyclerView grid = main.findViewById(R.id.good_recycler);
        System.out.println("grid count " + grid.getAdapter().getItemCount() + " children " + grid.getChildCount() + " h " + grid.getHeight());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        TestSupport.settle();
        System.out.println("grid count " + grid.getAdapter().getItemCount() + " children " + grid.getChildCount() + " h " + grid.getHeight());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        TestSupport.settle();
        System.out.println("grid count " + grid.getAdapter().getItemCount() + " children " + grid.getChildCount() + " h " + grid.getHeight());
        System.out.println("cache " + com.norronor.freebuy.utils.PreferenceUtils.getString2("homeGoodData").length());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("goodId", "1");
        GoodDetailActivity d = Robolectric.buildActivity(GoodDetailActivity.class, i).setup().get();
        TestSupport.settle();
        System.out.println("DETAIL " + TestSupport.texts(d.getWindow().getDecorView()));
        png(d, "detail");
        d.findViewById(R.id.action_share).performClick();
        TestSupport.settle();
        System.out.println("share toast " + ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.action_comment).performClick();
        GoodCommentActivity c = TestSupport.next(GoodCommentActivity.class);
        System.out.println("COMMENTS " + TestSupport.texts(c.getWindow().getDecorView()));
        png(c, "comments");
        d.findViewById(R.id.action_cart).performClick();
        CartActivity cart = TestSupport.next(CartActivity.class);
        System.out.println("CART " + TestSupport.texts(cart.getWindow().getDecorView()));
        d.findViewById(R.id.action_kefu).performClick();
        WebViewActivity w = TestSupport.next(WebViewActivity.class);
        System.out.println("WEB " + TestSupport.texts(w.getWindow().getDecorView()) + " finishing " + w.isFinishing());
        KefuActivity k = Robolectric.buildActivity(KefuActivity.class).setup().get();
        png(k, "kefu");
        k.findViewById(R.id.action_question).performClick();
        QuestionActivity q = TestSupport.next(QuestionActivity.class);
        System.out.println("FAQ " + TestSupport.texts(q.getWindow().getDecorView()));
        png(q, "faq");
        k.findViewById(R.id.action_feedback).performClick();
        FeedbackActivity f = TestSupport.next(FeedbackActivity.class);
        png(f, "feedback");
        System.out.println("FEED " + TestSupport.texts(f.getWindow().getDecorView()));
    }
}
