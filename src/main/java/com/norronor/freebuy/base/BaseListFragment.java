/*
 * Paged, pull-to-refresh list screen built on BaseFragment. Subclasses supply the
 * RefreshRecyclerView, adapter, empty view, request URL, parameters and JSON parsing, and this
 * class drives the loading. Every load goes through loadData with action id 0, and callback routes
 * that id to onDataLoaded or onError, where pageIndex decides whether results replace or
 * extend the adapter. The first page of each successful response is stored in preferences under a
 * per-class key and parsed back into the adapter in onActivityCreated, so rows can appear before
 * the network answers. onActivityCreated must run before any refresh path, since it assigns
 * recyclerView and adapter.
 */
package com.norronor.freebuy.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.dravefen.refresh.OnNextPageListener;
import com.dravefen.refresh.RefreshRecyclerView;
import com.norronor.freebuy.R;
import com.norronor.freebuy.utils.PreferenceUtils;
import com.norronor.freebuy.utils.ToastUtils;
import com.norronor.freebuy.widget.EmptyView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseListFragment<T> extends BaseFragment implements View.OnClickListener {

    /**
     * Starts at 1; reloadFirstPage resets it and loadNextPage increments it before requesting, so
     * addPageParams sees the page being asked for.
     */
    protected int pageIndex = 1;
    /**
     * Set only by the swipe listener and cleared when a response for action 0 arrives; while it is
     * set, further swipes are ignored.
     */
    protected boolean isLoading = false;
    /**
     * True until loadDataIfNeeded first runs, which guarantees one automatic refresh.
     */
    private boolean isFirstLoad = true;
    private BaseRecyclerAdapter adapter;
    private RefreshRecyclerView recyclerView;
    private View emptyView;
    /**
     * Built in onActivityCreated from the class name plus getCacheSuffix.
     */
    private String cacheKey;

    @Override
    protected void loadData() {
        super.loadData();
        // A null URL sends nothing, so no callback follows.
        if (getRequestUrl() != null) {
            RequestParams params = new RequestParams(getRequestUrl(), getRequestType());
            addPageParams(params);
            // Action id 0 is the only id callback handles.
            HttpRequestManager.sendRequestTask(getActivity(), params, 0, this);
        }
    }

    protected void addPageParams(RequestParams params) {
        fillRequestParams(params);
    }

    protected void fillRequestParams(RequestParams params) {
        params.put("page", String.valueOf(pageIndex));
    }

    protected void applySummary(JSONObject result) {
        onDataLoaded(result);
    }

    protected void onDataLoaded(JSONObject result) {
        List<T> items = parseList(result);
        // Page 1 replaces the list; later pages append to it.
        if (pageIndex == 1) {
            adapter.replaceItems(items);
        } else {
            adapter.addItems(items);
        }
        // A full page means more may follow: with the default size of 10, a page of 10 items
        // enables load-more and a page of 7 disables it.
        boolean hasMore = isLoadMoreEnabled() && items.size() >= getPageSize();
        recyclerView.setLoadMoreEnable(hasMore);
        showEmptyPage();
        // Only page 1 is cached, so the restore in onActivityCreated never shows more than one page.
        if (this.pageIndex == 1 && isCacheEnabled()) {
            PreferenceUtils.putString(this.cacheKey, result.toString());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // recyclerView is null before onActivityCreated has run, so an earlier call refreshes nothing.
        if (!hidden && recyclerView != null) {
            loadDataIfNeeded();
        }
    }

    protected void loadDataIfNeeded() {
        // The first call always refreshes; later calls refresh only when isAutoLoadEnabled is true.
        if (isFirstLoad || isAutoLoadEnabled()) {
            refreshList();
        }
        isFirstLoad = false;
    }

    public void refresh() {
        refreshList();
    }

    public void reloadList() {
        refreshList();
    }

    public void refreshList() {
        // Posted to the view's message queue, so the indicator and request start after the current
        // work finishes.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(true);
                reloadFirstPage();
            }
        });
    }

    protected void reloadFirstPage() {
        pageIndex = 1;
        loadData();
    }

    protected void loadNextPage() {
        // Incremented before the request, so page 2 is requested right after page 1 has loaded.
        pageIndex++;
        loadData();
    }

    protected void showEmptyPage() {
        showEmpty(getEmptyText());
    }

    protected boolean isEmpty() {
        return adapter.isEmpty();
    }

    protected void retryLoad() {
        // Used by the empty view's click, so the dialog covers the reload.
        showLoading();
        reloadFirstPage();
    }

    protected int getPageSize() {
        return 10;
    }

    protected boolean isAutoLoadEnabled() {
        return isAutoLoad();
    }

    protected boolean isAutoLoad() {
        return true;
    }

    /**
     * false keeps load-more off whatever the page size, so only the first page is shown.
     */
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    protected String getEmptyText() {
        return ToastUtils.getString(R.string.list_no_data);
    }

    protected Drawable getEmptyDrawable() {
        // Image that showEmpty places in an EmptyView.
        return getResources().getDrawable(R.drawable.img_empty);
    }

    /**
     * @return true if the first page is cached in preferences and restored on creation
     */
    protected boolean isCacheEnabled() {
        return true;
    }

    protected RequestParams.RequestType getRequestType() {
        return RequestParams.RequestType.POST;
    }

    /**
     * Subclasses that reuse one class for several lists return different suffixes to keep their
     * caches apart.
     */
    protected String getCacheSuffix() {
        return "";
    }

    protected abstract RefreshRecyclerView getRefreshView();

    protected abstract BaseRecyclerAdapter createAdapter();

    /**
     * The empty view, under any of its three names; null means none.
     */
    protected View getEmptyTargetView() {
        return getEmptyViewBase();
    }

    protected View getEmptyViewBase() {
        return getEmptyContainer();
    }

    protected View getEmptyContainer() {
        return null;
    }

    protected abstract String getRequestUrl();

    protected abstract List<T> parseList(JSONObject result);

    protected void onFailure(String message) {
        onError(message);
    }

    protected void onError(String message) {
        // Ends the refresh indicator even when there is no empty view.
        recyclerView.refreshComplete();
        if (emptyView != null) {
            if (emptyView instanceof EmptyView) {
                ((EmptyView) emptyView).bindError(message);
            }
            // After an error the list stays visible if it still has items, and the error view
            // shows only over an empty list.
            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    protected void showEmpty(String message) {
        recyclerView.refreshComplete();
        if (emptyView != null) {
            if (emptyView instanceof EmptyView) {
                ((EmptyView) emptyView).setEmptyDrawable(getEmptyDrawable());
                ((EmptyView) emptyView).bindEmpty(message);
            }
            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onRefreshVisibility(isVisibleToUser);
    }

    public void onRefreshVisibility(boolean isVisibleToUser) {
        // Reloads page 1, without the refresh indicator, each time the fragment becomes visible to
        // the user, unless isAutoLoadEnabled returns false.
        if (isVisibleToUser && isAutoLoadEnabled()) {
            reloadFirstPage();
        }
    }

    @Override
    public void callback(ResponseData responseData, int actionId) {
        // super dismisses the loading dialog first.
        super.callback(responseData, actionId);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        switch (actionId) {
            case 0:
                if (responseData.isErrorCaught()) {
                    // A next page that failed is asked for again by the next load.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    // For result code 3045 the list is emptied before the error is shown, so the
                    // error view replaces the old rows.
                    if (responseData.getResultCode() == 3045) {
                        adapter.clear();
                    }
                    onFailure(responseData.getErrorMessage());
                } else {
                    applySummary(responseData.getJsonResult());
                }
                // Reset whether the load succeeded or failed, which re-enables the swipe listener.
                isLoading = false;
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = getRefreshView();
        if (recyclerView == null) {
            // Subclasses must return a view and an adapter; null fails here at creation rather
            // than later.
            throw new NullPointerException("getRefreshView can not return null");
        }
        adapter = createAdapter();
        if (adapter == null) {
            throw new NullPointerException("mRecyclerAdapter can not return null");
        }
        emptyView = getEmptyTargetView();
        if (emptyView != null) {
            // A click on the empty view reaches onClick and runs retryLoad.
            emptyView.setOnClickListener(this);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!BaseListFragment.this.isLoading) {
                    BaseListFragment.this.isLoading = true;
                    reloadFirstPage();
                }
            }
        });
        recyclerView.setOnNextPageListener(new OnNextPageListener() {
            @Override
            public void onNextPage() {
                loadNextPage();
            }
        });
        // Load-more stays off until a response returns a full page.
        recyclerView.setLoadMoreEnable(false);
        // Example: a subclass com.example.OrderFragment with the default empty suffix gets the key
        // key.preference.json.result-com.example.OrderFragment.
        this.cacheKey = "key.preference.json.result-" + getClass().getName() + getCacheSuffix();
        String cache = PreferenceUtils.getString(this.cacheKey);
        // A cache written earlier is ignored once isCacheEnabled returns false.
        if (!TextUtils.isEmpty(cache) && isCacheEnabled()) {
            try {
                List<T> items = parseList(new JSONObject(cache));
                // pageIndex is normally still 1 here, so the cached page replaces the empty
                // list.
                if (this.pageIndex == 1) {
                    adapter.replaceItems(items);
                } else {
                    adapter.addItems(items);
                }
            } catch (JSONException e) {
                // A cache that cannot be parsed is logged and skipped; the list starts empty and
                // waits for the network.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes when isVisible() is true or nothing has loaded yet.
        if (isVisible() || isFirstLoad) {
            loadDataIfNeeded();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the empty view is handled; other clicks are ignored unless a subclass overrides
        // this.
        if (view == emptyView) {
            retryLoad();
        }
    }

}
