/*
 * Lets the user choose a date range for service statistics and opens ServiceCountMainActivity with
 * start_time and end_time extras in yyyy-MM-dd form. A range is set either with two date pickers
 * followed by the query button, or at once with the today, this-week or this-month presets. Picked
 * dates are stored only as the text of two labels, which the query button reads back and checks.
 * Both pickers share one Calendar field, which only sets where each dialog opens.
 */
package com.quanotra.property.activity.count.service;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 服务统计快速查询界面
 * @ClassName:	ServiceCountTimeActivtiy 
 */
public class ServiceCountTimeActivtiy extends BaseActivity implements View.OnClickListener{


    /**
     * Both pickers write into this and are seeded from it, so each dialog opens on the date last
     * picked in either one. The query button never reads it.
     */
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forms_count);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("服务统计");       //设置标题
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $LinearLayout(R.id.ll_start_time).setOnClickListener(this);
        $LinearLayout(R.id.ll_end_time).setOnClickListener(this);      
        calendar = Calendar.getInstance();
        $Button(R.id.btn_query).setOnClickListener(this);
        $LinearLayout(R.id.ll_today).setOnClickListener(this);
        $LinearLayout(R.id.ll_week).setOnClickListener(this);
        $LinearLayout(R.id.ll_month).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_start_time:
                DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // DatePicker months are zero-based, so one is added and both parts are
                        // zero-padded. For example, monthOfYear 2 and day 5 become 03 and 05.
                        int month = monthOfYear + 1;
                        String monthStr;
                        if(month < 10){
                            monthStr = "0" + month;
                        }else{
                            monthStr = String.valueOf(month);
                        }
                        String dayStr;
                        if(dayOfMonth < 10){
                            dayStr = "0" + dayOfMonth; 
                        }else{
                            dayStr = String.valueOf(dayOfMonth);
                        }
                        // Switching from the placeholder colour to black_de marks the label as
                        // holding a real date.
                        $TextView(R.id.tv_start_time).setTextColor(getResources().getColor(R.color.black_de));
                        $TextView(R.id.tv_start_time).setText(year + "-" + monthStr + "-" + dayStr);

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Clears the dialog's title so only the picker shows.
                dialog.setTitle(null);
                dialog.show();
                break;
            case R.id.ll_end_time:
                // Works like the start picker but writes the end label, and it shares the same
                // Calendar.
                DatePickerDialog dialog1 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        int month = monthOfYear + 1;
                        String monthStr;
                        if(month < 10){
                            monthStr = "0" + month;
                        }else{
                            monthStr = String.valueOf(month);
                        }
                        String dayStr;
                        if(dayOfMonth < 10){
                            dayStr = "0" + dayOfMonth; 
                        }else{
                            dayStr = String.valueOf(dayOfMonth);
                        }
                        $TextView(R.id.tv_end_time).setTextColor(getResources().getColor(R.color.black_de));
                        $TextView(R.id.tv_end_time).setText(year + "-" + monthStr + "-" + dayStr);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog1.setTitle(null);
                dialog1.show();
                break;
            case R.id.btn_query:
                // The labels are the only record of the chosen dates, so their text is sent as-is.
                String startTime = $TextView(R.id.tv_start_time).getText().toString();
                String endTime = $TextView(R.id.tv_end_time).getText().toString();
                // The label still showing its placeholder, or being empty, means no date was
                // picked. These strings must match the layout's initial text.
                if("选择开始时间".equals(startTime) || TextUtils.isEmpty(startTime)){
                    showShortToast("请选择开始时间");
                    return;
                }
                if("选择结束时间".equals(endTime) || TextUtils.isEmpty(endTime)){
                    showShortToast("请选择结束时间");
                    return;
                }

                Intent intent = new Intent(this, ServiceCountMainActivity.class);
                intent.putExtra("start_time", startTime);
                intent.putExtra("end_time", endTime);
                startActivity(intent);
                break;
            case R.id.ll_today:
                // Today is sent as both start and end, a one-day range.
                SimpleDateFormat f2 = new SimpleDateFormat("yyyy-MM-dd");
                String today = f2.format(new Date());
                Intent intent1 = new Intent(this, ServiceCountMainActivity.class);
                intent1.putExtra("start_time", today);
                intent1.putExtra("end_time", today);
                startActivity(intent1);
                break;
            
            case R.id.ll_week:
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                // The Monday-first week must be set before DAY_OF_WEEK is used; otherwise the week
                // would start on the locale's first day. On a Wednesday, start is the Monday two
                // days earlier.
                cal.setFirstDayOfWeek(Calendar.MONDAY);
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                Intent intentWeek = new Intent(this, ServiceCountMainActivity.class);
                // getTime here makes the Calendar resolve the Monday before the next set, so
                // Sunday is resolved within that same Monday-first week. In the Wednesday example,
                // end is four days after it.
                intentWeek.putExtra("start_time", df.format(cal.getTime()));
                cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                intentWeek.putExtra("end_time", df.format(cal.getTime()));
                startActivity(intentWeek);
                break;
            
            case R.id.ll_month:
                SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cale = Calendar.getInstance();
                // Adding zero months leaves the date unchanged.
                cale.add(Calendar.MONTH, 0);
                // Moving to day 1 before adding a month means the add never has to clamp a day
                // that the next month lacks.
                cale.set(Calendar.DAY_OF_MONTH, 1);
                String  start_time = df1.format(cale.getTime());
                cale.add(Calendar.MONTH, 1);
                // Day 0 of the next month is resolved by the lenient Calendar to the last day of
                // the current month. From the first of a 30-day month, this gives the 30th.
                cale.set(Calendar.DAY_OF_MONTH, 0);
                String end_time =  df1.format(cale.getTime()); 
                Intent intentMonth = new Intent(this, ServiceCountMainActivity.class);
                intentMonth.putExtra("start_time", start_time);
                intentMonth.putExtra("end_time", end_time);
                startActivity(intentMonth);
                break;
            
            default:
                break;
        }
    }
}
