/*
 * Entry screen for charge statistics that builds a year-month range and opens
 * WyChargeCountDatailsActivity with it as start_time and end_time extras. The month, quarter and
 * year shortcuts work out the range from today's date. The two picker dialogs let the user choose
 * a start and an end month, which are written into text views that the query button then reads
 * back. Both pickers share one Calendar field, so each dialog opens on whatever date was last
 * picked in either of them.
 */
package com.quanotra.property.activity.count.wy;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *
 * 收费统计界面
 */
@SuppressLint("NewApi")
public class WyChargeCountActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shared by both picker dialogs: each picked date is stored here and is used as the starting
	 * date when the next dialog opens.
	 */
	private Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_count);
		initView();
	}

	private void initView() {
		TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
		id_title_center.setText(getIntent().getStringExtra("title"));
		
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$LinearLayout(R.id.ll_start_time).setOnClickListener(this);
		$LinearLayout(R.id.ll_end_time).setOnClickListener(this);

		calendar = Calendar.getInstance();
		$Button(R.id.btn_query).setOnClickListener(this);
		$LinearLayout(R.id.ll_month).setOnClickListener(this);
		$LinearLayout(R.id.ll_quarter).setOnClickListener(this);
		$LinearLayout(R.id.ll_year).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two picker cases assign this; the other cases leave it null.
		DatePickerDialog dataDialog = null;
		switch (v.getId()) {
		case R.id.id_title_left:
			this.finish();
			break;
		// The current month is used for both ends of the range, for example 2024-05 to 2024-05.
		case R.id.ll_month:
			Intent intentMonth = new Intent(WyChargeCountActivity.this, WyChargeCountDatailsActivity.class);
			SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM");
			String start_time = df1.format(new Date());
			intentMonth.putExtra("start_time", start_time);
			intentMonth.putExtra("end_time", start_time);
			startActivity(intentMonth);
			break;
		case R.id.ll_quarter:
			String startMonth = "";
			String endMonth = "";
			Calendar nowCalendar = Calendar.getInstance();
			// Calendar.MONTH counts from zero, so one is added to get 1 to 12.
			int nowMonth = nowCalendar.get(Calendar.MONTH) + 1;
			if (nowMonth >= 1 && nowMonth <= 3) {
				startMonth = "01";
				endMonth = "03";
			} else if (nowMonth >= 4 && nowMonth <= 6) {
				startMonth = "04";
				endMonth = "06";
			} else if (nowMonth >= 7 && nowMonth <= 9) {
				startMonth = "07";
				endMonth = "09";
			} else if (nowMonth == 10 || nowMonth <= 12) {
				startMonth = "10";
				endMonth = "12";
			}
			// With month 5 the branches pick 04 and 06, so the range sent is, for example, 2024-04
			// to 2024-06.
			Intent intentQuarter = new Intent(WyChargeCountActivity.this, WyChargeCountDatailsActivity.class);
			intentQuarter.putExtra("start_time", nowCalendar.get(Calendar.YEAR) + "-" + startMonth);
			intentQuarter.putExtra("end_time", nowCalendar.get(Calendar.YEAR) + "-" + endMonth);
			startActivity(intentQuarter);
			break;
		case R.id.ll_year:
			Intent intentYear = new Intent(WyChargeCountActivity.this, WyChargeCountDatailsActivity.class);
			// The whole current year, from month 01 to month 12.
			intentYear.putExtra("start_time", new SimpleDateFormat("yyyy").format(new Date()) + "-01");
			intentYear.putExtra("end_time", new SimpleDateFormat("yyyy").format(new Date()) + "-12");
			startActivity(intentYear);
			break;
		case R.id.ll_start_time:
			// The listener builds a zero-padded year-month string. For example, monthOfYear 2
			// becomes 03, giving 2024-03.
			dataDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

					// Storing the picked date here makes the next picker open on it.
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DATE, dayOfMonth);
					String month = null;
					if (monthOfYear + 1 < 10) {
						month = "0" + (monthOfYear + 1);
					} else {
						month = String.valueOf(monthOfYear + 1);
					}

					String day = null;
					if (dayOfMonth < 10) {
						day = "0" + dayOfMonth;
					} else {
						day = String.valueOf(dayOfMonth);
					}
					// The text turns black to show that a real value has replaced the prompt.
					$TextView(R.id.tv_start_time).setTextColor(getResources().getColor(R.color.black_de));
					$TextView(R.id.tv_start_time).setText(String.valueOf(year) + "-" + month);

				}

			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			DatePicker datePicker = dataDialog.getDatePicker();
			// 根据yyyy-MM日期格式，将日期控件的日期隐藏
			if (datePicker != null) {
				try {
					// Only fields declared on the picker's own runtime class are searched for the
					// day spinner names. If neither name is present, nothing is hidden and the
					// full date picker is shown.
					Field[] f = datePicker.getClass().getDeclaredFields();
					for (Field field : f) {
						if (field.getName().equals("mDayPicker") || field.getName().equals("mDaySpinner")) {
							field.setAccessible(true);
							Object dayPicker = new Object();
							// The field value is cast to View and hidden, so only the year and
							// month columns stay visible.
							dayPicker = field.get(datePicker);
							((View) dayPicker).setVisibility(View.GONE);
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
			// The title is cleared so that the dialog does not show the full picked date above the
			// hidden day column.
			dataDialog.setTitle(null);
			dataDialog.show();
			break;
		case R.id.ll_end_time:
			// Mirrors the start picker but writes into tv_end_time; it still updates the shared
			// calendar.
			dataDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DATE, dayOfMonth);
					String month = null;
					if (monthOfYear + 1 < 10) {
						month = "0" + (monthOfYear + 1);
					} else {
						month = String.valueOf(monthOfYear + 1);
					}

					String day = null;
					if (dayOfMonth < 10) {
						day = "0" + dayOfMonth;
					} else {
						day = String.valueOf(dayOfMonth);
					}
					$TextView(R.id.tv_end_time).setTextColor(getResources().getColor(R.color.black_de));
					$TextView(R.id.tv_end_time).setText(String.valueOf(year) + "-" + month);

				}

			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			DatePicker datePicker1 = dataDialog.getDatePicker();
			// 根据yyyy-MM日期格式，将日期控件的日期隐藏
			if (datePicker1 != null) {
				try {
					Field[] f = datePicker1.getClass().getDeclaredFields();
					for (Field field : f) {
						if (field.getName().equals("mDayPicker") || field.getName().equals("mDaySpinner")) {
							field.setAccessible(true);
							Object dayPicker = new Object();
							dayPicker = field.get(datePicker1);
							((View) dayPicker).setVisibility(View.GONE);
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
			dataDialog.setTitle(null);
			dataDialog.show();
			break;
		case R.id.btn_query:
			// Both values are read back from the text views, so they are whatever the picker
			// callbacks last wrote there.
			String startTime = $TextView(R.id.tv_start_time).getText().toString();
			String endTime = $TextView(R.id.tv_end_time).getText().toString();
			// The prompt text and an empty string both count as not chosen. The start time is
			// checked first, so only one message is shown per tap.
			if (("选择开始时间".equals(startTime) || TextUtils.isEmpty(startTime))) {
				showShortToast("请选择开始时间");
				return;
			} else if (("选择结束时间".equals(endTime) || TextUtils.isEmpty(endTime))) {
				showShortToast("请选择结束时间");
				return;
			}
			// The two strings are passed on exactly as displayed, in year-month form.
			Intent intent = new Intent(WyChargeCountActivity.this, WyChargeCountDatailsActivity.class);
			intent.putExtra("start_time", startTime);
			intent.putExtra("end_time", endTime);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
