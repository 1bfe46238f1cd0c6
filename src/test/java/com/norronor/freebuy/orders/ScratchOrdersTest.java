package com.norronor.freebuy.orders;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowToast;

import static com.norronor.freebuy.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchOrdersTest {
    static MainActivity newUser() {
        server();
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, phone);
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) r.findViewById(R.id.phone)).setText(phone);
        ((EditText) r.findViewById(R.id.password)).setText("123456");
        r.findViewById(R.id.action_obtain_phone_code).performClick();
        waitFor(() -> server().lastSmsCode(phone) != null);
        ((EditText) r.findViewById(R.id.phone_code)).setText(server().lastSmsCode(phone));
        r.findViewById(R.id.action_register).performClick();
        waitFor(r::isFinishing);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        return next(MainActivity.class);
    }

    static void buy(int goodsId) {
        GoodDetailActivity g = Robolectric.buildActivity(GoodDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("goodId", "" + goodsId)).setup().get();
        settle();
        g.findViewById(R.id.action_buy).performClick();
        settle();
        System.out.println("BUY " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void explore2() {
        server();
        com.norronor.freebuy.utils.PreferenceUtils.putString("userId", "10001");
        OrderDetailActivity od = Robolectric.buildActivity(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderNo", "S0003")).setup().get();
        settle();
        System.out.println("D3 " + texts(od.getWindow().getDecorView()));
        od.findViewById(R.id.action_logistics).performClick();
        LogisticsActivity la = next(LogisticsActivity.class);
        System.out.println("LOG " + texts(la.getWindow().getDecorView()) + " " + ShadowToast.getTextOfLatestToast());
        OrderDetailActivity od4 = Robolectric.buildActivity(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderNo", "S0004")).setup().get();
        settle();
        System.out.println("D4 " + texts(od4.getWindow().getDecorView()));
        views(od4.getWindow().getDecorView(), R.id.action_good_comment).get(0).performClick();
        CommentEditActivity ce = next(CommentEditActivity.class);
        System.out.println("CE " + texts(ce.getWindow().getDecorView()));
        ((EditText) ce.findViewById(R.id.comment_content)).setText("很好用");
        ce.findViewById(R.id.action_submit).performClick();
        waitFor(ce::isFinishing);
        System.out.println("CE2 " + ShadowToast.getTextOfLatestToast());
        OrderActivity oa = Robolectric.buildActivity(OrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("indexPage", 3)).setup().get();
        settle();
        System.out.println("OA3 " + texts(oa.getWindow().getDecorView()));
        OrderDetailActivity od5 = Robolectric.buildActivity(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderNo", "S0004")).setup().get();
        settle();
        System.out.println("D4b " + texts(od5.getWindow().getDecorView()));
        CartActivity ca = Robolectric.buildActivity(CartActivity.class).setup().get();
        settle();
        System.out.println("CART10001 " + texts(ca.getWindow().getDecorView()));
    }

    public void explore() {
        MainActivity main = newUser();
        System.out.println("MAIN " + texts(main.getWindow().getDecorView()));
        buy(1);
        buy(2);
        buy(6);
        buy(10);
        main.findViewById(R.id.tab_cart).performClick();
        settle();
        View root = main.getWindow().getDecorView();
        System.out.println("CART " + texts(root));
        main.findViewById(R.id.checked_all).performClick();
        settle();
        System.out.println("CART ALL " + texts(root));
        main.findViewById(R.id.action_computer).performClick();
        OrderConfirmActivity oc = next(OrderConfirmActivity.class);
        System.out.println("CONFIRM " + texts(oc.getWindow().getDecorView()));
        oc.findViewById(R.id.action_pay).performClick();
        System.out.println("PAY " + ShadowToast.getTextOfLatestToast());
        oc.findViewById(R.id.address_container).performClick();
        org.robolectric.android.controller.ActivityController<AddressListActivity> alc = Robolectric.buildActivity(AddressListActivity.class, org.robolectric.Shadows.shadowOf(oc).getNextStartedActivityForResult().intent).setup();
        settle();
        AddressListActivity al = alc.get();
        System.out.println("ALIST " + texts(al.getWindow().getDecorView()));
        al.findViewById(R.id.action_add).performClick();
        AddressEditActivity ae = next(AddressEditActivity.class);
        System.out.println("AEDIT " + texts(ae.getWindow().getDecorView()));
        ae.findViewById(R.id.region).performClick();
        settle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("CITY " + texts(d.getWindow().getDecorView()));
        d.findViewById(R.id.confirm).performClick();
        ((EditText) ae.findViewById(R.id.name)).setText("李雷");
        ((EditText) ae.findViewById(R.id.phone)).setText("13900000000");
        ((EditText) ae.findViewById(R.id.detail_address)).setText("人民路 1 号");
        System.out.println("AEDIT2 " + texts(ae.getWindow().getDecorView()));
        ae.findViewById(R.id.action_save).performClick();
        waitFor(ae::isFinishing);
        System.out.println("SAVE " + ShadowToast.getTextOfLatestToast());
        org.robolectric.Shadows.shadowOf(al).getNextStartedActivity();
        alc.pause().resume();
        settle();
        System.out.println("ALIST2 " + texts(al.getWindow().getDecorView()));
        views(al.getWindow().getDecorView(), R.id.item_address).get(0).performClick();
        System.out.println("PICKED " + al.isFinishing() + " " + org.robolectric.Shadows.shadowOf(al).getResultCode());
        org.robolectric.Shadows.shadowOf(oc).receiveResult(new Intent(oc, AddressListActivity.class), Activity.RESULT_OK, null);
        System.out.println("CONFIRM2 " + texts(oc.getWindow().getDecorView()));
        oc.findViewById(R.id.action_postage).performClick();
        Intent pi = org.robolectric.Shadows.shadowOf(oc).getNextStartedActivityForResult().intent;
        PostagePickActivity pp = Robolectric.buildActivity(PostagePickActivity.class, pi).setup().get();
        System.out.println("POSTAGE " + texts(pp.getWindow().getDecorView()));
        pp.findViewById(R.id.action_balance).performClick();
        pp.findViewById(R.id.action_submit).performClick();
        org.robolectric.Shadows.shadowOf(oc).receiveResult(pi, org.robolectric.Shadows.shadowOf(pp).getResultCode(), org.robolectric.Shadows.shadowOf(pp).getResultIntent());
        System.out.println("CONFIRM3 " + texts(oc.getWindow().getDecorView()));
        oc.findViewById(R.id.action_pay).performClick();
        settle();
        android.app.Dialog md = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + md.isShowing() + texts(md.getWindow().getDecorView()));
        md.findViewById(R.id.action_cancel).performClick();
        settle();
        System.out.println("SHARE " + ShadowToast.getTextOfLatestToast());
        oc.findViewById(R.id.action_postage).performClick();
        pi = org.robolectric.Shadows.shadowOf(oc).getNextStartedActivityForResult().intent;
        pp = Robolectric.buildActivity(PostagePickActivity.class, pi).setup().get();
        pp.findViewById(R.id.action_postage).performClick();
        pp.findViewById(R.id.action_submit).performClick();
        org.robolectric.Shadows.shadowOf(oc).receiveResult(pi, org.robolectric.Shadows.shadowOf(pp).getResultCode(), org.robolectric.Shadows.shadowOf(pp).getResultIntent());
        System.out.println("CONFIRM4 " + texts(oc.getWindow().getDecorView()));
        oc.findViewById(R.id.action_pay).performClick();
        waitFor(oc::isFinishing);
        System.out.println("ORDER " + ShadowToast.getTextOfLatestToast());
        OrderDetailActivity od = next(OrderDetailActivity.class);
        System.out.println("DETAIL " + texts(od.getWindow().getDecorView()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("DETAIL2 " + texts(od.getWindow().getDecorView()));
        OrderActivity oa = Robolectric.buildActivity(OrderActivity.class, new Intent(oc, OrderActivity.class).putExtra("indexPage", 1)).setup().get();
        settle();
        System.out.println("ORDERS " + texts(oa.getWindow().getDecorView()));
        views(oa.getWindow().getDecorView(), R.id.action_order_2).get(0).performClick();
        settle();
        System.out.println("CANCEL " + ShadowToast.getTextOfLatestToast() + texts(oa.getWindow().getDecorView()));
        ((android.support.v4.view.ViewPager) oa.findViewById(R.id.order_pager)).setCurrentItem(0);
        settle();
        System.out.println("ALL " + texts(oa.getWindow().getDecorView()));
    }

    static java.util.List<View> views(View v, int id) {
        java.util.List<View> out = new java.util.ArrayList<>();
        if (v.getId() == id && v.getVisibility() == View.VISIBLE) out.add(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(views(((android.view.ViewGroup) v).getChildAt(i), id));
        return out;
    }
}
