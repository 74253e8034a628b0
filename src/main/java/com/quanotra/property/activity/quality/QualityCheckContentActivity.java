/*
 * Fetches the description text of one quality-check item from the server and shows it in a single
 * text view. onCreate inflates the layout and calls initView, which wires the title bar and then
 * calls initData to post the request. The reply arrives in onTextSuccess or onTextFailure, and
 * both close the progress dialog that initData opened.
 */
package com.quanotra.property.activity.quality;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultEntity;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

/**
 *
 * 描述详情
 */
public class QualityCheckContentActivity extends BaseActivity implements  View.OnClickListener {
    /**
     * Request code handed to TextHandler; this is the only request the activity sends, so the
     * callbacks do not branch on it.
     */
    private static final int GET_QUALITY_ITEM_INFO_CODE = 0x01;
    private TextView tv_main;//描述内容

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_check_context);
        initView();
    }

    private void initView() {
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("描述详情");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        tv_main = $TextView(R.id.tv_main);
        initData();
    }

    private void initData() {
        // The dialog stays up until one of the two text callbacks dismisses it.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        // The item is identified only by the caller's "itemId" extra, wrapped in the simpleArgs
        // JSON object next to the user's token.
        jp.put("itemId", getIntent().getStringExtra("itemId"));
        params.put("simpleArgs",jp);
        HttpClientUtils.newClient().post("https://app.vendor.example/rest/qa/check/getItemInfo",params,new TextHandler(GET_QUALITY_ITEM_INFO_CODE,this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // The reply is parsed generically; the entity stays an untyped Object and is cast to
        // String only when the call succeeded.
        ResultEntity<Object> result = gson.fromJson(responseString, new TypeToken<ResultEntity<Object>>() {
        }.getType());

        // Result code 1 means success and the entity is the description text; -3 broadcasts
        // ACTION_LINKLIST with tab "close" and closes this screen; any other code shows the
        // server's message.
        if (result.getResultCode() == 1){
            tv_main.setText((String) result.getResultEntity());
        }else if (result.getResultCode() == -3) {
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
        showShortToast("加载失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow in the title bar is the only click source registered here.
            case R.id.id_title_left:
                finish();
                break;
        }
    }
}
