/*
 * Collects a text remark and up to nine images for a service or a task, uploads the images, then
 * posts the remark. The inherited dataList drives the image grid and keeps a placeholder entry at
 * its end while the user edits, which is the cell that opens the picture dialog. Picking,
 * previewing and long-press deletion keep dataList and uploadFileCount in step. Submitting clears
 * canAdd, shows a progress dialog and starts MyThread, which strips the placeholder, uploads every
 * remaining path and signals mHandler. mHandler either reports an upload failure or calls
 * submitRemark on the main thread, and the response handlers put the placeholder back and
 * re-enable submission.
 */
package com.quanotra.property.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务备注页面
 * 
 */
public class ServiceRemarkActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,OSSUitls.OSSUploadCallback {
    /** 编辑的类型，可取值 service 和 task */
    private String type;

    /** 备注内容 */
    private EditText et_info;

    /** 添加图片网格框 */
    private GridView gv_imagelist;

    /** 不接单按钮组件 */
    private RadioButton rb_un_receive;

    /** 上传文件的数量 */
    private int uploadFileCount = 0;

    /** 上传文件的最大数量 */
    private int uploadMaxCount = 9;

    /**
     * Guards against double submission: it is cleared when a submit starts and set again only by
     * an upload failure, a server response or a failed request, so submit taps in between are
     * ignored.
     */
    private boolean canAdd = true;
    /**
     * Remote paths returned by the upload in MyThread; it stays null until a submit has run, and
     * submitRemark sends imgList only when it is non-null.
     */
    private List<String> netPaths;
    private static final int SUBMIT_REMARK_CODE = 1;
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there. MyThread sends 1 for an incomplete upload and 0 for a complete one; any value other
     * than 1 goes on to submitRemark.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Upload failure: re-enable submit and put back the placeholder that MyThread removed,
            // so the grid again has its add cell.
            if (msg.what == 1) {
                canAdd = true;
                dismissProgressDialog();
                showShortToast("上传失败");
                if (!dataList.contains("000000")) {
                    dataList.add("000000");
                }
                return;
            }
            submitRemark();
        };
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_remark);
        initView();

    }

    private void initView() {
        // 设置标题
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("备注");

        // Any value other than service or task keeps the generic title and later sends neither
        // busiId nor busiType.
        type = getIntent().getStringExtra("type");
        if ("service".equals(type)) {
            id_title_center.setText("服务备注");
        } else if ("task".equals(type)) {
            id_title_center.setText("任务备注");
        }

        et_info = $EditText(R.id.et_info);
        // 设置返回键的图片
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);// 显示返回上一页的按钮
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);// 设置点击事件
        gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
        $Button(R.id.tv_submit).setOnClickListener(this);
        // Seeded before the adapter is created so that an empty grid still shows one add cell.
        dataList.add("000000");// 添加图片的占位项
        imageAdapter = new UploadImageAdapter(ServiceRemarkActivity.this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
    }
       
    /**
     * Builds the remark request from the launching Intent's extras and the trimmed text, and the
     * id extra it reads depends on type: for task it sends taskId with busiType Task. It runs on
     * the main thread through mHandler only after every image has uploaded.
     */
    private void submitRemark() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        if ("service".equals(this.type)) {
            jp.put("busiId", getIntent().getStringExtra("serviceId"));
            jp.put("busiType", "Service");
        } else if ("task".equals(this.type)) {
            jp.put("busiId", getIntent().getStringExtra("taskId"));
            jp.put("busiType", "Task");
        }

        jp.put("msgInfo", et_info.getText().toString().trim());
        params.put("simpleArgs", jp);
        if (netPaths != null) {
            // 把上传后的图片地址列表转换成 JSON 格式
            params.put("imgList", JsonList.toJsonList(netPaths));
        }

        // 发送请求
        HttpClientUtils.newClient().post("https://service.example/rest/wy/sr/task/remark", params, new TextHandler(SUBMIT_REMARK_CODE, this));
    }
    
    
    
    /**
     * Every reply first restores submit and the placeholder. Result code 1 hands RESULT_OK (the
     * -1) to the caller and closes the page. -3 broadcasts ACTION_LINKLIST with tab=close and
     * closes without a result. Any other code shows the server's message and keeps the page open
     * for another try.
     */
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        canAdd = true;
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        Gson gson = new Gson();
        // 解析返回的结果集
        ResultList<?> result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
        }.getType());

        if (result.getResultCode() == 1) {
            showShortToast("提交成功");
            setResult(-1);
            finish();
        } else if (-3 == result.getResultCode()) {
            // 发送广播通知关闭，并关闭当前页面
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        } else {
            showShortToast(result.getResultMsg());
        }
    }

    /**
     * Same recovery as an upload failure, so the user can submit again with the same images still
     * in the grid.
     */
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        canAdd = true;
        dismissProgressDialog();
        showShortToast("加载失败");
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:// 返回上一个页面
                finish();
                break;
            case R.id.tv_submit:
                if (canAdd) {
                    // 判断备注信息是否为空
                    if (TextUtils.isEmpty($EditText(R.id.et_info).getText().toString())) {
                        showShortToast("请输入备注信息");
                        return;
                    } else {
                        // Cleared before the thread starts, so a second tap cannot start a
                        // parallel upload.
                        canAdd = false;
                        showProgressDialog("", false);
                        new MyThread().start();
                    }
                }

                break;
            default:
                break;
        }
    }
    
    // 异步调用oss的接口 多个文件上传
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {

        @Override
        public void run() {
            super.run();
            // Drops the placeholder so that only real paths are uploaded and counted below.
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[2]);
            // Any shortfall counts as failure: with three images and two returned paths, 2 < 3
            // sends message 1 and the remark is not posted.
            if (netPaths.size() < dataList.size()) {
                mHandler.sendEmptyMessage(1);
                return;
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
        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

        }
    }
    
    // OssUtils callBack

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
     * Tapping the placeholder opens the picture dialog only while uploadFileCount is below
     * uploadMaxCount, so at 9 the tap does nothing. Tapping an image opens the preview with the
     * whole list, placeholder included, and its position, answered under request code 1011.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String)parent.getItemAtPosition(position);
        if ((("000000").equals(img)) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        } else {
            if (!("000000").equals(img)) {
                Intent intent = new Intent(ServiceRemarkActivity.this, UpImageShowActivity.class);
                intent.putStringArrayListExtra("imgUrl", dataList);
                intent.putExtra("position", position);
                startActivityForResult(intent, 1011);
            }
        }

    }
    
    /**
     * Removes a real image by its grid position and lowers uploadFileCount; the placeholder cannot
     * be removed. Returning true consumes the press, so onItemClick does not fire as well.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String)parent.getItemAtPosition(position);
        if (!("000000").equals(img)) {
            dataList.remove(position);
            uploadFileCount--;
            imageAdapter.update(dataList);
        }
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 200 is a single picture from the picture dialog. The returned URI is resolved to
        // a file path; when the content query gives no cursor, APPUtils rebuilds the URI, and when
        // no usable path comes back the inherited mImagePath is used.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 200) { // 返回拍照的结果的路径
                String imagePath = null;
                if (intent != null && intent.getData() != null) {
                    Uri uri = intent.getData();
                    Cursor insert = getContentResolver().query(uri, new String[] {MediaColumns.DATA}, null, null, null);
                    if (insert == null) {
                        uri = APPUtils.getUri(this, intent);
                    } else {
                        insert.close();
                    }
                    imagePath = APPUtils.getFilePathByFileUri(this, uri);
                    if (imagePath == null || "".equals(imagePath)) {
                        imagePath = (String)mImagePath;
                    }
                } else {
                    imagePath = (String)mImagePath;
                }
                uploadFileCount++;
                dataList.add(imagePath);

                // Moves the placeholder back to the end: [a, placeholder] plus b becomes [a,
                // placeholder, b], then [a, b], then [a, b, placeholder].
                if (dataList.contains("000000")) {
                    dataList.remove("000000");
                    dataList.add("000000");
                }
                imageAdapter.update(dataList);
            } else if (requestCode == 10 && intent != null) {
                ArrayList<String> list = intent.getStringArrayListExtra("select_result");
                if (list != null && !list.isEmpty()) {
                    loadAdpater(list);
                }
            }
        }

        // Not gated on RESULT_OK: any return from the preview that carries data rebuilds the list
        // from its imgUrl extra and recounts before the placeholder is re-added. For example, two
        // kept images give uploadFileCount 2 and the list [x, y, placeholder].
        if (requestCode == 1011 && intent != null) {
            dataList.clear();
            List<String> mList = intent.getStringArrayListExtra("imgUrl");
            if (mList != null)
                dataList.addAll(mList);
            uploadFileCount = dataList.size();
            dataList.add("000000");
            imageAdapter.update(dataList);
        }

    }
    
    /**
     * Replaces the grid with a new selection by clearing dataList, stripping any placeholder from
     * paths and appending exactly one at the end. The incoming list itself is modified, and
     * uploadFileCount takes its size as read on entry.
     */
    private void loadAdpater(ArrayList<String> paths) {
        uploadFileCount = paths.size();
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
        if (paths.contains("000000")) {
            paths.remove("000000");
        }
        paths.add("000000");
        dataList.addAll(paths);

        imageAdapter.update(dataList);
    }

}
