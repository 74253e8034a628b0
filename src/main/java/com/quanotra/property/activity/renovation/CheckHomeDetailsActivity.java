/*
 * Shows the details of one patrol record. initView finds the views, keeps the main container
 * hidden and calls initData, which posts the intent's patrolId with the user's token. The
 * TextHandler returns the reply to onTextSuccess or onTextFailure under request code 1. On result
 * code 1, the parsed CheckZxDetails fills the labels and an image grid; tapping an image opens
 * ImageShowActivity at that index. CheckHomeHistoryActivity and CheckHomeInfoInputActivity open
 * this screen with patrolId and roomName extras.
 */
package com.quanotra.property.activity.renovation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.ImageShowActivity;
import com.quanotra.property.adapter.PublicGridImageAdapter;
import com.quanotra.property.entity.CheckZxDetails;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡查详情
 */
public class CheckHomeDetailsActivity extends BaseActivity implements
        View.OnClickListener {
    //    请求码，获取巡查详情
    private static final int GET_PATROL_DETAILS_CODE = 1;
    /**
     * Stays hidden until a reply with result code 1 arrives, so the user never sees the layout's
     * unfilled labels.
     */
    private LinearLayout ll_main;
    private TextView tv_area;
    private TextView tv_if_water_input;
    private GridView gv_image_list;
    /**
     * Kept as a field so the grid's click listener hands the viewer the same list the adapter
     * displays.
     */
    private List<String> imgList;

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_check_home_details);
        initView();
    }

    /**
     * initData is called last, so every view field is assigned before any reply can reach
     * onTextSuccess.
     */
    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("巡查详情");

        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        // The title's left area acts as the back control; onClick finishes the activity when its
        // id is clicked.
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        ll_main = $LinearLayout(R.id.ll_main);
        ll_main.setVisibility(View.GONE);

        tv_area = $TextView(R.id.tv_area);

        tv_if_water_input = $TextView(R.id.tv_if_water_input);

        gv_image_list = (GridView) findViewById(R.id.gv_image_list);

        initData();
    }

    /**
     * The progress dialog shown here is dismissed in both onTextSuccess and onTextFailure. The
     * patrolId goes inside the simpleArgs JSON, while tokenId is a top-level parameter.
     */
    private void initData() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("patrolId", getIntent().getStringExtra("patrolId"));
        params.put("simpleArgs", jp);
        HttpClientUtils
                .newClient()
                .post("https://api.example/rest/wy/zx/busiZx/getPatrolDetail",
                        params, new TextHandler(GET_PATROL_DETAILS_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers,
                              String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type ResultList<CheckZxDetails> at
        // runtime, so Gson builds the entity as CheckZxDetails rather than a plain map.
        ResultList<CheckZxDetails> result = gson.fromJson(responseString,
                new TypeToken<ResultList<CheckZxDetails>>() {
                }.getType());
        // Three outcomes: 1 fills the screen, -3 broadcasts and closes, and any other code shows
        // the server's message.
        if (result.getResultCode() == 1) {
            ll_main.setVisibility(View.VISIBLE);
//            房间名字显示
            CheckZxDetails details = result.getResultEntity();
            $TextView(R.id.tv_roomName).setText(getIntent().getStringExtra("roomName"));
//            敲打面积
            if (!TextUtils.isEmpty(details.getKnockArea())) {
                // Appends the square-metre unit, so an area of "12" shows as "12m²". An empty or
                // null area leaves the label's layout text.
                tv_area.setText(details.getKnockArea() + "m²");
            }
//            是否走动水电
            if ("1".equals(details.getIsChangeEnergy())) {
                tv_if_water_input.setText("是");
            } else {
                tv_if_water_input.setText("否");
            }
            String status = details.getStatus();
            // Maps "2" to under renovation, "5" to renovation inspection and "4" to renovation
            // paused. Any other status leaves tv_status as it is in the layout.
            if ("2".equals(status)) {
                $TextView(R.id.tv_status).setText("装修中");
            } else if ("5".equals(status)) {
                $TextView(R.id.tv_status).setText("装修查验");
            } else if ("4".equals(status)) {
                $TextView(R.id.tv_status).setText("装修暂停");
            }
//            负责人
            $TextView(R.id.tv_respon_person).setText(details.getPatrolUser());
//            时间
            $TextView(R.id.tv_time).setText(details.getPatrolDate());
//                整改标识
            if ("0".equals(details.getIfError())) {
                $TextView(R.id.tv_violations).setText("否");
            } else {
                $TextView(R.id.tv_violations).setText("是");
            }
//             巡查详情
            if (!TextUtils.isEmpty(details.getPatrolDesc())) {
                // The description view is only made visible when there is text to put in it.
                $TextView(R.id.tv_details).setText(details.getPatrolDesc());
                $TextView(R.id.tv_details).setVisibility(View.VISIBLE);
            }
//      图片
            imgList = details.getImgList();
            PublicGridImageAdapter publicGridImageAdapter = new PublicGridImageAdapter(this, imgList, 54);
            gv_image_list.setAdapter(publicGridImageAdapter);
            gv_image_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent(CheckHomeDetailsActivity.this, ImageShowActivity.class);
                    // The viewer receives the whole image list plus the tapped index, so it can
                    // page through every image from that starting point.
                    intent.putStringArrayListExtra("imgUrl", (ArrayList<String>) imgList);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });

        } else if (result.getResultCode() == -3) {
            // Result code -3 sends an ACTION_LINKLIST broadcast with tab set to "close" for any
            // registered receivers, then closes this screen.
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        } else {
            showShortToast(result.getResultMsg());
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers,
                              String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        System.out.println(responseString);
        // Dismisses the dialog opened in initData before the "load failed, try again later" toast.
        dismissProgressDialog();
        showShortToast("加载失败，请稍后重试");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
        }
    }
}
