/*
 * Shows the signed-in staff member's profile and lets each editable row open
 * UpdateInformationActivity. initData posts the cached tokenId to the getStaffInfo service. The
 * reply arrives in onTextSuccess, which parses it into a Staff, fills the views, and only then
 * makes the main panel visible and the edit rows clickable. Each row launches the editor for a
 * result, and any RESULT_OK return calls initData again, so the screen shows what the server now
 * holds.
 */
package com.quanotra.property.activity.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;

import cz.msebera.android.httpclient.Header;

/**
 * 我的信息
 */
public class MyInformationActivity extends BaseActivity implements View.OnClickListener{
	private Staff staff;
	private static final int UPDATE_SEX = 1;
	private static final int UPDATE_PHONE1 = 2;
	private static final int UPDATE_PHONE2 = 3;
	private static final int UPDATE_ADDRESS = 4;
	/**
	 * Request code handed to TextHandler so that the reply to getStaffInfo can be recognised in
	 * onTextSuccess.
	 */
	private static final int GET_STAFF_INFO_COSE = 111;
	private static final String ACTION_REFRESH_INFORMATION = "REFRESH_INFORMATION";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_information);
		initView();
		initData();
	}

	public void initData() {
		// Without a cached user nothing is requested, so the panel hidden in initView stays
		// hidden.
		if(APPCache.user!=null){
			showProgressDialog("");
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			HttpClientUtils.newClient().post(
					"https://app.example/rest/wy/user/getStaffInfo", params,
					new TextHandler(GET_STAFF_INFO_COSE, this));
		}
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		// The body is parsed as ResultList<Staff> before the request code is checked. Only
		// GET_STAFF_INFO_COSE is acted on.
		ResultList<Staff> result = gson.fromJson(responseString, new TypeToken<ResultList<Staff>>(){}.getType());
		switch (requestCode) {
		case GET_STAFF_INFO_COSE:
			// Result code 1 means success. Code -3 sends the ACTION_LINKLIST broadcast with tab
			// set to close, and any other code shows the server message.
			if (1 == result.getResultCode()) {
				staff = result.getResultEntity();
				$LinearLayout(R.id.ll_mian).setVisibility(View.VISIBLE);
				$TextView(R.id.tv_name).setText(staff.getStaffName());
				// A sex value other than woman or man leaves the text view as laid out.
				if ("woman".equals(staff.getSex())) {
					$TextView(R.id.tv_sex).setText("女");
				} else if("man".equals(staff.getSex())) {
					$TextView(R.id.tv_sex).setText("男");
				}
				$TextView(R.id.tv_phone_num).setText(staff.getMobile());
				$TextView(R.id.tv_phone_num2).setText(staff.getTel());
				// The edit rows, this one and the three set below, get their listeners only here,
				// after staff has been assigned from a success reply. As a result, onClick reads
				// staff only once it is set.
				$LinearLayout(R.id.ll_phone2).setOnClickListener(this);
				$TextView(R.id.tv_address).setText(staff.getAddress());
				$TextView(R.id.tv_work_date).setText(staff.getRzDate());
				$TextView(R.id.tv_department).setText(staff.getTopOrgName());
				$TextView(R.id.tv_work).setText(staff.getPositionName());
				$LinearLayout(R.id.ll_sex).setOnClickListener(this);
				$LinearLayout(R.id.ll_phone1).setOnClickListener(this);
				$LinearLayout(R.id.rl_address).setOnClickListener(this);			
			} else if(-3 == result.getResultCode()){
				 Intent intent = new Intent("ACTION_LINKLIST");
				 intent.putExtra("tab", "close");
				 sendBroadcast(intent); 
			}else {
				showShortToast(result.getResultMsg());
			}
			break;

		default:
			break;
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("我的资料");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		// The panel stays hidden until a successful staff load reveals it.
		$LinearLayout(R.id.ll_mian).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Neither the request code nor the returned intent, including its resultInfo extra, is
		// read here. Any successful edit simply refetches the whole profile.
		if (resultCode == RESULT_OK) {
			//修改了信息重新请求网络数据
			initData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.ll_sex:
			Intent intentSex = new Intent(this, UpdateInformationActivity.class);
			intentSex.putExtra("title", "修改性别");
			// The editor uses this value to preselect the sex radio button.
			intentSex.putExtra("info", staff.getSex());
			startActivityForResult(intentSex, UPDATE_SEX);
			break;
		case R.id.ll_phone1:
			Intent intentPhone = new Intent(this, UpdateInformationActivity.class);
			intentPhone.putExtra("title", "修改电话");
			intentPhone.putExtra("info", staff.getMobile());
			// Only the mobile row sends type mobile, which switches the editor's field to numeric
			// input.
			intentPhone.putExtra("type", "mobile");
			startActivityForResult(intentPhone, UPDATE_PHONE1);
			break;
		case R.id.ll_phone2:
			Intent intentPhone2 = new Intent(this, UpdateInformationActivity.class);
			intentPhone2.putExtra("title", "修改其他联系方式");
			intentPhone2.putExtra("info", staff.getTel());
			startActivityForResult(intentPhone2, UPDATE_PHONE2);
			break;
		case R.id.rl_address:
			Intent intentAddress = new Intent(this, UpdateInformationActivity.class);
			intentAddress.putExtra("title", "修改地址");
			intentAddress.putExtra("info", staff.getAddress());
			startActivityForResult(intentAddress, UPDATE_ADDRESS);
			break;
		default:
			break;
		}
	}
}
