/*
 * Screen for adding or editing one shipping address. onCreate decides the mode, the region comes
 * from a CityPickerDialog through onClick(province, city, county), and the save button validates
 * the form, copies it into the Address and posts it to saveAddressApp.do. callback then closes the
 * screen with RESULT_OK on success.
 */
package com.norronor.freebuy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.model.Address;
import com.norronor.freebuy.model.AddressMode;
import com.norronor.freebuy.utils.ToastUtils;
import com.norronor.freebuy.utils.TransientStore;
import com.norronor.freebuy.widget.CityPickerDialog;

import org.json.JSONObject;

/**
 * 新增/编辑收货地址
 */
public class AddressEditActivity extends BaseActivity implements CityPickerDialog.OnCityPickerListener {
    private EditText nameInput;
    private EditText phoneInput;
    private TextView regionText;
    private EditText detailInput;
    private Address address;
    /**
     * True only when an Address was actually found in TransientStore, not merely when EDIT was
     * requested.
     */
    private boolean isEdit;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.region:
                CityPickerDialog dialog = new CityPickerDialog(this);
                dialog.setCityPickerListener(this);
                dialog.show();
                break;
            case R.id.action_save:
                saveAddress();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edit data is handed over through TransientStore under addressData, which the caller must
        // fill before starting this screen. If nothing is stored there, the screen falls back to
        // adding a new address.
        if (getIntent().getSerializableExtra("action") == AddressMode.EDIT) {
            address = (Address) TransientStore.getInstance().take("addressData");
        }
        isEdit = address != null;
        if (!isEdit) {
            // A blank Address backs the form in add mode, so the picker and save can always write
            // into it.
            address = new Address(new JSONObject());
        }
        setTitle(isEdit ? "编辑收货地址" : "新增收货地址");
        setContentView(R.layout.activity_address_edit);
        nameInput = (EditText) findViewById(R.id.name);
        phoneInput = (EditText) findViewById(R.id.phone);
        regionText = (TextView) findViewById(R.id.region);
        detailInput = (EditText) findViewById(R.id.detail_address);
        regionText.setOnClickListener(this);
        findViewById(R.id.action_save).setOnClickListener(this);
        if (isEdit) {
            nameInput.setText(address.userName);
            phoneInput.setText(address.mobile);
            regionText.setText(address.provinceName + " " + address.cityName + " " + address.areaName);
            detailInput.setText(address.detailAddress);
        }
    }

    @Override
    public void onClick(String province, String city, String county) {
        address.provinceName = province;
        address.cityName = city;
        address.areaName = county;
        regionText.setText(province + " " + city + " " + county);
    }

    private void saveAddress() {
        address.userName = nameInput.getText().toString();
        address.mobile = phoneInput.getText().toString();
        address.detailAddress = detailInput.getText().toString();
        // Of the region fields only the province is checked, since the picker sets all three
        // together. TextUtils.isEmpty treats null and empty alike.
        if (TextUtils.isEmpty(address.userName) || TextUtils.isEmpty(address.mobile)
                || TextUtils.isEmpty(address.provinceName) || TextUtils.isEmpty(address.detailAddress)) {
            ToastUtils.show("请完善收货地址信息");
            return;
        }
        showLoading();
        RequestParams params = new RequestParams("saveAddressApp.do");
        params.put("addressInfo", address.toAddressInfo());
        if (isEdit) {
            // The id is sent only when editing; a new address is posted without one.
            params.put("id", String.valueOf(address.id));
        }
        HttpRequestManager.sendRequestTask(this, params, 0, this);
    }

    @Override
    public void callback(ResponseData data, int requestCode) {
        // Skips the toast and result if the screen is already closing.
        if (isFinishing())
            return;
        super.callback(data, requestCode);
        if (data.isErrorCaught()) {
            ToastUtils.show(data.getErrorMessage());
        } else {
            ToastUtils.show("保存地址成功");
            setResult(RESULT_OK);
            finish();
        }
    }
}
