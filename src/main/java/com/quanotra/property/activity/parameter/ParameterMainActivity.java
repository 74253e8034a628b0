/*
 * Shows a pager of ParameterFragment pages for one AssestChoose record, which is stored with
 * LitePal under type "AppWyOB". onCreate looks that record up. If there is no record and the
 * cached user has no xq id, it starts XqChooseActivity for a result and builds no views until
 * onActivityResult finds a saved record. Otherwise it makes the record from the user's xq id and
 * name, saves it, and calls initView. Swiping to a page and picking a new record both call refresh
 * with the record's xq id on a fragment, and indicator taps move the pager.
 */
package com.quanotra.property.activity.parameter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.XqChooseActivity;
import com.quanotra.property.adapter.SimpleViewPagerAdapter;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.fragment.ParameterFragment;
import com.quanotra.property.framework.view.ViewIndicator;
import com.quanotra.property.framework.view.ViewPagerIndicatorImpl;
import com.quanotra.property.util.APPCache;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ParameterMainActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {

	private ViewPager vp_fragment;
	private List<Fragment> mFragList;
	private ViewPagerIndicatorImpl rg_group;
	
	/**
	 * Stays null while the chooser is open on first entry; onActivityResult checks this to tell a
	 * first choice from a later one.
	 */
	private AssestChoose mAssest;	
	private TextView id_title_center;
	private static final int CHOOSE_XQ_CODE = 222;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parameter_main);
		
		
		// Only the first stored AppWyOB record is used; any further matches are ignored.
		List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyOB").find(AssestChoose.class);
		if(assestData!=null&&assestData.size()!=0){
			mAssest = assestData.get(0);
		}else if(TextUtils.isEmpty(APPCache.user.getXqId())){
			Intent intent = new Intent(this, XqChooseActivity.class);
			intent.putExtra("type", "AppWyOB");
			startActivityForResult(intent, CHOOSE_XQ_CODE);
			return;
		}else{
			// Falls back to the user's own xq and saves it, so the next onCreate takes the first
			// branch instead.
			mAssest = new AssestChoose();
			mAssest.setType("AppWyOB");
			mAssest.setXqId(APPCache.user.getXqId());
			mAssest.setXqName(APPCache.user.getXqName());
			mAssest.save();
		}
		
		initView();
	}

	private void initView() {
		
		id_title_center = (TextView) findViewById(R.id.id_title_center);
		id_title_center.setText(mAssest.getXqName());
		((ImageButton)findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		
		$ImageView(R.id.iv_search).setVisibility(View.VISIBLE);
		$ImageView(R.id.iv_search).setOnClickListener(this);
		
		
		/**
		 * 初始化fragment
		 */
		mFragList = new ArrayList<Fragment>();
		// Each page gets its own filter value as the first argument and the same xq id. The order
		// of mFragList is the page order shared by the adapter and the indicator.
		ParameterFragment fragment1 = new ParameterFragment("ALL",mAssest.getXqId());
		ParameterFragment fragment3 = new ParameterFragment("2",mAssest.getXqId());
		ParameterFragment fragment4 = new ParameterFragment("3",mAssest.getXqId());
		ParameterFragment fragment5 = new ParameterFragment("4",mAssest.getXqId());
		
		mFragList.add(fragment1); 
		mFragList.add(fragment3);
		mFragList.add(fragment4);
		mFragList.add(fragment5);
		
		vp_fragment = (ViewPager) findViewById(R.id.vp_fragment);
		SimpleViewPagerAdapter adapter = new SimpleViewPagerAdapter(getSupportFragmentManager(),mFragList);
		vp_fragment.setAdapter(adapter);
		
		/** 指示器==========================**/
		rg_group = (ViewPagerIndicatorImpl) findViewById(R.id.rg_group);
		// Binds the indicator to the pager starting at page 0; taps on it come back through
		// onIndicatorItemClick.
		rg_group.addViewPager(vp_fragment,0);		
		rg_group.setOnIndicatorItemClickListener(this);
		
		vp_fragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				// The page that comes into view is refreshed with the current xq id, so pages not
				// visible when mAssest changed pick up the new id here.
				ParameterFragment fragment = (ParameterFragment) mFragList.get(arg0);
				fragment.refresh(mAssest.getXqId());
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK. The choice is re-read from the database rather than from data,
		// so the chooser is relied on to have saved it under type AppWyOB.
		if(resultCode==-1&&requestCode==CHOOSE_XQ_CODE){
			List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyOB").find(AssestChoose.class);
			if(assestData!=null&&assestData.size()!=0){
				// First choice after onCreate returned early: the views don't exist yet, so they
				// are built now.
				if(mAssest==null){
					mAssest = assestData.get(0);
					initView();
					return;
				}
				mAssest = assestData.get(0);
				id_title_center.setText(mAssest.getXqName());
				
				// Only the visible page is refreshed here; the others refresh when onPageSelected
				// fires for them.
				int currentItem = vp_fragment.getCurrentItem();
				ParameterFragment fragment = (ParameterFragment) mFragList.get(currentItem);
				fragment.refresh(mAssest.getXqId());
			}
		}else if(mAssest==null){
			finish();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.iv_search:
			Intent intent2 = new Intent(this,ParameterSearchActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onIndicatorItemClick(View v, int position) {
		vp_fragment.setCurrentItem(position);
	}

	
}
