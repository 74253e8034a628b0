/*
 * Lists energy profit and loss per xq for one month, which the user chooses and which starts as
 * the current month in yyyy-MM form. getData posts that month as both beginDate and endDate.
 * onTextSuccess treats the first returned entry as the overall total: it shows that entry's profit
 * in the header, removes it, and lets MyAdapter render the rest. mList is shared by the response
 * handler, the adapter and the row click listener, so a row's position indexes the list after that
 * removal. Tapping a row opens MeterCountDetailsActivity for that xq and month. Tapping the month
 * area opens a date picker whose day field is hidden where possible; confirming a different month
 * fetches again.
 */
package com.quanotra.property.activity.count.meter;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.count.xq.XqArrearageDetiailsActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.MeterCountItem;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MeterCountMainActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_start_end_time;
	private TextView tv_count_fee;
	private Calendar calendar;
	private LinearLayout ll_start_end_time;

	private ListView lv_list;
	/**
	 * Month string in yyyy-MM form, sent as both beginDate and endDate and forwarded to the
	 * details screen; it changes only when the picker confirms a different month.
	 */
	private String chooseTime;

	private static final int METER_COUNT_LIST_CODE = 1;

	/**
	 * Set from each successful reply with its first (total) entry removed; MyAdapter and the item
	 * click listener both read it by position.
	 */
	private List<MeterCountItem> mList;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xq_arrearage);
		initView();
		getData();
	}

	/**
	 * Can run again after each month change; every call shows the progress dialog and posts a
	 * fresh request whose reply lands in onTextSuccess or onTextFailure.
	 */
	private void getData() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());

		JsonParam jp = new JsonParam();
		jp.put("beginDate", chooseTime);
		jp.put("endDate", chooseTime);
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://wyapp.vendor.example/rest/wy/report/meter/getMeterSummaryList", params,
				new TextHandler(METER_COUNT_LIST_CODE, this));
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		dismissProgressDialog();
		showShortToast("加载失败");
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		ResultList<MeterCountItem> result = gson.fromJson(responseString, new TypeToken<ResultList<MeterCountItem>>() {
		}.getType());
		// Only METER_COUNT_LIST_CODE is handled; a reply under any other code is parsed and then
		// ignored.
		switch (requestCode) {
			case METER_COUNT_LIST_CODE:
				if (result.getResultCode() == 1) {
					mList = result.getResultList();
					// At least two entries are needed: one total plus one or more xq rows. For
					// example, 3 entries give a header total from entry 0 and two list rows. An
					// empty or null list, or one holding only the total, shows the no-content view
					// and ¥0.
					if (mList != null && mList.size() >= 2) {
						$LinearLayout(R.id.ll_no_content).setVisibility(View.GONE);
						lv_list.setVisibility(View.VISIBLE);
						tv_count_fee.setText("￥" + mList.get(0).getProfitAmount());
						// Removal happens after the total is read and before the adapter is built,
						// so adapter position 0 is the first xq row.
						mList.remove(0);
						MyAdapter adapter = new MyAdapter();
						lv_list.setAdapter(adapter);
					} else {
						$TextView(R.id.tv_count_fee).setText("￥0");
						$LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
						lv_list.setVisibility(View.GONE);
					}
				} else if (-3 == result.getResultCode()) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(result.getResultMsg());
				}
				break;
		}
	}


	private void initView() {
		$RelativeLayout(R.id.rl_back).setOnClickListener(this);
		// The layout activity_xq_arrearage is reused, so this method restyles its header and
		// relabels its text views for energy figures.
		$LinearLayout(R.id.ll_header_backgroud).setBackgroundResource(R.drawable.meter_count_backgroud);
		$LinearLayout(R.id.ll_start_end_time).setBackgroundResource(R.drawable.icon_meter_count_year_bg);
		tv_start_end_time = $TextView(R.id.tv_start_end_time);
		ll_start_end_time = $LinearLayout(R.id.ll_start_end_time);
		ll_start_end_time.setOnClickListener(this);

		getIntent();
		$TextView(R.id.tv_title).setText("能源统计");
		chooseTime = new SimpleDateFormat("yyyy-MM").format(new Date());
		tv_start_end_time.setText(chooseTime);
		$TextView(R.id.tv_no_content).setText("暂无能源统计");
		$TextView(R.id.tv_read_details);
		$LinearLayout(R.id.ll_read_details).setVisibility(View.GONE);
		$TextView(R.id.tv_total_name).setText("总盈亏(元)");
		tv_count_fee = $TextView(R.id.tv_count_fee);
		lv_list = $ListView(R.id.lv_list);
		// Holds the picker's last confirmed date and seeds the dialog's initial year, month and
		// day; it starts at the current date.
		calendar = Calendar.getInstance();

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions line up with mList because the total entry was already removed in
				// onTextSuccess.
				MeterCountItem item = mList.get(position);
				Intent intent = new Intent(MeterCountMainActivity.this, MeterCountDetailsActivity.class);
				intent.putExtra("start_time", chooseTime);
				intent.putExtra("end_time", chooseTime);
				intent.putExtra("xqId", item.getXqId());
				intent.putExtra("xqName", item.getXqName());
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
				Intent intent = new Intent(this, XqArrearageDetiailsActivity.class);
				intent.putExtra("start_time", chooseTime);
				intent.putExtra("end_time", chooseTime);
				startActivity(intent);
				break;

			case R.id.ll_start_end_time:
				// No date-set listener is passed, since the positive button set below does the
				// work on confirm.
				DatePickerDialog dataDialog = new DatePickerDialog(this, null,
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE));
				dataDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DatePicker datePicker = ((DatePickerDialog) dialog).getDatePicker();
						int year = datePicker.getYear();
						// DatePicker months are 0-based, so 1 is added and single digits are
						// zero-padded: month index 2 gives "03" and index 11 gives "12".
						int month = datePicker.getMonth();
						int dayOfMonth = datePicker.getDayOfMonth();
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, month);
						calendar.set(Calendar.DATE, dayOfMonth);
						String month2;
						String dayOfMonth2;
						if ((month + 1) < 10) {
							month2 = "0" + (month + 1);
						} else {
							month2 = String.valueOf(month + 1);
						}
						if (dayOfMonth < 10) {
							dayOfMonth2 = "0" + dayOfMonth;
						} else {
							dayOfMonth2 = String.valueOf(dayOfMonth);
						}
						// A request is sent only when the year-month string changes; picking
						// another day in the same month updates calendar but fetches nothing.
						if (!chooseTime.equals(year + "-" + month2)) {
							tv_start_end_time.setText(year + "-" + month2);
							chooseTime = year + "-" + month2;
							getData();
						}
					}
				});
				// Hide the day field so that only year and month can be picked
				DatePicker datePicker = dataDialog.getDatePicker();
				if (datePicker != null) {
					try {
						// Searches the picker's declared fields for either mDayPicker or
						// mDaySpinner and hides the view stored there; if neither name exists, the
						// day field stays visible and the dialog still works.
						Field[] fields = datePicker.getClass().getDeclaredFields();
						for (Field field : fields) {
							if (field.getName().equals("mDayPicker") || field.getName().equals("mDaySpinner")) {
								field.setAccessible(true);
								Object dayPicker = new Object();
								dayPicker = field.get(datePicker);
								((View) dayPicker).setVisibility(View.GONE);
							}
						}
					} catch (SecurityException mSecurityException) {
						Log.e("ERROR", mSecurityException.getMessage());
					} catch (IllegalArgumentException mIllegalArgumentException) {
						Log.e("ERROR", mIllegalArgumentException.getMessage());
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				// Shown with no title.
				dataDialog.setTitle(null);
				dataDialog.show();
				break;
		}
	}

	/**
	 * Reads mList live, so it must not be built before mList is set; onTextSuccess creates it only
	 * after the size check passes.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public MeterCountItem getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MeterCountMainActivity.this).inflate(R.layout.item_xq_count_details_list, null);
				holder.iv_term = (ImageView) convertView.findViewById(R.id.iv_term);
				holder.tv_term = (TextView) convertView.findViewById(R.id.tv_term);
				holder.tv_xq_name = (TextView) convertView.findViewById(R.id.tv_xq_name);
				holder.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
				holder.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
				holder.tv_fee_gone = (TextView) convertView.findViewById(R.id.tv_fee_gone);
				holder.ll_meter = (LinearLayout) convertView.findViewById(R.id.ll_meter);
				holder.tv_electric = (TextView) convertView.findViewById(R.id.tv_electric);
				holder.tv_water = (TextView) convertView.findViewById(R.id.tv_water);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MeterCountItem meterItem = getItem(position);
			holder.tv_xq_name.setText(meterItem.getXqName());
			// Set visible on every bind because the row layout is shared and ll_meter is not
			// assumed visible by default.
			holder.ll_meter.setVisibility(View.VISIBLE);
			holder.tv_electric.setText("￥" + meterItem.getElectProfitAmount());
			holder.tv_water.setText("￥" + meterItem.getWaterProfitAmount());
			holder.tv_fee.setText("盈  亏 ￥" + meterItem.getProfitAmount());

			return convertView;
		}
	}

	class ViewHolder {
		private TextView tv_xq_name;
		private TextView tv_fee;
		private TextView tv_rate;
		private TextView tv_fee_gone;
		private ImageView iv_term;
		private TextView tv_term;
		private LinearLayout ll_meter;
		private TextView tv_electric;
		private TextView tv_water;
	}

}
