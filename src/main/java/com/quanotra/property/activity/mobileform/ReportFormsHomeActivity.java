/*
 * Lists the meter-reading files stored locally through LitePal and drives the screen's four
 * actions: choose a community, download files, upload entered readings, and refresh files from the
 * server. Rows are read from DataSupport into mList, sorted by bubble() and drawn by FormAdapter;
 * tapping a row opens an entry screen, and onActivityResult reloads the list when it returns.
 * Uploads and refreshes are chains of asynchronous posts: each response reaches onTextSuccess
 * under its TextHandler request code, moves a cursor field (position, uploadPosition,
 * checkPosition) forward and sends the next request until the list ends. The Simpleness isChange
 * flag, the tv_dot2 badge and a one-second polling Handler together track whether readings are
 * waiting to be uploaded.
 */
package com.quanotra.property.activity.mobileform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.XqChooseActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.PublicMeter;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.RoomMeter;
import com.quanotra.property.entity.Simpleness;
import com.quanotra.property.entity.Xq;
import com.quanotra.property.entity.XqMeterItem;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Also receives the HTTP callbacks itself, because every TextHandler built here is given this
 * activity as its target.
 */
public class ReportFormsHomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Two sets of request codes share these constants. DOWN_FILE_CODE, CHOOSE_XQ_CODE and
     * TO_INPUT_CODE return through onActivityResult; the rest go to TextHandler and come back in
     * onTextSuccess or onTextFailure. Every value must stay distinct within its own set.
     */
    private static final int DOWN_FILE_CODE = 1;
    private static final int UP_XQ_METER_FILE_LIST_CODE = 2;
    private static final int UP_SINGLE_XQ_METER_FILE_LIST_CODE = 4;
    private static final int CHOOSE_XQ_CODE = 3;
    private static final int GET_XQ_METER_FILE_LIST_CODE = 10;
    private static final int TO_INPUT_CODE = 5;
    private static final int CHECK_ROOM_XQ_FORM_CODE = 6;
    private static final int CHECK_PUBLIC_XQ_FORM_CODE = 7;
    private static final int UPLOAD_PUBLIC_XQ_FORM_CODE = 8;
    private static final int UPLOAD_ROOM_XQ_FORM_CODE = 9;
    /**
     * Both list click handlers and FormAdapter read this field on every call, so replacing it and
     * then calling notifyDataSetChanged is enough to redraw the list.
     */
    private ListView mformsList;
    private List<XqMeterItem> mList;
    private FormAdapter adapter;
    /**
     * Holds the current community id and name that the download button checks; both stay empty
     * until a saved selection exists.
     */
    private Xq chooseXq;
    /**
     * The first AssestChoose row whose type is "AppWyMeterReading". It holds the last community
     * picked in XqChooseActivity.
     */
    private AssestChoose mAssest;
    private Simpleness simple;
    private int buildingPosition = 0;
    private int checkPosition = 0;
    private int sumChecked = 0;
    /**
     * Cursor for the bulk upload chain. It is 0 when idle and goes back to 0 whenever the chain
     * ends, succeeds or fails.
     */
    private int position = 0;
    private PopupWindow popupWindow;
    private List<XqMeterItem> mCheckList;
    private boolean isFail = false;
    /**
     * Index of the long-pressed row. It is stored before the single upload is sent so that the
     * response handler can find the same item.
     */
    private int singlePosition = 0;
    /**
     * Queue of files to refresh from the server. uploadPosition walks through it, and it is
     * cleared when the chain finishes or the user cancels.
     */
    private List<XqMeterItem> mUploadList = new ArrayList<XqMeterItem>();
    private int uploadPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_forms_home);
        // Must run before initView, because initView copies this saved community into chooseXq and
        // shows its name in the header.
        List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyMeterReading").find(AssestChoose.class);
        if (assestData != null && assestData.size() > 0) {
            mAssest = assestData.get(0);
        }
        initView();
        initData();
    }

    private void initData() {
        // Starts the badge polling loop. The loop re-arms itself every second until onDestroy
        // removes the pending message.
        mHandler.sendEmptyMessageDelayed(0, 1000);
        mList = DataSupport.findAll(XqMeterItem.class);
        // Sorting happens before the adapter is attached, so the first drawing already shows the
        // largest read counts at the top.
        bubble();
        adapter = new FormAdapter();
        mformsList.setAdapter(adapter);
        // The empty placeholder is only shown here, never hidden, because on first load the list
        // either starts empty or the placeholder keeps its default state.
        if (mList.size() == 0) {
            $RelativeLayout(R.id.rl_no_content).setVisibility(View.VISIBLE);
        }
    }


    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("抄表");
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        mformsList = (ListView) findViewById(R.id.report_forms);
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
        $LinearLayout(R.id.ll_form_head).setOnClickListener(this);
        $RelativeLayout(R.id.rl_clear).setOnClickListener(this);
        $RelativeLayout(R.id.rl_upload).setOnClickListener(this);
        // Assumes at least one Simpleness row exists. Its isChange value "1" marks readings that
        // have been entered but not yet uploaded, and that value is what lights the tv_dot2 badge.
        simple = DataSupport.findLast(Simpleness.class);
        String change = simple.getIsChange();
        if ("1".equals(change)) {
            $TextView(R.id.tv_dot2).setVisibility(View.VISIBLE);
        } else {
            $TextView(R.id.tv_dot2).setVisibility(View.GONE);
        }
        $RelativeLayout(R.id.rl_checked_upodate).setOnClickListener(this);
        $RelativeLayout(R.id.rl_download).setOnClickListener(this);
        // With no saved selection, chooseXq keeps an empty id and name. The download button then
        // refuses to open FormDownLoadActivity until a community is chosen.
        chooseXq = new Xq();
        if (mAssest != null) {
            chooseXq.setXqId(mAssest.getXqId());
            chooseXq.setXqName(mAssest.getXqName());
        }
        $TextView(R.id.tv_xq_name).setText(chooseXq.getXqName());
        $TextView(R.id.copy_person).setText(APPCache.user.getUserName());
        mformsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // RoomMeter, CpMeter and HtMeter files all use the room-style entry screen; any
                // other fileKind is treated as a shared meter file. The same three-way test
                // appears in the upload, refresh and adapter code, so a new kind must be added in
                // every place.
                if ("RoomMeter".equals(mList.get(position).getFileKind()) || "CpMeter".equals(mList.get(position).getFileKind()) || "HtMeter".equals(mList.get(position).getFileKind())) {
                    // 房屋表
                    Intent intent = new Intent(ReportFormsHomeActivity.this, ReportFormNumsActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("building", mList.get(position));
                    intent.putExtras(mBundle);
                    buildingPosition = position;
                    // Both branches return under TO_INPUT_CODE, which reloads and re-sorts the
                    // list whatever the result was.
                    startActivityForResult(intent, TO_INPUT_CODE);
                } else {
                    // 公摊表
                    Intent intent = new Intent(ReportFormsHomeActivity.this, PublicFormActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("publicMeter", mList.get(position));
                    intent.putExtras(mBundle);
                    buildingPosition = position;
                    startActivityForResult(intent, TO_INPUT_CODE);
                }
            }
        });
        mformsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the normal item click does not also
                // open the entry screen.
                showItemUploud(position);
                return true;
            }
        });

    }

    /**
     * Shows a centred popup for one row with two choices: upload that file alone, or delete it.
     * The position captured here is the index inside mList at the moment of the long press.
     */
    private void showItemUploud(final int position) {
        View popuView = LayoutInflater.from(this).inflate(R.layout.popuwindow_select_form_upload_delete, null);
        popupWindow = new PopupWindow(popuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        $TextView(popuView, R.id.tv_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                singlePosition = position;
                showProgressDialog("上传中");
                // Sent under UP_SINGLE_XQ_METER_FILE_LIST_CODE, so the response updates only this
                // one item and does not advance the bulk cursor.
                upLoadDate(position, UP_SINGLE_XQ_METER_FILE_LIST_CODE);
            }
        });
        $TextView(popuView, R.id.tv_delect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Deletes by the row's database id and then reloads the list from storage, because
                // indices in mList shift after a removal.
                DataSupport.delete(XqMeterItem.class, mList.get(position).getId());
                mList = DataSupport.findAll(XqMeterItem.class);
                adapter.notifyDataSetChanged();
                showShortToast("删除成功");
                if (mList.size() == 0) {
                    $RelativeLayout(R.id.rl_no_content).setVisibility(View.VISIBLE);
                } else {
                    $RelativeLayout(R.id.rl_no_content).setVisibility(View.GONE);

                }
            }
        });
        //必要步骤，获得返回键
        popupWindow.setFocusable(true);
        //设置这个窗口外可点击
        popupWindow.setOutsideTouchable(true);
        //要为popWindow设置一个背景才有效
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAtLocation($LinearLayout(R.id.ll_form_home), Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 70% while the popup is open. The dismiss listener below
        // restores full opacity whether the popup closes by a choice, the back key or an outside
        // touch.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Sorts mList in place, in descending order of meterReadNum read as an integer. Each outer
     * pass carries the smallest remaining value to the end. For example, 3,7,5 becomes 7,3,5 and
     * then 7,5,3 in the first pass. Equal values are never swapped, so their order is kept. Every
     * meterReadNum must be a decimal integer string, or Integer.valueOf throws.
     */
    public void bubble() {
        for (int i = 0; i < mList.size(); i++) {//比较的轮数
            for (int j = 0; j < mList.size() - 1 - i; j++) {//每一轮比较的次数
                int readNum = Integer.valueOf(mList.get(j).getMeterReadNum());
                //j是表的初始位置，j+1是j的后一个位置
                int readNum2 = Integer.valueOf(mList.get(j + 1).getMeterReadNum());
                if (readNum < readNum2) {
                    XqMeterItem item = mList.get(j);
                    mList.set(j, mList.get(j + 1));
                    mList.set(j + 1, item);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored for downloads and entry screens: the list is reloaded from storage
        // either way, because the child screen may have written rows before it was cancelled.
        switch (requestCode) {
            case DOWN_FILE_CODE:
                mList = DataSupport.findAll(XqMeterItem.class);
                bubble();
                adapter.notifyDataSetChanged();
                if (mList.size() == 0) {
                    $RelativeLayout(R.id.rl_no_content).setVisibility(View.VISIBLE);
                } else {
                    $RelativeLayout(R.id.rl_no_content).setVisibility(View.GONE);
                }
                break;
            case CHOOSE_XQ_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the selection back from storage instead of from the Intent, because
                    // XqChooseActivity saves its choice as an AssestChoose row.
                    List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyMeterReading").find(AssestChoose.class);
                    if (assestData != null && assestData.size() > 0) {
                        mAssest = assestData.get(0);
                        chooseXq.setXqId(mAssest.getXqId());
                        chooseXq.setXqName(mAssest.getXqName());
                    }
                    // Local files belong to one community only. Picking a different name wipes
                    // every XqMeterItem and clears the pending-upload flag; picking the same name
                    // again leaves everything as it was.
                    if (!$TextView(R.id.tv_xq_name).getText().toString().equals(chooseXq.getXqName())) {
                        $TextView(R.id.tv_xq_name).setText(chooseXq.getXqName());
                        DataSupport.deleteAll(XqMeterItem.class);
                        mList = DataSupport.findAll(XqMeterItem.class);
                        adapter.notifyDataSetChanged();
                        if (mList.size() == 0) {
                            $RelativeLayout(R.id.rl_no_content).setVisibility(View.VISIBLE);
                        } else {
                            $RelativeLayout(R.id.rl_no_content).setVisibility(View.GONE);
                        }
                        Simpleness simple = DataSupport.findLast(Simpleness.class);
                        simple.setIsChange("");
                        simple.update(simple.getId());
                        $TextView(R.id.tv_dot2).setVisibility(View.GONE);
                    }
                }

                break;
            case TO_INPUT_CODE:
                mList = DataSupport.findAll(XqMeterItem.class);
                bubble();
                adapter.notifyDataSetChanged();

                // The badge is refreshed from isChange only on RESULT_OK. The polling Handler may
                // still change it within a second, based on meters marked gone.
                if (resultCode == Activity.RESULT_OK) {
                    simple = DataSupport.findLast(Simpleness.class);
                    String change = simple.getIsChange();
                    if ("1".equals(change)) {
                        $TextView(R.id.tv_dot2).setVisibility(View.VISIBLE);
                    } else {
                        $TextView(R.id.tv_dot2).setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_form_head:
                Intent intent2 = new Intent(this, XqChooseActivity.class);
                intent2.putExtra("type", "AppWyMeterReading");
                startActivityForResult(intent2, CHOOSE_XQ_CODE);
                break;
            case R.id.rl_download:
                if (TextUtils.isEmpty(chooseXq.getXqId()) || TextUtils.isEmpty(chooseXq.getXqName())) {
                    showShortToast("请选择先需要抄表小区");
                } else {
                    Intent intent = new Intent(this, FormDownLoadActivity.class);
                    intent.putExtra("xqName", chooseXq.getXqName());
                    intent.putExtra("xqId", chooseXq.getXqId());
                    startActivityForResult(intent, DOWN_FILE_CODE);
                }
                break;
            case R.id.rl_upload:
                if (mList.size() == 0) {
                    showShortToast("暂无上传项");
                } else {
                    // Counts meters marked gone=1 across all files. The upload starts only when at
                    // least one reading is waiting, and it begins at the position cursor, which is
                    // 0 when no chain is running.
                    int publicNum = DataSupport.where("gone= ?", "1").count(PublicMeter.class);
                    int roomNum = DataSupport.where("gone= ?", "1").count(RoomMeter.class);
                    if (publicNum > 0 || roomNum > 0) {
                        showProgressDialog("数据上传中");
                        upLoadDate(position, UP_XQ_METER_FILE_LIST_CODE);
                    } else {
                        showShortToast("暂无上传项");
                    }
                }
                break;
            case R.id.rl_checked_upodate:
                if (mList.size() > 0) {
                    simple = DataSupport.findLast(Simpleness.class);
                    String change = simple.getIsChange();
                    // When isChange is "1", confirmation is asked first, because refreshing
                    // replaces each file's meters with the server copy and would lose readings
                    // that have not been uploaded.
                    if ("1".equals(change)) {
                        showUpData();
                    } else {
                        showProgressDialog("数据更新中");
                        // Every local file is queued for refresh, not only the changed ones.
                        mUploadList.clear();
                        mUploadList.addAll(mList);
                        upLoadForm(uploadPosition);
                    }

                } else {
                    showShortToast("暂无更新项 ");
                }
                break;
            case R.id.rl_clear:
                if (mList.size() > 0) {
                    showMyDialog();
                } else {
                    showShortToast("暂无数据");
                }
                break;
        }
    }

    /**
     * Fetches the server's file list for the user's community. The reply is compared with local
     * files in the GET_XQ_METER_FILE_LIST_CODE branch; the position argument is not part of the
     * request.
     */
    public void checkForm(int position) {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", APPCache.user.getXqId());
        HttpClientUtils.newClient().post("https://meter-api.example/rest/wy/work/meter/getXqMeterFileList", params, new TextHandler(GET_XQ_METER_FILE_LIST_CODE, this));
    }

    /**
     * Despite its name, fetches the server copy of one queued file, identified by fileKind and
     * fileId in simpleArgs. The file is taken at the uploadPosition field, and the reply code
     * depends on whether it is a room or shared file. Once uploadPosition passes the end of the
     * queue, it only reports that the data is already current.
     */
    public void upLoadForm(int position) {
        if (position < mUploadList.size()) {
            XqMeterItem item = mUploadList.get(uploadPosition);
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            JsonParam p = new JsonParam();
            p.put("fileKind", item.getFileKind());
            p.put("fileId", item.getFileId());
            params.put("simpleArgs", p);
            if ("RoomMeter".equals(item.getFileKind()) || "CpMeter".equals(item.getFileKind()) || "HtMeter".equals(item.getFileKind())) {
                HttpClientUtils.newClient().post("https://meter-api.example/rest/wy/work/meter/downXqMeterFile", params, new TextHandler(UPLOAD_ROOM_XQ_FORM_CODE, this));
            } else {
                HttpClientUtils.newClient().post("https://meter-api.example/rest/wy/work/meter/downXqMeterFile", params, new TextHandler(UPLOAD_PUBLIC_XQ_FORM_CODE, this));
            }
        } else {
            showShortToast("数据已为最新");
        }
    }

    /**
     * Posts the changed readings of mList[position] under the given request code, so the bulk and
     * single paths share the request and differ only in how the response is handled.
     */
    private void upLoadDate(int position, int request) {
        XqMeterItem item = mList.get(position);
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("fileKind", item.getFileKind());
        JSONArray json = new JSONArray();
        if ("RoomMeter".equals(item.getFileKind()) || "CpMeter".equals(item.getFileKind()) || "HtMeter".equals(item.getFileKind())) {
            List<RoomMeter> roomMeterList = DataSupport.where("xqmeteritem_id = ?", String.valueOf(item.getId())).find(RoomMeter.class);
            for (RoomMeter roomMeter : roomMeterList) {
                // Only readings the user actually changed are sent: appNumber must be non-blank
                // after trimming and differ from curNumber. For example appNumber "120" with
                // curNumber "118" is sent, "118" with "118" is skipped, and "  " is skipped.
                // getAppNumber() must not be null.
                if (!TextUtils.isEmpty(roomMeter.getAppNumber().trim()) && !roomMeter.getAppNumber().equals(roomMeter.getCurNumber())) {
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("meterId", roomMeter.getMeterId());
                        jo.put("appNumber", roomMeter.getAppNumber());
                        json.put(jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            List<PublicMeter> publicMeterList = DataSupport.where("xqmeteritem_id = ?", String.valueOf(item.getId())).find(PublicMeter.class);
            // Attaches the loaded meters to the item in memory only; nothing here saves that
            // association.
            item.setPublicMeter(publicMeterList);
            for (PublicMeter publicMeter : publicMeterList) {
                if (!TextUtils.isEmpty(publicMeter.getAppNumber().trim()) && !publicMeter.getAppNumber().equals(publicMeter.getCurNumber())) {
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("meterId", publicMeter.getMeterId());
                        jo.put("appNumber", publicMeter.getAppNumber());
                        json.put(jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // An empty array is still posted when no readings changed, so the chain always receives a
        // response for this file.
        params.put("meterList", json);
        HttpClientUtils.newClient().post("https://meter-api.example/rest/wy/work/meter/upXqMeterFile", params, new TextHandler(request, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        // Parsed once without a type only to read resultCode and resultMsg; the branches that need
        // list elements parse the same string again with a concrete TypeToken.
        ResultList<?> result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
        }.getType());
        switch (requestCode) {
            case UP_XQ_METER_FILE_LIST_CODE:
                if (result.getResultCode() == 1) {
                    XqMeterItem item = mList.get(position);
                    if ("RoomMeter".equals(item.getFileKind()) || "CpMeter".equals(item.getFileKind()) || "HtMeter".equals(item.getFileKind())) {
                        // After a successful upload, the sent meters (gone=1) are deleted. The
                        // next count of gone rows is therefore 0, so meterReadNum becomes "0" and
                        // meterUnReadNum holds the meters that remain.
                        DataSupport.deleteAll(RoomMeter.class, "gone= ? and xqmeteritem_id= ?", "1", String.valueOf(item.getId()));
                        int countGone = DataSupport.where("xqmeteritem_id=? and gone=?", String.valueOf(item.getId()), "1").count(RoomMeter.class);
                        int count = DataSupport.where("xqmeteritem_id = ?", String.valueOf(item.getId())).count(RoomMeter.class);
                        item.setMeterReadNum(String.valueOf(countGone));
                        item.setMeterUnReadNum(String.valueOf(count));
                        item.update(item.getId());
                    } else {
                        DataSupport.deleteAll(PublicMeter.class, "gone= ? and xqmeteritem_id= ?", "1", String.valueOf(item.getId()));
                        int countGone = DataSupport.where("xqmeteritem_id = ? and gone = ?", String.valueOf(item.getId()), "1").count(PublicMeter.class);
                        int count = DataSupport.where("xqmeteritem_id = ?", String.valueOf(item.getId())).count(PublicMeter.class);
                        item.setMeterReadNum(String.valueOf(countGone));
                        item.setMeterUnReadNum(String.valueOf(count));
                        item.update(item.getId());
                    }
                    // Advances the chain: each success uploads the next file in mList, and the
                    // final one resets the cursor, reloads the list and clears the pending-upload
                    // flag.
                    position++;
                    if (position < mList.size()) {
                        upLoadDate(position, UP_XQ_METER_FILE_LIST_CODE);
                    } else {
                        position = 0;
                        dismissProgressDialog();
                        showShortToast("上传完成");
                        mList = DataSupport.findAll(XqMeterItem.class);
                        adapter.notifyDataSetChanged();
                        simple = DataSupport.findLast(Simpleness.class);
                        simple.setIsChange("");
                        simple.update(simple.getId());
                        $TextView(R.id.tv_dot2).setVisibility(View.GONE);
                    }
                } else if (result.getResultCode() == -3) {
                    for (int i = position; i < mList.size(); i++) {
                        XqMeterItem xqMeterItem = mList.get(i);
                        xqMeterItem.setUpFail("1");
                        xqMeterItem.update(xqMeterItem.getId());
                    }
                    position = 0;
                    dismissProgressDialog();
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    // Any other code stops the chain. Every file not yet uploaded, from the cursor
                    // to the end, is flagged upFail="1", and the server message is shown.
                    for (int i = position; i < mList.size(); i++) {
                        XqMeterItem xqMeterItem = mList.get(i);
                        xqMeterItem.setUpFail("1");
                        xqMeterItem.update(xqMeterItem.getId());
                    }
                    position = 0;
                    dismissProgressDialog();
                    showShortToast(result.getResultMsg());
                    showUpFail();
                }
                break;
            case GET_XQ_METER_FILE_LIST_CODE:
                dismissProgressDialog();

                ResultList<XqMeterItem> checkeRsultList = gson.fromJson(responseString, new TypeToken<ResultList<XqMeterItem>>() {
                }.getType());

                if (result.getResultCode() == 1) {
                    mCheckList = checkeRsultList.getResultList();
                    for (int i = 0; i < mCheckList.size(); i++) {
                        XqMeterItem xqMeterItem = mCheckList.get(i);
                        for (int j = 0; j < mList.size(); j++) {
                            XqMeterItem xqMeterItem1 = mList.get(j);
                            // A server file matches a local one only when both fileId and fileKind
                            // are equal.
                            if (xqMeterItem.getFileId().equals(xqMeterItem1.getFileId()) && xqMeterItem.getFileKind().equals(xqMeterItem1.getFileKind())) {
                                // A missing read time is replaced with the fixed earliest
                                // timestamp, so timeThan can always parse both sides and a server
                                // file with any real time counts as newer.
                                if (TextUtils.isEmpty(xqMeterItem.getLastReadDate())) {
                                    xqMeterItem.setLastReadDate("1900-01-01 00:00:00");
                                }
                                if (TextUtils.isEmpty(xqMeterItem1.getLastReadDate())) {
                                    xqMeterItem1.setLastReadDate("1900-01-01 00:00:00");
                                }
                                if (timeThan(xqMeterItem.getLastReadDate(), xqMeterItem1.getLastReadDate())) {
                                    System.out.println("获取：" + xqMeterItem.getLastReadDate() + "本地：" + xqMeterItem1.getLastReadDate());
                                    sumChecked++;
                                    // 沿用本地记录的 id
                                    xqMeterItem.setId(xqMeterItem1.getId());
                                    mUploadList.add(xqMeterItem);
                                }
                            }
                        }
                    }
                    // At least one newer server file leads to the confirmation dialog; no newer
                    // files means only a toast.
                    if (mUploadList.size() > 0) {
                        showUpData();
                    } else {
                        showShortToast("数据已为最新，不需要更新");
                    }
                } else if (result.getResultCode() == -3) {
                    dismissProgressDialog();
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }


                break;
            case CHECK_ROOM_XQ_FORM_CODE:
                ResultList<RoomMeter> resultRoom = gson.fromJson(responseString, new TypeToken<ResultList<RoomMeter>>() {
                }.getType());
                if (resultRoom.getResultCode() == 1) {
                    String otherMsg = resultRoom.getOtherMsg();
                    // otherMsg carries the server's read time for the file at checkPosition. A
                    // later server time queues that local file for refresh, and checkPosition then
                    // moves to the next file.
                    if (timeThan(otherMsg, mList.get(checkPosition).getLastReadDate())) {
                        sumChecked++;
                        mUploadList.add(mList.get(checkPosition));
                    }
                    checkPosition++;
                    if (checkPosition < mList.size()) {
                        checkForm(checkPosition);
                    } else {
                        checkPosition = 0;
                        dismissProgressDialog();
                        if (mUploadList.size() > 0) {
                            showUpData();
                        } else {
                            showShortToast("数据已为最新，不需要更新");
                        }
                    }
                }
                break;
            case CHECK_PUBLIC_XQ_FORM_CODE:
                ResultList<PublicMeter> resultPublic = gson.fromJson(responseString, new TypeToken<ResultList<PublicMeter>>() {
                }.getType());
                if (resultPublic.getResultCode() == 1) {
                    String otherMsg = resultPublic.getOtherMsg();
                    if (timeThan(otherMsg, mList.get(checkPosition).getLastReadDate())) {
                        sumChecked++;
                        mUploadList.add(mList.get(checkPosition));
                    }
                    checkPosition++;
                    if (checkPosition < mList.size()) {
                        checkForm(checkPosition);
                    } else {
                        checkPosition = 0;
                        dismissProgressDialog();
                        if (mUploadList.size() > 0) {
                            showUpData();
                        } else {
                            showShortToast("数据已为最新，不需要更新");
                        }
                    }
                }
                break;
            case UPLOAD_ROOM_XQ_FORM_CODE:
                System.out.println(responseString);
                ResultList<RoomMeter> uploadRoom = gson.fromJson(responseString, new TypeToken<ResultList<RoomMeter>>() {
                }.getType());
                if (uploadRoom.getResultCode() == 1) {
                    // Replaces all meters of the queued file with the server's list. Old rows are
                    // deleted, the new ones are linked through xqMeterItem_id and saved, and
                    // counters reset. For example, 12 returned meters give meterUnReadNum "12" and
                    // meterReadNum "0".
                    XqMeterItem xqMeterItem = mUploadList.get(uploadPosition);
                    DataSupport.deleteAll(RoomMeter.class, "xqmeteritem_id = ?", String.valueOf(xqMeterItem.getId()));
                    List<RoomMeter> resultList = uploadRoom.getResultList();
                    for (RoomMeter meter : resultList) {
                        meter.setXqMeterItem_id(xqMeterItem.getId());
                    }
                    DataSupport.saveAll(resultList);
                    xqMeterItem.setRoomMeter(resultList);
                    // Reads the read time from the queued entry itself, so an item copied from the
                    // server list keeps the server time and an item copied from mList keeps its
                    // own.
                    xqMeterItem.setLastReadDate(mUploadList.get(uploadPosition).getLastReadDate());
                    xqMeterItem.setMeterUnReadNum(String.valueOf(resultList.size()));
                    xqMeterItem.setMeterReadNum("0");
                    xqMeterItem.update(xqMeterItem.getId());
                    uploadPosition++;
                    if (uploadPosition < mUploadList.size()) {
                        upLoadForm(uploadPosition);
                    } else {
                        dismissProgressDialog();
                        uploadPosition = 0;
                        mUploadList.clear();
                        showShortToast("更新完成");
                        mList = DataSupport.findAll(XqMeterItem.class);
                        bubble();
                        adapter.notifyDataSetChanged();
                        // The pending-upload flag is cleared only when every file now has
                        // meterReadNum "0", meaning no file still counts uploaded-but-unsynced
                        // readings.
                        int AllGoneCount = DataSupport.where("meterreadnum = ?", "0").count(XqMeterItem.class);
                        if (mList.size() == AllGoneCount) {
                            simple = DataSupport.findLast(Simpleness.class);
                            simple.setIsChange("");
                            simple.update(simple.getId());
                            $TextView(R.id.tv_dot2).setVisibility(View.GONE);
                        }
                    }
                } else if (result.getResultCode() == -3) {
                    dismissProgressDialog();
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    dismissProgressDialog();
                    uploadPosition = 0;
                    mUploadList.clear();
                    showShortToast(result.getResultMsg());
                }
                break;
            case UPLOAD_PUBLIC_XQ_FORM_CODE:
                System.out.println(responseString);
                ResultList<PublicMeter> uploadPublic = gson.fromJson(responseString, new TypeToken<ResultList<PublicMeter>>() {
                }.getType());
                if (uploadPublic.getResultCode() == 1) {
                    XqMeterItem xqMeterItem = mUploadList.get(uploadPosition);
                    DataSupport.deleteAll(PublicMeter.class, "xqmeteritem_id = ?", String.valueOf(xqMeterItem.getId()));
                    List<PublicMeter> resultList = uploadPublic.getResultList();
                    for (PublicMeter publicMeter : resultList) {
                        publicMeter.setXqMeterItem_id(xqMeterItem.getId());
                    }
                    DataSupport.saveAll(resultList);
                    xqMeterItem.setPublicMeter(resultList);
                    xqMeterItem.setLastReadDate(mUploadList.get(uploadPosition).getLastReadDate());
                    xqMeterItem.setMeterUnReadNum(String.valueOf(resultList.size()));
                    xqMeterItem.setMeterReadNum("0");
                    xqMeterItem.update(xqMeterItem.getId());
                    uploadPosition++;
                    if (uploadPosition < mUploadList.size()) {
                        upLoadForm(uploadPosition);
                    } else {
                        dismissProgressDialog();
                        uploadPosition = 0;
                        mUploadList.clear();
                        showShortToast("更新完成");
                        mList = DataSupport.findAll(XqMeterItem.class);
                        bubble();
                        adapter.notifyDataSetChanged();
                        int AllGoneCount = DataSupport.where("meterreadnum = ?", "0").count(XqMeterItem.class);
                        if (mList.size() == AllGoneCount) {
                            simple = DataSupport.findLast(Simpleness.class);
                            simple.setIsChange("");
                            simple.update(simple.getId());
                            $TextView(R.id.tv_dot2).setVisibility(View.GONE);
                        }
                    }
                } else if (result.getResultCode() == -3) {
                    dismissProgressDialog();
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    dismissProgressDialog();
                    uploadPosition = 0;
                    mUploadList.clear();
                    showShortToast(result.getResultMsg());
                }
                break;
            // Same cleanup as the bulk upload, but for mList[singlePosition] only. The list is
            // reloaded without re-sorting, and the flag is cleared only when all files show zero
            // read meters.
            case UP_SINGLE_XQ_METER_FILE_LIST_CODE:
                if (result.getResultCode() == 1) {
                    dismissProgressDialog();
                    XqMeterItem xqMeterItem = mList.get(singlePosition);
                    if ("RoomMeter".equals(xqMeterItem.getFileKind()) || "CpMeter".equals(xqMeterItem.getFileKind()) || "HtMeter".equals(xqMeterItem.getFileKind())) {
                        DataSupport.deleteAll(RoomMeter.class, "gone= ? and xqmeteritem_id= ?", "1", String.valueOf(xqMeterItem.getId()));
                        int countGone = DataSupport.where("xqmeteritem_id=? and gone=?", String.valueOf(xqMeterItem.getId()), "1").count(RoomMeter.class);
                        int count = DataSupport.where("xqmeteritem_id = ?", String.valueOf(xqMeterItem.getId())).count(RoomMeter.class);
                        xqMeterItem.setMeterReadNum(String.valueOf(countGone));
                        // countGone is 0 at this point because the gone rows were just deleted, so
                        // the unread count equals the remaining meters. For example, 8 remaining
                        // meters give "8".
                        xqMeterItem.setMeterUnReadNum(String.valueOf(count - countGone));
                        xqMeterItem.update(xqMeterItem.getId());
                    } else {
                        DataSupport.deleteAll(PublicMeter.class, "gone= ? and xqmeteritem_id= ?", "1", String.valueOf(xqMeterItem.getId()));
                        int countGone = DataSupport.where("xqmeteritem_id = ? and gone =?", String.valueOf(xqMeterItem.getId()), "1").count(PublicMeter.class);
                        int count = DataSupport.where("xqmeteritem_id = ?", String.valueOf(xqMeterItem.getId())).count(PublicMeter.class);
                        xqMeterItem.setMeterReadNum(String.valueOf(countGone));
                        xqMeterItem.setMeterUnReadNum(String.valueOf(count - countGone));
                        xqMeterItem.update(xqMeterItem.getId());
                    }
                    mList = DataSupport.findAll(XqMeterItem.class);
                    adapter.notifyDataSetChanged();
                    int AllGoneCount = DataSupport.where("meterreadnum = ?", "0").count(XqMeterItem.class);
                    if (mList.size() == AllGoneCount) {
                        simple = DataSupport.findLast(Simpleness.class);
                        simple.setIsChange("");
                        simple.update(simple.getId());
                        $TextView(R.id.tv_dot2).setVisibility(View.GONE);
                    }
                    showShortToast("上传完成");
                } else if (result.getResultCode() == -3) {
                    XqMeterItem xqMeterItem = mList.get(singlePosition);
                    xqMeterItem.setUpFail("1");
                    xqMeterItem.update(xqMeterItem.getId());
                    dismissProgressDialog();
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    XqMeterItem xqMeterItem = mList.get(singlePosition);
                    xqMeterItem.setUpFail("1");
                    xqMeterItem.update(xqMeterItem.getId());
                    dismissProgressDialog();
                    showShortToast(result.getResultMsg());
                    showUpFail();
                }

                break;
        }
    }

    //时间比较
    public Boolean timeThan(String otherMsg, String time) {
        // Returns true only when time is strictly before otherMsg, meaning the first argument is
        // later. Equal times return false. Both strings must use the yyyy-MM-dd HH:mm:ss pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date bt = null;
        Date et = null;
        try {
            bt = sdf.parse(otherMsg);
            et = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (et.before(bt)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTextFailure(final int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Network-level failures are handled only for the upload and refresh codes; any other
        // request code falls through with only the base class handling.
        switch (requestCode) {
            case UP_XQ_METER_FILE_LIST_CODE:
                // Marks every file from the cursor onward as failed, because the chain stops here
                // and none of them were sent. The cursor is then reset so the next bulk upload
                // starts from the top.
                for (int i = position; i < mList.size(); i++) {
                    XqMeterItem xqMeterItem = mList.get(i);
                    xqMeterItem.setUpFail("1");
                    xqMeterItem.update(xqMeterItem.getId());
                }
                position = 0;
                dismissProgressDialog();
                showShortToast("上传失败");
                showUpFail();
                break;
            case UP_SINGLE_XQ_METER_FILE_LIST_CODE:
                XqMeterItem xqMeterItem = mList.get(singlePosition);
                xqMeterItem.setUpFail("1");
                xqMeterItem.update(xqMeterItem.getId());
                dismissProgressDialog();
                showShortToast("上传失败");
                showUpFail();
                break;
            case UPLOAD_ROOM_XQ_FORM_CODE:
            case UPLOAD_PUBLIC_XQ_FORM_CODE:
                uploadPosition = 0;
                mUploadList.clear();
                dismissProgressDialog();
                showShortToast("更新失败");
                break;
        }
    }


    /**
     * Asks before refreshing. Confirming rebuilds the queue from the whole of mList and starts at
     * uploadPosition, so a queue filled earlier with only newer files is replaced. Cancelling
     * empties the queue.
     */
    private void showUpData() {
        new AlertDialog.Builder(this)
                .setTitle("数据更新")
                .setMessage("您有未上传数据,是否继续更新？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog("数据更新中");
                        mUploadList.clear();
                        mUploadList.addAll(mList);
                        upLoadForm(uploadPosition);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mUploadList.clear();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Offers to open FormUpFailActivity, where files flagged upFail can be reviewed.
     */
    private void showUpFail() {
        new AlertDialog.Builder(this)
                .setTitle("上传失败")
                .setMessage("是否查看上传失败项？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ReportFormsHomeActivity.this, FormUpFailActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * After confirmation, deletes every stored XqMeterItem, shows the empty placeholder, and
     * clears the pending-upload flag and badge.
     */
    private void showMyDialog() {
        new AlertDialog.Builder(this)
                .setTitle("数据清空")
                .setMessage("确认清空数据吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DataSupport.deleteAll(XqMeterItem.class);

                        mList = DataSupport.findAll(XqMeterItem.class);
                        adapter.notifyDataSetChanged();
                        if (mList.size() == 0) {
                            $RelativeLayout(R.id.rl_no_content).setVisibility(View.VISIBLE);
                        } else {
                            $RelativeLayout(R.id.rl_no_content).setVisibility(View.GONE);
                        }
                        simple = DataSupport.findLast(Simpleness.class);
                        simple.setIsChange("");
                        simple.update(simple.getId());
                        $TextView(R.id.tv_dot2).setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Reads mList from the enclosing activity on every call, so it always draws whatever list the
     * field currently holds.
     */
    class FormAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public XqMeterItem getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index serves as the id, so ids are not stable across reloads or re-sorts.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler hodler = null;
            // Standard holder reuse: the three TextViews are looked up once per inflated row and
            // cached in the view's tag.
            if (convertView == null) {
                hodler = new ViewHodler();
                convertView = View.inflate(ReportFormsHomeActivity.this, R.layout.item_report_form, null);
                hodler.tv_building_name = (TextView) convertView.findViewById(R.id.tv_building_name);
                hodler.tv_finish_num = (TextView) convertView.findViewById(R.id.tv_finish_num);
                hodler.tv_un_do_num = (TextView) convertView.findViewById(R.id.tv_un_do_num);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }

            XqMeterItem form = getItem(position);
            int finishNum, unDoNum;
            hodler.tv_building_name.setText(form.getFileName());
            if ("RoomMeter".equals(form.getFileKind()) || "CpMeter".equals(form.getFileKind()) || "HtMeter".equals(form.getFileKind())) {
                // The counts are queried from storage on every bind instead of read from
                // meterReadNum. Finished means gone=1, and undone is the rest. For example, 10
                // meters with 4 gone show 4 and 6.
                int allNum = DataSupport.where("xqmeteritem_id= ?", String.valueOf(form.getId())).count(RoomMeter.class);
                finishNum = DataSupport.where("xqmeteritem_id= ? and gone= ?", String.valueOf(form.getId()), "1").count(RoomMeter.class);
                unDoNum = allNum - finishNum;
            } else {
                int allNum = DataSupport.where("xqmeteritem_id= ?", String.valueOf(form.getId())).count(PublicMeter.class);
                finishNum = DataSupport.where("xqmeteritem_id= ? and gone= ?", String.valueOf(form.getId()), "1").count(PublicMeter.class);
                unDoNum = allNum - finishNum;
            }
            hodler.tv_finish_num.setText(String.valueOf(finishNum));
            hodler.tv_un_do_num.setText(String.valueOf(unDoNum));
            return convertView;
        }
    }

    class ViewHodler {
        private TextView tv_building_name;
        private TextView tv_finish_num;
        private TextView tv_un_do_num;
    }

    /**
     * Runs on the main thread every 1000 ms. It shows the badge whenever any meter in any file is
     * marked gone=1, so within a second it overrides the isChange-based visibility set elsewhere.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int publicNum = DataSupport.where("gone= ?", "1").count(PublicMeter.class);
            int roomNum = DataSupport.where("gone= ?", "1").count(RoomMeter.class);
            if (publicNum <= 0 && roomNum <= 0) {
                $TextView(R.id.tv_dot2).setVisibility(View.GONE);
            } else {
                $TextView(R.id.tv_dot2).setVisibility(View.VISIBLE);
            }
            // Re-arms itself; the loop ends only when onDestroy removes the pending message.
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Removing all pending messages stops the polling loop. Without it, the Handler, which
            // holds a reference to this activity, would keep running after the activity is
            // destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
