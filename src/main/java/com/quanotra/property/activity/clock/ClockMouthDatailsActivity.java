/*
 * Shows one month's attendance days from a ClockHistory passed in the launching Intent under
 * "clockHistory", leaving out entries whose attendDesc is YICHANG. The filtered copy in mClockList
 * backs MyClockAdapter, which colours a status dot and label for each day. Tapping a row opens
 * ClockInfomationActivity with that day's ClockResult.
 */
package com.quanotra.property.activity.clock;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ClockHistory;
import com.quanotra.property.entity.ClockResult;

import java.util.ArrayList;
import java.util.List;

/**
 *  当月考勤明细界面  
**/

public class ClockMouthDatailsActivity extends BaseActivity implements View.OnClickListener{
	
	private ListView ll_details_list;
	/**
	 * Read in initView; when it is null no list is built and no adapter is set, so the list stays
	 * empty.
	 */
	private ClockHistory history;
	/**
	 * Created only when history is present. The adapter reads it directly, so it must be filled
	 * before setAdapter is called.
	 */
	private List<ClockResult> mClockList;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_mouth_details);
	
		initView();
	}
	
	private void initView() {
		
		history = (ClockHistory) getIntent().getExtras().getSerializable("clockHistory");
		((TextView) findViewById(R.id.id_title_center)).setText("当月考勤明细");

		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);// 设置返回图标
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);// 设置左布局
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);// 设置返回监听
		
		ll_details_list = $ListView(R.id.lv_clock_list);
		
		if (history != null) {
			
			List<ClockResult> mList = history.getAttendStaffList();

			mClockList = new ArrayList<ClockResult>();

			// Builds a new list instead of editing the one returned by getAttendStaffList. For
			// example, three days described ZHENGCHANG, YICHANG and CHIDAO leave two rows.
			for (int i = 0;  i < mList.size(); i++) {
				if (!"YICHANG".equals(mList.get(i).getAttendDesc())) {
					mClockList.add(mList.get(i));
				}
			}
			
			ll_details_list.setAdapter(new MyClockAdapter());
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.id_title_left:
				finish();
				break;
		}
	}
	
	
	class ViewHolder {
		private View view1;
		private TextView tv_time, tv_work, tv_clock_status;
		/**
		 * The text colours the status view had when inflated, kept so a recycled row can be set
		 * back to them.
		 */
		private ColorStateList statusColors;
	}

	class MyClockAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mClockList.size();
		}

		@Override
		public ClockResult getItem(int position) {
			return mClockList.get(position);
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
				convertView = View.inflate(ClockMouthDatailsActivity.this, R.layout.item_clock_details_list, null);
				holder.view1 = convertView.findViewById(R.id.view1);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_work = (TextView) convertView.findViewById(R.id.tv_work); 
				holder.tv_clock_status = (TextView) convertView.findViewById(R.id.tv_clock_status);
				holder.statusColors = holder.tv_clock_status.getTextColors();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ClockResult clock = getItem(position);
			holder.tv_time.setText(clock.getAttendDate());
			holder.tv_work.setText(clock.getAttendWeekDay());
			
			String key = clock.getAttendDesc();
			// Colour and text are reset first because rows are recycled. Without this, a row last
			// used for a status "2" day would keep the orange colour and its old label.
			holder.tv_clock_status.setTextColor(holder.statusColors);
			holder.tv_clock_status.setText("");
			
			// attendStatus picks the dot: "2" gives orange text and the abnormal dot, and "1"
			// gives the normal dot. Any other value leaves whatever background this recycled view
			// had last.
			if ("2".equals(clock.getAttendStatus())) {// 2异常.1 正常
				holder.tv_clock_status.setTextColor(Color.parseColor("#f9a678"));
				holder.view1.setBackgroundResource(R.drawable.dot_clock_unnomal_shape);
			} else if ("1".equals(clock.getAttendStatus())) {
				holder.view1.setBackgroundResource(R.drawable.dot_clock_nomal_shape);
			}
			
			// Runs after the status check, so for attendType "2" the dot is cleared to transparent
			// whatever attendStatus chose.
			if ("2".equals(clock.getAttendType())) {
				holder.view1.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
			
			// Labels for irregular descriptions are shown only when attendType is "1". For any
			// other type the label stays empty from the reset above.
			if ("1".equals(clock.getAttendType())) {
				if ("QUEKA".equals(key)) {
					holder.tv_clock_status.setText("缺卡");
				}
				if ("CHIDAO".equals(key)) {
					holder.tv_clock_status.setText("迟到");
				}
				if ("ZAOTUI".equals(key)) {
					holder.tv_clock_status.setText("早退");
				}
				if ("QINGJIA".equals(key)) {
					holder.tv_clock_status.setText("请假");
				}
				if ("KUANGGONG".equals(key)) {
					holder.tv_clock_status.setText("旷工");
				}
			}
			// Checked for every attendType; a single space replaces the empty string.
			if ("ZHENGCHANG".equals(key)) {
				holder.tv_clock_status.setText(" ");
			}
			
			// 点击查看这一天的打卡信息
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// clock is final, so the listener captures this row's entry. Each bind
					// installs a new listener, so a recycled view always opens the day it
					// currently shows.
					Intent intent = new Intent(ClockMouthDatailsActivity.this, ClockInfomationActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("clock", clock);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
