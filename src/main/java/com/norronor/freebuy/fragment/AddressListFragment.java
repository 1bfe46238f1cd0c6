/*
 * Shows the user's saved delivery addresses as a paged, refreshable list and lets the user pick,
 * edit, delete or mark one as default. The mode read from the arguments decides what a row tap
 * does: in PICK mode the chosen address goes back to the calling activity, otherwise it opens the
 * editor. Row buttons send requests with ids 1 (delete) and 2 (set default), and the replies come
 * back through callback, which toasts the outcome and refreshes the list on success. The selected
 * address moves between screens through TransientStore under the key addressData, not through the
 * intent.
 */
package com.norronor.freebuy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.dravefen.refresh.RefreshRecyclerView;
import com.norronor.freebuy.R;
import com.norronor.freebuy.activity.AddressEditActivity;
import com.norronor.freebuy.adapter.AddressAdapter;
import com.norronor.freebuy.base.BaseListFragment;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.Address;
import com.norronor.freebuy.model.AddressMode;
import com.norronor.freebuy.utils.ToastUtils;
import com.norronor.freebuy.utils.TransientStore;
import com.norronor.freebuy.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressListFragment extends BaseListFragment<Address> implements BaseRecyclerAdapter.ItemClickListener<Address> {


    private RefreshRecyclerView refreshRecyclerView;
    private EmptyView emptyView;
    private AddressAdapter adapter;
    /**
     * Set once in onAttach from the action argument and never null after that; it shapes both the
     * adapter and the activity title.
     */
    private AddressMode mode;

    public AddressListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_list, container, false);
        refreshRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.refresh);
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        emptyView.setEmptyDrawable(getEmptyDrawable());
        emptyView.setEmptyText(getEmptyText());
        view.findViewById(R.id.action_add).setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Reads the mode before onCreateView and onActivityCreated run, so createAdapter and
            // the title both see it; with no arguments or no action entry it falls back to LIST
            // below.
            mode = (AddressMode) bundle.getSerializable("action");
        }
        if (mode == null) {
            mode = AddressMode.LIST;
        }
    }


    @Override
    protected void addPageParams(RequestParams params) {
        // Only the page number is sent; pageIndex comes from the base list class.
        params.put("page", String.valueOf(pageIndex));
    }

    @Override
    public void onItemClick(Address address) {
        // In PICK mode the caller gets only RESULT_OK with no data intent, so it has to read the
        // address back from TransientStore under addressData.
        if (mode == AddressMode.PICK) {
            TransientStore.getInstance().put("addressData", address);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            TransientStore.getInstance().put("addressData", address);
            Intent intent = new Intent(getActivity(), AddressEditActivity.class);
            intent.putExtra("action", AddressMode.EDIT);
            startActivity(intent);
        }
    }

    @Override
    protected RefreshRecyclerView getRefreshView() {
        return refreshRecyclerView;
    }


    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // Builds the adapter once and reuses it on later calls. It sends row taps to onItemClick
        // and row buttons to itemActionListener, and it relies on mode having been set in
        // onAttach.
        if (adapter == null) {
            adapter = new AddressAdapter(getActivity(), mode);
            adapter.setListener(this);
            adapter.setItemActionListener(itemActionListener);
        }
        return adapter;
    }

    @Override
    protected
    View getEmptyTargetView() {
        return getEmptyView();
    }

    @Override
    protected String getRequestUrl() {
        return "findUserAddressApp.do";
    }

    protected EmptyView getEmptyView() {
        return emptyView;
    }

    @Override
    protected List<Address> parseList(JSONObject result) {
        List<Address> addressList = new ArrayList<>();
        // A response without a data array gives an empty list rather than an error.
        JSONArray addresses = result.optJSONArray("data");
        if (addresses != null) {
            for (int i = 0; i < addresses.length(); i++) {
                Address address = new Address(addresses.optJSONObject(i));
                addressList.add(address);
            }
        }
        return addressList;
    }


    @Override
    public void callback(ResponseData data, int requestId) {
        // Once the host activity is gone or finishing, the reply is dropped entirely, base class
        // handling included, so no toast or refresh reaches a dead screen.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        super.callback(data, requestId);
        // These ids must match the ones passed to sendRequestTask in itemActionListener; any other
        // id is left to the base class.
        switch (requestId) {
            // delete address
            case 1:
                if (data.isErrorCaught()) {
                    ToastUtils.show(data.getErrorMessage());
                } else {
                    ToastUtils.show("删除地址成功");
                    refreshList();
                }
                break;
            // set default address
            case 2:
                if (data.isErrorCaught()) {
                    ToastUtils.show(data.getErrorMessage());
                } else {
                    ToastUtils.show("设置默认地址成功");
                    refreshList();
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mode == AddressMode.PICK) {
            getActivity().setTitle("选择收货地址");
        } else {
            getActivity().setTitle("收货地址");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_add:
                // Unlike the edit path, no action extra is set and nothing is put in
                // TransientStore.
                Intent intent = new Intent(getActivity(), AddressEditActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Handles the buttons on each row from AddressAdapter. Delete and set-default show the loading
     * state and post the address id, and their replies arrive in callback under ids 1 and 2.
     */
    private AddressAdapter.AddressListener itemActionListener = new AddressAdapter.AddressListener() {
        @Override
        public void onDelete(Address address) {
            showLoading();
            RequestParams params = new RequestParams("deleteAddressApp.do");
            params.put("id", String.valueOf(address.id));
            HttpRequestManager.sendRequestTask(getActivity(), params, 1, AddressListFragment.this);
        }

        @Override
        public void onEdit(Address address) {
            TransientStore.getInstance().put("addressData", address);
            Intent intent = new Intent(getActivity(), AddressEditActivity.class);
            intent.putExtra("action", AddressMode.EDIT);
            startActivity(intent);
        }

        @Override
        public void onSetDefault(Address address) {
            showLoading();
            RequestParams params = new RequestParams("defaulttAddressApp.do");
            params.put("id", String.valueOf(address.id));
            HttpRequestManager.sendRequestTask(getActivity(), params, 2, AddressListFragment.this);
        }
    };
}
