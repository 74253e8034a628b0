/*
 * Lists service counts per xq for a date range given as Intent extras, reusing the forms count
 * layout with several parts hidden. getData posts the range, and onTextSuccess takes the first
 * element of the reply as the overall total. It removes that element and shows the rest through
 * MyAdapter. Tapping a row opens ServiceCountDetailsActivity with that row's xqId and xqName and
 * the same range. mCountList is shared state: the response handler fills and trims it, then both
 * the adapter and the item click listener index into it.
 */
package com.quanotra.property.activity.count.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.ServiceCountItem;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 通用服务统计列表界面
 * @ClassName:	ServiceCountMainActivity 
 */
public class ServiceCountMainActivity extends BaseActivity implements View.OnClickListener{
    
    /**
     * onTextSuccess switches on this code, so only replies tagged with it are handled.
     */
    private static final int SERIVE_COUNT_LIST_CODE = 2;
    private  TextView tv_start_end_time;
    /**
     * Keeps the launching Intent so getData can read the date range later.
     */
    private Intent intent;
    private TextView tv_count_fee;
    private ListView lv_list;
    /**
     * Set only by a successful reply, after its summary element is removed. Adapter positions and
     * click positions therefore index xq rows directly.
     */
    private List<ServiceCountItem> mCountList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forms_count_details);
        initView();
    }

    private void initView() {
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);
        tv_start_end_time = $TextView(R.id.tv_start_end_time);
        intent = getIntent();
        $TextView(R.id.tv_title).setText("服务统计");
        String startTime = intent.getStringExtra("start_time");
        String endTime = intent.getStringExtra("end_time");
        // Fixes the header to full width and 265 pixels high, since LayoutParams sizes are in
        // pixels.
        $LinearLayout(R.id.ll_header).setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 265));
        $RelativeLayout(R.id.rl_time).setVisibility(View.GONE);
        // The total starts hidden and is shown only when the reply has more than one element.
        $TextView(R.id.tv_count_fee).setVisibility(View.GONE);
        tv_start_end_time.setText(startTime + "至" + endTime);
        $TextView(R.id.tv_read_details);
        // The same total view hidden above, kept so onTextSuccess can fill it and show it.
        tv_count_fee = $TextView(R.id.tv_count_fee);
        lv_list = $ListView(R.id.lv_list);
        $TextView(R.id.tv_no_content).setText("暂无服务统计");
        $LinearLayout(R.id.ll_read_details).setVisibility(View.GONE);
        $TextView(R.id.tv_total).setText("上报数量（次）");
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches mCountList directly because the summary element was removed
                // before the adapter was set.
                ServiceCountItem item = mCountList.get(position);
                Intent intent = new Intent(ServiceCountMainActivity.this, ServiceCountDetailsActivity.class);
               intent.putExtra("xqId", item.getXqId());
               intent.putExtra("xqName", item.getXqName());
               intent.putExtra("start_time", getIntent().getStringExtra("start_time"));
               intent.putExtra("end_time", getIntent().getStringExtra("end_time"));
               startActivity(intent);
            }
        });
        // The request starts only after every view and listener is bound, so the reply always
        // finds them ready.
        getData();
    }
    private void getData() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("beginDate",intent.getStringExtra("start_time"));
        jp.put("endDate",intent.getStringExtra("end_time"));
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://wyapp.vendor.example/rest/wy/report/server/getServerSummaryList", params,
                new TextHandler(SERIVE_COUNT_LIST_CODE, this));
    }
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // A transport failure shows a generic failure toast, unlike the details screen, which
        // stays silent.
        showShortToast("加载失败");
        dismissProgressDialog();
    }
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        ResultList<ServiceCountItem> result = gson.fromJson(responseString, new TypeToken<ResultList<ServiceCountItem>>() {
        }.getType());
        switch (requestCode) {
            case SERIVE_COUNT_LIST_CODE: 
                if(result.getResultCode() == 1){
                    mCountList = result.getResultList();
                    // More than one element means a summary plus at least one xq row. For example,
                    // four elements give the total from element 0 and three list rows. One or zero
                    // elements count as nothing to show, and the empty-state panel appears
                    // instead.
                    if(mCountList.size() > 1){
                     // 显示总量
                        $TextView(R.id.tv_text1).setVisibility(View.VISIBLE);
                        ServiceCountItem serviceCountItem = mCountList.get(0);
                        tv_count_fee.setText(serviceCountItem.getTotalCount());
                        tv_count_fee.setVisibility(View.VISIBLE);
                        // Removes the summary from the reply's own list, so every later read of
                        // mCountList sees only xq rows.
                        mCountList.remove(0);
                        lv_list.setAdapter(new MyAdapter());
                    }else {
                        lv_list.setVisibility(View.GONE);
                        $TextView(R.id.tv_text1).setVisibility(View.GONE);
                        $LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
                    }
                }else if(-3 == result.getResultCode()){
                    // A -3 code broadcasts ACTION_LINKLIST with tab set to close and ends this
                    // screen, as the details screen does.
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }else {
                    showShortToast(result.getResultMsg());
                }
                break;
              default:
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
     * Reads mCountList on each call rather than copying it, so it always reflects the list as
     * trimmed in onTextSuccess.
     */
    class MyAdapter extends BaseAdapter{
        
        @Override
        public int getCount() {
            return mCountList.size();
        }

        @Override
        public ServiceCountItem getItem(int position) {
            return mCountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and looks up the child views only when no recycled row is offered.
            // Otherwise it reuses the holder stored in the row's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ServiceCountMainActivity.this, R.layout.item_service_count, null);
                holder.tv_xq = (TextView) convertView.findViewById(R.id.tv_xq);
                holder.tv_tousu = (TextView) convertView.findViewById(R.id.tv_tousu);
                holder.tv_baoxiu = (TextView) convertView.findViewById(R.id.tv_baoxiu);
                holder.tv_zixun = (TextView) convertView.findViewById(R.id.tv_zixun);
                holder.tv_biaoyang = (TextView) convertView.findViewById(R.id.tv_biaoyang);
                holder.tv_fee_rate = (TextView) convertView.findViewById(R.id.tv_fee_rate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            ServiceCountItem item = getItem(position);
            holder.tv_xq.setText(item.getXqName());
            // Each count cell reads unfinished over total. For example, 2 unfinished out of 10
            // complaints shows as 2/10.
            holder.tv_tousu.setText(item.getSrComplaintUnfinishCount() + "/" + item.getSrComplaintTotalCount());
            holder.tv_baoxiu.setText(item.getSrRepairUnfinishCount() + "/" + item.getSrRepairTotalCount());
            holder.tv_zixun.setText(item.getSrEnquiryUnfinishCount() + "/" + item.getSrEnquiryTotalCount());
            holder.tv_biaoyang.setText(item.getSrPraiseUnfinishCount() + "/" + item.getSrPraiseTotalCount());
            // The feedback rate is shown as returned, with a label in front.
            holder.tv_fee_rate.setText("好评率" + item.getFeedBackRate());
            return convertView;
        }
        
    }
    /**
     * Caches a row's child views in its tag so scrolling does not repeat findViewById.
     */
    class ViewHolder{
        private TextView tv_xq;
        private TextView tv_tousu;
        private TextView tv_baoxiu;
        private TextView tv_zixun;
        private TextView tv_biaoyang;
        private TextView tv_fee_rate;
    }
}
