/*
 * Runs a form for filing a service request: the user picks a service type, an estate (xq), a
 * building unit, a room and an owner, types contact details and a description, and may attach up
 * to nine images. Every lookup goes through HttpClientUtils with a TextHandler carrying a request
 * code, so all replies come back into onTextSuccess or onTextFailure and are routed by that code.
 * The picks cascade: choosing an estate fetches its buildings, a building supplies its rooms from
 * data already loaded, and a room fetches its owners, whose pick fills the contact fields. On
 * submit a MyThread worker uploads the images, then mHandler returns to the main thread to post
 * the form through submitService, whose reply closes the screen with RESULT_OK. The inherited
 * dataList is shared by the grid, the worker and the reply handlers, with the entry "000000"
 * standing for the add-image cell.
 */
package com.quanotra.property.activity.service;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.UpImageShowActivity;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.entity.Building;
import com.quanotra.property.entity.Owner;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Room;
import com.quanotra.property.entity.ServiceItem;
import com.quanotra.property.entity.Xq;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.popupselect.PopupSelectWindow;
import com.quanotra.property.framework.popupselect.SelectorInfo;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.DateTimePickDialogUtils;
import com.quanotra.property.util.JsonList;
import com.quanotra.property.util.L;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, grid and network-reply listener, so state such as the selected ids and
 * the image list lives in fields rather than being passed between methods.
 */
public class AddServiceActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {

    /**
     * Request codes passed to each TextHandler; onTextSuccess switches on them to tell which reply
     * it got, so each must stay distinct.
     */
    private static final int GET_XQ_LIST_COSE = 1;
    private static final int GET_BUILDING_LIST_CODE = 2;
    private static final int GET_SERVICE_ITEM_CODE = 3;
    private static final int SUBMIT_SERVICE_CODE = 4;
    private static final int GET_OWNER_CODE = 5;
    /**
     * Option lists filled by replies (or, for rooms, by the chosen building) and read by the
     * pickers; each stays null until its data arrives, which onClick checks before opening a
     * popup.
     */
    private List<Xq> mXqList;
    private List<Building> mBuildingList;
    private List<Room> mRoomList;
    private List<Owner> mOwnerList;
    private List<ServiceItem> serviceList;
    private Button btn_ok;
    /**
     * Ids of the current picks, sent on submit; they start as "" and are reset to "" when a pick
     * higher in the chain changes to a different name, so an id does not outlive its parent
     * choice.
     */
    private String chooseXqId = "";
    private String roomId = "";
    private String custId = "";
    /**
     * Built once in initView and reused for every submit attempt, so values put here earlier, such
     * as srItemCode from the type picker, persist until overwritten or removed.
     */
    private RequestParams paramsSubmitService;
    private GridView gv_imagelist;
    private TextView tv_order_time, tv_type, tv_xq, tv_building, tv_room_code, tv_woner;
    private EditText et_contacts, et_phone, et_content;
    private LinearLayout ll_choose_time;
    /**
     * Count of attached images, kept beside dataList so the add cell can be hidden once it reaches
     * uploadMaxCount; with the cap of 9, the ninth image leaves no add cell.
     */
    private int uploadFileCount = 0;
    private int uploadMaxCount = 9;
    /**
     * Remote paths returned by the upload worker; written on the MyThread thread and read by
     * submitService after mHandler hands control back.
     */
    private List<String> netPaths;
    /**
     * Blocks a second submit while an upload or the applyService request is in flight; set true
     * again on failure or on the submit reply.
     */
    private boolean canAdd = true;
    /**
     * Holds the date-time picker's first callback argument, sent as orderBookingTime; stays "" if
     * no time is picked.
     */
    private String orderTime = "";

