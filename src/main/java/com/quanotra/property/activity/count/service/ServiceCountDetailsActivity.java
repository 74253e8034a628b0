/*
 * Fetches the service statistics breakdown for the xqId passed in the launching Intent, over a
 * date range, and shows it as an expandable list. onCreate binds the views, then initData posts
 * the token, the range and xqId; TextHandler hands the reply back to onTextSuccess or
 * onTextFailure. On success the reply is split into four groups, each with a rate and its child
 * rows, which go to ServiceCountExpandableApter and are all expanded. A result code of -3 sends a
 * broadcast and closes the screen, and any other failing code shows the server's message.
 */
package com.quanotra.property.activity.count.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.adapter.ServiceCountExpandableApter;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.ServiceCountDetails;
import com.quanotra.property.entity.ServiceCountItem;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务统计详情界面
 * @ClassName:	ServiceCountDetailsActivity 
 */
public class ServiceCountDetailsActivity extends BaseActivity implements View.OnClickListener{
    
    /**
     * Passed to TextHandler and handed back to the callbacks; this screen sends only this one
     * request, so the callbacks never check it.
     */
    private static final int SERVICE_COUNT_DETAILS_CODE = 1;
    private TextView  tv_xq_name;
    private ExpandableListView elv_details;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_count_details);
        initView();
        initData();
    }
    
    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("服务统计详情");  
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        tv_xq_name = $TextView(R.id.tv_xq_name);
        tv_xq_name.setText(getIntent().getStringExtra("xqName"));
        $TextView(R.id.tv_list_name).setText("服务统计列表");
        elv_details = (ExpandableListView) findViewById(R.id.elv_details);
        // Returning true consumes the click, so the default toggle never runs. A tapped group is
        // only ever expanded and can never be collapsed.
        elv_details.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                elv_details.expandGroup(groupPosition);
                return true;
            }
        });
    }
    
    private void initData() {
        // The dialog is dismissed in both onTextSuccess and onTextFailure, so each request ends
        // with it hidden.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // Reads the token straight from APPCache.user, so a logged-in user must already be cached
        // before this screen opens.
        params.put("tokenId", APPCache.user.getTokenId());
        // The date range and xqId are the extras ServiceCountMainActivity puts on the Intent; they
        // are wrapped in one JSON object and sent as simpleArgs.
        JsonParam jp = new JsonParam();
        jp.put("beginDate",getIntent().getStringExtra("start_time"));
        jp.put("endDate",getIntent().getStringExtra("end_time"));
        jp.put("xqId",getIntent().getStringExtra("xqId"));
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://wyapp.vendor.example/rest/wy/report/server/getServerDetail", params,
                new TextHandler(SERVICE_COUNT_DETAILS_CODE, this));
    }
    
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic argument, so Gson can build
        // ResultList<ServiceCountDetails> rather than a raw map.
        ResultList<ServiceCountDetails> result = gson.fromJson(responseString, new TypeToken<ResultList<ServiceCountDetails>>() {
            }.getType());
        if (result.getResultCode() == 1) {
            ServiceCountDetails details = result.getResultEntity();
            // The rates are matched to groups by index: 0 repair, 1 complaint, 2 enquiry, 3
            // praise. Their order must stay the same as in mGroupList below.
            List<ServiceCountItem> itemRateList = new ArrayList<ServiceCountItem>();
            itemRateList.add(details.getSrRepairRate());
            itemRateList.add(details.getSrComplaintRate());
            itemRateList.add(details.getSrEnquiryRate());
            itemRateList.add(details.getSrPraiseRate());              
            List<String> mGroupList = new ArrayList<String>();
            mGroupList.add("报修");
            mGroupList.add("投诉");
            mGroupList.add("咨询");
            mGroupList.add("表扬");
            // Child lists are added in group order: mList4 (two repair rows), then mList1 (three
            // complaint rows), mList2 (one enquiry row) and mList3 (one praise row). The add order
            // sets which group each list belongs to, not the variable number.
            List<List<ServiceCountItem>> mChildList = new ArrayList<List<ServiceCountItem>>();
            List<ServiceCountItem>  mList1 = new ArrayList<ServiceCountItem>();
            List<ServiceCountItem>  mList2 = new ArrayList<ServiceCountItem>();
            List<ServiceCountItem>  mList3 = new ArrayList<ServiceCountItem>();
            List<ServiceCountItem>  mList4 = new ArrayList<ServiceCountItem>();
            mList4.add(details.getSrRepairIn());
            mList4.add(details.getSrRepairOut());
            mChildList.add(mList4);
            mList1.add(details.getSrComplaintH());
            mList1.add(details.getSrComplaintM());
            mList1.add(details.getSrComplaintS());
            mChildList.add(mList1);
            mList2.add(details.getSrEnquiry());
            mChildList.add(mList2);
            mList3.add(details.getSrPraise());
            mChildList.add(mList3);
            elv_details.setAdapter(new ServiceCountExpandableApter(itemRateList, mGroupList, mChildList,this));
            // Expands every group so that all child rows show at once. With the click listener
            // above, the groups stay open.
            for (int i = 0; i < mGroupList.size(); i++) {
                elv_details.expandGroup(i);
            }
        }else if(-3 == result.getResultCode()){
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        }else {
            showShortToast(result.getResultMsg());
        }
    }
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // A failed request only hides the dialog and shows no message.
        dismissProgressDialog();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
        }
    }
}
