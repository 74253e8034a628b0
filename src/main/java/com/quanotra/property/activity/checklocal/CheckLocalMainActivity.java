/*
 * Shows offline inspection tasks for one selected community in an always-expanded list, reading
 * them from the local LitePal database and downloading them from the server only when no usable
 * local task exists. A download wipes the task, plan, attribute, option, pending-record, company
 * and staff tables, saves the server copy, then reloads through the same local query so the screen
 * always reflects the database. Choosing another community or tapping the equipment button
 * triggers a new download. A QR scan returns an obId whose matching task is pinned to the top of
 * the list. Returning from a submit screen rebuilds the list from the database.
 */
package com.quanotra.property.activity.checklocal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.main.CaptureActivity;
import com.quanotra.property.activity.pub.XqChooseActivity;
import com.quanotra.property.adapter.CheckPlanLocalExpandableAdapter;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.CheckStaff;
import com.quanotra.property.entity.CheckTasktLocal;
import com.quanotra.property.entity.CheckWork;
import com.quanotra.property.entity.Company;
import com.quanotra.property.entity.OptionItem;
import com.quanotra.property.entity.Plan;
import com.quanotra.property.entity.PlanAttr;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Receives text responses from the HTTP client through onTextSuccess and onTextFailure and
 * child-screen results through onActivityResult, rebinding a new adapter over mWorkList after
 * every change.
 */
