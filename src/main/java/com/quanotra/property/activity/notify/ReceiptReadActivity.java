/*
 * Shows who has and has not read a receipt notice. Two ReceiptReadFragment pages, built with "0"
 * and "1" and the notifyId from the launching Intent, sit in a ViewPager linked to a two-tab
 * indicator. The tab labels start at zero behind a progress dialog and are only filled in when a
 * message reaches the public handler.
 */
package com.quanotra.property.activity.notify;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.adapter.SimpleViewPagerAdapter;
import com.quanotra.property.fragment.ReceiptReadFragment;
import com.quanotra.property.framework.view.ViewIndicator;
import com.quanotra.property.framework.view.ViewPagerIndicatorImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 回执待办
 */
public class ReceiptReadActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {

	private ImageButton btn_title_left;
	private ViewPagerIndicatorImpl rg_group;
	private ViewPager vp_fragment;

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_receipt_read_nums);
		initView();
	}

	private void initView() {
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$TextView(R.id.id_title_center).setText("回执信息");
		$TextView(R.id.id_title_center).setTextSize(17);
		vp_fragment = (ViewPager) findViewById(R.id.vp_fragment);
		// The "0" fragment is added first, so it is page 0 and pairs by position with the unread
		// tab tv_1; "1" pairs with the read tab tv_2.
		List<Fragment> mList = new ArrayList<Fragment>();
		ReceiptReadFragment receiptReadFragment = new ReceiptReadFragment("0",
				getIntent().getStringExtra("notifyId"));
		ReceiptReadFragment receiptReadFragment2 = new ReceiptReadFragment("1",
				getIntent().getStringExtra("notifyId"));
		mList.add(receiptReadFragment);
		mList.add(receiptReadFragment2);
		SimpleViewPagerAdapter adapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), mList);
		vp_fragment.setAdapter(adapter);
		rg_group = (ViewPagerIndicatorImpl) findViewById(R.id.rg_group);
		$TextView(R.id.tv_1).setText("未读(0人)");
		$TextView(R.id.tv_2).setText("已读(0人)");
		rg_group.addViewPager(vp_fragment, 0);
		rg_group.setOnIndicatorItemClickListener(this);
		// Left showing here; only handleMessage dismisses it.
		showProgressDialog("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onIndicatorItemClick(View v, int position) {
		// A tab click selects the page with the same index.
		vp_fragment.setCurrentItem(position);
	}

	/**
	 * Any sender must put a List<String> in obj with the unread count first and the read count
	 * second; the values go inside the parentheses as given, e.g. ["3","5"] shows 未读(3) and 已读(5).
	 * A null or shorter list throws here.
	 */
	public Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			List<String> mList = (List<String>) msg.obj;
			String num1 = mList.get(0);
			String num2 = mList.get(1);
			$TextView(R.id.tv_1).setText("未读(" + num1 + ")");
			$TextView(R.id.tv_2).setText("已读(" + num2 + ")");
		}
	};

}
