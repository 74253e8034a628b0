/*
 * Records the result of an ad-hoc inspection for the xqId passed in the launching Intent and posts
 * it to qa/check/add. On creation it requests the Check_busi dictionary, turns each item into a
 * SelectorInfo for the business popup and preselects the first. Checking cb_pass marks a problem,
 * reveals the rectification section and makes a staff member and a rectification description
 * mandatory. OK validates, requires at least one photo, copies dataList into baseImgList and calls
 * startUpImage; submitInfo then runs from endUpImg. Both server replies arrive in onTextSuccess,
 * told apart by the request code given to each TextHandler.
 */
package com.quanotra.property.activity.quality;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.JsonList;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 临时巡检
 * */
public class QualityAddTemporaryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{
    /**
     * The two TextHandler codes are matched in onTextSuccess, and CHOOSE_PERSON_REQUEST_CODE tags
     * the staff picker result in onActivityResult alongside the image codes 200, 10 and 1011.
     */
    private final static  int ADD_QUALITY_CHECK_CODE = 1,CHOOSE_PERSON_REQUEST_CODE = 10000;
    private final static  int GET_BUSI_BELONG_COSE = 2;
    /**
     * uploadFileCount counts photo entries. The add cell works only below uploadMaxCount (9), and
     * onActivityResult appends the marker only while the count is below it, so a full grid shows
     * no add cell.
     */
    private int uploadFileCount =0,uploadMaxCount = 9;
    private LinearLayout ll_prolem,ll_person_choose;
    private CheckBox cb_pass;
    /**
     * Captured once at creation, so the date dialog always opens on this date rather than on the
     * last picked reformTime.
     */
    private Calendar calendar;
    /**
     * Rectification deadline sent as finishDate. It starts as DateTimeHelper.getNowDate() and is
     * replaced by the dialog's choice, formatted with pattern yyyy-MM-dd.
     */
    private String reformTime;

    //存储巡检问题填报时的巡检业务
    private List<DictItem> belongList;
    /**
     * Popup entries built from belongList, with item code as id and item name as label. The list
     * is created empty in initView and filled when the dictionary reply arrives.
     */
    private List<SelectorInfo> mBelongList;
    private EditText edt_result,edit_details;
    /**
     * Selected business code sent as busiBelong. It starts as a single space and is overwritten
     * with the first item's code once the dictionary loads, or later by the popup choice.
     */
    private String chooseBelong = " ";
    /**
     * problemFlag is "1" while cb_pass is checked and "0" otherwise; "1" turns on the staff and
     * description checks in onClick.
     */
    private String problemFlag = "0";
    private TextView tv_reform_time;

    private LinearLayout ll_inside_person;
    private ImageView iv_inside_head;
    private TextView tv_inside_name;

