/*
 * Shows an onboarding pager of three full-screen images with a dot indicator and a start button.
 * onCreateView decodes and scales the images first, then wires the pager, its page listener and
 * the button, so the adapter always finds its bitmaps. Selecting the last page reveals the button.
 * Tapping it saves a Simpleness record with first set to false and hands control to the host
 * activity through GuideCallBack.
 */
package com.quanotra.property.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quanotra.property.R;
import com.quanotra.property.entity.Simpleness;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends BaseFragmet implements View.OnClickListener {
	private View view;
	/**
	 * Its length sets the page count and the last-page test, but the indicator handles exactly
	 * three dots, so a fourth image would match no case in onPageSelected.
	 */
	private int[] images = { R.drawable.guide1, R.drawable.guide2,
			R.drawable.guide3 };
	private Button startBtn;
	private List<Bitmap> imageBitMap;
	private View v_dot1, v_dot2, v_dot3;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_guide, container, false);

		initDatas();
		init(view);
		return view;
	}

	private void init(View view) {
		ViewPager viewpager = $ViewPager(view, R.id.fragment_guide_viewpager);
		startBtn = $Button(view, R.id.startBtn);
		v_dot1 = $(view, R.id.v_dot1);
		v_dot2 = $(view, R.id.v_dot2);
		v_dot3 = $(view, R.id.v_dot3);
		viewpager.setAdapter(new GuideViewPagerAdapter());
		viewpager.addOnPageChangeListener(new MyOnPageChangeListener());
		startBtn.setOnClickListener(this);
	}

	private void initDatas() {
		imageBitMap = new ArrayList<Bitmap>();
		// Each drawable is decoded at full size and passed to APPUtils.ratio with the screen width
		// and height; the list index matches the page position that instantiateItem reads.
		for (int i = 0; i < images.length; i++) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					images[i]);

			bitmap = APPUtils.ratio(bitmap, DensityUtils.getWidth(getActivity()), DensityUtils.getHeight(getActivity()));
			imageBitMap.add(bitmap);
		}
	}

	private class GuideViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(getActivity());
			iv.setImageBitmap(imageBitMap.get(position));
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// With three images only position 2 shows the start button, and on that page the dot
			// row is hidden as well.
			if (position == images.length - 1) {
				startBtn.setVisibility(View.VISIBLE);
			} else {
				startBtn.setVisibility(View.GONE);
			}
			switch (position) {
			case 0:
				$LinearLayout(view, R.id.indicator).setVisibility(View.VISIBLE);
				v_dot1.setBackgroundResource(R.drawable.icon_dot_blue);
				v_dot2.setBackgroundResource(R.drawable.icon_dot);
				v_dot3.setBackgroundResource(R.drawable.icon_dot);
				break;
			case 1:
				$LinearLayout(view, R.id.indicator).setVisibility(View.VISIBLE);
				v_dot1.setBackgroundResource(R.drawable.icon_dot);
				v_dot2.setBackgroundResource(R.drawable.icon_dot_blue);
				v_dot3.setBackgroundResource(R.drawable.icon_dot);
				break;
			case 2:
				v_dot1.setBackgroundResource(R.drawable.icon_dot);
				v_dot2.setBackgroundResource(R.drawable.icon_dot);
				v_dot3.setBackgroundResource(R.drawable.icon_dot_blue);
				$LinearLayout(view, R.id.indicator).setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement GuideCallBack, or this cast throws when the fragment
		// attaches.
		mGuideCallBack = (GuideCallBack) activity;
	}

	public interface GuideCallBack {
		void next();
	}

	private GuideCallBack mGuideCallBack;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startBtn:
			Simpleness simpleness = new Simpleness();
			simpleness.setFirst(false);
			simpleness.save();
			mGuideCallBack.next();
			break;
		}
	}
}
