/*
 * Lets the user enter the initial reading for one meter and send it to the server. The meter's id
 * and display details arrive as string extras on the launching intent. initView shows them and
 * pre-fills any reading that already exists. Tapping save checks that the field is not blank, then
 * submitMeter posts the meter id and the trimmed reading, and onTextSuccess or onTextFailure
 * handles the reply. On success the activity finishes with RESULT_OK so the screen that started it
 * can reload.
 */
package com.quanotra.property.activity.homejoin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

public class InputMeterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code given to TextHandler so the response callbacks can tell which request answered;
	 * it is the only request this screen sends.
	 */
	private static final int SUBMIT_METER_CODE = 1;
	private EditText et_input_meter;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_meter);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("录入初始读数");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		getIntent().getStringExtra("meterId");
		String meterKind = getIntent().getStringExtra("meterKind");
		String meterCode = getIntent().getStringExtra("meterCode");
		String countMultipl = getIntent().getStringExtra("countMultipl");
		String meterType = getIntent().getStringExtra("meterType");
		String initNumber = getIntent().getStringExtra("initNumber");

		// The icon is chosen by meter kind; comparing from the literal side means a null kind
		// matches nothing, and an unknown kind leaves the layout's default image.
		if ("water".equals(meterKind)){
			$ImageView(R.id.iv_electric).setImageResource(R.drawable.icon_water_form);
		}else if ("electricity".equals(meterKind)){
			$ImageView(R.id.iv_electric).setImageResource(R.drawable.icon_electric_form);
		}else if ("gas".equals(meterKind)){
			$ImageView(R.id.iv_electric).setImageResource(R.drawable.icon_fire);
		}

		$TextView(R.id.tv_code).setText(meterCode);
		$TextView(R.id.tv_count_multiple).setText("×"+countMultipl);
		$TextView(R.id.tv_type).setText(meterType);
		et_input_meter = $EditText(R.id.et_input_meter);
		// The field is pre-filled only when a reading was passed, so a null or empty extra leaves
		// it blank for the user to type.
		if (!TextUtils.isEmpty(initNumber)){
			et_input_meter.setText(initNumber);
		}
		$Button(R.id.btn_save).setOnClickListener(this);

	}
	/**
	 * Reads the meter id from the intent again and places it with the trimmed reading in a JSON
	 * simpleArgs parameter, alongside the user's token. The reply arrives in onTextSuccess or
	 * onTextFailure under SUBMIT_METER_CODE. onClick calls this only after checking that the
	 * reading is not blank.
	 */
	public void submitMeter() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("meterId",getIntent().getStringExtra("meterId"));
		jp.put("initNumber", et_input_meter.getText().toString().trim());
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://app.example/rest/wy/rh/busiRh/submitMeter", params, new TextHandler(SUBMIT_METER_CODE, this));
	}



	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		// The dialog is dismissed before parsing, so it closes whatever result code comes back.
		dismissProgressDialog();
		Gson gson = new Gson();
		ResultList result = gson.fromJson(responseString, new TypeToken<ResultList>() {
		}.getType());
		// Result code 1 closes the screen with RESULT_OK, which makes RoomMeterListActivity reload
		// its list. Code -3 broadcasts ACTION_LINKLIST with tab set to close and finishes without
		// a result. Any other code keeps the screen open and shows the server's message.
		if (result.getResultCode() == 1) {
			showShortToast("提交成功");
			setResult(RESULT_OK);
			finish();

		} else if(-3 == result.getResultCode()) {
			Intent intent = new Intent("ACTION_LINKLIST");
			intent.putExtra("tab", "close");
			sendBroadcast(intent);
			finish();
		} else {
			showShortToast(result.getResultMsg());
		}
	}




	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		dismissProgressDialog();
		// The same toast is shown for any failure, and the screen stays open so the user can tap
		// save again.
		showShortToast("加载失败");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_save:
			// The text is trimmed before the check, so input made only of spaces is rejected with
			// a toast and not submitted.
			if (TextUtils.isEmpty(et_input_meter.getText().toString().trim())){
				showShortToast("请输入初始读数");
			}else {
				submitMeter();
			}
			break;
		default:
			break;
		}
	}
}
