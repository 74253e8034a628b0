/*
 * Shows a grid of square images from a list of strings. An entry equal to "000000" shows the
 * add-image drawable. An entry starting with "http" is loaded through the shared ImageLoader. Any
 * other entry is treated as a local path and decoded by APPUtils.getImageThumbnail. update
 * replaces the list and refreshes the grid.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.DensityUtils;

import java.util.List;

/**
 * 图片适配器
 *
 */
public class PublicGridImageAdapter extends BaseAdapter {
	private Context context;
	private List<String> data;
	/**
	 * Converted with DensityUtils.dip2px and subtracted from the width given by APPUtils.getWidth
	 * before that width is split into three columns.
	 */
	private int with ;
	public PublicGridImageAdapter(Context context,List<String> data,int with) {
		this.context=context;
		this.data=data;
		this.with = with;
	}
	
	public void update(List<String> updatalist){
		this.data = updatalist;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero items, so getView is never called for it.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return data == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv_image = null;
		if (convertView == null) {
			iv_image = new ImageView(context);
			// Cell side is (getWidth − dip2px(with)) / 3. For example, 1080 and 90 give a 330 ×
			// 330 cell. The params are set only when the view is first created.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams((APPUtils.getWidth(context) - DensityUtils.dip2px(context, with)) / 3,
					(APPUtils.getWidth(context) - DensityUtils.dip2px(context, with)) / 3);
			iv_image.setLayoutParams(params);
			iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView = iv_image;
		} else {
			iv_image = (ImageView) convertView;
		}
		// The marker check comes first, so that entry is never loaded as a URL or a path.
		if ("000000".equals(getItem(position))) {
			iv_image.setImageResource(R.drawable.add_image);
		}else {
		String imgUrl = data.get(position);
			if (imgUrl.startsWith("http")) {
				ImageLoader.getInstance().displayImage(imgUrl, iv_image);
			}else {
				// The thumbnail is decoded at the same side length as the cell, so the bitmap
				// matches the layout.
				iv_image.setImageBitmap(APPUtils.getImageThumbnail(imgUrl,(APPUtils.getWidth(context) - DensityUtils.dip2px(context, with)) / 3,(APPUtils.getWidth(context) - DensityUtils.dip2px(context, with)) / 3));
			}
		}
		return convertView;
	}
}
