/*
 * Shows the exam score passed in the intent and lets the user either leave or fetch the graded
 * answers. Tapping btn_ok posts msgId and notifyId, and on success onTextSuccess opens
 * ExamQuestionsActivity in review mode with the returned ExamQusetion, while this screen stays
 * open beneath it. A -3 result code broadcasts a close request and finishes; other codes and
 * failures only show a toast.
 */
package com.quanotra.property.activity.exam;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ExamQusetion;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

/**
 * 类名称：ExamResultActivity<br>
 * 内容摘要：考试结果<br>
 */
public class ExamResultActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Entity from the last successful fetch, kept only to hand to the review screen.
	 */
	private ExamQusetion resultEntity;
	private static final int GET_EXAM_EXPLAIN_CODE = 1;
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_result);
		initView();
	}
	
	
	private void initView(){
		TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
		id_title_center.setText("考试结果");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.id_title_left)).setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.id_title_left)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_return)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_score)).setText(new StringBuilder(String.valueOf(getIntent().getStringExtra("score"))).append("分").toString());
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
	}
	
	/**
	 * Each tap of btn_ok sends a new request for the graded answers.
	 */
	private void getDate(){

		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("msgId", getIntent().getStringExtra("msgId"));
		jp.put("notifyId", getIntent().getStringExtra("notifyId"));
		// Both ids travel wrapped in simpleArgs.
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post(
				"https://api.example/rest/oa/test/getQuesAnswerInfo", params, new TextHandler(
						GET_EXAM_EXPLAIN_CODE, this));
		
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		dismissProgressDialog();
		System.out.println(responseString);
		ResultList<ExamQusetion> result = gson.fromJson(responseString,
				new TypeToken<ResultList<ExamQusetion>>() {
				}.getType());
		if(result.getResultCode()==1){
            resultEntity = result.getResultEntity();
            // isRead is set so the question screen starts without a timer and shows the answers
            // read-only; notifyId is passed through.
            Intent intent = new Intent(ExamResultActivity.this, ExamQuestionsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("question", resultEntity);
            intent.putExtras(bundle);
            intent.putExtra("notifyId", getIntent().getStringExtra("notifyId"));
            intent.putExtra("isRead", true);
            startActivity(intent);
        }else if(-3 == result.getResultCode()) {
			Intent intent = new Intent("ACTION_LINKLIST");intent.putExtra("tab", "close");
			sendBroadcast(intent);
			finish();
		}else {
			showShortToast(result.getResultMsg());
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		dismissProgressDialog();
		showShortToast("加载失败");
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title back area and tv_return both just close this screen.
		case R.id.id_title_left:
			this.finish();
			break;
		case R.id.tv_return:
			this.finish();
			break;
		case R.id.btn_ok:
			getDate();
			break;
		default:
			break;
		}
	}
	
}
