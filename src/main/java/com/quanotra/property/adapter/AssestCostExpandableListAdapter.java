/*
 * Drives an expandable list of unpaid fees, where each group is a RoomArrear showing its total and
 * a three-state selection icon. Its children are the ArrearBean fees from getDuelist, each with a
 * checkbox. Selection is coded as strings: a fee's isChoose of "1" means chosen, and a group's
 * isChoose of "0", "1" or "2" picks the none, some or all icon. The adapter never writes these
 * fields itself; taps only forward the requested state to the OnSelectLisener. The display
 * therefore changes only after the listener updates the data and refreshes the list.
 * setOnSelectorLisener must be called before rows can be tapped, since both handlers call the
 * listener directly.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.entity.ArrearBean;
import com.quanotra.property.entity.RoomArrear;

import java.util.List;

public class AssestCostExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<RoomArrear> mList;
	
	
	
	/**
	 * The list is stored as given, so the caller's changes show after notifyDataSetChanged.
	 */
	public AssestCostExpandableListAdapter(Context context,List<RoomArrear> mList) {
		this.mContext = context;
		this.mList = mList;
	}

	@Override
	public ArrearBean getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).getDuelist().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * The label joins the due year-month and the due name with no separator, and the amount is
	 * written with String.valueOf.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolderView holder;
		if (convertView == null) {
			holder = new ChildHolderView();
			convertView = View.inflate(mContext, R.layout.item_assest_cost_child, null);
			holder.cb_checked = (CheckBox) convertView.findViewById(R.id.cb_checked);
			holder.tv_cost_name = (TextView) convertView.findViewById(R.id.tv_cost_name);
			holder.tv_cost_nums = (TextView) convertView.findViewById(R.id.tv_cost_nums);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolderView) convertView.getTag();
		}
		final ArrearBean fee = getChild(groupPosition, childPosition);
		holder.tv_cost_name.setText(fee.getDueYm() + fee.getDueName());
		holder.tv_cost_nums.setText(String.valueOf(fee.getDueTotalAmount()));
		// The checked state is set from the data on every bind, because the CheckBox in a recycled
		// row keeps whatever state it last had.
		if ("1".equals(fee.getIsChoose())) {
			holder.cb_checked.setChecked(true);
		} else {
			holder.cb_checked.setChecked(false);
		}
		// Requests the opposite of the stored state: a chosen fee ("1") asks for false, and any
		// other value asks for true. The checkbox's own toggle is replaced by the data value on
		// the next bind.
		holder.cb_checked.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {

				if ("1".equals(fee.getIsChoose())) {
					onSelectorLisener.onChangeChild(groupPosition,childPosition,false);
				} else {
					onSelectorLisener.onChangeChild(groupPosition, childPosition, true);
				}
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mList.get(groupPosition).getDuelist().size();
	}

	@Override
	public RoomArrear getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolderView hodler;
		if (convertView == null) {
			hodler = new GroupHolderView();
			convertView = View.inflate(mContext, R.layout.item_assest_cost_group, null);
			hodler.iv_all_checked = (ImageView) convertView.findViewById(R.id.iv_all_checked);
			hodler.tv_cost_name = (TextView) convertView.findViewById(R.id.tv_cost_name);
			hodler.tv_cost_nums = (TextView) convertView.findViewById(R.id.tv_cost_nums);
			hodler.iv_group = (ImageView) convertView.findViewById(R.id.iv_group);
			convertView.setTag(hodler);
		} else {
			hodler = (GroupHolderView) convertView.getTag();
		}
		final RoomArrear fee = getGroup(groupPosition);
		hodler.tv_cost_name.setText(fee.getItemName());
		hodler.tv_cost_nums.setText(String.valueOf(fee.getTotalMoney()));
		// The arrow image follows the expansion state passed in by the list.
		if (isExpanded) {
			hodler.iv_group.setImageResource(R.drawable.tree_expand);
		} else {
			hodler.iv_group.setImageResource(R.drawable.tree_ec);
		}
		if ("0".equals(fee.getIsChoose())) {
			hodler.iv_all_checked.setImageResource(R.drawable.cost_checked_false);
		} else if ("1".equals(fee.getIsChoose())) {
			hodler.iv_all_checked.setImageResource(R.drawable.expandlist_group_select_some);
		} else if ("2".equals(fee.getIsChoose())) {
			hodler.iv_all_checked.setImageResource(R.drawable.expandlist_group_select_all);
		}
		// Tapping the group icon asks to select all when the group is unchosen or partly chosen
		// ("0" or "1"). It asks to clear all otherwise, so a fully chosen group ("2") is cleared.
		hodler.iv_all_checked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(fee.getIsChoose()) || "0".equals(fee.getIsChoose())) {
					onSelectorLisener.onChangeParent(groupPosition, true);
				} else {
					onSelectorLisener.onChangeParent(groupPosition,false);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Returns true so child rows can also receive selection events from the list, alongside the
	 * checkbox click listener.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * onChangeParent and onChangeChild carry the requested new state. onChangeParentByChild is not
	 * called anywhere in this adapter.
	 */
	public interface OnSelectLisener {
		void onChangeParent(int groupPosition, Boolean bool);
		void onChangeChild(int groupPosition, int childPosition, Boolean bool);
		void onChangeParentByChild(int groupPosition);
	}

	private OnSelectLisener onSelectorLisener;

	public OnSelectLisener getOnSelectorLisener() {
		return onSelectorLisener;
	}

	public void setOnSelectorLisener(OnSelectLisener onSelectorLisener) {
		this.onSelectorLisener = onSelectorLisener;
	}

	class GroupHolderView{
		private ImageView iv_all_checked,iv_group;
		private TextView tv_cost_name,tv_cost_nums;
	}
	
	class ChildHolderView{
		private CheckBox cb_checked;
		private TextView tv_cost_name,tv_cost_nums;
	}

}
