/*
 * Base for the app's fragments: keeps the host's title matched to getTitle whenever the
 * fragment is created or shown again. It also manages a lazily created progress dialog, which the
 * default request callback dismisses. Subclasses supply a title by overriding getTitle, and
 * must call super in callback to keep the dismissal.
 */
package com.norronor.freebuy.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.dravefen.http.IRequestCallback;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.utils.ImageLoaderUtils;
import com.norronor.freebuy.widget.CustomProgressDialog;

public class BaseFragment extends Fragment implements View.OnClickListener, IRequestCallback {

    protected Dialog progressDialog;

    /**
     * When called with hidden false, the title and options menu are refreshed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(hidden);
    }

    public void onVisibilityChanged(boolean hidden) {
        if (!hidden) {
            updateTitle();
        }
    }

    /**
     * Not called from onHiddenChanged: the fragment that overrides it calls it itself.
     */
    public void onVisibleChanged(boolean hidden) {
        onVisibilityChanged(hidden);
    }

    @Override
    public void callback(ResponseData responseData, int actionId) {
        // Skips dismissal when getActivity() is null or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            hideLoading();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is applied after super returns.
        updateTitle();
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void loadData() {

    }

    protected void loadUserInfo() {
        loadData();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoaderUtils.getImageLoader().clearMemoryCache();
    }

    public void showLoading() {
        if (!getActivity().isFinishing()) {
            if (progressDialog == null) {
                // Created once with getActivity() as its context, then reused.
                progressDialog = CustomProgressDialog.createDialog(getActivity());
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    protected void updateTitle() {
        String title = getTitle();
        // A null or empty title leaves the current one unchanged, but the options menu is still
        // invalidated.
        if (!TextUtils.isEmpty(title)) {
            getActivity().setTitle(title);
        }
        getActivity().invalidateOptionsMenu();
    }

    public String getTitle() {
        // Defaults to null, so updateTitle keeps whatever title is already set.
        return null;
    }

}
