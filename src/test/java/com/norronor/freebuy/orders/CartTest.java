/*
 * Robolectric tests for the cart screen. The first test reads the seeded account's cart (four
 * valid goods, then a 失效商品 header and a withdrawn good) and checks selection against the
 * three-item limit, the totals, and delete behind a confirmation dialog. The second test checks
 * the two check-out guards: with nothing selected a toast appears and nothing starts, and without
 * a userId a new cart shows the logged-out prompt and starts LoginActivity. The tall-screen
 * qualifier gives the lists more height to lay out rows.
 */
package com.norronor.freebuy.orders;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.activity.CartActivity;
import com.norronor.freebuy.activity.LoginActivity;
import com.norronor.freebuy.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.norronor.freebuy.TestSupport.settle;
import static com.norronor.freebuy.TestSupport.texts;
import static com.norronor.freebuy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: the cart (valid goods, a header, the withdrawn ones), selection within maxNum, totals and delete; the check-out guards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CartTest {

    /**
     * Finds the checkbox inside the item_cart row that contains the given title text.
     */
    private static CheckBox check(View root, String title) {
        return (CheckBox) Shop.inRow(root, title, R.id.item_cart, R.id.check);
    }

    @Test
    public void selectsWithinMaxNumTotalsAndDeletesAfterAsking() {
        Shop.logInSeed();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        settle();
        View root = cart.getWindow().getDecorView();
        List<String> titles = new ArrayList<>();
        for (View title : Shop.views(root, R.id.title)) {
            titles.add(((TextView) title).getText().toString());
        }
        // Valid goods come first in order, and the withdrawn good is last.
        assertEquals(Arrays.asList("纯棉毛巾三条装", "保温杯 500ml", "抽纸 10 包", "数据线", "已下架的水杯"), titles);
        // The header text sits directly before the withdrawn good's title in the window's text
        // order.
        assertEquals(texts(root).indexOf("已下架的水杯") - 1, texts(root).indexOf("失效商品"));
        // A withdrawn good's checkbox is invisible, so it cannot be selected or counted.
        assertEquals(View.INVISIBLE, check(root, "已下架的水杯").getVisibility());
        assertEquals("最多可选3件，还可选3件", Shop.text(root, R.id.total_count));

        // Selecting all picks only up to the limit: with four valid goods and a limit of 3, none
        // remain, so the click on 数据线 leaves it unchecked and the total stays at 34.80.
        cart.findViewById(R.id.checked_all).performClick();
        assertEquals("￥34.80", Shop.text(root, R.id.total_price));
        assertEquals("最多可选3件，还可选0件", Shop.text(root, R.id.total_count));
        check(root, "数据线").performClick();
        assertFalse(check(root, "数据线").isChecked());
        assertEquals("￥34.80", Shop.text(root, R.id.total_price));

        // Unchecking the towel frees one slot, so 数据线 can now be checked. The total drops from
        // 34.80 to 25.90, so 数据线 costs 8.90 less than the towel.
        check(root, "纯棉毛巾三条装").performClick();
        assertEquals("最多可选3件，还可选1件", Shop.text(root, R.id.total_count));
        check(root, "数据线").performClick();
        assertTrue(check(root, "数据线").isChecked());
        assertEquals("￥25.90", Shop.text(root, R.id.total_price));

        // Delete first shows a dialog, and only action_done sends the removal. Afterwards only the
        // deleted good is gone.
        Shop.inRow(root, "数据线", R.id.item_cart, R.id.action_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该件商品挺抢手的，确定要删除吗？", Shop.text(dialog.getWindow().getDecorView(), R.id.message));
        dialog.findViewById(R.id.action_done).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertFalse(texts(root).contains("数据线"));
        assertTrue(texts(root).contains("抽纸 10 包"));
    }

    @Test
    public void checkOutNeedsAChosenGoodAndALogin() {
        Shop.logInSeed();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        settle();
        // Starts queued during setup are cleared, so the assertNull below only sees starts caused
        // by the check-out click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        cart.findViewById(R.id.action_computer).performClick();
        assertEquals("请至少选择一个商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Removing userId and building a new cart shows the logged-out state, which prompts and
        // starts LoginActivity.
        PreferenceUtils.remove("userId");
        cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        settle();
        assertTrue(texts(cart.getWindow().getDecorView()).contains("还没有登录呢~~先去登录吧"));
        assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }
}
