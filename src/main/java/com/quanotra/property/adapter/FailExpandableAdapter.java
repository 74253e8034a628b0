/*
 * Shows failed uploads in an expandable list. Group labels come from a string array, and each
 * group's children come from the list at the same index in mChild. Group 0 children are
 * XqMeterItem rows built from item_form_fragment_list, and group 1 children are PublicForm rows
 * built from item_public_report_form, each with the failure-reason area made visible. Two child
 * view types keep the list from handing a row of one layout to the other group.
 */
package com.quanotra.property.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.entity.PublicForm;
import com.quanotra.property.entity.XqMeterItem;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class FailExpandableAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/** 分组的数组 */
	String[] mGroup;
	/** 每一个分组中的成员 */
	List<List<Object>> mChild;

	/**
	 * @param group
	 *            分组的数组
	 * @param child
	 *            每一个分组中的成员
	 */
	public FailExpandableAdapter(String[] group, List<List<Object>> child, Context context) {
		this.mGroup = group;
		this.mChild = child;
		this.mContext = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChild.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	/**
	 * Group 1 gets type 1 and group 0 gets type 0, so a recycled convertView always holds the
	 * holder type that the casts below expect.
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return groupPosition == 1 ? 1 : 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder1 childHolder1 = null;
		ChildViewHolder2 childHolder2 = null;
		if (convertView == null) {
			switch (groupPosition) {
			case 0:
				childHolder1 = new ChildViewHolder1();
				convertView = View.inflate(mContext, R.layout.item_form_fragment_list, null);
				childHolder1.tv_ID = (TextView) convertView.findViewById(R.id.tv_ID);
				childHolder1.iv_water = (ImageView) convertView.findViewById(R.id.iv_water);
				childHolder1.iv_electric = (ImageView) convertView.findViewById(R.id.iv_electric);
				childHolder1.copy_result = (TextView) convertView.findViewById(R.id.copy_result);
				childHolder1.tv_join = (TextView) convertView.findViewById(R.id.tv_join);
				childHolder1.tv_copy_time = (TextView) convertView.findViewById(R.id.tv_copy_time);
				// The failure-reason area is made visible once, at inflate time; recycled rows
				// keep that state.
				LinearLayout ll_re = (LinearLayout) convertView.findViewById(R.id.ll_fail_reason);
				ll_re.setVisibility(View.VISIBLE);
				childHolder1.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
				convertView.setTag(childHolder1);
				break;
			case 1:
				childHolder2 = new ChildViewHolder2();
				convertView = View.inflate(mContext, R.layout.item_public_report_form, null);
				childHolder2.tv_water_copy = (TextView) convertView.findViewById(R.id.tv_water_copy);
				childHolder2.tv_before_time = (TextView) convertView.findViewById(R.id.tv_before_time);
				childHolder2.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				childHolder2.tv_reason1 = (TextView) convertView.findViewById(R.id.tv_reason);
				LinearLayout ll_re1 = (LinearLayout) convertView.findViewById(R.id.ll_fail_reason);
				ll_re1.setVisibility(View.VISIBLE);
				convertView.setTag(childHolder2);
				break;
			}

		} else {
			// Recycled views are cast by group; this relies on getChildType never mixing the two
			// layouts.
			switch (groupPosition) {
			case 0:
				childHolder1 = (ChildViewHolder1) convertView.getTag();
				break;
			case 1:
				childHolder2 = (ChildViewHolder2) convertView.getTag();
				break;
			}
		}
		switch (groupPosition) {
		case 0:
			XqMeterItem xOfficeWater = (XqMeterItem) getChild(groupPosition, childPosition);
			break;
		case 1:
			// Group 1 children must be PublicForm objects, or this cast throws ClassCastException.
			PublicForm form = (PublicForm) getChild(groupPosition, childPosition);
			childHolder2.tv_water_copy.setText(form.getCopyResult());
			childHolder2.tv_before_time.setText(form.getBeforeTime());
			childHolder2.tv_address.setText(form.getAddress());
			break;
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children of a group are counted from mChild at the same index, so a missing inner list
		// throws here.
		return mChild.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return mGroup[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return mGroup.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder = null;
		if (convertView == null) {
			groupHolder = new GroupViewHolder();
			convertView = View.inflate(mContext, R.layout.item_form_upload_fail_goup, null);
			groupHolder.tv_type_nums = (TextView) convertView.findViewById(R.id.tv_type_nums);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		groupHolder.tv_type_nums.setText(mGroup[groupPosition]);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children can be selected and clicked through the list.
		return true;
	}

	class GroupViewHolder {
		private TextView tv_type_nums;// 数量
	}

	class ChildViewHolder1 {
		private TextView tv_ID;// 资源名称
		private ImageView iv_water, iv_electric;// 水电类型
		private TextView copy_result;// 抄表结果
		private TextView tv_join;
		private TextView tv_copy_time;// 抄表时间
		private TextView tv_reason;// 抄表失败原因
	}

	class ChildViewHolder2 {
		private TextView tv_water_copy;// 抄水表结果
		private TextView tv_before_time;// 报修时间
		private TextView tv_address;// 报修地址
		private TextView tv_reason1;// 抄水表失败原因
	}

}
