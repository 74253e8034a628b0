/*
 * Lets the user write a customer notice for one chosen community, attach up to 9 pictures and
 * publish it. onCreate restores the last community choice saved in the local LitePal table under
 * type AppWyCustNotify. initView seeds the picture grid with one placeholder entry that opens the
 * picture picker, and onActivityResult keeps dataList and uploadFileCount in step as pictures come
 * back. Pressing OK validates the form, clears canAdd and starts MyThread, which uploads the
 * pictures off the UI thread and then signals mHandler. The handler either reports a failed upload
 * or sends the form through httpPostData, whose reply arrives in onTextSuccess or onTextFailure.
 */
package com.quanotra.property.activity.notify;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.quanotra.property.activity.pub.XqChooseActivity;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Xq;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.view.GridViewViewForScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.JsonList;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 发布客户通知
 */
public class AddCustNotifyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback  {

    /**
     * Request code that, when it returns with RESULT_OK, makes this screen finish with result code
     * 0xD3.
     */
    public static final int PUT_SUCCESS = 101;
    private EditText edi_notice_content;
    private EditText notice_title;
    private static final int CHOOSE_XQ_CODE   = 111;         // 选择小区的请求码
    private static final int ADD_CUST_NOTIFY_CODE   = 1;         // 发布客户通知的请求码
    private TextView tv_xq;                               // 选择的小区名称
    private AssestChoose assestChoose;                     // 本地数据库保存的小区选择
    private Xq chooseXq;                                   // 选择的小区

