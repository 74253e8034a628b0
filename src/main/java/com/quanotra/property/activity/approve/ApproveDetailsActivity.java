/*
 * Shows one approval task loaded from the server and lets the user act on it. initView reads the
 * intent extras, binds the views and ends by requesting the details. Each of the five request
 * methods shows a progress dialog and posts with a TextHandler whose integer tag comes back in
 * onTextSuccess to pick the branch that parses the Gson reply. The details reply fills the header,
 * field list, attachments, images, form links and process tree, and decides which decision row and
 * title-right action appear. Decision screens return through onActivityResult, which closes this
 * screen on RESULT_OK, and onNewIntent hides the content and reloads for the new extras.
 */
package com.quanotra.property.activity.approve;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.activity.leave.LeaveAddActivity;
import com.quanotra.property.activity.leave.LeaveCancelActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.outwork.BaiduMapActivity;
import com.quanotra.property.activity.pub.ImageShowActivity;
import com.quanotra.property.activity.web.WorkWebActivity;
import com.quanotra.property.adapter.ApproveAppendixImageAdapter;
import com.quanotra.property.adapter.ApproveExpandableAdapter;
import com.quanotra.property.entity.Approve;
import com.quanotra.property.entity.ApproveDetails;
import com.quanotra.property.entity.ApproveInfo;
import com.quanotra.property.entity.Attach;
import com.quanotra.property.entity.FieldInfosItem;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.view.GridViewViewForScrollView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the back button, the four decision rows and the map row, and
 * receives every network reply through the onTextSuccess and onTextFailure overrides.
 */
