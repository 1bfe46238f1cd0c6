/*
 * Robolectric tests for the address list and editor. The first test adds an address through the
 * region wheel picker, adds a second one through Shop.addAddress, moves the default, edits one and
 * deletes it, and checks the result on the server. The second test opens the list from order
 * confirmation in picking mode and passes the chosen address back by hand. save and rows are
 * shared helpers: one waits for the editor to close, the other reads the list's texts.
 */
package com.norronor.freebuy.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.norronor.freebuy.R;
import com.norronor.freebuy.activity.AddressEditActivity;
import com.norronor.freebuy.activity.AddressListActivity;
import com.norronor.freebuy.activity.OrderConfirmActivity;
import com.norronor.freebuy.widget.wheelview.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.norronor.freebuy.TestSupport.call;
import static com.norronor.freebuy.TestSupport.next;
import static com.norronor.freebuy.TestSupport.settle;
import static com.norronor.freebuy.TestSupport.texts;
import static com.norronor.freebuy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28/J29: add an address (province wheels from cities.json), make another the default, edit and delete one, and pick one at check-out. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * save relies on the editor finishing after a save. waitFor blocks until isFinishing, and the
     * toast check that follows fails the test if the save did not succeed.
     */
    private static void save(AddressEditActivity edit) {
        edit.findViewById(R.id.action_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals("保存地址成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The window's texts are read in order and the first one is dropped, so in these tests get(0)
     * is the name in the top row. An empty window would make subList(1, 0) throw.
     */
    private static List<String> rows(Activity list) {
        List<String> texts = texts(list.getWindow().getDecorView());
        return texts.subList(1, texts.size());
    }

    @Test
    public void addsWithTheCityWheelsThenSetsTheDefaultAndEdits() throws Exception {
        Shop.logInFresh();
        ActivityController<AddressListActivity> controller = Robolectric.buildActivity(AddressListActivity.class).setup();
        settle();
        AddressListActivity list = controller.get();
        assertEquals("收货地址", Shop.text(list.getWindow().getDecorView(), R.id.toolbar_title));
        list.findViewById(R.id.action_add).performClick();
        AddressEditActivity edit = next(AddressEditActivity.class);
        edit.findViewById(R.id.region).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView province = (WheelView) picker.findViewById(R.id.province);
        // A touch drag is started on the wheel before province index 1 is selected, as a user's
        // swipe would. The test expects that confirmed choice to produce the region 广东省 广州市 天河区.
        province.onScrollStateChanged(province, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        province.setSelection(1);
        picker.findViewById(R.id.confirm).performClick();
        assertEquals("广东省 广州市 天河区", Shop.text(edit.getWindow().getDecorView(), R.id.region));
        ((EditText) edit.findViewById(R.id.name)).setText("韩梅梅");
        ((EditText) edit.findViewById(R.id.phone)).setText("13900000001");
        ((EditText) edit.findViewById(R.id.detail_address)).setText("天河路 1 号");
        save(edit);
        // The second address is added through Shop.addAddress and not through the UI. Pausing and
        // resuming the list gives it the point at which the test expects both rows to appear.
        Shop.addAddress("李雷", "文三路 9 号");
        controller.pause().resume();
        settle();
        // The address added first is the default: it is the top row, and its set-default button
        // reads 默认地址.
        assertEquals("韩梅梅", rows(list).get(0));
        assertEquals("默认地址", Shop.text(Shop.inRow(list.getWindow().getDecorView(), "韩梅梅", R.id.item_address, R.id.item_address), R.id.action_set_default));

        // inRow finds the set-default button in 李雷's row. After the success toast, 李雷 must move to
        // the top and carry the default label.
        Shop.inRow(list.getWindow().getDecorView(), "李雷", R.id.item_address, R.id.action_set_default).performClick();
        waitFor(() -> "设置默认地址成功".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals("李雷", rows(list).get(0));
        assertEquals("默认地址", Shop.text(Shop.inRow(list.getWindow().getDecorView(), "李雷", R.id.item_address, R.id.item_address), R.id.action_set_default));

        // Passing item_address twice targets the row itself, and tapping it opens the editor
        // already filled in.
        Shop.inRow(list.getWindow().getDecorView(), "韩梅梅", R.id.item_address, R.id.item_address).performClick();
        edit = next(AddressEditActivity.class);
        assertEquals("天河路 1 号", Shop.text(edit.getWindow().getDecorView(), R.id.detail_address));
        ((EditText) edit.findViewById(R.id.detail_address)).setText("天河路 2 号");
        save(edit);
        controller.pause().resume();
        settle();
        // A row shows the region and the detail joined by a space, so the edited detail appears in
        // that combined line.
        assertTrue(rows(list).contains("广东省 广州市 天河区 天河路 2 号"));

        Shop.inRow(list.getWindow().getDecorView(), "韩梅梅", R.id.item_address, R.id.action_delete).performClick();
        waitFor(() -> "删除地址成功".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertFalse(rows(list).contains("韩梅梅"));
        // One address is left on the server, which shows the delete reached the server and did not
        // only remove the row from the list.
        assertEquals(1, call("findUserAddressApp.do", "page", "1").getJSONArray("data").length());
    }

    @Test
    public void checkOutPicksAnotherAddressFromTheList() throws Exception {
        Shop.logInFresh();
        Shop.addAddress("韩梅梅", "文三路 9 号");
        Shop.addAddress("李雷", "文三路 10 号");
        call("addShopCartApp.do", "goodsId", "6");
        // The confirmation opens with 韩梅梅, the address added first, before any pick is made.
        OrderConfirmActivity confirm = Shop.confirmFromCart();
        assertEquals("韩梅梅", Shop.text(confirm.getWindow().getDecorView(), R.id.address_user));
        confirm.findViewById(R.id.address_container).performClick();
        // The list is built from the intent the confirmation started, so it opens in picking mode:
        // its title changes and no row has action_container controls.
        Intent pick = shadowOf(confirm).getNextStartedActivity();
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
        settle();
        View root = list.getWindow().getDecorView();
        assertEquals("选择收货地址", Shop.text(root, R.id.toolbar_title));
        assertTrue(Shop.views(root, R.id.action_container).isEmpty());
        Shop.inRow(root, "李雷", R.id.item_address, R.id.item_address).performClick();
        assertTrue(list.isFinishing());
        // Robolectric does not pass results between activities built separately, so the list's
        // result code and intent are handed back to the confirmation by hand.
        shadowOf(confirm).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("李雷", Shop.text(confirm.getWindow().getDecorView(), R.id.address_user));
        assertEquals("浙江省 杭州市 西湖区 文三路 10 号", Shop.text(confirm.getWindow().getDecorView(), R.id.address_location));
    }
}
