/*
 * Backs a single-choice list of AssetsLeft entries, drawing the chosen row with a lighter
 * background and blue text. The selection lives in each item's isSelect flag. oldPosition
 * remembers which index is currently flagged, so changeSelect can clear that flag when another row
 * is picked.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.entity.AssetsLeft;

import java.util.List;

public class AssetsLeftAdapter extends BaseAdapter{
	private Context context;
	private List<AssetsLeft> asstesLeftList;

	/**
	 * Index of the item currently flagged as selected. The constructor and update set it to 0,
	 * which treats the first item as chosen.
	 */
	private int oldPosition = -1;//默认0
	
	public AssetsLeftAdapter(Context context, List<AssetsLeft> asstesLeftList) {
		super();
		this.context = context;
		this.asstesLeftList = asstesLeftList;
		oldPosition = 0;
	}

	/**
	 * Swaps in a new list and resets tracking to index 0 without touching any item's flag. The new
	 * list's first item must already carry the selected flag for the highlight and the tracking to
	 * agree.
	 */
	public void update(List<AssetsLeft> asstesLeftList) {
		this.asstesLeftList = asstesLeftList;
		oldPosition = 0;
		notifyDataSetChanged();
	}
	
	/**
	 * Moves the flag from oldPosition to position and redraws; picking the current row does
	 * nothing. Both indices must be valid, so on an empty list any call with a nonzero position
	 * throws IndexOutOfBoundsException.
	 */
	public void changeSelect(int position) {
		if (oldPosition != position) {
			AssetsLeft oldAsstes = (AssetsLeft) asstesLeftList.get(oldPosition);
			oldAsstes.setSelect(false);
			AssetsLeft newAsstes = (AssetsLeft) asstesLeftList.get(position);
			newAsstes.setSelect(true);
			asstesLeftList.set(oldPosition, oldAsstes);
			asstesLeftList.set(position, newAsstes);
			oldPosition = position;
			notifyDataSetChanged();
		}
	} 
	
	@Override
	public int getCount() {
		return asstesLeftList == null ? 0 : asstesLeftList.size();
	}

	@Override
	public Object getItem(int position) {
		return asstesLeftList == null ? null :(AssetsLeft)asstesLeftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHodler;
		if (convertView == null) {
			viewHodler = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_asstes_choice_left_list, null);
			viewHodler.layout = (RelativeLayout) convertView.findViewById(R.id.layout_item_asstes_choice_left);
			viewHodler.leftName = (TextView) convertView.findViewById(R.id.tv_item_asstes_choice_left_name);
			convertView.setTag(viewHodler);
		} else 
			viewHodler = (ViewHolder) convertView.getTag();
		// Both colors are set on each branch, because a recycled row may still carry the other
		// state.
		if (((AssetsLeft)asstesLeftList.get(position)).isSelect()) {
			viewHodler.layout.setBackgroundColor(Color.parseColor("#F6F6F6"));
			viewHodler.leftName.setTextColor(Color.parseColor("#1E7EEF"));
		} else {
			viewHodler.layout.setBackgroundColor(Color.parseColor("#EEEEEE"));
			viewHodler.leftName.setTextColor(Color.parseColor("#666666"));
		}
		viewHodler.leftName.setText(((AssetsLeft)asstesLeftList.get(position)).getLeftName());
		return convertView;
	}
	
	private class ViewHolder{
		RelativeLayout layout;
		TextView leftName; 
	}
}
