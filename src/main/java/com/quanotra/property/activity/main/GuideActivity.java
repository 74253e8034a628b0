/*
 * Runs a three-page image intro whose dot row tracks the current page and whose enter button,
 * shown only on the last page, leads to the password login screen. onCreate looks up the views
 * first, then builds the adapter and dots from mImageResId, then attaches listeners, so each step
 * can use the fields found before it.
 */
package com.quanotra.property.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quanotra.property.R;
import com.quanotra.property.adapter.GuideIntruderViewPagerAdapter;
import com.quanotra.property.entity.Simpleness;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
	
	private ViewPager mGuidePager;
	private LinearLayout mDotRoot;
	/**
	 * The array length sets the number of pages, the number of dots and which page counts as last;
	 * with three entries the last is position 2.
	 */
	private int[] mImageResId = new int[]{R.drawable.guide1, R.drawable.guide2,
										  R.drawable.guide3};
	private Button mEnterBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guider);
		initViews();
		initDatas();
		initEvent();
	}
	
	
	private void initViews() {
		mGuidePager = ((ViewPager) findViewById(R.id.vp_guide));
		mDotRoot = ((LinearLayout) findViewById(R.id.ll_dot));
		mEnterBtn = (Button) findViewById(R.id.bt_enter);
	}
	
	private void initEvent() {
		mGuidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {	
			@Override
			public void onPageSelected(int position) {
				updateDotStyle(position);
				// Only the final page swaps the dots for the enter button; any other position
				// restores the dots and hides the button, so swiping back from the last page
				// undoes the swap.
				if (position == mImageResId.length-1) {
					mEnterBtn.setVisibility(View.VISIBLE);
					mDotRoot.setVisibility(View.GONE);
				} else {
					mEnterBtn.setVisibility(View.GONE);
					mDotRoot.setVisibility(View.VISIBLE);
				}
			}
			@Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override public void onPageScrollStateChanged(int arg0) {}
		});
		mEnterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves a Simpleness with first set to false before starting the login screen,
				// then finishes so back navigation does not return here.
				Simpleness ss=new Simpleness();
				ss.setFirst(false);
				ss.save();
				Intent welcomeLoginIntent = new Intent(GuideActivity.this, PasswordLoginActivity.class);
				GuideActivity.this.startActivity(welcomeLoginIntent);
				finish();
			}
		});
	}
	
	protected void updateDotStyle(int position) {
		// Enables only the child at position, e.g. position 1 leaves dots 0 and 2 disabled; a
		// position beyond the dot count disables them all.
		for (int i = 0; i < mDotRoot.getChildCount(); i++) {
			mDotRoot.getChildAt(i).setEnabled(i == position);
		}
	}
	
	private void initDatas() {
		List<String> imgList = new ArrayList<String>();
		for (int i = 0; i < mImageResId.length; i++) {
			imgList.add("drawable://" + mImageResId[i]);
		}
		GuideIntruderViewPagerAdapter mAdapter = new GuideIntruderViewPagerAdapter(this, imgList);
		mGuidePager.setAdapter(mAdapter);
		initDots();
		// Runs after initDots so the first dot already exists when it is enabled.
		updateDotStyle(0);
	}
	
	

	
	private List<Bitmap> imageBitMap = new ArrayList<Bitmap>();
	public Bitmap getImageThumbnail(Context context, int img, int width, int height) {  
		Bitmap bitmap = null;  
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = true;  
		bitmap = BitmapFactory.decodeResource(context.getResources(), img, options); 
		// Decodes at half width and height, then crops to the requested size; the decoded input is
		// recycled by the thumbnail call.
		options.inSampleSize = 2;
		options.inJustDecodeBounds = false; 
		bitmap = BitmapFactory.decodeResource(context.getResources(), img, options); 
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, 
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);  
		return bitmap;  
	}  
	/** 动态添加dot */
	private void initDots() {
		for (int i = 0; i < mImageResId.length; i++) {
			View view = new View(this);
			// Sizes here are raw pixels: a 13 by 13 view, with a 10 pixel left gap before every
			// dot except the first.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(	
					13, 
					13);
			if (i != 0) params.leftMargin = 10;
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.selector_dot_bg);
			mDotRoot.addView(view);
		}
	}
}
