/*
 * Collects an attendance correction request (a date, clock-in or clock-out type, a reason and up
 * to nine pictures) and posts it to the server, either as a new request or as an edit of an
 * existing one when a "bqId" extra is supplied. Picking a date triggers an attendance lookup whose
 * reply decides whether the day's summary line is shown. On submit, a worker thread uploads local
 * pictures to object storage, then signals mHandler, which sends the form on the main thread.
 * Every server reply comes back through onTextSuccess or onTextFailure, switched on the request
 * code. The shared dataList holds picture paths and URLs plus a "000000" entry that stands for the
 * grid's add-picture cell.
 */
package com.quanotra.property.activity.clock;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.UpImageShowActivity;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.entity.BuQian;
import com.quanotra.property.entity.ClockResult;
import com.quanotra.property.entity.MyTime;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.popupselect.PopupSelectTimeWindow;
import com.quanotra.property.framework.view.GridViewViewForScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.JsonList;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 添加补签申请
 */
@SuppressLint("NewApi")
public class AddRetroactiveActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {

    /**
     * Request codes passed to TextHandler; onTextSuccess switches on them to pick the reply type
     * to parse.
     */
    private static final int GET_CLOCK_HISTORY_CODE = 1;//获取考勤记录
    private static final int BU_QIAN_CODE = 2;
    private static final int GET_BU_QIAN_INFO_CODE = 3;//获取补签详情


    /**
     * Number of pictures the user has added; the add cell is offered only while it stays below
     * uploadMaxCount (9).
     */
    private int uploadFileCount = 0;
    private int uploadMaxCount = 9;
    /**
     * Sent as bqType; defaults to "ClockIn" to match the start-of-work radio button and is
     * switched by that button's listener or by loaded details.
     */
    private String bqType = "ClockIn";
    private TextView tv_time, tv_tv_start_time;
    private EditText et_reason;
    private RadioButton rb_start_work, rb_end_work;
    /**
     * Remote picture URLs built by MyThread (existing URLs plus newly uploaded ones) and read by
     * getRetroactive as picUrlList.
     */
    private List<String> netPaths;
    /**
     * Approver chosen in ApproveStaffChooseActivity; when set, getRetroactive adds approveUser and
     * approveUserName.
     */
    private Staff chooseStaff;
    private ClockResult clock;
    private String bqId;//补签ID，如果是申请则不赋值
    private String chooseTime = "";

