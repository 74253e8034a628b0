/*
 * Shows a list of bitmaps as pages, each filling the pager with a stretched ImageView.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
	private List<Bitmap> imageBitMap;
	private Context mContext;
	public GuidePagerAdapter(List<Bitmap> imageBitMap,Context mContext) {
		this.mContext=mContext;
		this.imageBitMap=imageBitMap;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view that instantiateItem added, so pages the pager drops do not build up in
		// the container.
		container.removeView((View) object);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new ImageView is built for every page, and it is the key object returned to the pager.
		ImageView iv = new ImageView(mContext);
		iv.setImageBitmap(imageBitMap.get(position));
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// FIT_XY stretches the bitmap to fill the page, ignoring its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(iv);
		return iv;
	}
	@Override
	public int getCount() {
		return imageBitMap.size();
	}
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The page view is also its key object, so identity comparison matches them.
		return arg0 == arg1;
	}
}
