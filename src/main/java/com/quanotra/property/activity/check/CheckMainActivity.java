/*
 * Entry screen for checks that loads the work plan list for the AssestChoose row stored in LitePal
 * with type "AppWyOB" and shows it in an ExpandableListView. The first matching row is read in
 * onCreate and again after XqChooseActivity returns RESULT_OK. Its xqId goes into each
 * getWorkPlanList request and into the adapter. initData posts the request, and onTextSuccess
 * fills mWorkList and rebuilds the adapter. The group click listener later reads mWorkList to open
 * CheckeEquipmentInfoActivity. isRefresh stops a pull-to-refresh from starting a second request
 * until onTextSuccess or onTextFailure sets it back.
 */
package com.quanotra.property.activity.check;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.main.CaptureActivity;
import com.quanotra.property.activity.parameter.ParameterMainActivity;
import com.quanotra.property.activity.pub.XqChooseActivity;
import com.quanotra.property.adapter.CheckPlanExpandableAdapter;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.CheckWork;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

public class CheckMainActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request code for XqChooseActivity, checked in onActivityResult to decide whether to re-read
	 * the stored choice.
	 */
	private static final int CHOOSE_XQ_CODE = 11;
	private static final int GET_CHECK_WORK_LIST_CODE = 1;
	public static final int SUBMIT_INFO_CODE = 22;
	/**
	 * First stored AssestChoose of type "AppWyOB", or null when none exists. When it is null, xqId
	 * is left out of the request and the title prompts the user to choose.
	 */
	private AssestChoose mAssest;
	private ExpandableListView elv_check_list;
	private TextView tv_title;
	private PullToRefreshScrollView pull_sv;
	private TextView id_title_center;
	private View noContent;
	private List<CheckWork> mWorkList;
	/**
	 * True when no pull-started request is pending; cleared in onRefresh and set again in both
	 * response callbacks.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_check_main);
		// Only the first row returned is used, even if several are stored with type "AppWyOB".
		List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyOB").find(AssestChoose.class);
		if (assestData != null && assestData.size() != 0) {
			mAssest = assestData.get(0);
		}
		initView();
		initData();
	}

	private void initView() {
		$RelativeLayout(R.id.rl_back).setOnClickListener(this);
		tv_title = $TextView(R.id.tv_title);
		if (mAssest != null) {
			tv_title.setText(mAssest.getXqName());
		}
		$RelativeLayout(R.id.rl_choose_xq).setOnClickListener(this);
		$LinearLayout(R.id.ll_read_history).setOnClickListener(this);
		$LinearLayout(R.id.ll_qr_check).setOnClickListener(this);
		$LinearLayout(R.id.ll_equipment_record).setOnClickListener(this);

		pull_sv = (PullToRefreshScrollView) findViewById(R.id.pull_sv);
		pull_sv.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull made while a pull-started request is still pending does nothing, so only
				// one request runs at a time.
				if (isRefresh) {
					initData();
					isRefresh = false;
				}
			}
		});
		// 暂无内容
		noContent = View.inflate(CheckMainActivity.this, R.layout.no_content, null);
		// The empty-state view is added hidden, and onTextSuccess shows it only when the list is
		// null or empty.
		LinearLayout ll_list = $LinearLayout(R.id.ll_list);
		ll_list.addView(noContent);
		noContent.setVisibility(View.GONE);

		// This branch also covers a missing choice, showing the prompt text instead of leaving the
		// title blank.
		if (mAssest != null) {
			tv_title.setText(mAssest.getXqName());
		} else {
			tv_title.setText("请选择小区");
		}

		elv_check_list = (ExpandableListView) findViewById(R.id.elv_check_list);
		// 设置group不可收缩
		elv_check_list.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Tapping a group opens the detail screen with that group's obId and order "1".
				// Returning true consumes the click so the group does not collapse, and
				// expandGroup keeps it open.
				Intent intent = new Intent(CheckMainActivity.this, CheckeEquipmentInfoActivity.class);
				intent.putExtra("obId", mWorkList.get(groupPosition).getObId());
				intent.putExtra("order", "1");
				startActivity(intent);
				elv_check_list.expandGroup(groupPosition);
				return true;
			}
		});
	}

	/**
	 * When no area has been chosen, simpleArgs goes out without xqId.
	 */
	private void initData() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		if (mAssest != null) {
			jp.put("xqId", mAssest.getXqId());
		}
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://app.service.example/rest/om/workPlan/getWorkPlanList", params,
				new TextHandler(GET_CHECK_WORK_LIST_CODE, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		ResultList<CheckWork> result = gson.fromJson(responseString, new TypeToken<ResultList<CheckWork>>() {
		}.getType());
		switch (requestCode) {
		case GET_CHECK_WORK_LIST_CODE:
			// The flag and the pull indicator are reset before the result code is checked, so
			// refreshing works again whatever the server returns.
			isRefresh = true;
			pull_sv.onRefreshComplete();
			if (result.getResultCode() == 1) {
				mWorkList = result.getResultList();
				// A new adapter is built on every successful load, using the current mWorkList and
				// xqId (null when nothing is chosen).
				CheckPlanExpandableAdapter adapter = new CheckPlanExpandableAdapter(CheckMainActivity.this, mWorkList,
						mAssest != null ? mAssest.getXqId() : null);
				elv_check_list.setAdapter(adapter);
				// Every group is expanded so its children show straight away. The null check in
				// the loop condition skips the loop when the list is missing.
				for (int i = 0; mWorkList != null && i < mWorkList.size(); i++) {
					elv_check_list.expandGroup(i);
				}
				if (mWorkList == null || mWorkList.size() == 0) {
					noContent.setVisibility(View.VISIBLE);
				} else {
					noContent.setVisibility(View.GONE);
				}
			} else if (-3 == result.getResultCode()) {
				Intent ittt = new Intent("ACTION_LINKLIST");
				ittt.putExtra("tab", "close");
				sendBroadcast(ittt);
				finish();
			} else {
				showShortToast(result.getResultMsg());
			}
			break;
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// Failure resets the same state as success, so a failed pull does not block the next one.
		isRefresh = true;
		pull_sv.onRefreshComplete();
		dismissProgressDialog();
		showShortToast("加载失败");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK return reloads the list, but only CHOOSE_XQ_CODE re-reads the stored
		// choice. For example, after choosing an area, the first "AppWyOB" row is read again, the
		// title changes, and initData runs with its xqId.
		if (resultCode == RESULT_OK) {
			if (requestCode == CHOOSE_XQ_CODE) {
				List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyOB").find(AssestChoose.class);
				if (assestData != null && assestData.size() != 0) {
					mAssest = assestData.get(0);
					tv_title.setText(mAssest.getXqName());
				}
			}
			initData();
		}
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_choose_xq:
			it = new Intent(this, XqChooseActivity.class);
			// The "AppWyOB" type passed here is the same type this screen queries when it reads
			// the choice back.
			it.putExtra("type", "AppWyOB");
			startActivityForResult(it, CHOOSE_XQ_CODE);
			break;
		case R.id.ll_qr_check:
			// 扫描二维码巡检
			it = new Intent(this, CaptureActivity.class);
			// The scanner gets the chosen xqId, or null when no choice is stored.
			it.putExtra("xqId", mAssest != null ? mAssest.getXqId() : null);
			startActivity(it);
			break;
		case R.id.ll_equipment_record:
			it = new Intent(this, ParameterMainActivity.class);
			startActivity(it);
			break;
		case R.id.ll_read_history:
			// 查看巡检历史记录
			Intent intentHist = new Intent(this, CheckHistoryListActivity.class);
			startActivity(intentHist);
			break;
		}
	}
}