    /**
     * Counts real pictures, not the placeholder. It is set from picker or preview results, raised
     * by one per camera shot and lowered on long-press removal, and it is compared with
     * uploadMaxCount to decide whether the placeholder is shown.
     */
    private int uploadFileCount = 0;        // 记录上传几个文件
    private int uploadMaxCount = 9;         // 最多上传9张图片
    /**
     * Cleared when a submit starts and set again only in onTextSuccess or onTextFailure, so OK
     * presses during an upload or post are ignored.
     */
    private boolean canAdd = true;          // 同步锁，防止多次提交
    /**
     * Remote addresses returned by the upload in MyThread; while null, httpPostData sends no
     * notifyImgs parameter.
     */
    private List<String> netPaths;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_cust_notify);
        // 查询本地数据库中选择的小区
        List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyCustNotify").find(AssestChoose.class);
        if (assestData != null && assestData.size() > 0) {
            assestChoose = assestData.get(0);
        }
        initView();
    }
    private void initView() {
        TextView tv_title_l = (TextView) findViewById(R.id.id_title_center);
        tv_title_l.setText("发布客户通知");

        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        $TextView(R.id.tv_title_left).setVisibility(View.VISIBLE);
        $TextView(R.id.tv_title_left).setText("取消");
        //小区选择部分
        tv_xq = $TextView(R.id.tv_xq);
        // Copies the saved choice into a fresh Xq so httpPostData can read its id without another
        // lookup.
        if (assestChoose != null) {
            chooseXq = new Xq();
            chooseXq.setXqId(assestChoose.getXqId());
            chooseXq.setXqName(assestChoose.getXqName());
            tv_xq.setText(assestChoose.getXqName());
            tv_xq.setTextColor(getResources().getColor(R.color.black_de));
        }

        $LinearLayout(R.id.ll_xq).setOnClickListener(this);

        edi_notice_content = $EditText(R.id.edi_notice_content);
        notice_title = $EditText(R.id.notice_title);
        GridViewViewForScrollView gv_notice_imagelist = (GridViewViewForScrollView) findViewById(R.id.gv_notice_imagelist);
        $Button(R.id.btn_ok).setOnClickListener(this);

        // The placeholder entry acts as the grid's add button; the rest of the class keeps it in
        // the list at most once and drops it at the 9-picture limit.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_notice_imagelist.setAdapter(imageAdapter);

        gv_notice_imagelist.setOnItemClickListener(this);
        gv_notice_imagelist.setOnItemLongClickListener(this);
    }

    /**
     * Builds the publish request from the trimmed title and text, the uploaded addresses and a
     * one-element community id list serialized by JsonList. The reply is routed by
     * ADD_CUST_NOTIFY_CODE to onTextSuccess or onTextFailure. Only mHandler calls this, after the
     * upload and after onClick has checked chooseXq.
     */
    private void httpPostData() {
        getIntent();
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        /*  ----------输入框----------  */
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("notifyTitle", notice_title.getText().toString().trim());
        params.put("notifyText", edi_notice_content.getText().toString().trim());
       /*  ----------图片----------  */
        if (netPaths != null){
            params.put("notifyImgs", JsonList.toJsonList(netPaths));
        }
        //所属小区
        List<String> mXq=new ArrayList<>();
        mXq.add(chooseXq.getXqId());
        params.put("publishXqList", JsonList.toJsonList(mXq));
        HttpClientUtils.newClient().post("https://app.example/rest/wy/work/notify/addCustNotify", params, new TextHandler(ADD_CUST_NOTIFY_CODE, this));
    }
    /**
     * Puts back the placeholder that MyThread removed and re-enables submit before reading the
     * result. Code 1 finishes with RESULT_OK. Code -3 broadcasts ACTION_LINKLIST with tab=close
     * and finishes. Any other code shows the server message and leaves the form open for another
     * try.
     */
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        ResultList<?> result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
        }.getType());
        canAdd = true;
        if (result.getResultCode() == 1) {
            showShortToast("已发布");
            setResult(RESULT_OK);
            finish();
        }else if(-3==(result.getResultCode())){
            Intent intent=new Intent("ACTION_LINKLIST");
            intent.putExtra("tab","close");
            sendBroadcast(intent);
            finish();
        }else{
            showShortToast(result.getResultMsg());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (canAdd) {
                    String noticeContext = edi_notice_content.getText().toString().trim();
                    // Checks run in order: community, then the untrimmed title, then the trimmed
                    // content. A title of spaces alone passes here and is trimmed only when it is
                    // sent.
                    if (chooseXq == null){
                        showShortToast("请选择小区");
                    }else  if (TextUtils.isEmpty(notice_title.getText().toString())) {
                        showShortToast("请输入通知标题");
                    } else if (TextUtils.isEmpty(noticeContext)) {
                        showShortToast("请输入通知内容");
                    } else {
                        if (canAdd){
                            showProgressDialog("",false);
                            new MyThread().start();
                        }
                        // Cleared right after the thread starts, so a second press is dropped
                        // until a reply or failure sets it again.
                        canAdd = false;
                    }
                }
                break;
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_xq:             // 点击选择小区
                Intent intentChooseXq = new Intent(AddCustNotifyActivity.this, XqChooseActivity.class);
                startActivityForResult(intentChooseXq,CHOOSE_XQ_CODE);
                break;
            default:
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        if ("000000".equals(img) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        } else if (!"000000".equals(img)) {
            Intent intentImage = new Intent(this, UpImageShowActivity.class);
            intentImage.putStringArrayListExtra("imgUrl", dataList);
            intentImage.putExtra("position", position);
            startActivityForResult(intentImage, 1011);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:  // 多图片上传 得到的路径集合
                    if (data != null) {
                        ArrayList<String> list = data.getStringArrayListExtra("select_result");
                        if (list != null && !list.isEmpty()) {
                            // A picker result replaces the whole list rather than adding to it.
                            loadAdpater(list);
                        }
                    }
                    break;
                case 200: // 相机拍照 上传图片
                    // Resolves a file path from the returned Uri. It falls back to APPUtils.getUri
                    // when the content resolver gives no cursor, and to mImagePath when no path is
                    // found or no Uri came back.
                    String imagePath;
                    if (data != null && data.getData() != null) {
                        Uri imageUri = data.getData();
                        Cursor cursor = getContentResolver().query(imageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor == null) {
                            imageUri = APPUtils.getUri(this, data);
                        } else {
                            cursor.close();
                        }
                        imagePath = APPUtils.getFilePathByFileUri(this, imageUri);
                        if (imagePath == null || "".equals(imagePath)) {
                            imagePath = mImagePath;
                        }
                    } else {
                        imagePath = mImagePath;
                    }

                    // Appends the shot and drops the placeholder, and the tail re-adds it at the
                    // end so it stays last. For example, [a, b, placeholder] becomes [a, b, shot],
                    // then [a, b, shot, placeholder] with a count of 3.
                    uploadFileCount++;
                    dataList.add(imagePath);
                    if (dataList.contains("000000")) {
                        dataList.remove("000000");
                    }
                    break;
                case 1011:
                    if (data != null) {
                        // Replaces the list with the one the preview returned and sets the count
                        // to its size.
                        dataList.clear();
                        List<String> mList = data.getStringArrayListExtra("imgUrl");
                        if (mList != null) {
                            dataList.addAll(mList);
                        }
                        uploadFileCount = dataList.size();
                    }
                    break;
                default:
                    break;
            }

            switch (requestCode) {
                case PUT_SUCCESS:
                    setResult(0xD3);
                    finish();
                    break;
                case CHOOSE_XQ_CODE:                 // 小区选择的返回码
                    // Takes the Xq chosen in XqChooseActivity from the chooseXq extra and shows
                    // its name in the selected-text colour.
                    chooseXq=(Xq)data.getExtras().getSerializable("chooseXq");
                    tv_xq.setText(chooseXq.getXqName());
                    tv_xq.setTextColor(getResources().getColor(R.color.black_de));
                    break;
                default:
                    break;
            }
            // With 8 pictures the placeholder comes back; with 9 it stays out, so no more can be
            // added.
            if (!dataList.contains("000000") && uploadFileCount < uploadMaxCount) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        canAdd = true;
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
    }
    /**
     * 处理选择上传图片
     *
     * @param paths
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

    @Override
    public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {

    }

    @Override
    public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {

    }

    @Override
    public void onFailure(PutObjectRequest putObjectRequest, ClientException clientExcepion, ServiceException serviceException) {

    }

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
     * Runs the OSS upload off the UI thread and then sends message 0 to mHandler. It strips the
     * placeholder from the shared dataList itself, so the list lacks it until a result or failure
     * handler adds it back.
     */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {

        @Override
        public void run() {
            super.run();
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            // run reads the returned address list straight away and stores it in netPaths for
            // mHandler.
            netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[0]);
            mHandler.sendEmptyMessage(0);
        }
        @Override
        public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {

        }

        @Override
        public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {

        }

        @Override
        public void onFailure(PutObjectRequest putObjectRequest, ClientException clientExcepion, ServiceException serviceException) {

        }
    }
    /**
     * Created with the activity, so it handles messages on the UI thread. Fewer addresses than
     * local pictures counts as a failed upload; for example, 3 pictures with 2 addresses fails.
     * Otherwise the form is posted, including when there are no pictures and both sizes are 0.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (netPaths.size() < dataList.size()) {
                onTextFailure(ADD_CUST_NOTIFY_CODE, null, null, null);
                showShortToast("上传失败");
                return;
            }
            httpPostData(); // 提交信息
        }
    };
}
