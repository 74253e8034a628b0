/*
 * Collects an approval decision (a comment, images and, for some action types, staff members) and
 * posts it to the server. The images sit in dataList behind a grid, with a trailing "000000" add
 * cell while there is room. Pressing OK uploads the images on a background thread, which hands
 * control back through mHandler; mHandler submits only if every image produced a remote path. The
 * server's reply decides whether to open the pass screen, close the flow, or ask for another staff
 * pick whose result resubmits. canAdd blocks repeat submits and is set back to true when an upload
 * or request fails or the server rejects the submit.
 */
package com.quanotra.property.activity.approve;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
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
import com.quanotra.property.util.L;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ApproveResultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    /**
     * Counts real images only, never the add cell. It is compared with uploadMaxCount to decide
     * whether the add cell is shown and whether tapping it opens the picker.
     */
    private int uploadFileCount = 0;
    private int uploadMaxCount = 9;
    private TextView tv_send_name;
    private ImageView iv_send;
    /**
     * Staff shown in the person row. It starts with one entry that has an empty id and works as a
     * name-only prompt, and is later replaced by the single chosen staff.
     */
    List<Staff> mPersonList = new ArrayList<>();
    /**
     * Set false when the upload thread starts, so further OK taps do nothing until a failure path
     * resets it.
     */
    private boolean canAdd = true;
    private RequestParams params;
    /**
     * Filled by the pick returned under request 111. chooseStaff comes from request 5000 and
     * copyStaff from request 222.
     */
    private Staff approveStaff;
    private Staff chooseStaff;
    private Staff copyStaff;
    private HorizontalScrollView hsv_approve_person;
    private LinearLayout ll_approve_person;
    private EditText rt_suggestion;
    private Button btn_ok;
    private GridView gv_imagelist;
    private static final int DO_APPROVE_SUBMIT_CODE = 0x01;
    /**
     * Written by MyThread and read by mHandler once the thread's message arrives.
     */
    private List<String> netPaths;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // MyThread removed the add cell before uploading, so both lists count real images
            // only. For example, 3 images with 2 returned paths gives 2 < 3: the add cell is
            // restored so the user can retry, and nothing is sent.
            if (netPaths.size() < dataList.size()) {// 有图片上传失败，不提交
                if (!dataList.contains("000000")) {
                    dataList.add("000000");
                }
                canAdd = true;
                dismissProgressDialog();
                showShortToast("上传失败");
                return;
            }
            // Every image has a remote path, so the submit runs here on the handler's thread.
            submitResult();
        }
    };

    private int type;

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_approve_jointly);
        initView();
    }

    private void initView() {
        // Defaults to 1 and is later sent as approveResult. Types 1 and 2 relabel the person
        // fields and require a chosen person on OK. Types 3 and 5 hide the chooser, and any other
        // value keeps the layout as it is.
        type = getIntent().getIntExtra("type",1);
        switch (type) {
            case 1:
                $TextView(R.id.tv_1).setText("协派人");
                $TextView(R.id.tv_type).setText("协派");
                break;
            case 2:
                $TextView(R.id.tv_1).setText("委派人");
                $TextView(R.id.tv_type).setText("委派");
                break;
            case 3:
                $TextView(R.id.tv_type).setText("通过");
                $LinearLayout(R.id.ll_person_choose).setVisibility(View.GONE);
                break;
            case 5:
                $TextView(R.id.tv_type).setText("驳回");
                $LinearLayout(R.id.ll_person_choose).setVisibility(View.GONE);
                break;
            default:
                break;
        }
        ((TextView)findViewById(R.id.id_title_center)).setText("审批意见");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);

        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);


        hsv_approve_person = (HorizontalScrollView) findViewById(R.id.hsv_approve_person);
        ll_approve_person = $LinearLayout(R.id.ll_approve_person);
        rt_suggestion = $EditText(R.id.rt_suggestion);
        gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
        // "000000" is the placeholder entry for the add-image cell
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_imagelist.setAdapter(imageAdapter);
        gv_imagelist.setOnItemClickListener(this);
        gv_imagelist.setOnItemLongClickListener(this);
        btn_ok = $Button(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        // The empty id makes refreshProcess draw this entry without an icon and in the default
        // text color.
        mPersonList.add(new Staff("", "姓名"));
        iv_send = $ImageView(R.id.iv_send);
        tv_send_name = $TextView(R.id.tv_send_name);
        iv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApproveResultActivity.this, ApproveStaffChooseActivity.class);
                intent.putExtra("order",1);
                // Request code 222 routes the pick to the copy-staff branch of onActivityResult.
                startActivityForResult(intent, 222);
            }
        });
        refreshProcess();
    }

    /**
     * Builds and posts the submit. It is reached from mHandler after the uploads, or directly from
     * request 5000, which reuses the netPaths of the last upload.
     */
    public void submitResult() {
        showProgressDialog("");
        params = HttpClientUtils.getBaseRequestParams(this);
        // chooseStaff and approveStaff write the same approveUser keys, and approveStaff is put
        // second.
        if (chooseStaff != null) {
            params.put("approveUser", chooseStaff.getStaffId());
            params.put("approveUserName", chooseStaff.getStaffName());
        }
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("taskId", getIntent().getStringExtra("taskId"));
        // The screen's type is sent as text, so type 5 becomes "5".
        params.put("approveResult", String.valueOf(type));
        if (approveStaff != null) {
            params.put("approveUser", approveStaff.getStaffId());
            params.put("approveUserName", approveStaff.getStaffName());
        }
        if (copyStaff != null){
            params.put("staffIds", copyStaff.getStaffId());
        }
        params.put("approveComment",rt_suggestion.getText().toString());

        // filePaths is sent only when at least one remote path exists, serialized through
        // JsonList.
        if (netPaths != null && netPaths.size() > 0)
            params.put("filePaths", JsonList.toJsonList(netPaths));
        L.d("TAG",params.toString());
        // The reply arrives in onTextSuccess or onTextFailure, tagged with DO_APPROVE_SUBMIT_CODE.
        HttpClientUtils.newClient().post("https://app.example/rest/wy/work/approve/doApproveSubmit", params, new TextHandler(DO_APPROVE_SUBMIT_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // Parsed as a generic ResultList, of which only the code and the two message fields are
        // read.
        ResultList<?> result = (ResultList) gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
        }.getType());
        // Code 1 opens the pass screen, returns RESULT_OK to the caller and closes. Code -3
        // broadcasts ACTION_LINKLIST with tab "close" and closes without a result. Code -1 with
        // otherMsg "10001" asks for a staff pick under request 5000. Anything else only shows the
        // message.
        if (result.getResultCode() == 1) {
            Intent intent = new Intent(this, ApprovePassActivity.class);
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        } else if (-3 == result.getResultCode()) {
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        } else {
            if (-1 == result.getResultCode()) {
                if ("10001".equals(result.getOtherMsg())) {
                    Intent intent = new Intent(this,ApproveStaffChooseActivity.class);
                    startActivityForResult(intent,5000);
                    showShortToast(result.getResultMsg());
                } else {
                    showShortToast(result.getResultMsg());
                }
            } else {
                showShortToast(result.getResultMsg());
            }
            // Lets OK be pressed again after a rejected submit.
            canAdd = true;
        }

    }


    /**
     * Appends one inflated view per entry and never clears. Callers must remove the old views
     * first, as onActivityResult does, or the row shows duplicates.
     */
    private void refreshProcess() {
        for (int i = 0; i < mPersonList.size(); i++) {
            View view = View.inflate(this, R.layout.item_approve_person, null);
            ImageView iv_person = (ImageView) view.findViewById(R.id.iv_person);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(mPersonList.get(i).getStaffName());
            // Only real staff, those with a non-empty id, get an icon and the darker text color.
            if (!TextUtils.isEmpty(mPersonList.get(i).getStaffId())) {
                ImageLoader.getInstance().displayImage(mPersonList.get(i).getIcon(), iv_person);
                tv_name.setTextColor(getResources().getColor(R.color.text_6));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ApproveResultActivity.this, ApproveStaffChooseActivity.class);
                    intent.putExtra("order",1);
                    // Request code 111 makes the pick become approveStaff.
                    startActivityForResult(intent, 111);
                }
            });
            ll_approve_person.addView(view);
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Restores the add cell that MyThread removed before uploading.
        if (!dataList.contains("000000")) {
            dataList.add("000000");
        }
        canAdd = true;
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs in two passes, both only on RESULT_OK. The first updates the image list and runs
        // its add-cell check and adapter update for every request code. The second handles the
        // staff picks.
        String path = null;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The multi-select picker returns the full selection, which replaces the grid
                // contents.
                case 10:// 选择照片后返回
                    if (data != null) {
                        ArrayList<String> list = data
                                .getStringArrayListExtra("select_result");
                        if (list != null && !list.isEmpty()) {
                            loadAdpater(list);
                        }
                    }
                    break;
                case 200:// 拍照后返回
                    Uri originalUri = null;
                    // Falls back to mImagePath when the camera returns no URI, or when no file
                    // path can be resolved from it. If the "_data" query yields no cursor,
                    // APPUtils.getUri supplies another URI before the path is resolved.
                    if (data == null || data.getData() == null) {
                        path = mImagePath;
                    } else {
                        originalUri = data.getData();
                        String[] proj = {"_data"};
                        Cursor actualimagecursor = getContentResolver()
                                .query(originalUri, proj, null, null, null);
                        if (actualimagecursor == null) {
                            originalUri = APPUtils.getUri(this, data);
                        } else {
                            actualimagecursor.close();
                        }
                        path = APPUtils.getFilePathByFileUri(this, originalUri);
                        if (path == null || "".equals(path))
                            path = mImagePath;
                    }
                    // One more real image. The add cell is dropped here and re-added below if
                    // there is still room.
                    uploadFileCount++;
                    dataList.add(path);
                    if (dataList.contains("000000")) {
                        dataList.remove("000000");
                    }
                    break;
                // The image viewer returns the possibly edited list under "imgUrl", which replaces
                // the grid and sets the count.
                case 1011:
                    if (data != null) {
                        dataList.clear();
                        List<String> mList = data
                                .getStringArrayListExtra("imgUrl");
                        if (mList != null) {
                            dataList.addAll(mList);
                        }
                        uploadFileCount = dataList.size();
                    }
                    break;
                default:
                    break;
            }
            // With 8 images, 8 < 9 puts the add cell back. At 9 images the grid holds only images.
            if (!dataList.contains("000000") && uploadFileCount < uploadMaxCount) {
                dataList.add("000000");
            }
            imageAdapter.update(dataList);
            Staff staff = null;
            Boolean isExist;
            if (data != null) {
                // Read for every request code, but only the staff branches use it.
                staff = (Staff) data.getSerializableExtra("choose_staff");
            }
            switch (requestCode) {
                case 111:
                    // If the picked staff is already the one shown, the row is left as it is.
                    // Otherwise the list is replaced with that single staff and the row is
                    // rebuilt. Either way approveStaff takes the pick.
                    isExist = false;
                    for (Staff staff1 : mPersonList) {
                        if (staff1.getStaffId().equals(staff.getStaffId())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        mPersonList.clear();
                        mPersonList.add(staff);
                        ll_approve_person.removeAllViews();
                        refreshProcess();
                    }
                    approveStaff = staff;
                    break;
                case 222:
                    // Shows the copied staff's icon and name in the send slot.
                    ImageLoader.getInstance().displayImage(staff.getIcon(), iv_send);
                    tv_send_name.setTextColor(getResources().getColor(R.color.text_6));
                    tv_send_name.setText(staff.getStaffName());
                    copyStaff = staff;
                    break;

                // Only reached after the server's -1/"10001" reply. A non-null pick resubmits at
                // once without uploading again.
                case 5000:
                    if (data != null) {
                        chooseStaff = (Staff) data.getExtras().getSerializable("choose_staff");
                        if (chooseStaff != null) {
                        submitResult();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces the grid contents with the picker's list after stripping any add cell from it.
     * onActivityResult re-adds the cell and refreshes the adapter afterwards.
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
            case R.id.btn_ok:
                // Only types 1 and 2 require approveStaff; types 3 and 5 go straight to the
                // upload.
                if (canAdd) {
                    if (approveStaff == null) {
                        if (type == 1) {
                            showShortToast("请选择协办人");
                            return;
                        }
                        if (type == 2) {
                            showShortToast("请选择委派人");
                            return;
                        }
                    }
                    showProgressDialog("");
                    // The upload runs off the main thread, and its outcome returns through
                    // mHandler.
                    new MyThread().start();
                    canAdd = false;
                }
                break;
            case R.id.id_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        String str = (String) parent.getItemAtPosition(position);
        // Tapping the add cell opens the picker while there is room. Tapping any other cell opens
        // the viewer on the whole list at that position, and its result returns under request
        // 1011.
        if ("000000".equals(str) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        } else {
            Intent intent = new Intent(this,
                    UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent, 1011);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String str = (String) parent.getItemAtPosition(position);
        // A long press removes a real image, lowers the count and makes sure the add cell is
        // present. Long-pressing the add cell does nothing. Returning true consumes the press, so
        // no item click follows.
        if (!("000000").equals(str)) {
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
     * Uploads the current images. Only the list returned from asyncUploadFiles is used; the upload
     * callbacks below are empty.
     */
    public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {

        @Override
        public void run() {
            super.run();

            // Removing the add cell means only real paths are uploaded, and mHandler's size check
            // compares like with like.
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            // Index 2 of OSSUitls.addressArr selects the upload destination.
            netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[2]);
            // The message carries no data. mHandler was created along with the activity on the
            // main thread, so handleMessage runs there.
            mHandler.sendEmptyMessage(0);
        }

        /**
         * Progress, success and failure callbacks do nothing; the outcome is judged only by the
         * size of netPaths.
         */
        @Override
        public void onProgress(PutObjectRequest request, long currentSize,
                               long totalSize) {

        }

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {

        }

        @Override
        public void onFailure(PutObjectRequest request,
                              ClientException clientExcepion, ServiceException serviceException) {


        }

    }

}
