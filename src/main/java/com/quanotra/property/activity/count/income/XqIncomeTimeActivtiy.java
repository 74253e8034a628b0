/*
 * Lets the user pick a reporting range and opens XqIncomeCountDatailsActivity with it as
 * yyyy-MM-dd start_time and end_time extras. The range comes from one of two sources. Two
 * DatePickerDialogs write into tv_start_time and tv_end_time, and the query button checks both
 * before starting the report. The today, week and month shortcuts compute both ends from the
 * current time and start the report at once. The single calendar field seeds each picker with the
 * last date chosen in either one.
 */
package com.quanotra.property.activity.count.income;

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
 * 项目收入时间类型选择
 */
public class XqIncomeTimeActivtiy extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared by both pickers. Each pick is stored here, so the next dialog opens on that date; it
	 * starts at the current time.
	 */
	private Calendar calendar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forms_count);
		initView();
	}


	private void initView() {
		TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
		// The title text comes from the caller's title extra.
		id_title_center.setText(getIntent().getStringExtra("title"));
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);//返回按钮

		$LinearLayout(R.id.ll_start_time).setOnClickListener(this);//开始时间按钮
		$LinearLayout(R.id.ll_end_time).setOnClickListener(this);//结束时间按钮

		calendar = Calendar.getInstance();
		$Button(R.id.btn_query).setOnClickListener(this);//搜索按钮
		$LinearLayout(R.id.ll_today).setOnClickListener(this);//今天
		$LinearLayout(R.id.ll_week).setOnClickListener(this);//本周
		$LinearLayout(R.id.ll_month).setOnClickListener(this);//本月
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.id_title_left:
				finish();
				break;
			case R.id.ll_start_time:
				DatePickerDialog startDataDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){
					@Override
					public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
						calendar.set(Calendar.YEAR,year);
						calendar.set(Calendar.MONTH,monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
						String month = "";
						String day ="";
						// DatePicker months are zero-based, so 1 is added, and values under 10 are
						// zero-padded. monthOfYear 2 and day 5 give -03-05, matching the
						// yyyy-MM-dd form the shortcuts use.
						int nowMonth = monthOfYear+1;
						if(nowMonth<10){
							month = "0"+nowMonth;
						}else{
							month = String.valueOf(nowMonth);
						}
						if(dayOfMonth<10){
							day ="0"+dayOfMonth;
						}else{
							day =String.valueOf(dayOfMonth);
						}
						// The darker colour marks the field as set, replacing the placeholder
						// look.
						$TextView(R.id.tv_start_time).setTextColor(getResources().getColor(R.color.black_de));
						$TextView(R.id.tv_start_time).setText(year+"-"+month+"-"+day);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				startDataDialog.setTitle(null);
				startDataDialog.show();
				break;
			case R.id.ll_end_time:
				DatePickerDialog endDataDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){
					@Override
					public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
						// Same conversion as the start picker, written to tv_end_time instead.
						calendar.set(Calendar.YEAR,year);
						calendar.set(Calendar.MONTH,monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
						String month = "";
						String day ="";
						int nowMonth = monthOfYear+1;
						if(nowMonth<10){
							month = "0"+nowMonth;
						}else{
							month = String.valueOf(nowMonth);
						}
						if(dayOfMonth<10){
							day ="0"+dayOfMonth;
						}else{
							day =String.valueOf(dayOfMonth);
						}
						$TextView(R.id.tv_end_time).setTextColor(getResources().getColor(R.color.black_de));
						$TextView(R.id.tv_end_time).setText(year+"-"+month+"-"+day);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				endDataDialog.setTitle(null);
				endDataDialog.show();
				break;
			case R.id.btn_query:
				String startTime = $TextView(R.id.tv_start_time).getText().toString();
				String endTime = $TextView(R.id.tv_end_time).getText().toString();
				// Fields hold their placeholder prompts until a date is picked, so both the prompt
				// text and empty text count as not chosen. The start date is checked first, so
				// only its toast shows when both are missing.
				if(!"选择开始时间".equals(startTime)&&!TextUtils.isEmpty(startTime)){
					if(!"选择结束时间".equals(endTime)&&!TextUtils.isEmpty(endTime)){
						Intent intent = new Intent(XqIncomeTimeActivtiy.this, XqIncomeCountDatailsActivity.class);
						intent.putExtra("start_time",startTime);
						intent.putExtra("end_time",endTime);
						startActivity(intent);
					}else{
						showShortToast("请选择结束时间");
					}
				}else{
					showShortToast("请选择开始时间");
				}

				break;
			case R.id.ll_today:
				// Today's date is used for both ends, so the range covers one day.
				SimpleDateFormat dfToday = new SimpleDateFormat("yyyy-MM-dd");
				String today =dfToday.format(new Date());
				Intent intentToday = new Intent(XqIncomeTimeActivtiy.this,XqIncomeCountDatailsActivity.class);
				intentToday.putExtra("start_time",today);
				intentToday.putExtra("end_time",today);
				startActivity(intentToday);
				break;
			case R.id.ll_week:
				Calendar cal=Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				// Moves to Monday of the calendar's current week, keeping the time of day.
				cal.setFirstDayOfWeek(Calendar.MONDAY);
				cal.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);//设置为本周一
				Intent intentWeek = new Intent(XqIncomeTimeActivtiy.this,XqIncomeCountDatailsActivity.class);
				intentWeek.putExtra("start_time",df.format(cal.getTime()));
				// The end is the Sunday six days after that Monday.
				cal.add(Calendar.DAY_OF_MONTH,6);
				intentWeek.putExtra("end_time",df.format(cal.getTime()));
				startActivity(intentWeek);
				break;
			case R.id.ll_month:
				SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
				Calendar cale = Calendar.getInstance();
				cale.add(Calendar.MONTH, 0);
				// Setting day 1 gives the month's first day.
				cale.set(Calendar.DAY_OF_MONTH, 1);//设置为1号,当前日期既为本月第一天
				String startTimeMonth = df1.format(cale.getTime());
				cale.add(Calendar.MONTH, 1);
				// After moving into the next month, day 0 rolls back to the last day of the
				// current one. In a 31-day month it yields the 31st; in a 30-day month, the 30th.
				cale.set(Calendar.DAY_OF_MONTH, 0);//设置为下月0号,当前日期既为本月最后一天
				String endTimeMonth = df1.format(cale.getTime());
				Intent intentMonth = new Intent(XqIncomeTimeActivtiy.this,XqIncomeCountDatailsActivity.class);
				intentMonth.putExtra("start_time",startTimeMonth);
				intentMonth.putExtra("end_time",endTimeMonth);
				startActivity(intentMonth);
				break;
			default:
				break;
		}
	}
}