public class ApproveDetailsActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_head, iv_status,iv_data_type;
    private TextView tv_name, tv_xq_name, tv_position, tv_time, tv_link_title,tv_tree_title,tv_table_title,tv_pc_deal,tv_content;
    private ListView list_details, list_appendix;
    /**
     * taskId's initial value is replaced by the "taskId" extra in initView before any request is
     * sent. instId starts from the extra but is replaced by the server's instId on a successful
     * load. linkTitle holds the link URL from getLink(), not the title text, and tableType stays
     * "" and is passed as the table screen's type.
     */
    private String taskId = "20170117100021638223", qjId,xjId,bizEntityId,bqId,qjStatus,wfStatus,queryType = "",instId,linkTitle,tableType ="";
    private ExpandableListView elv_process;
    private List<Approve> approveProcessList;
    private ApproveExpandableAdapter approveProcessAdapter;
    /**
     * Static, so one value is shared by every instance of this activity; each successful details
     * load overwrites it.
     */
    public static Boolean isMyInitiate = false;
    private LinearLayout ll_map;
    /**
     * Set only by a successful details reply, and ll_map gets its click listener only in that same
     * branch, so the map case in onClick runs after this field is filled.
     */
    private ApproveInfo.BusiInfoMap busiInfoMap;
    private GridViewViewForScrollView gv_image_list;
    /**
     * Each tag is passed to a TextHandler and returned as the tag argument of onTextSuccess, where
     * it selects the case; the values must stay distinct.
     */
    private static final int GET_APPROVE_INFO_CODE = 1,SEND_REMAIND_CODE = 2,LEAVE_REVOKE_CODE = 3,APPROVE_RECALL_CODE = 4,APPROVE_REVOKE_CODE = 5;
    /**
     * Group index of the process entry whose remind was tapped, read when the SEND_REMAIND_CODE
     * reply arrives to mark that entry.
     */
    private int remainPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_approve_details);

        initView();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() in initView would still return the intent that first
        // created the activity and the old task would be reloaded.
        setIntent(intent);

        // The main block stays hidden until a reply with result code 1 makes it visible again, so
        // the old task is not shown while the new one loads.
        $LinearLayout(R.id.ll_main).setVisibility(View.GONE);
        if (approveProcessList != null) {

            // Drops the previous task's process entries before the reload replaces them.
            approveProcessList.clear();
        }
        initView();
    }

    /**
     * Runs on create and on every new intent; it rebinds the views, rereads all extras and
     * finishes by sending the details request, so the content is filled only by the reply.
     */
    private void initView() {
        taskId = getIntent().getStringExtra("taskId");
        qjId = getIntent().getStringExtra("qjId");
        xjId = getIntent().getStringExtra("xjId");
        bqId = getIntent().getStringExtra("bqId");
        bizEntityId = getIntent().getStringExtra("bizEntityId");
        queryType = getIntent().getStringExtra("queryType");
        qjStatus = getIntent().getStringExtra("qjStatus");
        instId = getIntent().getStringExtra("instId");
        iv_status = $ImageView(R.id.iv_status);
        tv_pc_deal = $TextView(R.id.tv_pc_deal);
        iv_data_type = $ImageView(R.id.iv_data_type);
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("审批详情");
        // The title defaults to the approval-details text; queryType "QJ", "XJ" or "BQ" each
        // replace it with their own title, and any other value, null or empty keeps the default.
        if (!TextUtils.isEmpty(queryType)) {

            if ("QJ".equals(queryType)) {
                id_title_center.setText("请假详情");
            }
            if ("XJ".equals(queryType)) {
                id_title_center.setText("销假详情");
            }
            if ("BQ".equals(queryType)) {
                id_title_center.setText("补签详情");
            }
        }
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        // The title-left area routes to the id_title_left case in onClick, which finishes the
        // activity.
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        // The four decision rows route to onClick, where each opens ApproveResultActivity with its
        // own type code and request code 333.
        $LinearLayout(R.id.ll_delegate).setOnClickListener(this);
        $LinearLayout(R.id.ll_jointly).setOnClickListener(this);
        $LinearLayout(R.id.ll_reject).setOnClickListener(this);
        $LinearLayout(R.id.ll_pass).setOnClickListener(this);
        ll_map = $LinearLayout(R.id.ll_map);

        iv_head = $ImageView(R.id.iv_head);
        tv_name = $TextView(R.id.tv_name);
        tv_xq_name = $TextView(R.id.tv_xq_name);
        tv_position = $TextView(R.id.tv_position);
        tv_time = $TextView(R.id.tv_time);
        tv_content = $TextView(R.id.tv_content);
        // The message extra is shown only when non-empty; otherwise tv_content keeps its layout
        // state.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("message"))) {

            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(getIntent().getStringExtra("message"));
        }
        list_details = $ListView(R.id.list_details);
        list_appendix = $ListView(R.id.list_appendix);

        tv_link_title = $TextView(R.id.tv_link_title);
        tv_tree_title = $TextView(R.id.tv_tree_title);
        tv_table_title = $TextView(R.id.tv_table_title);

        gv_image_list = (GridViewViewForScrollView) findViewById(R.id.gv_image_list);
        elv_process = (ExpandableListView) findViewById(R.id.elv_process);
        // 当用户点击分组布局的时候自动展开
        elv_process.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                elv_process.expandGroup(i);
                return true;
            }
        });
        getApproveDetails();
    }

    /**
     * 审批撤销
     */
    private void cancelApprove() {

        // Sends instId, which a successful details load has replaced with the server's value; a
        // reply with code 1 toasts, sets RESULT_OK and finishes.
        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils
                .getBaseRequestParams(this);
        // APPCache.user must be set before any request is built, since its token is read here.
        requestParams.put("tokenId",
                APPCache.user.getTokenId());

        JsonParam jp = new JsonParam();
        jp.put("instId", instId);
        // The call arguments go as a JsonParam under "simpleArgs"; the token and the base
        // parameters stay top-level.
        requestParams.put("simpleArgs", jp);
        String url = "https://app.example/rest/wy/work/approve/revoke";
        HttpClientUtils.newClient().post(url, requestParams,
                new TextHandler(APPROVE_REVOKE_CODE, this));
    }

    /**
     * 审批撤回
     */
    private void reCall() {

        // Sends the task id; the reply comes back under APPROVE_RECALL_CODE and, on code 1, closes
        // this screen with RESULT_OK.
        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils
                .getBaseRequestParams(this);
        requestParams.put("tokenId",
                APPCache.user.getTokenId());

        JsonParam jp = new JsonParam();
        jp.put("taskId", taskId);
        requestParams.put("simpleArgs", jp);
        String url = "https://app.example/rest/wy/work/approve/recall";
        HttpClientUtils.newClient().post(url, requestParams,
                new TextHandler(APPROVE_RECALL_CODE, this));
    }
    /**
     * 撤销
     */
    private void leaveRevoke() {

        // Sends queryType as the option type together with the business entity id; the reply is
        // handled under LEAVE_REVOKE_CODE.
        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils
                .getBaseRequestParams(this);
        requestParams.put("tokenId",
                APPCache.user.getTokenId());

        JsonParam jp = new JsonParam();
        jp.put("optionType", queryType);
        jp.put("bizEntityId",bizEntityId);
        requestParams.put("simpleArgs", jp);
        String url = "https://app.example/rest/wy/clock/leave/revoke";
        HttpClientUtils.newClient().post(url, requestParams,
                new TextHandler(LEAVE_REVOKE_CODE, this));
    }

    /**
     * 获取审批详情
     */
    private void getApproveDetails() {


        // The only request sent automatically; every other request starts from a user tap.
        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils
                .getBaseRequestParams(this);
        requestParams.put("tokenId",
                APPCache.user.getTokenId());

        JsonParam jp = new JsonParam();
        jp.put("taskId", taskId);
        requestParams.put("simpleArgs", jp);
        String url = "https://app.example/rest/wy/work/approve/getApprovInfo";
        HttpClientUtils.newClient().post(url, requestParams,
                new TextHandler(GET_APPROVE_INFO_CODE, this));
    }

    /**
     * Called from the process adapter's remind listener after remainPosition has been set to the
     * tapped group.
     */
    public void remaind() {


        showProgressDialog("");
        RequestParams requestParams = HttpClientUtils
                .getBaseRequestParams(this);
        requestParams.put("tokenId",
                APPCache.user.getTokenId());

        JsonParam jp = new JsonParam();
        jp.put("taskId", taskId);
        requestParams.put("simpleArgs", jp);
        String url = "https://app.example/rest/wy/work/approve/sendRemind";
        HttpClientUtils.newClient().post(url, requestParams,
                new TextHandler(SEND_REMAIND_CODE, this));
    }

    /** The reply as a ResultList, or null when its body is empty or not JSON. */
    private static ResultList<?> parseResult(Gson gson, String msg) {
        try {
            // The anonymous TypeToken subclass keeps the generic type for Gson; the wildcard fits
            // replies where only the code and message are read.
            return gson.fromJson(msg, new TypeToken<ResultList<?>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    @Override
    public void onTextSuccess(int tag, Header[] headers, String msg) {
        super.onTextSuccess(tag, headers, msg);

        // The dialog is dismissed before parsing, so every branch, including the early breaks on
        // bad data, leaves no dialog on screen.
        dismissProgressDialog();
        Gson gson = new Gson();
        L.d("tag", msg);
        switch (tag) {
            case GET_APPROVE_INFO_CODE:
                // Both a JsonSyntaxException and a null result (such as an empty body) show the
                // data-error toast and stop, leaving ll_main hidden.
                ResultList<ApproveInfo> resultList;
                try {

                    resultList = gson.fromJson(msg,
                            new TypeToken<ResultList<ApproveInfo>>() {
                            }.getType());
                }catch (JsonSyntaxException e){

                    showShortToast("数据异常");
                    break;
                }
                if (resultList == null) {
                    showShortToast("数据异常");
                    break;
                }

                // Code 1 fills the screen, -3 broadcasts ACTION_LINKLIST with tab "close" and
                // finishes, and any other code shows the server's message.
                if (resultList.getResultCode() == 1) {
                    $LinearLayout(R.id.ll_main).setVisibility(View.VISIBLE);
                    final ApproveInfo approveInfo = resultList.getResultEntity();
                    busiInfoMap = approveInfo.getBusiInfoMap();
                    // The literal comes first in equals, so a null sign flag just leaves the map
                    // row hidden.
                    if ("1".equals(busiInfoMap.getSignFlag())){

                        ll_map.setVisibility(View.VISIBLE);
                        ll_map.setOnClickListener(this);
                    }
                    wfStatus = approveInfo.getWfStatus();
                    // Replaces the instId from the intent; cancelApprove sends this server value.
                    instId = approveInfo.getInstId();
                    ImageLoader.getInstance().displayImage(
                            approveInfo.getInitiateInfo().getIcon(), iv_head);
                    tv_name.setText(approveInfo.getInitiateInfo().getStaffName());
                    tv_xq_name.setText(approveInfo.getInitiateInfo().getOrgName());
                    tv_position.setText(approveInfo.getInitiateInfo().getPosition());
                    tv_time.setText(approveInfo.getInitiateInfo().getStayDate());

                    // Each field item becomes a title/value pair; a null or empty field list hides
                    // the whole details section instead of showing an empty list.
                    List<ApproveDetails> mDetails = new ArrayList<>();
                    List<FieldInfosItem> fieldInfos = approveInfo.getFieldInfos();
                    if (fieldInfos != null) {

                        for (FieldInfosItem info : fieldInfos) {

                            mDetails.add(new ApproveDetails(info.getTitle(), info.getValue()));
                        }
                    }

                    if (mDetails.size() > 0) {

                        list_details.setAdapter(new DatailsApdapter(mDetails));
                    } else {

                        $LinearLayout(R.id.ll_approve_details).setVisibility(View.GONE);
                    }
                    // A null or empty attachment list hides both the heading and the list;
                    // otherwise both are shown and bound to AppendixAdapter.
                    if (approveInfo.getListOfAttach() == null || approveInfo.getListOfAttach().size() == 0) {

                        $TextView(R.id.tv_appendix_title).setVisibility(View.GONE);
                        list_appendix.setVisibility(View.GONE);
                    } else {
                        $TextView(R.id.tv_appendix_title).setVisibility(View.VISIBLE);
                        list_appendix.setVisibility(View.VISIBLE);
                        list_appendix.setAdapter(new AppendixAdapter(approveInfo.getListOfAttach()));
                    }

                    // The form row appears when any of the three titles is non-empty. The icon is
                    // set in order, so with both a link title and a table title the table icon,
                    // set last, is the one shown.
                    if(!TextUtils.isEmpty(approveInfo.getLinkTitle()) || !TextUtils.isEmpty(approveInfo.getTableTitle()) || !TextUtils.isEmpty(approveInfo.getTreeTitle())){

                        $LinearLayout(R.id.ll_form).setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(approveInfo.getLinkTitle())) {
                            iv_data_type.setImageResource(R.drawable.icon_link_approval);
                            linkTitle = approveInfo.getLink();
                            tv_link_title.setText(approveInfo.getLinkTitle());
                            tv_link_title.setVisibility(View.VISIBLE);
                        }
                        if (!TextUtils.isEmpty(approveInfo.getTableTitle())) {
                            iv_data_type.setImageResource(R.drawable.icon_approve_table);
                            tv_table_title.setText(approveInfo.getTableTitle());
                            tv_table_title.setVisibility(View.VISIBLE);
                        }
                        if (!TextUtils.isEmpty(approveInfo.getTreeTitle())) {
                            tv_tree_title.setText(approveInfo.getTreeTitle());
                            tv_tree_title.setVisibility(View.VISIBLE);
                        }
                        // A click tests the same titles again; with both a link title and a table
                        // title it starts the web screen and then the table screen, so the table
                        // screen ends up on top.
                        $LinearLayout(R.id.ll_form).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (!TextUtils.isEmpty(approveInfo.getLinkTitle())) {

                                    Intent intent2 = new Intent(ApproveDetailsActivity.this, WorkWebActivity.class);
                                    intent2.putExtra("url", linkTitle);
                                    startActivity(intent2);
                                }
                                if (!TextUtils.isEmpty(approveInfo.getTableTitle())) {

                                    Intent intent1 = new Intent(ApproveDetailsActivity.this, ApproveTableActivity.class);
                                    intent1.putExtra("taskId", taskId);
                                    intent1.putExtra("type", tableType);
                                    intent1.putExtra("title", tv_table_title.getText().toString());
                                    startActivity(intent1);
                                }
                                if (!TextUtils.isEmpty(approveInfo.getTreeTitle())) {
                                }
                            }
                        });
                    }

                    // The decision row is shown only when the task is the user's to process, is
                    // not rejected and wfStatus is "1"; every other case hides it.
                    if (approveInfo.getIsMyProces() && !approveInfo.getIsReject() && ("1".equals(wfStatus))) {

                        $LinearLayout(R.id.ll_approve_tab).setVisibility(View.VISIBLE);
                    } else {

                        $LinearLayout(R.id.ll_approve_tab).setVisibility(View.GONE);
                    }

                    // The title-right action is chosen in order and each later match overwrites
                    // the text and listener: revoke when the user initiated and wfStatus is "1",
                    // recall when the user neither initiated nor processes it, then for QJ, XJ or
                    // BQ either a leave revoke or the leave-cancel screen. For example, an own
                    // "QJ" task with wfStatus "1" and qjStatus "2" first gets cancelApprove, then
                    // ends with leaveRevoke.
                    isMyInitiate = approveInfo.getIsMyInitiate();
                    if (isMyInitiate && ("1".equals(wfStatus))) {

                        $TextView(R.id.tv_title_ringht).setText("撤销");
                        $TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
                        $TextView(R.id.tv_title_ringht).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelApprove();
                            }
                        });
                    }if (!isMyInitiate && !approveInfo.getIsMyProces()) {

                        $TextView(R.id.tv_title_ringht).setText("撤回");
                        $TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
                        $TextView(R.id.tv_title_ringht).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reCall();
                            }
                        });
                    }
                    if ("QJ".equals(queryType) || "XJ".equals(queryType) || "BQ".equals(queryType)) {
                        if("3".equals(qjStatus)){

                        }
                        // qjStatus "5", "2" or "10" switches the title-right action to leaveRevoke
                        // for any of the three leave query types.
                        if ("5".equals(qjStatus) || "2".equals(qjStatus) || "10".equals(qjStatus)) {
                            $TextView(R.id.tv_title_ringht).setText("撤销");
                            $TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
                            $TextView(R.id.tv_title_ringht).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    leaveRevoke();
                                }
                            });
                        }
                        // Only "QJ" with qjStatus "3" opens LeaveCancelActivity with request
                        // 10000; a RESULT_OK from it reaches the else branch of onActivityResult,
                        // which passes RESULT_OK up and finishes.
                        if ("3".equals(qjStatus) && "QJ".equals(queryType)) {
                            $TextView(R.id.tv_title_ringht).setText("销假");
                            $TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
                            $TextView(R.id.tv_title_ringht).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent(ApproveDetailsActivity.this, LeaveCancelActivity.class);
                                    intent.putExtra("order", 1);
                                    intent.putExtra("qjId", qjId);
                                    intent.putExtra("bizEntityId", bizEntityId);
                                    startActivityForResult(intent, 10000);
                                }
                            });
                        }
                    }
                    // Unboxed in the tests below, so the reply must carry a reject flag.
                    Boolean isReject = approveInfo.getIsReject();

                    if(isReject){

                        iv_status.setVisibility(View.VISIBLE);
                    }
                    String bizCode = approveInfo.getBizCode();
                    // The deal label appears only when the task is rejected, the user initiated
                    // it, wfStatus is "1" and bizCode is none of the seven listed codes; a null
                    // bizCode passes the code checks.
                    if(isReject && isMyInitiate && !"BIZ0011".equals(bizCode) && !"BIZ0019".equals(bizCode) && !"BIZ0020".equals(bizCode) && !"BIZ0026".equals(bizCode) && !"BIZ0031".equals(bizCode) && !"BIZ0036".equals(bizCode) && !"BIZ0037".equals(bizCode) && "1".equals(wfStatus)){

                        tv_pc_deal.setVisibility(View.VISIBLE);
                    }
                    // The grid is bound and shown whenever the image list is non-null, including
                    // when it is empty.
                    if (approveInfo.getListOfImage() != null && approveInfo.getListOfImage().size() >= 0) {

                        gv_image_list.setAdapter(new ApproveAppendixImageAdapter(approveInfo.getListOfImage(), this));
                        gv_image_list.setVisibility(View.VISIBLE);
                    }
                    // A tapped cell opens the image viewer with the whole URL list and the tapped
                    // index, so the viewer starts at that image.
                    gv_image_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (approveInfo.getListOfImage().size() > 0) {
                                Intent intent = new Intent(ApproveDetailsActivity.this, ImageShowActivity.class);
                                intent.putStringArrayListExtra("imgUrl", approveInfo.getListOfImage());
                                intent.putExtra("position", i);
                                startActivity(intent);
                            }
                        }
                    });
                    // The adapter's remind callback stores the group index before sending, because
                    // the reply handler needs it to mark the right entry.
                    if (approveInfo.getListOfAppove() != null) {

                        approveProcessList = approveInfo.getListOfAppove();
                        approveProcessAdapter = new ApproveExpandableAdapter(this, approveProcessList);
                        approveProcessAdapter.setOnRemaindListener(new ApproveExpandableAdapter.OnRemaindListener() {
                            @Override
                            public void onRemaind(int position) {
                                remainPosition = position;
                                remaind();
                            }
                        });
                        elv_process.setAdapter(approveProcessAdapter);
                        // Every group starts expanded; together with the group-click handler
                        // above, groups stay open.
                        for (int i = 0; i < approveInfo.getListOfAppove().size(); i++) {

                            elv_process.expandGroup(i);
                        }
                    }
                } else if(-3 == resultList.getResultCode()){

                    // Same handling as every other -3 reply: a close broadcast, then this screen
                    // finishes.
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }
                else {

                    showShortToast(resultList.getResultMsg());
                }
                break;
            case SEND_REMAIND_CODE:
                // A separate Gson instance is built here, though it is equivalent to the shared
                // one.
                Gson gsonRemaind = new Gson();
                ResultList<?> resultRemaind = parseResult(gsonRemaind, msg);
                if (resultRemaind == null) {
                    showShortToast("数据异常");
                    break;
                }

                if (resultRemaind.getResultCode() == 1) {
                    showShortToast("提醒成功！");
                    // On success the tapped entry's remain-gone flag is set to "1" and the adapter
                    // is told to redraw the process list.
                    approveProcessList.get(remainPosition).setRemainGone("1");
                    approveProcessAdapter.notifyDataSetChanged();
                } else if(-3 == resultRemaind.getResultCode()){

                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }
                else {

                    showShortToast(resultRemaind.getResultMsg());
                }
                break;
            case LEAVE_REVOKE_CODE:
                ResultList<?> resultLeave = parseResult(gson, msg);
                if (resultLeave == null) {
                    showShortToast("数据异常");
                    break;
                }
                if (resultLeave.getResultCode() == 1) {
                    // On success RESULT_OK goes back to whichever activity started this one for a
                    // result before it closes.
                    showShortToast("撤销已提交");

                    setResult(RESULT_OK);
                    finish();
                } else if(-3 == resultLeave.getResultCode()){

                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }
                else {

                    showShortToast(resultLeave.getResultMsg());
                }
                break;
            case APPROVE_RECALL_CODE:
                ResultList<?> resultBack = parseResult(gson, msg);
                if (resultBack == null) {
                    showShortToast("数据异常");
                    break;
                }
                if (resultBack.getResultCode() == 1) {

                    // Same pattern as the leave revoke: a toast, RESULT_OK, then finish.
                    showShortToast("已撤回");
                    setResult(RESULT_OK);
                    finish();
                } else if(-3 == resultBack.getResultCode()){

                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }
                else {

                    showShortToast(resultBack.getResultMsg());
                }
                break;
            case APPROVE_REVOKE_CODE:
                ResultList<?> resultRevoke = parseResult(gson, msg);
                if (resultRevoke == null) {
                    showShortToast("数据异常");
                    break;
                }
                if (resultRevoke.getResultCode() == 1) {

                    // Reply to cancelApprove; code 1 closes with RESULT_OK, -3 broadcasts the
                    // close, and any other code shows the server message.
                    showShortToast("已撤销");
                    setResult(RESULT_OK);
                    finish();
                } else if(-3 == resultRevoke.getResultCode()){

                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }
                else {

                    showShortToast(resultRevoke.getResultMsg());
                }
                break;
        }
    }

    /**
     * One handler serves all five tags; it changes no state, so a failed details load leaves the
     * content hidden and a failed action can simply be tapped again.
     */
    @Override
    public void onTextFailure(int tag, Header[] headers, String content,
                              Throwable e) {
        super.onTextFailure(tag, headers, content, e);

        dismissProgressDialog();
        showShortToast("加载失败");
    }
    /**
     * Caches a detail row's two text views in the row's tag so recycled rows skip findViewById.
     */
    public class DatailsViewHodler {

        private TextView tv_ID, tv_content;
    }

    /**
     * Read-only list adapter over the title/value pairs built from the reply's field items.
     */
    class DatailsApdapter extends BaseAdapter {

        private List<ApproveDetails> mList;

        public DatailsApdapter(List<ApproveDetails> mList) {
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public ApproveDetails getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates and tags a holder only when no recycled row is supplied, then always rebinds
         * the name and content for position i.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            DatailsViewHodler holder;
            if (view == null) {

                holder = new DatailsViewHodler();
                view = View.inflate(ApproveDetailsActivity.this, R.layout.item_approve_details, null);
                holder.tv_ID = (TextView) view.findViewById(R.id.tv_ID);
                holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
                view.setTag(holder);
            } else {

                holder = (DatailsViewHodler) view.getTag();
            }

            ApproveDetails details = getItem(i);
            holder.tv_ID.setText(details.getName());
            holder.tv_content.setText(details.getContent());

            return view;
        }
    }

    /**
     * Caches an attachment row's views; only the text view is filled in getView.
     */
    public class AppendixViewHolder {

        private TextView tv_appendix;
        private ImageView iv_appendix;
    }

    /**
     * Lists the reply's attachments by name; the list passed in is the non-empty one checked in
     * onTextSuccess.
     */
    class AppendixAdapter extends BaseAdapter {

        private List<Attach> listOfAttach;

        public AppendixAdapter(List<Attach> listOfAttach) {
            this.listOfAttach = listOfAttach;
        }

        @Override
        public int getCount() {
            return listOfAttach.size();
        }

        @Override
        public Attach getItem(int i) {
            return listOfAttach.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            AppendixViewHolder holder;
            if (view == null) {

                holder = new AppendixViewHolder();
                view = View.inflate(ApproveDetailsActivity.this, R.layout.item_approve_appendix, null);
                holder.iv_appendix = (ImageView) view.findViewById(R.id.iv_appendix);
                holder.tv_appendix = (TextView) view.findViewById(R.id.tv_appendix);
                view.setTag(holder);
            } else {
                holder = (AppendixViewHolder) view.getTag();
            }

            final Attach attach = getItem(i);
            holder.tv_appendix.setText(attach.getFjName());
            // The listener is replaced on every bind, so a recycled row always opens the
            // attachment now shown in it.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // Hands the attachment URL to any app that accepts ACTION_VIEW for it, instead
                    // of opening it inside this app.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(attach.getFjUrl());
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * Only RESULT_OK acts. Request 333 (the decision screens) broadcasts ACTION_REFREESH_WORK with
     * refresh_type "1" and finishes; any other request, such as 10000 or 111, passes RESULT_OK to
     * this screen's caller and finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        if(resultCode == RESULT_OK){

            if(requestCode == 333){

                Intent intent1 = new Intent("ACTION_REFREESH_WORK");
                intent1.putExtra("refresh_type", "1");
                sendBroadcast(intent1);

                finish();
            }
            else {

                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Built for every click but used only by the four decision cases, which differ only in the
        // type extra.
        Intent intent = new Intent(this, ApproveResultActivity.class);
        switch (view.getId()) {

            case R.id.id_title_left:
                finish();
                break;
            // Decision type codes sent: delegate 2, jointly 1, reject 5, pass 3, each with the
            // task id and request 333, which onActivityResult treats as a finished decision.
            case R.id.ll_delegate:

                intent.putExtra("type", 2);
                intent.putExtra("taskId",taskId);
                startActivityForResult(intent, 333);
                break;
            case R.id.ll_jointly:

                intent.putExtra("type", 1);
                intent.putExtra("taskId",taskId);
                startActivityForResult(intent, 333);
                break;
            case R.id.ll_reject:
                intent.putExtra("type", 5);
                intent.putExtra("taskId",taskId);
                startActivityForResult(intent, 333);
                break;
            case R.id.ll_pass:
                intent.putExtra("type", 3);
                intent.putExtra("taskId",taskId);
                startActivityForResult(intent, 333);
                break;

            // Passes the sign coordinate from the details reply to the map screen.
            case R.id.ll_map:

                Intent intentMap = new Intent(this, BaiduMapActivity.class);
                intentMap.putExtra("signCoordinate",busiInfoMap.getSignCoordinate());
                startActivity(intentMap);
                break;
            // Opens the stored link URL, the same target as the form row's link branch.
            case R.id.tv_link_title:

                Intent intent2 = new Intent(this, WorkWebActivity.class);
                intent2.putExtra("url",linkTitle);
                startActivity(intent2);
                break;
            // Opens the table screen with the task id, the empty tableType and the shown table
            // title.
            case R.id.tv_table_title:

                Intent intent1 = new Intent(this, ApproveTableActivity.class);
                intent1.putExtra("taskId", taskId);
                intent1.putExtra("type",tableType);
                intent1.putExtra("title",tv_table_title.getText().toString());
                startActivity(intent1);
                break;
            // Opens the leave-add screen for the current leave and business entity ids with
            // request 111, whose RESULT_OK goes through onActivityResult's else branch.
            case R.id.tv_title_ringht:

                Intent intent3 = new Intent(this, LeaveAddActivity.class);
                intent3.putExtra("qjId",qjId);
                intent3.putExtra("bizEntityId",bizEntityId);
                startActivityForResult(intent3,111);
                break;
        }
    }

}
