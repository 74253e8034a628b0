/*
 * Shows a list of make-up attendance (补签) requests for one selected month, loaded from a server.
 * onCreate builds the views and sets chooseTime to the current yyyy-MM month, then getData posts
 * that month. The TextHandler sends the reply to onTextSuccess or onTextFailure under request code
 * 1. A good reply fills mList and attaches a new adapter, or shows the empty panel instead.
 * Pull-to-refresh, the month picker and a RESULT_OK return from a started screen each call getData
 * again, while isRefresh limits pull refreshes to one outstanding request.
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
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveDetailsActivity;
import com.quanotra.property.activity.clock.AddRetroactiveActivity;
import com.quanotra.property.activity.count.xq.XqArrearageDetiailsActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.BuQian;
import com.quanotra.property.entity.LeaveCollect;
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

public class RetroactiveListMainActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv_list;
	/**
	 * Seeds the picker's initial date and keeps the date last confirmed in it, so reopening the
	 * dialog starts there.
	 */
	private Calendar calendar;
	/**
	 * Selected month as yyyy-MM; sent as both ends of the query range and compared against new
	 * picks to skip redundant reloads.
	 */
	private String chooseTime;
	private TextView tv_start_end_time;
	private LinearLayout ll_start_end_time;
	private PullToRefreshScrollView scrollView;
	/**
	 * True when a pull may start a request; each pull clears it, and both reply callbacks set it
	 * back.
	 */
	private boolean isRefresh = true;
	private TextView tv_leave_nums;
	/**
	 * Rows from the last good reply; MyAdapter reads this field directly rather than holding its
	 * own copy.
	 */
	private List<BuQian> mList;
	/**
	 * The success switch matches this value as the literal 1.
	 */
	private static final int GET_BU_QIAN_LIST_CODE = 1;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_list);
		initView();
		getData();
	}

	/**
	 * 获取补签列表的网络接口
	 */
	private void getData() {
		// Dismissed in both onTextSuccess and onTextFailure, so every request must end in one of
		// them.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(RetroactiveListMainActivity.this);
		params.put("tokenId", APPCache.user.getTokenId());

		JsonParam jp = new JsonParam();
		// The same month string fills both bqBeginDate and bqEndDate, so the query covers exactly
		// one month.
		jp.put("bqBeginDate", chooseTime);
		jp.put("bqEndDate", chooseTime);
		params.put("simpleArgs", jp);
		// The handler carries the request code and this activity, which receives the reply
		// callbacks.
		HttpClientUtils.newClient().post("https://api.property.example/rest/wy/clock/leave/getBuqianList", params,
				new TextHandler(GET_BU_QIAN_LIST_CODE, this));
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		showShortToast("加载失败");
		// Guards against a failure arriving before initView has assigned the scroll view.
		if (scrollView != null) {
			scrollView.onRefreshComplete();
		}
		// Re-arms pull-to-refresh so the next pull sends a new request after a failed one.
		isRefresh = true;
		dismissProgressDialog();
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		// Ends any pull animation before parsing, whatever the result code.
		scrollView.onRefreshComplete();
		// The whole reply is parsed as ResultList<LeaveCollect> before the request code is
		// checked.
		ResultList<LeaveCollect> result = gson.fromJson(responseString, new TypeToken<ResultList<LeaveCollect>>() {}.getType());
		switch (requestCode) {
		case 1:
			isRefresh = true;
			// A result code of 1 means success; any other code falls to the error branch below.
			if (result.getResultCode() == 1) {
				mList = result.getResultEntity().getBqDetailList();
				// A null or empty list shows the no-content panel and hides the list instead of
				// building an adapter.
				if (mList != null && mList.size() != 0) {
					$LinearLayout(R.id.ll_no_content).setVisibility(View.GONE);
					lv_list.setVisibility(View.VISIBLE);
					// A new adapter is built on each load, so the list always reflects the latest
					// mList.
					MyAdapter adapter = new MyAdapter();
					lv_list.setAdapter(adapter);
				} else {
					$LinearLayout(R.id.ll_no_content).setVisibility(View.VISIBLE);
					lv_list.setVisibility(View.GONE);
				}
				tv_leave_nums.setText(result.getResultEntity().getTotalDays());
			} else {
				// Code -3 broadcasts ACTION_LINKLIST with tab=close and closes this screen; other
				// failure codes only show the server message.
				if (-3 == result.getResultCode()) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(result.getResultMsg());
				}
			}
			break;
		default:
			break;
		}
	}

	private void initView() {
		$RelativeLayout(R.id.rl_back).setOnClickListener(this);
		$LinearLayout(R.id.ll_header_backgroud).setBackgroundResource(R.drawable.icon_cancel_leave_background);
		$LinearLayout(R.id.ll_start_end_time).setBackgroundResource(R.drawable.icon_meter_count_year_bg);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scoll);
		// Trace: the first pull sees isRefresh true, calls getData and clears the flag. A second
		// pull before the reply only stops its own animation. The reply callback then restores the
		// flag.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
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
		$TextView(R.id.tv_title).setText("补签");
		$ImageView(R.id.iv_add).setOnClickListener(this);
		$TextView(R.id.tv_day_title).setText("本月补签次数");
		tv_leave_nums = $TextView(R.id.tv_leave_nums);
		// Starts on the current month, formatted like the picker's output as four-digit year,
		// dash, two-digit month.
		chooseTime = new SimpleDateFormat("yyyy-MM").format(new Date());
		tv_start_end_time.setText(chooseTime);
		$TextView(R.id.tv_no_content).setText("暂无补签");
		lv_list = $ListView(R.id.lv_list);
		calendar = Calendar.getInstance();
		// Row clicks are handled by the listener that getView sets on each row view.
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK return reloads the list, whether it came from the add screen (111) or the
		// approval screen (333).
		if (resultCode == RESULT_OK) {
			getData();
		}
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
			// The date-set listener is null because the positive button below is replaced and
			// reads the picker directly.
			final DatePickerDialog dataDialog = new DatePickerDialog(this, null, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dataDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DatePickerDialog.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					DatePicker datePicker = ((DatePickerDialog) dialog).getDatePicker();
					int year = datePicker.getYear();
					int monthOfYear = datePicker.getMonth();
					int dayOfMonth = datePicker.getDayOfMonth();
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					// DatePicker months are zero-based, so January arrives as 0, becomes 1 and is
					// padded to "01".
					monthOfYear += 1;
					String sMonth = null;
					if (monthOfYear < 10) {
						sMonth = "0" + monthOfYear;
					} else {
						sMonth = String.valueOf(monthOfYear);
					}
					String sDay = null;
					if (dayOfMonth < 10) {
						sDay = "0" + dayOfMonth;
					} else {
						sDay = String.valueOf(dayOfMonth);
					}
					// 与当前选择的值比较，不同时才更新并刷新
					if (!chooseTime.equals(new StringBuilder().append(year).append("-").append(sMonth).toString())) {
						tv_start_end_time.setText(new StringBuilder().append(year).append("-").append(sMonth).toString());
						chooseTime = new StringBuilder().append(year).append("-").append(sMonth).toString();
						getData();
					}
				}
			});
			// Reflection looks for the field under either name, mDayPicker or mDaySpinner, and
			// hides whichever the DatePicker class declares.
			DatePicker datePicker = dataDialog.getDatePicker();
			if (datePicker != null) {
				// 通过反射隐藏日期选择器中的“日”，只保留年月
				try {
					Field[] fields = datePicker.getClass().getDeclaredFields();
					for (Field field : fields) {
						if (field.getName().equals("mDayPicker") || field.getName().equals("mDaySpinner")) {
							field.setAccessible(true);
							Object dayPicker = new Object();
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
			// Clears the dialog title, which would otherwise show the full date.
			dataDialog.setTitle(null);
			dataDialog.show();
			break;
		case R.id.iv_add:
			Intent intent1 = new Intent(this, AddRetroactiveActivity.class);
			// The result is handled in onActivityResult, which reloads the list when RESULT_OK
			// comes back.
			startActivityForResult(intent1, 111);
			break;
		default:
			break;
		}
	}

	/**
	 * Serves rows straight from the activity's mList, so it must only be attached after mList is
	 * non-null.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public BuQian getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches row views only when no recycled view is given; recycled rows
			// reuse the holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(RetroactiveListMainActivity.this, R.layout.item_leave_list_item, null);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				holder.tv_days = (TextView) convertView.findViewById(R.id.tv_days);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
				holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BuQian info = getItem(position);
			holder.tv_type.setText(info.getBqTypeName());
			holder.tv_status.setText(info.getBqStatusName());
			holder.tv_start_time.setText("补签时间 " + info.getBqBeginDate());
			// A make-up entry has a single time, so the end-time line is always hidden.
			holder.tv_end_time.setVisibility(View.GONE);

			// Status "3" is shown in green; every other status is shown in amber.
			if ("3".equals(info.getBqStatus())) {
				holder.tv_status.setTextColor(Color.parseColor("#85e094"));
			} else {
				holder.tv_status.setTextColor(Color.parseColor("#F5B62F"));
			}
			// Passes the entry's task, entity and request ids and query type "BQ"; request code
			// 333 lets a RESULT_OK reply reload the list.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RetroactiveListMainActivity.this,ApproveDetailsActivity.class);
					intent.putExtra("taskId", info.getTaskId());
					intent.putExtra("bizEntityId", info.getBizEntityId());
					intent.putExtra("bqId", info.getBqId());
					intent.putExtra("qjStatus", info.getBqStatus());
					intent.putExtra("queryType","BQ");
					
					startActivityForResult(intent, 333);
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds one row's views so getView avoids repeated findViewById lookups on recycled rows.
	 */
	class ViewHolder {
		private TextView tv_type;
		private TextView tv_days;
		private TextView tv_status;
		private TextView tv_end_time;
		private TextView tv_start_time;
	}
}
