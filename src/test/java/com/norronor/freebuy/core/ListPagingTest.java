/*
 * Tests the paging of the address list: addresses are posted for a fresh user, AddressListActivity
 * is built and settled, and the RecyclerView inside the refresh layout is counted. A first page
 * holds ten rows, so eleven addresses give a full page and a one-row second page that loads when
 * the list scrolls to its footer. The network helper changes the shadowed connectivity state to
 * show how failed loads, empty results and an already loaded first page are displayed. The helpers
 * keep no state, and each test starts from TestSupport.freshUser.
 */
package com.norronor.freebuy.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.AddressListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: BaseListFragment's paging, empty and error branches, through the address list. */
@RunWith(RobolectricTestRunner.class)
public class ListPagingTest {

    /**
     * Posts count addresses numbered from 1, so a count of 11 gives recipients and street numbers
     * 1 to 11.
     */
    private static void addAddresses(String userId, int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            TestSupport.post("saveAddressApp.do", "userId", userId, "addressInfo", new JSONObject().put("userName", "收件人" + i)
                    .put("telNumber", "13900000000").put("provinceName", "广东省").put("cityName", "深圳市")
                    .put("countyName", "南山区").put("detailInfo", "路 " + i + " 号").toString());
        }
    }

    /**
     * setup runs the screen through create, start and resume; settle lets its first page request
     * finish before rows are counted.
     */
    private static ActivityController<AddressListActivity> open() {
        ActivityController<AddressListActivity> screen = Robolectric.buildActivity(AddressListActivity.class).setup();
        TestSupport.settle();
        return screen;
    }

    /**
     * Takes the first RecyclerView among the refresh layout's direct children and fails the test
     * if there is none.
     */
    private static RecyclerView list(AddressListActivity screen) {
        ViewGroup refresh = (ViewGroup) screen.findViewById(R.id.refresh);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) refresh.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }

    /** The rows shown, without the load-more footer. */
    private static int rows(AddressListActivity screen) {
        // The adapter always counts the footer, so an item count of 11 means 10 addresses.
        return list(screen).getAdapter().getItemCount() - 1;
    }

    /** Either the list or, over no rows, the empty view with this text. */
    private static void shows(AddressListActivity screen, String emptyText) {
        View empty = screen.findViewById(R.id.empty);
        // A null text means the list is visible and the empty view is gone; any other text means
        // the reverse, with that text somewhere in the empty view.
        assertEquals(emptyText == null ? View.VISIBLE : View.GONE, screen.findViewById(R.id.refresh).getVisibility());
        assertEquals(emptyText == null ? View.GONE : View.VISIBLE, empty.getVisibility());
        assertTrue(emptyText == null || TestSupport.texts(empty).contains(emptyText));
    }

    private static void network(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
        NetworkInfo state = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(state);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, state);
    }

    /**
     * Scrolling to position 10, the footer, appends page two; pausing and resuming reloads from
     * page one, so the appended row is dropped again.
     */
    @Test
    public void aFullPageLetsTheNextOneAppendAndReturningReloadsTheFirst() throws Exception {
        addAddresses(TestSupport.freshUser(), 11);
        ActivityController<AddressListActivity> screen = open();
        assertEquals(10, rows(screen.get()));
        list(screen.get()).scrollToPosition(10);
        TestSupport.settle();
        assertEquals(11, rows(screen.get()));
        shows(screen.get(), null);
        screen.pause().resume();
        TestSupport.settle();
        assertEquals(10, rows(screen.get()));
    }

    /**
     * Offline, the footer's load fails and the count stays at 10; after scrolling away and back
     * with the network on, the second page is asked for again and appended.
     */
    @Test
    public void aNextPageThatFailedIsAskedForAgain() throws Exception {
        addAddresses(TestSupport.freshUser(), 11);
        AddressListActivity screen = open().get();
        network(false);
        list(screen).scrollToPosition(10);
        TestSupport.settle();
        assertEquals(10, rows(screen));
        network(true);
        list(screen).scrollToPosition(0);
        TestSupport.settle();
        list(screen).scrollToPosition(10);
        TestSupport.settle();
        assertEquals(11, rows(screen));
    }

    /**
     * With no addresses the empty text shows; an offline first load shows the network text; once
     * one address has loaded, an offline reopen still shows that row and hides the empty view.
     */
    @Test
    public void anEmptyListAndAFailedLoadShowTheirStatesOverNoRowsOnly() throws Exception {
        String userId = TestSupport.freshUser();
        shows(open().get(), "暂无数据");
        network(false);
        shows(open().get(), "亲爱哒，网络不给力哦");
        network(true);
        addAddresses(userId, 1);
        assertEquals(1, rows(open().get()));
        network(false);
        // The cached first page stays on screen when the reload fails.
        AddressListActivity cached = open().get();
        assertEquals(1, rows(cached));
        shows(cached, null);
    }
}
