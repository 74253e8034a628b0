/*
 * Drives an expandable list of inspection work, where each group is a CheckWork item showing its
 * name, code and position. Its children are that item's Plan entries. A plan row shows its date
 * range, frequency, an icon chosen by plan type and a due-soon marker, plus the next execution
 * time when one exists. Tapping a plan with no next execution time starts CheckInfoEntryActivity
 * for a result. That call passes the plan's instance id, the group's obId and the xqId given at
 * construction. Otherwise, a toast reports the next time.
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
import com.quanotra.property.activity.check.CheckInfoEntryActivity;
import com.quanotra.property.entity.CheckWork;
import com.quanotra.property.entity.Plan;
import com.quanotra.property.util.DateTimeHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CheckPlanExpandableAdapter extends BaseExpandableListAdapter{
	private Activity mContext;
	private List<CheckWork> mList;
	private String xqId;
	
	/**
	 * The context must be an Activity because child rows call startActivityForResult on it, and
	 * the cast throws ClassCastException otherwise.
	 */
	public CheckPlanExpandableAdapter(Context mContext, List<CheckWork> mList,String xqId) {
		this.mContext = (Activity) mContext;
		this.mList = mList;
		this.xqId = xqId;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = View.inflate(mContext, R.layout.item_check_list, null);
			holder.tv_check_name = (TextView) convertView.findViewById(R.id.tv_check_name);
			holder.tv_loc = (TextView) convertView.findViewById(R.id.tv_loc);
			convertView.setTag(holder);
		} else
			holder = (GroupViewHolder) convertView.getTag();
		CheckWork work = getGroup(groupPosition);
		holder.tv_check_name.setText(work.getObName() + "  " + work.getObCode());
		holder.tv_loc.setText("位置：" + work.getObPosition());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = View.inflate(mContext, R.layout.item_check_plan, null);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_frequency = (TextView) convertView.findViewById(R.id.tv_frequency);
			holder.view1 = convertView.findViewById(R.id.view1);
			holder.tv_pass = (TextView) convertView.findViewById(R.id.tv_pass);
			holder.tv_last_check = (TextView)convertView.findViewById(R.id.tv_last_check);
			convertView.setTag(holder);
		} else
			holder = (ChildViewHolder) convertView.getTag();
		final Plan plan = getChild(groupPosition, childPosition);
		// Begin and end dates are split on dashes and parts 1 and 2 are shown, so values in
		// yyyy-MM-dd form appear as MM-dd to MM-dd. A value with fewer than three parts throws
		// ArrayIndexOutOfBoundsException.
		String bTime[] = plan.getPlanBDate().split("-");
		String eTime[] = plan.getPlanEDate().split("-");
		holder.tv_time.setText(bTime[1] + "-" + bTime[2] + "至" + eTime[1] + "-" + eTime[2]);
		holder.tv_frequency.setText(plan.getPlanRate());
		// Today's date is formatted as yyyy-MM-dd so DateTimeHelper.daysBetween can compare it
		// with the plan end date.
		Date date = new Date();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String newDate = sDateFormat.format(date);
		// Starts at 2 so that a ParseException leaves the value above the threshold and the
		// due-soon marker hidden.
		int daysBetween = 2;
		try {
			daysBetween = DateTimeHelper.daysBetween(newDate, plan.getPlanEDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The marker shows only when daysBetween gives 1 or less, for example 1 or 0; a result of
		// 2 or more hides it.
		if (daysBetween <= 1) 
			holder.tv_pass.setVisibility(View.VISIBLE);
		else 
			holder.tv_pass.setVisibility(View.GONE);
		// view1 is hidden on every bind, whatever the plan.
		holder.view1.setVisibility(View.GONE);
		if ("CHECK".equals(plan.getPlanType())) {
			holder.iv_type.setImageResource(R.drawable.icon_check);
		} else {
			holder.iv_type.setImageResource(R.drawable.icon_keep);
		}
		// The next execution time is parsed as yyyy-MM-dd HH:mm:ss and reformatted to MM-dd HH:mm,
		// then followed by the remaining count from getLeftCount.
		if (!TextUtils.isEmpty(plan.getNextExecuteTime())) {
			String time = DateTimeHelper.formatDate(DateTimeHelper.formatString(plan.getNextExecuteTime(), "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm");
			holder.tv_last_check.setText("下次检查" + time + "  剩余" + plan.getLeftCount() + "次");
			holder.tv_last_check.setVisibility(View.VISIBLE);
		} else {
			holder.tv_last_check.setVisibility(View.GONE);
		}
		
		// The listener is replaced on each bind so a recycled row acts on the plan it now shows.
		// The captured groupPosition reads the group's obId from mList at tap time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(plan.getNextExecuteTime())) {
					Toast.makeText(mContext, "下次检查为" + plan.getNextExecuteTime(), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(mContext,CheckInfoEntryActivity.class);
					intent.putExtra("instanceId", plan.getInstanceId());
					intent.putExtra("obId", mList.get(groupPosition).getObId());
					intent.putExtra("xqId", xqId);
                    // Request code 22 lets the host activity recognize the entry screen's result
                    // in onActivityResult.
                    mContext.startActivityForResult(intent, 22);
				}
			}
		});
		return convertView;
	}

	/**
	 * Children are not selectable through the list. Taps go through the click listener set on each
	 * child row.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class GroupViewHolder{
		private TextView tv_check_name,tv_loc;
	}
	
	class ChildViewHolder{
		private ImageView iv_type;
		private TextView tv_time,tv_frequency;
		private View view1;
		private TextView tv_pass,tv_last_check;
	}
}
