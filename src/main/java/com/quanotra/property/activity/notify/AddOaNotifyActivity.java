/*
 * Lets the user write an internal notice with optional pictures and a comment switch, uploads the
 * pictures, and hands everything to NotifyPutRangeActivity to choose who receives it. The picture
 * grid works on dataList, which holds picture paths plus one placeholder that opens the picker,
 * with uploadFileCount capping pictures at 9. OK validates title and text, then MyThread uploads a
 * copy of the list and reports to mHandler, which shows a failure or calls nestPast. When the
 * range screen returns RESULT_OK under PUT_SUCCESS, this screen finishes with result code 0xD3.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.UpImageShowActivity;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.framework.view.GridViewViewForScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class AddOaNotifyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {

    /**
     * Request code passed to onTextFailure when mHandler reports a failed upload.
     */
    private static final int PUT_NOTIFY_CODE = 1;
    /**
     * Request code for the range screen; its OK result closes this screen too.
     */
    public static final int PUT_SUCCESS = 101;
    private EditText edi_notice_content;
    private EditText notice_title;
    private CheckBox cb_yes_no_comment;
    private Intent intentResult;
    /**
     * Remote picture addresses from the last upload; nestPast forwards them only when there are
     * any.
     */
    private List<String> netPaths;

    /**
     * Counts real pictures, not the placeholder, and is compared with uploadMaxCount to decide
     * whether the add entry is shown.
     */
    private int uploadFileCount = 0;        // 记录上传几个文件
    private int uploadMaxCount = 9;         // 最多上传9张图片
    private boolean canAdd = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_oa_notify);

        initView();
    }

    private void initView() {
        TextView tv_title_l = (TextView) findViewById(R.id.id_title_center);
        tv_title_l.setText("发布通知");

        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        $TextView(R.id.tv_title_left).setVisibility(View.VISIBLE);
        $TextView(R.id.tv_title_left).setText("取消");

        cb_yes_no_comment = (CheckBox) findViewById(R.id.cb_yes_no_comment);
        edi_notice_content = $EditText(R.id.edi_notice_content);
        notice_title = $EditText(R.id.notice_title);
        GridViewViewForScrollView gv_notice_imagelist = (GridViewViewForScrollView) findViewById(R.id.gv_notice_imagelist);
        $Button(R.id.btn_ok).setOnClickListener(this);

        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_notice_imagelist.setAdapter(imageAdapter);

        gv_notice_imagelist.setOnItemClickListener(this);
        gv_notice_imagelist.setOnItemLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                String noticeContext = edi_notice_content.getText().toString().trim();

                // The title is tested untrimmed, so spaces alone pass, while the content must be
                // non-empty after trimming.
                if (TextUtils.isEmpty(notice_title.getText().toString())) {
                    showShortToast("请输入通知标题");
                } else if (TextUtils.isEmpty(noticeContext)) {
                    showShortToast("请输入通知内容");
                } else {
                    showProgressDialog("",false);
                    // The dialog opened above is closed by nestPast or onTextFailure, whichever
                    // mHandler reaches.
                    new MyThread().start();
                    // 开启一个线程来上传图片
                }
                break;
            case R.id.id_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    //图片上传完成后，跳转到发布范围选择页面
    public void nestPast() {
        intentResult = new Intent(this, NotifyPutRangeActivity.class);
        intentResult.putExtra("tokenId", APPCache.user.getTokenId());
        intentResult.putExtra("notifyType", "Notify"); // 通知类型
        intentResult.putExtra("notifyTitle", notice_title.getText().toString().trim());// 通知标题
        intentResult.putExtra("notifyText", edi_notice_content.getText().toString().trim()); // 通知内容
        intentResult.putExtra("isComment", cb_yes_no_comment.isChecked() ? "1" : "0"); // 是否可以评论
        if (netPaths != null && netPaths.size() > 0) {
            // netPaths is cast to ArrayList here, so a list of any other type returned by the
            // upload would throw ClassCastException.
            intentResult.putStringArrayListExtra("netPaths", (ArrayList<String>) netPaths); //发布通知的图片地址
        }
        startActivityForResult(intentResult, PUT_SUCCESS);
        dismissProgressDialog();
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
                            loadAdpater(list);
                        }
                    }
                    break;
                case 200: // 相机拍照 上传图片
                    // Resolves a file path from the returned Uri, falling back to APPUtils.getUri
                    // when no cursor comes back and to mImagePath when no path or Uri is
                    // available.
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

                    // The shot is appended and the placeholder dropped; the tail re-adds it last
                    // while the count is under 9.
                    uploadFileCount++;
                    dataList.add(imagePath);
                    if (dataList.contains("000000")) {
                        dataList.remove("000000");
                    }
                    break;
                case 1011:
                    if (data != null) {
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
                // The range screen reported success, so this screen closes with result code 0xD3
                // for its caller.
                case PUT_SUCCESS:
                    setResult(0xD3);
                    finish();
                    break;
                default:
                    break;
            }
            if (!dataList.contains("000000") && uploadFileCount < uploadMaxCount) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        canAdd = true;
        if (!dataList.contains("000000")) {
            dataList.remove("000000");
        }
        dismissProgressDialog();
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
     * Uploads a copy of dataList without the placeholder, so the shared list and grid keep the add
     * entry during the upload. Message 1 means fewer addresses came back than pictures were sent;
     * message 0 means all of them did, including the case with no pictures.
     */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {

        @Override
        public void run() {
            super.run();
            ArrayList<String> uploadList = new ArrayList<String>(dataList);
            if (uploadList.contains("000000")) {
                uploadList.remove("000000");
            }
            netPaths = OSSUitls.asyncUploadFiles(this, uploadList, OSSUitls.addressArr[0]);
            if (netPaths.size() < uploadList.size()) {
                mHandler.sendEmptyMessage(1);
                return;
            }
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
     * Created with the activity, so it runs on the UI thread. It turns the worker's message into
     * either the failure path or the move to the range screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                onTextFailure(PUT_NOTIFY_CODE, null, null, null);
                showShortToast("上传失败");
                return;
            }
            nestPast();
        }
    };


}
