/*
 * Shows a dialog anchored to the bottom of the window with three linked wheels for province, city
 * and county, filled from a JSON array in the assets file cities.json. The constructor only sets
 * up the window. onCreate inflates the layout, then runs init to wire the wheels and listeners,
 * then initData to parse and fill them, in that order because initData uses the wheels and
 * adapters that init creates. The current choice lives in mCurrentProvince, mCurrentCity and
 * mCurrentCounty. Dragging a higher wheel reloads the wheels below it and resets each to its first
 * entry. Confirm passes the three current names to the registered listener and closes the dialog.
 */
package com.norronor.freebuy.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.model.Region;
import com.norronor.freebuy.widget.wheelview.adapter.ArrayWheelAdapter;
import com.norronor.freebuy.widget.wheelview.widget.WheelView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CityPickerDialog extends Dialog implements View.OnClickListener {

    private WheelView mProvince;
    private WheelView mCity;
    private WheelView mCounty;

    private Context mContext;

    private List<Region> mProvinceList = new ArrayList<>();
    private Region mCurrentProvince;
    private Region.City mCurrentCity;
    private String mCurrentCounty;
    private ArrayWheelAdapter<Region> mProvinceAdapter;
    private ArrayWheelAdapter<Region.City> mCityAdapter;
    private ArrayWheelAdapter<String> mCountyAdapter;
    /**
     * Default text that init writes into the title view.
     */
    private String mTitle = "选择地区";
    private OnCityPickerListener mCityPickerListener;

    public CityPickerDialog(Context context) {

        super(context, R.style.DialogAniBottom);
        mContext = context;
        // Only the window is set up here; views are inflated later, in onCreate.
        initDialog();
    }

    private void init() {
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(mTitle);

        mProvince = (WheelView) findViewById(R.id.province);
        mCity = (WheelView) findViewById(R.id.city);
        mCounty = (WheelView) findViewById(R.id.county);

        // One style object is shared by all three wheels, so changing it changes all of them.
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.textColor = 0xFF888888;
        style.selectedTextZoom = 1.2f;
        style.selectedTextColor =  mContext.getResources().getColor(R.color.text_c1);

        mProvinceAdapter = new ArrayWheelAdapter<>(mContext);
        mProvince.setWheelSize(5);
        mProvince.setAdapter(mProvinceAdapter);
        mProvince.setSkin(WheelView.Skin.Holo);
        mProvince.setStyle(style);

        mCityAdapter = new ArrayWheelAdapter<>(mContext);
        mCity.setAdapter(mCityAdapter);
        mCity.setWheelSize(5);
        mCity.setSkin(WheelView.Skin.Holo);
        mCity.setStyle(style);

        mCountyAdapter = new ArrayWheelAdapter<>(mContext);
        mCounty.setWheelSize(5);
        mCounty.setAdapter(mCountyAdapter);
        mCounty.setSkin(WheelView.Skin.Holo);
        mCounty.setStyle(style);

        //监听省
        mProvince.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // Acts only while this wheel reports a drag, so selection changes made without
                // dragging leave the current state untouched.
                if (mProvince.isDrag()){
                    mCurrentProvince = mProvinceAdapter.getItem(position);
                    initCityData(mCurrentProvince);
                    // initCityData has just reset the city wheel to position 0, so the first city
                    // is read to match what the wheel shows; the county wheel is then rebuilt the
                    // same way.
                    mCurrentCity = mCityAdapter.getItem(0);
                    initCountyData(mCurrentCity);
                    mCurrentCounty = mCountyAdapter.getItem(0);
                }
            }
        });

        //监听市
        mCity.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // Same cascade as the province wheel, one level down: a new city reloads the
                // counties and picks the first one.
                if (mCity.isDrag()){
                    mCurrentCity = mCityAdapter.getItem(position);
                    initCountyData(mCurrentCity);
                    mCurrentCounty = mCountyAdapter.getItem(0);
                }
            }
        });

        //监听区
        mCounty.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                if (mCounty.isDrag()){
                    mCurrentCounty = mCountyAdapter.getItem(position);
                }
            }
        });
    }

    private void initCityData(Region region){
        // Copies the cities into a new list, so the wheel holds its own list and not the Region's
        // field.
        List<Region.City> citys = new ArrayList<>();
        citys.addAll(region.cities);
        mCity.setWheelData(citys);
        mCity.setSelection(0);
    }

    private void initCountyData(Region.City city){
        List<String> countyList = new ArrayList<>();
        countyList.addAll(city.areas);
        mCounty.setWheelData(countyList);
        mCounty.setSelection(0);
    }

    private void initData(){

        // Starts a fresh list on each call, so entries from an earlier load are not kept.
        mProvinceList = new ArrayList<>();

        // Null when the asset cannot be read or parsed; the list then stays empty.
        JSONArray array= loadProvinceData();
        if(array != null)
        for (int i = 0; i < array.length(); i++) {
            mProvinceList.add(new Region(array.optJSONObject(i)));
        }
        // With no provinces the wheels stay empty and the three current fields stay null.
        if (mProvinceList.size() >0){
            initProvinceData();
            // Seeds the whole chain from the first entries: first province, its first city, that
            // city's first county.
            mCurrentProvince = mProvinceAdapter.getItem(0);
            initCityData(mCurrentProvince);
            mCurrentCity = mCityAdapter.getItem(0);
            initCountyData(mCurrentCity);
            mCurrentCounty = mCountyAdapter.getItem(0);
        }
    }

    private void initDialog() {
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.x = 0;
        params.y = -1000; // 设置基于当前位置的向右偏移x，向下偏移y
        params.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(params);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    private void initProvinceData(){
        mProvince.setWheelData(mProvinceList);
        mProvince.setSelection(0);
    }

    private JSONArray loadProvinceData(){
        InputStream is = null;
        BufferedReader br = null;
        try {
            is =  mContext.getAssets().open("cities.json");
            // The asset is decoded as UTF-8.
            br = new BufferedReader(new InputStreamReader( is, "utf-8"));

            int len = 0;
            // available() only sets the buffer's starting size; the loop below reads until end of
            // stream whatever the size. For example, a 2,500-character file is read in chunks of
            // 1024, 1024 and 452.
            StringBuffer jsonsb = new StringBuffer(is.available());
            char[] buffer = new char[1024];
            while ((len = br.read(buffer)) != -1) {
                jsonsb.append(buffer, 0, len);
            }

            return new JSONArray(jsonsb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }  catch (JSONException e) {
            e.printStackTrace();
        }  finally {
            // Closing the BufferedReader also closes the InputStreamReader and asset stream it
            // wraps.
            if(br != null)
                try {
                    br.close();
                } catch (IOException e) {
                }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Confirm reports the current names only if a listener is set, and closes the dialog
        // either way.
        if(v.getId() == R.id.confirm){
            if(mCityPickerListener != null)
                mCityPickerListener.onClick(mCurrentProvince.name,mCurrentCity.name,mCurrentCounty);
            this.dismiss();
        }else if(v.getId() == R.id.cancel){
            this.dismiss();
        }
    }

    /**
     * Receives the chosen province name, city name and county string when confirm is pressed.
     */
    public interface OnCityPickerListener {
        public void onClick(String province, String city, String county);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(mContext, R.layout.layout_city_picker_dialog, null);
        // A minimum width far larger than any screen makes the content take all the width the
        // window allows.
        view.setMinimumWidth(10000);
        setContentView(view);
        init();
        initData();
    }

    public void setCityPickerListener(OnCityPickerListener l) {
        mCityPickerListener = l;
    }
}
