/*
 * Edits one staff profile field and posts the change to the updateStaffInfo service. The title
 * extra picks the field. The sex title shows a radio group that submits as soon as the selection
 * changes. The address title shows the address view, and any other title shows the phone view;
 * these non-sex modes submit from the right-hand title button. updateInformation validates the
 * text for the current mode and adds it to a RequestParams object built once in iniView.
 * onTextSuccess then parses the reply, may refresh the cached token, and returns the new value to
 * the caller as resultInfo.
 */
package com.quanotra.property.activity.myinfo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改个人信息界面
 */
public class UpdateInformationActivity extends BaseActivity implements View.OnClickListener{

	private static final int UPDATE_STAFF_INFO_CODE = 1;
	private String title;
	private String info;
	private String type;
	private TextView tv_phone;
	private TextView tv_address;
	private RadioGroup rg_sex;
	private RadioButton man_rb;
	private RadioButton woman_rb;
	/**
	 * Created once in iniView and reused by every updateInformation call, rather than rebuilt. The
	 * sex listener adds its key here before calling updateInformation.
	 */
	private RequestParams params;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_information);
		iniView();
	}
	@SuppressLint("ResourceAsColor")
	private void iniView() {
		params = HttpClientUtils.getBaseRequestParams(this);
		title = getIntent().getStringExtra("title");
		info = getIntent().getStringExtra("info");
		// Only the mobile row of MyInformationActivity sets type. The title decides every mode
		// choice below.
		type = getIntent().getStringExtra("type");
		TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
		id_title_center.setText(title);
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		tv_phone = $TextView(R.id.tv_phone);
		tv_address = $TextView(R.id.tv_address);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		if ("mobile".equals(type)) {
			tv_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		if ("修改性别".equals(title)) {
			rg_sex.setVisibility(View.VISIBLE);
			man_rb = (RadioButton) findViewById(R.id.man);
			woman_rb = (RadioButton) findViewById(R.id.woman);
			// Any info other than woman, null included, preselects man. The check is set before
			// the listener is attached, so the preselection does not send a request.
			if ("woman".equals(info)) {
				woman_rb.setChecked(true);
			} else {
				man_rb.setChecked(true);
			}
			// Each selection change posts at once; this mode has no confirm button.
			rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// 获取变更后的选中项的ID  
					switch (checkedId) {
					case R.id.man:
						params.put("sex", "man");
						updateInformation();
						break;
					case R.id.woman:
						params.put("sex", "woman");
						updateInformation();
					break;
					}
				}
			});
		}else {
			// The right-hand title button is wired only in the text modes. onClick routes it to
			// updateInformation or, for the phone title, to a confirmation dialog first.
			$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
			TextView tv_title_ringht = (TextView) findViewById(R.id.tv_title_ringht);
			tv_title_ringht.setVisibility(View.VISIBLE);
			tv_title_ringht.setText("完成");
			tv_title_ringht.setTextColor(getResources().getColor(R.color.btn_blue));
			if ("修改地址".equals(title)) {
				tv_address.setVisibility(View.VISIBLE);
				tv_address.setText(info);	
			}else {
				tv_phone.setVisibility(View.VISIBLE);
				tv_phone.setText(info);	
			}	
		}
	}
	
	/**
	 * 修改个人信息
	 */
	private void updateInformation() {
		// Without a cached user nothing is sent and no message is shown.
		if(APPCache.user!=null){
			params.put("tokenId", APPCache.user.getTokenId());
			// In sex mode the sex value is already in params, so only the token is added here.
			if (!"修改性别".equals(title)) {
				if ("修改地址".equals(title)) {
					// The limit counts trimmed characters: 46 characters are rejected with a toast
					// and no request is made.
					if(tv_address.getText().toString().trim().length()>45){
						showShortToast("内容过长，不能超过45个字");
						return;
					}
					params.put("address", tv_address.getText().toString().trim());
				} else if ("修改电话".equals(title)) {
					String mobile = tv_phone.getText().toString().trim();
					if(!isMobileNO(mobile)){
						showShortToast("请输入正确手机号码");
						return ;
					}
					params.put("mobile", mobile);
				} else {
					// Any title other than sex, address or phone is treated as the other-contact
					// field, capped at 42 trimmed characters.
					String tel = tv_phone.getText().toString().trim();
					if(tel.length()>42){
						showShortToast("内容过长，不能超过42个字");
						return;
					}
					params.put("tel", tel);
				}
			}
			showProgressDialog("");
			HttpClientUtils.newClient().post(
					"https://app.example/rest/wy/user/updateStaffInfo", params,
					new TextHandler(UPDATE_STAFF_INFO_CODE, this));
		}
	
	}
	
	/**
	 * 验证手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly eleven digits: a 1, then a digit from 3 to 9, then nine more. So
		// 13812345678 matches, 12812345678 fails on the second digit, and a ten-digit number fails
		// on length.
		Pattern p = Pattern.compile("^1[3-9][0-9]{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		ResultList<User> result = gson.fromJson(responseString,
				new TypeToken<ResultList<User>>() {
				}.getType());
		// Code 1 means success. Code -3 sends the ACTION_LINKLIST broadcast with tab set to close
		// and closes this screen. Other codes show the server message and keep the screen open for
		// another try.
		if (result.getResultCode() == 1) {
			showShortToast("修改成功");
			User user = result.getResultEntity();
			// When the server sets isChgCache to 1, the token from the returned User replaces the
			// cached one, so later requests use it.
			if("1".equals(result.getIsChgCache())){
				String token = user.getTokenId();
				if(APPCache.user!=null){
					APPCache.user.setTokenId(token);
				}
			}
			Intent resultIntent = new Intent();
			// resultInfo carries the new value: the checked radio for sex, the untrimmed address
			// text, or the trimmed phone text.
			if ("修改性别".equals(title)) {
				if (man_rb.isChecked()) {
					resultIntent.putExtra("resultInfo", "man");
				} else {
					resultIntent.putExtra("resultInfo", "woman");
				}
			}else if("修改地址".equals(title)){
				resultIntent.putExtra("resultInfo", tv_address.getText().toString());
			} else if ("修改电话".equals(title)) {
				resultIntent.putExtra("resultInfo", tv_phone.getText().toString()
						.trim());
			} else {
				resultIntent.putExtra("resultInfo", tv_phone.getText().toString()
						.trim());
			}
			setResult(RESULT_OK, resultIntent);
			finish();
		} else if(-3 == result.getResultCode()){
			 Intent intent = new Intent("ACTION_LINKLIST");
			 intent.putExtra("tab", "close");
			 sendBroadcast(intent); 
			 finish();
		}else {
			showShortToast(result.getResultMsg());
		}
	}
	
	
	/**
	 * Asks for confirmation before a phone change, since its message warns that a new login will
	 * be needed. Only the positive button sends the update.
	 */
	public void showMessage() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("修改电话后需重新登录，是否继续修改？");
		dialog.setPositiveButton("修改", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateInformation();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.id_title_ringht:
			if ("修改电话".equals(title)) {
				showMessage();
			}else {
				updateInformation();
			}
			
			break;
		default:
			break;
		}
	}
	
}