    /**
     * Created on the main thread, so handleMessage runs there and can touch views after MyThread
     * finishes. What 1 means the upload failed; any other value sends the form.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                dismissProgressDialog();
                // MyThread removed the add cell before uploading, so it is put back for the user
                // to retry.
                if (!dataList.contains("000000")) {
                    dataList.add("000000");
                }
                showShortToast("上传失败");
                return;
            }
            getRetroactive();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_retroactive);
        initView();
    }

    /**
     * Binds the views, pre-fills from a "clock" extra when present, sets up the picture grid and,
     * when editing, loads the existing request.
     */
    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("申请补签");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        rb_start_work = (RadioButton) findViewById(R.id.rb_start_work);
        rb_end_work = (RadioButton) findViewById(R.id.rb_end_work);
        //上班
        rb_start_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the start-work button has a listener; unchecking it (which happens when the
                // end-work button is picked in the same group) sets "ClockOut".
                if (isChecked) {
                    bqType = "ClockIn";
                } else {
                    bqType = "ClockOut";
                }
            }
        });
        et_reason = $EditText(R.id.et_reason);
        tv_time = $TextView(R.id.tv_time);
        tv_tv_start_time = $TextView(R.id.tv_tv_start_time);
        // A "clock" extra comes from an attendance record the user tapped; without it the summary
        // line is hidden until a date is picked.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            clock = (ClockResult) mBundle.get("clock");
            if (clock != null) {
                tv_tv_start_time.setText(clock.getAttendDate());
                tv_tv_start_time.setTextColor(getResources().getColor(R.color.black_de));
                String clockTime = "";
                if (!TextUtils.isEmpty(clock.getPunchinTime())) {
                    clockTime = clock.getPunchinTime();
                }
                // The punch-out time overrides the punch-in time, so with both present only the
                // punch-out time is shown; with neither it stays empty.
                if (!TextUtils.isEmpty(clock.getPunchoutTime())) {
                    clockTime = clock.getPunchoutTime();
                }
                tv_time.setText(clock.getAttendWeekDay() + " 班次 " + clock.getFinalPunchinTime() + "至" + clock.getFinalPunchoutTime() + "\n打卡记录 " + clockTime);
            } else {
                $TextView(R.id.tv_time).setVisibility(View.GONE);
            }
        } else {
            $TextView(R.id.tv_time).setVisibility(View.GONE);
        }

        $LinearLayout(R.id.ll_start_time).setOnClickListener(this);
        $Button(R.id.btn_submit).setOnClickListener(this);
        GridViewViewForScrollView gv_imagelist = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);
        // The grid starts with only the add cell, so a tap on it opens the picture dialog.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
        // A non-empty bqId means an existing request is being edited; its details are fetched and
        // getRetroactive later sends MODIFY instead of ADD.
        bqId = getIntent().getStringExtra("bqId");
        if (!TextUtils.isEmpty(bqId)) {
            getBqDetails();
        }
    }

    //获取补签详情
    private void getBqDetails() {
        // Reads bqId from the intent again rather than the field; the reply is handled under
        // GET_BU_QIAN_INFO_CODE.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("bqId", getIntent().getStringExtra("bqId"));
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://wyapp.vendor.example/rest/wy/clock/leave/getBuqianInfo", params, new TextHandler(GET_BU_QIAN_INFO_CODE, this));
    }

    /**
     * Fetches the attendance record for a date in the helper's string format; shows a progress
     * dialog that onTextSuccess or onTextFailure dismisses.
     */
    public void getClockHistory(String time) {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam js = new JsonParam();
        js.put("attendDate", time);
        params.put("simpleArgs", js);
        HttpClientUtils.newClient().post("https://wyapp.vendor.example/rest/wy/clock/getAttendStaffInfo", params, new TextHandler(GET_CLOCK_HISTORY_CODE, this));
    }

    /**
     * Builds and posts the request from the current view contents, so the date and reason are read
     * at send time, not when submit was pressed. Called from mHandler after uploads and again
     * after an approver is chosen.
     */
    public void getRetroactive() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // Approver fields are added only after the server asked for one and the user picked it.
        if (chooseStaff != null) {
            params.put("approveUser", chooseStaff.getStaffId());
            params.put("approveUserName", chooseStaff.getStaffName());
        }
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("bqDate", $TextView(R.id.tv_tv_start_time).getText().toString().trim());
        params.put("qjReason", $EditText(R.id.et_reason).getText().toString().trim());
        params.put("bqType", bqType);
        if (!TextUtils.isEmpty(bqId)) {
            params.put("optionType", "MODIFY");
            params.put("bqId", bqId);
            params.put("bizEntityId", getIntent().getStringExtra("bizEntityId"));
        } else {
            params.put("optionType", "ADD");
        }
        // picUrlList is omitted entirely when there are no pictures, rather than sent as an empty
        // list.
        if (netPaths != null && netPaths.size() > 0) {
            params.put("picUrlList", JsonList.toJsonList(netPaths));
        }
        HttpClientUtils.newClient().post("https://wyapp.vendor.example/rest/wy/clock/leave/buQian", params, new TextHandler(BU_QIAN_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        // Every reply first closes the progress dialog and restores the add cell, since a submit
        // attempt removes it before uploading.
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        Gson gson = new Gson();
        switch (requestCode) {
            case GET_BU_QIAN_INFO_CODE:
                ResultList<BuQian> result = gson.fromJson(responseString, new TypeToken<ResultList<BuQian>>() {
                }.getType());
                // Result code 1 is success, -3 closes this screen and broadcasts "ACTION_LINKLIST"
                // with tab "close", and -1 with otherMsg "10001" opens the approver chooser; other
                // codes only show the message.
                if (result.getResultCode() == 1) {
                    BuQian buQian = result.getResultEntity();
                    tv_tv_start_time.setText(buQian.getBqDate());
                    tv_tv_start_time.setTextColor(getResources().getColor(R.color.black_de));
                    et_reason.setText(buQian.getRemark());
                    if ("ClockIn".equals(buQian.getBqType())) {
                        rb_start_work.setChecked(true);
                        rb_end_work.setChecked(false);
                        bqType = "ClockIn";
                    } else if ("ClockOut".equals(buQian.getBqType())) {
                        rb_start_work.setChecked(false);
                        rb_end_work.setChecked(true);
                        bqType = "ClockOut";
                    }
                    // Missing punch times display as "无", e.g. punch-in set and punch-out empty
                    // gives "打卡记录08:55-无".
                    String startTime = buQian.getPunchinTime(), endtTime = buQian.getPunchoutTime();
                    if (TextUtils.isEmpty(buQian.getPunchinTime())) {
                        startTime = "无";
                    }
                    if (TextUtils.isEmpty(buQian.getPunchoutTime())) {
                        endtTime = "无";
                    }
                    tv_time.setText("打卡记录" + startTime + "-" + endtTime);
                    tv_time.setVisibility(View.VISIBLE);
                    //图片
                    if (dataList.contains("000000")) {
                        dataList.remove("000000");
                    }
                    dataList.addAll(buQian.getPicUrlList());
                    dataList.add("000000");
                    imageAdapter.notifyDataSetChanged();
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else if (-1 == result.getResultCode()) {
                    if ("10001".equals(result.getOtherMsg())) {
                        Intent intent = new Intent(this, ApproveStaffChooseActivity.class);
                        startActivityForResult(intent, 5000);
                        showShortToast(result.getResultMsg());
                    } else {
                        showShortToast(result.getResultMsg());
                    }
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case GET_CLOCK_HISTORY_CODE:
                ResultList<ClockResult> resultRight = gson.fromJson(responseString, new TypeToken<ResultList<ClockResult>>() {
                }.getType());
                // The summary is shown only when the day has a shift and at least one punch is
                // missing; no shift at all or both punches present both hide it with a toast.
                if (resultRight.getResultCode() == 1) {
                    ClockResult clockResult = resultRight.getResultEntity();
                    String week = clockResult.getAttendWeekDay();
                    if (TextUtils.isEmpty(week)) {
                        week = "";
                    }
                    String classIn = clockResult.getFinalPunchinTime();
                    if (TextUtils.isEmpty(classIn)) {
                        classIn = "无";
                    }
                    String classOut = clockResult.getFinalPunchoutTime();
                    if (TextUtils.isEmpty(classOut)) {
                        classOut = "无";
                    }
                    String clockTime = "";
                    if (!TextUtils.isEmpty(clockResult.getPunchinTime())) {
                        clockTime = clockResult.getPunchinTime();
                    }
                    if (!TextUtils.isEmpty(clockResult.getPunchoutTime())) {
                        clockTime = clockResult.getPunchoutTime();
                    }
                    // Both shift times empty means there is no attendance record for the date.
                    if (TextUtils.isEmpty(clockResult.getFinalPunchinTime()) && TextUtils.isEmpty(clockResult.getFinalPunchoutTime())) {
                        showShortToast("该日期没有考勤记录");
                        tv_time.setVisibility(View.GONE);
                        return;
                    }
                    // Either punch missing means the day can be corrected, e.g. punch-in "09:01"
                    // with no punch-out shows the shift and "打卡记录 09:01".
                    if (TextUtils.isEmpty(clockResult.getPunchinTime()) || TextUtils.isEmpty(clockResult.getPunchoutTime())) {
                        tv_time.setText(week + " 班次 " + classIn + "至" + classOut + "\n打卡记录 " + clockTime);
                        tv_time.setVisibility(View.VISIBLE);
                    } else {
                        showShortToast("该日期无需补签");
                        tv_time.setVisibility(View.GONE);
                    }
                } else if (-3 == resultRight.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultRight.getResultMsg());
                }
                break;
            case BU_QIAN_CODE:
                // The entity type is not needed here; only the result code, message and otherMsg
                // are read.
                ResultList<?> result2 = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
                }.getType());
                if (result2.getResultCode() == 1) {
                    showShortToast("提交成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (-1 == result2.getResultCode() && "10001".equals(result2.getOtherMsg())) {
                    Intent intent = new Intent(this, ApproveStaffChooseActivity.class);
                    startActivityForResult(intent, 5000);
                    showShortToast(result2.getResultMsg());
                } else if (-3 == result2.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result2.getResultMsg());
                }
                break;
            default:
                break;
        }

    }


    /**
     * Converts a popup month/day pick into a date string in the current year and fetches that
     * day's attendance, like the date picker in onClick.
     */
    private void showChooseTimePopupWindow() {
        PopupSelectTimeWindow timePopu = new PopupSelectTimeWindow();
        timePopu.showItem(this, new PopupSelectTimeWindow.OnSelectTimeListener() {
            @Override
            public void selectedData(MyTime time, String AM, String hour, String minute) {
                Calendar nowCalendar = Calendar.getInstance();
                String hourStr, chooseTime;
                // Converts a 12-hour pick to 24-hour: "下午" adds 12, so "3" becomes 15, and "12"
                // becomes 24 and then wraps to 0.
                int h = Integer.valueOf(hour);
                if ("下午".equals(AM)) {
                    h = Integer.valueOf(hour) + 12;
                    if (h == 24) {
                        h = 0;
                    }
                }
                hourStr = h < 10 ? "0" + h : String.valueOf(h);
                // The year always comes from the current calendar; only month and day come from
                // the popup.
                Date dataStr = DateTimeHelper.strToDate(nowCalendar.get(Calendar.YEAR) + "-" + time.getMonth() + "-" + time.getData());
                String dateToStr = DateTimeHelper.dateToStr(dataStr);
                chooseTime = dateToStr;
                getClockHistory(chooseTime);
                $TextView(R.id.tv_tv_start_time).setText(chooseTime);
                $TextView(R.id.tv_tv_start_time).setTextColor(getResources().getColor(R.color.black_de));
            }
        });
    }

    /**
     * Handles submit, back and date selection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                //提交
                String time = $TextView(R.id.tv_tv_start_time).getText().toString().trim();
                String reason = $EditText(R.id.et_reason).getText().toString().trim();
                // The placeholder text "请选择日期" counts as no date chosen.
                if (TextUtils.isEmpty(time) || "请选择日期".equals(time)) {
                    showShortToast("请选择日期");
                } else if (TextUtils.isEmpty(reason)) {
                    showShortToast("请输入申请理由");
                } else {
                    String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    // Today's date and the chosen date are both in yyyy-MM-dd form for the helper;
                    // only a true result lets the request go ahead.
                    boolean timeCompare = DateTimeHelper.timeCompare(date, time, "yyyy-MM-dd");
                    //是否可以补签，未来不可以补签
                    if (timeCompare) {
                        // The dialog stays up through the upload and the post; onTextSuccess,
                        // onTextFailure or the failure message closes it.
                        showProgressDialog($Button(R.id.btn_submit), "", false);
                        // Picture uploads run off the main thread; the form is posted later from
                        // mHandler.
                        new MyThread().start();
                    } else {
                        showShortToast("选择时间不可补签");
                    }
                }
                break;
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_start_time:
                Calendar ca = Calendar.getInstance();
                int mYear = ca.get(Calendar.YEAR);
                int mMonth = ca.get(Calendar.MONTH);
                int mDay = ca.get(Calendar.DAY_OF_MONTH);
                // The listener passed to the dialog is null; the date is read from the picker in
                // the custom positive button instead.
                final DatePickerDialog mDialog = new DatePickerDialog(this, null, mYear, mMonth, mDay);
                mDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = mDialog.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        // DatePicker months are zero-based, so month index 0 becomes "1" before
                        // parsing; the helper then formats it as the field's date string.
                        Date dataStr = DateTimeHelper.strToDate(year + "-" + (month + 1) + "-" + day);
                        String dateToStr = DateTimeHelper.dateToStr(dataStr);
                        chooseTime = dateToStr;
                        $TextView(R.id.tv_tv_start_time).setText(chooseTime);
                        $TextView(R.id.tv_tv_start_time).setTextColor(getResources().getColor(R.color.black_de));
                        getClockHistory(chooseTime);
                        dialog.dismiss();
                    }
                });
                mDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                mDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * On any request failure the dialog is closed, the add cell restored and a generic toast
     * shown; no retry is made.
     */
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        showShortToast("请求失败");
    }

    /**
     * Left empty: uploads pass the MyThread instance as callback, not the activity.
     */
    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

    }

    /**
     * Worker that uploads local pictures and reports the outcome to mHandler, which finishes the
     * submit on the main thread.
     */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {

        @Override
        public void run() {
            super.run();
            // The add cell must go before splitting, or "000000" would be treated as a local file
            // to upload.
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            netPaths = new ArrayList<String>();
            List<String> mImg2 = new ArrayList<String>();
            // Entries starting with "http" are already remote and are kept as they are; all others
            // are local paths that need uploading.
            for (String url : dataList) {
                if (url.startsWith("http")) {
                    netPaths.add(url);
                } else {
                    mImg2.add(url);
                }
            }

            // Returns the URLs of the uploads that succeeded; with no local pictures the list is
            // empty and the check below passes.
            List<String> imgList = OSSUitls.asyncUploadFiles(this, mImg2, OSSUitls.addressArr[0]);
            // Any shortfall, e.g. 3 local pictures but 2 URLs back, fails the whole submit and
            // nothing is posted.
            if (imgList.size() < mImg2.size()) {
                mHandler.sendEmptyMessage(1);
                return;
            }
            netPaths.addAll(imgList);

            // Message 0 makes mHandler call getRetroactive with netPaths now complete.
            mHandler.sendEmptyMessage(0);
        }

        /**
         * Required by the callback interface; progress and per-file results are not used because
         * the upload call returns the URL list.
         */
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

    /**
     * Only RESULT_OK replies are handled; cancelled pickers leave the list as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 10 returns several chosen paths, which replace the whole list in
                // loadAdpater.
                case 10:
                    if (intent != null) {
                        ArrayList<String> list = intent.getStringArrayListExtra("select_result");
                        if (list != null && !list.isEmpty()) {
                            loadAdpater(list);
                        }
                    }
                    break;
                // Code 200 returns one picture: the path is resolved from the returned Uri,
                // falling back to mImagePath (the path prepared for a camera shot) when there is
                // no Uri or it gives no path.
                case 200:
                    String imagePath = "";
                    if (intent != null) {
                        if (intent.getData() != null) {
                            Uri uri = intent.getData();
                            Cursor cursor = getContentResolver().query(uri,
                                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                            // A null cursor means the Uri cannot be queried directly, so APPUtils
                            // derives another one from the intent.
                            if (cursor == null) {
                                uri = APPUtils.getUri(this, intent);
                            } else {
                                cursor.close();
                            }
                            imagePath = APPUtils.getFilePathByFileUri(this, uri);
                            if (imagePath == null || "".equals(imagePath)) {
                                imagePath = mImagePath;
                            }
                        } else {
                            imagePath = mImagePath;
                        }
                        uploadFileCount++;
                    } else {
                        imagePath = mImagePath;
                        uploadFileCount++;
                    }
                    // The add cell is dropped here and re-added below only if the count is still
                    // under the cap.
                    dataList.add(imagePath);
                    if (dataList.contains("000000")) {
                        dataList.remove("000000");
                    }
                    break;
                // Code 1011 comes back from the picture viewer, whose list replaces dataList;
                // uploadFileCount is reset to its size.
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
            // Keeps the add cell at the end while fewer than 9 pictures are held; at 9 no add cell
            // is shown.
            if (!dataList.contains("000000") && uploadFileCount < uploadMaxCount) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
            // Runs after the switch, whose default branch covers code 5000, so the grid refresh
            // above also happens on this path.
            if (requestCode == 5000) {
                // 选择审批人
                if (intent != null) {
                    // Submits again at once with the chosen approver; the other form values are
                    // read afresh from the views.
                    chooseStaff = (Staff) intent.getExtras().getSerializable("choose_staff");
                    if (chooseStaff != null) {
                        showProgressDialog("");
                        getRetroactive();
                    }
                }
            }
        }
    }

    /**
     * Replaces dataList with the picked paths and the count with their number, then orders local
     * paths before remote ones, e.g. remote A, local B, remote C becomes local B, remote A, remote
     * C. The caller adds the add cell afterwards.
     */
    private void loadAdpater(ArrayList<String> paths) {
        uploadFileCount = paths.size();
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
        // Removes the add cell if the picker echoed it back, so it is not shown as a picture.
        if (paths.contains("000000")) {
            paths.remove("000000");
        }
        dataList.addAll(paths);
        List<String> img1 = new ArrayList<>();
        List<String> img2 = new ArrayList<>();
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

    /**
     * Long press deletes a picture and consumes the event by returning true; long presses on the
     * add cell do nothing.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        if (!"000000".equals(img)) {
            // Removes by position, which matches dataList because the adapter shows that same
            // list.
            dataList.remove(position);
            uploadFileCount = uploadFileCount - 1;
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        return true;
    }

    /**
     * A tap on the add cell opens the picture dialog only while under the cap; a tap on a picture,
     * or on the add cell at the cap, opens the viewer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        if ("000000".equals(img) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        } else {
            // The viewer receives the whole list and the tapped position, and its result comes
            // back as code 1011.
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }
}