    /**
     * Staff chosen in ApproveStaffChooseActivity; personUser is sent only when this is set.
     */
    private Staff chooseStaff;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_quality);
        calendar = Calendar.getInstance();
        initView();
    }

    private void initView() {
        ((TextView) (findViewById(R.id.id_title_center))).setText("录入结果");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        GridViewViewForScrollView gv_imagelist = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);
        $Button(R.id.btn_ok).setOnClickListener(this);
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
        $LinearLayout(R.id.ll_attribute).setOnClickListener(this);
        $LinearLayout(R.id.ll_choose_time).setOnClickListener(this);
        tv_reform_time = $TextView(R.id.tv_reform_time);
        $TextView(R.id.tv_attribute);

        edit_details = $EditText(R.id.edit_details);//整改要求描述
        reformTime = DateTimeHelper.getNowDate();
        tv_reform_time.setText(reformTime);

        mBelongList = new ArrayList<>();


        //内部人员选择
        ll_inside_person = $LinearLayout(R.id.ll_inside_person);
        iv_inside_head = $ImageView(R.id.iv_inside_head);
        tv_inside_name = $TextView(R.id.tv_inside_name);
        ll_person_choose = $LinearLayout(R.id.ll_person_choose1);
        // The picker's result returns under CHOOSE_PERSON_REQUEST_CODE and fills the inside-person
        // row in onActivityResult.
        ll_person_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择内部任务人员
                Intent intent = new Intent(QualityAddTemporaryActivity.this,ApproveStaffChooseActivity.class);
                startActivityForResult(intent,CHOOSE_PERSON_REQUEST_CODE);
            }
        });

        ll_prolem = $LinearLayout(R.id.ll_prolem);
        edt_result = $EditText(R.id.edt_result);
        cb_pass = (CheckBox) findViewById(R.id.cb_pass);
        // problemFlag starts at "0" and changes only through this listener.
        cb_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    problemFlag = "1";
                    ll_prolem.setVisibility(View.VISIBLE);
                } else {
                    problemFlag = "0";
                    ll_prolem.setVisibility(View.GONE);
                }
            }
        });
        // Requested once, at the end of view setup, after mBelongList exists for the reply to
        // fill.
        getBelong();
    }


    /*查找巡检业务*/
    private void getBelong() {
        // Without a cached user no request is made, so mBelongList stays empty and the popup never
        // opens.
        if(APPCache.user != null){
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            JsonParam jp = new JsonParam();
            jp.put("DictType", "Check_busi");
            params.put("simpleArgs", jp);
            HttpClientUtils.newClient().post(
                    "https://property-app.example/rest/wy/pub/getDictItemList",
                    params,
                    new TextHandler(GET_BUSI_BELONG_COSE,this));
        }
    }

    private void submitInfo() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("xqId",getIntent().getStringExtra("xqId"));
        jp.put("busiBelong",chooseBelong);
        jp.put("finishDate",reformTime);
        jp.put("problemFlag",problemFlag);
        if(chooseStaff != null){
            jp.put("personUser",chooseStaff.getStaffId());
        }
        jp.put("remark",edt_result.getText().toString().trim());
        jp.put("zgRemark",edit_details.getText().toString().trim());
        params.put("simpleArgs", jp);
        // imgList is omitted when baseNetList is empty.
        if(baseNetList != null && baseNetList.size()>0){
            params.put("imgList",JsonList.toJsonList(baseNetList));
        }
        HttpClientUtils.newClient().post("https://property-app.example/rest/qa/check/add",
                                        params,
                                        new TextHandler(ADD_QUALITY_CHECK_CODE, this));
    }

    private void showChoosePopupWindow(){
        // An empty list shows no popup and no message. A selection stores its key as the business
        // code and shows its label in tv_attribute.
        if(mBelongList != null && mBelongList.size() > 0) {
        PopupSelectWindow.showItem(this, mBelongList,
                                    new PopupSelectWindow.OnSelectItemListener() {
                                        @Override
                                        public void selectedData(String key, String value,
                                                                 int index) {
                                            chooseBelong = key;
                                            $TextView(R.id.tv_attribute).setText(value);
                                        }
                                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_ok: {
            // Checks run in order and stop at the first failure: business, then, when a problem is
            // flagged, the staff member, then the rectification description, then the photo count.
            if(TextUtils.isEmpty(chooseBelong) || TextUtils.isEmpty(chooseBelong.trim())){
                showShortToast("请选择巡检业务");
            } else if("1".equals(problemFlag) && (chooseStaff == null)){
                showShortToast("请选择责任人");
            } else if("1".equals(problemFlag) && (TextUtils.isEmpty(edit_details.getText().toString().trim()))){
                showShortToast("请输入整改要求描述");
            } else {
                // The marker is stripped before counting, so size 0 means no real photo, and the
                // marker is put back on that path. When images go ahead the list stays without the
                // marker; onTextFailure restores it if the post fails.
                if(dataList.contains("000000")){
                    dataList.remove("000000");
                }
                if(dataList.size() == 0){
                    showShortToast("请拍摄至少一张照片");
                    dataList.add("000000");
                    dismissProgressDialog();
                } else {
                    baseImgList.clear();
                    baseImgList.addAll(dataList);
                    startUpImage();
                }
            }
        }
        break;
        case R.id.ll_attribute: {
            // Before the dictionary reply the list is empty and showChoosePopupWindow does
            // nothing.
            if(mBelongList != null){
                showChoosePopupWindow();
            } else {
                showShortToast("数据正在加载");
            }

        }
        break;
        case R.id.ll_choose_time: {
            // With a null date listener, only the custom positive button applies the choice,
            // reading the values straight from the dialog's DatePicker.
            DatePickerDialog dataDialog = new DatePickerDialog(this, null,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dataDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DatePickerDialog _ddatePickerDialog = (DatePickerDialog) dialog;
                                        DatePicker _datePicker = _ddatePickerDialog.getDatePicker();
                                        int year = _datePicker.getYear();
                                        int month = _datePicker.getMonth();
                                        int day = _datePicker.getDayOfMonth();
                                        // DatePicker months are zero-based, hence +1; year Y,
                                        // month index 2, day 5 gives "Y-3-5", which DateTimeHelper
                                        // parses and reformats with pattern yyyy-MM-dd.
                                        String nowDate = year +"-"+ (month+1) +"-"+ day;
                                        String setDate = DateTimeHelper.formatDate(DateTimeHelper.formatString(nowDate,
                                                                                                                "yyyy-MM-dd"),
                                                                                                                "yyyy-MM-dd");
                                        reformTime = setDate;
                                        tv_reform_time.setText
                                                (setDate);
                                    }
                                });
            dataDialog.show();
        }
        break;
        case R.id.id_title_left: {
            finish();
        }
        break;
        }
    }

    @Override
    public void endUpImg() {
        super.endUpImg();
        // Posting here means the form goes out only once the inherited image step reaches
        // endUpImg.
        submitInfo();
    }

    @Override
    public void onTextSuccess(int statusCode,
                              Header[] headers,
                              String content) {
        super.onTextSuccess(statusCode,
                headers,
                content);
        dismissProgressDialog();
        Type ty;
        Gson gson = new Gson();
        ResultList<?> result;
        // statusCode carries the request code given to TextHandler, so each case parses its own
        // reply with its own TypeToken.
        switch (statusCode) {
        case ADD_QUALITY_CHECK_CODE:
        {
            ty = new TypeToken<ResultList<?>>() {
            }.getType();
            result = gson.fromJson(content, ty);
            // Code 1 closes with RESULT_OK. Code -3 broadcasts ACTION_LINKLIST with tab=close and
            // finishes. Any other code shows the server message and keeps the form open.
            if (result.getResultCode() == 1) {
                dismissProgressDialog();
                showShortToast("上传成功");
                setResult(RESULT_OK);
                finish();
            } else if (result.getResultCode() == -3) {
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab", "close");
                sendBroadcast(intent);
                finish();
            } else {
                showShortToast(result.getResultMsg());
            }
        }
            break;
        case GET_BUSI_BELONG_COSE : {
        ty = new TypeToken<ResultList<DictItem>>() {
        }.getType();
        ResultList<DictItem> result1 = gson.fromJson(content, ty);
        if (result1.getResultCode() == 1) {
            // Each DictItem is appended as a SelectorInfo; the first entry becomes the default
            // choice and its name is shown in tv_attribute.
            belongList = result1.getResultList();
            for(DictItem header : belongList){
                mBelongList.add(new SelectorInfo(header.getItemCode()
                                                ,header.getItemName()));
            }
            if(mBelongList.size() > 0){
                chooseBelong = mBelongList.get(0).getId();
                $TextView(R.id.tv_attribute).setText(mBelongList.get(0).getName());
            }
        } else if (result1.getResultCode() == -3) {
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        } else {
            showShortToast(result1.getResultMsg());
        }
    }
        break;
        default:
            break;
        }
    }

    @Override
    public void onTextFailure(int statusCode, Header[] headers, String content, Throwable error) {
        super.onTextFailure(statusCode, headers, content, error);
        dismissProgressDialog();
        showShortToast("提交失败");
        // Restores the marker that onClick stripped, so the grid offers an add cell again after a
        // failed post.
        if(!dataList.contains("000000")){
            dataList.add("000000");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String)parent.getItemAtPosition(position);
        // The add cell here starts the camera directly through takePhoto, and a marker click at
        // the limit does nothing. Any real photo opens the preview under request code 1011.
        if("000000".equals(img) && uploadFileCount < uploadMaxCount){
            takePhoto();
        }
        if(!"000000".equals(img)){
            Intent intent = new Intent(this,UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            String tempMImagePath = "";
            //相机拍照回调
            if(requestCode == 200){
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri,
                            new String[] { MediaStore.Images.ImageColumns.DATA },
                            null, null, null);
                    if (cursor == null) {
                        uri = APPUtils.getUri(this, data);
                    } else {
                        cursor.close();
                    }
                    tempMImagePath = APPUtils.getFilePathByFileUri(this, uri);
                    if(tempMImagePath == null || "".equals(tempMImagePath)){
                        tempMImagePath = mImagePath;
                    }
                }else{
                    tempMImagePath = mImagePath;
                }
                // The path goes to setImageTime with dataList and imageAdapter; marker restoration
                // and the adapter refresh happen at the end of this method.
                uploadFileCount++;
                setImageTime(this,tempMImagePath,dataList,imageAdapter);

            }else if(requestCode == 10){
                if(data != null) {
                    //添加相册回调
                    ArrayList<String> tempList = data
                            .getStringArrayListExtra("select_result");
                    if (tempList != null && !tempList.isEmpty()) {
                        loadAdpater(tempList);
                    }
                }
            }else if(requestCode == CHOOSE_PERSON_REQUEST_CODE){
                if(data != null){
                    // The chosen Staff arrives as the Serializable extra "choose_staff". Its icon
                    // and name fill the row, and the name is recoloured with R.color.text_6.
                    Staff staff = (Staff) data.getExtras().getSerializable("choose_staff");
                    ImageLoader.getInstance().displayImage(staff.getIcon(),iv_inside_head);
                    tv_inside_name.setText(staff.getStaffName());
                    tv_inside_name.setTextColor(this.getResources().getColor(R.color.text_6));
                    chooseStaff = staff;
                }
            }
        }
        // The preview result is read whatever the resultCode: the returned list replaces dataList
        // and uploadFileCount is reset to its size.
        if(requestCode == 1011){
            if(data != null){
                dataList.clear();
                List<String> mList = data.getStringArrayListExtra("imgUrl");
                if(mList != null){
                    dataList.addAll(mList);
                }
                uploadFileCount = dataList.size();
            }
        }

        // Single place that restores the marker for every result, only while below the limit and
        // when absent. For example, nine photos leave no add cell and eight get one. The adapter
        // is refreshed even when no branch ran.
        if(uploadFileCount <uploadMaxCount && !dataList.contains("000000")){
            dataList.add("000000");
        }
        imageAdapter.update(dataList);
    }


    private void loadAdpater(ArrayList<String> paths) {
        // The album selection replaces the grid, and the count is the list size taken before any
        // marker is stripped. The marker and the adapter refresh are handled in onActivityResult
        // after this returns.
        uploadFileCount = paths.size();//从拍照的节点删掉了
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
        if (paths.contains("000000")) {
            paths.remove("000000");
        }
        dataList.addAll(paths);
    }

    // 长按效果
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String)parent.getItemAtPosition(position);
        // Deleting drops the count and re-adds the marker if missing, so removing one of nine
        // photos brings the add cell back. Returning true keeps the long press from also firing
        // onItemClick.
        if(!"000000".equals(img)){
            //删除
            dataList.remove(position);
            uploadFileCount--;
            if(!dataList.contains("000000")){
                dataList.add("000000");
            }
            imageAdapter.update(dataList);

        }
        return true;
    }

}
