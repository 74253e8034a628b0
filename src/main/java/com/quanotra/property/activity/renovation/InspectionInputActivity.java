/*
 * Collects one patrol record for a renovation job, with photos, a checklist and status changes to
 * earlier patrols, and posts it to the server. On start it reads the earlier patrols, the room
 * name and the job status from the launching intent, then asks the server for the job's checklist;
 * that reply fills patrolItemList and sets patrolId. Picked photo paths live in dataList, where
 * the entry "000000" marks the grid's add slot. On confirm, MyThread removes the marker, uploads
 * the photos through OSSUitls and signals mHandler, which either reports failure or calls
 * submitInfo. onTextSuccess tells the two server replies apart by request code.
 */
package com.quanotra.property.activity.renovation;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.quanotra.property.adapter.RenoCheItemAdapter;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.entity.HomeDetails;
import com.quanotra.property.entity.RenovaCheckItem;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.popupselect.PopupSelectWindow;
import com.quanotra.property.framework.popupselect.SelectorInfo;
import com.quanotra.property.framework.view.GridViewViewForScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.JsonList;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：巡查信息录入
 */

public class InspectionInputActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {
    private TextView edt_area;
    private CheckBox cb_if_reform;
    private GridViewViewForScrollView gv_imagelist;
    private CheckBox cb_if_erro;
    private EditText et_details;
    /**
     * Passed to TextHandler so that onTextSuccess can tell the submit reply from the checklist
     * reply.
     */
    private static final int SUBMIT_ACCEPT_CODE = 1;
    private static final int RENO_CHECK_ITEM_CODE = 2;
    /**
     * Checked against uploadMaxCount to decide whether the add slot is offered. A single pick adds
     * one, a multi-select sets it to the selection size, and a long-press removes one.
     */
    private int uploadFileCount = 0; // 上传文件数量
    private int uploadMaxCount = 9;
    /**
     * Filled by MyThread from the upload. If it holds fewer entries than dataList, mHandler treats
     * the upload as failed.
     */
    private List<String> netPaths;//上传成功后得到的网络路径
    /**
     * Taken from the checklist reply and sent back on submit. It is still null if that reply has
     * not arrived or did not succeed.
     */
    private String patrolId; // 巡查id
    private ListView lv_check_list;
    private RenoCheItemAdapter checkAdapter;
    /**
     * Backs the checklist adapter. Its ifQualified values are changed in place by the adapter
     * callback and serialized as patrolItemList on submit.
     */
    private List<RenovaCheckItem.PatrolItem> patrolItemList;
    private String roomName;
    private LinearLayout ll_history_pro;
    private ListView lv_pro_list;
    private ProAdapter adapter;
    /**
     * Holds only earlier patrols with status "1" or "2". The user can change their statuses, and
     * they are sent as hisPatrolList.
     */
    private List<HomeDetails.Patrol> proList = new ArrayList<>();

    /**
     * "1" while the error box is checked, otherwise "0"; sent as ifError.
     */
    private String ifError = "0";
    private String ifReturnWork = "0"; //是否返工
    /**
     * Runs on the main thread after MyThread has uploaded. By then the marker is out of dataList,
     * so its size is the photo count. Example: three photos but only two net paths gives 2 < 3, so
     * the dialog closes, the add slot returns and nothing is submitted. With equal counts it goes
     * on to submitInfo.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (netPaths.size() < dataList.size()) {
                dismissProgressDialog();
                if (!dataList.contains("000000")) {
                    dataList.add("000000");
                }
                showShortToast("上传失败");
                return;
            }
            submitInfo();
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_info_input);

        // initView also starts the checklist request, so the layout must be set before it.
        initView();

    }

    /**
     * 获取巡查内容选项
     */
    private void getCheckItem() {
        // Sends the token plus the intent's zxId wrapped in simpleArgs. The reply comes back to
        // onTextSuccess under RENO_CHECK_ITEM_CODE.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());

        JsonParam jp = new JsonParam();
        jp.put("zxId", getIntent().getStringExtra("zxId"));
        params.put("simpleArgs", jp);

        HttpClientUtils.newClient().post("https://app.property.example/rest/wy/zx/busiZx/getPatrolItems", params, new TextHandler(RENO_CHECK_ITEM_CODE, this));

    }

