/*
 * Shows how many staff fall into each attendance category for one clock point and one day. The
 * clock point comes from LitePal's ClockPostion table, and the day defaults to
 * DateTimeHelper.getNowDate(). getStaffClockNum posts both with the user's token, and
 * onTextSuccess handles the reply for GET_ATTEND_ORG_CODE: the YICHANG count goes to the header
 * and the other counts fill mList for MyAdapter. Picking a day in the date dialog, or returning
 * with result code 11 from ClockLocationManageActivity, updates chooseDate or location and
 * requests the counts again. Tapping a row that has a count opens ClockUnusualActivity for that
 * category and day.
 */
package com.quanotra.property.activity.clock;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ClockPostion;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.StaffClock;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 报告界面
 * 
 */
public class ClockStaffCountActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code passed to TextHandler so onTextSuccess can tell this reply apart.
	 */
	private static final int GET_ATTEND_ORG_CODE = 0;

	private TextView tv_unusual_num;// 异常人数
	private ListView lv_staff_count;// 详细列表
	/**
	 * Rebuilt on each successful reply. MyAdapter reads it, so the adapter is set only after the
	 * list is filled.
	 */
	private List<StaffClock> mList;
	private TextView tv_choose_date;
	private Calendar calendar;
	/**
	 * Day sent as queryDate and passed on to ClockUnusualActivity. The date dialog updates it, and
	 * a change of clock point resets it to today.
	 */
	private String chooseDate;

	/**
	 * Current clock point. When none is stored, no location is shown and no request is sent.
	 */
	private ClockPostion location;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_staff_count);

		// findLast takes the most recently stored clock point.
		location = DataSupport.findLast(ClockPostion.class);
		chooseDate = DateTimeHelper.getNowDate();
		initView();
		if (location != null) {
			getStaffClockNum();
		}
		// Created once here, so the date dialog always opens on the date this screen was created
		// rather than on the last chosen day.
		calendar = Calendar.getInstance();

	}

	private void initView() {

		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		
		if (location != null) {
			$TextView(R.id.tv_clock_location).setText(
					"详细列表(" + location.getPointName() + ")");
		}

		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);

		tv_unusual_num = $TextView(R.id.tv_unusual_num);// 考勤基点异常
		lv_staff_count = $ListView(R.id.lv_staff_count);
		tv_choose_date = $TextView(R.id.tv_choose_date);
		tv_choose_date.setText(chooseDate + " ▼");
		tv_choose_date.setOnClickListener(this);
	}

	/** 获取指定考勤点的异常考勤人数 */
	private void getStaffClockNum() {
		// The dialog is closed in onTextSuccess, or right away below when no clock point is set.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		if (location != null) {
			jp.put("clockPointId", location.getPointId());// 考勤点ID
			jp.put("queryDate", chooseDate);
			params.put("simpleArgs", jp);
			HttpClientUtils	.newClient().post("https://app.example/rest/wy/clock/getAttendOrgInfo",
							params, new TextHandler(GET_ATTEND_ORG_CODE, this));
		} else {
			showShortToast("请先选择考勤点");
			dismissProgressDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, not requestCode. On 11 the clock point is read again from
		// LitePal (here with findFirst), the date goes back to today, and the counts are reloaded.
		if (resultCode == 11) {
			location = DataSupport.findFirst(ClockPostion.class);
			if (location != null) {
				$TextView(R.id.tv_clock_location).setText("详细列表(" + location.getPointName() + ")");
				chooseDate = DateTimeHelper.getNowDate();
				tv_choose_date.setText(chooseDate + " ▼");
				getStaffClockNum();
			}
		}
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();

		switch (requestCode) {
		case GET_ATTEND_ORG_CODE:

			// Parsed first with a wildcard type only to read resultCode. It is parsed again below
			// as a string map once the code is 1.
			ResultList<?> result = gson.fromJson(responseString,
					new TypeToken<ResultList<?>>() {
					}.getType());

			if (result.getResultCode() == 1) {

				ResultList<Map<String, String>> result1 = gson.fromJson(
						responseString,
						new TypeToken<ResultList<Map<String, String>>>() {
						}.getType());

				Map<String, String> staffClock = result1.getResultEntity();

				// 合集所有的数据

				mList = new ArrayList<>();

				// The map's iteration order is not fixed, so this pass only collects every
				// category except YICHANG. YICHANG instead fills the header count.
				for (String key : staffClock.keySet()) {

					if ("YICHANG".equals(key)) {
						tv_unusual_num.setText(staffClock.get(key));
					} else {
						mList.add(new StaffClock(key, staffClock.get(key)));
					}
				}

				// This second pass overwrites fixed slots so rows always appear as CHIDAO, ZAOTUI,
				// QINGJIA, QUEKA, KUANGGONG at indexes 0 to 4. set only replaces existing slots,
				// so the first pass must have added at least five entries.
				for (String key : staffClock.keySet()) {
					// 对数据排序
					StaffClock clock = new StaffClock(key, staffClock.get(key));
					if ("QUEKA".equals(key)) {
						mList.set(3, clock);
					}
					if ("CHIDAO".equals(key)) {
						mList.set(0, clock);
					}
					if ("ZAOTUI".equals(key)) {
						mList.set(1, clock);
					}
					if ("QINGJIA".equals(key)) {
						mList.set(2, clock);
					}
					if ("KUANGGONG".equals(key)) {
						mList.set(4, clock);
					}
				}
				lv_staff_count.setAdapter(new MyAdapter());

			} else if (-3 == result.getResultCode()) {
				// Result code -3 broadcasts ACTION_LINKLIST with tab "close" and then closes this
				// screen.
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(result.getResultMsg());
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.id_title_left:

			finish();

			break;

		case R.id.id_title_ringht:// 切换考勤点

			// type 1 and request code 11 are passed to the location screen; its reply arrives in
			// onActivityResult.
			Intent intetn1 = new Intent(this, ClockLocationManageActivity.class);
			intetn1.putExtra("type", 1);
			startActivityForResult(intetn1, 11);

			break;

		case R.id.tv_choose_date:
			// ============= 日期选择框 =============
			DatePickerDialog dataDialog = new DatePickerDialog(this, null,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));

			// The dialog is built with no date listener. This positive button replaces the default
			// one and reads the picker directly.
			dataDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							DatePicker datePicker = ((DatePickerDialog) dialog)
									.getDatePicker();

							// 获得日期的整型
							int year = datePicker.getYear();
							// DatePicker months start at 0, hence the +1 below: index 2 becomes
							// month 3. Month and day are not zero-padded in the string built from
							// them.
							int monthOfYear = datePicker.getMonth();
							int dayOfMonth = datePicker.getDayOfMonth();

							// 根据整型获取日期
							String date = year + "" + "-"
									+ (monthOfYear + 1) + "" + "-" + dayOfMonth
									+ "";
							// The unpadded string is parsed and formatted again through
							// DateTimeHelper with the yyyy-MM-dd pattern before it is shown,
							// stored and sent.
							date = DateTimeHelper.formatDate(
									DateTimeHelper.formatString(date,
											"yyyy-MM-dd"), "yyyy-MM-dd");
							tv_choose_date.setText(date + " ▼");
							chooseDate = date;

							getStaffClockNum();

						}
					});

			dataDialog.show();

			break;
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public StaffClock getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ClockStaffCountActivity.this,
						R.layout.item_clock_staff_count, null);

				holder.iv_status = (ImageView) convertView
						.findViewById(R.id.iv_status);
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.tv_nums = (TextView) convertView
						.findViewById(R.id.tv_nums);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final StaffClock clock = getItem(position);

			// Each known category sets its icon, its label and its count followed by 人. An unknown
			// typeName leaves the recycled row's previous icon and texts.
			if ("CHIDAO".equals(clock.getTypeName())) {
				holder.iv_status.setImageResource(R.drawable.checkin_icon_late);// 设置图片

				holder.tv_status.setText("迟到");
				holder.tv_nums.setText(clock.getNums() + "人");
			}

			if ("ZAOTUI".equals(clock.getTypeName())) {
				holder.iv_status
						.setImageResource(R.drawable.checkin_icon_earyback);// 设置图片

				holder.tv_status.setText("早退");
				holder.tv_nums.setText(clock.getNums() + "人");
			}

			if ("QINGJIA".equals(clock.getTypeName())) {
				holder.iv_status.setImageResource(R.drawable.checkin_icon_leave);// 设置图片

				holder.tv_status.setText("请假");
				holder.tv_nums.setText(clock.getNums() + "人");
			}

			if ("QUEKA".equals(clock.getTypeName())) {
				holder.iv_status.setImageResource(R.drawable.checkin_icon_absent);// 设置图片

				holder.tv_status.setText("缺卡");
				holder.tv_nums.setText(clock.getNums() + "人");
			}

			if ("KUANGGONG".equals(clock.getTypeName())) {
				holder.iv_status
						.setImageResource(R.drawable.checkin_icon_absenteeism);// 设置图片

				holder.tv_status.setText("旷工");
				holder.tv_nums.setText(clock.getNums() + "人");
			}

			// The count decides colour and click action. For example, "3" turns blue and opens the
			// detail list, while "0" is greyed but still clickable.
			if (!TextUtils.isEmpty(clock.getNums())) {
				// Integer.valueOf throws NumberFormatException for non-numeric text, so a
				// non-empty nums must be digits.
				final int num = Integer.valueOf(clock.getNums());
				if (num > 0) {
					holder.tv_nums.setTextColor(getResources().getColor(R.color.btn_blue));
				} else {
					holder.tv_nums.setTextColor(getResources().getColor(R.color.know_color_hint));
				}

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ClockStaffCountActivity.this, ClockUnusualActivity.class);
						// Passes on the count, the raw category code and the chosen day.
						// ClockUnusualActivity turns the code into its label and uses the day for
						// its own query.
						intent.putExtra("nums", num);
						intent.putExtra("type", clock.getTypeName());
						intent.putExtra("date", chooseDate);
						startActivity(intent);
					}
				});

			} else {
				holder.tv_nums.setTextColor(getResources().getColor(R.color.know_color_hint));
				// Cleared because a recycled row may still carry the listener from a row that had
				// a count.
				convertView.setOnClickListener(null);
			}
			return convertView;
		}
	}

	class ViewHolder {
		private ImageView iv_status;
		private TextView tv_status, tv_nums;
	}
}