public class CheckLocalMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to TextHandler so the download response can be recognised in onTextSuccess; the other
     * codes are startActivityForResult codes handled in onActivityResult.
     */
    private static final int GET_CHECK_WORK_LIST_CODE = 1;
    private static final int CHOOSE_XQ_CODE = 11;
    public static final int SUBMIT_INFO_CODE = 22;
    private static final int GET_OBID_REQUEST_CODE = 33;
    private static final int GET_COMPANY_CODE = 44;
    private TextView tv_title;
    /**
     * The list bound to the adapter; reloads replace it wholesale, while the scan branch edits it
     * in place before rebinding.
     */
    private List<CheckWork> mWorkList = new ArrayList<>();
    private TextView id_title_center;
    /**
     * First stored AssestChoose row of type "AppWyOB1"; its xqId is sent with the download and
     * passed to the adapter and the scanner, and it stays null until such a row exists.
     */
    private AssestChoose mAssest;
    private CheckPlanLocalExpandableAdapter checkPlanLocalExpandableAdapter;
    private List<Company> companyList;
    /**
     * Placeholder appended under the list; only the download path makes it visible, when the
     * reloaded list is empty.
     */
    private View noContent;
    private boolean isRefresh = true;
    private ExpandableListView elv_check_list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_local_main);
        // Read before initView so the title can show the stored community name.
        List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyOB1").find(AssestChoose.class);
        if (assestData != null && assestData.size() != 0) {
            mAssest = assestData.get(0);
        }
        initView();
        List<CheckWork> initDataByLocalList = initDataByLocal();
        // Local data takes priority; the network is used only when the database holds no task with
        // at least one pending plan.
        if (initDataByLocalList != null && initDataByLocalList.size() > 0) {
            mWorkList = initDataByLocalList;
            checkPlanLocalExpandableAdapter = new CheckPlanLocalExpandableAdapter(this, mWorkList, mAssest.getXqId());
            elv_check_list.setAdapter(checkPlanLocalExpandableAdapter);
            // Expanding every group, together with the group-click listener that consumes clicks,
            // keeps all plans visible at all times.
            for (int i = 0; i < mWorkList.size(); i++) {
                elv_check_list.expandGroup(i);
            }
        } else {
            //表示离线没有下载数据，直接走在线任务下载
            initDataByOnline();
        }
    }

    private void initView() {
        $RelativeLayout(R.id.rl_back).setOnClickListener(this);
        tv_title = $TextView(R.id.tv_title);
        if (mAssest != null) {
            tv_title.setText(mAssest.getXqName());
        }
        $RelativeLayout(R.id.rl_choose_xq).setOnClickListener(this);
        $LinearLayout(R.id.ll_read_history).setOnClickListener(this);
        $LinearLayout(R.id.ll_qr_check).setOnClickListener(this);
        $LinearLayout(R.id.ll_equipment_record).setOnClickListener(this);
        // Inflated without a parent, then added to ll_list and hidden until a download finds no
        // tasks.
        noContent = View.inflate(this, R.layout.no_content, null);
        $TextView(noContent, R.id.tv_no_content).setText("暂无任务");
        LinearLayout ll_list = $LinearLayout(R.id.ll_list);
        ll_list.addView(noContent);
        noContent.setVisibility(View.GONE);
        if (mAssest != null) {
            tv_title.setText(mAssest.getXqName());
        } else {
            tv_title.setText("请选择小区");
        }
        elv_check_list = (ExpandableListView) findViewById(R.id.elv_check_list);
        // Returning true consumes the click, so a group can never be collapsed by tapping its
        // header.
        elv_check_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
    }

    //本地存储的巡检任务
    private List<CheckWork> initDataByLocal() {
        // Rebuilds each task's plans, attributes and options by separate foreign-key queries,
        // since only the flat task rows come back from findAll.
        List<CheckWork> checkList = DataSupport.findAll(CheckWork.class);
        int i;
        //处理plan
        for (i = 0; i < checkList.size(); i++) {
            List<Plan> planList = DataSupport.where("checkwork_id= ?", String.valueOf(checkList.get(i).getId())).find(Plan.class);
            if (planList != null) {
                checkList.get(i).setPlanList(new ArrayList<Plan>());
                for (int j = 0; j < planList.size(); j++) {
                    Plan plan = planList.get(j);
                    // A plan is kept only when its planRate is non-empty and its checkTime is 0;
                    // for example, a plan with checkTime 5 or an empty rate is dropped, and its
                    // attributes are never loaded.
                    if (!TextUtils.isEmpty(plan.getPlanRate())) {
                        if (plan.getCheckTime() == 0) {
                            // Each attribute gets its option list attached before the attribute
                            // list is set on the plan.
                            List<PlanAttr> planAttr = DataSupport.where("plan_id= ?", String.valueOf(plan.getId())).find(PlanAttr.class);
                            for (int k = 0; k < planAttr.size(); k++) {
                                List<OptionItem> optionList = DataSupport.where("planattr_id= ?", String.valueOf(planAttr.get(k).getId())).find(OptionItem.class);
                                planAttr.get(k).setOptionList(optionList);
                            }
                            plan.setAttrList(planAttr);
                            checkList.get(i).getPlanList().add(plan);
                        }
                    }
                }
            }
        }
        //剔除无计划的巡检任务
        List<CheckWork> mList = new ArrayList<>();
        // Tasks left with no kept plan are removed, so a task whose plans all have a non-zero
        // checkTime disappears; the result may be empty.
        for (i = 0; i < checkList.size(); i++) {
            CheckWork checkWork = checkList.get(i);
            if (checkWork.getPlanList() != null && checkWork.getPlanList().size() > 0) {
                mList.add(checkWork);
            }
        }
        return mList;
    }

    //在线下载任务包括部门人员信息，存入数据库
    private void initDataByOnline() {
        // The dialog is dismissed right away on the no-network branch, otherwise in onTextSuccess
        // or onTextFailure.
        showProgressDialog("");
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection at all; an unavailable one is treated the same
        // way.
        if (activeNetwork == null || !activeNetwork.isAvailable()) {
            showShortToast("当前无可用网络");
            dismissProgressDialog();
        } else {
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            JsonParam jp = new JsonParam();
            // xqId is only sent once a community has been chosen.
            if (mAssest != null) {
                jp.put("xqId", mAssest.getXqId());
            }
            params.put("simpleArgs", jp);
            // The TextHandler carries GET_CHECK_WORK_LIST_CODE so the reply is routed back to this
            // activity's callbacks.
            HttpClientUtils.newClient().post("https://api.example/rest/om/workPlan/offline/downloadData", params, new TextHandler(GET_CHECK_WORK_LIST_CODE, this));
        }
    }

    public void checkNet() {

    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        // The body is parsed as ResultList<CheckWork> before the request code is checked.
        Gson gson = new Gson();
        Log.d("TAG", responseString);
        Type type = new TypeToken<ResultList<CheckWork>>() {
        }.getType();
        ResultList<CheckWork> result = gson.fromJson(responseString, type);
        switch (requestCode) {
            case GET_CHECK_WORK_LIST_CODE:
                isRefresh = true;
                // The result entity carries the company and staff lists, while the result list
                // carries the tasks.
                CheckWork resultEntity = result.getResultEntity();
                if (result.getResultCode() == 1) {
                    mWorkList = result.getResultList();
                    //先清除数据库
                    DataSupport.deleteAll(CheckWork.class);
                    DataSupport.deleteAll(Plan.class);
                    DataSupport.deleteAll(PlanAttr.class);
                    DataSupport.deleteAll(CheckTasktLocal.class);
                    DataSupport.deleteAll(OptionItem.class);
                    DataSupport.deleteAll(Company.class);
                    DataSupport.deleteAll(CheckStaff.class);
                    if (resultEntity.getCompanyList() != null) {
                        DataSupport.saveAll(resultEntity.getCompanyList());
                    }
                    if (resultEntity.getStaffList() != null) {
                        DataSupport.saveAll(resultEntity.getStaffList());
                    }
                    // Rows are saved deepest first (options, attributes, plans, then tasks), so
                    // each child already has an id when its owner is saved, which lets LitePal
                    // write the foreign keys that initDataByLocal queries.
                    for (int i = 0; i < mWorkList.size(); i++) {
                        CheckWork checkWork = mWorkList.get(i);
                        for (int j = 0; j < checkWork.getPlanList().size(); j++) {
                            Plan plan = checkWork.getPlanList().get(j);
                            for (int k = 0; k < plan.getAttrList().size(); k++) {
                                PlanAttr planAttr = plan.getAttrList().get(k);
                                DataSupport.saveAll(planAttr.getOptionList());
                            }
                            DataSupport.saveAll(plan.getAttrList());
                        }
                        DataSupport.saveAll(checkWork.getPlanList());
                    }
                    DataSupport.saveAll(mWorkList);
                    //本地存储获取数据
                    mWorkList = initDataByLocal();
                    checkPlanLocalExpandableAdapter = new CheckPlanLocalExpandableAdapter(CheckLocalMainActivity.this, mWorkList, mAssest.getXqId());
                    elv_check_list.setAdapter(checkPlanLocalExpandableAdapter);
                    for (int i = 0; i < mWorkList.size(); i++) {
                        elv_check_list.expandGroup(i);
                    }
                    if (mWorkList == null || mWorkList.size() == 0) {
                        noContent.setVisibility(View.VISIBLE);
                    } else {
                        noContent.setVisibility(View.GONE);
                    }
                } else if (-3 == result.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    // Any other code only shows the server's message; local data stays as it was.
                    showShortToast(result.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // A failed request leaves the database and the current list unchanged.
        isRefresh = true;
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed child screens are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_XQ_CODE:
                    // The choice screen stores the selection itself, so it is read back from the
                    // database and a fresh download replaces all local tasks.
                    List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyOB1").find(AssestChoose.class);
                    if (assestData != null && assestData.size() != 0) {
                        mAssest = assestData.get(0);
                        tv_title.setText(mAssest.getXqName());
                    }
                    initDataByOnline();
                    break;
                case SUBMIT_INFO_CODE:
                    // Rebuilt from the database so the list shows whatever the submit screen
                    // stored.
                    mWorkList = initDataByLocal();
                    checkPlanLocalExpandableAdapter = new CheckPlanLocalExpandableAdapter(CheckLocalMainActivity.this, mWorkList, mAssest.getXqId());
                    elv_check_list.setAdapter(checkPlanLocalExpandableAdapter);
                    for (int i1 = 0; i1 < mWorkList.size(); i1++) {
                        elv_check_list.expandGroup(i1);
                    }
                    break;
                case GET_OBID_REQUEST_CODE:
                    // Nothing to update before any list has been bound.
                    if (mWorkList == null || checkPlanLocalExpandableAdapter == null) {
                        return;
                    }
                    //删除第一个扫码任务
                    if (mWorkList != null && mWorkList.size() > 0) {
                        if ("1".equals(mWorkList.get(0).getIsSao())) {
                            mWorkList.remove(0);
                        }
                    }
                    CheckWork resultWork = null;
                    if (intent != null) {
                        String obId = intent.getStringExtra("obId");
                        boolean isExist = false;
                        // The first task whose obId matches is marked as scanned and kept as the
                        // pinned entry.
                        for (CheckWork checkWork : mWorkList) {
                            if (obId.equals(checkWork.getObId())) {
                                isExist = true;
                                checkWork.setIsSao("1");
                                resultWork = checkWork;
                                break;
                            }
                        }
                        // When nothing matches, the list is rebound without the old pin and
                        // without a new one.
                        if (!isExist) {
                            showShortToast("扫码设备没有巡检计划");
                        } else {
                            // The matched task is put first, followed by a full local reload, so
                            // it is shown at the top and again in its usual place.
                            mWorkList.clear();
                            mWorkList.add(resultWork);
                            mWorkList.addAll(initDataByLocal());
                        }
                    }
                    // The adapter is rebuilt on both the match and no-match paths.
                    checkPlanLocalExpandableAdapter = new CheckPlanLocalExpandableAdapter(CheckLocalMainActivity.this, mWorkList, mAssest.getXqId());
                    elv_check_list.setAdapter(checkPlanLocalExpandableAdapter);
                    for (int i1 = 0; i1 < mWorkList.size(); i1++) {
                        elv_check_list.expandGroup(i1);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_choose_xq:
                // The same type string is used by the query that reads the selection back.
                Intent intent = new Intent(this, XqChooseActivity.class);
                intent.putExtra("type", "AppWyOB1");
                startActivityForResult(intent, CHOOSE_XQ_CODE);
                break;
            case R.id.ll_qr_check:
                // The scanner gets the current xqId and "local"; its obId comes back under
                // GET_OBID_REQUEST_CODE.
                intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("xqId", mAssest.getXqId());
                intent.putExtra("type", "local");
                startActivityForResult(intent, GET_OBID_REQUEST_CODE);
                break;
            case R.id.ll_equipment_record:
                //选择设备去查看是否还有没有提交的任务
                List<CheckTasktLocal> taskList = DataSupport.findAll(CheckTasktLocal.class);
                if (taskList.size() > 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setMessage("检测到已完成任务未提交，是否前往提交");
                    // Going to submit opens the upload screen; cancelling only closes the dialog,
                    // so no download happens while records are pending.
                    dialog.setPositiveButton("去提交", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intentHist = new Intent(CheckLocalMainActivity.this, CheckUploadDataActivity.class);
                            startActivity(intentHist);
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    initDataByOnline();
                }
                break;
            case R.id.ll_read_history:
                // Opens the upload screen directly, with no database check.
                Intent intentHist = new Intent(this, CheckUploadDataActivity.class);
                startActivity(intentHist);
                break;
        }
    }
}