    /**
     * Created on the main thread, so handleMessage runs there and can touch views and dataList
     * after the worker finishes. what 1 means fewer files came back than were attached: it hides
     * the dialog, re-enables submit and restores the add cell the worker removed; any other value
     * goes on to submitService.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                dismissProgressDialog();
                canAdd = true;
                if (!dataList.contains("000000")) {
                    dataList.add("000000");
                }
                showShortToast("上传失败");
                return;
            }
            submitService();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_service);
        // Must follow setContentView, since initView looks up every view by id.
        initView();

    }

    //初始化布局控件
    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("服务发布");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_type).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_xq).setOnClickListener(this);
        $LinearLayout(R.id.ll_selector_building).setOnClickListener(this);
        $LinearLayout(R.id.ll_room_code).setOnClickListener(this);
        $LinearLayout(R.id.ll_owner).setOnClickListener(this);

        ll_choose_time = $LinearLayout(R.id.ll_choose_time);
        tv_order_time = $TextView(R.id.tv_order_time);
        tv_order_time.setOnClickListener(this);

        tv_type = $TextView(R.id.tv_type);
        tv_xq = $TextView(R.id.tv_xq);
        // When the user already has an estate, it is shown as chosen and its buildings are fetched
        // at once, so the building picker works without opening the estate picker first.
        if (!TextUtils.isEmpty(APPCache.user.getXqId())) {
            tv_xq.setText(APPCache.user.getXqName());
            tv_xq.setTextColor(getResources().getColor(R.color.black_de));
            chooseXqId = APPCache.user.getXqId();
            getBuilding(chooseXqId);
        }
        tv_building = $TextView(R.id.tv_building);
        tv_room_code = $TextView(R.id.tv_room_code);
        tv_woner = $TextView(R.id.tv_woner);
        et_contacts = $EditText(R.id.et_contacts);
        et_phone = $EditText(R.id.et_phone);
        et_content = $EditText(R.id.et_content);
        gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
        // The list starts with only the "000000" entry, which the adapter shows as the add-image
        // cell.
        dataList = new ArrayList<String>();
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(AddServiceActivity.this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
        // Both lookups start here; every reply calls dismissProgressDialog, whichever lookup it
        // belongs to.
        getServiceItem();
        getXqList();
        btn_ok = $Button(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        paramsSubmitService = HttpClientUtils.getBaseRequestParams(this);
    }

    //获取所有的服务项
    private void getServiceItem() {
        // The dialog shown here is dismissed by onTextSuccess or onTextFailure.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        HttpClientUtils.newClient().post("https://api.property-service.example/rest/wy/sr/getSrItemCode", params, new TextHandler(GET_SERVICE_ITEM_CODE, AddServiceActivity.this));
    }

    //网络请求错误
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        // Handles every failed request alike, whatever its code: besides hiding the dialog it
        // re-enables submit and puts back the "000000" entry, since after the worker ran dataList
        // no longer holds it.
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        canAdd = true;
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        showShortToast("加载失败");
    }

    //提交服务任务单
    public void submitService() {
        // Keeps canAdd false until the SUBMIT_SERVICE_CODE reply or a failure arrives.
        canAdd = false;
        paramsSubmitService.put("tokenId", APPCache.user.getTokenId());
        paramsSubmitService.put("xqId", chooseXqId);
        paramsSubmitService.put("roomId", roomId);
        paramsSubmitService.put("custId", custId);
        paramsSubmitService.put("custName", et_contacts.getText().toString());
        paramsSubmitService.put("custMobile", et_phone.getText().toString());
        paramsSubmitService.put("reqMsg", et_content.getText().toString());
        paramsSubmitService.put("orderBookingTime", orderTime);
        // Removing the key when there are no uploaded paths matters because paramsSubmitService is
        // reused: without it a list from an earlier attempt would be sent again.
        if (netPaths != null && netPaths.size() > 0) {
            paramsSubmitService.put("reqPicUrlList", JsonList.toJsonList(netPaths));
        } else {
            paramsSubmitService.remove("reqPicUrlList");
        }

        L.d("paramsSubmitService", paramsSubmitService.toString());

        HttpClientUtils.newClient().post("https://api.property-service.example/rest/wy/sr/applyService", paramsSubmitService, new TextHandler(SUBMIT_SERVICE_CODE, AddServiceActivity.this));

    }

    //通过房号获取业主信息
    private void getHouseholderList(String roomId) {
        // The reply fills mOwnerList, which the owner picker reads later.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        // The room id travels as simpleParam; getBuilding sends the estate id under the same key.
        params.put("simpleParam", roomId);
        HttpClientUtils.newClient().post("https://api.property-service.example/rest/wy/sr/getRoomCust", params, new TextHandler(GET_OWNER_CODE, AddServiceActivity.this));
    }

    //获取所有小区列表
    private void getXqList() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        HttpClientUtils.newClient().post("https://api.property-service.example/rest/wy/user/getMgrXqList", params, new TextHandler(GET_XQ_LIST_COSE, AddServiceActivity.this));
    }

    //获取小区下所有楼栋
    public void getBuilding(String xqId) {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", xqId);
        HttpClientUtils.newClient().post("https://api.property-service.example/rest/wy/pub/getXqRoomList",
                params, new TextHandler(GET_BUILDING_LIST_CODE, AddServiceActivity.this));
    }

    //网络请求返回成功
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        // Each branch parses the body into a ResultList of the expected type; resultCode 1 stores
        // the list, -3 sends an ACTION_LINKLIST broadcast with tab "close", and any other code
        // shows the server's resultMsg.
        Gson gson = new Gson();
        switch (requestCode) {
            //获取小区列表
            case GET_XQ_LIST_COSE:
                ResultList<Xq> resultXq = gson.fromJson(responseString,
                        new TypeToken<ResultList<Xq>>() {
                        }.getType());
                if (resultXq.getResultCode() == 1) {
                    mXqList = resultXq.getResultList();
                } else if (resultXq.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(resultXq.getResultMsg());
                }
                break;
            //获取楼栋列表
            case GET_BUILDING_LIST_CODE:
                ResultList<Building> resultBuilding = gson.fromJson(responseString,
                        new TypeToken<ResultList<Building>>() {
                        }.getType());
                if (resultBuilding.getResultCode() == 1) {
                    mBuildingList = resultBuilding.getResultList();
                } else if (resultBuilding.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(resultBuilding.getResultMsg());
                }
                break;
            //获取服务项目列表
            case GET_SERVICE_ITEM_CODE:
                ResultList<ServiceItem> resultService = gson.fromJson(responseString,
                        new TypeToken<ResultList<ServiceItem>>() {
                        }.getType());
                if (resultService.getResultCode() == 1) {
                    serviceList = resultService.getResultList();
                } else if (resultService.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(resultService.getResultMsg());
                }
                break;
            //获取房间下业主列表
            case GET_OWNER_CODE:
                ResultList<Owner> resultOwner = gson.fromJson(responseString,
                        new TypeToken<ResultList<Owner>>() {
                        }.getType());
                // Unlike the other branches, the result code is not checked here; the parsed list
                // is stored as is, and the null and empty check in onClick guards the owner
                // picker.
                mOwnerList = resultOwner.getResultList();
                break;
            //服务发布
            case SUBMIT_SERVICE_CODE:
                // Submit is re-enabled and the add cell restored before the result is read, so an
                // error reply leaves the form ready for another try.
                canAdd = true;
                if (!dataList.contains("000000")) {
                    dataList.add("000000");
                }
                ResultList<?> resultSubmit = gson.fromJson(responseString,
                        new TypeToken<ResultList<?>>() {
                        }.getType());
                if (resultSubmit.getResultCode() == 1) {
                    showShortToast("发布成功！");
                    // RESULT_OK tells the calling screen a request was filed before this one
                    // closes.
                    setResult(RESULT_OK);
                    finish();

                } else if (resultSubmit.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(resultSubmit.getResultMsg());
                }
                break;
        }
    }

    //弹窗选择小区
    private void showChoosePopupWindow(String currentKey, List<Xq> chooseList) {
        // The popup's key is the xq id and its value the estate name, as built by
        // changeSelectorInfo.
        PopupSelectWindow.showItem(this, changeSelectorInfo(chooseList), new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String key, String value, int index) {
                chooseXqId = key;
                // Only a changed name clears building, room, owner and contact fields and the
                // roomId and custId picks; picking the same estate keeps them. Buildings are
                // re-fetched either way.
                if (!value.equals(tv_xq.getText().toString().trim())) {
                    tv_xq.setText(value);
                    roomId = "";
                    custId = "";
                    tv_xq.setTextColor(getResources().getColor(R.color.black_de));
                    tv_building.setText("请选择");
                    tv_building.setTextColor(getResources().getColor(R.color.hint_text));
                    tv_room_code.setText("请选择");
                    tv_room_code.setTextColor(getResources().getColor(R.color.hint_text));
                    tv_woner.setText("请选择");
                    tv_woner.setTextColor(getResources().getColor(R.color.hint_text));
                    et_contacts.setText("");
                    et_phone.setText("");
                }
                showProgressDialog("");
                getBuilding(key);
            }


        });

    }

    //弹窗选择楼栋
    private void showChooseBuildingPopupWindow(String currentKey, List<Building> chooseList) {
        PopupSelectWindow.showItem(this, changeBuidlingSelectorInfo(chooseList), new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String key, String value, int index) {
                // Same reset rule one level down: a new building name clears room, owner and
                // contacts.
                if (!value.equals(tv_building.getText().toString().trim())) {
                    tv_building.setText(value);
                    roomId = "";
                    custId = "";
                    tv_building.setTextColor(getResources().getColor(R.color.black_de));
                    tv_room_code.setText("请选择");
                    tv_room_code.setTextColor(getResources().getColor(R.color.hint_text));
                    tv_woner.setText("请选择");
                    tv_woner.setTextColor(getResources().getColor(R.color.hint_text));
                    et_contacts.setText("");
                    et_phone.setText("");
                }
                // index is the position in the popup, which matches mBuildingList because
                // changeBuidlingSelectorInfo keeps list order; rooms come from that building with
                // no network call.
                mRoomList = mBuildingList.get(index).getListOfRoom();

            }


        });
    }

    //弹窗选择服务任务单项目
    private void showChooseServicePopupWindow(String currentKey, List<ServiceItem> chooseList) {
        PopupSelectWindow.showItem(this, changeServiceSelectorInfo(chooseList), new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String key, String value, int index) {
                tv_type.setText(value);
                tv_type.setTextColor(getResources().getColor(R.color.black_de));
                // The chosen item's srItemId, the key built by changeServiceSelectorInfo, goes
                // straight into the reused submit params rather than a field.
                paramsSubmitService.put("srItemCode", key);
                // Only the "PersonalRepair" item shows the booking time row; any other item hides
                // it.
                if ("PersonalRepair".equals(key)) {
                    ll_choose_time.setVisibility(View.VISIBLE);
                } else {
                    ll_choose_time.setVisibility(View.GONE);
                }
            }


        });
    }

    //弹窗选择房间号
    private void showChooseRoomPopupWindow(String currentKey, List<Room> chooseList) {
        PopupSelectWindow.showItem(this, changeRoomSelectorInfo(chooseList), new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String key, String value, int index) {
                if (!value.equals(tv_room_code.getText().toString().trim())) {
                    tv_room_code.setText(value);
                    custId = "";
                    tv_room_code.setTextColor(getResources().getColor(R.color.black_de));
                    tv_woner.setText("请选择");
                    tv_woner.setTextColor(getResources().getColor(R.color.hint_text));
                    et_contacts.setText("");
                    et_phone.setText("");
                }
                // roomId is set even when the same room is picked again, and owners are fetched
                // anew each time.
                roomId = key;
                getHouseholderList(key);
            }


        });
    }

    //弹窗选择业主
    private void showChooseOwnerPopupWindow(String currentKey, List<Owner> chooseList) {
        PopupSelectWindow.showItem(this, changeOwnerSelectorInfo(chooseList), new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String key, String value, int index) {
                tv_woner.setText(value);
                tv_woner.setTextColor(getResources().getColor(R.color.black_de));
                // index matches mOwnerList because changeOwnerSelectorInfo keeps order; the
                // owner's name and mobile prefill the editable contact fields, which the user can
                // still change before submit.
                Owner mOwner = mOwnerList.get(index);
                et_contacts.setText(mOwner.getCustName());
                et_phone.setText(mOwner.getMobile());
                custId = key;
            }
        });
    }

    //封装业主list集合
    private List<SelectorInfo> changeOwnerSelectorInfo(List<Owner> chooseList) {
        // Each change...SelectorInfo method maps entries one to one, in order, to SelectorInfo id
        // and name pairs; the pickers rely on that order to look entries up again by index. An
        // empty list gives an empty result.
        List<SelectorInfo> selectorInfoList = new ArrayList<SelectorInfo>();
        for (int i = 0; i < chooseList.size(); i++) {
            SelectorInfo selectorInfo = new SelectorInfo();
            selectorInfo.setId(chooseList.get(i).getCustId());
            selectorInfo.setName(chooseList.get(i).getCustName());
            selectorInfoList.add(selectorInfo);
        }
        return selectorInfoList;
    }

    //封装房间号list集合
    private List<SelectorInfo> changeRoomSelectorInfo(List<Room> chooseList) {
        List<SelectorInfo> selectorInfoList = new ArrayList<SelectorInfo>();
        for (int i = 0; i < chooseList.size(); i++) {
            SelectorInfo selectorInfo = new SelectorInfo();
            selectorInfo.setId(chooseList.get(i).getRoomId());
            selectorInfo.setName(chooseList.get(i).getRoomCode());
            selectorInfoList.add(selectorInfo);
        }
        return selectorInfoList;
    }

    //封装服务任务项目list集合
    private List<SelectorInfo> changeServiceSelectorInfo(List<ServiceItem> chooseList) {
        List<SelectorInfo> selectorInfoList = new ArrayList<SelectorInfo>();
        for (int i = 0; i < chooseList.size(); i++) {
            SelectorInfo selectorInfo = new SelectorInfo();
            selectorInfo.setId(chooseList.get(i).getSrItemId());
            selectorInfo.setName(chooseList.get(i).getItemName());
            selectorInfoList.add(selectorInfo);
        }
        return selectorInfoList;
    }

    //封装小区list集合
    private List<SelectorInfo> changeSelectorInfo(List<Xq> chooseList) {
        List<SelectorInfo> selectorInfoList = new ArrayList<SelectorInfo>();
        for (int i = 0; i < chooseList.size(); i++) {
            SelectorInfo selectorInfo = new SelectorInfo();
            selectorInfo.setId(chooseList.get(i).getXqId());
            selectorInfo.setName(chooseList.get(i).getXqName());
            selectorInfoList.add(selectorInfo);
        }
        return selectorInfoList;
    }

    //封装楼栋list集合
    private List<SelectorInfo> changeBuidlingSelectorInfo(List<Building> chooseList) {
        List<SelectorInfo> selectorInfoList = new ArrayList<SelectorInfo>();
        for (int i = 0; i < chooseList.size(); i++) {
            SelectorInfo selectorInfo = new SelectorInfo();
            selectorInfo.setId(chooseList.get(i).getUnitId());
            selectorInfo.setName(chooseList.get(i).getBdUnitName());
            selectorInfoList.add(selectorInfo);
        }
        return selectorInfoList;
    }

    @Override
    public void onClick(View v) {
        // Labels are read up front because the pickers and submit compare them with "请选择", the
        // text shown while a step is unset, to decide whether an earlier step has been done.
        String xqName = tv_xq.getText().toString();
        String buidlingName = tv_building.getText().toString();
        String roomName = tv_room_code.getText().toString();
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_select_type://选择服务
                if (serviceList != null && serviceList.size() > 0) {
                    showChooseServicePopupWindow("", serviceList);
                } else {
                    showShortToast("暂无可选择服务项");
                }

                break;
            case R.id.ll_select_xq://选择小区
                if (mXqList != null && mXqList.size() > 0) {
                    showChoosePopupWindow("", mXqList);
                } else {
                    showShortToast("暂无可选择小区");
                }


                break;
            case R.id.ll_selector_building://选择楼栋
                // The building picker needs an estate chosen and its buildings loaded; the two
                // missing cases give different toasts.
                if (!TextUtils.isEmpty(xqName) && !"请选择".equals(xqName)) {
                    if (mBuildingList != null && mBuildingList.size() > 0) {
                        showChooseBuildingPopupWindow("", mBuildingList);
                    } else {
                        showShortToast("暂无可选择楼栋单元");
                    }
                } else {
                    showShortToast("请先选择服务项目");
                }
                break;
            case R.id.ll_room_code://选择房号
                if (!TextUtils.isEmpty(buidlingName) && !"请选择".equals(buidlingName)) {
                    if (mRoomList != null && mRoomList.size() > 0) {
                        showChooseRoomPopupWindow("", mRoomList);
                    } else {
                        showShortToast("暂无可选择房号");
                    }

                } else {
                    showShortToast("请先选择楼栋单元");
                }

                break;
            case R.id.ll_owner://选择业主
                if (!TextUtils.isEmpty(roomName) && !"请选择".equals(roomName)) {
                    if (mOwnerList != null && mOwnerList.size() > 0) {
                        showChooseOwnerPopupWindow("", mOwnerList);
                    } else {
                        showShortToast("暂无可选择业主");
                    }

                } else {
                    showShortToast("请先选择房号");
                }

                break;
            case R.id.tv_order_time://选择服务时间
                // The picker opens at the currently shown time, or with "" when none is set.
                String time = tv_order_time.getText().toString().trim();
                String initStartDateTime = "";
                if (!TextUtils.isEmpty(time) && !"请选择".equals(time)) {
                    initStartDateTime = time;
                }
                DateTimePickDialogUtils data = new DateTimePickDialogUtils(this, initStartDateTime);
                data.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
                    @Override
                    public void getTime(String time, String time1) {
                        // The second argument is shown and the first is kept for submission.
                        tv_order_time.setText(time1);
                        orderTime = time;
                    }
                });
                break;
            case R.id.btn_ok:
                // With canAdd false the tap is ignored with no message.
                if (canAdd) {
                    String serviceItem = tv_type.getText().toString();
                    String contacts = et_contacts.getText().toString();
                    String phone = et_phone.getText().toString();
                    String desc = et_content.getText().toString();
                    // Checks run in order: service type label, estate label, then a non-blank
                    // description; contacts and phone are not required.
                    if (!TextUtils.isEmpty(serviceItem) && !"请选择".equals(serviceItem)) {
                        if (!TextUtils.isEmpty(xqName) && !"请选择".equals(xqName)) {

                            if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
                                showProgressDialog("", false);
                                // Uploading runs off the main thread; no other tap can be handled
                                // between starting it and clearing canAdd, since both lines run on
                                // the main thread.
                                new MyThread().start();
                                canAdd = false;
                            } else {
                                showShortToast("请输入具体内容");

                            }

                        } else {
                            showShortToast("请选择服务项目");

                        }


                    } else {
                        showShortToast("请选择服务类型");

                    }
                }
                break;
        }
    }

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

    }

    //上传图片后提交服务单
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
        @Override
        public void run() {
            // Runs the image upload off the main thread and reports to mHandler with message 1 on
            // a short result or 0 otherwise; it touches dataList and netPaths, which the main
            // thread also uses.
            super.run();
            // The "000000" entry is dropped first so only real paths are uploaded; the handler or
            // a reply puts it back.
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            // The returned remote paths are kept in netPaths for submitService and counted against
            // the attached files below.
            netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[0]);
            // A shorter result means some upload did not produce a path: e.g. 3 images with 2
            // paths back sends 1. With no images dataList is empty, so no result can be shorter
            // and the form is submitted.
            if (netPaths.size() < dataList.size()) {
                mHandler.sendEmptyMessage(1);
                return;
            }
            // Message 0 leads mHandler to call submitService on the main thread.
            mHandler.sendEmptyMessage(0);

        }

        @Override
        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

        }

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {

        }

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        // The add cell opens the picture dialog only below uploadMaxCount; at the cap a tap on it
        // does nothing. A real image opens the preview screen with the whole list and the tapped
        // position, answered under 1011.
        if ("000000".equals(img) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        } else if (!"000000".equals(img)) {
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        String img = (String) parent.getItemAtPosition(position);
        if (!"000000".equals(img)) {
            // position indexes dataList directly since the adapter was built on it; after a
            // removal the count is below the cap, so the add cell is put back.
            dataList.remove(position);
            uploadFileCount = uploadFileCount - 1;
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);

        }
        // Returning true consumes the long press so onItemClick does not also fire.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies change anything. Code 10 replaces the list with a multi-select
        // result, 200 adds one picked or captured image, and 1011 takes the list back from the
        // preview screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    if (data != null) {
                        ArrayList<String> list = data.getStringArrayListExtra("select_result");
                        if (list != null && !list.isEmpty()) {
                            loadAdpater(list);
                        }
                    }
                    break;
                case 200:
                    // mImagePath is the fallback when the reply carries no data URI or its path
                    // cannot be resolved.
                    String imagePath = mImagePath;
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        // A null cursor for the "_data" column swaps in the URI from
                        // APPUtils.getUri; an open cursor is closed at once.
                        Cursor cursor = getContentResolver().query(uri,
                                new String[]{"_data"}, null, null,
                                null);
                        if (cursor == null) {
                            uri = APPUtils.getUri(this, data);
                        } else {
                            cursor.close();
                        }
                        // 获取到path
                        imagePath = APPUtils.getFilePathByFileUri(this, uri);
                        if (imagePath == null || "".equals(imagePath)) {
                            imagePath = mImagePath;
                        }
                    }
                    // The new image goes at the end and the "000000" entry is dropped, to be
                    // re-added below only if the count is still under the cap.
                    uploadFileCount = uploadFileCount + 1;
                    dataList.add(imagePath);
                    if (dataList.contains("000000")) {
                        dataList.remove("000000");
                    }
                    break;
                case 1011:
                    if (data != null) {
                        dataList.clear();
                        List<String> mList = (List<String>) data
                                .getStringArrayListExtra("imgUrl");
                        if (mList != null) {
                            dataList.addAll(mList);
                        }
                        // The count is taken from the returned list's size.
                        uploadFileCount = dataList.size();
                    }
                    break;
            }
            // Shared tail: the add cell comes back only while under the cap, e.g. after code 200
            // raises the count from 8 to 9 no "000000" entry is added; the adapter is then
            // refreshed with the list.
            if (!dataList.contains("000000")) {
                if (uploadFileCount < uploadMaxCount) {
                    dataList.add("000000");
                }

            }

            imageAdapter.update(dataList);
        }
    }

    private void loadAdpater(ArrayList<String> paths) {
        // Replaces dataList's contents with the selected paths minus the "000000" entry;
        // onActivityResult adds the add cell back when under the cap and refreshes the adapter.
        uploadFileCount = paths.size();
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
        if (paths.contains("000000")) {
            paths.remove("000000");
        }
        dataList.addAll(paths);

    }

}
