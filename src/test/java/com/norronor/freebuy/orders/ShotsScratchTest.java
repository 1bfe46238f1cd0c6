package com.norronor.freebuy.orders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norronor.freebuy.R;
import com.norronor.freebuy.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static com.norronor.freebuy.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotsScratchTest {
    static void shot(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/orders-shots/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        Shop.logIn(Shop.call("userLogin.do", "cell", "13800000001", "loginPwd", "123456"));
        Activity a = Robolectric.buildActivity(CartActivity.class).setup().get();
        settle();
        a.findViewById(R.id.checked_all).performClick();
        shot(a.getWindow().getDecorView(), "cart");
        a.findViewById(R.id.action_computer).performClick();
        OrderConfirmActivity oc = next(OrderConfirmActivity.class);
        shot(oc.getWindow().getDecorView(), "confirm");
        oc.findViewById(R.id.action_postage).performClick();
        a = next(PostagePickActivity.class);
        shot(a.getWindow().getDecorView(), "postage");
        a = Robolectric.buildActivity(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderNo", "S0001")).setup().get();
        settle();
        shot(a.getWindow().getDecorView(), "detail1");
        a = Robolectric.buildActivity(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderNo", "S0004")).setup().get();
        settle();
        shot(a.getWindow().getDecorView(), "detail4");
        a.findViewById(R.id.action_good_comment).performClick();
        a = next(CommentEditActivity.class);
        shot(a.getWindow().getDecorView(), "comment");
        a = Robolectric.buildActivity(LogisticsActivity.class, new Intent(RuntimeEnvironment.getApplication(), LogisticsActivity.class).putExtra("LgoisticsNo", "SF1000000003").putExtra("logisticsCom", "sf")).setup().get();
        settle();
        shot(a.getWindow().getDecorView(), "logistics");
        a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        settle();
        shot(a.getWindow().getDecorView(), "orders");
        a = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        settle();
        shot(a.getWindow().getDecorView(), "addresses");
        a = Robolectric.buildActivity(AddressEditActivity.class).setup().get();
        a.findViewById(R.id.region).performClick();
        settle();
        shot(a.getWindow().getDecorView(), "edit");
        shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "city");
    }
}
