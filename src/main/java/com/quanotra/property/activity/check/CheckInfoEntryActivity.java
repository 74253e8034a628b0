/*
 * Collects a maintenance record for one equipment plan and posts it to the server. The "taskType"
 * extra selects the mode: when it is empty or INSPECT, attribute definitions are fetched and
 * rendered as a list of text, number, date or option inputs, and the form stays hidden until they
 * arrive; any other type shows the remarks box, photo grid and type-specific fields at once.
 * Photos live in the inherited dataList, and a placeholder entry keeps the add tile at its end. On
 * submit the form is validated, the placeholder removed, the images handed to the inherited
 * startUpImage, and the endUpImg override then calls submitInfo. All server replies come back
 * through onTextSuccess or onTextFailure, matched by request code.
 */
package com.quanotra.property.activity.check;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.quanotra.property.entity.Company;
import com.quanotra.property.entity.OptionItem;
import com.quanotra.property.entity.PlanAttr;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.popupselect.PopupSelectWindow;
import com.quanotra.property.framework.popupselect.SelectorInfo;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.DateTimePickDialogUtils;
import com.quanotra.property.util.JsonList;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, grid click and grid long-click listener. It also implements the OSS
 * upload callback, but those methods have empty bodies.
 */
public class CheckInfoEntryActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {

    /**
     * Request codes given to TextHandler and matched in onTextSuccess. Both attribute endpoints
     * use code 1, so replies by instanceId and by obId are rendered by the same branch.
     */
    private static final int GET_WORK_PLAN_ATTR_CODE = 1;
    private static final int GET_SUBMIT_CHECK_INFO_CODE = 2;
    private static final int GET_COMPANY_CODE = 3;
    private GridView gv_imagelist;
    private EditText et_info_details;
    private Button btn_submit;
    private ListView lv_info;
    private List<PlanAttr> mList;
    private TextView tv_other_plan;
    private LinearLayout ll_main;
    private InfoAdapter adapter;
    private ImageView iv_inside_head;
    private TextView tv_inside_name;
    private String taskType;
    private CheckBox cb_repair;
    private LinearLayout ll_inside_person;
    private TextView tv_stop_reason;
    private LinearLayout ll_campany;
    private String companyId;
    private String stopReasonId;
    private TextView tv_campany;
    /**
     * Number of photos currently counted in the grid. The add tile is re-offered only while this
     * stays below uploadMaxCount.
     */
    private int uploadFileCount = 0;
    private int uploadMaxCount = 9;
    /**
     * Filled with the list returned by OSSUitls.asyncUploadFiles when MyThread runs.
     */
    private List<String> asyncUploadFiles;

    /**
     * Request code for the staff picker, handled in onActivityResult.
     */
    protected static final int CHOOSE_PERSON_CODE = 10000;

    /**
     * Required at submit when the repair box is checked or the type is REPAIR. Its staffId is sent
     * as repairUser.
     */
    private Staff chooseStaff;
    /**
     * Filled by the GET_COMPANY_CODE reply and null until then, so showCompany offers nothing
     * before that reply arrives.
     */
    private List<Company> companyList;

