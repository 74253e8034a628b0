/*
 * Builds and submits an administrative-petition form: a title, a description, four server-supplied
 * choices, a fee flag and up to nine images. On creation it asks the server for four option lists.
 * onTextSuccess stores each list in chooseMapList under the same key the chooser later uses as its
 * request parameter name. Picking an option writes its key straight into the shared putParams. On
 * submit, the visible labels are checked in a fixed order, then MyThread uploads the images
 * through OSSUitls and signals mHandler, which posts the form on the main thread. If the server
 * answers with result code -1 and otherMsg "10001", an approver is picked in
 * ApproveStaffChooseActivity and onActivityResult posts the same putParams again with the approver
 * added.
 */
package com.quanotra.property.activity.approve.add;

import android.annotation.SuppressLint;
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
 * Also acts as its own click, grid-click, long-click and OSS upload callback listener, so every
 * view and network result is routed back to methods on this instance and told apart by view id or
 * request code.
 */
@SuppressLint("ResourceAsColor")
public class AddAdministrativeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {
    /**
     * Each of these strings serves two roles: it is the key in chooseMapList and also the request
     * parameter name under which the selected item key is stored in putParams.
     */
    private static final String TYPE_KEY = "applyType";
    private static final String DEGREE_KEY = "applyLevel";
    private static final String BELONG_KEY = "busiBelong";
    private static final String DEPARTMENT_KEY = "applyOrg";
    private static final String IF_FEE = "ifFee";
    /**
     * Request codes passed to TextHandler; they come back as requestCode in onTextSuccess and
     * onTextFailure and select the case that handles the response.
     */
    private static final int GET_APPLY_TYPE_COSE = 1;// 行政呈文类型
    private static final int GET_BUSI_BELONG_COSE = 3;//业务归口
    private static final int GET_APPLY_LEVEL_COSE = 4;//事件等级
    private static final int PUT_EVENT_APPLY_COSE = 5;   //申请事件提交
    private static final int GET_DEPARTMENT_LIST_COSE = 6; // 部门
    /**
     * Built in initView and filled step by step by the choosers, the upload thread and the
     * approver result, so a resubmission after choosing a staff member still carries every earlier
     * field.
     */
    private RequestParams putParams; // 上报参数
    private List<String> pathList;
    /**
     * Counts real images only; the "000000" entry in dataList is the add tile and is never
     * counted, e.g. dataList ["a","b","000000"] gives 2.
     */
    private int uploadFileCount = 0; // 已添加的图片数
    private int uploadMaxCount = 9; // 图片上传的最大数量
    /**
     * Filled only by successful dictionary responses, so a chooser opened before its response
     * arrives finds no key and shows a toast instead.
     */
    private Map<String, List<DictItem>> chooseMapList = new HashMap<String, List<DictItem>>();
    // 所有选择项
    private Staff chooseStaff;
    private EditText notice_title;
    private EditText edi_notice_content;
    private String type;
    private String degree;
    private String belong;
    private String department;
    private String title, content,ifFee;
    private TextView tv_if_fee;
    /**
     * Set to false when a submission starts, and set back to true by a failed upload, a failed
     * request or the submission response, so a second tap cannot start a second upload.
     */
    private Boolean canClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("行政呈文");
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);

        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        tv_if_fee = $TextView(R.id.tv_if_fee);
        btn_title_left.setVisibility(View.VISIBLE);
        GridViewViewForScrollView gv_imagelist = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);
        $Button(R.id.btn_ok).setOnClickListener(this);
        // Seeds the grid with the add tile, so the grid starts with one item that opens the
        // picture dialog.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
        // 类别
        $LinearLayout(R.id.ll_select_type).setOnClickListener(this);
        // 业务归口
        $LinearLayout(R.id.ll_select_belong).setOnClickListener(this);

        // 紧急程度
        $LinearLayout(R.id.ll_select_degree).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_org).setOnClickListener(this);
        $LinearLayout(R.id.ll_if_fee).setOnClickListener(this);
        // The four requests run independently and may finish in any order; each result lands in
        // its own onTextSuccess case.
        getApplyType();
        getApplyLevel();
        getBusiBelong();
        getDepartment();
        // Created after the requests are sent, but only choosers and the submit path write to it,
        // and those run only after user input.
        putParams = HttpClientUtils.getBaseRequestParams(this);
    }
    // 行政呈文类型
    private void getApplyType() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // Unlike the other three loaders, this one still sends its request without a logged-in
        // user; it only leaves out tokenId.
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        JsonParam jp = new JsonParam();
        jp.put("DictType", "ApplyType");
        // Only the type dictionary is limited to top-level entries; level and business-ownership
        // requests send just the DictType.
        jp.put("ParentItemId", "0");
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://app.example/rest/wy/pub/getDictItemList", params,new TextHandler(GET_APPLY_TYPE_COSE, this));
    }

    //获取部门
    private void getDepartment() {
        if (APPCache.user != null) {
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            HttpClientUtils.newClient().post("https://app.example/rest/wy/work/approve/getApplyOrg", params,new TextHandler(GET_DEPARTMENT_LIST_COSE, this));
        }
    }
    //获取事件等级
    private void getApplyLevel() {
        if (APPCache.user != null) {
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            JsonParam jp = new JsonParam();
            jp.put("DictType", "PRIOR_LEVEL");
            params.put("simpleArgs", jp);
            HttpClientUtils.newClient().post("https://app.example/rest/wy/pub/getDictItemList", params,new TextHandler(GET_APPLY_LEVEL_COSE, this));

        }
    }

    //业务归口
    private void getBusiBelong() {
        if (APPCache.user != null) {
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            JsonParam jp = new JsonParam();
            jp.put("DictType", "BUSI_BELONG");
            params.put("simpleArgs", jp);
            HttpClientUtils.newClient().post("https://app.example/rest/wy/pub/getDictItemList", params,new TextHandler(GET_BUSI_BELONG_COSE, this));
        }
    }

    /**
     * Title and description are read again from the inputs here; type, level, ownership,
     * department and images are already in putParams from earlier steps.
     */
    private void putEventContent() {
        String title = $EditText(R.id.et_title).getText().toString();
        String content = $EditText(R.id.et_content).getText().toString();
        putParams.put("tokenId", APPCache.user.getTokenId());
        putParams.put("page","1");
        putParams.put("title", title);
        putParams.put("ifFee",ifFee);
        putParams.put("applyDesc", content);
        // Logs the full parameter set before sending, which makes the assembled request visible
        // when a submission is rejected.
        L.d("TAG", putParams.toString() + "https://app.example/rest/wy/work/approve/accidentApply");
        HttpClientUtils.newClient().post("https://app.example/rest/wy/work/approve/accidentApply", putParams,new TextHandler(PUT_EVENT_APPLY_COSE, this));
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Unlocks submit whatever request failed, including the dictionary loads.
        canClick = true;
        dismissProgressDialog();
        // MyThread removes the add tile before uploading, so a failed submission would otherwise
        // leave the grid without it.
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        showShortToast("请求失败");
    }

    // 图片上传完成后在主线程提交
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Nothing is posted in this case, and putParams keeps any earlier fields, so a retry
            // resends them along with the new upload.
            if (msg.what == 1) {// 有图片上传失败，不提交
                canClick = true;
                dismissProgressDialog();
                if (!dataList.contains("000000")) {
                    dataList.add("000000");
                }
                showShortToast("上传失败");
                return;
            }
            putEventContent();
        }
    };

    /**
     * Two checks keep apart the case where the list has not arrived or failed (no key) from the
     * case where the server sent an empty list; both end in a toast.
     */
    private void showChoosePopupWindow(final String currentKey) {
        if (!chooseMapList.isEmpty() && chooseMapList.containsKey(currentKey)) {
            List<DictItem> chooseList = chooseMapList.get(currentKey);
            if (chooseList.size() != 0) {
                PopupSelectWindow.showItem(this, changeSelectorInfo(chooseList),
                        new PopupSelectWindow.OnSelectItemListener() {
                            @Override
                            public void selectedData(String key, String value, int index) {
                                // Only these three keys change a label; the label text is what
                                // onClick later checks, so an option counts as chosen only through
                                // this path.
                                if (TYPE_KEY.equals(currentKey)) {
                                    $TextView(R.id.tv_type).setText(value);
                                    $TextView(R.id.tv_type).setTextColor(getResources().getColor(R.color.black_de));
                                } else if (DEGREE_KEY.equals(currentKey)) {
                                    $TextView(R.id.tv_event_degree).setText(value);
                                    $TextView(R.id.tv_event_degree).setTextColor(getResources().getColor(R.color.black_de));
                                } else if (BELONG_KEY.equals(currentKey)) {
                                    $TextView(R.id.tv_business_belong).setText(value);
                                    $TextView(R.id.tv_business_belong).setTextColor(getResources().getColor(R.color.black_de));
                                }
                                // The selected item code is stored under the same name as the
                                // chooser key, for example applyLevel for the level picker.
                                putParams.put(currentKey, key); // 存入上报参数中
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
     * Department items carry org id and name rather than an item code, so they need their own
     * converter, but the store-under-key rule is the same.
     */
    private void showOrgChoosePopupWindow(final String departmentKey) {
        if (!chooseMapList.isEmpty() && chooseMapList.containsKey(departmentKey)) {
            List<DictItem> chooseList = chooseMapList.get(departmentKey);
            if (chooseList.size() != 0) {
                PopupSelectWindow.showItem(this, changeOrgSelectorInfo(chooseList),
                        new PopupSelectWindow.OnSelectItemListener() {
                            @Override
                            public void selectedData(String key, String value, int index) {
                                $TextView(R.id.tv_org).setText(value);
                                $TextView(R.id.tv_org).setTextColor(getResources().getColor(R.color.black_de));
                                putParams.put(departmentKey, key); // 存入上报参数中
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
     * Maps org id to selector id, so the key passed to the listener and saved as applyOrg is the
     * org id.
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

    /**
     * Maps item code to selector id; that code is what ends up in putParams, not the shown name.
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
        super.onTextSuccess(requestCode, headers, responseString);
        // Closes any open progress dialog for every response, including the silent dictionary
        // loads.
        dismissProgressDialog();
        Gson gson = new Gson();
        L.d("TAG", responseString);
        ResultList<DictItem> result = null;
        // The submission response is not parsed as a dictionary list, so result stays null for it
        // and case 5 parses its own object instead.
        if (PUT_EVENT_APPLY_COSE != requestCode) {
        	 result = gson.fromJson(responseString, new TypeToken<ResultList<DictItem>>() {
             }.getType());
        }
        // Brings back the add tile that MyThread removed, so after a rejected submission the user
        // can add pictures again.
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        List<DictItem> list = null;
        switch (requestCode) {
            // 行政呈文类型
            case GET_APPLY_TYPE_COSE:
                if (result.getResultCode() == 1) {
                    list = result.getResultList();
                    chooseMapList.put(TYPE_KEY, list);
                } else if (result.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            // 5 is the value of PUT_EVENT_APPLY_COSE, so this case handles both the first
            // submission and the repost after an approver is chosen.
            case 5:
                canClick = true;
                ResultList<?> result1 = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
                }.getType());
                // Makes the button clickable again in every result branch; the canClick flag is
                // reset just above as well.
                $Button(R.id.btn_ok).setClickable(true);
                if (result1.getResultCode() == 1) {
                    showShortToast("发布成功");
                    Intent intent = new Intent("ACTION_REFREESH_WORK");
                    sendBroadcast(intent);
                    finish();
                } else if (-3 == result1.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else if (-1 == result1.getResultCode()) {
                    // Only this otherMsg opens the staff chooser; other -1 answers just show the
                    // server message.
                    if ("10001".equals(result1.getOtherMsg())) {
                        Intent intent = new Intent(this, ApproveStaffChooseActivity.class);
                        // Request code 5000 is checked in onActivityResult, which adds the chosen
                        // approver and reposts.
                        startActivityForResult(intent, 5000);
                        showShortToast(result1.getResultMsg());
                    } else {
                        showShortToast(result1.getResultMsg());
                    }
                } else {
                    showShortToast(result1.getResultMsg());
                }
                break;
            case GET_APPLY_LEVEL_COSE:
                if (result.getResultCode() == 1) {
                    list = result.getResultList();
                    chooseMapList.put(DEGREE_KEY, list);
                } else if (result.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case GET_BUSI_BELONG_COSE:
                if (result.getResultCode() == 1) {
                    list = result.getResultList();
                    chooseMapList.put(BELONG_KEY, list);
                } else if (result.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case GET_DEPARTMENT_LIST_COSE:
                if (result.getResultCode() == 1) {
                    list = result.getResultList();
                    chooseMapList.put(DEPARTMENT_KEY, list);
                } else if (result.getResultCode() == -3) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
        }
    }

    /**
     * All three upload callbacks have empty bodies; MyThread learns the outcome from the list that
     * asyncUploadFiles returns.
     */
    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        // Tapping the add tile opens the picture dialog only while fewer than nine images are
        // present; at the limit the tap does nothing.
        if ("000000".equals(img) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        } else if (!"000000".equals(img)) {
            // Any real image opens the viewer with the whole list and its index; edits made there
            // return under request code 1011.
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }

    /**
     * Image cases change dataList first, then the shared block restores the add tile and refreshes
     * the adapter; the approver case 5000 runs after that block and only when the result is
     * RESULT_OK.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String imagePath;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    if (null != intent) {
                        ArrayList<String> list = intent.getStringArrayListExtra("select_result");
                        // A multi-select result replaces the whole list through loadAdpater
                        // instead of appending.
                        if (list != null && !list.isEmpty()) {
                            loadAdpater(list);// 更新图片列表
                        }
                    }
                    break;
                case 200:
                    // 获取相册返回的图片路径并展示
                    if (intent != null && intent.getData() != null) {
                        Uri uri = intent.getData();
                        String[] pojo = {MediaStore.Images.Media.DATA};
                        // The cursor only tests whether the URI can be queried; it is closed right
                        // away, and a null result switches to the URI from APPUtils.getUri.
                        Cursor cursor = getContentResolver().query(uri, pojo, null, null, null);
                        if (cursor == null) {
                            uri = APPUtils.getUri(this, intent);
                        } else {
                            cursor.close();
                        }
                        imagePath = APPUtils.getFilePathByFileUri(this, uri);
                        // Falls back to the inherited mImagePath when no file path can be
                        // resolved, and also when no data URI came back.
                        if (imagePath == null || "".equals(imagePath)) {
                            imagePath = mImagePath;
                        }
                    } else {
                        imagePath = mImagePath;
                    }
                    // Example: ["a","b","000000"] with count 2 becomes count 3 and
                    // ["a","b","000000","c"], then ["a","b","c"] once the tile is removed; the
                    // shared block below adds the tile again at the end.
                    uploadFileCount++;
                    dataList.add(imagePath);
                    if (dataList.contains("000000")) {
                        dataList.remove("000000");
                    }
                    break;
                // The viewer returns the full list after its edits, so the local list is rebuilt
                // and the count is taken from its size.
                case 1011:// 图片详情操作
                    if (intent != null) {
                        dataList.clear();
                        List<String> mList = intent.getStringArrayListExtra("imgUrl");
                        if (mList != null) {
                            dataList.addAll(mList);
                        }
                        uploadFileCount = dataList.size();
                    }
                    break;
            }
            // The tile returns only while under the limit: with 9 images no tile is added, so the
            // grid can take no more.
            if (!dataList.contains("000000") && uploadFileCount < uploadMaxCount) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);

            // The approver is added to the existing putParams and the same request code is reused,
            // so the response goes back through case 5.
            if (requestCode == 5000 && intent != null) {
                chooseStaff = (Staff) intent.getExtras().getSerializable("choose_staff");
                if (chooseStaff != null) {
                    showProgressDialog("");
                    // Both id and name are sent together with every field gathered earlier.
                    putParams.put("approveUser", chooseStaff.getStaffId());
                    putParams.put("approveUserName", chooseStaff.getStaffName());
                    L.d("提交", putParams.toString());
                    HttpClientUtils.newClient().post("https://app.example/rest/wy/work/approve/accidentApply",
                            putParams, new TextHandler(PUT_EVENT_APPLY_COSE, this));
                }
            }
        }
    }

    /**
     * The count is taken from the incoming paths before the tile entry is removed from them; old
     * entries, including the tile, are cleared before the new ones are added.
     */
    private void loadAdpater(ArrayList<String> paths) {
        uploadFileCount = paths.size(); // 刷新上传个数
        if (dataList != null && dataList.size() > 0) {
            dataList.clear(); // 先清除之前的
        }
        if (paths.contains("000000")) {
            paths.remove("000000");
        }
        dataList.addAll(paths); // 加入新选的图片
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        if (!"000000".equals(img)) {
            // Removes by position, so the tile entry stays in place; the count drops by one and
            // the tile is appended if it was missing, e.g. 9 images with no tile become 8 images
            // plus the tile.
            dataList.remove(position);
            uploadFileCount--;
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
                // Ignored while an upload or submission is in progress.
                if (canClick) {
                    // The choosers only update labels and putParams, so their state is checked
                    // through the label text; a label still holding the literal prompt string
                    // counts as not chosen.
                    belong = $TextView(R.id.tv_business_belong).getText().toString();   //归口
                    degree = $TextView(R.id.tv_event_degree).getText().toString();   //紧急程度
                    type = $TextView(R.id.tv_type).getText().toString();  //事件类别

                    title = $EditText(R.id.et_title).getText().toString();  // 标题
                    content = $EditText(R.id.et_content).getText().toString(); // 内容

                    department = $TextView(R.id.tv_org).getText().toString();   //部门

                    // Checks run in a fixed order (title, length, type, level, ownership,
                    // department, fee, description), and only the first one that fails shows a
                    // toast.
                    if (!TextUtils.isEmpty(title) && !"请输入标题".equals(title)) {   // 标题
                        // Length is counted in Java chars, so a 31-character title is rejected
                        // even if every other field is filled.
                        if(title.length() > 30){  //标题
                            showShortToast("标题输入过长不得超过30字");
                        }else if (!TextUtils.isEmpty(type) && !"请选择".equals(type)) {
                            if (!TextUtils.isEmpty(degree) && !"请选择".equals(degree)) {   // 重要程度
                                if (!TextUtils.isEmpty(belong) && !"请选择".equals(belong)) {
                                    if (!TextUtils.isEmpty(department) && !"请选择".equals(department)) {
                                        // The fee choice is checked through the field set by
                                        // showIfFee, not through its label, so only a real pick
                                        // passes.
                                        if(TextUtils.isEmpty(ifFee)){
                                            showShortToast("请选择是否涉及费用");
                                        }else {
                                            if (!TextUtils.isEmpty(content) && !"请填写呈文说明".equals(content)) {    //内容
                                                // Lock and progress dialog are set before the thread
                                                // starts; they are released in mHandler,
                                                // onTextFailure or the submission response.
                                                canClick = false;
                                                showProgressDialog($Button(R.id.btn_ok), "", false);
                                                new MyThread().start();
                                            } else {
                                                showShortToast("请填写呈文说明");
                                            }
                                        }
                                    } else {
                                        showShortToast("请选择部门");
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
            case R.id.ll_select_belong:
                showChoosePopupWindow(BELONG_KEY);
                break;
            case R.id.ll_select_org:
                showOrgChoosePopupWindow(DEPARTMENT_KEY);
                break;
            case R.id.ll_if_fee:
                showIfFee();
                break;
            default:
                break;
        }
    }
    /**
     * Offers two fixed options whose keys "0" and "1" become ifFee; unlike the server lists, this
     * needs no request.
     */
    private void showIfFee(){
            List<SelectorInfo> selectorInfoList = new ArrayList<SelectorInfo>();
            SelectorInfo selectorInfo = new SelectorInfo("0","否");
            selectorInfoList.add(selectorInfo);
            SelectorInfo selectorInfo_one = new SelectorInfo("1","是");
            selectorInfoList.add(selectorInfo_one);
            PopupSelectWindow.showItem(this, selectorInfoList,
                    new PopupSelectWindow.OnSelectItemListener() {
                        @Override
                        public void selectedData(String key, String value, int index) {
                            tv_if_fee.setText(value);
                            tv_if_fee.setTextColor(getResources().getColor(R.color.black_de));
                            // Saved only in the field; putEventContent copies it into putParams at
                            // submission time.
                            ifFee = key;
                        }
                    });
    }
    // 后台上传图片，完成后通知主线程提交
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
        @Override
        public void run() {
            super.run();
            // The add tile must be removed before uploading, or it would be sent as a file path;
            // the response handlers add it back.
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            // The thread passes itself as the callback, and its callback bodies are empty, so the
            // returned list of remote paths is the only result used.
            List<String> netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[2]);
            // Fewer returned paths than local images means at least one upload failed, e.g. 3
            // images and 2 paths sends message 1 and nothing is posted.
            if (netPaths.size() < dataList.size()) {
                mHandler.sendEmptyMessage(1);
                return;
            }
            // With no images both sizes are 0, so applyImgUrl is left unset and the form is still
            // submitted.
            if (netPaths.size() > 0) {
                putParams.put("applyImgUrl", JsonList.toJsonList(netPaths));
            }
            // Message 0 makes mHandler call putEventContent on the main thread.
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

        }

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {

        }

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

        }
    }
}
