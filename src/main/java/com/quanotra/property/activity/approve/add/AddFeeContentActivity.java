/*
 * Drives a form for filing a fee application with attached images. On start it requests four
 * option lists (apply type, priority level, business belong, department) and stores each one in
 * chooseMapList under a key that is also the request field name. Each picker popup writes the
 * chosen item's code into putParams under that same key. Picking a business belong also fetches
 * the fee-purpose list for that code. On submit, the text fields are checked, MyThread uploads the
 * images off the main thread, and mHandler then posts the fee application. If the server asks for
 * an approver, the staff chooser result adds approver fields to the same putParams and posts
 * again.
 */
package com.quanotra.property.activity.approve.add;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.quanotra.property.entity.DictItem;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Staff;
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
import com.quanotra.property.util.L;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity's own upload callbacks have empty bodies. Image uploads are started from MyThread,
 * which passes itself to OSSUitls as the callback instead.
 */
public class AddFeeContentActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,
        OSSUitls.OSSUploadCallback{

    /**
     * These request codes are handed to each TextHandler and come back as requestCode in
     * onTextSuccess and onTextFailure, where the switch uses them to pick how a response is
     * handled.
     */
    private static final int GET_APPLY_TYPE_COSE = 1;
    private static final int GET_FEE_PURPOSE_COSE = 2;
    private static final int GET_BUSI_BELONG_COSE = 3;
    private static final int GET_APPLY_LEVEL_COSE = 4;
    private static final int PUT_FEE_APPLY_COSE = 5;
    private static final int GET_DEPARTMENT_LIST_COSE = 6;
    /**
     * Each key does two jobs: it indexes a cached option list in chooseMapList, and it is the
     * putParams field name under which the selected code is sent.
     */
    private static final String TYPE_KEY = "applyType";
    private static final String BELONG_KEY = "busiBelong";
    private static final String DEGREE_KEY = "applyLevel";
    private static final String FEE_USE_KEY = "feePurpose";
    private static final String DEPARTMENT_KEY = "applyOrg";
    /**
     * This counts the real image paths in dataList. While it stays below uploadMaxCount (9), the
     * "000000" entry is kept in the list so the grid shows a tile that opens the picture dialog.
     * At 9, that tile is left out.
     */
    private int uploadFileCount = 0;
    private int uploadMaxCount = 9;
    private EditText edi_notice_content, notice_title;
    private String type;
    private String degree;
    private String belong;
    private String use;
    private String cost;
    private String content;
    private String title;
    private String department;
    private List<String> pathList;
    /**
     * Created once in initView and filled step by step: picker selections, then applyImgUrl from
     * MyThread, then the text fields in putFeeContent, and, on a second post, the approver fields.
     * Because it is reused, a second post carries every earlier value.
     */
    private RequestParams putParams;
    /**
     * Filled only by successful list responses in onTextSuccess. A picker for a key that has no
     * entry yet cannot open.
     */
    private Map<String, List<DictItem>> chooseMapList = new HashMap<String, List<DictItem>>();
    /**
     * Blocks a second submit while one is in progress. It is set to false just before MyThread
     * starts. It goes back to true on an upload shortfall, on any request failure, or when the
     * feeApply response arrives.
     */
    private Boolean canClick = true;
    private Staff chooseStaff;

    /**
     * Built with the no-argument Handler constructor during field initialisation, so it uses the
     * looper of the thread that creates the activity. That is how MyThread's messages get the
     * dialog, toast and submit calls back onto that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 means fewer images came back uploaded than were sent. MyThread removed the
            // "000000" tile before uploading, so the tile is put back here before the form is
            // re-enabled.
            if (msg.what == 1) {// 有图片上传失败，不提交
                canClick = true;
                if (!dataList.contains("000000") && uploadFileCount < uploadMaxCount) {
                    dataList.add("000000");
                }
                dismissProgressDialog();
                showShortToast("上传失败");
                return;
            }
            // Any message other than 1 means the upload step finished, and the collected params
            // are posted.
            putFeeContent();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_content);
        initView();
    }

    /**
     * Runs once from onCreate, after setContentView, so every findViewById and $-lookup here has
     * the inflated layout to search.
     */
    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("费用呈文");
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        GridViewViewForScrollView gv_imagelist = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);
        $Button(R.id.btn_ok).setOnClickListener(this);
        // The "000000" entry is added before the adapter is built, so the grid starts with just
        // the add tile.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
        $LinearLayout(R.id.ll_select_type).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_belong).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_degree).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_use).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_org).setOnClickListener(this);
        // The four option requests go out together, and their responses can arrive in any order.
        // Each response fills its own chooseMapList entry independently.
        getApplyType();
        getApplyLevel();
        getBusiBelong();
        getDepartment();
        putParams = HttpClientUtils.getBaseRequestParams(this);
    }

    private void getDepartment() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        HttpClientUtils.newClient().post("https://app-server.example/rest/wy/work/approve/getApplyOrg", params, new TextHandler(
                GET_DEPARTMENT_LIST_COSE, this));

    }

    /**
     * Asks the shared dictionary endpoint for DictType "ApplyType" with ParentItemId "1". The
     * response is cached under TYPE_KEY.
     */
    private void getApplyType() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("DictType", "ApplyType");
        jp.put("ParentItemId", "1");
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://app-server.example/rest/wy/pub/getDictItemList", params, new TextHandler(
                GET_APPLY_TYPE_COSE, this));
    }

    /**
     * Same endpoint as getApplyType but with DictType "PRIOR_LEVEL". The result feeds the priority
     * picker under DEGREE_KEY.
     */
    private void getApplyLevel() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("DictType", "PRIOR_LEVEL");
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://app-server.example/rest/wy/pub/getDictItemList", params, new TextHandler(
                GET_APPLY_LEVEL_COSE, this));
    }

    private void getBusiBelong() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("DictType", "BUSI_BELONG");
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://app-server.example/rest/wy/pub/getDictItemList", params, new TextHandler(
                GET_BUSI_BELONG_COSE, this));

    }

    /**
     * Adds only the free-text values and the amount. The picker codes and applyImgUrl are already
     * in putParams by the time mHandler calls this.
     */
    private void putFeeContent() {
        putParams.put("tokenId", APPCache.user.getTokenId());
        putParams.put("page", "1");
        putParams.put("title", title);
        putParams.put("feeAmount", cost);
        putParams.put("applyDesc", content);
        HttpClientUtils.newClient().post("https://app-server.example/rest/wy/work/approve/feeApply", putParams, new TextHandler(
                PUT_FEE_APPLY_COSE, this));
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        canClick = true;
        if (!dataList.contains("000000") && uploadFileCount < uploadMaxCount) {
            dataList.add("000000");
        }
        dismissProgressDialog();
        showShortToast("请求失败");
    }

    /**
     * busiBelong is the code of the business belong just chosen. The response replaces the
     * FEE_USE_KEY list, so the fee-purpose picker follows the latest belong choice.
     */
    private void getFeePurpose(String busiBelong) {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("page", "1");
        params.put("version", "1.0");
        params.put("simpleParam", busiBelong);
        HttpClientUtils.newClient().post("https://app-server.example/rest/wy/work/approve/getFeePurposeDic", params, new TextHandler(
                GET_FEE_PURPOSE_COSE, this));
    }

    /**
     * If the list for key has not been loaded yet, this method does nothing. If the list loaded
     * but is empty, it shows the "无内容" toast.
     */
    private void showChoosePopupWindow(String key) {
        final String currentKey = key;
        List<DictItem> chooseList;
        if (!chooseMapList.isEmpty() && chooseMapList.containsKey(key)) {
            chooseList = chooseMapList.get(key);
            if (chooseList.size() != 0) {
                PopupSelectWindow.showItem(this, changeSelectorInfo(chooseList), new
                        PopupSelectWindow.OnSelectItemListener() {
                            @Override
                            public void selectedData(String key, String value, int position) {
                                // Inside this listener, key is the selected SelectorInfo id, which
                                // changeSelectorInfo set to the item code. currentKey is the
                                // picker being shown.
                                if (TYPE_KEY.equals(currentKey)) {
                                    $TextView(R.id.tv_type).setText(value);
                                    $TextView(R.id.tv_type).setTextColor(getResources().getColor(R
                                            .color.black_de));
                                } else if (DEGREE_KEY.equals(currentKey)) {
                                    $TextView(R.id.tv_event_degree).setText(value);
                                    $TextView(R.id.tv_event_degree).setTextColor(getResources().getColor(R
                                            .color.black_de));
                                } else if (BELONG_KEY.equals(currentKey)) {
                                    $TextView(R.id.tv_business_belong).setText(value);
                                    $TextView(R.id.tv_business_belong).setTextColor(getResources().getColor(R
                                            .color.black_de));
                                    // Changing the business belong resets the fee-purpose label to
                                    // the "请选择" placeholder. The submit check rejects that
                                    // placeholder, so the user must pick a fee purpose again from
                                    // the newly requested list.
                                    $TextView(R.id.tv_cost_use).setText("请选择");
                                    $TextView(R.id.tv_cost_use).setTextColor(getResources().getColor(R
                                            .color.hint_text));
                                    getFeePurpose(key);
                                } else if (FEE_USE_KEY.equals(currentKey)) {
                                    $TextView(R.id.tv_cost_use).setText(value);
                                    $TextView(R.id.tv_cost_use).setTextColor(getResources().getColor(R
                                            .color.black_de));
                                }
                                // Stores the code, not the display name. For example, choosing a
                                // type whose item code is "A1" sets putParams field applyType to
                                // "A1".
                                putParams.put(currentKey, key);
                            }
                        });
            } else {
                showShortToast("无内容");
            }
        }

    }

    /**
     * Keeps the list order, so a popup position matches the same index in the cached DictItem
     * list. The item code becomes the id and the item name becomes the label.
     */
    private List<SelectorInfo> changeSelectorInfo(List<DictItem> chooseList) {
        List<SelectorInfo> selectorInfoList = new ArrayList<SelectorInfo>();
        for (int i = 0; i < chooseList.size(); i++) {
            SelectorInfo selectorInfo = new SelectorInfo();
            selectorInfo.setId(chooseList.get(i).getItemCode());
            selectorInfo.setName(chooseList.get(i).getItemName());
            selectorInfoList.add(selectorInfo);
        }
        return selectorInfoList;
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        // Before the switch, every response (lists included) puts the add tile back when it is
        // missing and under the limit, and closes the progress dialog.
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        if (!dataList.contains("000000") && uploadFileCount < uploadMaxCount) {
            dataList.add("000000");
        }
        dismissProgressDialog();
        ResultList<DictItem> result = null;
        // Every response except feeApply is parsed as a ResultList of DictItem. The feeApply
        // response is parsed separately inside its case.
        if (PUT_FEE_APPLY_COSE != requestCode) {
            result = gson
                    .fromJson(responseString, new TypeToken<ResultList<DictItem>>() {
                    }
                            .getType());
        }
        switch (requestCode) {
            /** 申请类型 **/
            case GET_APPLY_TYPE_COSE:
                // Result code 1 caches the list. Code -3 broadcasts ACTION_LINKLIST with tab
                // "close" and finishes this screen. Any other code shows the server's message. The
                // list cases below follow the same pattern.
                if (result.getResultCode() == 1) {
                    List<DictItem> typeList = result.getResultList();
                    chooseMapList.put(TYPE_KEY, typeList);
                } else if (result.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            /** 费用用途 **/
            case GET_FEE_PURPOSE_COSE:
                if (result.getResultCode() == 1) {
                    List<DictItem> feeList = result.getResultList();
                    chooseMapList.put(FEE_USE_KEY, feeList);
                } else if (result.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            /** 业务归口 **/
            case GET_BUSI_BELONG_COSE:
                if (result.getResultCode() == 1) {
                    List<DictItem> belongList = result.getResultList();
                    chooseMapList.put(BELONG_KEY, belongList);
                } else if (result.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            /** 事件等级 **/
            case GET_APPLY_LEVEL_COSE:
                if (result.getResultCode() == 1) {
                    List<DictItem> degreeList = result.getResultList();
                    chooseMapList.put(DEGREE_KEY, degreeList);
                } else if (result.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            /** 申请费用 **/
            case PUT_FEE_APPLY_COSE:
                canClick = true;
                ResultList<?> result1 = gson
                        .fromJson(responseString, new TypeToken<ResultList<?>>() {
                        }
                                .getType());
                dismissProgressDialog();
                // On code 1, ACTION_REFREESH_WORK is broadcast before finishing, so listeners can
                // reload their work lists.
                if (result1.getResultCode() == 1) {
                    showShortToast("发布成功");
                    Intent intent = new Intent("ACTION_REFREESH_WORK");
                    sendBroadcast(intent);
                    finish();
                } else if (result1.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else if (-1 == result1.getResultCode()) {
                    // Code -1 with otherMsg "10001" opens ApproveStaffChooseActivity under request
                    // code 5000. Its result is handled in onActivityResult, which posts again with
                    // an approver.
                    if ("10001".equals(result1.getOtherMsg())) {
                        Intent intent = new Intent(AddFeeContentActivity.this, ApproveStaffChooseActivity
                                .class);
                        startActivityForResult(intent, 5000);
                        showShortToast(result1.getResultMsg());
                    } else {
                        showShortToast(result1.getResultMsg());
                    }
                } else {
                    showShortToast(result1.getResultMsg());
                }
                break;
            case GET_DEPARTMENT_LIST_COSE:
                if (result.getResultCode() == 1) {
                    // The department response is parsed as DictItem, but showOrgChoosePopupWindow
                    // reads orgId and orgName from it rather than the item code and name.
                    List<DictItem> degreeList = result.getResultList();
                    chooseMapList.put(DEPARTMENT_KEY, degreeList);
                } else if (result.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            default:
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
    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException
            serviceException) {

    }

    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
        @Override
        public void run() {
            super.run();
            // Removes the add tile so that only real paths are passed to the uploader and counted.
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            // Returns the uploaded paths, which are compared by count against the local list. For
            // example, sending 3 images and getting back 2 paths means 2 < 3, so message 1 is sent
            // and nothing is posted.
            List<String> netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[2]);
            if (netPaths.size() < dataList.size()) {
                mHandler.sendEmptyMessage(1);
                return;
            }
            // With no images, both sizes are 0. The check passes, applyImgUrl is left unset, and
            // the submit goes ahead.
            if (netPaths.size() > 0) {
                putParams.put("applyImgUrl", JsonList.toJsonList(netPaths));
            }
            mHandler.sendEmptyMessage(0);

        }

        @Override
        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
        }

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        }

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException
                serviceException) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results change nothing here, including the staff chooser result for
        // 5000.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 10 returns a multi-select list that replaces all current images. An empty
                // or missing list leaves dataList as it was.
                case 10:
                    if (intent != null) {
                        ArrayList<String> list = intent.getStringArrayListExtra("select_result");
                        if (list != null && !list.isEmpty()) {
                            loadAdpater(list);
                        }
                    }
                    break;
                case 200:
                    String imagePath;
                    // The path is taken from the returned Uri. If the MediaStore query gives no
                    // cursor, APPUtils.getUri is used instead. mImagePath is the fallback when no
                    // path resolves or no data Uri is returned.
                    if (intent != null && intent.getData() != null) {
                        Uri uri = intent.getData();
                        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore
                                .Images.Media.DATA}, null, null, null);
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
                    dataList.add(imagePath);
                    if (dataList.contains("000000")) {
                        dataList.remove("000000");
                    }
                    break;
                case 1011:
                    if (intent != null) {
                        // The viewer's returned list replaces dataList, and the count is reset to
                        // the new list's size.
                        dataList.clear();
                        List<String> mList = intent.getStringArrayListExtra("imgUrl");
                        if (mList != null) {
                            dataList.addAll(mList);
                        }
                        uploadFileCount = dataList.size();
                    }
                    break;
            }
            // Shared by every result code: the tile is appended only if it is missing and fewer
            // than 9 images are counted, and then the grid is refreshed.
            if (!dataList.contains("000000") && uploadFileCount < uploadMaxCount) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
            // Posts feeApply directly with the reused putParams. applyImgUrl and the picker codes
            // from the first attempt are still there, so the images are not uploaded again.
            if (requestCode == 5000 && intent != null) {
                chooseStaff = (Staff) intent.getExtras().getSerializable("choose_staff");
                if (chooseStaff != null) {
                    showProgressDialog("");
                    putParams.put("approveUser", chooseStaff.getStaffId());
                    putParams.put("approveUserName", chooseStaff.getStaffName());
                    L.d("提交", putParams.toString());
                    HttpClientUtils.newClient().post("https://app-server.example/rest/wy/work/approve/feeApply", putParams, new
                            TextHandler(
                            PUT_FEE_APPLY_COSE, this));
                }
            }
        }
    }

    /**
     * The count is taken from paths before any "000000" entry is removed. The old contents are
     * then replaced with the new paths.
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
    }

    /**
     * Unlike showChoosePopupWindow, a list that has not loaded yet shows the "无数据" toast. The
     * selected orgId is stored under DEPARTMENT_KEY.
     */
    private void showOrgChoosePopupWindow(final String key) {
        List<DictItem> chooseList;
        if (!chooseMapList.isEmpty() && chooseMapList.containsKey(key)) {
            chooseList = chooseMapList.get(key);
            if (chooseList.size() != 0) {
                PopupSelectWindow.showItem(this, changeOrgSelectorInfo(chooseList), new
                        PopupSelectWindow
                                .OnSelectItemListener() {
                    @Override
                    public void selectedData(String id, String value, int position) {
                        $TextView(R.id.tv_org).setText(value);
                        $TextView(R.id.tv_org).setTextColor(getResources().getColor(R
                                .color.black_de));
                        putParams.put(key, id);
                    }
                });
            } else {
                showShortToast("无内容");
            }
        } else {
            showShortToast("无数据");
        }
    }

    /**
     * Same mapping as changeSelectorInfo, but it uses the org id and org name fields of each
     * DictItem.
     */
    private List<SelectorInfo> changeOrgSelectorInfo(List<DictItem> chooseList) {
        List<SelectorInfo> selectorInfoList = new ArrayList<SelectorInfo>();
        for (int i = 0; i < chooseList.size(); i++) {
            SelectorInfo selectorInfo = new SelectorInfo();
            selectorInfo.setId(chooseList.get(i).getOrgId());
            selectorInfo.setName(chooseList.get(i).getOrgName());
            selectorInfoList.add(selectorInfo);
        }
        return selectorInfoList;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        if (!"000000".equals(img)) {
            // position indexes straight into dataList because the adapter was built on that same
            // list.
            dataList.remove(position);
            uploadFileCount--;
            //滤重不再加入
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_type:
                showChoosePopupWindow(TYPE_KEY);
                break;
            case R.id.btn_ok:
                // The submit only runs while canClick is true, which prevents a second upload and
                // post during one in progress.
                if (canClick) {
                    // The picker values are read back from their labels. A label that still shows
                    // its placeholder text counts as not chosen.
                    cost = $EditText(R.id.tv_cost).getText().toString();
                    use = $TextView(R.id.tv_cost_use).getText().toString();
                    belong = $TextView(R.id.tv_business_belong).getText().toString();
                    degree = $TextView(R.id.tv_event_degree).getText().toString();
                    type = $TextView(R.id.tv_type).getText().toString();
                    title = $EditText(R.id.et_title).getText().toString();
                    content = $EditText(R.id.et_content).getText().toString();
                    department = $TextView(R.id.tv_org).getText().toString();
                    // The checks run in a fixed order, and only the first failure is reported:
                    // title (placeholder excluded, at most 30 characters), type, priority,
                    // business belong, amount, fee purpose, department, then description. For
                    // example, a 31-character title shows the length toast, and break leaves the
                    // switch.
                    if (!TextUtils.isEmpty(title) && !"请输入标题".equals(title)) {
                        if (title.length() > 30) {
                            showShortToast("标题输入过长不得超过30字");
                            break;
                        }
                        if (!TextUtils.isEmpty(type) && !"请选择".equals(type)) {
                            if (!TextUtils.isEmpty(degree) && !"请选择".equals(degree)) {
                                if (!TextUtils.isEmpty(belong) && !"请选择".equals(belong)) {
                                    if (!TextUtils.isEmpty(cost) && !"请选择".equals(cost)) {
                                        if (!TextUtils.isEmpty(use) && !"请选择".equals(use)) {
                                            if (!TextUtils.isEmpty(department) && !"请选择".equals
                                                    (department)) {
                                                if (!TextUtils.isEmpty(content) && !"请填写呈文说明".equals
                                                        (content)) {
                                                    // The button is disabled and the dialog shown before
                                                    // the thread starts, so a second tap during the
                                                    // upload does nothing.
                                                    canClick = false;
                                                    showProgressDialog($Button(R.id.btn_ok), "", false);
                                                    new MyThread().start();
                                                } else {
                                                    showShortToast("请填写呈文说明");
                                                }
                                            } else {
                                                showShortToast("请选择部门");
                                            }
                                        } else {
                                            showShortToast("请选择费用用途");
                                        }
                                    } else {
                                        showShortToast("请输入金额");
                                    }
                                } else {
                                    showShortToast("请选择业务归口");
                                }
                            } else {
                                showShortToast("请选择紧急程度");
                            }
                        } else {
                            showShortToast("请选择类别");
                        }
                    } else {
                        showShortToast("请输入标题");
                    }

                }
                break;
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_select_degree:
                showChoosePopupWindow(DEGREE_KEY);
                break;
            case R.id.ll_select_use:
                // The fee-purpose list depends on the chosen business belong code, so its picker
                // opens only once a business belong has been selected.
                belong = $TextView(R.id.tv_business_belong).getText().toString();
                if (!TextUtils.isEmpty(belong) && !"请选择".equals(belong)) {
                    showChoosePopupWindow(FEE_USE_KEY);
                } else {
                    showShortToast("请先选择业务归口");
                }
                break;
            case R.id.ll_select_belong:
                showChoosePopupWindow(BELONG_KEY);
                break;
            case R.id.ll_select_org:
                showOrgChoosePopupWindow(DEPARTMENT_KEY);
                break;
            default:
                break;
        }
    }
}
