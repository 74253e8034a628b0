/*
 * Fills one floor's room grid. Each cell shows the room code and is coloured by occupancy and
 * arrears, and tapping a cell opens AssestCostActivity for that room. The constructor casts the
 * given Context to MobileFeeHomeActivity, so any other Context throws ClassCastException. That
 * activity starts the room screen with request code 22 and gets its result back.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.mobilefee.AssestCostActivity;
import com.quanotra.property.activity.mobilefee.MobileFeeHomeActivity;
import com.quanotra.property.entity.Room;

import java.util.List;

/**
 * 移动端GridView适配器
 * 
 *
 */
public class MobileRoomAdapter extends BaseAdapter{
	private MobileFeeHomeActivity mContext;
	private List<Room> mList;

	public MobileRoomAdapter(Context context, List<Room> list) {
		mContext = (MobileFeeHomeActivity) context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Room getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView ;
		
		if (convertView == null) {
			holderView = new HolderView();
			convertView = View.inflate(mContext, R.layout.item_gv_room_list, null);
			holderView.tv_room_name = (TextView) convertView.findViewById(R.id.tv_room_name);
			
			convertView.setTag(holderView);
		}else {
			holderView = (HolderView) convertView.getTag();
		}
		
		// Captured as final so the click listener set below opens the room at this position.
		// Rebinding a recycled cell replaces the listener with one for the new room.
		final Room mRoom = getItem(position);
		holderView.tv_room_name.setText(mRoom.getRoomCode());
		// Status "0" is checked first, so an empty room gets the no-live style even when its
		// arrears flag is set. Only rooms with another status reach the getIfArrear check.
		if("0".equals(mRoom.getStatus())) {
			//未入住
			convertView.setBackgroundResource(R.drawable.room_bg_no_live_shape);
			holderView.tv_room_name.setTextColor(mContext.getResources().getColor(R.color.room_no_live_bg));
		}else if("0".equals(mRoom.getIfArrear())){
			convertView.setBackgroundResource(R.drawable.room_bg_true_shape);
			holderView.tv_room_name.setTextColor(mContext.getResources().getColor(R.color.btn_blue));
		}else {
			//欠费
			convertView.setBackgroundResource(R.drawable.room_bg_false_shape);
			holderView.tv_room_name.setTextColor(mContext.getResources().getColor(R.color.room_arrearage_bg));
		}
		convertView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,AssestCostActivity.class);
				Bundle bundle = new Bundle();	
				// The whole Room is passed as a Serializable extra under "room", and its id is
				// passed again under "room_id".
				bundle.putSerializable("room", mRoom);
				intent.putExtras(bundle);
				intent.putExtra("room_id", mRoom.getRoomId());
				// Request code 22 sends the result back to the MobileFeeHomeActivity that owns
				// this grid.
				mContext.startActivityForResult(intent, 22);
			}
		});
		return convertView;
	}
	class HolderView{
		private TextView tv_room_name;
	}
}