    /**
     * "1" while the repair box is unchecked and "0" while it is checked. It is sent as flagRepair
     * and decides whether a staff choice is required in plan mode.
     */
    private String flagRepair = "1";
    private LinearLayout ll_person_choose;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_info_entry);
        // All view setup and the first network calls happen here, so the requests start as soon as
        // the layout is set.
        initView();
    }

    private void initView() {
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("维护信息录入");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        // The left title container routes through onClick, which finishes the activity.
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        tv_other_plan = $TextView(R.id.tv_other_plan);
        btn_submit = $Button(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        btn_submit.setText("提交");
        ll_main = $LinearLayout(R.id.ll_main);
        // The main form and the submit button start hidden. Plan and inspect modes reveal them
        // when the attribute reply arrives; the other types reveal them below.
        ll_main.setVisibility(View.GONE);
        btn_submit.setVisibility(View.GONE);

        iv_inside_head = $ImageView(R.id.iv_inside_head);
        tv_inside_name = $TextView(R.id.tv_inside_name);
        et_info_details = $EditText(R.id.et_info_details);
        lv_info = $ListView(R.id.lv_info);
        cb_repair = (CheckBox) findViewById(R.id.cb_repair);
        ll_inside_person = $LinearLayout(R.id.ll_inside_person);
        // The staff row stays hidden until the repair box is checked or the type is REPAIR.
        ll_inside_person.setVisibility(View.GONE);

        ll_person_choose = $LinearLayout(R.id.ll_person_choose);
        ll_campany = $LinearLayout(R.id.ll_campany);
        ll_campany.setOnClickListener(this);
        tv_campany = $TextView(R.id.tv_campany);

        // Opens the staff picker. Its result, carrying a "choose_staff" extra, comes back under
        // CHOOSE_PERSON_CODE.
        ll_person_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(CheckInfoEntryActivity.this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent, CHOOSE_PERSON_CODE);
            }
        });

        // Unchecking hides the staff and company rows but leaves chooseStaff and companyId as they
        // were. Earlier picks are therefore still sent, while the staff requirement no longer
        // applies.
        cb_repair.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    flagRepair = "0";
                    ll_inside_person.setVisibility(View.VISIBLE);
                    ll_campany.setVisibility(View.VISIBLE);
                } else {
                    flagRepair = "1";
                    ll_inside_person.setVisibility(View.GONE);
                    ll_campany.setVisibility(View.GONE);
                }
            }
        });

        gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
        // "000000" is the placeholder entry that shows the add-photo tile
        dataList.add("000000");
        // The adapter is built on the same dataList instance. Later code edits dataList in place
        // and calls imageAdapter.update to redraw.
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
        // A null or empty value means plan mode, keyed by the "instanceId" extra. Any other value
        // is matched against fixed type names below.
        taskType = getIntent().getStringExtra("taskType");
        $LinearLayout(R.id.ll_stop_reason).setVisibility(View.GONE);
        tv_stop_reason = $TextView(R.id.tv_stop_reason);
        tv_stop_reason.setOnClickListener(this);

        // Plan mode shows the on-plan section, clears the inherited canChoosePhone flag, and loads
        // attributes by instanceId under a progress dialog.
        if (TextUtils.isEmpty(taskType)) {
            $LinearLayout(R.id.ll_on_plan).setVisibility(View.VISIBLE);
            $LinearLayout(R.id.ll_out_plan).setVisibility(View.GONE);
            canChoosePhone = false;
            initData();
        } else {
            $LinearLayout(R.id.ll_on_plan).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_out_plan).setVisibility(View.GONE);
            ll_main.setVisibility(View.VISIBLE);
            btn_submit.setVisibility(View.VISIBLE);
            // Only STOP shows the stop-reason row, and onClick blocks submit until a reason is
            // picked.
            if ("STOP".equals(taskType)) {
                id_title_center.setText("停机");
                $LinearLayout(R.id.ll_stop_reason).setVisibility(View.VISIBLE);
            } else if ("START".equals(taskType)) {
                id_title_center.setText("开机");
            } else if ("SCRAP".equals(taskType)) {
                id_title_center.setText("报废");
            } else if ("REPAIR".equals(taskType)) {
                id_title_center.setText("报修");
                ll_campany.setVisibility(View.VISIBLE);
                ll_inside_person.setVisibility(View.VISIBLE);
            } else if ("LGSMT".equals(taskType)) {
                id_title_center.setText("大修");
            } else if ("REVOKE".equals(taskType)) {
                id_title_center.setText("撤管");
            } else if ("IMDMT".equals(taskType)) {
                id_title_center.setText("中修");
            } else if ("INSPECT".equals(taskType)) {
                id_title_center.setText("检查");
                $LinearLayout(R.id.ll_on_plan).setVisibility(View.VISIBLE);
                $LinearLayout(R.id.ll_out_plan).setVisibility(View.GONE);
                ll_main.setVisibility(View.GONE);
                btn_submit.setVisibility(View.GONE);
                getInfoList();
            }
        }
        // The company list is requested in every mode and without a progress dialog. Its reply may
        // land before or after the attribute reply.
        getCompany();
    }

    private void getCompany() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        HttpClientUtils.newClient()
                .post("https://api.property.example/rest/om/workPlan/companyList", params,
                        new TextHandler(GET_COMPANY_CODE, this));
    }

    /**
     * Sends the "obId" extra as simpleArgs. The reply is handled like initData's because it shares
     * GET_WORK_PLAN_ATTR_CODE.
     */
    private void getInfoList() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("obId", getIntent().getStringExtra("obId"));
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient()
                .post("https://api.property.example/rest/om/workPlan/getObAttrList", params,
                        new TextHandler(GET_WORK_PLAN_ATTR_CODE, this));

    }

    /**
     * Sends the "instanceId" extra. A null extra is passed to JsonParam as is.
     */
    private void initData() {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("instanceId", getIntent().getStringExtra("instanceId"));
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient()
                .post("https://api.property.example/rest/om/workPlan/getWorkPlanAttrList", params,
                        new TextHandler(GET_WORK_PLAN_ATTR_CODE, this));
    }


    /**
     * Builds the submit request. simpleArgs carries both id extras (either may be null in a given
     * mode), the flags, the stop reason, the trimmed remarks and companyId. attrList and imgList
     * are added only when they have content.
     */
    private void submitInfo() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("instanceId", getIntent().getStringExtra("instanceId"));
        jp.put("obId", getIntent().getStringExtra("obId"));
        jp.put("flagRepair", flagRepair);
        // repairUser is left out entirely when no staff was picked.
        if (chooseStaff != null) {
            jp.put("repairUser", chooseStaff.getStaffId());
        }
        jp.put("taskType", taskType);
        jp.put("stopReason", stopReasonId);
        jp.put("taskInfo", et_info_details.getText().toString().trim());
        jp.put("companyId", companyId);
        params.put("simpleArgs", jp);
        // mList is only set by the attribute reply, so modes that never fetch attributes send no
        // attrList.
        if (mList != null) {
            JSONArray jsList = new JSONArray();
            for (PlanAttr attr : mList) {
                JSONObject obj = new JSONObject();
                // If a put fails, the error is printed and the possibly partial object is still
                // appended, so the array keeps one entry per attribute.
                try {
                    obj.put("attrId", attr.getAttrId());
                    obj.put("attrValue", attr.getAttrValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsList.put(obj);
            }
            params.put("attrList", jsList);
        }
        // The image list sent is whatever baseNetList holds when this runs. When it is null or
        // empty, imgList is omitted.
        if (baseNetList != null && baseNetList.size() > 0) {
            params.put("imgList", JsonList.toJsonList(baseNetList));
        }
        HttpClientUtils.newClient()
                .post("https://api.property.example/rest/om/workPlan/submitWorkPlan", params,
                        new TextHandler(GET_SUBMIT_CHECK_INFO_CODE, this));
    }

    /**
     * Runs for all three request codes. The progress dialog is dismissed and the placeholder
     * restored first, whatever the reply. That restore happens even when uploadFileCount is at the
     * maximum, and imageAdapter is not refreshed here.
     */
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        switch (requestCode) {
            case GET_WORK_PLAN_ATTR_CODE:
                // The form is revealed before the result code is checked, so it also appears when
                // the server reports an error.
                ll_main.setVisibility(View.VISIBLE);
                btn_submit.setVisibility(View.VISIBLE);
                ResultList<PlanAttr> result = gson.fromJson(responseString,
                        new TypeToken<ResultList<PlanAttr>>() {
                        }.getType());
                // Result code 1 replaces mList and binds a new InfoAdapter. The list view is
                // switched on only when there is at least one attribute.
                if (result.getResultCode() == 1) {
                    mList = result.getResultList();
                    if (mList != null && mList.size() > 0) {
                        lv_info.setVisibility(View.VISIBLE);
                    }
                    adapter = new InfoAdapter();
                    lv_info.setAdapter(adapter);
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;

            case GET_SUBMIT_CHECK_INFO_CODE:
                // Only the result code and message are read, so the element type is left open.
                ResultList<?> anyResult = gson.fromJson(responseString,
                        new TypeToken<ResultList<?>>() {
                        }.getType());
                // A successful submit returns RESULT_OK to the caller and closes.
                if (anyResult.getResultCode() == 1) {
                    showShortToast("提交成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (-3 == anyResult.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    // The placeholder was already restored at the top of this method, so this
                    // check finds it present and adds nothing.
                    if (!dataList.contains("000000")) {
                        dataList.add("000000");
                    }
                    showShortToast(anyResult.getResultMsg());
                }
                break;

            case GET_COMPANY_CODE:
                // The inherited httpRequest check gates parsing. Any failure leaves companyList
                // untouched and shows nothing here.
                if (httpRequest(gson, responseString)) {
                    ResultList<Company> resultCompany = gson.fromJson(responseString,
                            new TypeToken<ResultList<Company>>() {
                            }.getType());
                    if (resultCompany.getResultCode() == 1) {
                        companyList = resultCompany.getResultList();
                    }
                }
                break;
        }
    }

    /**
     * Any transport failure on any of the three requests gives the same toast. The placeholder is
     * restored so the add tile comes back after a failed submit.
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
     * Results with RESULT_OK are handled by request code. Code 1011 is handled whatever the
     * resultCode. Every path then re-adds the placeholder if there is room and refreshes the grid,
     * including cancelled picks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            // A single-image result. The path is resolved from the returned Uri; if the query
            // gives no cursor, the Uri is first rebuilt with APPUtils.getUri. When there is no
            // data or no path, it falls back to the inherited mImagePath.
            if (requestCode == 200) {
                String imagePath;
                if (intent != null && intent.getData() != null) {
                    Uri uri = intent.getData();
                    Cursor cursor = this.getContentResolver().query(uri, new String[]{Media.DATA}, null, null, null);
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
                // The count is raised before the path is passed to the inherited setImageTime
                // together with dataList and imageAdapter.
                uploadFileCount++;
                setImageTime(this, imagePath, dataList, imageAdapter);
            } else if (requestCode == 10) {
                if (intent != null) {
                    ArrayList<String> list = intent.getStringArrayListExtra("select_result");
                    if (list != null && !list.isEmpty()) {
                        loadAdpater(list);
                    }
                }
            } else if (requestCode == CHOOSE_PERSON_CODE) {
                if (intent != null) {
                    // The picked Staff's icon and name are shown and the object is kept for
                    // submitInfo. getExtras is assumed non-null once the intent is.
                    Staff staff = (Staff) intent.getExtras().getSerializable("choose_staff");
                    ImageLoader.getInstance().displayImage(staff.getIcon(),iv_inside_head);
                    tv_inside_name.setText(staff.getStaffName());
                    tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
                    chooseStaff = staff;
                }
            }
        }
        // Returned from UpImageShowActivity. The grid is replaced by its "imgUrl" list, and a null
        // list leaves the grid empty. uploadFileCount is recomputed from it, leaving out the placeholder.
        if (requestCode == 1011) {
            if (intent != null) {
                dataList.clear();
                List<String> mList = intent.getStringArrayListExtra("imgUrl");
                if (mList != null) {
                    dataList.addAll(mList);
                }
                uploadFileCount = dataList.contains("000000") ? dataList.size() - 1 : dataList.size();
            }
        }
        // Example: with uploadMaxCount at 9, eight photos give a count of 8, which is below 9, so
        // the add tile returns. At 9 it is not re-added here.
        if (uploadFileCount < uploadMaxCount) {
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
        }
        imageAdapter.update(dataList);
    }

    /**
     * Sets uploadFileCount to the size of the list as it arrives, before any placeholder is
     * removed. It then replaces dataList with the paths; List.remove drops only the first
     * "000000".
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
     * Converts companyList to id/name selector entries. No popup appears when the list is empty or
     * not loaded yet. A pick shows the name and keeps the id for submitInfo.
     */
    public void showCompany() {
        List<SelectorInfo> chooseList = new ArrayList<>();
        if (companyList != null) {
            for (Company company : companyList) {
                chooseList.add(new SelectorInfo(company.getCompanyId(), company.getCompanyName()));
            }
        }
        if (chooseList.size() != 0) {
            PopupSelectWindow.showItem(CheckInfoEntryActivity.this, chooseList,
                    new PopupSelectWindow.OnSelectItemListener() {
                        @Override
                        public void selectedData(String key, String value, int position) {
                            tv_campany.setText(value);
                            companyId = key;
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Plan and inspect mode: first copies typed values from the on-screen rows into
                // mList, then requires every attribute to have a value before checking the
                // remaining fields.
                if (TextUtils.isEmpty(taskType) || "INSPECT".equals(taskType)) {
                    boolean isTrue = true;
                    // List child i is paired with the mList entry at the first visible position
                    // plus i. Only non-blank input is copied,
                    // so blanking a field keeps whatever value the attribute already had.
                    for (int i = 0; i < lv_info.getChildCount(); i++) {
                        ViewGroup row = (ViewGroup) lv_info.getChildAt(i);
                        int pos = lv_info.getFirstVisiblePosition() + i;
                        PlanAttr planAttr = mList.get(pos);
                        if ("Text".equals(planAttr.getAttrType()) || "Number".equals(planAttr.getAttrType())) {
                            // Every EditText in the row is scanned whether visible or not. A
                            // non-blank later one overwrites an earlier one.
                            for (int j = 0; j < row.getChildCount(); j++) {
                                View child = row.getChildAt(j);
                                if (child instanceof EditText) {
                                    EditText edit = (EditText) child;
                                    if (!TextUtils.isEmpty(edit.getText().toString().trim())) {
                                        planAttr.setAttrValue(edit.getText().toString().trim());
                                        mList.set(pos, planAttr);
                                    }
                                }
                            }
                        }
                    }
                    // Stops at the first attribute in list order with no value and names it in the
                    // toast. Date and Radio values come from showTime and showChoosePopupWindow,
                    // not from this scan.
                    for (PlanAttr attr : mList != null ? mList : new ArrayList<PlanAttr>()) {
                        if (TextUtils.isEmpty(attr.getAttrValue())) {
                            showShortToast(attr.getAttrName() + "为空");
                            isTrue = false;
                            break;
                        }
                    }
                    if (isTrue) {
                        // A staff choice is needed only while the repair box is checked.
                        if ("0".equals(flagRepair) && chooseStaff == null) {
                            showShortToast("请选择故障处理人");
                            break;
                        }
                        if (TextUtils.isEmpty(et_info_details.getText().toString().trim())) {
                            showShortToast("请输入备注信息");
                            break;
                        }
                        // The placeholder is removed before counting, so the size counts real
                        // photos only.
                        if (dataList.contains("000000")) {
                            dataList.remove("000000");
                        }
                        // The photo requirement applies only when taskType is empty. Example: in
                        // plan mode with just the placeholder, the list becomes empty, the toast
                        // shows, and the placeholder is put back so the add tile returns.
                        if (dataList.size() == 0 && TextUtils.isEmpty(taskType)) {
                            showShortToast("请拍摄至少一张照片");
                            dataList.add("000000");
                            dismissProgressDialog();
                            break;
                        }
                        // baseImgList now refers to the same list object as dataList, not a copy.
                        // The inherited upload starts, and endUpImg later sends the form.
                        baseImgList = dataList;
                        startUpImage();
                    }
                } else {
                    // Other types need a stop reason for STOP and a staff choice for REPAIR, and
                    // every type needs remarks. These types send no attributes.
                    if ("STOP".equals(taskType)) {
                        if (TextUtils.isEmpty(stopReasonId)) {
                            showShortToast("请选择停机原因");
                            break;
                        }
                    }
                    if ("REPAIR".equals(taskType)) {
                        if (chooseStaff == null) {
                            showShortToast("请选择故障处理人");
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(et_info_details.getText().toString().trim())) {
                        showShortToast("请输入备注信息");
                        break;
                    }
                    if (dataList.contains("000000")) {
                        dataList.remove("000000");
                    }
                    if (dataList.size() == 0 && TextUtils.isEmpty(taskType)) {
                        showShortToast("请拍摄至少一张照片");
                        dataList.add("000000");
                        dismissProgressDialog();
                        break;
                    }
                    baseImgList = dataList;
                    startUpImage();
                }
                break;
            case R.id.id_title_left:
                finish();
                break;
            case R.id.tv_stop_reason:
                showChooseStopReason();
                break;
            case R.id.ll_campany: {
                showCompany();
                break;
            }
        }
    }

    /**
     * Offers three fixed stop reasons. The key ("Plan", "Repair" or "Accident") becomes
     * stopReasonId, sent as stopReason, and the label is shown.
     */
    private void showChooseStopReason() {
        List<SelectorInfo> chooseList = new ArrayList<SelectorInfo>();
        chooseList.add(new SelectorInfo("Plan", "计划停机"));
        chooseList.add(new SelectorInfo("Repair", "故障停机"));
        chooseList.add(new SelectorInfo("Accident", "事故停机"));
        PopupSelectWindow.showItem(CheckInfoEntryActivity.this, chooseList,
                new PopupSelectWindow.OnSelectItemListener() {
                    @Override
                    public void selectedData(String key, String value, int position) {
                        tv_stop_reason.setText(value);
                        stopReasonId = key;
                    }
                });
    }

    /**
     * Once the inherited end-of-upload handling has run, the form is posted. This is the step that
     * links startUpImage to submitInfo.
     */
    @Override
    public void endUpImg() {
        super.endUpImg();
        submitInfo();
    }

    /**
     * Reads the activity's mList live. An mList.set followed by notifyDataSetChanged therefore
     * redraws the changed row.
     */
    class InfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public PlanAttr getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through a ViewHolder stored as the view tag. attrType decides which of
         * the time row, text input or number input is visible.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(CheckInfoEntryActivity.this, R.layout.item_check_info, null);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.et_text = (EditText) convertView.findViewById(R.id.et_text);
                holder.ll_time = (LinearLayout) convertView.findViewById(R.id.ll_time);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.timeText = holder.tv_time.getText();
                holder.timeColor = holder.tv_time.getCurrentTextColor();
                holder.et_num_text = (EditText) convertView.findViewById(R.id.et_num_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PlanAttr attr = getItem(position);
            holder.tv_title.setText(attr.getAttrName());
            // Date rows show the stored attrValue. Radio rows show selectValue, the option label,
            // while attrValue holds the item code.
            if ("Date".equals(attr.getAttrType())) {
                holder.ll_time.setVisibility(View.VISIBLE);
                holder.et_text.setVisibility(View.GONE);
                holder.et_num_text.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(attr.getAttrValue())) {
                    holder.tv_time.setText(attr.getAttrValue());
                    holder.tv_time.setTextColor(getResources().getColor(R.color.black_de));
                } else {
                    holder.tv_time.setText(holder.timeText);
                    holder.tv_time.setTextColor(holder.timeColor);
                }
            } else if ("Radio".equals(attr.getAttrType())) {
                holder.ll_time.setVisibility(View.VISIBLE);
                holder.et_text.setVisibility(View.GONE);
                holder.et_num_text.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(attr.getSelectValue())) {
                    holder.tv_time.setText(attr.getSelectValue());
                    holder.tv_time.setTextColor(getResources().getColor(R.color.black_de));
                } else {
                    holder.tv_time.setText(holder.timeText);
                    holder.tv_time.setTextColor(holder.timeColor);
                }
            } else if ("Text".equals(attr.getAttrType())) {
                holder.ll_time.setVisibility(View.GONE);
                holder.et_num_text.setVisibility(View.GONE);
                holder.et_text.setVisibility(View.VISIBLE);
                // normalValue is used only as a hint and never as a value. Typed text reaches
                // mList only when submit reads the rows back.
                if (!TextUtils.isEmpty(attr.getNormalValue())) {
                    holder.et_text.setHint(attr.getNormalValue());
                } else {
                    holder.et_text.setHint("请输入");
                }
            } else if ("Number".equals(attr.getAttrType())) {
                holder.ll_time.setVisibility(View.GONE);
                holder.et_num_text.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(attr.getNormalValue())) {
                    holder.et_num_text.setHint(attr.getNormalValue());
                } else {
                    holder.et_num_text.setHint("请输入");
                }
                holder.et_text.setVisibility(View.GONE);
            }
            // The listener is rebound on every bind so it holds this row's current position and
            // attribute. Only Date and Radio rows react to taps.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("Date".equals(attr.getAttrType())) {
                        showTime(position);
                    } else if ("Radio".equals(attr.getAttrType())) {
                        showChoosePopupWindow(attr.getOptionList(), position);
                    }
                }
            });


            return convertView;
        }

    }


    /**
     * Seeds the picker with attrTime1. The callback stores the first string as attrValue, which is
     * sent, and the second as attrTime1, which seeds the next pick, then redraws the list.
     */
    public void showTime(final int position) {
        final PlanAttr planAttr = mList.get(position);
        String initStartDateTime = planAttr.getAttrTime1();
        DateTimePickDialogUtils data = new DateTimePickDialogUtils(this, initStartDateTime);
        data.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
            @Override
            public void getTime(String time, String time1) {
                planAttr.setAttrValue(time);
                planAttr.setAttrTime1(time1);
                mList.set(position, planAttr);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The outer position identifies the attribute and the popup's own position1 is ignored. The
     * option label goes to selectValue for display and the item code to attrValue for submit.
     */
    private void showChoosePopupWindow(final List<OptionItem> optionList, final int position) {
        PopupSelectWindow.showItem(this, changeSelectorInfo(optionList),
                new PopupSelectWindow.OnSelectItemListener() {
                    @Override
                    public void selectedData(String key, String value, int position1) {
                        PlanAttr planAttr = mList.get(position);
                        planAttr.setSelectValue(value);
                        planAttr.setAttrValue(key);
                        mList.set(position, planAttr);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Maps each option's itemCode to id and itemName to name, keeping the order of the options.
     */
    private List<SelectorInfo> changeSelectorInfo(List<OptionItem> optionList) {
        List<SelectorInfo> selectorInfoList = new ArrayList<SelectorInfo>();
        for (int i = 0; i < optionList.size(); i++) {
            SelectorInfo selectorInfo = new SelectorInfo();
            selectorInfo.setId(optionList.get(i).getItemCode());
            selectorInfo.setName(optionList.get(i).getItemName());
            selectorInfoList.add(selectorInfo);
        }
        return selectorInfoList;
    }

    /**
     * Caches row widgets so each inflated row is searched only once.
     */
    class ViewHolder {
        private TextView tv_title;
        private EditText et_text;
        private EditText et_num_text;
        private LinearLayout ll_time;
        private TextView tv_time;
        private CheckBox cb_check;
        private CharSequence timeText;
        private int timeColor;
    }

    /**
     * The placeholder opens the camera through the inherited takePhoto only while below the
     * maximum. Any other tap opens the viewer with the whole list and the tapped position, and the
     * edited list comes back under 1011.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        if ("000000".equals(img) && uploadFileCount < uploadMaxCount) {
            takePhoto();
        } else {
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }

    /**
     * Long-press removes a real photo at that position, lowers the count and makes sure the add
     * tile exists. Returning true consumes the press so no click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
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
     * Any message triggers submitInfo. Because the Handler is created while the activity is built,
     * it runs on that thread's looper, so the call happens there and not on the sending thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            submitInfo();
        }
    };

    /**
     * Removes the placeholder, then hands dataList to OSSUitls.asyncUploadFiles using the first
     * entry of addressArr and keeps the returned list. It then messages mHandler so the submit
     * runs back on the handler's thread.
     */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
        @Override
        public void run() {
            super.run();
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            asyncUploadFiles = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[0]);
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
        }

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        }

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                              ServiceException serviceException) {
        }
    }

    /**
     * These upload callbacks have empty bodies, so the activity itself does not react to per-file
     * progress, success or failure.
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
