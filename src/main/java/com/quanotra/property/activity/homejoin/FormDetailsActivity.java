/*
 * Shows one room record named by the "rhId" extra. The room name from the "roomName" extra appears
 * at once. getHomeInfo posts the id, and onTextSuccess parses a MeterDetails to fill in the
 * applicant's name and phone. The main block stays hidden until a reply with result code 1
 * arrives. Rows start a call to the applicant or, passing rhId on, open the room's meter list and
 * problem list screens.
 */
package com.quanotra.property.activity.homejoin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.MeterDetails;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.L;

import cz.msebera.android.httpclient.Header;

/**
 * 单个房间信息
 */

public class FormDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code handed to TextHandler for the detail call, the only request this screen sends.
     */
    private static final int GET_ROOM_DETAILS_CODE = 1;

    private TextView id_title_center;
    /**
     * Assigned only when the reply has result code 1. The ll_tel click reads it to build the call
     * number.
     */
    private MeterDetails meterDetails;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_details);
        iniView();
    }

    private void iniView() {
        id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("房屋信息");

        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);

        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $LinearLayout(R.id.ll_meter_read).setOnClickListener(this);
        $LinearLayout(R.id.ll_home_pro).setOnClickListener(this);

        $LinearLayout(R.id.ll_tel).setOnClickListener(this);

        $TextView(R.id.tv_room_name).setText(getIntent().getStringExtra("roomName"));

        // Hidden so empty fields are not shown before the details load; made visible once a reply
        // has filled them.
        $LinearLayout(R.id.ll_main).setVisibility(View.GONE);

        getHomeInfo();

    }

    /**
     * Shows a progress dialog and posts the base params, token and rhId as a JSON "simpleArgs"
     * value. The reply goes to onTextSuccess or onTextFailure, which both dismiss the dialog.
     */
    private void getHomeInfo() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());

        JsonParam jp = new JsonParam();
        jp.put("rhId",getIntent().getStringExtra("rhId"));
        params.put("simpleArgs", jp);

        HttpClientUtils.newClient().post("https://wyapp.vendor.example/rest/wy/rh/busiRh/getRhDetail", params, new TextHandler(GET_ROOM_DETAILS_CODE, this));
    }


    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        L.d("房屋详情", responseString);

        Gson gson = new Gson();
        ResultList<MeterDetails> resultList = gson.fromJson(responseString, new TypeToken<ResultList<MeterDetails>>() {
        }.getType());

        // Only this branch fills and shows the main block. Other codes leave it hidden.
        if (resultList.getResultCode() == 1) {

            meterDetails = resultList.getResultEntity();

            $TextView(R.id.tv_use_name).setText(meterDetails.getRhAskCustName());
            $TextView(R.id.tv_use_tel).setText(meterDetails.getRhAskCustPhone());


            // With no phone the call row is hidden, so no call is started with a bare "tel:" URI.
            if(TextUtils.isEmpty(meterDetails.getRhAskCustPhone())){
                $LinearLayout(R.id.ll_tel).setVisibility(View.GONE);
            }else {
                $LinearLayout(R.id.ll_tel).setOnClickListener(this);
            }

            // An empty name hides only the name text; the rest of the block still shows.
            if(TextUtils.isEmpty(meterDetails.getRhAskCustName())){
                $TextView(R.id.tv_use_name).setVisibility(View.GONE);
            }

            $LinearLayout(R.id.ll_main).setVisibility(View.VISIBLE);

        } else if (-3 == resultList.getResultCode()) {
            // 结果码 -3：广播关闭通知并退出当前页面
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        } else {
            showShortToast(resultList.getResultMsg());
        }

    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        // On a network failure the dialog is dismissed and a generic toast shown; the main block
        // stays hidden.
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.id_title_left:
                finish();
                break;

            case R.id.ll_tel:
                // ACTION_CALL places the call directly rather than opening the dialer, and Android
                // requires the CALL_PHONE permission for it.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + meterDetails.getRhAskCustPhone()));
                startActivity(callIntent);
                break;

            case R.id.ll_meter_read:
                Intent intent = new Intent(this,RoomMeterListActivity.class);
                // The same rhId is passed on, so the meter list loads meters for the room shown
                // here.
                intent.putExtra("rhId",getIntent().getStringExtra("rhId"));
                startActivity(intent);
                break;

            case R.id.ll_home_pro:
                Intent problemsIntent = new Intent(this,HomeProblemsListActivity.class);
                problemsIntent.putExtra("rhId",getIntent().getStringExtra("rhId"));
                startActivity(problemsIntent);
                break;
            default:
                break;
        }
    }
}
