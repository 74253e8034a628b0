/*
 * Shows meter statistics as an expandable list. Title strings are the groups, and lists of
 * MeterCount at the same index are their children. Group 0 gets the electric icon and group 1 the
 * water icon, and every group except the first shows a top divider. In each group the child at
 * index 5 is drawn as a summary row: name and arrears are hidden, and its name and count go into
 * the count and fee columns in a darker color.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.entity.MeterCount;

import java.util.List;

public class MeterCountExpandableApter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<String> goupList;
	private List<List<MeterCount>> childList;

	public MeterCountExpandableApter(List<String> goupList, List<List<MeterCount>> mChildList, Context context) {
		this.goupList = goupList;
		this.childList = mChildList;
		this.mContext = context;
	}

	@Override
	public int getGroupCount() {
		return goupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// childList must have an entry at each group index, or this throws
		// IndexOutOfBoundsException.
		return childList.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return goupList.get(groupPosition);
	}

	@Override
	public MeterCount getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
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
		GroupViewHolder groupHolder = null;
		if (convertView == null) {
			groupHolder = new GroupViewHolder();
			convertView = View.inflate(mContext, R.layout.item_service_count_detail_group, null);
			groupHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			groupHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			groupHolder.view_top = convertView.findViewById(R.id.view_top);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		// Hiding the divider on the first group keeps the list top flush; the other groups show
		// it.
		if (groupPosition == 0) {
			groupHolder.view_top.setVisibility(View.GONE);
		} else {
			groupHolder.view_top.setVisibility(View.VISIBLE);
		}
		String title = getGroup(groupPosition);
		groupHolder.tv_title.setText(title);
		// 列表头图标确定
		switch (groupPosition) {
		case 0:// 电表项
			groupHolder.iv_head.setImageResource(R.drawable.icon_electric_form);
			break;
		case 1:// 水表项
			groupHolder.iv_head.setImageResource(R.drawable.icon_water_form);
			break;
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = View.inflate(mContext, R.layout.item_meter_count_details, null);
			holder.tv_need_fee = (TextView) convertView.findViewById(R.id.tv_need_fee);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_fact_fee = (TextView) convertView.findViewById(R.id.tv_fact_fee);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// 第6项不显示名字和欠费，变色
		if (childPosition == 5) {
			// Sixth child: useName goes into the count column and acount into the fee column, both
			// in black_de, so a summary row reads like "Total  120".
			MeterCount item = (MeterCount) getChild(groupPosition, childPosition);
			holder.tv_name.setVisibility(View.GONE);
			holder.tv_need_fee.setVisibility(View.GONE);
			holder.tv_count.setText(item.getUseName());
			holder.tv_count.setTextColor(mContext.getResources().getColor(R.color.black_de));
			holder.tv_fact_fee.setText(item.getAcount());
			holder.tv_fact_fee.setTextColor(mContext.getResources().getColor(R.color.black_de));

		} else {
			MeterCount item = (MeterCount) getChild(groupPosition, childPosition);
			// Visibility and colors are set again here because a recycled view may have been a
			// summary row with the name hidden and black_de text.
			holder.tv_name.setVisibility(View.VISIBLE);
			holder.tv_name.setText(item.getUseName());

			// The arrears field appears only when needFee is non-empty; otherwise it is hidden so
			// old text does not show.
			if (!TextUtils.isEmpty(item.getNeedFee())) {
				holder.tv_need_fee.setVisibility(View.VISIBLE);
				holder.tv_need_fee.setText(item.getNeedFee());
			} else {
				holder.tv_need_fee.setVisibility(View.GONE);

			}

			holder.tv_count.setText(item.getAcount());
			holder.tv_count.setTextColor(mContext.getResources().getColor(R.color.text_7));
			holder.tv_fact_fee.setText(item.getFee());
			holder.tv_fact_fee.setTextColor(mContext.getResources().getColor(R.color.text_7));

		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are only for display and cannot be selected.
		return false;
	}

	class GroupViewHolder {
		private ImageView iv_head;
		private TextView tv_title;
		private View view_top;
	}

	class ChildViewHolder {
		private TextView tv_need_fee,tv_name;// 欠费金额
		private TextView tv_count;// 抄表数
		private TextView tv_fact_fee;// 实收金额

	}

}
