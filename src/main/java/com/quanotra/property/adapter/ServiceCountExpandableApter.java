/*
 * Feeds an ExpandableListView with titled groups, each of which expands into rows of
 * ServiceCountItem counts. Titles, child lists and rate items sit in three parallel lists indexed
 * by group position, so index i in goupList, childList and itemRateList must all describe the same
 * group. The list view sizes itself from getGroupCount and getChildrenCount, then calls
 * getGroupView and getChildView to bind each visible row, reusing rows through holders kept in the
 * view tag.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.entity.ServiceCountItem;

import java.util.List;

public class ServiceCountExpandableApter extends BaseExpandableListAdapter {
	private List<String> goupList;
	/**
	 * Holds one child list per group, at the same index as that group's title in goupList;
	 * getChildrenCount throws if a group has no entry here.
	 */
	private List<List<ServiceCountItem>> childList;
	private Context mContext;
	/**
	 * Read by group position, and used only when it holds more than three entries.
	 */
	private List<ServiceCountItem> itemRateList;

	public ServiceCountExpandableApter(List<ServiceCountItem> itemRateList, List<String> goupList, List<List<ServiceCountItem>> childList, Context mContext) {
		this.goupList = goupList;
		this.childList = childList;
		this.mContext = mContext;
		this.itemRateList = itemRateList;
	}

	@Override
	public int getGroupCount() {
		return goupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return goupList.get(groupPosition);
	}

	@Override
	public ServiceCountItem getChild(int groupPosition, int childPosition) {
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
		GroupViewHolder groupHolder;
		// A row is inflated only when there is none to recycle, and its child views are looked up
		// once and cached in the holder tag.
		if (convertView == null) {
			groupHolder = new GroupViewHolder();
			convertView = View.inflate(mContext, R.layout.item_service_count_detail_group, null);
			groupHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			groupHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			groupHolder.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		String title = getGroup(groupPosition);
		// With three or fewer rate items no rate is written; with four items, group 2 shows
		// itemRateList.get(2).getFeedBackRate().
		if(itemRateList.size()>3)
		{
			ServiceCountItem serviceCountItem = itemRateList.get(groupPosition);
			if (serviceCountItem!=null)
			{
				String rate = serviceCountItem.getFeedBackRate();
				groupHolder.tv_rate.setText(rate);
			}
		}
		groupHolder.tv_title.setText(title);
		// The icon is picked by position, not by title, so the first four groups must come in this
		// order; positions 4 and up get no icon here.
		switch (groupPosition) {
		case 0:
			// 维修
			groupHolder.iv_head.setImageResource(R.drawable.icon_repair);
			break;
		case 1:
			// 投诉
			groupHolder.iv_head.setImageResource(R.drawable.icon_complaints);
			break;
		case 2:
			// 咨询
			groupHolder.iv_head.setImageResource(R.drawable.icon_advisory);
			break;
		case 3:
			// 表扬
			groupHolder.iv_head.setImageResource(R.drawable.icon_praise);
			break;
		default:
			break;
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = View.inflate(mContext, R.layout.item_service_count_details_child, null);
			holder.tv_service = (TextView) convertView.findViewById(R.id.tv_service);
			holder.tv_up = (TextView) convertView.findViewById(R.id.tv_up);
			holder.tv_gone = (TextView) convertView.findViewById(R.id.tv_gone);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		ServiceCountItem item = childList.get(groupPosition).get(childPosition);

		holder.tv_service.setText(item.getItemName());
		holder.tv_service.setVisibility(View.VISIBLE);
		holder.tv_up.setText(item.getTotalCount());
		holder.tv_gone.setText(item.getFinishCount());

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Reports child rows as not selectable, so the list view does not treat them as clickable
		// items.
		return false;
	}

	/**
	 * Caches the group row's icon, title and rate views so findViewById runs only when a row is
	 * inflated.
	 */
	class GroupViewHolder {
		private ImageView iv_head;
		private TextView tv_title,tv_rate;
	}

	/**
	 * Does the same caching for a child row's service name and its two count labels.
	 */
	class ChildViewHolder {
		private TextView tv_service;
		private TextView tv_up;
		private TextView tv_gone;
	}

}
