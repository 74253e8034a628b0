/*
 * Collects a plan summary made of two texts, the problems found and the proposed solution, and
 * posts them with the planId from the launching intent. Saving is refused with a toast while
 * either trimmed field is empty. A progress dialog covers the request until the text reply
 * arrives, and an accepted reply returns RESULT_OK and closes the screen.
 */
package com.quanotra.property.activity.workplan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

public class InputPlanResultActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code passed to TextHandler and matched again in onTextSuccess.
	 */
	private static final int PLAN_WORK_RESULT_COCE = 1;
	private TextView edt_problem, edt_solution, btn_save;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_plan_result);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("计划总结");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		edt_problem = $TextView(R.id.edt_problem);
		edt_solution = $TextView(R.id.edt_solution);
		btn_save = $TextView(R.id.btn_save);
		btn_save.setOnClickListener(this);
	}

	public void submit() {
		// Shown before the request and dismissed in onTextSuccess.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		if (APPCache.user != null) {
			params.put("tokenId", APPCache.user.getTokenId());
		}
		JsonParam jp = new JsonParam();
		jp.put("planId", getIntent().getStringExtra("planId"));
		jp.put("quesContent", edt_problem.getText().toString().trim());
		jp.put("printContent", edt_solution.getText().toString().trim());
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://app.property.example/rest/oa/workPlan/sumWorkPlan", params,
				new TextHandler(PLAN_WORK_RESULT_COCE, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		// The dialog is dismissed before the reply is checked, so it closes even when httpRequest
		// rejects the reply.
		dismissProgressDialog();
		Gson gson = new Gson();
		if (httpRequest(gson, responseString)) {
			switch (requestCode) {
			case PLAN_WORK_RESULT_COCE:
				showShortToast("提交成功");
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_save:
			// Both fields are trimmed and checked in order, so input made only of whitespace
			// counts as empty and only the first failure is reported.
			if (TextUtils.isEmpty(edt_problem.getText().toString().trim())) {
				showShortToast("请输入存在问题");
				return;
			}
			if (TextUtils.isEmpty(edt_solution.getText().toString().trim())) {
				showShortToast("请输入解决方案");
				return;
			}
			submit();
			break;
		default:
			break;
		}
	}
}