    /**
     * 初始化view
     */
    private void initView() {
        //巡查历史
        List<HomeDetails.Patrol> mGetList = (List<HomeDetails.Patrol>) getIntent().getExtras().getSerializable("proList");
        // Keeps only patrols whose status is "1" or "2". For example, statuses 1, 4, 2 keep the
        // first and third. If "proList" is absent, nothing is added and the history block is
        // hidden below.
        if (mGetList != null) {
            for (HomeDetails.Patrol patrol : mGetList) {
                if ("1".equals(patrol.getStatus()) || "2".equals(patrol.getStatus())) {
                    proList.add(patrol);
                }
            }
        }

        ((TextView) findViewById(R.id.id_title_center)).setText("巡查信息录入");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.id_title_left)).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.id_title_left)).setOnClickListener(this);

        // Shown in the header, and also passed on when a history row's detail button opens
        // CheckHomeDetailsActivity.
        roomName = getIntent().getStringExtra("roomName");
        ((TextView) findViewById(R.id.tv_roomName)).setText(roomName);

        ll_history_pro = (LinearLayout) findViewById(R.id.ll_history_pro);
        lv_pro_list = (ListView) findViewById(R.id.lv_pro_list);
        // proList is created at its declaration, so only its size matters here. With no kept
        // patrols the whole history block is hidden and adapter stays null.
        if (proList != null && proList.size() > 0) {
            adapter = new ProAdapter();
            lv_pro_list.setAdapter(adapter);
        } else {
            ll_history_pro.setVisibility(View.GONE);
        }


        edt_area = (TextView) findViewById(R.id.edt_area);
        cb_if_reform = (CheckBox) findViewById(R.id.cb_if_reform);
        gv_imagelist = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);

        cb_if_erro = (CheckBox) findViewById(R.id.cb_if_erro);
        // Checking the box makes the description required and limited to 300 characters, both
        // enforced in onClick. The hint drops its optional note and ifError follows the box.
        cb_if_erro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ifError = "1";
                    et_details.setHint("巡查描述");
                } else {
                    ifError = "0";
                    et_details.setHint("巡查描述（非必填)");
                }
            }
        });
        // Assigned after the listener above is attached. That listener only reads it when the box
        // is toggled, by which time it is set.
        et_details = (EditText) findViewById(R.id.et_details);
        ((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);

        // Starting with only the marker shows an empty grid with one add tile.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);

        //设置是否返工
        String zxStatus = getIntent().getStringExtra("zxStatus");
        final CheckBox tv_return_work = (CheckBox) findViewById(R.id.tv_return_work);
        // The stop section and time are shown only for zxStatus "4", and only then can
        // ifReturnWork become "1". For any other status it stays "0".
        if ("4".equals(zxStatus)) {
            ((LinearLayout) findViewById(R.id.ll_stop)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_stop_time)).setText(getIntent().getStringExtra("stopTime"));
            tv_return_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        ifReturnWork = "1";
                    } else {
                        ifReturnWork = "0";
                    }
                }
            });
        } else {
            ((LinearLayout) findViewById(R.id.ll_stop)).setVisibility(View.GONE);
        }

        // The checklist starts empty and is filled when the RENO_CHECK_ITEM_CODE reply arrives.
        lv_check_list = (ListView) findViewById(R.id.lv_check_item_list);
        patrolItemList = new ArrayList<>();
        checkAdapter = new RenoCheItemAdapter(this, patrolItemList);
        lv_check_list.setAdapter(checkAdapter);

        // initEvent registers on checkAdapter, so it must run after the adapter is created.
        initEvent();
        getCheckItem();
    }

    private void initEvent() {
        // The adapter reports a toggled row by position. That item's ifQualified becomes "1" or
        // "0", and the list redraws.
        checkAdapter.setOnChangeQuaListner(new RenoCheItemAdapter.OnChangeQuaListner() {
            @Override
            public void change(int position,Boolean checked) {
                if (checked) {
                    patrolItemList.get(position).setIfQualified("1");
                } else {
                    patrolItemList.get(position).setIfQualified("0");
                }
                checkAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Used for a failed checklist request and a failed submit alike. It hides the dialog and
        // puts the add slot back, which MyThread removed, so photos can be edited again.
        dismissProgressDialog();
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        showShortToast("请求失败");
    }

    /**
     * 巡查信息录入提交
     */
    public void submitInfo() {
        // Sends the job id, error flag, trimmed description, return-work flag, patrolId and area
        // in simpleArgs. isChangeEnergy is "1" only when the reform box is checked.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());

        JsonParam jp = new JsonParam();
        jp.put("zxId", getIntent().getStringExtra("zxId"));
        jp.put("ifError", ifError);
        jp.put("patrolDesc", et_details.getText().toString().trim());
        jp.put("ifReturnWork", ifReturnWork);
        jp.put("patrolId", patrolId);
        jp.put("knockArea", edt_area.getText().toString().trim());
        if (cb_if_reform.isChecked()) {
            jp.put("isChangeEnergy", "1");
        } else {
            jp.put("isChangeEnergy", "0");
        }

        params.put("simpleArgs", jp);

        // With no uploaded photos the imgList key is left out entirely.
        if (netPaths != null && netPaths.size() > 0) {
            params.put("imgList", JsonList.toJsonList(netPaths)); // 图片
        }

        JSONArray jsonList;
        // Each kept earlier patrol is sent with its id and its current status, including any
        // change made through the popup.
        if (proList != null && proList.size() > 0) {
            jsonList = new JSONArray();
            for (HomeDetails.Patrol pro : proList) {
                JSONObject item = new JSONObject();
                try {
                    item.put("patrolId", pro.getPatrolId());
                    item.put("status", pro.getStatus());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonList.put(item);
            }
            params.put("hisPatrolList", jsonList);
        }


        // An item never toggled has an empty ifQualified and is sent as "0". If a JSONException
        // occurs it is only logged, and the item is still appended.
        if (patrolItemList.size() > 0) {
            jsonList = new JSONArray();
            for (RenovaCheckItem.PatrolItem pro : patrolItemList) {
                JSONObject item = new JSONObject();
                try {
                    item.put("patrolId", pro.getPatrolId());
                    item.put("itemDefId", pro.getItemDefId());
                    item.put("itemDefName", pro.getItemDefName());
                    if (TextUtils.isEmpty(pro.getIfQualified())) {
                        item.put("ifQualified", "0");
                    }else{
                        item.put("ifQualified", pro.getIfQualified());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonList.put(item);
            }
            params.put("patrolItemList", jsonList);
        }


        HttpClientUtils.newClient().post
                ("https://app.property.example/rest/wy/zx/busiZx/submitPatrol", params, new TextHandler(SUBMIT_ACCEPT_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // Done for every reply, so the add slot is back whether or not the submit is accepted.
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        dismissProgressDialog();
        Gson gson = new Gson();
        switch (requestCode) {
            case SUBMIT_ACCEPT_CODE:
                ResultList<?> resultType = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
                }.getType());
                // Code 1 returns RESULT_OK and closes. Code -3 broadcasts ACTION_LINKLIST with tab
                // "close" and closes. Any other code shows the server's message and keeps the form
                // open.
                if (resultType.getResultCode() == 1) {
                    showShortToast("提交成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (resultType.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultType.getResultMsg());
                }
                break;
            case RENO_CHECK_ITEM_CODE:
                ResultList<RenovaCheckItem> resultCheck = gson.fromJson(responseString, new TypeToken<ResultList<RenovaCheckItem>>() {
                }.getType());
                if (resultCheck.getResultCode() == 1) {
                    RenovaCheckItem renovaCheckItem = resultCheck.getResultEntity();
                    if (renovaCheckItem != null) {
                        // Appends the returned items and hides the checklist when the reply brings
                        // none. patrolId is kept for the later submit.
                        patrolId = renovaCheckItem.getPatrolId();
                        patrolItemList.addAll(renovaCheckItem.getPatrolItemList());
                        checkAdapter.notifyDataSetChanged();
                        if (patrolItemList.size() == 0) {
                            lv_check_list.setVisibility(View.GONE);
                        }
                    }
                } else if (resultCheck.getResultCode() == -3) {
                    // Same -3 handling as the submit reply.
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultCheck.getResultMsg());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_ok:
                // The description checks apply only while the error box is checked. An empty text,
                // or one of 301 characters, is rejected. When the box is unchecked, any text
                // passes.
                if (cb_if_erro.isChecked() && TextUtils.isEmpty(et_details.getText().toString().trim())) {
                    showShortToast("请填写巡查描述");
                    break;
                }
                if (cb_if_erro.isChecked() && et_details.getText().toString().trim().length() > 300) {
                    showShortToast("巡查描述不得超过300字");
                    break;
                }
                // The dialog cannot be cancelled. The upload runs on its own thread because
                // asyncUploadFiles' return value is used at once as the list of net paths.
                showProgressDialog("", false);
                new MyThread().start();
                break;
            default:
                break;
        }
    }

    /**
     * These activity callbacks are empty; the upload is given MyThread as its callback instead.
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
     * Removes the marker so only photo paths are uploaded. It stores the returned paths in
     * netPaths, then posts to mHandler so the rest runs on the main thread. Its own callbacks do
     * nothing, so success is judged only by the path count in mHandler.
     */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
        @Override
        public void run() {
            super.run();
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            // Uploads every entry of dataList to the fourth entry of OSSUitls.addressArr.
            netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[3]);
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

    /**
     * GridView item点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the marker opens the picker only while fewer than uploadMaxCount photos are
        // chosen. Any other tap opens the preview with the whole list and the tapped position, and
        // its result returns under 1011.
        String img = (String) parent.getItemAtPosition(position);
        if ("000000".equals(img) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        } else {
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }

    }

    /**
     * activity回调方法这里主要是获取选中的图片地址集合
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            // Single pick: the path comes from the returned Uri. If the query gives no cursor,
            // APPUtils.getUri is used instead. If there is no data, or the path comes back empty,
            // mImagePath is used.
            if (requestCode == 200) {
                String imagePath;
                if (intent != null && intent.getData() != null) {
                    Uri uri = intent.getData();
                    Cursor cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                    if (cursor == null) {
                        uri = APPUtils.getUri(this, intent);
                    } else {
                        // The cursor only tests whether the Uri can be queried, so it is closed at
                        // once.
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
                setImageTime(this, imagePath, dataList, imageAdapter);
            } else if (requestCode == 10 && intent != null) { // 多选图片回调方法获取图片地址集合
                ArrayList<String> list = intent.getStringArrayListExtra("select_result");
                if (list != null && !list.isEmpty()) {
                    loadAdpater(list);
                }
            }
        }
        /*
		 * 当图片预览时，长点删除图片时，返回结果是存在图片的地址新加到data中，更新adapter
		 */
        if (requestCode == 1011 && intent != null) {
            // The preview returns the remaining paths after deletions, and they replace dataList
            // whatever resultCode is. uploadFileCount is not changed here.
            dataList.clear();
            List<String> mList = intent.getStringArrayListExtra("imgUrl");
            if (mList != null) {
                dataList.addAll(mList);
            }
        }
        // The add slot comes back only below the limit. At 9 chosen photos the grid has no add
        // tile.
        if (!dataList.contains("000000") && uploadFileCount < uploadMaxCount) {
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }

    /**
     * 加载适配器
     *
     * @param paths
     */
    private void loadAdpater(ArrayList<String> paths) {
        // The selection replaces the current photos. The count becomes the selection size, and
        // dataList holds the paths without the marker.
        uploadFileCount = paths.size();
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
        if (paths.contains("000000")) {
            paths.remove("000000");
        }
        dataList.addAll(paths);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long-press on a photo removes it by position, lowers the count and makes sure the add
        // slot exists. A long-press on the marker changes nothing. Returning true consumes the
        // press, so no click follows.
        String img = (String) parent.getItemAtPosition(position);
        if (!"000000".equals(img)) {
            dataList.remove(position);
            uploadFileCount--;
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }

        return true;
    }

    /**
     * Lists the kept earlier patrols. Each row shows the date, a status label and a details
     * button.
     */
    class ProAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return proList.size();
        }

        @Override
        public HomeDetails.Patrol getItem(int position) {
            return proList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(InspectionInputActivity.this, R.layout.item_home_check_pro, null);

                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.btn_display_details = (Button) convertView.findViewById(R.id.btn_display_details);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final HomeDetails.Patrol pro = getItem(position);

            holder.tv_time.setText(pro.getPatrolDate());

            // "1" shows 未整改 in blue, "2" 整改中 in green, and "4" 整改完成 in grey. Any other non-empty
            // status shows 正常, and an empty one shows 请选择.
            String status = pro.getStatus();
            if (!TextUtils.isEmpty(pro.getStatus())) {
                holder.tv_status.setText(pro.getStatus());
                holder.tv_status.setTextColor(getResources().getColor(R.color.black_de));
                if ("1".equals(status)) {
                    holder.tv_status.setText("未整改");
                    holder.tv_status.setTextColor(Color.parseColor("#38adff"));
                } else if ("2".equals(status)) {
                    holder.tv_status.setText("整改中");
                    holder.tv_status.setTextColor(Color.parseColor("#2dbb49"));
                } else if ("4".equals(status)) {
                    holder.tv_status.setText("整改完成");
                    holder.tv_status.setTextColor(Color.parseColor("#999999"));
                } else {
                    holder.tv_status.setText("正常");
                    holder.tv_status.setTextColor(Color.parseColor("#999999"));
                }
            } else {
                holder.tv_status.setText("请选择");
                holder.tv_status.setTextColor(Color.parseColor("#a1a1a1"));
            }
            // Listeners are set again on every getView, so a recycled row acts on the patrol now
            // at its position.
            holder.btn_display_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InspectionInputActivity.this, CheckHomeDetailsActivity.class);
                    intent.putExtra("patrolId", pro.getPatrolId());
                    intent.putExtra("roomName", roomName);
                    startActivity(intent);
                }
            });

            // Tapping the row opens the status picker for that patrol.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChoosePopupWindow(position);
                }
            });

            return convertView;
        }
    }

    /**
     * Offers statuses "1", "2" and "4". The chosen key is stored on the patrol at that position
     * and the list redraws, so the new status shows in the row and is sent in hisPatrolList on
     * submit.
     */
    private void showChoosePopupWindow(final int position) {
        List<SelectorInfo> selectList = new ArrayList<>();
        selectList.add(new SelectorInfo("1", "未整改"));
        selectList.add(new SelectorInfo("2", "整改中"));
        selectList.add(new SelectorInfo("4", "整改完成"));

        PopupSelectWindow.showItem(InspectionInputActivity.this, selectList, new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String key, String value, int index) {
                HomeDetails.Patrol patrol = proList.get(position);
                patrol.setStatus(key);
                proList.set(position, patrol);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Kept in the row view's tag so a recycled row skips findViewById.
     */
    class ViewHolder {
        private TextView tv_time;
        private TextView tv_status;
        private Button btn_display_details;
    }
}
