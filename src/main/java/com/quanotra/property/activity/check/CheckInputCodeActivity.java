/*
 * Lets the user type a code and looks up the matching item through the getWorkPlanInfo service,
 * sending the code with the xqId extra taken from the launching intent. onClick checks that the
 * code is not empty before initData posts the request. The response comes back into onTextSuccess
 * through a TextHandler tagged with GET_CHECK_WORK_INFO_CODE. A result code of 1 with an entity
 * whose ObId is not empty opens CheckeEquipmentInfoActivity with the whole WorkPlanInfo. A code of
 * -3 broadcasts a close message and finishes, and any other code shows the server's message.
 */
package com.quanotra.property.activity.check;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.WorkPlanInfo;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.L;
import com.quanotra.property.zxing.camera.CameraManager;

import cz.msebera.android.httpclient.Header;

public class CheckInputCodeActivity extends BaseActivity implements OnClickListener {
	private EditText edt_code;
	/**
	 * Request code given to the TextHandler in initData and matched in onTextSuccess to pick the
	 * branch.
	 */
	private static final int GET_CHECK_WORK_INFO_CODE = 1;
	/**
	 * Records which of openF or stopF was called last; it starts false, so the first tap on
	 * ll_light calls openF and the next calls stopF.
	 */
	private boolean isOpan = false;

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_check_input_code);
		initView();
	}

	@SuppressLint("ServiceCast")
	private void initView() {
		$LinearLayout(R.id.ll_title_left).setOnClickListener(this);
		$Button(R.id.btn_put).setOnClickListener(this);
		edt_code = $EditText(R.id.edt_code);
		LinearLayout ll_light = (LinearLayout) findViewById(R.id.ll_light);
		ll_light.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isOpan) {
					CameraManager.get().openF();
					isOpan = true;
				} else {
					CameraManager.get().stopF();
					isOpan = false;
				}
			}
		});
	}

	private void initData() {
		// The dialog is dismissed at the start of onTextSuccess.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("xqId", getIntent().getStringExtra("xqId"));
		// Trimmed in the same way as the check in onClick, so the code sent is the one that passed
		// validation.
		jp.put("obCode", edt_code.getText().toString().trim());
		params.put("simpleArgs", jp);
		L.d("TAG", params.toString());
		HttpClientUtils.newClient().post("https://app.service.example/rest/om/workPlan/getWorkPlanInfo", params,
				new TextHandler(GET_CHECK_WORK_INFO_CODE, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		// The response is parsed into WorkPlanInfo before the request code is checked, because
		// this screen sends only one kind of request.
		WorkPlanInfo result = gson.fromJson(responseString, new TypeToken<WorkPlanInfo>() {
		}.getType());
		L.d("TAG", responseString);
		switch (requestCode) {
		case GET_CHECK_WORK_INFO_CODE:
			// Success alone is not enough to navigate: the entity must exist and have a non-empty
			// ObId, otherwise a toast is shown and break skips the navigation below.
			if (result.getResultCode() == 1) {
				WorkPlanInfo.Equipment resultEntity = result.getResultEntity();
				if (resultEntity == null) {
					showShortToast("没有找到该设备");
					break;
				} else {
					if (resultEntity != null && TextUtils.isEmpty(resultEntity.getObId())) {
						showShortToast("没有找到该设备");
						break;
					}
				}

				Intent it = new Intent(CheckInputCodeActivity.this, CheckeEquipmentInfoActivity.class);
				Bundle bundle = new Bundle();
				// The whole WorkPlanInfo goes under "equipInfo", not just the Equipment entity, so
				// the next screen must read that key as WorkPlanInfo.
				bundle.putSerializable("equipInfo", result);
				it.putExtras(bundle);
				startActivity(it);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;

		case R.id.btn_put:
			// Trimming means input of only spaces counts as empty: "  " becomes "", so the toast
			// is shown and no request is sent.
			String inputCode = edt_code.getText().toString().trim();
			if (TextUtils.isEmpty(inputCode)) {
				showShortToast("编号不能为空");
			} else {
				initData();
			}
			break;
		}
	}
}
