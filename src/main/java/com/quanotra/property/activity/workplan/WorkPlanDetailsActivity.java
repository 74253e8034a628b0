/*
 * Shows one work plan loaded from the server, lists its work items, and lets the user open, edit
 * or delete an item or go on to entering results or approving. onCreate reads the type extra
 * first, because both initView and the reply handler change labels and visibility when it is
 * approve; it then starts the load and wires the list events. The load and the delete both post
 * through HttpClientUtils with a TextHandler whose request code routes the reply into
 * onTextSuccess. That method either fills the views and the shared workItemList behind the adapter
 * or, after a delete, reloads. Any child screen returning RESULT_OK makes this screen return
 * RESULT_OK and close.
 */
package com.quanotra.property.activity.workplan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.entity.WorkEvent;
import com.quanotra.property.entity.WorkPlanDetails;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class WorkPlanDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that marks the plan load, so onTextSuccess can tell its reply from a delete
     * reply (code 2).
     */
    private static final int GET_WORK_PLAN_DETAILS_CODE = 1;

    /**
     * Backing list for WorkPlanAdapter; it is refilled in place with clear and addAll, so the
     * adapter keeps reading the same list object.
     */
    private List<WorkEvent> workItemList = new ArrayList<>();
    /**
     * The type extra: approve relabels the bottom button, hides the approval opinion and sends the
     * button to ApprovePlanActivity; plan blocks result input while the status is "2".
     */
    private String type;
    private LinearLayout ll_plan_result;
    private TextView tv_belong;
    private TextView tv_plan_type;
    private TextView tv_approve_person;
    private TextView tv_copy_person;
    private TextView tv_suggess;
    private TextView tv_plan_status;
    private ListView lv_plan_list;
    private TextView tv_plan_problem;
    private TextView tv_deal_method;
    /**
     * Never assigned, so it keeps the int default of 0; both item screens are started with it, and
     * onActivityResult ignores the request code anyway.
     */
    private int EDIT_PLAN_EVENT;
    private WorkPlanAdapter workPlanAdapter;
    /**
     * Stays null until the first load succeeds; onClick checks it, so the bottom button does
     * nothing before then.
     */
    private WorkPlanDetails workPlanDetails;
    private static final int DELETE_PLAN_EVENT_CODE = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_details);
        // Must be read before initView, which already uses type to set the button label.
        type = getIntent().getStringExtra("type");
        initView();
        initData();
        initEvent();

    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("详情");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $Button(R.id.tv_to_input).setOnClickListener(this);
        // Approve mode reuses the same button as 审核; onClick decides which screen it opens.
        if("approve".equals(type)){
            $Button(R.id.tv_to_input).setText("审核");
        }
        tv_belong = $TextView(R.id.tv_belong);
        tv_plan_type = $TextView(R.id.tv_plan_type);
        tv_approve_person = $TextView(R.id.tv_approve_person);
        tv_copy_person = $TextView(R.id.tv_copy_person);
        lv_plan_list = $ListView(R.id.lv_plan_list);
        tv_plan_status = $TextView(R.id.tv_plan_status);
        tv_suggess = $TextView(R.id.tv_suggess);
        // Hidden at first; onTextSuccess shows it only when the screen is not in approve mode.
        tv_suggess.setVisibility(View.GONE);
        workPlanAdapter = new WorkPlanAdapter();
        lv_plan_list.setAdapter(workPlanAdapter);
        ll_plan_result = $LinearLayout(R.id.ll_plan_result);
        // The problem and solution block stays hidden unless the loaded plan has one of the two
        // filled in.
        ll_plan_result.setVisibility(View.GONE);
        tv_plan_problem = $TextView(R.id.tv_plan_problem);
        tv_deal_method = $TextView(R.id.tv_deal_method);
    }

    private void initEvent() {
        lv_plan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WorkPlanDetailsActivity.this,WorkEventDetailsActivity.class);
                // The position indexes workItemList directly, which works because the adapter
                // draws rows in the same order.
                intent.putExtra("itemId",workItemList.get(position).getItemId());
                startActivityForResult(intent,EDIT_PLAN_EVENT);
            }
        });
        lv_plan_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(WorkPlanDetailsActivity.this);
                // The which index follows this array's order: 0 edits the item, 1 deletes it.
                alertDialog.setItems(new String[]{"编辑", "删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(WorkPlanDetailsActivity.this,AddPlanEventActivity.class);
                                // Tells AddPlanEventActivity to edit an existing item, identified
                                // by the itemId extra, instead of adding one.
                                intent.putExtra("type","editOnlineEvent");
                                intent.putExtra("itemId",workItemList.get(position).getItemId());
                                startActivityForResult(intent,EDIT_PLAN_EVENT);
                                break;
                            case 1:
                                //删除
                               deleteItem(workItemList.get(position).getItemId());
                                break;
                        }
                    }
                });
                alertDialog.show();
                // Returning true consumes the long press, so the short-click handler does not also
                // open the item details.
                return true;
            }
        });
    }

    /**
     * Posts the item id to the delete endpoint; the reply comes back through TextHandler with
     * DELETE_PLAN_EVENT_CODE, and onTextSuccess then toasts and reloads the plan so the list drops
     * the item.
     */
    public void deleteItem(String itemId){
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // The tokenId parameter is only added when a user is cached; otherwise the request goes
        // out without it.
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        // The delete sends the bare id as simpleParam, while the load wraps its id in a JsonParam
        // under simpleArgs.
        params.put("simpleParam", itemId);
        HttpClientUtils.newClient().post("https://api.example/rest/oa/workPlan/deleteWorkItem", params, new TextHandler(DELETE_PLAN_EVENT_CODE,
                this));
    }
    private void initData() {
        // The load itself opens no progress dialog; this closes any left open, such as the one
        // deleteItem shows before a reload.
        dismissProgressDialog();
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        JsonParam jp = new JsonParam();
        // In this screen the itemId extra holds the plan's id, and it is sent to the server as
        // planId.
        jp.put("planId", getIntent().getStringExtra("itemId"));
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://api.example/rest/oa/workPlan/getWorkPlanInfo", params, new TextHandler(GET_WORK_PLAN_DETAILS_CODE,
                this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson gson = new Gson();
        // Replies are handled only when httpRequest accepts them; otherwise nothing below runs and
        // the views keep their old content.
        if (httpRequest(gson, responseString)) {
            switch (requestCode) {
                case GET_WORK_PLAN_DETAILS_CODE:
                    ResultList<WorkPlanDetails> result = gson.fromJson(responseString, new TypeToken<ResultList<WorkPlanDetails>>() {
                    }.getType());
                    workPlanDetails = result.getResultEntity();
                    String planBelong = "";
                    // Maps the belonging code to a label: org gives 部门, staff gives 个人, and any
                    // other value leaves the label empty.
                    switch (workPlanDetails.getPlanBelong()) {
                        case "org":
                            planBelong = "部门";
                            break;
                        case "staff":
                            planBelong = "个人";
                            break;
                    }
                    tv_plan_status.setText("计划状态：" + workPlanDetails.getStatusName());
                    tv_belong.setText("计划归属：" + planBelong);
                    tv_plan_type.setText("计划类型：" + workPlanDetails.getPlanTypeName());
                    // The approval opinion is shown only outside approve mode, where the user is
                    // the one about to give it.
                    if ("approve".equals(type)) {
                        tv_suggess.setVisibility(View.GONE);
                    } else {
                        tv_suggess.setVisibility(View.VISIBLE);
                    }
                    tv_suggess.setText("审批意见：" + workPlanDetails.getApprovalOpinion());
                    // Shows the block when either the problem or the solution text is non-empty,
                    // for example a plan with only a problem filled in.
                    if (!TextUtils.isEmpty(workPlanDetails.getQuesContent()) || !TextUtils.isEmpty(workPlanDetails.getPrintContent())) {
                        ll_plan_result.setVisibility(View.VISIBLE);
                        tv_plan_problem.setText("存在问题：" + workPlanDetails.getQuesContent());
                        tv_deal_method.setText("解决方案：" + workPlanDetails.getPrintContent());
                    }
                    if (workPlanDetails.getApprovalList() != null && workPlanDetails.getApprovalList().size() > 0) {
                        // Only the first entry of the approval list is shown as the approver.
                        tv_approve_person.setText("审批人：" + workPlanDetails.getApprovalList().get(0).getStaffName());
                    }
                    if (workPlanDetails.getLeaderList() != null) {
                        String leaderName = "";
                        // Joins the leader names with single spaces: leaders named A and B give "A
                        // B". An empty name keeps leaderName empty, so the next name starts the
                        // string without a leading space.
                        for (Staff staff : workPlanDetails.getLeaderList()) {
                            if (TextUtils.isEmpty(leaderName)) {
                                leaderName = staff.getStaffName();
                            } else {
                                leaderName += " " + staff.getStaffName();
                            }
                        }
                        tv_copy_person.setText("抄送人：" + leaderName);
                    }
                    // Replaces the whole list rather than appending, so reloading after a delete
                    // does not repeat rows.
                    workItemList.clear();
                    workItemList.addAll(workPlanDetails.getWorkItemList());
                    workPlanAdapter.notifyDataSetChanged();

                    break;
                case DELETE_PLAN_EVENT_CODE:
                    showShortToast("删除成功");
                    // Reloads the plan so the list reflects the deletion.
                    initData();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result, whatever the request code, is passed up to the screen that started this
        // one, which then closes instead of refreshing here.
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.tv_to_input:
                if (workPlanDetails != null) {
                    Intent intent = new Intent(this, InputPlanResultActivity.class);
                    // In plan mode a plan with status "2" cannot take results yet; the toast is
                    // shown and no screen opens.
                    if ("plan".equals(type)&&"2".equals(workPlanDetails.getStatus())) {
                        showShortToast("计划还在审核");
                        return;
                    }
                    if ("approve".equals(type)) {
                        intent = new Intent(this, ApprovePlanActivity.class);
                    }
                    intent.putExtra("planId", workPlanDetails.getPlanId());
                    // Request code 12 is not checked; onActivityResult reacts only to RESULT_OK.
                    startActivityForResult(intent, 12);
                }
                break;
        }
    }

    /**
     * Draws one row per entry of workItemList, reusing row views through the ViewHolder kept in
     * each view's tag.
     */
    class WorkPlanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The null check lets getCount return 0 for a null list; the field is never
            // reassigned, so in practice it returns the list's size.
            return workItemList != null ? workItemList.size() : 0;
        }

        @Override
        public WorkEvent getItem(int position) {
            return workItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; the click handlers read the real item id from
            // workItemList instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WorkPlanDetailsActivity.ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered; a recycled view already
            // carries its holder in its tag.
            if (convertView == null) {
                viewHolder = new WorkPlanDetailsActivity.ViewHolder();
                convertView = LayoutInflater.from(WorkPlanDetailsActivity.this).inflate(R.layout.item_work_plan, parent, false);
                viewHolder.tv_plan = (TextView) convertView.findViewById(R.id.tv_plan);
                viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
                viewHolder.pg_progress = (ProgressBar) convertView.findViewById(R.id.pg_progress);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (WorkPlanDetailsActivity.ViewHolder) convertView.getTag();
            }
            WorkEvent workEventItem = workItemList.get(position);
            viewHolder.tv_plan.setText(workEventItem.getItemName());
            viewHolder.tv_type.setText(workEventItem.getItemTypeName());
            // Each item date goes through DateTimeHelper with the pattern yyyy-MM-dd and then
            // MM-dd, and the two results are shown as start至end.
            String startDate = DateTimeHelper.formatDate(DateTimeHelper.formatString(workEventItem.getItemSDate(), "yyyy-MM-dd"), "MM-dd");
            String endDate = DateTimeHelper.formatDate(DateTimeHelper.formatString(workEventItem.getItemEDate(), "yyyy-MM-dd"), "MM-dd");
            viewHolder.tv_time.setText(startDate + "至" + endDate);
            // Turns the rate into a whole percent by truncation: a rate of 0.456 gives 45.6, which
            // is cut to 45 and shown as 完成45%.
            int progress = (int) (workEventItem.getExecuteRate() * 100);
            viewHolder.tv_progress.setText("完成" + progress + "%");
            // The bar's maximum is set to 100 so the same whole percent can be used directly as
            // its progress.
            viewHolder.pg_progress.setMax(100);
            viewHolder.pg_progress.setProgress(progress);
            return convertView;
        }
    }

    /**
     * Holds one row's looked-up child views, so getView avoids repeated findViewById calls on
     * recycled rows.
     */
    class ViewHolder {
        private TextView tv_plan;
        private TextView tv_type;
        private TextView tv_time;
        private TextView tv_progress;
        private ProgressBar pg_progress;
    }
}
