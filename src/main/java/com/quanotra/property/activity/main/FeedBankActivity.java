/*
 * Collects a feedback message with a type (Suggest or Problem), up to 60 characters of text and up
 * to nine attached images, and submits it. The inherited dataList holds local image paths plus the
 * "000000" placeholder, which the grid shows as an add tile. Submitting shows a progress dialog
 * and starts MyThread, which strips the placeholder and uploads dataList through
 * OSSUitls.asyncUploadFiles, storing the returned URLs in netPaths. It then posts to mHandler on
 * the main thread. The handler treats fewer URLs than local paths as a failure; otherwise putFeed
 * posts the form, and the response arrives in onTextSuccess or onTextFailure. canAdd blocks
 * repeated submits until a failure path sets it again.
 */
package com.quanotra.property.activity.main;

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
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.pub.UpImageShowActivity;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.entity.ResultList;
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

/**
 * 意见反馈
 *
 */

public class FeedBankActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {

    /**
     * Request code handed to TextHandler for the feedback post; onTextSuccess does not branch on
     * it.
     */
    private static final int FEED_BACK_COSE = 1;
    private RadioGroup rg_feed;
    private RadioButton feed_bank;
    private RadioButton add_problem;
    private EditText et_feed;
    private List<String> netPaths;
    /**
     * Counts real images, not the placeholder; kept below uploadMaxCount for the add tile to be
     * shown and to open the picker.
     */
    private int uploadFileCount = 0;//已上传文件数
    private int uploadMaxCount = 9;
    /**
     * Set to false when a submit starts and true again on any failure, so a second tap cannot
     * start another upload in between.
     */
    private boolean canAdd = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_bank);
        initView();
    }

    private void initView() {

        TextView tv_title_center = (TextView) findViewById(R.id.id_title_center);
        tv_title_center.setText("意见反馈");

        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);

        rg_feed = (RadioGroup) findViewById(R.id.rg_feed);
        feed_bank = (RadioButton) findViewById(R.id.feed_bank);
        add_problem = (RadioButton) findViewById(R.id.add_pro);

        et_feed = $EditText(R.id.et_feed);

        GridViewViewForScrollView gv_imagelist = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);

        $Button(R.id.btn_put).setOnClickListener(this);

        // "000000" 为添加图片的占位项
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);

    }

    /**
     * These activity-level upload callbacks are empty; the upload passes MyThread as its callback
     * instead.
     */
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        String img = (String) parent.getItemAtPosition(position);
        // The placeholder opens the picker only while fewer than nine images are held. Any real
        // image opens the viewer with the whole list and its position under request code 1011.
        if ("000000".equals(img) && uploadFileCount < uploadMaxCount) {

            showPictureDailog(this, true, dataList);

        } else if (!"000000".equals(img)) {
            Intent intent = new Intent(FeedBankActivity.this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {

        String img = (String) parent.getItemAtPosition(position);
        if (!"000000".equals(img)) {
            // The grid position is used directly as the dataList index because the adapter is
            // built on this same list.
            dataList.remove(position);
            uploadFileCount--;
            // After a removal the count is below the maximum, so the add tile is put back if it
            // was gone.
            if (!dataList.contains("000000")) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }

        // Returning true consumes the long press so the item click handler does not also fire.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 10:
                    if (data != null) {
                        // A multi-select result replaces the whole list through loadAdpater; the
                        // adapter is refreshed after the switch.
                        ArrayList<String> imgurls = data.getStringArrayListExtra("select_result");
                        if (imgurls != null && !imgurls.isEmpty()) {
                            // 选择后的图片路径
                            loadAdpater(imgurls);
                        }
                    }
                    break;
                case 1011:
                    if (data != null) {
                        // The viewer returns the list after any deletions, and the count is reset
                        // to the size of that list.
                        dataList.clear();
                        List<String> mdataList = data.getStringArrayListExtra("imgUrl");
                        if (mdataList != null) {
                            dataList.addAll(mdataList);
                        }
                        uploadFileCount = dataList.size();
                    }
                    break;

                case 200:
                    String path = "";
                    // Resolves a single returned image to a file path. If the content query yields
                    // no cursor, another Uri is taken from APPUtils.getUri. mImagePath is used
                    // when there is no data Uri or no path could be resolved.
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        Cursor cursor = getContentResolver().query(uri,
                                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                        if (cursor == null) {
                            uri = APPUtils.getUri(FeedBankActivity.this, data);
                        } else {
                            cursor.close();
                        }
                        path = APPUtils.getFilePathByFileUri(FeedBankActivity.this, uri);
                        if (path == null || "".equals(path)) {
                            path = mImagePath;
                        }
                    } else {
                        path = mImagePath;
                    }
                    uploadFileCount++;
                    dataList.add(path);
                    if (dataList.contains("000000")) {
                        // The placeholder is removed here so the check below can append it again
                        // at the end of the list.
                        dataList.remove("000000");
                    }
                    break;

                default:
                    break;
            }
            // Keeps the add tile last while under the limit. For example, with 8 images the count
            // is 8, so the tile is added; after the 9th the count is 9 and the grid shows only
            // images.
            if (!dataList.contains("000000") && uploadFileCount < uploadMaxCount) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
        }
    }

    private void putFeed() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // The token of the cached user is sent with every feedback post.
        params.put("tokenId", APPCache.user.getTokenId());
        if (feed_bank.isChecked()) {
            params.put("feedType", "Suggest");
        } else {
            params.put("feedType", "Problem");
        }
        if (netPaths != null && netPaths.size() > 0) {
            // Uploaded URLs are sent as JSON through JsonList and omitted when nothing was
            // uploaded.
            params.put("picUrlList", JsonList.toJsonList(netPaths));
        }
        // The trimmed text is sent, while the 60-character check in onClick measures the untrimmed
        // text.
        params.put("content", et_feed.getText().toString().trim());

        HttpClientUtils.newClient().post("https://api.example/rest/wy/user/feedBack", params,
                new TextHandler(FEED_BACK_COSE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers,
                              String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // 数据加载完毕
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        ResultList<?> result = gson.fromJson(responseString,
                new TypeToken<ResultList<?>>() {
                }.getType());
        // Code 1 means success and closes the screen. Code -3 broadcasts tab "close" on
        // "ACTION_LINKLIST" and finishes. Any other code shows the server message and re-enables
        // submit.
        if (result.getResultCode() == 1) {
            showShortToast("提交成功");
            finish();
        } else if (result.getResultCode() == -3) {
            Intent i = new Intent("ACTION_LINKLIST");
            i.putExtra("tab", "close");
            sendBroadcast(i);
            finish();
        } else {
            canAdd = true;
            showShortToast(result.getResultMsg());
        }

    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers,
                              String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        canAdd = true;
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        showShortToast("加载失败");

    }

    /**
     * Replaces the list with the chosen paths and leaves the adapter refresh to the caller. The
     * count is taken before the placeholder is removed.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_put:
                if (canAdd) {
                    String content = et_feed.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        showShortToast("请输入反馈信息");
                    } else {
                        // String.length counts UTF-16 units, so the 60 limit applies to those
                        // units.
                        if (content.length() > 60) {
                            showShortToast("字数不能超过60字");
                        } else {
                            showProgressDialog("", false);
                            new MyThread().start();
                            // Set on the main thread; the handler message that may reset it is
                            // processed on that same thread afterwards.
                            canAdd = false;
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs the image upload off the main thread, passing itself as the upload callback; its
     * callback methods are empty.
     */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {

        @Override
        public void run() {
            super.run();
            // Strips the placeholder so only real image paths are uploaded; it is added back on
            // each outcome path.
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[3]);
            // putFeed and the UI updates need the main thread, so the result is handed over
            // through mHandler.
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
     * Created with no Looper argument while the activity is being constructed, so its messages are
     * processed on the thread that built the activity.
     */
    private Handler mHandler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Fewer URLs than local paths counts as a failed upload. For example, 3 images and 2
            // URLs give 2 < 3, so the failure toast shows and submit is re-enabled. With no
            // images, 0 < 0 is false and the post goes ahead.
            if (netPaths.size() < dataList.size()) {
                dismissProgressDialog();
                canAdd = true;
                if (!dataList.contains("000000")) {
                    dataList.add("000000");
                }
                showShortToast("上传失败");
                return;
            }
            putFeed();
        }
    };

}
