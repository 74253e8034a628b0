/*
 * Backs a single-selection list of city areas in which each CityArea carries its own select flag.
 * changeSelect clears the flag on the previously selected item, sets it on the new one, remembers
 * the new position and refreshes the list. getView then colors rows from each item's flag.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.entity.CityArea;

import java.util.List;

public class CityAreaAdapter extends BaseAdapter {

	private List<CityArea> areaList;
	private LayoutInflater mInflater;

	public CityAreaAdapter(Context context, List<CityArea> list) {
		areaList = list;
		mInflater = LayoutInflater.from(context);
		// This runs after the field initializer below, so tracking starts at 0, not -1, and the
		// first changeSelect clears item 0.
		oldPosition = 0;
	}

	/**
	 * Index of the item currently marked selected.
	 */
	private int oldPosition = -1;

	public void changeSelect(int newPosition) {
		if (oldPosition != newPosition) { // 若用户点击的就是当前选中项则什么也不用做

			// Needs a non-empty list and a valid position; an empty list throws
			// IndexOutOfBoundsException here.
			CityArea oldItem = areaList.get(oldPosition);
			oldItem.setSelect(false);

			CityArea newItem = areaList.get(newPosition);
			newItem.setSelect(true);
			// These set calls write the same objects back in place, so the list must support set.
			areaList.set(oldPosition, oldItem);
			areaList.set(newPosition, newItem);

			// 记录新的选中position
			oldPosition = newPosition;

			this.notifyDataSetChanged(); // 更新整个list，list的其他视图会跟着变化
		}
	}

	@Override
	public int getCount() {
		return (null != areaList ? areaList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (null != areaList ? areaList.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityArea cityArea = areaList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_city_area_list, parent, false);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout_item_city_area);
			viewHolder.areaNmae = (TextView) convertView.findViewById(R.id.tv_area_name);
			viewHolder.areaNumber = (TextView) convertView.findViewById(R.id.tv_area_number);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set colors because recycled rows keep the previous item's styling.
		if (cityArea.isSelect()) {
			viewHolder.layout.setBackgroundColor(Color.parseColor("#F6F6F6"));
			viewHolder.areaNmae.setTextColor(Color.parseColor("#222222"));
		} else {
			viewHolder.layout.setBackgroundColor(Color.parseColor("#EEEEEE"));
			viewHolder.areaNmae.setTextColor(Color.parseColor("#666666"));
		}
		viewHolder.areaNmae.setText(cityArea.getItemName());
		// The extend value is wrapped in parentheses, for example "(12)".
		viewHolder.areaNumber.setText("(" + cityArea.getExtend() + ")");
		return convertView;
	}

	private class ViewHolder {
		TextView areaNmae;
		TextView areaNumber;
		LinearLayout layout;
	}
}
