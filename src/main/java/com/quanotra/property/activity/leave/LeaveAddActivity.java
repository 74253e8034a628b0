/*
 * Lets a user fill in and submit a leave request, either new or edited from an existing one, made
 * of one or more leave rows plus a reason, optional pictures and optional people. Start-up loads
 * the leave types and, when an existing request id is passed in, that request's details, and all
 * server replies come back through onTextSuccess or onTextFailure by request code. On submit,
 * onClick checks every row, MyThread uploads local pictures and keeps remote URLs, and mHandler
 * then calls leaveSubmit on the main thread. The picture grid shares dataList with the base
 * activity, where the "000000" entry is the add-picture tile kept at the end while fewer than
 * uploadMaxCount pictures are present.
 */
package com.quanotra.property.activity.leave;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.UpImageShowActivity;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.entity.DictItem;
import com.quanotra.property.entity.LeaveCollect;
import com.quanotra.property.entity.LeaveInfo;
import com.quanotra.property.entity.MyTime;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.popupselect.PopupSelectTimeWindow;
import com.quanotra.property.framework.popupselect.PopupSelectWindow;
import com.quanotra.property.framework.popupselect.SelectorInfo;
import com.quanotra.property.framework.view.GridViewViewForScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.DateTimePickDialogUtils;
import com.quanotra.property.util.JsonList;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.L;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * @类说明:新增请假申请
 */
public class LeaveAddActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {

