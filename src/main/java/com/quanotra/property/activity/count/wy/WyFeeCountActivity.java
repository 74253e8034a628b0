/*
 * Shows the month-by-month property management fee collection figures for a date range and,
 * optionally, one project. initView reads the range, project id and project name from intent
 * extras, and onCreate then calls getItemFee, which posts them to the server with the user's
 * token. The reply comes back to onTextSuccess tagged with the request code. There Gson parses it
 * into mList, and the screen either reveals the empty-content panel or attaches MyAdapter, which
 * reads mList directly for every row. initView must run before getItemFee because the request uses
 * the fields it fills.
 */
package com.quanotra.property.activity.count.wy;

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

public class WyFeeCountActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code given to TextHandler and matched in onTextSuccess to pick out this reply; it
     * only needs to be unique within this activity.
     */
    private static final int GET_WY_FEE_RATE_MONTH_CODE = 1;
    private String start_time;
    private String end_time;
    /**
     * Set only in onTextSuccess; MyAdapter reads it live, so it must be filled before the adapter
     * is attached.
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
        // The same layout is used by XqArrearageDetiailsActivity, so initView relabels the title,
        // list header and empty-content text for this screen.
        setContentView(R.layout.activity_xq_income_total);
        initView();
        // Runs after initView because the request reads start_time, end_time and xqId from the
        // fields initView fills.
        getItemFee();
    }
    
    private void initView(){
        Intent intent = getIntent();
        start_time = intent.getStringExtra("start_time");
        end_time = intent.getStringExtra("end_time");
        xqId = intent.getStringExtra("xqId");
        xqName = intent.getStringExtra("xqName");
        
        $TextView(R.id.tv_title).setText("物管费收费详情");
        $TextView(R.id.tv_list_name).setText("物管费收费列表");
        $TextView(R.id.tv_no_content).setText("暂无物业收费");
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);
        
        tv_charge_canal = $TextView(R.id.tv_charge_canal);
        // The channel label in the shared layout is hidden on this screen.
        tv_charge_canal.setVisibility(View.GONE);
        tv_xq_name = $TextView(R.id.tv_xq_name);
        
        // A missing or empty project name means no single project was chosen, so a fixed
        // all-projects label is shown instead.
        if(!TextUtils.isEmpty(xqName)){
        	tv_xq_name.setText(xqName);
        }else{
        	tv_xq_name.setText("全部项目");
        }
        
        lv_list = $ListView(R.id.lv_list);
        // Rows are drawn without separators.
        lv_list.setDivider(null);
    }
    
    public void getItemFee() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // APPCache.user must already be set, or this line fails before any request is sent.
        params.put("tokenId", APPCache.user.getTokenId());
        
        JsonParam jp = new JsonParam();
        jp.put("beginDate", start_time);
        jp.put("endDate", end_time);
        // xqId is sent only when present; leaving it out keeps the request unscoped to one
        // project, matching the all-projects label set in initView.
        if(!TextUtils.isEmpty(xqId)){
        	jp.put("xqId", xqId);
        }
        params.put("simpleArgs", jp);
        
        // The handler is built with this activity and the request code, which is how the reply
        // reaches onTextSuccess with GET_WY_FEE_RATE_MONTH_CODE.
        HttpClientUtils.newClient().post("https://api.example/rest/wy/report/ar/getWyFeeRateMonth", params,
                new TextHandler(GET_WY_FEE_RATE_MONTH_CODE, this));
    }
    
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // The dialog shown in getItemFee is closed before parsing, so it goes away whatever the
        // body contains.
        dismissProgressDialog();
        Gson gson = new Gson();
        TypeToken<ResultList<WyFeeRate>> t = null;
        switch (requestCode) {
        case GET_WY_FEE_RATE_MONTH_CODE:
            System.out.println(responseString);
            t = new TypeToken<ResultList<WyFeeRate>>() {};
            // The anonymous TypeToken subclass keeps the generic element type for Gson; a plain
            // class literal would lose WyFeeRate.
            ResultList<WyFeeRate> result = gson.fromJson(responseString, t.getType());
            mList = result.getResultList();
            
            // Null and empty lists are handled alike: the empty-content panel is shown and no
            // adapter is set.
            if(mList == null || mList.size() == 0){
            	lv_list.setVisibility(View.VISIBLE);
            	$LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
            }else{
            	MyAdapter adapter = new MyAdapter();
            	lv_list.setAdapter(adapter);
            }
            
            break;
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
     * Wraps mList without copying it; count and items come straight from the field, so replacing
     * mList changes what later redraws show.
     */
    public class MyAdapter extends BaseAdapter{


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
            // A recycled row carries its holder in the tag, so the six findViewById lookups run
            // only when a row is first inflated.
            ViewHodler hodler = null;
            if(convertView == null){
                hodler = new ViewHodler();
                convertView = View.inflate(WyFeeCountActivity.this, R.layout.item_wy_charge_details, null);
                hodler.tv_fee_type = (TextView) convertView.findViewById(R.id.tv_fee_type);
                hodler.tv_fee_rate = (TextView) convertView.findViewById(R.id.tv_fee_rate);
                hodler.tv_rec_amount = (TextView) convertView.findViewById(R.id.tv_rec_amount);
                hodler.tv_due_amount = (TextView) convertView.findViewById(R.id.tv_due_amount);
                hodler.tv_no_rec_amount = (TextView) convertView.findViewById(R.id.tv_no_rec_amount);
                hodler.tv_adj_amount = (TextView) convertView.findViewById(R.id.tv_adj_amount);
                convertView.setTag(hodler);
            }else{
                hodler = (ViewHodler) convertView.getTag();
            }
            
            WyFeeRate rate = getItem(position);
            
            // Getter values are concatenated raw into the labels; e.g. a rate of 85.5 shows as the
            // rate label followed by 85.5%.
            hodler.tv_fee_type.setText("物管费" + rate.getMonth());
            
            hodler.tv_fee_rate.setText("收费率 " + rate.getRate() + "%");
            
            hodler.tv_rec_amount.setText("已收 ￥" + rate.getRecAmount());
            
            hodler.tv_due_amount.setText("应收 ￥" + rate.getDueAmount());
            
            hodler.tv_no_rec_amount.setText("欠收 ￥" + rate.getNoRecAmount());
            
            hodler.tv_adj_amount.setText("调账 ￥" + rate.getAdjAmount());
            
            return convertView;
        }

    }
    /**
     * Caches one row's six text views so getView can refill a recycled row without looking them up
     * again.
     */
    class ViewHodler {
        private TextView tv_fee_type;
        private TextView tv_fee_rate;
        private TextView tv_rec_amount;
        private TextView tv_due_amount;
        private TextView tv_no_rec_amount;
        private TextView tv_adj_amount;
    }

}
