/*
 * Lets the user finish or close a service record with a required remark, an optional fee-received
 * flag and a grid of picked images. Picked images gather in the inherited dataList, where the
 * "000000" entry is kept last as the tile that opens the picker. Submitting starts MyThread, which
 * drops that tile, uploads the list and then posts to mHandler. mHandler runs finishService on the
 * main thread to post the form, and onTextSuccess or onTextFailure dismisses the progress dialog
 * and clears the canAdd guard.
 */
package com.quanotra.property.activity.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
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
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.UpImageShowActivity;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ServiceFinishActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {

    /**
     * Request code handed to TextHandler, so it comes back as requestCode in onTextSuccess and
     * onTextFailure.
     */
    private static final int FINISH_SEIVICE_CODE = 1;
    private GridView gv_imagelist;
    /**
     * Count of real images in the grid, not counting the "000000" tile; onItemClick compares it
     * with uploadMaxCount to decide whether the tile may open the picker.
     */
    private int uploadFileCount = 0;
    private int uploadMaxCount = 9;
    /**
     * Filled by MyThread with the return value of OSSUitls.asyncUploadFiles.
     */
    private List<String> netPaths;
    /**
     * Sent as isFeePaid. It stays "0" unless the fee radio group is shown and rb_un_receive
     * becomes unchecked.
     */
    private String hasReceive = "0";
    /**
     * Submit guard: cleared in onClick when a submit starts and set again in both HTTP callbacks,
     * so taps during a pending request are ignored.
     */
    private boolean canAdd = true;
    private CheckBox cb_close;
    private RadioButton rb_un_receive;
    /**
     * Sent as finishType unless serviceStatus is "22"; cb_close switches it between "finish" and
     * "close".
     */
    private String isClose = "finish";
    /**
     * Read from the launching intent; the value "22" puts the screen into close mode here and in
     * finishService.
     */
    private String serviceStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_finish);
        initView();
    }

    private void initView() {
        String fee = getIntent().getStringExtra("initFee");
        serviceStatus = getIntent().getStringExtra("serviceStatus");
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("服务完成");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
        $Button(R.id.tv_submit).setOnClickListener(this);
        // Seeds the grid with only the picker tile, so an empty selection still has something to
        // tap.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
        gv_imagelist.setVisibility(View.GONE);
        cb_close = (CheckBox) findViewById(R.id.cb_close);
        // In close mode the title and button text change and the ll_close row with the checkbox is
        // hidden, because finishService ignores isClose then.
        if ("22".equals(serviceStatus)) {
            id_title_center.setText("服务关闭");
            $Button(R.id.tv_submit).setText("关闭");
            $LinearLayout(R.id.ll_close).setVisibility(View.GONE);
        }
        cb_close.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isClose = "close";
                } else {
                    isClose = "finish";
                }
            }
        });
        // The fee choice appears only when initFee parses to a value above zero. For example "0"
        // or an empty extra keeps it hidden, and hasReceive stays "0".
        if (!TextUtils.isEmpty(fee)) {
            Double initFee = Double.parseDouble(fee);
            if (initFee > 0) {
                RadioGroup rg_fee = (RadioGroup) findViewById(R.id.rg_fee);
                rg_fee.setVisibility(View.VISIBLE);
                rb_un_receive = (RadioButton) findViewById(R.id.rb_un_receive);
                // Checked means the fee was not received ("0"). Picking the other button in the
                // group unchecks this one and sets "1".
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
            }
        }

    }

    /**
     * Created while the activity is built on the main thread, so the handler uses that thread's
     * looper. The message from MyThread therefore runs finishService on the UI thread, and the
     * message contents are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finishService();
        }
    };

    /**
     * 提交
     */
    private void finishService() {
        // Base params carry tokenId from APPCache.user. The form fields go into one JsonParam
        // under simpleArgs, with the remark read from et_info at send time.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("servId", getIntent().getStringExtra("serviceId"));
        jp.put("remark", $EditText(R.id.et_info).getText().toString());
        jp.put("isFeePaid", hasReceive);
        // Close mode always sends "close", whatever the checkbox says.
        if("22".equals(serviceStatus)){
            jp.put("finishType", "close");
        }else{
            jp.put("finishType", isClose);
        }
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://app.example/rest/wy/sr/doFinish", params,
                new TextHandler(FINISH_SEIVICE_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        // The guard is reset before parsing so the user can submit again after an error result.
        canAdd = true;
        Gson gson = new Gson();
        ResultList<?> result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
        }.getType());
        // Code 1 returns RESULT_OK to the caller and closes. Code -3 broadcasts ACTION_LINKLIST
        // with tab "close" and closes without a result. Any other code shows the server's message
        // and keeps the screen open.
        if (result.getResultCode() == 1) {
            showShortToast("提交成功");
            setResult(Activity.RESULT_OK);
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
                // An empty remark is rejected before the progress dialog opens, so canAdd stays
                // true and the user can retry.
                if (canAdd) {
                    if (TextUtils.isEmpty($TextView(R.id.et_info).getText().toString())) {
                        showShortToast("请输入备注信息");
                    } else {
                        showProgressDialog("", false);
                        // Cleared before the thread starts, so a second tap during the upload is
                        // ignored.
                        canAdd = false;
                        new MyThread().start();
                    }
                }
                break;
        }
    }

    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
        @Override
        public void run() {
            super.run();
            // Removes the picker tile so only real paths are passed to the upload.
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[0]);
            // Sent once asyncUploadFiles returns, handing control back to the main thread for the
            // HTTP post.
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

    /**
     * The activity's own upload callbacks do nothing; MyThread is the callback passed to the
     * upload.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        // Tapping the tile opens the picker only while fewer than 9 images are present. Once the
        // limit is reached, the tap does nothing.
        if ("000000".equals(img) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        } else if (!"000000".equals(img)) {
            // Opens the preview with the whole list, tile included, and the tapped index. Its
            // reply arrives under request 1011.
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        // The tile cannot be removed. Returning true consumes the long press even on the tile.
        if (!"000000".equals(img)) {
            dataList.remove(position);
            uploadFileCount--;
            imageAdapter.update(dataList);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // Request 200 returns one image. The path comes from the returned Uri, and mImagePath
            // is used when there is no Uri or no path resolves.
            if (requestCode == 200) {
                String imagePath;
                if (intent != null && intent.getData() != null) {
                    Uri uri = intent.getData();
                    Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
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
                // Moves the tile back to the end. For example, ["000000"] plus "a" gives
                // ["000000","a"]; removing the first "000000" and adding it again gives
                // ["a","000000"].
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
        // Checked for any resultCode, because the preview may hand back an edited list. The count
        // is the list size before the tile is added back.
        if (requestCode == 1011 && intent != null) {
            dataList.clear();
            List<String> mList = intent.getStringArrayListExtra("imgUrl");
            if (mList != null) {
                dataList.addAll(mList);
            }
            uploadFileCount = dataList.size();
            dataList.add("000000");
            imageAdapter.update(dataList);
        }
    }

    private void loadAdpater(ArrayList<String> paths) {
        // The count is taken from the incoming list size. The list is then stripped of any tile
        // and has exactly one tile added at the end before it replaces dataList.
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
