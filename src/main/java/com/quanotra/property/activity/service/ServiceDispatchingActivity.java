/*
 * Lets a user assign a service request either to an internal staff member or to an outside worker,
 * then posts that assignment to the server. The checked state of rb_inside sets typeDispatching,
 * which decides both which person panel is visible and which payload serviceDispatching builds.
 * Staff choices come back from ApproveStaffChooseActivity through onActivityResult under request
 * codes 1000 and 2000, and are held in staffInside and staffOut. The submit button checks the
 * fields for the current mode before calling serviceDispatching. The reply arrives in
 * onTextSuccess or onTextFailure, matched by SERVICE_DISPATCH_CODE.
 */
package com.quanotra.property.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

public class ServiceDispatchingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code handed to TextHandler so that onTextSuccess can recognise the dispatch
     * response.
     */
    private static final int SERVICE_DISPATCH_CODE = 1;
    private RadioButton rb_inside;
    private RadioButton rb_outside;
    /**
     * Dispatch mode: 1 means internal staff and 2 means outside worker. It starts at 1 and is
     * changed only by the rb_inside listener, and both serviceDispatching and the submit check
     * branch on it.
     */
    private int typeDispatching = 1;
    private LinearLayout ll_outside_person;
    private LinearLayout ll_inside_person;
    private LinearLayout ll_person_choose1;
    private LinearLayout ll_person_choose2;
    /**
     * Filled by onActivityResult for request code 1000 and null until then; the submit check
     * blocks mode 1 while it is still null.
     */
    private Staff staffInside;
    /**
     * Filled by onActivityResult for request code 2000; in mode 2 it is required along with the
     * typed outside name.
     */
    private Staff staffOut;
    private ImageView iv_outside_head;
    private ImageView iv_inside_head;
    private TextView tv_outside_name;
    private TextView tv_inside_name;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_dispatching);
        initView();
    }

    /**
     * Binds the views, hides the image grid and its title, and wires the click and checked
     * listeners.
     */
    private void initView(){
        ((TextView) findViewById(R.id.id_title_center)).setText("服务派工");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        rb_inside = (RadioButton) findViewById(R.id.rb_inside);
        rb_outside = (RadioButton) findViewById(R.id.rb_outside);
        ll_outside_person = $LinearLayout(R.id.ll_outside_person);
        ll_inside_person = $LinearLayout(R.id.ll_inside_person);
        iv_outside_head = $ImageView(R.id.iv_outside_head);
        tv_outside_name = $TextView(R.id.tv_outside_name);
        iv_inside_head = $ImageView(R.id.iv_inside_head);
        tv_inside_name = $TextView(R.id.tv_inside_name);
        GridView gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
        gv_imagelist.setVisibility(View.GONE);
        $TextView(R.id.tv_image_title).setVisibility(View.GONE);

        // Only rb_inside has a listener. Checked selects mode 1 and shows the inside panel;
        // unchecked selects mode 2 and shows the outside panel.
        rb_inside.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                   ll_inside_person.setVisibility(View.VISIBLE);
                    ll_outside_person.setVisibility(View.GONE);
                    typeDispatching = 1;
                } else {
                    ll_inside_person.setVisibility(View.GONE);
                    ll_outside_person.setVisibility(View.VISIBLE);
                    typeDispatching = 2;
                }
            }
        });
        ll_person_choose1 = $LinearLayout(R.id.ll_person_choose1);
        ll_person_choose2 = $LinearLayout(R.id.ll_person_choose2);
        ll_person_choose1.setOnClickListener(this);
        ll_person_choose2.setOnClickListener(this);
        $Button(R.id.btn_submit).setOnClickListener(this);
    }

    /**
     * 服务派工
     */
    public void serviceDispatching() {
        // The dialog stays up until onTextSuccess or onTextFailure dismisses it.
        showProgressDialog("",false);
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        // Both branches send the same servId and taskInfo. The outer branch also sends the typed
        // name as userName and sets userType to Outer. The chosen Staff is dereferenced here, so
        // onClick must already have rejected a null choice for the current mode.
        if (typeDispatching == 1){
            jp.put("servId", getIntent().getStringExtra("serviceId"));
            jp.put("userStaff",staffInside.getStaffId());
            jp.put("userType","Inner");
            jp.put("taskInfo", $EditText(R.id.rt_content).getText().toString());
        }else{
            jp.put("servId", getIntent().getStringExtra("serviceId"));
            jp.put("userStaff",staffOut.getStaffId());
            jp.put("userType","Outer");
            jp.put("taskInfo", $EditText(R.id.rt_content).getText().toString());
            jp.put("userName",$EditText(R.id.et_out_staff).getText().toString());
        }
        // The JSON arguments go under simpleArgs, and tokenId sits beside them as a plain
        // parameter.
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://api.example/rest/wy/sr/dispatchV2", params, new TextHandler(SERVICE_DISPATCH_CODE, this));
    }
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // Parsed with a wildcard element type because only the result code and message are read.
        ResultList<?> result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
        }.getType());
        switch (requestCode){
            case SERVICE_DISPATCH_CODE:
                // Code 1 returns RESULT_OK to the caller and closes the screen. Code -3 sends an
                // ACTION_LINKLIST broadcast with tab=close and closes the screen. Any other code
                // shows the server message and leaves the form filled in for another try.
                if(result.getResultCode() == 1){
                    showShortToast("提交成功");
                    setResult(RESULT_OK);
                    finish();
                }else if(-3 == result.getResultCode()){
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    sendBroadcast(intent);
                    finish();
                }else{
                    showShortToast(result.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Any failure dismisses the dialog and shows a generic toast; the form contents are kept.
        dismissProgressDialog();
        showShortToast("加载失败");
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled picks and null data are ignored, so the previous choice stays. The request
        // code decides which slot the pick fills: 1000 for the inside person and 2000 for the
        // outside one. The name is also switched to the text_6 colour.
        if(resultCode == RESULT_OK && intent != null){
            Staff staff = (Staff) intent.getExtras().getSerializable("choose_staff");
            switch (requestCode){
                case 1000:
                    ImageLoader.getInstance().displayImage(staff.getIcon(),iv_inside_head);
                    tv_inside_name.setText(staff.getStaffName());
                    tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
                    staffInside = staff;
                    break;
                case 2000:
                    ImageLoader.getInstance().displayImage(staff.getIcon(),iv_outside_head);
                    tv_outside_name.setText(staff.getStaffName());
                    tv_outside_name.setTextColor(getResources().getColor(R.color.text_6));
                    staffOut = staff;
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_person_choose1:
                // Both slots open the same chooser; only the request code differs, 1000 or 2000,
                // and onActivityResult routes on it.
                Intent intent = new Intent(this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent,1000);
                break;
            case R.id.ll_person_choose2:
                Intent intent2 = new Intent(this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent2,2000);
                break;
            // Each failed check shows a toast and breaks out of the switch before
            // serviceDispatching is reached. Mode 1 needs staffInside. Mode 2 needs a non-empty
            // outside name and staffOut. Both modes need task details. For example, mode 2 with a
            // name typed but no staffOut stops at the second check.
            case R.id.btn_submit:
                if(typeDispatching == 1){
                    if(staffInside == null){
                        showShortToast("请选择内部接单人");
                        break;
                    }
                }else if(typeDispatching == 2){
                    if(TextUtils.isEmpty($EditText(R.id.et_out_staff).getText().toString())){
                        showShortToast("请填写外部接单人");
                        break;
                    }
                    if(staffOut == null){
                        showShortToast("请选择内部负责人");
                        break;
                    }
                }
                if(TextUtils.isEmpty($EditText(R.id.rt_content).getText().toString())){
                    showShortToast("请填写任务详情");
                    break;
                }
                serviceDispatching();
                break;
        }
    }
}
