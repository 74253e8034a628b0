/*
 * Shows the signed-in user's leave requests for one month together with that month's total leave
 * days. getData posts the chosen "yyyy-MM" month as both begin and end date, and onTextSuccess
 * rebuilds the list or shows an empty message. The scroll view's pull-down, the month picker and a
 * RESULT_OK return from the add or approval screens all call getData again. isRefresh keeps
 * pull-downs from starting a second request while one is pending. chooseTime and calendar hold the
 * selected month between the picker and the request.
 */
package com.quanotra.property.activity.leave;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.utils.L;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveDetailsActivity;
import com.quanotra.property.activity.count.xq.XqArrearageDetiailsActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.LeaveCollect;
import com.quanotra.property.entity.LeaveInfo;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LeaveListMainActivity extends BaseActivity implements View.OnClickListener{
    private static final int GET_LEAVE_LIST_CODE = 1;
    private TextView  tv_start_end_time , tv_leave_nums;
    private Calendar calendar;
    /**
     * Selected month as "yyyy-MM"; it is set to the current month in initView before the first
     * getData.
     */
    private String   chooseTime;
    private LinearLayout ll_start_end_time;
    private ListView lv_list;
    /**
     * False while a pull-down request is pending; success and failure both set it back to true.
     */
    private boolean isRefresh = true;
    private List<LeaveInfo> mList;
    private PullToRefreshScrollView     scrollView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_list);
        initView();
        getData();

    }

    /**
     * Dereferences APPCache.user directly, so it needs a signed-in user; the month filter is
     * wrapped in a JsonParam under simpleArgs.
     */
    private void getData(){
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("qjBeginDate",chooseTime);
        jp.put("qjEndDate",chooseTime);
        // The same month string is used for both the begin and end date, so the server is asked
        // for one month only.
        params.put("simpleArgs",jp);
        HttpClientUtils.newClient().post("https://api.example/rest/wy/clock/leave/getLeaveList",params,new TextHandler(GET_LEAVE_LIST_CODE,this));
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String response, Throwable throwable) {
        super.onTextFailure(requestCode, headers, response, throwable);
        // Ends the pull-down spinner and re-enables refresh, so a failed load can be retried by
        // pulling again.
        if (scrollView != null) {
            scrollView.onRefreshComplete();
        }
        isRefresh = true;
        showShortToast("加载失败");
        dismissProgressDialog();
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String response) {
        super.onTextSuccess(requestCode, headers, response);
        dismissProgressDialog();
        Gson gson = new Gson();
        L.d("TAG",response);
        // Ends the spinner on every response, including the first load, which started without a
        // pull-down.
        scrollView.onRefreshComplete();
        ResultList<LeaveCollect> result = gson.fromJson(response, new TypeToken<ResultList<LeaveCollect>>(){}.getType());
        switch (requestCode){
            case GET_LEAVE_LIST_CODE:
                isRefresh = true;
                if (result.getResultCode() == 1){
                    // The result entity holds both the detail list and the month's total days; a
                    // null or empty list shows the no-content layout in place of the list.
                    mList = result.getResultEntity().getQjDetailList();
                    if (mList == null || mList.size() == 0) {
                        $LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
                        lv_list.setVisibility(View.GONE);
                    } else {
                        $LinearLayout(R.id.ll_no_content).setVisibility(View.GONE);
                        lv_list.setVisibility(View.VISIBLE);
                        // A fresh adapter is attached on each successful load because mList is
                        // replaced, not changed in place.
                        MyAdapter adapter = new MyAdapter();
                        lv_list.setAdapter(adapter);
                    }
                    tv_leave_nums.setText(result.getResultEntity().getTotalDays());
                }else if (-3==result.getResultCode()){
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    sendBroadcast(intent);
                    finish();
                }else {
                    showShortToast(result.getResultMsg());
                }
                break;
        }
    }

    private void initView() {
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);
        $LinearLayout(R.id.ll_header_backgroud).setBackgroundResource(R.drawable.icon_leave_background);
        $LinearLayout(R.id.ll_start_end_time).setBackgroundResource(R.drawable.icon_meter_count_year_bg);
        scrollView = (PullToRefreshScrollView)findViewById(R.id.refresh_scoll);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-down during a pending request finishes at once so the spinner does not
                // hang; either way isRefresh becomes false until a response resets it.
                if (isRefresh) {
                    getData();
                } else {
                    scrollView.onRefreshComplete();
                }
                isRefresh = false;
            }
        });
        tv_start_end_time = $TextView(R.id.tv_start_end_time);
        ll_start_end_time = $LinearLayout(R.id.ll_start_end_time);
        ll_start_end_time.setOnClickListener(this);
        getIntent();
        $TextView(R.id.tv_title).setText("请假");
        $ImageView(R.id.iv_add).setOnClickListener(this);
        $TextView(R.id.tv_day_title).setText("本月请假天数");
        tv_leave_nums = $TextView(R.id.tv_leave_nums);
        // Initializes the month filter to the current month, which getData in onCreate needs since
        // it runs after initView.
        chooseTime  = new SimpleDateFormat("yyyy-MM").format(new Date ());
        tv_start_end_time.setText(chooseTime);
        $TextView(R.id.tv_no_content).setText("暂无请假");
        lv_list = $ListView(R.id.lv_list);
        // Seeds the picker with today's date and afterwards keeps the last date confirmed in it.
        calendar = Calendar.getInstance();
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });



    }

    @Override
    protected void onActivityResult(int requstCode, int resultCode, Intent data){
        // -1 is Activity.RESULT_OK; the request code is not checked, so a successful return from
        // either the add screen or the approval screen reloads the list.
        if (resultCode == -1){
            getData();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.ll_read_details:
                // Passes the selected month as both start and end time to
                // XqArrearageDetiailsActivity.
                Intent intent = new Intent(this,XqArrearageDetiailsActivity.class);
                intent.putExtra("start_time",chooseTime);
                intent.putExtra("end_time",chooseTime);
                startActivity(intent);
                break;
            case R.id.ll_start_end_time:
                // No date-set listener is passed; the positive button set below applies the choice
                // instead.
                DatePickerDialog dataDialog = new DatePickerDialog(this,
                        null,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                dataDialog.setButton(DatePickerDialog.BUTTON_POSITIVE,"确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = ((DatePickerDialog)dialog).getDatePicker();
                        int year = datePicker.getYear();
                        // DatePicker months are 0-based, so 1 is added and single digits are
                        // zero-padded: index 2 gives "03" and index 10 gives "11".
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        calendar.set(Calendar.YEAR,year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH,day);
                        String str_month;
                        String str_day;
                        if (month+1 < 10 ){
                            str_month = "0" + (month+1);
                        } else {
                            str_month = String.valueOf(month+1);
                        }
                        if (day<10){
                            str_day = "0"+day;
                        }else {
                            str_day = String.valueOf(day);
                        }
                        // When this test holds, the label and chooseTime become "year-month" and
                        // the list is reloaded for that month; str_day is built but not used in
                        // the filter.
                        if (!chooseTime.equals(year+"-"+str_month)){
                            tv_start_end_time.setText(year+"-"+str_month);
                            chooseTime = year+"-"+str_month;
                            getData();
                        }
                    }
                });
                DatePicker dp = dataDialog.getDatePicker();
                if(dp != null) {
                    // 通过反射隐藏日期选择器中的“日”列
                    try {
                        // Searches the picker's own declared fields for the day column by name, so
                        // if neither name is present nothing is hidden and the full date picker
                        // shows.
                        Field[] f = dp.getClass().getDeclaredFields();
                        for (Field field : f) {
                            if (field.getName().equals("mDayPicker") || field.getName().equals("mDaySpinner")) {
                                field.setAccessible(true);
                                Object obj = new Object();
                                obj = field.get(dp);
                                ((View) obj).setVisibility(View.GONE);
                            }
                        }
                    } catch (SecurityException e) {
                        Log.e("ERROR", e.getMessage());
                    } catch (IllegalArgumentException e) {
                        Log.e("ERROR", e.getMessage());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                // Clears the dialog title so the header shows no date.
                dataDialog.setTitle(null);
                dataDialog.show();
                break;
            case R.id.iv_add:
                Intent intent1 = new Intent(this,LeaveAddActivity.class);
                // Request code 111 pairs with onActivityResult, which reloads the list when the
                // new leave request is saved with RESULT_OK.
                startActivityForResult(intent1, 111);
                break;
        }

    }
    
    
    /**
     * Reads the activity's mList on each call; a new instance is created after every successful
     * load.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public LeaveInfo getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(LeaveListMainActivity.this,R.layout.item_leave_list_item,null);
                holder.tv_type = (TextView)convertView.findViewById(R.id.tv_type);
                holder.tv_days = (TextView)convertView.findViewById(R.id.tv_days);
                holder.tv_status = (TextView)convertView.findViewById(R.id.tv_status);
                holder.tv_end_time = (TextView)convertView.findViewById(R.id.tv_end_time);
                holder.tv_start_time = (TextView)convertView.findViewById(R.id.tv_start_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            final LeaveInfo info = getItem(position);
            holder.tv_type.setText(info.getQjTypeName());
            holder.tv_days.setText(info.getQjDays()+"天");
            holder.tv_status.setText(info.getQjStatusName());
            holder.tv_start_time.setText("开始时间 "+info.getQjBeginDate());
            holder.tv_end_time.setText("结束时间 " + info.getQjEndDate());

            // Status code "3" is shown in green and every other status in amber.
            if ("3".equals(info.getQjStatus())){
                holder.tv_status.setTextColor(Color.parseColor("#85e094"));
            }else{
                holder.tv_status.setTextColor(Color.parseColor("#F5B62F"));
            }
            // A new listener is set on every bind so it captures this row's LeaveInfo even when
            // the row view is recycled.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent(LeaveListMainActivity.this, ApproveDetailsActivity.class);
                    intent2.putExtra("taskId", info.getTaskId());
                    intent2.putExtra("bizEntityId", info.getBizEntityId());
                    intent2.putExtra("qjId", info.getQjId());
                    intent2.putExtra("qjStatus", info.getQjStatus());
                    intent2.putExtra("queryType", info.getBusiType());
                    // Started for a result with code 111, so a RESULT_OK return from the approval
                    // screen reloads the month's list.
                    startActivityForResult(intent2, 111);
                }
            });
            return convertView;
        }
    }
    
    /**
     * Caches one row's text views in the view tag so recycled rows skip findViewById.
     */
    class ViewHolder{

        private TextView tv_type;
        private TextView tv_days;
        private TextView tv_status;
        private TextView tv_end_time;
        private TextView tv_start_time;
        
    }

}
