/*
 * Shows one work item's details, fetched by the itemId from the launching intent, and opens
 * EditProgressActivity to update its progress. onCreate binds the views, sends the request and
 * attaches the image grid listener. The reply is parsed into a WorkEvent that fills the text
 * fields, the progress bar and the attachment grid, and it is kept in resultEntity for the edit
 * button. When the edit screen returns RESULT_OK, this screen also returns RESULT_OK and closes.
 */
package com.quanotra.property.activity.workplan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.ImageShowActivity;
import com.quanotra.property.adapter.PublicImageListAdapter;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.WorkEvent;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * @Description: 事件详情界面
 */
@SuppressWarnings("deprecation")
public class WorkEventDetailsActivity extends BaseActivity implements View.OnClickListener {

	private TextView planTitle, tv_belong_department, tv_plan_type, tv_content, tv_finish_time, tv_start_time,
			tv_finish_progress, tv_up_person, tv_finish_info, tv_end_time, tv_response_person;
	private static final int GET_WORK_EVENT_DETAILS_CODE = 1;
	private ProgressBar plan_progress;
	private GridView gv_imagelist;
	/**
	 * Attachment list shared by the grid adapter and the click listener, which hands it to the
	 * full-screen viewer.
	 */
	private ArrayList<String> mImgList = new ArrayList<String>();
	/**
	 * Null until the details reply arrives; onClick checks it before reading the rate.
	 */
	private WorkEvent resultEntity;
	private static final int EDIT_PROGRESS_CODE = 11;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_event_details);
		// initView must run first because the reply handled in onTextSuccess writes into the
		// fields it assigns.
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("详情");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$Button(R.id.btn_progress).setOnClickListener(this);
		tv_response_person = $TextView(R.id.tv_response_person);
		planTitle = $TextView(R.id.tv_title);
		tv_belong_department = $TextView(R.id.tv_belong_department);
		tv_plan_type = $TextView(R.id.tv_plan_type);
		tv_start_time = $TextView(R.id.tv_start_time);
		tv_end_time = $TextView(R.id.tv_end_time);
		tv_content = $TextView(R.id.tv_content);
		tv_finish_time = $TextView(R.id.tv_finish_time);
		tv_finish_progress = $TextView(R.id.tv_finish_progress);
		plan_progress = (ProgressBar) findViewById(R.id.plan_progress);
		tv_up_person = $TextView(R.id.tv_up_person);
		tv_finish_info = $TextView(R.id.tv_finish_info);
		gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
	}

	private void initEvent() {
		gv_imagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(WorkEventDetailsActivity.this, ImageShowActivity.class);
				intent.putStringArrayListExtra("imgUrl", mImgList);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}

	/**
	 * Posts the itemId with the base params and the optional token. The reply comes back through
	 * onTextSuccess under GET_WORK_EVENT_DETAILS_CODE.
	 */
	private void initData() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		if (APPCache.user != null) {
			params.put("tokenId", APPCache.user.getTokenId());
		}
		JsonParam jp = new JsonParam();
		jp.put("itemId", getIntent().getStringExtra("itemId"));
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://app.property.example/rest/oa/workPlan/getWorkItemInfo", params,
				new TextHandler(GET_WORK_EVENT_DETAILS_CODE, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		if (httpRequest(gson, responseString)) {
			switch (requestCode) {
			case GET_WORK_EVENT_DETAILS_CODE:
				// The reply wraps a single WorkEvent, so it is parsed as a ResultList of
				// WorkEvent. The TypeToken keeps that generic type at runtime for Gson.
				ResultList<WorkEvent> result = gson.fromJson(responseString,
						new TypeToken<ResultList<WorkEvent>>() {
						}.getType());
				resultEntity = result.getResultEntity();
				planTitle.setText(resultEntity.getItemName());
				tv_content.setText(resultEntity.getItemContent());
				tv_belong_department.setText("计划归属：" + resultEntity.getPlanBelong());
				tv_plan_type.setText("计划类型：" + resultEntity.getPlanType());
				tv_start_time.setText("开始时间：" + resultEntity.getItemSDate());
				tv_finish_time.setText("完成时间：" + resultEntity.getFinishDate());
				plan_progress.setMax(100);
				// executeRate is a fraction, scaled to the 0–100 bar and truncated by the int
				// cast, so a rate of 0.7 shows as 70.
				plan_progress.setProgress((int) (resultEntity.getExecuteRate() * 100));
				tv_finish_progress.setText("已完成" + (int) (resultEntity.getExecuteRate() * 100) + "%");
				tv_response_person.setText("责任人：" + resultEntity.getPersonStaffName());
				tv_up_person.setText("提交人：" + resultEntity.getOwnerStaffName());
				tv_finish_info.setText(resultEntity.getFinishInfo());
				tv_end_time.setText("结束时间：" + resultEntity.getItemEDate());
				// Cleared first so a repeated reply replaces the attachments instead of appending
				// to them; the adapter is recreated over the same list.
				mImgList.clear();
				mImgList.addAll(resultEntity.getFjList());
				gv_imagelist.setAdapter(new PublicImageListAdapter(mImgList, this, 30));
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any accepted result, whatever its request code, is passed on as RESULT_OK and closes
		// this screen.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_progress:
			Intent intent = new Intent(this, EditProgressActivity.class);
			if(resultEntity!=null){
				// Sent in tenths to match the edit screen's seek bar, so a rate of 0.7 becomes 7,
				// and the cast truncates 0.35 to 3. Before the details load no extra is set, so
				// the edit screen starts at 0.
				intent.putExtra("progress", (int)(resultEntity.getExecuteRate() * 10));
			}
			intent.putExtra("itemId", getIntent().getStringExtra("itemId"));
			startActivityForResult(intent, EDIT_PROGRESS_CODE);
			break;
		default:
			break;
		}
	}
}
