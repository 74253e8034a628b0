/*
 * Publishing step of a new notice: the user picks a work group as its range, and the notice
 * content arrives in the intent extras. On create, the group list is fetched and each group
 * becomes a radio button whose view id is its list index, so the change listener maps the checked
 * id back to a groupId. The 发布 button in the title posts type, title, text, comment flag, image
 * paths and the group id. The canAdd flag blocks repeat taps until a response or failure arrives,
 * and success returns RESULT_OK.
 */
package com.quanotra.property.activity.notify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultEntity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.WorkGroup;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonList;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 发通知选择范围
 */
public class NotifyPutRangeActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request codes passed to TextHandler and returned to onTextSuccess to choose the branch.
	 */
	private final static int PUT_NOTIFY_CODE = 0;

	private final static int GET_WORK_GROUP_CODE = 1;

	private ImageButton btn_title_left;

	private RadioGroup rg_put_range;

	private List<WorkGroup> mList;

	/**
	 * Stays empty until a radio is checked, and publishing is refused while it is empty.
	 */
	private String workGroupId = "";

	/**
	 * context
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noti_fy_put_range);
		mContext = this;
		iniView();
	}

	@SuppressLint("ResourceAsColor")
	private void iniView() {
		((TextView) findViewById(R.id.id_title_center)).setText("选择发布范围");
		btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
		TextView tv_title_ringht = $TextView(R.id.tv_title_ringht);
		
		tv_title_ringht.setTextColor(getResources().getColor(R.color.btn_blue));
		tv_title_ringht.setVisibility(View.VISIBLE);
		tv_title_ringht.setText("发布");

		rg_put_range = (RadioGroup) findViewById(R.id.rg_put_range);
		rg_put_range.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId works as an index into mList only because each button's id is set to
				// its position when the buttons are built.
				workGroupId = mList.get(checkedId).getGroupId();
			}
		});
		// Called after the listener is set, so the check(0) in the response fires it and fills
		// workGroupId.
		getWorkGroup();
	}

	private void getWorkGroup() {
		if (APPCache.user != null) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			params.put("simpleParam", "1");
			HttpClientUtils
					.newClient()
					.post("https://api.example/rest/wy/work/public/getWorkGroupList", params,
							new TextHandler(GET_WORK_GROUP_CODE, this));
		}
	}

	private void httpPostData() {
		// The dialog is dismissed in both onTextSuccess and onTextFailure.
		showProgressDialog($RelativeLayout(R.id.id_title_ringht), "", false);
		Intent intent = getIntent();

		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("notifyType", intent.getStringExtra("notifyType"));
		params.put("notifyTitle", intent.getStringExtra("notifyTitle"));
		params.put("notifyText", intent.getStringExtra("notifyText"));
		params.put("publishGroupId", workGroupId);
		params.put("isComment", intent.getStringExtra("isComment"));
		// Image paths are optional; notifyImgs is sent as a JSON list only when the extra exists.
		List<String> imageList = intent.getStringArrayListExtra("netPaths");
		if (imageList != null) {
			params.put("notifyImgs", JsonList.toJsonList(imageList));
		}

		HttpClientUtils.newClient().post(
				"https://api.example/rest/wy/work/notify/addWyNotify", params,
				new TextHandler(PUT_NOTIFY_CODE, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		switch (requestCode) {
		case PUT_NOTIFY_CODE:
			// Cleared on any reply so the user can retry after an error message.
			canAdd = true;
			Gson gson = new Gson();
			ResultEntity<?> result = gson.fromJson(responseString,
					new TypeToken<ResultEntity<?>>() {
					}.getType());
			if (result.getResultCode() == 1
					) {
				showShortToast("发布成功！");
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
			break;
		case GET_WORK_GROUP_CODE:
			Gson gson1 = new Gson();
			ResultList<WorkGroup> result1 = gson1.fromJson(responseString,
					new TypeToken<ResultList<WorkGroup>>() {
					}.getType());
			if (result1.getResultCode() == 1) {
				mList = result1.getResultList();
				// Builds one radio per group with ids 0, 1, 2… in list order; three groups get ids
				// 0, 1 and 2.
				for (int i = 0; i < mList.size(); i++) {
					RadioButton radio = (RadioButton) LayoutInflater.from(
							mContext).inflate(R.layout.work_goup_radio, null);
					radio.setText(mList.get(i).getGroupName());
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					radio.setId(i);
					radio.setLayoutParams(params);
					rg_put_range.addView(radio);
				}
				// Preselects the first group, so publishing is possible without a tap.
				rg_put_range.check(0);
			} else if(-3 == result1.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(result1.getResultMsg());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		dismissProgressDialog();
		// Re-enables publishing after a failed request.
		canAdd = true;
	}

	private boolean canAdd = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.id_title_ringht:
			// Needs both no request in flight and a chosen group; canAdd then stays false until
			// the reply arrives.
			if (canAdd && !TextUtils.isEmpty(workGroupId)) {
				httpPostData();
				canAdd = false;
			}
			break;
		default:
			break;
		}
	}
}
