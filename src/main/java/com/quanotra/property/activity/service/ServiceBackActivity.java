/*
 * Records the result of a follow-up visit for one service request and submits it to the server.
 * chooseResult sets resultCode from a popup of four fixed options and shows the reopen option only
 * for "2". onClick checks that a result was chosen and that the note is short enough before submit
 * builds the JSON arguments. On a reply with result code 1 the screen reports RESULT_OK and
 * closes.
 */
package com.quanotra.property.activity.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.popupselect.PopupSelectWindow;
import com.quanotra.property.framework.popupselect.SelectorInfo;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务回访
 */

public class ServiceBackActivity extends BaseActivity implements View.OnClickListener {
	private CheckBox cb_oppen;
	private TextView tv_result;
	private EditText et_info;
	/**
	 * Container for cb_oppen; visible only while resultCode is "2".
	 */
	private LinearLayout ll_if_oppen;
	private Button tv_submit;
	private final static int SERVICE_VISIT_CODE = 1;
	
	/**
	 * Id of the chosen visit result; the empty string means nothing has been chosen yet and blocks
	 * submission.
	 */
	private String resultCode = "";
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_back);
		initView();
	}
	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("服务回访");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		
		$LinearLayout(R.id.ll_choose_result).setOnClickListener(this);
		cb_oppen = (CheckBox) findViewById(R.id.cb_oppen);
		tv_result = $TextView(R.id.tv_result);
		et_info = $EditText(R.id.et_info);
		ll_if_oppen = $LinearLayout(R.id.ll_if_oppen);
		tv_submit = $Button(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
	}

	public void chooseResult() {
		List<SelectorInfo> chooseList = new ArrayList<SelectorInfo>();
		// The ids are what get sent as visitResult, and the labels only appear in tv_result.
		chooseList.add(new SelectorInfo("1", "满意"));
		chooseList.add(new SelectorInfo("2", "问题未解决"));
		chooseList.add(new SelectorInfo("3", "态度不好"));
		chooseList.add(new SelectorInfo("4", "处理不及时"));
		PopupSelectWindow.showItem(this, chooseList,
				new PopupSelectWindow.OnSelectItemListener() {
					@Override
					public void selectedData(String id, String value,
											 int requestCode) {
						tv_result.setText(value);
						resultCode = id;
						// Choosing any other result hides the reopen box again, and submit then
						// ignores its checked state.
						if("2".equals(resultCode)){
							ll_if_oppen.setVisibility(View.VISIBLE);
						}else{
							ll_if_oppen.setVisibility(View.GONE);
						}
					}
				});
	}
	
	
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        showShortToast("提交失败");
    }

	public void submit() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		// The serviceId extra of the starting Intent becomes servId; getStringExtra gives null if
		// the extra is absent.
		jp.put("servId", getIntent().getStringExtra("serviceId"));
		jp.put("visitResult", resultCode);
		// isAgainOpen is sent as "1" or "0" only for result "2" and is left out otherwise.
		if("2".equals(resultCode)){
			if(cb_oppen.isChecked()){
				jp.put("isAgainOpen","1");
			}else{
				jp.put("isAgainOpen","0");
			}
		}
		// The note is trimmed and is empty when nothing was typed.
		jp.put("visitInfo",et_info.getText().toString().trim());
		params.put("simpleArgs",jp);
		// A new client is created for each submit.
		AsyncHttpClient client = HttpClientUtils.newClient();
		client.post("https://service.example/rest/wy/sr/visit", params,
				new TextHandler(SERVICE_VISIT_CODE, this));
	}
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // The reply is parsed only when httpRequest accepts it, and only result code 1 shows
        // success, sets RESULT_OK and closes the screen.
        if (httpRequest(gson, responseString)) {
            ResultList<?> result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
            }.getType());
            if (result.getResultCode() == 1) {
                showShortToast("提交成功");
                setResult(RESULT_OK);
                finish();
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_title_left:
				this.finish();
				break;
			case R.id.tv_submit:
				// Example: with "处理不及时" chosen (id "4") and a 301-character trimmed note, the
				// second check shows the length toast and nothing is sent; a 300-character note
				// passes.
				if(TextUtils.isEmpty(resultCode)){
					showShortToast("请选择回访结果");
				}else if(!TextUtils.isEmpty(et_info.getText().toString().trim())&&et_info.getText().toString().trim().length()>300){
					showShortToast("输入回访信息不得大于300字");
				}else{
					submit();
				}
				break;
			case R.id.ll_choose_result:
				chooseResult();
				break;
		}
	}
}
