/*
 * Shows rooms grouped by floor in an expandable list. Each Floor is one group, headed by its floor
 * label, and each group has exactly one child row that holds a grid of all that floor's rooms.
 * getChildView builds a MobileRoomAdapter from getChild and passes it this adapter's Context. That
 * adapter casts the Context to MobileFeeHomeActivity, so this adapter must be created with that
 * activity. The floor list is kept by reference.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.entity.Floor;
import com.quanotra.property.entity.Room;
import com.quanotra.property.framework.view.GridViewViewForScrollView;

import java.util.List;

/**
 * 移动端根据楼层分类房间列表的Adapter
 * 
 */
public class MobileFeeExpandableListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<Floor> mFloorsList;

	public MobileFeeExpandableListAdapter(Context context,
			List<Floor> floorsList) {
		this.mContext = context;
		mFloorsList = floorsList;
	}

	@Override
	public List<Room> getChild(int groupPosition, int childPosition) {
		List<Room> childs = mFloorsList.get(groupPosition).getRooms();
		return childs;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Always 0 in practice, because getChildrenCount returns 1 for every group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup convertviews) {
		ChildHolderView childHolderView;
		if (convertView == null) {
			childHolderView = new ChildHolderView();
			convertView = View.inflate(mContext,
					R.layout.item_mobile_fee_room, null);
			childHolderView.gv_room_list = (GridViewViewForScrollView) convertView.findViewById(R.id.gv_room_list);
			convertView.setTag(childHolderView);
		} else {
			childHolderView = (ChildHolderView) convertView.getTag();
		}
		// A new grid adapter is built on every bind, so a recycled row always shows the rooms of
		// the floor it is bound to now.
		MobileRoomAdapter adapter = new MobileRoomAdapter(mContext, getChild(groupPosition, childPosition));
		childHolderView.gv_room_list.setAdapter(adapter);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per floor, because the grid inside it lays out all the rooms. The number of
		// rooms on a floor does not change the child count.
		return 1;
	}

	@Override
	public String getGroup(int groupPosition) {
		return mFloorsList.get(groupPosition).getFloor();
	}

	@Override
	public int getGroupCount() {
		return mFloorsList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup convertviews) {
		GroupHolderView groupHolderView;
		if (convertView == null) {
			groupHolderView = new GroupHolderView();
			convertView = View
					.inflate(mContext, R.layout.item_mobile_fee_fool, null);
			groupHolderView.tv_fool = (TextView) convertView.findViewById(R.id.tv_fool);
			convertView.setTag(groupHolderView);
		} else {
			groupHolderView = (GroupHolderView) convertView.getTag();
		}
		// Appends "F" to the floor string, so floor "3" shows as "3F". Because String.valueOf is
		// used, a null floor shows as "nullF".
		groupHolderView.tv_fool.setText(new StringBuilder(String.valueOf(getGroup(groupPosition))).append("F").toString());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable. Taps are handled by each room cell's own click listener in
		// MobileRoomAdapter.
		return false;
	}

	class GroupHolderView {
		private TextView tv_fool;
	}

	class ChildHolderView {
		private GridViewViewForScrollView gv_room_list;
	}
}