    /**
     * Request codes passed to TextHandler so onTextSuccess and onTextFailure can tell which of the
     * three posts answered.
     */
    private static final int LEAVE_DOLEAVE_CODE = 1;
    private static final int GET_LEAVE_TYPE_CODE = 0;
    private static final int GET_LEAVE_INFO_CODE = 2;
    private String endTime;
    private String startTime;
    private String typeLeave;
    /**
     * Counts chosen pictures, not counting the add tile; onItemClick and the re-add step in
     * onActivityResult compare it to uploadMaxCount.
     */
    private int uploadFileCount = 0;//已上传的文件个数
    /**
     * With 9 as the limit, the add tile is not put back once the ninth picture is added, so the
     * grid shows only pictures.
     */
    private int uploadMaxCount = 9;//可上传的最大文件个数
    private int type = 0;
    /**
     * Sum of the day counts of the rows checked during a submit; 7 or more needs a handover
     * person.
     */
    private double dateNum;
    private LeaveAdapter mLeaveAdapter;
    /**
     * Set from the launching intent; when present the screen edits that request, loads its details
     * and submits with optionType MODIFY.
     */
    private String qjId;//请假ID
    private String bizEntityId;
    /**
     * Leave types from the dictionary request; stays null until that request succeeds, which makes
     * the type picker do nothing.
     */
    private List<DictItem> typeList;
    /**
     * One LeaveInfo per leave row shown by LeaveAdapter and sent as qjDetailList; adapter
     * callbacks edit these objects in place.
     */
    private List<LeaveInfo> mLeaveList;
    /**
     * Remote picture URLs for the submit, built by MyThread from URLs already in dataList plus the
     * ones returned by the upload.
     */
    private List<String> netPaths;
    private TextView tv_title_ringht;
    /**
     * Handover person picked through CHOOSE_PERSON_REQUEST_CODE; sent as handedUser and required
     * when the total is 7 days or more.
     */
    private Staff chooseStaff;
    protected static final int CHOOSE_PERSON_REQUEST_CODE = 10000;
    private TextView tv_inside_name;
    private ImageView iv_inside_head;
    private LinearLayout ll_inside_person;
    /**
     * Approver picked only after the server rejects a submit with result -1 and otherMsg "10001";
     * once set it is sent as approveUser.
     */
    private Staff chooseProcessStaff;
    /**
     * Builds the layout, then initView wires the views and starts the network loads.
     */
    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_leave_main);
        initView();
    }


    private void initView() {
        //获取Intent
        Intent intent = getIntent();
        // Both extras may be absent for a new request; bizEntityId is only sent in MODIFY mode.
        qjId = intent.getStringExtra("qjId");
        bizEntityId = intent.getStringExtra("bizEntityId");
        //左上角返回按钮
        ((TextView) findViewById(R.id.id_title_center)).setText("申请请假");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $TextView(R.id.tv_cancel_explain).setVisibility(View.GONE);
        RelativeLayout id_title_left = $RelativeLayout(R.id.id_title_left);
        id_title_left.setVisibility(View.VISIBLE);
        id_title_left.setOnClickListener(this);
        //展示图片群
        GridViewViewForScrollView mGv_imagelist = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);
        // The grid starts with only the add tile, so the first tap opens the picture dialog.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        mGv_imagelist.setAdapter(imageAdapter);
        mGv_imagelist.setOnItemClickListener(this);
        mGv_imagelist.setOnItemLongClickListener(this);
        //提交按钮
        Button btn_submit = $Button(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        //lv展示
        mLeaveList = new ArrayList<>();
        // In edit mode the list starts empty and is filled from the server reply; a new request
        // starts with one blank row to fill in.
        if (!TextUtils.isEmpty(qjId)) {
            //重新请假
            getLeaveInfo();
        }else{
            mLeaveList.add(new LeaveInfo());
        }
        mLeaveAdapter = new LeaveAdapter();
        $ListView(R.id.lv_leave_item).setAdapter(mLeaveAdapter);

        $TextView(R.id.tv_add_leave).setOnClickListener(this);

        //工作交接人
        ll_inside_person = $LinearLayout(R.id.ll_inside_person);
        iv_inside_head = $ImageView(R.id.iv_inside_head);
        tv_inside_name = $TextView(R.id.tv_inside_name);
        LinearLayout ll_person_choose = $LinearLayout(R.id.ll_person_choose);
        // Opens the staff chooser; the chosen person comes back in onActivityResult as the
        // handover person.
        ll_person_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LeaveAddActivity.this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent, CHOOSE_PERSON_REQUEST_CODE);
            }
        });
        //获取请假类型
        getType();
    }

    /***
     * 获取请假详情
     */
    private void getLeaveInfo() {
        // Asks for the saved request by qjId with queryType QJ; the reply fills the reason,
        // pictures and rows in the GET_LEAVE_INFO_CODE branch.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("qjId", qjId);
        jp.put("queryType", "QJ");
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://api.example/rest/wy/clock/leave/getLeaveInfo", params, new TextHandler(GET_LEAVE_INFO_CODE, this));
    }


    /**
     * 请假申请网络请求
     */
    public void leaveSubmit() {
        // Must run after MyThread has set netPaths, since the picture list is read from it, and is
        // called only from mHandler and the approver-choice result.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        if(chooseProcessStaff!=null){
            params.put("approveUser", chooseProcessStaff.getStaffId());//审核人id
            params.put("approveUserName", chooseProcessStaff.getStaffName());
        }
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("qjReason", $EditText(R.id.et_reason).getText().toString().trim());
        // No qjId means a new request (ADD); otherwise the existing qjId and bizEntityId are sent
        // with MODIFY.
        if (TextUtils.isEmpty(qjId)) {
            params.put("optionType", "ADD");
        } else {
            params.put("qjId", qjId);
            params.put("optionType", "MODIFY");
            params.put("bizEntityId", bizEntityId);
        }
        if (chooseStaff != null) {
            //交接人
            params.put("handedUser", chooseStaff.getStaffId());
        }
        // Each row becomes one JSON object with type code, begin, end and day text; rows are sent
        // in list order without further checks here.
        JSONArray ja = new JSONArray();
        for (int i = 0; i < mLeaveList.size(); i++) {
            JsonParam jp = new JsonParam();
            LeaveInfo leaveInfo = mLeaveList.get(i);
            jp.put("qjType", leaveInfo.getQjType());
            jp.put("qjBeginDate", leaveInfo.getQjBeginDate());
            jp.put("qjEndDate", leaveInfo.getQjEndDate());
            jp.put("qjDays", leaveInfo.getQjDays());
            ja.put(jp);
        }

        // The picture list is left out entirely when no picture URLs exist, rather than sent
        // empty.
        if (netPaths != null && netPaths.size() > 0) {
            params.put("picUrlList", JsonList.toJsonList(netPaths));
        }
        params.put("qjDetailList", ja);
        HttpClientUtils.newClient().post("https://api.example/rest/wy/clock/leave/doLeave", params, new TextHandler(LEAVE_DOLEAVE_CODE, this));
    }

    /**
     * 获取类型
     */
    public void getType() {
        // Loads the dictionary entries of type QingJiaType, which become typeList in
        // onTextSuccess.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("DictType", "QingJiaType");
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://api.example/rest/wy/pub/getDictItemList", params, new TextHandler(GET_LEAVE_TYPE_CODE, this));
    }

    /**
     * 进行弹窗方法调用
     */
    private void showChoosePopupWindow(final int position) {
        // A null typeList, such as before the type reply arrives or after it fails, gives no
        // feedback; an empty list shows a toast instead.
        if (typeList != null) {
            if (typeList.size() > 0) {
                PopupSelectWindow.showItem(this, changeSelectorInfo(typeList), new PopupSelectWindow.OnSelectItemListener() {
                    @Override
                    public void selectedData(String key, String value, int position1) {
                        // Uses the row index captured from the adapter, not position1 from the
                        // popup; the picked code goes to qjType and the label to qjTypeName.
                        LeaveInfo leaveInfo = mLeaveList.get(position);
                        leaveInfo.setQjType(key);
                        leaveInfo.setQjTypeName(value);
                        mLeaveList.set(position, leaveInfo);
                        mLeaveAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                showShortToast("无内容");
            }
        }
    }

    /**
     * 把需要展示在弹窗上的数据转换成符合要求的数据
     *
     * @param chooseList
     * @return
     */
    private List<SelectorInfo> changeSelectorInfo(List<DictItem> chooseList) {
        // Maps each DictItem code to the selector id and its name to the selector label, keeping
        // order; an empty input gives an empty list.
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
     * The add tile is restored first for every reply, because MyThread removes it before uploading
     * and a failed submit must leave the grid usable.
     */
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        L.d("TAG", responseString);
        dismissProgressDialog();
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        Gson gson = new Gson();
        switch (requestCode) {
            case GET_LEAVE_TYPE_CODE:
                //获取请假类型
                dismissProgressDialog();
                ResultList<DictItem> resultType = gson.fromJson(responseString, new TypeToken<ResultList<DictItem>>() {
                }.getType());
                // Result 1 is success; -3 sends an ACTION_LINKLIST broadcast with tab close and
                // leaves the screen; any other code shows the server message.
                if (resultType.getResultCode() == 1) {
                    typeList = resultType.getResultList();
                } else if (resultType.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultType.getResultMsg());
                }
                break;
            case LEAVE_DOLEAVE_CODE:
                //申请请假
                dismissProgressDialog();
                ResultList result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
                }.getType());
                if (result.getResultCode() == 1) {
                    showShortToast("提交成功");
                    // RESULT_OK tells the caller the request was saved before this screen closes.
                    setResult(RESULT_OK);
                    finish();
                } else if (result.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    // A -1 reply with otherMsg "10001" opens the staff chooser with request 5000;
                    // the person chosen there triggers a new submit that carries approveUser.
                    if(-1 == result.getResultCode()){
                        if("10001".equals(result.getOtherMsg())){
                            Intent intent = new Intent(this, ApproveStaffChooseActivity.class);
                            startActivityForResult(intent, 5000);
                            showShortToast(result.getResultMsg());
                        }else{
                            showShortToast(result.getResultMsg());
                        }
                    }else{
                        showShortToast(result.getResultMsg());
                    }

                }

                break;
            case GET_LEAVE_INFO_CODE:
                //获取请假详情
                dismissProgressDialog();
                ResultList<LeaveCollect> resultInfo = gson.fromJson(responseString, new TypeToken<ResultList<LeaveCollect>>() {
                }.getType());
                if (resultInfo.getResultCode() == 1) {
                    LeaveCollect leaveInfo = resultInfo.getResultEntity();
                    $EditText(R.id.et_reason).setText(leaveInfo.getRemark());
                    // Server picture URLs are put before the add tile so the tile stays last.
                    if (dataList.contains("000000")) {
                        dataList.remove("000000");
                    }
                    dataList.addAll(leaveInfo.getPicUrlList());
                    dataList.add("000000");
                    imageAdapter.notifyDataSetChanged();

                    // Server rows are appended to the list, which starts empty in edit mode.
                    mLeaveList.addAll(leaveInfo.getQjDetailList());
                    mLeaveAdapter.notifyDataSetChanged();
                } else if (resultInfo.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultInfo.getResultMsg());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示日期
     */
    private void showChooseTimePopupWindow(final int type, final int position) {

        // Builds the text "yyyy-MM-dd HH:mm" from the picked month, day, half-day label and hour,
        // using the current year, and stores it as the row's begin time when type is 1, else its
        // end time.
        PopupSelectTimeWindow timePopu = new PopupSelectTimeWindow();
        timePopu.showItem(this, new PopupSelectTimeWindow.OnSelectTimeListener() {
            @Override
            public void selectedData(MyTime data, String str, String hour, String min) {
                //显示形式为23：00
                Calendar nowCalendar = Calendar.getInstance();
                // For the afternoon label 12 is added and 24 wraps to 0: hour "3" gives 15, hour
                // "12" gives 24 and then "00"; any other label keeps the hour, so "9" gives "09".
                int h = Integer.valueOf(hour);
                if ("下午".equals(str)) {
                    h = Integer.valueOf(hour) + 12;
                    if (h == 24) {
                        h = 0;
                    }
                }
                String s = h < 10 ? "0" + h : String.valueOf(h);
                LeaveInfo leaveInfo = mLeaveList.get(position);
                // The date text is parsed and formatted again through DateTimeHelper so the month
                // and day come out in its fixed format.
                Date dataStr = DateTimeHelper.strToDate(nowCalendar.get(Calendar.YEAR)+"-"+data.getMonth()+"-"+data.getData());
                String dateToStr = DateTimeHelper.dateToStr(dataStr);
                String chooseTime = dateToStr+" "+s + ":" + min;
                if (type == 1) {
                    leaveInfo.setQjBeginDate(chooseTime);
                } else {
                    leaveInfo.setQjEndDate(chooseTime);
                }
                mLeaveList.set(position, leaveInfo);
                mLeaveAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the submit button, the title back area and the add-row text, which are the only
        // views given this listener.
        switch (v.getId()) {
            case R.id.btn_submit:
                //提交按钮,发送网络请求
                String reason = $EditText(R.id.et_reason).getText().toString().trim();
                boolean isPass = true;
                // An empty reason stops the submit before any row is checked.
                if (TextUtils.isEmpty(reason)) {
                    showShortToast("请输入申请理由");
                    return;
                }
                // Reset so a second press does not add to the previous total.
                dateNum = 0;
                for (int i = 0; i < mLeaveList.size(); i++) {
                    LeaveInfo leaveInfo = mLeaveList.get(i);
                    String qjType = leaveInfo.getQjType();
                    String qjBeginDate = leaveInfo.getQjBeginDate();
                    String qjEndDate = leaveInfo.getQjEndDate();
                    String qjDays = leaveInfo.getQjDays();
                    // Rows are checked in order and the first missing field shows its toast and
                    // stops the loop; a day count that does not parse as a number is treated the
                    // same as an empty one.
                    if (TextUtils.isEmpty(qjType)) {
                        showShortToast("请选择请假类型");
                        isPass = false;
                        break;
                    } else if (TextUtils.isEmpty(qjBeginDate)) {
                        showShortToast("请选择开始时间");
                        isPass = false;
                        break;
                    } else if (TextUtils.isEmpty(qjEndDate)) {
                        showShortToast("请选择结束时间");
                        isPass = false;
                        break;
                    } else if (TextUtils.isEmpty(qjDays)) {
                        showShortToast("请填写请假天数");
                        isPass = false;
                        break;
                    }
                    double parseDouble;
                    try {
                        parseDouble = Double.parseDouble(qjDays);
                    } catch (NumberFormatException e) {
                        showShortToast("请填写请假天数");
                        isPass = false;
                        break;
                    }
                    // Fractional days are allowed: rows of 3 and 4.5 add up to 7.5, which needs a
                    // handover person.
                    dateNum += parseDouble;
                }

                if (dateNum >= 7) {
                    if (chooseStaff == null) {
                        showShortToast("7天以上需选择工作交接人");
                        return;
                    }
                }
                // Disables the submit button through the progress dialog, then uploads pictures
                // off the main thread; leaveSubmit follows through mHandler.
                if (isPass) {
                    showProgressDialog($Button(R.id.btn_submit), "", false);
                    new MyThread().start();
                }
                break;
            case R.id.id_title_left:
                //返回按钮
                finish();
                break;
            case R.id.tv_add_leave:
                //增加请假
                mLeaveList.add(new LeaveInfo());
                mLeaveAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * 比较时间大小
     *
     * @param beforTime
     * @param lateTime
     * @return true:后者早于前者
     */
    public Boolean timeThan(String beforTime, String lateTime) {
        // Parses both texts as "yyyy-MM-dd HH:mm:ss" and returns true only when lateTime is
        // earlier: begin at 10:00:00 and end at 09:00:00 on the same day gives true.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date bt = null;
        Date et = null;
        try {
            bt = sdf.parse(beforTime);
            et = sdf.parse(lateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return et.before(bt) ? true : false;
    }

    /**
     * These upload callbacks are empty; upload results are taken from the list that
     * OSSUitls.asyncUploadFiles returns in MyThread.
     */
    @Override
    public void onProgress(PutObjectRequest putObjectRequest, long l, long l1) {

    }

    @Override
    public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {

    }

    /**
     * Restores the add tile removed by MyThread, dismisses the dialog and shows a general failure
     * toast for any of the three requests.
     */
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        dismissProgressDialog();
        showShortToast("请求失败");
    }

    /**
     * Only RESULT_OK replies are handled; the picture cases run first and the grid is refreshed
     * for every such reply, then the person-choice cases run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 10 returns a list of chosen pictures that replaces the grid contents
                // through loadAdpater.
                case 10:
                    if (intent != null) {
                        ArrayList<String> list = intent.getStringArrayListExtra("select_result");
                        if (list != null && !list.isEmpty()) {
                            loadAdpater(list);
                        }
                    }
                    break;
                // Code 200 returns one picture; its file path is looked up from the returned URI,
                // and when no intent data or no path is found the path held in mImagePath is used.
                case 200:
                    String imagePath;
                    if (intent != null && intent.getData() != null) {     //通过相册获取文件
                        Uri uri = intent.getData();
                        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                        if (cursor == null) {
                            imagePath = APPUtils.getFilePathByFileUri(this, APPUtils.getUri(this, intent));
                            if (imagePath == null || "".equals(imagePath)) {
                                imagePath = mImagePath;
                            }
                        } else {
                            cursor.close();
                            imagePath = APPUtils.getFilePathByFileUri(this, uri);
                            if (imagePath == null || "".equals(imagePath)) {
                                imagePath = mImagePath;
                            }
                        }
                    } else {
                        imagePath = mImagePath;
                    }
                    // The add tile is removed here and put back at the end below only if the count
                    // is still under the limit.
                    uploadFileCount += 1;
                    dataList.add(imagePath);
                    if (dataList.contains("000000")) {
                        dataList.remove("000000");
                    }
                    break;
                // Code 1011 comes back from the picture viewer with the list it kept, which
                // replaces dataList and sets the count.
                case 1011:
                    if (intent != null) {
                        dataList.clear();
                        List<String> mList = intent.getStringArrayListExtra("imgUrl");
                        if (mList != null) {
                            dataList.addAll(mList);
                        }
                        uploadFileCount = dataList.size();
                    }
                    break;
                default:
                    break;
            }

            // Keeps the add tile last after any picture change: at 8 pictures adding one makes 9,
            // and 9 < 9 fails, so no tile is added.
            if (!dataList.contains("000000") && uploadFileCount < uploadMaxCount) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
            switch (requestCode) {
                case CHOOSE_PERSON_REQUEST_CODE:
                	if (intent != null) {
                        // The chooser returns the staff member as a Serializable under
                        // choose_staff; the name and icon are shown and the staff is kept as the
                        // handover person.
                        Staff staff = (Staff) intent.getExtras().getSerializable("choose_staff");
                        ImageLoader.getInstance().displayImage(staff.getIcon(), iv_inside_head);
                        tv_inside_name.setText(staff.getStaffName());
                        tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
                        chooseStaff = staff;
                    }
                    break;
                case 5000:
                    if (intent != null) {
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            // Result 5000 only follows a server rejection; a chosen approver
                            // resends the request at once with approveUser filled in.
                            chooseProcessStaff = (Staff) extras.getSerializable("choose_staff");
                            if(chooseProcessStaff!=null){
                            	showProgressDialog("");
                            	leaveSubmit();
                            }
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Replaces the grid with the given paths and sets the count from the list size taken before
     * the add tile is removed from it.
     */
    private void loadAdpater(ArrayList<String> paths) {
        uploadFileCount = paths.size();
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
        if (paths.contains("000000")) {
            paths.remove("000000");
        }
        dataList.addAll(paths);
        List<String> img1 = new ArrayList<>();
        List<String> img2 = new ArrayList<>();
        // Reorders so local paths come first and remote URLs after, each group keeping its order:
        // a remote URL then a local path becomes the local path then the URL.
        for (String url : dataList) {
            if (url.startsWith("http")) {
                img1.add(url);
            } else {
                img2.add(url);
            }
        }
        dataList.clear();
        dataList.addAll(img2);
        dataList.addAll(img1);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the add tile opens the picture dialog while under the limit; any other tap opens
        // the viewer with the whole list, whose result comes back as request 1011.
        String img = (String) parent.getItemAtPosition(position);
        if ("000000".equals(img) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        } else {
            Intent intentImage = new Intent(this, UpImageShowActivity.class);
            intentImage.putStringArrayListExtra("imgUrl", dataList);
            intentImage.putExtra("position", position);
            startActivityForResult(intentImage, 1011);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long-pressing a picture removes it and lowers the count, then makes sure the add tile is
        // present; true is always returned, so the press is consumed even on the tile itself.
        String img = (String) parent.getItemAtPosition(position);
        if (!"000000".equals(img)) {
            dataList.remove(position);
            uploadFileCount -= 1;
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
            return true;
        }
        return true;
    }

    @Override
    public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {

    }

    /**
     * Shows mLeaveList as editable rows, each writing its changes back into its LeaveInfo so the
     * submit reads them from the list.
     */
    class LeaveAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLeaveList.size();
        }

        @Override
        public LeaveInfo getItem(int i) {
            return mLeaveList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses row views through ViewHolder; every listener is set again on each call because
         * recycled views must act on the row now shown.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(LeaveAddActivity.this, R.layout.item_leave_mian_list, null);
                holder.ll_cut = (LinearLayout) view.findViewById(R.id.ll_cut);
                holder.tv_leave_type = (TextView) view.findViewById(R.id.tv_leave_type);
                holder.tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
                holder.tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
                holder.et_leave_day_num = (EditText) view.findViewById(R.id.et_leave_day_num);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The delete control is hidden on the first row, so at least one row stays on screen.
            if (position == 0) {
                holder.ll_cut.setVisibility(View.GONE);
            } else {
                holder.ll_cut.setVisibility(View.VISIBLE);
            }
            final LeaveInfo info = getItem(position);
            if (!TextUtils.isEmpty(info.getQjTypeName())) {
                holder.tv_leave_type.setText(info.getQjTypeName());
                holder.tv_leave_type.setTextColor(getResources().getColor(R.color.black_de));
            } else {
                holder.tv_leave_type.setText("请选择请假类型");
                holder.tv_leave_type.setTextColor(getResources().getColor(R.color.hint_text));
            }

            if (!TextUtils.isEmpty(info.getQjBeginDate())) {
                holder.tv_start_time.setText(info.getQjBeginDate());
                holder.tv_start_time.setTextColor(getResources().getColor(R.color.black_de));
            } else {
                holder.tv_start_time.setText("请选择开始时间");
                holder.tv_start_time.setTextColor(getResources().getColor(R.color.hint_text));
            }

            if (!TextUtils.isEmpty(info.getQjEndDate())) {
                holder.tv_end_time.setText(info.getQjEndDate());
                holder.tv_end_time.setTextColor(getResources().getColor(R.color.black_de));
            } else {
                holder.tv_end_time.setText("请选择结束时间");
                holder.tv_end_time.setTextColor(getResources().getColor(R.color.hint_text));
            }

            holder.ll_cut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by the position captured when this row was drawn, then redraws so
                    // later rows get new positions.
                    mLeaveList.remove(position);
                    mLeaveAdapter.notifyDataSetChanged();
                }
            });
            holder.tv_leave_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChoosePopupWindow(position);
                }
            });
            holder.tv_start_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	// The raw value from the last pick is passed back to the picker so it opens at
                	// that time; the picker reply stores both the shown text and that raw value.
                	String initStartDateTime="";
                	if(!TextUtils.isEmpty(info.getQjBeginDate1())){
               		 initStartDateTime =info.getQjBeginDate1();
               	}
                DateTimePickDialogUtils data = new DateTimePickDialogUtils(LeaveAddActivity.this,initStartDateTime);
                data.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
                    @Override
                    public void getTime(String time,String initTime) {
                        info.setQjBeginDate(time);
                        info.setQjBeginDate1(initTime);
                        mLeaveList.set(position,info);
                        mLeaveAdapter.notifyDataSetChanged();
                    }
                });
                }
            });
            holder.tv_end_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	String initEndDateTime = "";
                	if(!TextUtils.isEmpty(info.getQjEndDate1())){
                 		 initEndDateTime =info.getQjEndDate1();
                 	}
                DateTimePickDialogUtils data = new DateTimePickDialogUtils(LeaveAddActivity.this,initEndDateTime);
                data.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
                    @Override
                    public void getTime(String time ,String initTime) {
                        info.setQjEndDate(time);
                        info.setQjEndDate1(initTime);
                        mLeaveList.set(position, info);
                        mLeaveAdapter.notifyDataSetChanged();
                    }
                });
                }
            });

            // The watcher from the row this view showed before is removed first, so that setText
            // below does not write that old text into the new row.
            if (holder.et_leave_day_num.getTag() instanceof TextWatcher) {
                holder.et_leave_day_num.removeTextChangedListener((TextWatcher) holder.et_leave_day_num.getTag());
            }

            holder.et_leave_day_num.setText(info.getQjDays());
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Writes the day text into the row on every change without redrawing; parsing
                    // waits for submit.
                    LeaveInfo leaveInfo = mLeaveList.get(position);
                    leaveInfo.setQjDays(editable.toString());
                    mLeaveList.set(position, leaveInfo);
                }
            };
            holder.et_leave_day_num.addTextChangedListener(textWatcher);
            // The watcher is kept in the view tag so the next getView on this recycled view can
            // remove it.
            holder.et_leave_day_num.setTag(textWatcher);
            return view;
        }
    }

    /**
     * Holds the child views of one row, stored in the row view's tag to avoid repeated lookups.
     */
    class ViewHolder {
        private LinearLayout ll_cut;
        private TextView tv_leave_type;
        private TextView tv_start_time;
        private TextView tv_end_time;
        private EditText et_leave_day_num;
    }

    /**
     * Background step of the submit: splits the picture list into remote URLs and local files,
     * uploads the local ones and reports to mHandler.
     */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
        @Override
        public void run() {
            super.run();
            // The add tile is removed before the split; replies put it back, and success closes
            // the screen anyway.
            if (dataList.contains("000000")) {
                dataList.remove("000000");

            }

            netPaths = new ArrayList<>();
            List<String> mImg2 = new ArrayList<>();
            for (String url : dataList) {
                if (url.startsWith("http")) {
                    netPaths.add(url);
                } else {
                    mImg2.add(url);
                }
            }

            // The returned list is used at once, so this thread waits for the uploads; fewer URLs
            // than local files counts as failure and sends message 1.
            List<String> imgList = OSSUitls.asyncUploadFiles(this, mImg2, OSSUitls.addressArr[0]);
            if (imgList.size() < mImg2.size()) {
                mHandler.sendEmptyMessage(1);
                return;
            }
            netPaths.addAll(imgList);
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void onProgress(PutObjectRequest putObjectRequest, long l, long l1) {

        }

        @Override
        public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {

        }

        @Override
        public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {

        }

    }

    /**
     * Created on the main thread, so messages from MyThread are handled there: 1 restores the add
     * tile and shows an upload-failure toast, any other value goes on to leaveSubmit.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (!dataList.contains("000000")) {
                    dataList.add("000000");
                }
                dismissProgressDialog();
                showShortToast("上传失败");
                return;
            }
            leaveSubmit();
        }
    };
}
