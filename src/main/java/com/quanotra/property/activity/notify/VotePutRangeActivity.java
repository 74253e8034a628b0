/*
 * Lets the user pick the work group a vote notice goes to, then submits the vote. On start it
 * posts for the group list and builds one radio button per group; choosing a button sets
 * workGroupId. The title-bar publish button sends the title, question type, question text and
 * options from the launching Intent with that id. Both posts answer through onTextSuccess and
 * onTextFailure, told apart by request codes 0 and 1; result code 1 is success, -3 broadcasts a
 * close request and exits, anything else shows the server message.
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
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONArray;

/**
 * @Description: 投票发布
 */
@SuppressLint("ResourceAsColor")
public class VotePutRangeActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton btn_title_left;
	private static final int PUT_NOTIFY_CODE = 0;
	private RadioGroup rg_put_range;
	/**
	 * Stays empty until the group list arrives, and publishing is refused while it is empty, so a
	 * failed or empty group load leaves the publish button doing nothing.
	 */
	private String workGroupId = "";
	private List<WorkGroup> mList;
	private static final int GET_WORK_GROUP_CODE = 1;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noti_fy_put_range);
		mContext = this;
		iniView();
	}

	private void iniView() {
		((TextView) findViewById(R.id.id_title_center)).setText("选择发布范围");
		btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
		TextView tv_title_ringht = $TextView(R.id.tv_title_ringht);
		tv_title_ringht.setVisibility(View.VISIBLE);
		tv_title_ringht.setTextColor(getResources().getColor(R.color.btn_blue));
		tv_title_ringht.setText("发布");
		rg_put_range = (RadioGroup) findViewById(R.id.rg_put_range);
		// Relies on each radio button's id being its index in mList, set when the buttons are
		// built, so checkedId can index the list directly.
		rg_put_range.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				workGroupId = mList.get(checkedId).getGroupId();
			}
		});
		getWorkGroup();
	}

	private void getWorkGroup() {
		// Dismissed in onTextSuccess or onTextFailure, whichever answers.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("simpleParam", "1");
		HttpClientUtils.newClient().post("https://api.example/rest/wy/work/public/getWorkGroupList", params,
				new TextHandler(GET_WORK_GROUP_CODE, this));
	}

	private void httpPostData() {

		// Nothing is posted when no user is cached.
		if (APPCache.user != null) {
			Intent intent = getIntent();

			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			params.put("notifyType", "Vote");
			params.put("notifyTitle", intent.getStringExtra("title")); // 自定义的一些参数
			List<String> optionList = intent.getStringArrayListExtra("option");

			// notifyQues is a JSON array holding one question object: quesType, quesText from the
			// "problem" extra, and quesOptions built from the "option" list.
			JSONArray answerValList = new JsonList();
			JsonParam p = new JsonParam();
			p.put("quesType", intent.getStringExtra("quesType"));
			p.put("quesText", intent.getStringExtra("problem"));
			p.put("quesOptions", JsonList.toJsonList(optionList));
			answerValList.put(p);
			params.put("notifyQues", answerValList);
			params.put("publishGroupId", workGroupId);
			HttpClientUtils.newClient().post("https://api.example/rest/wy/work/notify/addWyNotify", params,
					new TextHandler(PUT_NOTIFY_CODE, this));
		}

	}

	/**
	 * Serves both requests: any network failure dismisses the dialog, shows the same toast and
	 * leaves the screen open.
	 */
	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		dismissProgressDialog();
		showShortToast("请求失败");
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		switch (requestCode) {
		case PUT_NOTIFY_CODE:
			ResultEntity<?> resultEntity = new Gson().fromJson(responseString,
					new TypeToken<ResultEntity<?>>() {
			        }.getType());
			if (resultEntity.getResultCode() == 1) {
				showShortToast("发布成功！");
				// RESULT_OK tells the launching screen the vote was published.
				setResult(RESULT_OK);
				finish();
			} else {
				// 结果码为-3时广播关闭联络页面并退出
				if ( -3  == resultEntity.getResultCode() ) {
					// The broadcast carries tab=close to receivers of ACTION_LINKLIST; this screen
					// then finishes without setting a result.
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(resultEntity.getResultMsg());
				}
			}

			break;
		case GET_WORK_GROUP_CODE:
			ResultList<WorkGroup> resultEntity2 = new Gson().fromJson(responseString,
					new TypeToken<ResultList<WorkGroup>>() {
			        }.getType());
			if (resultEntity2.getResultCode() == 1) {
				mList = resultEntity2.getResultList();
				// 默认
				if (mList != null && mList.size() > 0) {
					// The first group is preselected, so publishing works without any tap.
					workGroupId = mList.get(0).getGroupId();
				}
				// 创建mList.size()个RadioButton对象
				for (int i = 0; mList != null && i < mList.size(); i++) {
					// Each button is inflated with no parent, so the explicit MATCH_PARENT by
					// WRAP_CONTENT params set below are what size it inside the group.
					RadioButton radio = (RadioButton) LayoutInflater.from(mContext)
							.inflate(R.layout.work_goup_radio, null);
					// 显示文本内容
					radio.setText(mList.get(i).getGroupName());
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// 设置Button的位置，长度，关键是id的作用，相当于Button的名字
					radio.setId(i);
					// 通过LayoutParams设置此Button
					radio.setLayoutParams(params);
					rg_put_range.addView(radio);
				}
				if (mList != null && mList.size() > 0) {
					// Checking id 0 fires the change listener, which sets workGroupId again from
					// index 0.
					rg_put_range.check(0);
				}
			} else {
				// 结果码为-3时广播关闭联络页面并退出
				if ( -3  == resultEntity2.getResultCode() ) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(resultEntity2.getResultMsg());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;

		case R.id.id_title_ringht:
			// Publishing is skipped while no group id is set; the dialog here is anchored to the
			// title-bar publish view.
			if (!TextUtils.isEmpty(workGroupId)) {
				showProgressDialog($RelativeLayout(R.id.id_title_ringht), "");
				httpPostData();
			}
			break;
		}

	}
}
