/*
 * Shows a grid of square image tiles from a list of strings. Each string is an http URL loaded
 * asynchronously by Universal Image Loader, a local file path decoded into a thumbnail, or the
 * placeholder marker that shows the add-image icon.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.util.APPUtils;

import java.util.List;

public class UploadImageAdapter extends BaseAdapter {
	private Context context;
	private List<String> data;

	/**
	 * The list must be non-null. Past ten entries, exactly one is dropped from the front of the
	 * caller's own list, so eleven become ten but twelve become eleven.
	 */
	public UploadImageAdapter(Context context, List<String> data) {

		this.context = context;
		if (data.size() > 10)
			data.remove(0);
		this.data = data;
	}

	/**
	 * Unlike the constructor, this does not trim the list.
	 */
	public void update(List<String> data) {
		this.data = data;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		ImageView iv_image;
		if (convertView == null) {
			iv_image = new ImageView(context);
			// The tile side is a fifth of APPUtils.getWidth minus 34; a width of 1080 gives 216 -
			// 34 = 182 pixels, and the thumbnail below uses the same size.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(APPUtils.getWidth(context) / 5 - 34, APPUtils.getWidth(context) / 5 - 34);
			iv_image.setLayoutParams(params);
			iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView = iv_image;
		} else {
			iv_image = (ImageView) convertView;
		}
		// Cancels any load still bound to a recycled view, so an older image cannot land on the
		// new position.
		ImageLoader.getInstance().cancelDisplayTask(iv_image);
		// "000000" marks the add-image placeholder
		if ("000000".equals(getItem(position))) {
			iv_image.setImageResource(R.drawable.add_image);
		} else {
			String imgUrl = data.get(position);
			if (imgUrl.startsWith("http")) {
				ImageLoader.getInstance().displayImage(imgUrl, iv_image);
			} else {
				iv_image.setImageBitmap(APPUtils.getImageThumbnail(imgUrl, APPUtils.getWidth(context) / 5 - 34, APPUtils.getWidth(context) / 5 - 34));
			}
		}
		return convertView;
	}

}
