/*
 * Lets the user create a new attendance clock point or edit an existing one, then posts it to the
 * server. On start it requests the user's project list. If a ClockPostion arrives in the extras
 * under "location", it switches to edit mode and requests that point's details to fill the form.
 * All three HTTP replies come back through onTextSuccess, told apart by their request code. The
 * create button checks the form, copies the current coordinate from static fields on
 * ClockInMainFragment, and calls submitLocation, which sends ADD or MODIFY; on success the
 * activity returns result code -1 so the caller can reload.
 */
package com.quanotra.property.activity.clock;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ClockPostion;
import com.quanotra.property.entity.ClockXq;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.fragment.ClockInMainFragment;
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
 * @function:创建或修改考勤地点
 */
public class ClockLocationCreateActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_distance,tv_xq_name;
    private EditText et_point_name;
    //考勤范围
    private  String distance="100";
    private CheckBox cb_exist_position;
    private LocationManager locationManager;
    private String locationProvider = "";//位置提供器
    private List<String> providers;
    private Location location;
    /**
     * Coordinate string copied from ClockInMainFragment.locationInfo when the create button is
     * tapped; it stays empty until then, and the check treats empty as location still pending.
     */
    private String locationInfo ="";
    //项目列表
    private List<ClockXq> mXqList;
    /**
     * Request codes given to TextHandler so onTextSuccess can tell the create/modify reply (2)
     * from the point-detail reply (3); the project list uses 1.
     */
    private static final int CREATE_CLOCK_CODE=2;
    private static final int GET_CLOCK_POSITION_INFO_CODE=3;
    /**
     * Range in metres as sent to the server; starts at "100" and is replaced by a popup choice or
     * by the edited point's range.
     */
    private String pointRange="100";
    /**
     * Project code sent as xqId; empty means no project is chosen, which blocks submission.
     */
    private String xqItem="";
    private LocationClient mLocationClient;
    /**
     * Copied from ClockInMainFragment on each create tap; false makes the tap show the GPS hint
     * instead of submitting.
     */
    private Boolean positionSuc=false;
    private Boolean isFirst=true;
    /**
     * Mirrors the checkbox; when true, an edit replaces the stored coordinate with the current
     * one.
     */
    private Boolean existPosition=false;
    /**
     * Non-null means edit mode: set from the launching extras, then replaced by the server's copy
     * of the point.
     */
    private ClockPostion historyLocation;
    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_create_attendance);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        initView();
    }

    /**
     * Fetches the full record of one point by id; onTextSuccess handles the reply under
     * GET_CLOCK_POSITION_INFO_CODE and fills the form from it. No progress dialog is opened for
     * this request.
     */
    public void getLocationInfo(String pointId) {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp=new JsonParam();
        jp.put("pointId",pointId);
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://app.example/rest/wy/clock/getClockPointInfo", params,new TextHandler(GET_CLOCK_POSITION_INFO_CODE,ClockLocationCreateActivity.this));
    }
    private void initView() {
        TextView id_title_center= (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("创建打卡点");
        ImageButton btn_title_left= (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $Button(R.id.btn_create).setOnClickListener(this);
        et_point_name=$EditText(R.id.et_point_name);

        $LinearLayout(R.id.ll_xq_list).setOnClickListener(this);
        tv_distance=$TextView(R.id.tv_distance);
        tv_xq_name=$TextView(R.id.tv_xq_name);

        $LinearLayout(R.id.ll_range).setOnClickListener(this);
        // Requested before the extras are read; the reply preselects the first project only when
        // no point is being edited.
        getXqList();

        cb_exist_position= (CheckBox) findViewById(R.id.cb_exist_position);
        cb_exist_position.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                  existPosition=true;
                }else {
                    existPosition=false;
                }
            }
        });
        // Edit mode starts only when the caller put a ClockPostion under "location";
        // ClockLocationManageActivity does this when a row is tapped in manage mode.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            historyLocation = (ClockPostion) mBundle.getSerializable("location");
            if (historyLocation!=null){
                id_title_center.setText("修改打卡点");
                getLocationInfo(historyLocation.getPointId());
                // The option to reuse the current position is offered only when editing; a new
                // point always takes the current position.
                cb_exist_position.setVisibility(View.VISIBLE);
            }
        }
    }
    private static final int GET_MY_XQ_LIST_CODE=1;

    /**
     * Loads the projects the user can choose from; onTextSuccess or onTextFailure closes the
     * progress dialog opened here.
     */
    private void getXqList() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        HttpClientUtils.newClient().post("https://app.example/rest/wy/clock/getMyXqList", params,new TextHandler(GET_MY_XQ_LIST_CODE,ClockLocationCreateActivity.this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // Every reply closes the dialog, whichever request it answers.
        dismissProgressDialog();
        Gson gson = new Gson();
        ResultList<ClockXq> result;
        switch (requestCode) {
            case GET_MY_XQ_LIST_CODE:
                result = gson.fromJson(responseString, new TypeToken<ResultList<ClockXq>>() {
                }.getType());
                // Result code 1 is treated as success. -3 broadcasts ACTION_LINKLIST with
                // tab=close and finishes. Any other code shows the server message. Each request
                // uses the same three-way split.
                if (result.getResultCode() == 1) {
                    mXqList = result.getResultList();
                    // An empty or missing list leaves xqItem empty, so the create button will ask
                    // for a project.
                    if (mXqList!=null&&mXqList.size()>0&&historyLocation==null){
                        xqItem=mXqList.get(0).getItemCode();
                        tv_xq_name.setText(mXqList.get(0).getItemName());
                    }
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case CREATE_CLOCK_CODE:
                // The create/modify reply is parsed with the same list type; only its code and
                // message are read.
                result = gson.fromJson(responseString, new TypeToken<ResultList<ClockXq>>() {
                }.getType());
                if (result.getResultCode() == 1) {
                    if (historyLocation!=null){
                        showShortToast("修改成功");
                    }else {
                        showShortToast("创建成功");
                    }
                    // -1 is Activity.RESULT_OK; ClockLocationManageActivity reloads its list when
                    // it receives it.
                    setResult(-1);
                    finish();
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case GET_CLOCK_POSITION_INFO_CODE:
                ResultList<ClockPostion> resultPosition = gson.fromJson(responseString, new TypeToken<ResultList<ClockPostion>>() {
                }.getType());
                if (resultPosition.getResultCode() == 1) {
                    // The server's record replaces the one from the extras; if the server sends no
                    // entity, historyLocation becomes null and a later submit goes out as ADD.
                    historyLocation=resultPosition.getResultEntity();
                    if (historyLocation!=null){
                        // The point's clock area id becomes the project key, so an edit that
                        // leaves the project alone resubmits the same one.
                        xqItem=historyLocation.getClockAreaId();
                        et_point_name.setText(historyLocation.getPointName());
                        tv_distance.setText(historyLocation.getPointRange()+"米");
                        pointRange=historyLocation.getPointRange();
                        tv_xq_name.setText(historyLocation.getOrgName());
                    }
                } else if (-3 == resultPosition.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultPosition.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        // One generic message for any failed request; the form stays open for another try.
        showShortToast("加载失败");
    }

    /**
     * Offers ten ranges from 100 to 1000 metres: for i = 3 the key is "300" and the label "300米".
     * The chosen key goes into pointRange and the label into tv_distance.
     */
    private void showChoosePopupWindow(String currentKey) {
        List<SelectorInfo> selectorInfoList = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            selectorInfoList.add(new SelectorInfo(String.valueOf(i*100), (i*100) + "米"));
        }
        PopupSelectWindow.showItem(this, selectorInfoList, new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String key, String value, int index) {
                tv_distance.setText(value);
                pointRange=key;
            }
        });
    }
    private void showXqChoosePopupWindow(String currentKey) {
        // Does nothing until the project list has loaded with at least one entry.
        List<ClockXq> chooseList = mXqList;
        if(chooseList!=null&&chooseList.size()>0){
            PopupSelectWindow.showItem(this, changeXqSelectorInfo(chooseList), new PopupSelectWindow.OnSelectItemListener() {
                @Override
                public void selectedData(String key, String value, int index) {
                    ((TextView) $TextView(R.id.tv_xq_name)).setText(value);
                    xqItem=key;
                }
            });
        }

    }
    /**
     * Maps each project, in list order, to a selector entry keyed by item code and labelled with
     * item name; the chosen key becomes xqItem.
     */
    private List<SelectorInfo> changeXqSelectorInfo(List<ClockXq> chooseList) {
        List<SelectorInfo> selectorInfoList = new ArrayList<>();
        for (int i = 0; i < chooseList.size(); i++) {
            SelectorInfo selectorInfo = new SelectorInfo();
            selectorInfo.setId(chooseList.get(i).getItemCode());
            selectorInfo.setName(chooseList.get(i).getItemName());
            selectorInfoList.add(selectorInfo);
        }
        return selectorInfoList;
    }

    /**
     * 判断GPS定位是否开启
     *
     * @return true 表示开启
     */
    private boolean getGPSState(Context context) {
        // Asks the system LocationManager only about the GPS provider; network location is not
        // considered.
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gps;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the create/modify request from the form. A new point sends optionType ADD with the
     * current coordinate. An edit sends MODIFY with the point id and either the current coordinate
     * (checkbox ticked) or the stored one. The caller must already have checked the name, the
     * project and, where needed, the coordinate.
     */
    public void submitLocation() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp=new JsonParam();
        jp.put("xqId",xqItem);
        jp.put("pointName",et_point_name.getText().toString());
        jp.put("pointRange",pointRange);
        if(historyLocation!=null){
            if (existPosition){
                jp.put("pointCoordinate", locationInfo);
            }else {
                jp.put("pointCoordinate", historyLocation.getPointCoordinate());
            }
            jp.put("optionType","MODIFY");
            jp.put("pointId",historyLocation.getPointId());
        }else {
            jp.put("optionType","ADD");
            jp.put("pointCoordinate", locationInfo);
        }

        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://app.example/rest/wy/clock/createClockPoint", params,new TextHandler(CREATE_CLOCK_CODE,ClockLocationCreateActivity.this));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                this.finish();
                break;
            case R.id.ll_range:
                showChoosePopupWindow("");
                break;
            case R.id.ll_xq_list:
                showXqChoosePopupWindow("");
                break;
            case R.id.btn_create:
                // Location state is read from ClockInMainFragment's static fields at tap time, so
                // it reflects whatever that fragment last recorded.
                locationInfo=ClockInMainFragment.locationInfo;
                isFirst=ClockInMainFragment.isFirst;
                positionSuc=ClockInMainFragment.positionSuc;
                // The name is checked after trimming, so a name made only of spaces is rejected;
                // the untrimmed text is what gets sent.
                if (TextUtils.isEmpty(et_point_name.getText().toString().trim())){
                    showShortToast("请填写打卡点名字");
                    break;
                }
                if (TextUtils.isEmpty(xqItem)){
                    showShortToast("请选择项目");
                    break;
                }
                // A coordinate is needed for a new point, or for an edit that reuses the current
                // position. An empty coordinate shows the waiting message, and a coordinate
                // without positionSuc shows the GPS hint.
                if (existPosition||historyLocation==null){
                    if (TextUtils.isEmpty(locationInfo)){
                        showShortToast("正在获取定位请稍等...");
                        break;
                    }else {
                        if (TextUtils.isEmpty(locationInfo)){
                            showShortToast("无法获取定位信息，请检查GPS和GPS权限是否开启");
                            break;
                        }
                        if (!positionSuc){
                            showShortToast("无法获取定位信息，请检查GPS和GPS权限是否开启");
                            break;
                        }
                    }
                }
                submitLocation();
                break;
        }
    }
}
