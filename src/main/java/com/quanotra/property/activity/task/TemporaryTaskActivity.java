/*
 * Collects a task description, an assignee and optional photos, then submits either a temporary
 * dispatch or an appointment, chosen by the "type" intent extra (0 or 1). The image grid is backed
 * by dataList, where the "000000" entry stands for the add-picture tile and is kept while fewer
 * than uploadMaxCount images are held. Pressing submit validates the form and starts MyThread to
 * upload the images through OSSUitls. The thread then signals mHandler, which either restores the
 * grid on a shortfall or calls dispatchingTask or appointTask. Replies arrive in onTextSuccess or
 * onTextFailure, which reset canAdd so another submission can start.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Staff;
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
 * 临时派工/委派
 */
public class TemporaryTaskActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    private GridView gv_imagelist;
    private ImageView iv_inside_head, iv_outside_head;
    private LinearLayout ll_inside_person, ll_outside_person, ll_person_choose1, ll_person_choose2;

    private TextView tv_inside_name, tv_outside_name;
    private RadioButton rb_inside, rb_outside;
    /**
     * 1 means an inner staff member takes the task; 2 means an outer worker with an inner person
     * in charge. Set by the rb_inside listener and read by onClick and both request builders.
     */
    private int typeDispatching = 1;

    /**
     * Set by onActivityResult on request 1000; onClick refuses to submit in inner mode while it is
     * null.
     */
    private Staff staffInside;
    /**
     * Set on request 2000; the inner person in charge whose staffId is sent when the task goes to
     * an outer worker.
     */
    private Staff staffOut;

    /**
     * Blocks a second submit while one is running; cleared when the upload starts and set back
     * after an upload shortfall or any server reply.
     */
    private boolean canAdd = true;
    /**
     * Number of real images in dataList, not counting the add tile; the tile is offered only while
     * this stays below uploadMaxCount (9).
     */
    private int uploadFileCount = 0;
    private int uploadMaxCount = 9;

    private static final int TEMPORARY_DISPATCH_TASK_CODE = 1;//临时派工
    private static final int APPOINT_TASK_CODE = 2;             //委派任务
    /**
     * Read once from the intent in initView and checked again by mHandler to pick which request to
     * send.
     */
    private int type;                                                        // 0临时派工, 1委派

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_service_dispatching);
        initView();
    }

    private void initView() {
        // Defaults to 0, so an intent without the extra opens in temporary dispatch mode.
        type = getIntent().getIntExtra("type", 0);
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        TextView tv_image_title = $TextView(R.id.tv_image_title);
        gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
        if (0 == type) {
            id_title_center.setText("临时派工");
        } else if (1 == type) {
            id_title_center.setText("委派");
            // Appointment mode hides the grid, but MyThread still runs before appointTask and
            // sends whatever dataList holds minus the tile.
            tv_image_title.setVisibility(View.GONE);
            gv_imagelist.setVisibility(View.GONE);

        }

        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        rb_inside = (RadioButton) findViewById(R.id.rb_inside);
        rb_outside = (RadioButton) findViewById(R.id.rb_outside);

        ll_outside_person = $LinearLayout(R.id.ll_outside_person);
        ll_inside_person = $LinearLayout(R.id.ll_inside_person);

        iv_outside_head = $ImageView(R.id.iv_outside_head);

        tv_outside_name = $TextView(R.id.tv_outside_name);

        iv_inside_head = $ImageView(R.id.iv_inside_head);
        tv_inside_name = $TextView(R.id.tv_inside_name);

        $Button(R.id.btn_submit).setOnClickListener(this);

        // Only rb_inside has a listener, so outer mode is entered whenever rb_inside reports it
        // became unchecked.
        rb_inside.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    typeDispatching = 1;
                    ll_inside_person.setVisibility(View.VISIBLE);
                    ll_outside_person.setVisibility(View.GONE);
                } else {
                    typeDispatching = 2;
                    ll_inside_person.setVisibility(View.GONE);
                    ll_outside_person.setVisibility(View.VISIBLE);
                }
            }
        });

        ll_person_choose1 = $LinearLayout(R.id.ll_person_choose1);
        ll_person_choose2 = $LinearLayout(R.id.ll_person_choose2);

        ll_person_choose1.setOnClickListener(this);
        ll_person_choose2.setOnClickListener(this);

        // Seeds the grid with only the add tile; dataList is shared by the adapter, the upload
        // thread and the result handlers, so changes are followed by imageAdapter.update.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(TemporaryTaskActivity.this, dataList);
        gv_imagelist.setAdapter(imageAdapter);

        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
    }


    /**
     * Remote paths returned by the upload; mHandler compares their count with dataList to detect
     * failures, and both requests send them.
     */
    private List<String> netPaths;

    /**
     * Runs the upload off the UI thread: strips the add tile so only real paths are uploaded,
     * takes the list OSSUitls.asyncUploadFiles returns, then posts message 0 to mHandler so the
     * request is built on the main thread. The OSS callbacks below are empty, so success is judged
     * only by the size of the returned list.
     */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
        @Override
        public void run() {
            super.run();
            // Removing the tile here makes the size check in mHandler compare real images with
            // uploaded ones.
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[0]);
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
     * Example: three images chosen and two paths returned gives 2 < 3, so the tile is re-added (3
     * < 9), the grid refreshes and canAdd lets the user press submit again.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (netPaths.size() < dataList.size()) {// 有图片上传失败，不提交
                canAdd = true;
                dismissProgressDialog();
                showShortToast("上传失败");
                if (uploadFileCount < uploadMaxCount) dataList.add("000000");
                imageAdapter.update(dataList);
                return;
            }
            if (0 == type) {
                dispatchingTask();
            } else if (1 == type) {
                appointTask();
            }
        }
    };


    /**
     * 委派
     */
    public void appointTask() {
        // Sends the same staff fields as dispatchingTask plus the taskId extra from the starting
        // intent. The staff objects are expected non-null because onClick checked them before the
        // upload. Image paths go in as the raw list under picUrlList.
        showProgressDialog("", false);
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        // In outer mode staffId is the inner person in charge (staffOut), and userName carries the
        // typed outer name.
        if (typeDispatching == 1) {//内部人员
            jp.put("taskId", getIntent().getStringExtra("taskId"));
            jp.put("staffId", staffInside.getStaffId());
            jp.put("userType", "Inner");
            jp.put("taskDesc", this.$EditText(R.id.rt_content).getText().toString());
        } else {
            jp.put("taskId", getIntent().getStringExtra("taskId"));
            jp.put("staffId", staffOut.getStaffId());
            jp.put("userType", "Outer");
            jp.put("taskDesc", this.$EditText(R.id.rt_content).getText().toString());
            jp.put("userName", $EditText(R.id.et_out_staff).getText().toString());
        }

        params.put("simpleArgs", jp);
        params.put("picUrlList", netPaths);

        // The reply returns to onTextSuccess or onTextFailure with APPOINT_TASK_CODE as
        // requestCode.
        HttpClientUtils.newClient().post("https://app.example/rest/wy/sr/task/appointTask", params, new TextHandler(APPOINT_TASK_CODE, this));
    }

    /**
     * 临时派工
     */
    public void dispatchingTask() {
        // Builds the staff fields like appointTask but without a taskId, and sends the images
        // under imgList.
        showProgressDialog("", false);
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        if (typeDispatching == 1) {//内部人员
            jp.put("staffId", staffInside.getStaffId());
            jp.put("userType", "Inner");
            jp.put("taskDesc", this.$EditText(R.id.rt_content).getText().toString());
        } else {
            jp.put("staffId", staffOut.getStaffId());
            jp.put("userType", "Outer");
            jp.put("taskDesc", this.$EditText(R.id.rt_content).getText().toString());
            jp.put("userName", $EditText(R.id.et_out_staff).getText().toString());
        }

        params.put("simpleArgs", jp);
        // Paths are wrapped by JsonList.toJsonList here, whereas appointTask passes netPaths
        // directly.
        params.put("imgList", JsonList.toJsonList(netPaths));

        // The reply comes back tagged TEMPORARY_DISPATCH_TASK_CODE.
        HttpClientUtils.newClient().post("https://app.example/rest/wy/sr/task/dispatchTask", params, new TextHandler(TEMPORARY_DISPATCH_TASK_CODE, this));
    }


    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        // Parses the body as a generic ResultList and reads only resultCode and resultMsg. Code 1
        // returns RESULT_OK to the caller and closes the screen; -3 broadcasts ACTION_LINKLIST
        // with tab "close" and closes without a result; any other code shows the server message
        // and leaves the form open with canAdd true for a retry.
        super.onTextSuccess(requestCode, headers, responseString);
        this.dismissProgressDialog();
        Gson gson = new Gson();
        ResultList<?> result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
        }.getType());
        switch (requestCode) {
            case TEMPORARY_DISPATCH_TASK_CODE:
                canAdd = true;
                if (result.getResultCode() == 1) {
                    showShortToast("提交成功");
                    setResult(RESULT_OK);
                    this.finish();
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case APPOINT_TASK_CODE:
                canAdd = true;
                if (result.getResultCode() == 1) {
                    showShortToast("提交成功");
                    setResult(RESULT_OK);
                    this.finish();
                } else if (-3 == result.getResultCode()) {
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

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // A transport failure re-enables submit, so pressing it runs the upload and request again.
        canAdd = true;
        this.dismissProgressDialog();
        showShortToast("加载失败");
    }

    /**
     * Handles only RESULT_OK. Staff-picker results (1000, 2000) carry a Serializable
     * "choose_staff" extra; image results (200, 10, 1011) rewrite dataList. Afterwards the tile is
     * re-added if missing and under the limit, and the grid is refreshed once for every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            Staff staff = null;
            if (null != intent && null != intent.getExtras()) {
                Bundle bundle = intent.getExtras();
                staff = (Staff) bundle.getSerializable("choose_staff");

                switch (requestCode) {
                    case 1000: //内部人员
                        // Shows the chosen person in the inner block and keeps the Staff for the
                        // request.
                        ImageLoader.getInstance().displayImage(staff.getIcon(), iv_inside_head);

                        tv_inside_name.setText(staff.getStaffName());
                        tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));

                        staffInside = staff;

                        break;
                    case 2000: //外部接单的内部负责人
                        // Same for the outer block; this person is the inner one in charge of the
                        // outer worker.
                        ImageLoader.getInstance().displayImage(staff.getIcon(), iv_outside_head);

                        tv_outside_name.setText(staff.getStaffName());
                        tv_outside_name.setTextColor(getResources().getColor(R.color.text_6));

                        staffOut = staff;

                        break;
                }

            }
            switch (requestCode) {
                case 200://拍摄
                    // Uses the returned Uri when a content query on it gives a cursor, otherwise
                    // APPUtils.getUri rebuilds it from the intent; when no path resolves,
                    // mImagePath is used instead.
                    String imagePath = null;
                    if (intent != null && intent.getData() != null) {
                        Uri uri = intent.getData();
                        Cursor cursor = this
                                .getContentResolver()
                                .query(uri,
                                        new String[]{MediaStore.Images.Media.DATA},
                                        null, null, null);
                        if (cursor == null)
                            uri = APPUtils.getUri(TemporaryTaskActivity.this, intent);
                        else
                            cursor.close();
                        imagePath = APPUtils.getFilePathByFileUri(TemporaryTaskActivity.this, uri);
                        if (imagePath == null || "".equals(imagePath)) {
                            imagePath = mImagePath;
                        }

                    } else {
                        imagePath = mImagePath;
                    }
                    // Adds the photo and drops the tile; the block after the switch re-appends it,
                    // which keeps the tile last in the grid while fewer than 9 images are held.
                    uploadFileCount++;
                    dataList.add(imagePath);

                    if (dataList.contains("000000")) dataList.remove("000000");
                    break;
                case 10: //相册回調
                    if (intent != null) {
                        // The gallery result is the whole selection, so loadAdpater replaces
                        // dataList rather than appending.
                        ArrayList<String> tList = intent.getStringArrayListExtra("select_result");
                        if (tList != null && !tList.isEmpty()) {
                            loadAdpater(tList);
                        }
                    }
                    break;
                // Replaces dataList with the list the image viewer returns and recounts from it.
                case 1011:
                    if (intent != null) {
                        dataList.clear();
                        List<String> mList = intent.getStringArrayListExtra("imgUrl");
                        if (mList != null)
                            dataList.addAll(mList);
                        uploadFileCount = dataList.size();
                    }
                    break;
            }
            if (!dataList.contains("000000")) {
                if (uploadFileCount < uploadMaxCount) {
                    dataList.add("000000");
                }
            }
            imageAdapter.update(dataList);
        }
    }

    /**
     * Example: a selection of 4 paths sets uploadFileCount to 4 and dataList to those 4;
     * onActivityResult then appends the tile because 4 < 9.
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
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_person_choose1:
                intent = new Intent(TemporaryTaskActivity.this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent, 1000);
                break;
            // Checks, in order, the assignee for the current mode, for outer mode the typed outer
            // name before the person in charge, then the task description; the first missing item
            // shows a toast and stops.
            case R.id.btn_submit:
                if (canAdd) {
                    if (typeDispatching == 1) {
                        if (staffInside == null) {
                            showShortToast("请选择内部接单人");
                            return;
                        }

                    } else if (typeDispatching == 2) {
                        if (TextUtils.isEmpty($EditText(R.id.et_out_staff).getText().toString())) {
                            showShortToast("请填写外部接单人");
                            return;
                        }

                        if (staffOut == null) {
                            showShortToast("请选择内部负责人");
                            return;
                        }

                    }

                    if (TextUtils.isEmpty(this.$EditText(R.id.rt_content).getText().toString())) {
                        showShortToast("请填写任务详情");
                        return;
                    }

                    // The dialog stays up through upload and request; mHandler on a shortfall or
                    // the reply callbacks dismiss it.
                    this.showProgressDialog("", false);
                    new MyThread().start();
                    // Further taps are ignored until a reply or upload shortfall sets canAdd back.
                    canAdd = false;
                }
                break;
            case R.id.id_title_left:
                this.finish();
                break;
            case R.id.ll_person_choose2:
                intent = new Intent(TemporaryTaskActivity.this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent, 2000);
                break;
        }

    }

    /**
     * Tapping the tile opens the picture dialog only while fewer than 9 images are held; tapping
     * an image opens UpImageShowActivity with the whole list and position, with its result
     * arriving as request 1011.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        if ("000000".equals(img)) {
            if (uploadFileCount < uploadMaxCount) {
                showPictureDailog(this, true, dataList); //拍照
            }
        } else {
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }

    /**
     * Removes the image at that position and lowers the count; the tile is appended if it was
     * absent, for example after 9 images had filled the grid. Returning true consumes the long
     * press so no click follows.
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
}
