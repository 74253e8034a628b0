/*
 * Lists the uncollected amount for each fee item over a date range and, optionally, one project,
 * using the income-total layout with its own labels. initView reads the range and project from
 * intent extras, and getItemFee posts them with the user's token. The reply returns to
 * onTextSuccess or onTextFailure by request code. On result code 1 the parsed list becomes mList
 * and MyAdapter draws it, with the total row highlighted. Result code -3 broadcasts a close action
 * and finishes the screen, and any other code shows the server's message.
 */
package com.quanotra.property.activity.count.xq;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.WyFeeRate;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class XqArrearageDetiailsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code given to TextHandler and matched in onTextSuccess to recognise this reply.
     */
    private static final int GET_WY_NO_REC_BY_ITEM_CODE = 1;
    private String start_time;
    private String end_time;
    /**
     * Filled only on a result code of 1; MyAdapter reads this field directly.
     */
    private List<WyFeeRate> mList;
    private ListView lv_list;
    private String xqId;
    private TextView tv_xq_name;
    private String xqName;
    private TextView tv_charge_canal;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as WyFeeCountActivity; the labels set in initView tell the two screens
        // apart.
        setContentView(R.layout.activity_xq_income_total);
        initView();
        getItemFee();
    }

    private void initView() {
        Intent intent = getIntent();
        // Both entry points in XqArrearageMainActivity put the same chosen year into start_time
        // and end_time. xqId and xqName are absent when this screen is opened from the details
        // button there.
        start_time = intent.getStringExtra("start_time");
        end_time = intent.getStringExtra("end_time");
        xqId = intent.getStringExtra("xqId");
        xqName = intent.getStringExtra("xqName");

        $TextView(R.id.tv_list_name).setText("欠收列表");
        $TextView(R.id.tv_title).setText("项目欠收详情");
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);
        $TextView(R.id.tv_no_content).setText("暂无欠收");

        tv_charge_canal = $TextView(R.id.tv_charge_canal);
        // The channel label in the shared layout is hidden on this screen.
        tv_charge_canal.setVisibility(View.GONE);
        tv_xq_name = $TextView(R.id.tv_xq_name);

        // With no project name the header falls back to the all-projects label.
        if (!TextUtils.isEmpty(xqName)) {
            tv_xq_name.setText(xqName);
        } else {
            tv_xq_name.setText("全部项目");
        }
        lv_list = $ListView(R.id.lv_list);
    };
    
    public void getItemFee() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());

        JsonParam jp = new JsonParam();
        jp.put("beginDate", start_time);
        jp.put("endDate", end_time);
        // end_time is sent a second time under the year key, alongside the range.
        jp.put("year", end_time);

        // The project filter is added only when an id was passed, so opening from the details
        // button sends none.
        if (!TextUtils.isEmpty(xqId)) {
            jp.put("xqId", xqId);
        }
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://api.example/rest/wy/report/ar/getWyNoRecByItem", params,
                new TextHandler(GET_WY_NO_REC_BY_ITEM_CODE, this));
    }
    
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString,
    		Throwable throwable) {
    	super.onTextFailure(requestCode, headers, responseString, throwable);
    	// A failure only closes the progress dialog; the list is left as it was and no message is
    	// shown.
    	dismissProgressDialog();
    }
    
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        TypeToken<ResultList<WyFeeRate>> t = null;
        switch (requestCode) {
        case GET_WY_NO_REC_BY_ITEM_CODE:
            System.out.println(responseString);
            t = new TypeToken<ResultList<WyFeeRate>>() {};
            // The anonymous TypeToken subclass keeps the generic WyFeeRate element type for Gson.
            ResultList<WyFeeRate> result = gson.fromJson(responseString, t.getType());
            switch (requestCode) {
            case GET_WY_NO_REC_BY_ITEM_CODE:
                // Result code 1 is treated as success, and the list is read only in that case.
                if (result.getResultCode() == 1) {
                    mList = result.getResultList();
                    if (mList == null || mList.size() == 0) {
                        lv_list.setVisibility(View.VISIBLE);
                        $LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
                    } else {
                        MyAdapter adapter = new MyAdapter();
                        lv_list.setAdapter(adapter);
                    }
                }else {
                    // Result code -3 sends the ACTION_LINKLIST broadcast with tab set to close and
                    // ends this screen instead of showing a message.
                    if(-3 == result.getResultCode()){
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        sendBroadcast(intent);
                        finish();
                    }else{
                        // Every other code shows the server's message as a short toast.
                        showShortToast(result.getResultMsg());
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_back:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * Adapter over mList without a copy; each row shows one fee item's name and uncollected
     * amount.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public WyFeeRate getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row carries its holder in the tag, so the two lookups run only when a row
            // is first inflated.
            ViewHodler hodler = null;
            if (convertView == null) {
                hodler = new ViewHodler();
                convertView = View.inflate(XqArrearageDetiailsActivity.this,
                        R.layout.item_income_details, null);
                hodler.tv_fee_name = (TextView) convertView.findViewById(R.id.tv_fee_name);
                hodler.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }
            WyFeeRate wyIncome = getItem(position);

            // The row whose item name equals the fixed total label is drawn in blue. Every other
            // row is set back to the default colour, because a recycled view may still carry blue
            // from an earlier total row.
            if ("合计".equals(wyIncome.getItemName())) {
                hodler.tv_fee_name.setTextColor(getResources().getColor(R.color.btn_blue));
                hodler.tv_fee.setTextColor(getResources().getColor(R.color.btn_blue));
            } else {
                hodler.tv_fee_name.setTextColor(getResources().getColor(R.color.black_de));
                hodler.tv_fee.setTextColor(getResources().getColor(R.color.black_de));
            }
            
            hodler.tv_fee_name.setText(wyIncome.getItemName());

            // Each item shows only its uncollected amount, prefixed with the currency sign.
            hodler.tv_fee.setText("￥" + wyIncome.getNoRecAmount());

            return convertView;
        }

    }

    /**
     * Caches one row's two text views so getView can refill a recycled row without looking them up
     * again.
     */
    class ViewHodler {
        private TextView tv_fee;
        private TextView tv_fee_name;
    }
}
