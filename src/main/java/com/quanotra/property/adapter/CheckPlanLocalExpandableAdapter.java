/*
 * Turns a list of CheckWork objects into a two-level expandable list. Each group row shows one
 * object's name, code and position, plus a result marker when its isSao flag is "1". Each child
 * row shows one of that object's plans with its date range, its frequency, a due marker and any
 * next-execution text. Tapping a child row either shows the next execution time in a toast or
 * opens CheckInfoEntryLocalActivity for a result. The list is kept by reference, and group and
 * child ids are just positions.
 */
package com.quanotra.property.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotra.property.R;
import com.quanotra.property.activity.checklocal.CheckInfoEntryLocalActivity;
import com.quanotra.property.entity.CheckWork;
import com.quanotra.property.entity.Plan;
import com.quanotra.property.util.DateTimeHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CheckPlanLocalExpandableAdapter extends BaseExpandableListAdapter {

	private Activity mContext;
	private List<CheckWork> mList;
	private String xqId;

	public CheckPlanLocalExpandableAdapter(Context context, List<CheckWork> list, String xqId) {
		// The context must be an Activity: any other Context throws ClassCastException here, and
		// the cast is needed later for startActivityForResult.
		this.mContext = (Activity) context;
		this.mList = list;
		this.xqId = xqId;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each CheckWork must return a non-null plan list; the child count, getChild and the click
		// handler all index into it.
		return mList.get(groupPosition).getPlanList().size();
	}

	@Override
	public CheckWork getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Plan getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).getPlanList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = View.inflate(mContext, R.layout.item_check_list, null);
			holder.tv_check_name = (TextView) convertView.findViewById(R.id.tv_check_name);
			holder.tv_loc = (TextView) convertView.findViewById(R.id.tv_loc);
			holder.iv_result_sign = (ImageView) convertView.findViewById(R.id.iv_result_sign);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		CheckWork checkWork = getGroup(groupPosition);
		// Name and code are joined with two spaces, for example "Pump  P01".
		holder.tv_check_name.setText(new StringBuilder().append(checkWork.getObName()).append("  ").append(checkWork.getObCode()).toString());
		holder.tv_loc.setText("位置：" + checkWork.getObPosition());

		// Only the exact string "1" shows the marker. Both branches set visibility because a
		// recycled row may still carry the previous group's state.
		if ("1".equals(checkWork.getIsSao())) {
			holder.iv_result_sign.setVisibility(View.VISIBLE);
		} else {
			holder.iv_result_sign.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = View.inflate(mContext, R.layout.item_check_plan, null);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_frequency = (TextView) convertView.findViewById(R.id.tv_frequency);
			holder.view1 = convertView.findViewById(R.id.view1);
			holder.tv_pass = (TextView) convertView.findViewById(R.id.tv_pass);
			holder.tv_last_check = (TextView) convertView.findViewById(R.id.tv_last_check);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		final Plan plan = getChild(groupPosition, childPosition);

		// Plan dates must split on "-" into at least three parts such as yyyy-MM-dd. Parts 1 and 2
		// give a label of the form "MM-dd至MM-dd", and fewer parts throw
		// ArrayIndexOutOfBoundsException.
		String[] bTime = plan.getPlanBDate().split("-");
		String[] eTime = plan.getPlanEDate().split("-");
		holder.tv_time.setText(new StringBuilder().append(bTime[1]).append("-").append(bTime[2]).append("至").append(eTime[1]).append("-")
				.append(eTime[2]).toString());
		String timeDan = "";
		// An unknown unit leaves the unit text empty, so a rate of 3 shows as "3次/". A null unit
		// throws NullPointerException in the string switch.
		switch (plan.getPlanRateUnit()) {
		case "D":
			timeDan = "日";
			break;
		case "W":
			timeDan = "周";
			break;
		case "M":
			timeDan = "月";
			break;
		case "Q":
			timeDan = "季";
			break;
		case "HY":
			timeDan = "半年";
			break;
		case "Y":
			timeDan = "年";
			break;
		default:
			break;
		}
		// For example, rate 2 with unit "W" shows "2次/周".
		holder.tv_frequency.setText(new StringBuilder().append(plan.getPlanRate()).append("次/").append(timeDan).toString());

		Date date = new Date();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String newDate = sDateFormat.format(date);
		// The default of 2 is above the threshold, so if parsing fails the due marker stays
		// hidden.
		int daysBetween = 2;
		try {
			daysBetween = DateTimeHelper.daysBetween(newDate, plan.getPlanEDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The marker shows whenever DateTimeHelper.daysBetween, from today to the plan end date,
		// returns 1 or less.
		if (daysBetween <= 1) {
			holder.tv_pass.setVisibility(View.VISIBLE);
		} else {
			holder.tv_pass.setVisibility(View.GONE);
		}
		holder.view1.setVisibility(View.GONE);
		if ("CHECK".equals(plan.getPlanType())) {
			holder.iv_type.setImageResource(R.drawable.icon_check);
		} else {
			holder.iv_type.setImageResource(R.drawable.icon_keep);
		}
		// The stored "yyyy-MM-dd HH:mm:ss" time is shown as "MM-dd HH:mm" together with the
		// remaining count.
		if (!TextUtils.isEmpty(plan.getNextExecuteTime())) {
			Date executeDate = DateTimeHelper.formatString(plan.getNextExecuteTime(), "yyyy-MM-dd HH:mm:ss");
			String time = DateTimeHelper.formatDate(executeDate, "MM-dd HH:mm");
			holder.tv_last_check.setText("下次检查" + time + "  剩余" + plan.getLeftCount() + "次");
			holder.tv_last_check.setVisibility(View.VISIBLE);
		} else {
			holder.tv_last_check.setVisibility(View.GONE);
		}
		// The listener is set on every bind, so a recycled row always acts on the plan it
		// currently shows. groupPosition is final so the listener can read it.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A plan that already has a next execution time is not opened; the user only sees
				// that time in a toast.
				if (!TextUtils.isEmpty(plan.getNextExecuteTime())) {
					Toast.makeText(mContext, "下次检查为" + plan.getNextExecuteTime(), Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(mContext, CheckInfoEntryLocalActivity.class);
				intent.putExtra("planId", plan.getId());
				intent.putExtra("instanceId", plan.getInstanceId());
				intent.putExtra("obId", mList.get(groupPosition).getObId());
				intent.putExtra("xqId", xqId);
				// The host activity gets the result in onActivityResult under request code 22.
				mContext.startActivityForResult(intent, 22);
			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable through the list; taps are handled only by each row's own
		// click listener.
		return false;
	}

	class GroupViewHolder {
		private TextView tv_check_name, tv_loc;
		private ImageView iv_result_sign;
	}

	class ChildViewHolder {
		private ImageView iv_type;
		private TextView tv_time, tv_frequency, tv_pass, tv_last_check;
		private View view1;
	}

}
