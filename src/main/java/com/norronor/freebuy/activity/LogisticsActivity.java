/*
 * Shows the tracking history of one shipment. onCreate reads the tracking number and company code
 * from the intent, closes the screen if the number is missing, and otherwise sends one GET request
 * through the loadSystemConfig override. callback fills the number and company views and hands the
 * parsed entries to the adapter, which draws them as a timeline with the first row highlighted. A
 * support button opens the customer service page in a web view.
 */
package com.norronor.freebuy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.Note;
import com.norronor.freebuy.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogisticsActivity extends BaseActivity {

    private TextView logisticsNoView;

    private TextView logisticsNameView;

    private RecyclerView recyclerView;

    private LogisticsAdapter adapter;

    private String logisticsNo;

    private String logisticsCom;

    /**
     * Only request code 0 is used. Success is decided by resultcode in the body being 200, not by
     * the error flag; any other value shows the error message.
     */
    @Override
    public void callback(ResponseData data, int dataIndex) {
        super.callback(data, dataIndex);
        switch (dataIndex) {
            case 0 :
                if (data.getJsonResult().optInt("resultcode") != 200) {
                    ToastUtils.show(data.getErrorMessage());
                } else {
                    JSONObject resultObj = data.getJsonResult().optJSONObject("result");
                    String company = resultObj.optString("company");
                    int status = resultObj.optInt("state");
                    String num = resultObj.optString("no");
                    logisticsNoView.setText(num);
                    logisticsNameView.setText(company);
                    JSONArray remarkArray = resultObj.optJSONArray("list");
                    // The array is walked from its last index, so entries [a, b, c] become [c, b,
                    // a] and c lands at row 0, which the adapter highlights; an absent list leaves
                    // the rows empty.
                    List<Note> notes = new ArrayList<Note>();
                    if (remarkArray != null) {
                        // newest entry first
                        for (int i = remarkArray.length() - 1; i >= 0; i--) {
                            notes.add(new Note(remarkArray.optJSONObject(i)));
                        }
                    }
                    adapter.setData(notes);
                }
                break;
        }
    }

    @Override
    protected void loadSystemConfig() {
        super.loadSystemConfig();
        // The company code and number go into the query; String.format writes a null company as
        // the text null.
        String url = String.format("http://v.juhe.cn/exp/index?key=YOUR_JUHE_API_KEY&com=%s&no=%s", logisticsCom, logisticsNo);
        RequestParams params = new RequestParams(url, RequestParams.RequestType.GET);
        HttpRequestManager.sendRequestTask(this, params, 0, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_kefu :
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", ShopApplication.customerServiceUrl);
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        logisticsNoView = (TextView) findViewById(R.id.logistics_no);
        logisticsNameView = (TextView) findViewById(R.id.logistics_name);
        recyclerView = (RecyclerView) findViewById(R.id.logistics_recycler);
        findViewById(R.id.action_kefu).setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LogisticsAdapter(this);
        recyclerView.setAdapter(adapter);
        // The number extra is read under this exact key, so the sender must use the same key. Only
        // the number is checked here; the company may be absent.
        logisticsNo = getIntent() == null ? null : getIntent().getStringExtra("LgoisticsNo");
        logisticsCom = getIntent() != null ? getIntent().getStringExtra("logisticsCom") : null;
        if (TextUtils.isEmpty(logisticsNo)) {
            ToastUtils.show("参数传递错误");
            finish();
        } else {
            // The request goes out only when a number is present.
            showLoading();
            loadSystemConfig();
        }

    }

    /**
     * Holds one timeline row; both icon fields look up the same view id, so they refer to the same
     * ImageView.
     */
    private class LogisticsViewHolder extends RecyclerView.ViewHolder {

        View topLine;

        ImageView logisticsIcon;

        View bottomLine;

        TextView titleView;

        TextView timeView;

        ImageView logisticsIconAlt;

        public LogisticsViewHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.top_line);
            logisticsIcon = (ImageView) itemView.findViewById(R.id.icon_logistics);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            titleView = (TextView) itemView.findViewById(R.id.title);
            timeView = (TextView) itemView.findViewById(R.id.time);
            logisticsIconAlt = (ImageView) itemView.findViewById(R.id.icon_logistics);
        }

    }

    private class LogisticsAdapter extends BaseRecyclerAdapter<Note, LogisticsViewHolder> {

        public LogisticsAdapter(Context context) {
            super(context);
        }

        @Override
        public LogisticsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_logistics, null);
            return new LogisticsViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(LogisticsViewHolder holder, int position) {
            Note note = getItem(position);
            holder.timeView.setText(note.datetime);
            holder.titleView.setText(note.remark);
            // Row 0 takes the highlighted text color and the rest the regular one. Hiding the top
            // line on the first row and the bottom line on the last keeps connectors only between
            // rows.
            holder.titleView.setTextColor(context.getResources().getColor(position == 0 ? R.color.text_c4 : R.color.settings_content_color));
            holder.topLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            holder.bottomLine.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            // The icon shows only on the first and last rows: with 3 rows on rows 0 and 2, and
            // with a single row on that row alone.
            holder.logisticsIconAlt.setVisibility(position == 0 || position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
        }

    }
}
