/*
 * Records a quality-check result for one item: an optional deduction from the starting score, a
 * problem flag, a rectification due date, a responsible staff member, remarks and at least one
 * photo. The item data arrives as intent extras that initView reads. Photos live in the inherited
 * dataList, where the "000000" entry is the add-photo tile; onItemClick, onItemLongClick and
 * onActivityResult keep that tile in the list while fewer than uploadMaxCount photos are held.
 * Submitting validates the form, copies dataList into baseImgList and starts the inherited upload.
 * endUpImg then calls submitInfo, whose reply is handled in onTextSuccess or onTextFailure.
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
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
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
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.view.GridViewViewForScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.JsonList;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 录入检查信息
 */
public class QualityCheckInputActivity  extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{
    /**
     * Request code for the staff chooser; its result fills chooseStaff and the avatar and name
     * views.
     */
    protected static final int CHOOSE_PERSON_REQUEST_CODE = 10000;
    /**
     * uploadFileCount counts real photos, not the tile, and is compared with the cap of 9 before
     * the tile is re-added or a new photo is taken.
     */
    private int uploadFileCount = 0, uploadMaxCount = 9;
    private static final int SUBMIT_QUALITY_CHECK_CODE = 1;
    /**
     * Created once in onCreate with the current time and never moved, so the date picker always
     * opens on today rather than on the last chosen date.
     */
    private Calendar calendar ;//日期选择的初始日期
    private TextView tv_choose_time,tv_item_name,tv_plan_time;
    /**
     * Starts as today's date from DateTimeHelper.getNowDate, is replaced by the picker, and is
     * always sent as finishDate.
     */
    private String finishDate = "";//整改完成时间
    private TextView tv_get_score;//最终得分
    private LinearLayout ll_display_details;//展示描述详情
    private LinearLayout ll_reform;//整改要求、检查结果相关布局
    private EditText edt_score,edt_remark,edt_reform_require;//扣分（需要做计算），备注，整改要求
    /**
     * Mirrors cb_pass: "1" when checked, "2" otherwise. It decides whether the score, staff and
     * requirement checks run and whether a score is sent.
     */
    private String ifProblem = "2";//是否存在问题（1：存在 2：不存在）
    private Staff chooseStaff;//选定的责任人
    /**
     * Raw "initScore" extra; when null or empty it counts as 0 on submit and leaves the live score
     * display untouched.
     */
    private String initScore;
    private ImageView iv_inside_head;//（选定的）整改责任人头像
    private TextView tv_inside_name;//（选定的）整改责任人姓名
    private String itemInfo;//描述详情内容

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reform_check_quality_input);
        calendar = Calendar.getInstance();
        initView();
    }

    private void initView() {
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("录入检查信息");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        GridViewViewForScrollView gv_imagelist = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);
        //设置提交按钮
        $Button(R.id.btn_ok).setOnClickListener(this);
        // Seeds the image list with the "000000" add-photo entry so the grid first shows only the
        // tile.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
        //设置整改完成时间点击事件
        $LinearLayout(R.id.ll_reform_time).setOnClickListener(this);
        tv_choose_time = $TextView(R.id.tv_choose_time);
        finishDate = DateTimeHelper.getNowDate();
        tv_choose_time.setText(finishDate);
        TextView tv_details = $TextView(R.id.tv_details);
        String overall = getIntent().getStringExtra("overall");
        //接收
        itemInfo = getIntent().getStringExtra("itemInfo");
        // With no description the text view is hidden, and itemInfo becomes "" so the measurements
        // below always have a string to work on.
        if (TextUtils.isEmpty(itemInfo)){
            itemInfo = "";
            tv_details.setVisibility(View.GONE);
        }
        tv_details.setText(itemInfo);
        ViewGroup.LayoutParams lp=tv_details.getLayoutParams();
        int w=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tv_details.measure(w,h);
        // desireWidth is the width from APPUtils.getWidth minus the view's left and right padding,
        // and it is taken as the room for one line of text.
        int tv_details_w = APPUtils.getWidth(this);
        int totalPadding = tv_details.getPaddingLeft() + tv_details.getPaddingRight();
        int desireWidth = tv_details_w - totalPadding;
        TextPaint textPaint11 = new TextPaint();
        float fontSize11 = getResources().getDisplayMetrics().scaledDensity * 15;
        textPaint11.setTextSize(fontSize11);
        float measureText = textPaint11.measureText(itemInfo);


        // length is measured with the view's own paint, so it follows the view's real text size;
        // it decides below whether the details row appears.
        TextPaint paint = tv_details.getPaint();
        float length = paint.measureText(itemInfo);
        tv_item_name = $TextView(R.id.tv_item_name);
        tv_plan_time = $TextView(R.id.tv_plan_time);
        initScore = getIntent().getStringExtra("initScore");
        //录入最终得分需要做计算
        edt_score = $EditText(R.id.edt_score);
        tv_get_score = $TextView(R.id.tv_get_score);
        // Shows the starting score as the initial final score, for example "10" is shown as
        // "最终得分10.0"; with no score the display reads 0.0.
        if (!TextUtils.isEmpty(initScore)){
            tv_get_score.setText("最终得分"+Double.parseDouble(initScore));
        }else{
            tv_get_score.setText("最终得分0.0");
        }
        edt_score.setHint("最多扣分"+ initScore +"分");
        // Recomputes the displayed final score as initScore minus the typed deduction after every
        // edit; the display is not touched when initScore is empty.
        edt_score.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String strScore = s.toString();
                if (!TextUtils.isEmpty(initScore)){
                    if (!TextUtils.isEmpty(strScore)){
                        try {
                            // For example, initScore "10" and input "3" give 7.0. Input such as
                            // "." or "-" throws NumberFormatException, and the full starting score
                            // is shown instead.
                            Double score = Double.parseDouble(initScore) - Double.parseDouble(strScore);
                            tv_get_score.setText("最终得分"+score);
                        } catch (NumberFormatException e) {
                            tv_get_score.setText("最终得分"+Double.parseDouble(initScore));
                        }
                    }else{
                        tv_get_score.setText("最终得分"+Double.parseDouble(initScore));
                    }
                }
            }
        });
        tv_item_name.setText(getIntent().getStringExtra("itemName"));
        tv_plan_time.setText("计划期限"+getIntent().getStringExtra("checkDate"));
        ll_display_details = $LinearLayout(R.id.ll_display_details);
        //如果详情过长，需要设置
        ll_display_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QualityCheckInputActivity.this, QualityCheckContentActivity.class);
                intent.putExtra("itemId", getIntent().getStringExtra("itemId"));
                startActivity(intent);
            }
        });
        // overall "0" always shows the details row. Otherwise the row appears only when the text
        // is wider than two lines: with desireWidth 1040 px, text measuring 2100 px shows it and
        // text measuring 1500 px hides it.
        if ("0".equals(overall)){
            ll_display_details.setVisibility(View.VISIBLE);
        }else if(length > desireWidth * 2){
            ll_display_details.setVisibility(View.VISIBLE);
        }else{
            ll_display_details.setVisibility(View.GONE);
        }
        ll_reform = $LinearLayout(R.id.ll_reform);
        // Starts hidden to match the initial ifProblem "2"; the checkbox listener below toggles it
        // together with the flag.
        ll_reform.setVisibility(View.GONE);
        //选中存在问题时候就需要输入整改要求
        CheckBox cb_pass = (CheckBox) findViewById(R.id.cb_pass);
        cb_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ifProblem = "1";
                    ll_reform.setVisibility(View.VISIBLE);
                } else {
                    ifProblem = "2";
                    ll_reform.setVisibility(View.GONE);
                }
            }
        });
        edt_reform_require = $EditText(R.id.edt_reform_require);
        edt_remark = $EditText(R.id.edt_remark);
        $LinearLayout(R.id.ll_inside_person);
        iv_inside_head = $ImageView(R.id.iv_inside_head);
        tv_inside_name = $TextView(R.id.tv_inside_name);
        //设置负责人的选择
        LinearLayout ll_person_choose = $LinearLayout(R.id.ll_person_choose1);
        // The chooser's answer comes back through onActivityResult under
        // CHOOSE_PERSON_REQUEST_CODE.
        ll_person_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(QualityCheckInputActivity.this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent, CHOOSE_PERSON_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_reform_time:
                //选择整改完成时间
                DatePickerDialog dataDialog = new DatePickerDialog(QualityCheckInputActivity.this,null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dataDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = ((DatePickerDialog) dialog).getDatePicker();
                        int year = datePicker.getYear();
                        int monthOfYear = datePicker.getMonth();
                        int dayOfMonth = datePicker.getDayOfMonth();
                        // getMonth is zero-based, hence the +1, so month index 2 becomes 3. The
                        // text is then parsed and re-formatted through DateTimeHelper with the
                        // yyyy-MM-dd pattern before it is shown and stored.
                        finishDate = DateTimeHelper.formatDate(DateTimeHelper.formatString(year+"-"+(monthOfYear+1)+"-"+dayOfMonth, "yyyy-MM-dd"),"yyyy-MM-dd");
                        tv_choose_time.setText(finishDate);
                    }
                });
                dataDialog.show();
                break;
            case R.id.btn_ok:
                //提交按钮
                if ("1".equals(ifProblem)){
                    //如果存在问题：扣分不能超过初始分，需选择责任人并填写整改要求
                    String inputScore = edt_score.getText().toString().trim();
                    if (TextUtils.isEmpty(edt_score.getText().toString().trim())){
                        inputScore = "0";
                    }
                    double inputDouble;
                    try {
                        inputDouble = Double.parseDouble(inputScore);
                    } catch (NumberFormatException e) {
                        inputDouble = 0;
                    }
                    double initdo = 0;
                    if (!TextUtils.isEmpty(initScore)){
                        initdo =  Double.parseDouble(initScore);
                    }

                    // An empty or unparsable deduction counts as 0. A deduction above the starting
                    // score is rejected, for example 12 against 10, while a deduction equal to it,
                    // leaving a final score of 0, passes.
                    if (inputDouble > initdo) {
                        showShortToast("最终得分不能小于0");
                        break;
                    }
                    if ("1".equals(ifProblem) && chooseStaff == null){
                        showShortToast("请选择责任人");
                        break;
                    }

                    // The requirement text is checked only in the problem case, after the score
                    // and staff checks; each failed check shows a toast and leaves the form open.
                    if (TextUtils.isEmpty(edt_reform_require.getText().toString().trim())){
                        showShortToast("请输入整改要求");
                        break;
                    }
                }
                // A list that is empty or holds only the tile means no photo was taken; the tile
                // is restored so the user can still add one.
                if (dataList.size() == 0 || (dataList.size() == 1 && dataList.contains("000000"))) {
                    showShortToast("请拍摄至少一张照片");
                    if (!dataList.contains("000000")) {
                        dataList.add("000000");
                    }
                    dismissProgressDialog();
                    break;
                }
                // baseImgList, the inherited list the upload works from, receives a copy of
                // dataList as it stands, tile entry included when present.
                baseImgList.clear();
                baseImgList.addAll(dataList);
                //开始上传图片
                startUpImage();
                break;
        }
    }

    @Override
    public void endUpImg() {
        super.endUpImg();
        //结束上传图片
        submitInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the tile opens the camera only while under the cap. Tapping a photo opens
        // UpImageShowActivity with the whole list, and the edited list comes back under request
        // code 1011.
        String img = (String) parent.getItemAtPosition(position);
        if ("000000".equals(img) && uploadFileCount < uploadMaxCount) {
            takePhoto();
        }
        if (!("000000".equals(img))) {
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl",dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // Code 200 is the camera result. The photo path comes from the returned URI, falling
            // back to mImagePath when there is no URI or it resolves to an empty path.
            if (requestCode == 200) {
                // 拍照完成后返回此处
                String imagePath = "";
                if (intent != null && intent.getData() != null) {
                    Uri uri = intent.getData();
                    // The query only tests whether the resolver knows the URI. When it returns
                    // null, APPUtils.getUri derives another URI from the intent; an open cursor is
                    // simply closed.
                    Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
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
                // The new photo is counted before setImageTime adds it to dataList and the
                // adapter.
                uploadFileCount++;
                setImageTime(this, imagePath, dataList, imageAdapter);
            } else if (requestCode == 10) {
                if (intent != null) {
                    ArrayList<String> list = intent.getStringArrayListExtra("select_result");
                    if (list != null && !list.isEmpty()) {
                        loadAdpater(list);
                    }
                }
            } else if (requestCode == CHOOSE_PERSON_REQUEST_CODE){
                if (intent != null){
                    //录入责任人
                    Staff staff = (Staff) intent.getExtras().getSerializable("choose_staff");
                    ImageLoader.getInstance().displayImage(staff.getIcon(), iv_inside_head);
                    tv_inside_name.setText(staff.getStaffName());
                    tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
                    chooseStaff = staff;
                }
            }
        }
        // Code 1011 is handled whatever the result code, as long as data came back: dataList is
        // replaced by the returned list and the count is reset to its size.
        if (requestCode == 1011) {
            if (intent != null) {
                dataList.clear();
                List<String> mList = intent.getStringArrayListExtra("imgUrl");
                if (mList != null) {
                    dataList.addAll(mList);
                }
                uploadFileCount = dataList.size();
            }
        }

        // After every result the tile is re-added if the cap is not reached and it is missing,
        // then the grid is refreshed.
        if (uploadFileCount < uploadMaxCount) {
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
        }
        imageAdapter.update(dataList);
    }

    private void loadAdpater(ArrayList<String> paths) {
        // The count leaves out the tile, so [a, b, "000000"] gives 2. The tile is then removed and
        // dataList is refilled with real paths only, and onActivityResult re-adds the tile
        // afterwards.
        uploadFileCount = paths.contains("000000") ? paths.size() - 1 : paths.size();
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
        String img = (String) parent.getItemAtPosition(position);
        if (!"000000".equals(img)) {
            // A long press removes a real photo by grid position, which indexes dataList because
            // the adapter is fed dataList. Long presses on the tile are ignored, and returning
            // true consumes the press.
            dataList.remove(position);
            uploadFileCount--;
            if (uploadFileCount < uploadMaxCount) {
                if (!dataList.contains("000000")) {
                    dataList.add("000000");
                }
            }
            imageAdapter.update(dataList);
        }
        return true;
    }

    public void submitInfo() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("detailId", getIntent().getStringExtra("detailId"));
        // A score is sent only when a problem is flagged. It is initScore minus the deduction, for
        // example "10" and "2.5" give 7.5, with empty or unparsable input counting as 0.
        if ("1".equals(ifProblem)){
            String inputScore = edt_score.getText().toString().trim();
            if (TextUtils.isEmpty(edt_score.getText().toString().trim())){
                inputScore = "0";
            }
            double inputDouble;
            try {
                inputDouble = Double.parseDouble(inputScore);
            } catch (NumberFormatException e) {
                inputDouble = 0;
            }
            Double score = (TextUtils.isEmpty(initScore) ? 0 : Double.parseDouble(initScore)) - inputDouble;
            jp.put("score", score);
        }
        // The starting score is forwarded exactly as received in the intent, not parsed.
        jp.put("initScore", getIntent().getStringExtra("initScore"));
        jp.put("remark", edt_remark.getText().toString().trim());
        jp.put("ifProblem", ifProblem);
        jp.put("finishDate", finishDate);
        jp.put("zgRemark", edt_reform_require.getText().toString().trim());
        // personUser is present only when a staff member was chosen; choosing one is required only
        // in the problem case.
        if (chooseStaff != null){
            jp.put("personUser", chooseStaff.getStaffId());
        }
        params.put("simpleArgs",jp);
        // imgList is added only when baseNetList holds entries; it is serialized through JsonList.
        if (baseNetList != null && baseNetList.size() > 0) {
            params.put("imgList", JsonList.toJsonList(baseNetList));
        }
        HttpClientUtils.newClient().post("https://app.vendor.example/rest/qa/check/submit",params,new TextHandler(SUBMIT_QUALITY_CHECK_CODE,this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        // Re-adds the tile if it is missing, so the grid can take photos again if the screen stays
        // open after this reply.
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        Gson gson = new Gson();
        ResultList<?> result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
        }.getType());
        // Only SUBMIT_QUALITY_CHECK_CODE is handled. Code 1 returns RESULT_OK to the caller and
        // closes; -3 broadcasts ACTION_LINKLIST with tab "close" and closes; other codes show the
        // server message and keep the form.
        switch (requestCode) {
            case SUBMIT_QUALITY_CHECK_CODE:
                if (result.getResultCode() == 1) {
                    dismissProgressDialog();
                    showShortToast("上传成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if ((result.getResultCode() == -3)) {
                    Intent intent1 = new Intent("ACTION_LINKLIST");
                    intent1.putExtra("tab", "close");
                    sendBroadcast(intent1);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // On failure the form stays open with its input, and the tile is restored so the user can
        // retry.
        dismissProgressDialog();
        showShortToast("提交失败");
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
    }
}
