/*
 * Lets a user mark a task as finished. The user enters a description, an optional service fee and
 * other fee with a paid/unpaid choice, and up to nine images shown in a grid. Submitting checks
 * the form, shows a progress dialog and starts MyThread. MyThread removes the "000000" add tile
 * from dataList, uploads the remaining image paths through OSSUitls and stores the returned
 * addresses in netPaths. It then messages mHandler, whose handleMessage calls finishTask to post
 * the form with netPaths. Both response handlers put the add tile back into dataList, so the grid
 * can still be edited after a failed submit.
 */
package com.quanotra.property.activity.task;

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
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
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
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.UpImageShowActivity;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.JsonList;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TaskFinishActivity extends BaseActivity implements View.OnClickListener
        , AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {
    /**
     * 0 while the no-fee radio button is checked and 1 otherwise. It is sent as hasFee and decides
     * whether onClick checks the fee fields and whether finishTask sends them.
     */
    private int type = 0;
    private static final int FINISH_TASK_CODE = 1;
    private RadioButton rb_un_receive;
    private EditText et_fee_service;
    private EditText et_fee_other;
    private EditText et_content;
    private TextView tv_total_fee;
    /**
     * Sum of both fees, rounded to two decimals by getTatolFee. It starts at 0.0, so the label
     * reads ￥0.0 until a fee field is edited.
     */
    private Double totalFee = 0.0;
    private GridView gv_imagelist;
    /**
     * Counts real images only, never the "000000" tile. onItemClick compares it with
     * uploadMaxCount to decide whether the add tile may still open the picture dialog.
     */
    private int uploadFileCount = 0; //已经上传文件个数
    private int uploadMaxCount = 9; //最多上传文件个数
    /**
     * "0" while rb_un_receive is checked and "1" once it is unchecked. It is sent as
     * isFeeAmountPaid, and only when type is 1.
     */
    private String hasReceive = "0";
    /**
     * Submit proceeds only while this is true; both response handlers set it back to true.
     */
    private boolean canAdd = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_remark);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("任务完成");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $Button(R.id.tv_submit).setOnClickListener(this);
        et_content = $EditText(R.id.et_content);
        // The fee section stays visible only when the caller passed repairKind "PersonalRepair";
        // in every other case it is hidden.
        if (!"PersonalRepair".equals(getIntent().getStringExtra("repairKind"))) {
            $LinearLayout(R.id.ll_foot).setVisibility(View.GONE);
        }

        gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
        // dataList normally ends with the "000000" entry, which the grid shows as the add tile;
        // real image paths come before it.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);

        et_fee_service = $EditText(R.id.et_fee_service);
        et_fee_other = $EditText(R.id.et_fee_other);
        tv_total_fee = $TextView(R.id.tv_total_fee);
        tv_total_fee.setText("￥" + totalFee);

        rb_un_receive = (RadioButton) findViewById(R.id.rb_un_receive);
        // Keeps hasReceive in step with the radio button, so finishTask reads the current choice
        // without querying the view.
        rb_un_receive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hasReceive = "0";
                } else {
                    hasReceive = "1";
                }
            }
        });
        // Both fee fields recompute the total after every edit, so tv_total_fee always reflects
        // the current text.
        et_fee_service.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                getTatolFee();
            }
        });
        et_fee_other.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                getTatolFee();
            }
        });

        RadioButton rb_none_fee = (RadioButton) findViewById(R.id.rb_none_fee);
        // Checking the no-fee option hides the fee section and sets type to 0. Unchecking it shows
        // the section and sets type to 1, which is what makes onClick check the fee fields and
        // finishTask send them.
        rb_none_fee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    type = 0;
                    $LinearLayout(R.id.ll_fee).setVisibility(View.GONE);
                } else {
                    type = 1;
                    $LinearLayout(R.id.ll_fee).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Empty fields count as 0. For example, 12.5 and 3.456 sum to 15.956, which the 0.00 pattern
     * formats as 15.96. totalFee is parsed back from that string so it equals the label ￥15.96.
     */
    public void getTatolFee() {
        String serviceFee = et_fee_service.getText().toString();
        String otherFee = et_fee_other.getText().toString();
        Double fee1 = 0.0;
        Double fee2 = 0.0;
        if (!TextUtils.isEmpty(serviceFee)) {
            try {
                fee1 = Double.parseDouble(serviceFee);
            } catch (NumberFormatException e) {
                fee1 = 0.0;
            }
        }
        if (!TextUtils.isEmpty(otherFee)) {
            try {
                fee2 = Double.parseDouble(otherFee);
            } catch (NumberFormatException e) {
                fee2 = 0.0;
            }
        }
        totalFee = fee1 + fee2;
        DecimalFormat df = new DecimalFormat("0.00");
        String fee = df.format(totalFee);
        totalFee = Double.parseDouble(fee);
        tv_total_fee.setText("￥" + fee);
    }


    /**
     * 提交任务完成信息
     */
    public void finishTask() {
        // Called from mHandler after the upload thread has filled netPaths. The response comes
        // back tagged with FINISH_TASK_CODE to onTextSuccess or onTextFailure.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("taskId", getIntent().getStringExtra("taskId"));//工单id
        params.put("processDesc", $TextView(R.id.et_content).getText().toString());
        params.put("hasFee", String.valueOf(type));//是否产生费用
        // Fee fields are sent only with type 1, and each amount only when its field holds a
        // number (a lone "." counts as empty), so a task with no fee sends just hasFee 0.
        if (type == 1) { //有费用
            try {
                params.put("servFeeAmount", Double.parseDouble(et_fee_service.getText().toString()));//服务费
            } catch (NumberFormatException e) {
            }
            try {
                params.put("otherFeeAmount", Double.parseDouble(et_fee_other.getText().toString()));//其他费用
            } catch (NumberFormatException e) {
            }
            params.put("otherFeeDesc", $EditText(R.id.et_fee_details).getText().toString());//其他费用描述
            params.put("isFeeAmountPaid", hasReceive);//其他费用收款
        }
        // netPaths holds the uploaded image addresses; when there are no images, the picUrlList
        // parameter is left out.
        if (netPaths != null && netPaths.size() > 0) {
            params.put("picUrlList", JsonList.toJsonList(netPaths));
        }
        HttpClientUtils.newClient().post("https://property-app.example/rest/wy/sr/task/finishTask", params, new TextHandler(FINISH_TASK_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // Restores the add tile that MyThread removed before uploading, so the user can keep
        // adding images after an error response.
        canAdd = true;
        if(!dataList.contains("000000")){
            dataList.add("000000");
        }

        ResultList result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
        }.getType());
        // Code 1 finishes with RESULT_OK so the caller's onActivityResult sees success. Code -3
        // broadcasts ACTION_LINKLIST with tab "close" and finishes without setting a result. Any
        // other code shows the server message and leaves the form open.
        if (result.getResultCode() == 1) {
            showShortToast("提交成功");
            setResult(RESULT_OK);
            finish();
        } else if (-3 == result.getResultCode()) {
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        } else {
            showShortToast(result.getResultMsg());
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // A network failure restores the add tile the same way, since the upload thread already
        // removed it.
        if(!dataList.contains("000000")){
            dataList.add("000000");
        }
        canAdd = true;
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.tv_submit:
                if (canAdd) {
                    // Checks run in this order: a description is required; with fees on, at least
                    // one fee must be filled; a filled other fee also needs its description. Each
                    // inner break leaves the switch before the progress dialog or the upload
                    // starts.
                    if (TextUtils.isEmpty($TextView(R.id.et_content).getText().toString())) {
                        showShortToast("请输入备注信息");
                    } else {
                        if (type == 1) {
                            if (TextUtils.isEmpty(et_fee_service.getText().toString().trim()) && TextUtils.isEmpty(et_fee_other.getText().toString().trim())) {
                                showShortToast("服务费和其他费用至少填一项");
                                break;
                            } else if (!TextUtils.isEmpty(et_fee_other.getText().toString().trim())) {
                                String detail = $EditText(R.id.et_fee_details).getText().toString().trim();
                                if (TextUtils.isEmpty(detail)) {
                                    showShortToast("请输入其他费用描述");
                                    break;
                                }
                            }
                        }
                        // The dialog is dismissed only in the response handlers, so it stays up
                        // through both the image upload and the request.
                        canAdd = false;
                        showProgressDialog("", false);
                        // The upload runs off the main thread. finishTask needs the address list
                        // that asyncUploadFiles returns, so it is called only after run finishes.
                        new MyThread().start();
                    }
                }
                break;
        }
    }

    // 上传图片线程
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
        @Override
        public void run() {
            super.run();
            // The add tile is removed so that only real file paths reach the uploader;
            // onTextSuccess and onTextFailure put it back.
            if (dataList.contains("000000")) dataList.remove("000000");
            netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[0]);
            // handleMessage runs on the thread that created mHandler, which is the activity's main
            // thread, so finishTask can read views there.
            mHandler.sendEmptyMessage(0);//发送消息
        }

        /**
         * Progress and per-file results are not acted on; run uses only the list that
         * asyncUploadFiles returns.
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

    private List<String> netPaths;
    /**
     * Any message triggers finishTask; its content is ignored. The handler is created while the
     * activity is constructed, so it is bound to the main looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (netPaths.size() < dataList.size()) {
                if(!dataList.contains("000000")){
                    dataList.add("000000");
                }
                canAdd = true;
                dismissProgressDialog();
                showShortToast("上传失败");
                return;
            }
            finishTask();
        }
    };

    /**
     * The activity's own upload callbacks also do nothing; MyThread passes itself, not the
     * activity, to the uploader.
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
     * Replaces the grid with the picker's selection. paths is changed in place so the "000000"
     * tile appears exactly once and last, then it is copied into dataList. uploadFileCount is set
     * from paths.size() as passed in.
     */
    private void loadAdpater(ArrayList<String> paths) {
        uploadFileCount = paths.size();
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
        if (paths.contains("000000")) paths.remove("000000");
        paths.add("000000");
        dataList.addAll(paths);
        imageAdapter.update(dataList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        // The add tile opens the picture dialog only while fewer than uploadMaxCount images are
        // counted; at nine, tapping it does nothing. Tapping an image opens UpImageShowActivity
        // with the whole list and the position, and the edited list comes back under request 1011.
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
        // A long press removes the image at that position; the add tile is ignored. Returning true
        // consumes the gesture, so onItemClick does not fire as well.
        if (!"000000".equals(img)) {
            dataList.remove(position);
            uploadFileCount--;
            imageAdapter.update(dataList);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (resultCode == RESULT_OK) {
            //拍照
            if (requestCode == 200) {
                // The path comes from the returned Uri when there is one, resolved through
                // APPUtils. If that yields nothing, or no Uri came back at all, mImagePath is used
                // instead.
                String imagePath = "";
                if (intent != null && intent.getData() != null) {
                    Uri uri = intent.getData();
                    // If the MediaStore query returns a null cursor, the Uri is rebuilt with
                    // APPUtils.getUri before the file path is resolved.
                    Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (cursor == null) {
                        uri = APPUtils.getUri(this, intent);
                    } else {
                        cursor.close();
                    }
                    imagePath = APPUtils.getFilePathByFileUri(this, uri);
                    if (imagePath == null || "".equals(imagePath))
                        imagePath = mImagePath;
                } else {
                    imagePath = mImagePath;
                }
                uploadFileCount++;
                dataList.add(imagePath);
                // Moves the add tile back to the end. For example, [a, 000000] plus b becomes [a,
                // 000000, b] and then [a, b, 000000].
                if (dataList.contains("000000")) {
                    dataList.remove("000000");
                    dataList.add("000000");
                }
                imageAdapter.update(dataList);

            } else if (requestCode == 10) {
                // Request 10 returns a multi-selection under select_result; a missing or empty
                // list leaves the grid unchanged.
                if (intent != null) {
                    ArrayList<String> list = intent.getStringArrayListExtra("select_result");
                    if (list != null && !list.isEmpty()) loadAdpater(list);
                }
            }
        }

        // Handled for any result code, but only when data came back. The grid is rebuilt from the
        // viewer's imgUrl list; the count is taken before the add tile is appended at the end.
        if (requestCode == 1011) {
            if (intent != null) {
                dataList.clear();
                List<String> mList = intent.getStringArrayListExtra("imgUrl");
                if (mList != null) dataList.addAll(mList);
                uploadFileCount = dataList.size();
                dataList.add("000000");
                imageAdapter.update(dataList);
            }
        }
    }

}
