/*
 * Shows a screen where a reviewer enters an approval opinion for the work plan whose planId came
 * in the launching intent. The OK button refuses an empty opinion, then submitResult posts the
 * planId and the trimmed text. When onTextSuccess sees an accepted reply for APPROVE_PLAN_CODE, it
 * reports success, sets RESULT_OK and closes.
 */
package com.quanotra.property.activity.workplan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ApprovePlanActivity extends BaseActivity implements View.OnClickListener{

    private static final int APPROVE_PLAN_CODE = 1;
    private EditText edt_approve_result;
    private Button btn_ok;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_plan);
        initView();
    }

    private void initView(){
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("审核");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        edt_approve_result = $EditText(R.id.edt_approve_result);
        btn_ok = $Button(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
    }

    /**
     * Shows a progress dialog and posts the plan id with the opinion; the token is sent only when
     * a user is cached.
     */
    private void submitResult() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        JsonParam jp = new JsonParam();
        jp.put("planId", getIntent().getStringExtra("planId"));
        jp.put("approvalOpinion", edt_approve_result.getText().toString().trim());
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://app.example/rest/oa/workPlan/approvalWorkPlan", params, new TextHandler(APPROVE_PLAN_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        // Only an accepted reply to the approval request closes the screen with RESULT_OK; a
        // rejected reply leaves the typed opinion in place for another try.
        if (httpRequest(gson, responseString)) {
            switch (requestCode) {
                case APPROVE_PLAN_CODE:
                    showShortToast("提交成功");
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Whitespace-only input counts as empty because the text is trimmed before the
                // check.
                if (TextUtils.isEmpty(edt_approve_result.getText().toString().trim())) {
                    showShortToast("请输入审批意见");
                    return;
                }
                submitResult();
                break;
            case R.id.id_title_left:
                finish();
                break;
        }
    }
}
