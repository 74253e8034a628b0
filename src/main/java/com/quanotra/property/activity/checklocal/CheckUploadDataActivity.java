/*
 * Lists inspection records saved locally with LitePal and uploads the ones the user picks, one
 * record at a time. The selection lives in mapChoose as list indices, kept in step by row taps and
 * the select-all checkbox. Pressing submit starts SubmitThread, which finds the next chosen index
 * from nowPosition, parses its stored JSON into the shared result field, uploads its images and
 * then signals checkHandler on the main thread, where submitInfo posts the record. onTextSuccess
 * deletes the posted row and either starts another SubmitThread from the next index or refreshes
 * the list, so each server reply drives the next step rather than one long-running thread.
 */
package com.quanotra.property.activity.checklocal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.CheckTasktLocal;
import com.quanotra.property.entity.CheckWork;
import com.quanotra.property.entity.CheckeLocalData;
import com.quanotra.property.entity.Plan;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonList;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class CheckUploadDataActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code handed to TextHandler so onTextSuccess can tell the submit reply apart.
     */
    private static final int GET_SUBMIT_CHECK_INFO_CODE = 1;
    /**
     * Record being submitted; SubmitThread writes it before sending message 0, and submitInfo
     * reads it on the main thread.
     */
    private CheckeLocalData result;
    /**
     * Indices into this list are the keys of mapChoose and the value of nowPosition, so it must
     * not be reloaded in the middle of a submission run.
     */
    private List<CheckTasktLocal> taskList;
    private CheckBox cb_all_choose;
    private TextView tv_submit;
    private ListView lv_histoty;
    private LocalCheckHistAdapter adapter;
    /**
     * Index where the next SubmitThread starts scanning; reset to 0 when a run ends or a reply is
     * rejected.
     */
    private int nowPosition = 0;
    private boolean isRun = true;
    /**
     * Chosen rows keyed by list index; only the presence of a key matters, and every stored value
     * is true.
     */
    private Map<Integer, Boolean> mapChoose = new HashMap<Integer, Boolean>();

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_check_local_data_up);
        initView();
        initData();
    }

    /**
     * Reloads every local record and clears the selection, since deletions shift the indices
     * mapChoose relies on. For each record it attaches the last CheckWork matching its obid and
     * the last Plan matching its instanceid, which the row uses for its text and icon.
     */
    private void initData() {
        taskList = DataSupport.findAll(CheckTasktLocal.class);
        mapChoose.clear();
        for (int i = 0; i < taskList.size(); i++) {
            CheckTasktLocal checkTasktLocal = taskList.get(i);
            List<CheckWork> checkWorks = DataSupport.where("obid=?", checkTasktLocal.getObId()).find(CheckWork.class);
            if (checkWorks.size() > 0) {
                CheckWork checkWork = checkWorks.get(checkWorks.size() - 1);
                checkTasktLocal.setCheckWork(checkWork);
            }
            List<Plan> planList = DataSupport.where("instanceid=?", checkTasktLocal.getInstanceId()).find(Plan.class);
            if (planList.size() > 0) {
                Plan plan = planList.get(planList.size() - 1);
                checkTasktLocal.setPlan(plan);
            }
        }
        // With nothing to upload, the submit button and select-all box are hidden and the
        // empty-state view is shown.
        if (taskList == null || taskList.size() == 0) {
            tv_submit.setVisibility(View.GONE);
            cb_all_choose.setVisibility(View.GONE);
            no_content_view.setVisibility(View.VISIBLE);
        }
        // A fresh adapter is set on every reload, so the list always reflects the newly loaded
        // taskList.
        adapter = new LocalCheckHistAdapter();
        lv_histoty.setAdapter(adapter);
    }

    private void initView() {
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("巡检记录");

        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        cb_all_choose = (CheckBox) findViewById(R.id.cb_all_choose);
        cb_all_choose.setVisibility(View.VISIBLE);
        lv_histoty = $ListView(R.id.lv_histoty);
        tv_submit = $TextView(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        setNoContentView("暂无可提交任务");
        initEvent();
    }

    /**
     * Offers one delete action for the long-pressed row; it removes the record from the database
     * by its id and then reloads, which also drops any current selection.
     */
    public void showDeletItem(final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setItems(new String[]{"删除该条数据"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CheckTasktLocal checkTasktLocal = taskList.get(position);
                DataSupport.delete(CheckTasktLocal.class, checkTasktLocal.getId());

                initData();
            }
        });
        dialog.show();
    }

    private void initEvent() {
        cb_all_choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking adds every index not yet chosen; e.g. with 3 rows and {0} chosen the
                // map becomes {0,1,2}.
                if (isChecked) {
                    for (int i = 0; i < taskList.size(); i++) {
                        if (!mapChoose.containsKey(i)) {
                            mapChoose.put(i, true);
                        }
                    }
                } else {
                    // Unchecking clears the selection only when every row was chosen. The row tap
                    // handler also calls setChecked(false) after one row is deselected; e.g. with
                    // 3 rows all chosen, tapping row 1 leaves {0,2}, this loop finds index 1
                    // missing, and those two stay chosen.
                    boolean isAllChoose = true;
                    for (int i = 0; i < taskList.size(); i++) {
                        if (!mapChoose.containsKey(i)) {
                            isAllChoose = false;
                            break;
                        }
                    }
                    if (isAllChoose) {
                        for (int i = 0; i < taskList.size(); i++) {
                            if (mapChoose.containsKey(i)) {
                                mapChoose.remove(i);
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.tv_submit:
                // Submission needs an active network; without one the run never starts.
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isAvailable())
                {
                	showShortToast("当前无可用网络");
                	dismissProgressDialog();
                    break;
                }

                // At least one row must be chosen; an empty selection stops here with a prompt.
                boolean isAllNoChoose = true;
                for (int i = 0; i < taskList.size(); i++) {
                    if (mapChoose.containsKey(i)) {
                        isAllNoChoose = false;
                        break;
                    }
                }
                if (isAllNoChoose) {
                    showShortToast("请选择要上传的数据");
                    break;
                }

                // The progress dialog is dismissed by message 3, by a rejected reply in
                // onTextSuccess, or by success on the last index.
                showProgressDialog("", false);
                submitThread = new SubmitThread();
                submitThread.start();
                break;
            default:
                break;
        }
    }

    private SubmitThread submitThread;

    /**
     * Handles one chosen record per run: the image upload happens off the main thread, and the
     * HTTP submit is handed to the main thread through checkHandler. The OSS callbacks are empty;
     * the upload outcome is judged only from the returned list.
     */
    class SubmitThread extends Thread implements OSSUitls.OSSUploadCallback {
        @Override
        public void run() {
            super.run();

            Gson gson = new Gson();
            boolean submitted = false;
            // Scans from nowPosition, skipping unchosen indices, and stops at the first chosen
            // one.
            for (int i = nowPosition; i < taskList.size(); i++) {
                if (!mapChoose.containsKey(i)) {
                    continue;
                }
                CheckTasktLocal checkTasktLocal = taskList.get(i);
                // The record's stored JSON is rebuilt into CheckeLocalData and kept in the shared
                // result field for submitInfo.
                result = gson.fromJson(checkTasktLocal.getResult(), new TypeToken<CheckeLocalData>() {
                }.getType());
                nowPosition = i;
                if (result.getImgList() != null && result.getImgList().size() > 0) {
                    // asyncUploadFiles returns the remote addresses of the uploaded images; a list
                    // shorter than the local one means an image failed. E.g. 3 local images and 2
                    // addresses: message 4 shows a failure toast and no later chosen record is
                    // tried in this run.
                    baseNetList = OSSUitls.asyncUploadFiles(this, result.getImgList(), OSSUitls.addressArr[0]);
                    if (baseNetList.size() < result.getImgList().size()) {// 有图片上传失败：保留该记录，不提交
                        checkHandler.sendEmptyMessage(4);
                        break;
                    }
                    // Local image paths are replaced by the remote addresses, so submitInfo sends
                    // those.
                    result.setImgList(baseNetList);
                }
                // Message 0 runs submitInfo on the main thread; this thread then ends, and the
                // next record is picked up only by a new thread started from onTextSuccess.
                checkHandler.sendEmptyMessage(0);
                submitted = true;

                break;
            }
            // no further selected task: refresh the list and close the progress dialog
            if (!submitted) {
                // Resetting to 0 lets the next press of submit scan from the top.
                nowPosition = 0;
                checkHandler.sendEmptyMessage(3);
            }

            interrupted();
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
     * Created while the activity is built on the main thread, so handleMessage runs there and can
     * touch views. 0 submits result, 3 ends a run by reloading and closing the progress dialog, 4
     * reports an image upload failure, and 1 shows the staff prompt.
     */
    private Handler checkHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    initData();
                    dismissProgressDialog();
                    break;
                case 0:
                    submitInfo();
                    break;
                case 1:
                    showDialog();
                    break;
                case 4:
                    showShortToast("上传失败");
                    break;
            }
        }
    };

    /**
     * Builds the request from result: tokenId, simpleArgs with six fields from the record,
     * attrList as an array of attrId and attrValue objects when attributes exist, and imgList when
     * images remain. The reply returns to onTextSuccess under GET_SUBMIT_CHECK_INFO_CODE; nothing
     * is sent while result is null.
     */
    private void submitInfo() {

        if (result != null) {
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());

            JsonParam jp = new JsonParam();
            jp.put("instanceId", result.getSimpleArgs().getInstanceId());
            jp.put("obId", result.getSimpleArgs().getObId());
            jp.put("flagRepair", result.getSimpleArgs().getFlagRepair());
            jp.put("repairUser", result.getSimpleArgs().getRepairUser());
            jp.put("companyId", result.getSimpleArgs().getCompanyId());
            jp.put("taskInfo", result.getSimpleArgs().getTaskInfo());
            params.put("simpleArgs", jp);
            if (result.getAttrList() != null) {
                JSONArray jsList = new JSONArray();
                for (CheckeLocalData.Attr attr : result.getAttrList()) {
                    JSONObject object6 = new JSONObject();
                    // If a put throws, the object is still added to the array with whatever fields
                    // it holds.
                    try {
                        object6.put("attrId", attr.getAttrId());
                        object6.put("attrValue", attr.getAttrValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsList.put(object6);
                }
                params.put("attrList", jsList);
            }
            if (result.getImgList() != null && result.getImgList().size() > 0) {
                params.put("imgList", JsonList.toJsonList(result.getImgList()));
            }
            HttpClientUtils.newClient().post("https://app.property-service.example/rest/om/workPlan/submitWorkPlan", params, new TextHandler(GET_SUBMIT_CHECK_INFO_CODE, this));
        }
    }

    /**
     * Continues a submission run. When httpRequest rejects the reply, the run stops: nowPosition
     * resets, the list reloads and clears the selection, the dialog closes, and the record stays
     * stored.
     */
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        if (!httpRequest(gson, responseString)) {
            nowPosition = 0;
            initData();
            dismissProgressDialog();
            return;

        }
            switch (requestCode) {
                case GET_SUBMIT_CHECK_INFO_CODE:

                    // The submitted row is deleted from the database, but taskList is not reloaded
                    // yet, so the remaining chosen indices still point at the right rows.
                    DataSupport.delete(CheckTasktLocal.class, taskList.get(nowPosition).getId());
                    // Only submitting the final index ends the run here with a success toast.
                    // Otherwise the next thread scans on; e.g. with 5 rows and {1,3} chosen, after
                    // 1 the thread starts at 2 and submits 3, and after 3 it starts at 4, finds
                    // nothing chosen and sends message 3, which refreshes without the toast.
                    if (nowPosition == taskList.size() - 1) {
                        initData();
                        dismissProgressDialog();
                        nowPosition = 0;
                        Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                    } else {
                        nowPosition++;
                        new SubmitThread().start();
                    }

                    break;
            }
        }

    /**
     * Rows are drawn straight from taskList and mapChoose, so notifyDataSetChanged after any
     * selection change redraws the markers.
     */
    class LocalCheckHistAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a list that has not been loaded yet.
            return taskList != null ? taskList.size() : 0;
        }

        @Override
        public CheckTasktLocal getItem(int position) {
            return taskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered; recycled rows reuse the
            // ViewHolder kept in their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(CheckUploadDataActivity.this).inflate(R.layout.item_local_check_hist, parent, false);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
                viewHolder.tv_check_time = (TextView) convertView.findViewById(R.id.tv_check_time);
                viewHolder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
                viewHolder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CheckTasktLocal item = getItem(position);
            CheckWork checkWork = item.getCheckWork();
            // Name, code and position come from the attached CheckWork and are blank when none was
            // found.
            viewHolder.tv_name.setText(checkWork != null ? checkWork.getObName() + "   " + checkWork.getObCode() : "");
            viewHolder.tv_position.setText("位置：" + (checkWork != null ? checkWork.getObPosition() : ""));
            viewHolder.tv_check_time.setText("记录时间" + item.getCheckTime());

            if (mapChoose.containsKey(position)) {
                viewHolder.iv_choose.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_choose.setVisibility(View.GONE);
            }

            // Records whose Plan type is CHECK get the check icon; every other case, including no
            // Plan, gets icon_keep.
            if (item.getPlan() != null && "CHECK".equals(item.getPlan().getPlanType())) {
                viewHolder.iv_type.setImageResource(R.drawable.icon_check);
            } else {
                viewHolder.iv_type.setImageResource(R.drawable.icon_keep);
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap toggles this index and then sets the select-all box to match; its
                    // listener explains why setChecked(false) leaves the other rows chosen.
                    if (mapChoose.containsKey(position)) {
                        mapChoose.remove(position);
                    } else {
                        mapChoose.put(position, true);
                    }
                    boolean isAllChoose = true;
                    for (int i = 0; i < taskList.size(); i++) {
                        if (!mapChoose.containsKey(i)) {
                            isAllChoose = false;
                            break;
                        }
                    }
                    if (isAllChoose) {
                        cb_all_choose.setChecked(true);
                    } else {
                        cb_all_choose.setChecked(false);
                    }
                    LocalCheckHistAdapter.this.notifyDataSetChanged();
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the row's tap handler does not
                    // also fire.
                    showDeletItem(position);
                    return true;
                }
            });
            return convertView;
        }

    }

    /**
     * Shows a dialog that cannot be cancelled; confirming opens ApproveStaffChooseActivity under
     * CHOOSE_PERSON_CODE, and its reply arrives in onActivityResult.
     */
    public void showDialog() {
        dialogChooseStaff = new AlertDialog.Builder(this);
        dialogChooseStaff.setMessage("该计划还未选择处理人，选择处理人后自动提交");
        dialogChooseStaff.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(CheckUploadDataActivity.this, ApproveStaffChooseActivity.class);
                startActivityForResult(intent, CHOOSE_PERSON_CODE);
            }
        });
        dialogChooseStaff.setCancelable(false);
        dialogChooseStaff.show();
    }

    private AlertDialog.Builder dialogChooseStaff;
    protected static final int CHOOSE_PERSON_CODE = 100;
    private Staff chooseStaff;
    private DialogInterface dialog;

    /**
     * Switches on the result code only, not the request code. On RESULT_OK with data, it stores
     * the staff from the choose_staff extra, closes dialog if one is held, and submits the current
     * result again.
     */
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent intent) {
        super.onActivityResult(arg0, arg1, intent);
        switch (arg1) {
            case RESULT_OK:
                if (intent != null) {
                    Staff staff = (Staff) intent.getExtras().getSerializable("choose_staff");
                    chooseStaff = staff;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    submitInfo();
                }
                break;
        }
    }

    /**
     * Holds the row's views in its tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        private TextView tv_name;
        private TextView tv_position;
        private TextView tv_check_time;
        private ImageView iv_choose, iv_type;
    }
}
