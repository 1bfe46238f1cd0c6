/*
 * Tests the start path, from SplashActivity through the guide, login or the main screen, to the
 * main tabs, the update dialog and the back key, along with ActivityStack. The splash helper idles
 * two seconds of main-looper time so the splash's delayed step runs, and it requires the splash to
 * be finishing. The show helper clicks a tab and returns the single visible fragment while
 * checking that the tab bar stays visible. The first-run state lives in the first_enter1.0
 * preference, and TestSupport.next picks up the screen started next.
 */
package com.norronor.freebuy.core;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.norronor.freebuy.R;
import com.norronor.freebuy.TestSupport;
import com.norronor.freebuy.activity.AboutActivity;
import com.norronor.freebuy.activity.GuideActivity;
import com.norronor.freebuy.activity.LoginActivity;
import com.norronor.freebuy.activity.MainActivity;
import com.norronor.freebuy.activity.SplashActivity;
import com.norronor.freebuy.crash.ActivityStack;
import com.norronor.freebuy.fragment.CartFragment;
import com.norronor.freebuy.fragment.HomeFragment;
import com.norronor.freebuy.fragment.MeFragment;
import com.norronor.freebuy.fragment.UserCenterFragment;
import com.norronor.freebuy.utils.PreferenceUtils;
import com.norronor.freebuy.widget.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the start path (splash, guide, main screen tabs, update prompt, back) and ActivityStack. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Shared by the tests for shadowOf checks of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private SplashActivity splash() {
        // The server is started before each splash is built.
        TestSupport.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // If the splash has not finished within these two seconds, the assertion fails the test.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return splash;
    }

    /**
     * Clicks the tab by id and settles, then requires the tab bar (the parent of tab_home) to be
     * visible; a second visible fragment fails with "one tab at a time", and null is returned if
     * none is visible.
     */
    private static Fragment show(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        TestSupport.settle();
        assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.tab_home).getParent()).getVisibility());
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertNull("one tab at a time", shown);
                shown = f;
            }
        }
        return shown;
    }

    /**
     * On a first run the splash stores false under first_enter1.0, which defaults to true; tapping
     * the first guide image starts nothing, and the fourth page shows the finish button that opens
     * login and closes the guide.
     */
    @Test
    public void aFirstRunShowsTheGuideWhoseLastPageLeadsToLogin() {
        splash();
        GuideActivity guide = TestSupport.next(GuideActivity.class);
        assertFalse(PreferenceUtils.getBoolean("first_enter1.0", true));
        // Pager fragments are found by FragmentPagerAdapter's tag, built from the pager id and the
        // position.
        String page = "android:switcher:" + R.id.guideviewpager + ":";
        guide.getSupportFragmentManager().findFragmentByTag(page + 0).getView().findViewById(R.id.guide_imageview).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        guide.guideViewPager.setCurrentItem(3, false);
        TestSupport.settle();
        View done = guide.getSupportFragmentManager().findFragmentByTag(page + 3).getView().findViewById(R.id.guide_finish);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        TestSupport.next(LoginActivity.class);
        assertTrue(guide.isFinishing());
    }

    /**
     * With the guide already seen, a missing user leads to login and a logged-in user to the main
     * screen; a splash that is left and destroyed before its two seconds pass starts nothing.
     */
    @Test
    public void laterRunsOpenMainForAStoredUserElseLogin() {
        PreferenceUtils.putBoolean("first_enter1.0", false);
        splash();
        TestSupport.next(LoginActivity.class);
        TestSupport.logIn("13800000001", "123456");
        splash();
        TestSupport.next(MainActivity.class);
        // Leaving during the splash opens nothing afterwards.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * After recreation the restored home and me fragments share frame_container with the newly
     * added cart, three in all, and still only one is visible.
     */
    @Test
    public void aRecreatedMainStillShowsOneTabAtATime() {
        TestSupport.freshUser();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        show(main.get(), R.id.tab_me);
        main.recreate();
        TestSupport.settle();
        assertTrue(show(main.get(), R.id.tab_cart) instanceof CartFragment);
        // The restored home and me fragments are reused, not added again.
        assertEquals(3, main.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.frame_container).count());
    }

    /**
     * Each tab sets its own title; with the installed version current, no update dialog shows, and
     * a name changed on the server appears when the me tab is shown again.
     */
    @Test
    public void theFourTabsSwitchUnderAStayingTabBarAndBackFirstReminds() {
        String userId = TestSupport.freshUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        assertFalse("1.0 is current", ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertTrue(show(main, R.id.tab_user) instanceof UserCenterFragment);
        assertEquals("会员中心", main.getTitle().toString());
        assertTrue(show(main, R.id.tab_me) instanceof MeFragment);
        show(main, R.id.tab_user);
        TestSupport.post("modifyUserInfo.do", "userId", userId, "userName", "改过的名字");
        // The tab left behind must not reload: its request would crowd out the shown tab's own.
        assertTrue(TestSupport.texts(show(main, R.id.tab_me).getView()).contains("改过的名字"));
        Fragment cart = show(main, R.id.tab_cart);
        assertTrue(cart instanceof CartFragment);
        assertEquals("购物车", main.getTitle().toString());
        assertTrue(TestSupport.texts(cart.getView()).contains("购物车还是空的哦~"));
        assertTrue(show(main, R.id.tab_home) instanceof HomeFragment);
        assertEquals("体验家", main.getTitle().toString());

        // The first back press only shows the reminder toast and leaves the screen open.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.exit_remind), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    /**
     * Lowering the installed versionName to 0.9 makes the main screen offer an update; the wait
     * covers the version check finishing.
     */
    @Test
    public void anOlderInstalledVersionIsOfferedTheUpdate() {
        TestSupport.logIn("13800000001", "123456");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertTrue(TestSupport.texts(update.getWindow().getDecorView()).contains("修复已知问题"));
        // Cleared first so the next started intent read afterwards is the download opened by the
        // done button.
        shadowOf(app).clearNextStartedActivities();
        update.findViewById(R.id.action_done).performClick();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:8765/freebuy.apk", download.getDataString());
        update.findViewById(R.id.action_cancel).performClick();
        // Cancelling the update closes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void activityStackFinishesTheScreenItsCallersNameBySimpleName() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ActivityStack.finishActivity(LoginActivity.class.getSimpleName());
        assertTrue(login.isFinishing());
        assertFalse(about.isFinishing());
    }
}
