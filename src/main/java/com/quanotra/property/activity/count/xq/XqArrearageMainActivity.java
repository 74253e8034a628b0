/*
 * Shows the yearly uncollected-fee report: a grand total and a per-project list for one chosen
 * year, starting with the current year. getData posts that year as both begin and end date.
 * onTextSuccess treats the first entry of the reply as the total, removes it, and lists the rest
 * through MyAdapter. Tapping a project opens XqArrearageDetiailsActivity for that project and
 * year, and the details button opens it with no project. The year selector reloads the data for a
 * year picked from a popup. chooseTime is the shared state that every request and every opened
 * detail screen reads.
 */
package com.quanotra.property.activity.count.xq;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quanotra.property.framework.popupselect.PopupSelectWindow;
import com.quanotra.property.framework.popupselect.SelectorInfo;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class XqArrearageMainActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_start_end_time;
    private LinearLayout ll_start_end_time;
    /**
     * After a successful load this holds only the per-project rows, because the total entry is
     * removed; list positions map directly to indices here.
     */
    private List<WyFeeRate> mList;
    private Calendar calendar;
    /**
     * Request code given to TextHandler and matched in onTextSuccess to recognise this reply.
     */
    private static final int GET_WY_NO_REC_BY_YEAR_CODE = 1;
    /**
     * Selected year as a string. It is sent as both beginDate and endDate and passed to detail
     * screens as start_time and end_time.
     */
    private String chooseTime;
    private ListView lv_list;
    private TextView tv_count_fee;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xq_arrearage);
        initView();
        // chooseTime is set from the current year before getData, because the request reads it.
        int year = Calendar.getInstance().get(java.util.Calendar.YEAR);
        chooseTime = String.valueOf(year);
        getData();
    }
    
    private void getData(){
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());

        JsonParam jp = new JsonParam();
        // Begin and end carry the same year value, so each request is for one year.
        jp.put("beginDate", chooseTime);
        jp.put("endDate", chooseTime);
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://api.example/rest/wy/report/ar/getWyNoRecByYear", params,
                new TextHandler(GET_WY_NO_REC_BY_YEAR_CODE, this));
    }
    
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString,
    		Throwable throwable) {
    	super.onTextFailure(requestCode, headers, responseString, throwable);
    	// A failure here shows a load-failed toast as well as closing the dialog.
    	showShortToast("加载失败");
    	dismissProgressDialog();
    }
    
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        TypeToken<ResultList<WyFeeRate>> t = null;
        t = new TypeToken<ResultList<WyFeeRate>>() {};
        ResultList<WyFeeRate> result = gson.fromJson(responseString, t.getType());
        switch (requestCode) {
        case GET_WY_NO_REC_BY_YEAR_CODE:
            if (result.getResultCode() == 1) {
                mList = result.getResultList();
                if (mList == null || mList.size() == 0) {
                    // With no project rows the total reads zero and the empty-content panel
                    // replaces the list.
                    $TextView(R.id.tv_count_fee).setText("￥0");
                    $LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
                    lv_list.setVisibility(View.GONE);
                } else {
                	$LinearLayout(R.id.ll_no_content).setVisibility(View.GONE);
                	lv_list.setVisibility(View.VISIBLE);
                	// the first entry holds the total
                	tv_count_fee.setText("￥" + mList.get(0).getNoRecAmount());
                	// Removing the total keeps adapter positions in line with project rows, so
                	// onItemClick picks the project that was tapped. For example, a reply of
                	// [total, A, B] becomes [A, B], and position 0 opens A.
                	mList.remove(0);
                    if (mList.size() == 0) {
                        $LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
                    }
                    MyAdapter adapter = new MyAdapter();
                    lv_list.setAdapter(adapter);
                }
            }else {
                // Result code -3 sends the ACTION_LINKLIST broadcast with tab set to close and
                // ends this screen; other codes show the server's message.
                if(-3 == result.getResultCode()){
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }else{
                    showShortToast(result.getResultMsg());
                }
            }
            break;
        }
    }

    private void initView(){
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);
        tv_start_end_time = $TextView(R.id.tv_start_end_time);
        ll_start_end_time = $LinearLayout(R.id.ll_start_end_time);
        ll_start_end_time.setOnClickListener(this);
        
        //初始化起始时间
        getIntent();
        // The label shows the year string followed by the year suffix character.
        chooseTime = new SimpleDateFormat("yyyy").format(new Date());
        tv_start_end_time.setText(chooseTime + "年");
        $TextView(R.id.tv_no_content).setText("暂无欠收统计");
        
        $TextView(R.id.tv_read_details);
        $LinearLayout(R.id.ll_read_details).setOnClickListener(this);
        tv_count_fee = $TextView(R.id.tv_count_fee);
        
        lv_list = $ListView(R.id.lv_list);
        calendar = Calendar.getInstance();
        // position is used as a direct index into mList, which holds only project rows after the
        // total has been removed.
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WyFeeRate rate = mList.get(position);
				Intent intent = new Intent(XqArrearageMainActivity.this, XqArrearageDetiailsActivity.class);
				intent.putExtra("start_time", chooseTime);
				intent.putExtra("end_time", chooseTime);
				// Passing the project id and name limits the detail screen to one project and puts
				// that name in its header.
				intent.putExtra("xqId", rate.getXqId());
				intent.putExtra("xqName", rate.getXqName());
				startActivity(intent);
			}
		});
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) { 
        switch (v.getId()) {
        case R.id.rl_back:
            finish();
            break;
        case R.id.ll_read_details:
            // No xqId or xqName is added, so the detail screen shows the all-projects label and
            // sends no project filter.
            Intent intent = new Intent(XqArrearageMainActivity.this,XqArrearageDetiailsActivity.class);
            intent.putExtra("start_time", chooseTime);
            intent.putExtra("end_time", chooseTime);
            startActivity(intent);
            break;
        case R.id.ll_start_end_time:
            showChooseYearPopupWindow();
            break;

        default:
            break;
        }
    }
    /**
     * Offers years from the current one down to 2000, newest first. If the current year is Y, the
     * list holds Y, Y-1 … 2000, which is Y-1999 entries. It is empty only if the clock reports a
     * year before 2000, and only then does the no-content toast appear.
     */
    private void showChooseYearPopupWindow() {
        List<SelectorInfo> chooseList = new ArrayList<SelectorInfo>();
        int year = Calendar.getInstance().get(java.util.Calendar.YEAR);
        
        for(int i = year;i>=2000;i--){
            chooseList.add(new SelectorInfo(String.valueOf(i), String.valueOf(i)));
        }
        
        if(chooseList.size() != 0 ){
            PopupSelectWindow.showItem(XqArrearageMainActivity.this,chooseList, new PopupSelectWindow.OnSelectItemListener() {

                @Override
                public void selectedData(String key, String value,int position) {
                    chooseTime = key;
                    tv_start_end_time.setText(key + "年");
                    getData();
                }

            });
        }else{
            showShortToast("无内容");
        }
        
    }

    private void showChooseYear() {

    }

    /**
     * Adapter over mList without a copy; each row shows one project's rate, name and uncollected
     * amount.
     */
    class MyAdapter extends BaseAdapter{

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
            // A recycled row carries its holder in the tag, so the lookups run only when a row is
            // first inflated.
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(XqArrearageMainActivity.this).inflate(R.layout.item_xq_count_details_list, null);
                holder.iv_term = (ImageView) convertView.findViewById(R.id.iv_term);
                holder.tv_term = (TextView) convertView.findViewById(R.id.tv_term);
                holder.tv_xq_name = (TextView) convertView.findViewById(R.id.tv_xq_name);
                holder.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
                holder.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
                holder.tv_fee_gone = (TextView) convertView.findViewById(R.id.tv_fee_gone);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            
            WyFeeRate feeRate = getItem(position);
            
            String.valueOf(position + 1);
            
            // Only the rate, project name and uncollected amount are filled here; the term views
            // and tv_fee_gone are looked up but not set.
            holder.tv_rate.setText("收费率：" + feeRate.getRate() + "%");
            
            holder.tv_xq_name.setText(feeRate.getXqName());
            
            holder.tv_fee.setText("欠收 ￥" + feeRate.getNoRecAmount());
            
            return convertView;
        }

    }
    /**
     * Caches one row's views so getView can refill a recycled row without looking them up again.
     */
    class ViewHolder {
        private TextView tv_term;
        private TextView tv_xq_name;
        private TextView tv_fee_gone;
        private TextView tv_fee;
        private TextView tv_rate;
        private ImageView iv_term;
    }
}
