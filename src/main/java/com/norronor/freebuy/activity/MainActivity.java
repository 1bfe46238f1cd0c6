/*
 * Bottom-tab home screen: four tab views switch one frame container between four fragments, each
 * created on its first selection and after that only hidden and shown. selectTab is the single
 * path for every switch, whether it comes from a tab tap, showUserTab or start-up. It resets all
 * tab icons and labels before the chosen tab is highlighted. On creation the screen also starts a
 * configuration load and an update check, which opens a dialog when a new version is reported. The
 * back key needs two presses within two seconds to leave the app.
 */
package com.norronor.freebuy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.IRequestCallback;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.crash.ActivityStack;
import com.norronor.freebuy.fragment.CartFragment;
import com.norronor.freebuy.fragment.HomeFragment;
import com.norronor.freebuy.fragment.MeFragment;
import com.norronor.freebuy.fragment.UserCenterFragment;
import com.norronor.freebuy.utils.ToastUtils;
import com.norronor.freebuy.utils.config.ConfigLoadListener;
import com.norronor.freebuy.utils.config.ConfigLoader;
import com.norronor.freebuy.widget.UpdateDialog;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private LinearLayout homeTab;
    private ImageView homeIcon;
    private TextView homeLabel;
    private LinearLayout userTab;
    private ImageView userIcon;
    private TextView userLabel;
    private LinearLayout cartTab;
    private ImageView cartIcon;
    private TextView cartLabel;
    private LinearLayout meTab;
    private ImageView meIcon;
    private TextView meLabel;

    /**
     * Null until the tab is first selected, or until onCreate finds a restored instance by tag. A
     * non-null field means the fragment has already been added, so it must be shown rather than
     * added again.
     */
    private HomeFragment homeFragment;
    private UserCenterFragment userFragment;
    private CartFragment cartFragment;
    private MeFragment meFragment;

    /**
     * Adds a hide for each fragment created so far; null ones are skipped because they were never
     * added.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (userFragment != null) {
            transaction.hide(userFragment);
        }
        if (cartFragment != null) {
            transaction.hide(cartFragment);
        }
        if (meFragment != null) {
            transaction.hide(meFragment);
        }
    }

    /**
     * Runs after hideAllFragments in the same transaction, so the single show or add here
     * overrides the hide for the chosen fragment. The tag is also the fragment tag given to add,
     * which is what onCreate looks up later. A tag that matches no case leaves every fragment
     * hidden and every tab unhighlighted.
     */
    private void showTabFragment(FragmentTransaction transaction, String tag) {
        switch (tag) {
            case "tab_home":
                // 如果Fragment未被创建，则创建新的Fragment
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.frame_container, homeFragment, tag);
                } else {
                    // 如果创建了，则显示出来
                    transaction.show(homeFragment);
                }
                homeIcon.setImageResource(R.drawable.icon_home_press);
                homeLabel.setTextColor(getResources().getColor(R.color.text_c1));
                break;
            case "tab_user":
                // 如果Fragment未被创建，则创建新的Fragment
                if (userFragment == null) {
                    userFragment = new UserCenterFragment();
                    transaction.add(R.id.frame_container, userFragment, tag);
                } else {
                    // 如果创建了，则显示出来
                    transaction.show(userFragment);
                }
                userIcon.setImageResource(R.drawable.icon_user_press);
                userLabel.setTextColor(getResources().getColor(R.color.text_c1));
                break;
            case "tab_cart":
                // 如果Fragment未被创建，则创建新的Fragment
                if (cartFragment == null) {
                    cartFragment = new CartFragment();
                    transaction.add(R.id.frame_container, cartFragment, tag);
                } else {
                    // 如果创建了，则显示出来
                    transaction.show(cartFragment);
                }
                cartIcon.setImageResource(R.drawable.icon_cart_press);
                cartLabel.setTextColor(getResources().getColor(R.color.text_c1));
                break;
            case "tab_me":
                // 如果Fragment未被创建，则创建新的Fragment
                if (meFragment == null) {
                    meFragment = new MeFragment();
                    transaction.add(R.id.frame_container, meFragment, tag);
                } else {
                    // 如果创建了，则显示出来
                    transaction.show(meFragment);
                }
                meIcon.setImageResource(R.drawable.icon_me_press);
                meLabel.setTextColor(getResources().getColor(R.color.text_c1));
                break;
        }
    }

    private void selectTab(String tabTag) {
        // One transaction carries all the hides and the single show, so the whole switch is
        // applied together at commit.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 图标全部恢复原样
        homeIcon.setImageResource(R.drawable.icon_home);
        homeLabel.setTextColor(getResources().getColor(R.color.text_c9));
        userIcon.setImageResource(R.drawable.icon_user);
        userLabel.setTextColor(getResources().getColor(R.color.text_c9));
        cartIcon.setImageResource(R.drawable.icon_cart);
        cartLabel.setTextColor(getResources().getColor(R.color.text_c9));
        meIcon.setImageResource(R.drawable.icon_me);
        meLabel.setTextColor(getResources().getColor(R.color.text_c9));

        hideAllFragments(transaction); // 先隐藏所有的Fragment
        showTabFragment(transaction, tabTag);// 显示指定的Fragment
        // commitAllowingStateLoss lets a switch requested after the activity's state was saved go
        // through instead of throwing, though that switch may not be restored.
        transaction.commitAllowingStateLoss();// 提交
    }

    /**
     * The dialog has two exits: the negative button closes this activity, and the other button
     * opens url with an ACTION_VIEW intent.
     */
    private void showUpdateDialog(final String url, String updateContent) {
        UpdateDialog updateDialog = new UpdateDialog(this);
        updateDialog.setMessage(updateContent);
        updateDialog.setNegativeButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.this.finish();
            }
        });

        updateDialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                MainActivity.this.startActivity(intent);
            }
        });

        updateDialog.show();
    }

    /**
     * 获取配置信息
     */
    private void loadConfig() {
        // Starts the shared loader with this activity; both listener methods are empty, so success
        // and failure leave this screen unchanged.
        ConfigLoader.getInstance().load(this, new ConfigLoadListener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onLoadFailed(String msg) {
            }
        });
    }

    /**
     * 版本检测
     */
    private void checkUpdate() {
        RequestParams params = new RequestParams("detectionUpdate.do");
        // The callback serves only this one request, so it does not branch on the request code 0.
        HttpRequestManager.sendRequestTask(this, params, 0,
                new IRequestCallback() {
                    @Override
                    public void callback(ResponseData data, int requestCode) {
                        if (!data.isErrorCaught()) {
                            JSONObject jsonObject = data.getJsonResult();
                            boolean isVersionUpgrade = jsonObject.optBoolean("updateState");
                            String upGradeUrl = jsonObject.optString("downloadUrl");
                            String updateContent = jsonObject.optString("updateContent");
                            // The dialog appears only when updateState is true and downloadUrl is
                            // neither empty nor the literal text "null"; for example
                            // {"updateState":true,"downloadUrl":"null"} shows nothing.
                            if(isVersionUpgrade && !TextUtils.isEmpty(upGradeUrl) && !"null".equalsIgnoreCase(upGradeUrl)){
                                // 发现新版本
                                showUpdateDialog(upGradeUrl, updateContent);
                            }
                        }
                    }
                });

    }

    public TabBar getTabBar() {
        return new TabBar();
    }

    /**
     * The bottom row holding the four tabs. Like the fragments' visibility hooks, setVisible takes
     * the hidden flag: CartFragment passes false when it shows inside this activity.
     */
    public class TabBar {

        /**
         * hidden true gives GONE and false gives VISIBLE, applied to the view that contains the
         * home tab rather than to the tab itself.
         */
        public void setVisible(boolean hidden) {
            ((View) homeTab.getParent()).setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Public way to switch to the user tab, going through the same reset, hide and show steps as a
     * tap.
     */
    public void showUserTab() {
        selectTab("tab_user");
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference, so only the four tab rows registered in onCreate
        // trigger a switch; other clicks do nothing here.
        if (v == homeTab) {
            selectTab("tab_home");
        } else if (v == userTab) {
            selectTab("tab_user");
        } else if (v == cartTab) {
            selectTab("tab_cart");
        } else if (v == meTab) {
            selectTab("tab_me");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // All views must be bound before selectTab at the end, which writes to every icon and
        // label.
        homeTab = (LinearLayout) findViewById(R.id.tab_home);
        homeIcon = (ImageView) findViewById(R.id.tab_home_image);
        homeLabel = (TextView) findViewById(R.id.tab_home_text);
        userTab = (LinearLayout) findViewById(R.id.tab_user);
        userIcon = (ImageView) findViewById(R.id.tab_user_image);
        userLabel = (TextView) findViewById(R.id.tab_user_text);
        cartTab = (LinearLayout) findViewById(R.id.tab_cart);
        cartIcon = (ImageView) findViewById(R.id.tab_cart_image);
        cartLabel = (TextView) findViewById(R.id.tab_cart_text);
        meTab = (LinearLayout) findViewById(R.id.tab_me);
        meIcon = (ImageView) findViewById(R.id.tab_me_image);
        meLabel = (TextView) findViewById(R.id.tab_me_text);
        homeTab.setOnClickListener(this);
        userTab.setOnClickListener(this);
        cartTab.setOnClickListener(this);
        meTab.setOnClickListener(this);
        // After a recreation the fragment manager has restored the tabs' fragments; they are found
        // again by tag so that they are hidden and shown rather than added a second time.
        homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("tab_home");
        userFragment = (UserCenterFragment) getSupportFragmentManager().findFragmentByTag("tab_user");
        cartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag("tab_cart");
        meFragment = (MeFragment) getSupportFragmentManager().findFragmentByTag("tab_me");
        loadConfig(); // 加载配置信息
        // Runs after the lookup of restored fragments, so on recreation the home fragment is shown
        // rather than added again. The home tab is chosen on every creation, whichever tab was
        // selected before.
        selectTab("tab_home");
        getTitleBar().setDividerVisible(false);//不显示TitleBar底部分割线
        checkUpdate();
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always take the hint branch.
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 双击退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The two presses must be at most 2000 ms apart. A press at 10,000 ms shows the hint,
            // and one at 11,500 (a gap of 1,500) exits. A press at 12,500 instead (a gap of 2,500)
            // shows the hint again and restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.show(R.string.exit_remind);
                lastBackPressTime = System.currentTimeMillis();
                return true;
            } else {
                ActivityStack.exitApp(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
