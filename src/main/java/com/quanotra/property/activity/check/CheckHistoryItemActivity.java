/*
 * Shows the details of one past work task. On creation it looks up its views, then posts the
 * "taskId" intent extra to the work-plan history endpoint. When the text response arrives, the
 * screen fills from the parsed result: equipment detail, remark text, attribute rows, repair info
 * and image list, with coded status and plan-type strings mapped to display labels. Attribute rows
 * are drawn by the inner adapter, which reads the activity's attrList field, so that field is
 * assigned before the adapter is attached. A result code of -3 sends a close broadcast and
 * finishes the screen; other errors show a toast.
 */
package com.quanotra.property.activity.check;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.ImageShowActivity;
import com.quanotra.property.adapter.ApproveAppendixImageAdapter;
import com.quanotra.property.entity.CheckHistItem;
import com.quanotra.property.entity.PlanAttr;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.WorkPlanInfo;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class CheckHistoryItemActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag handed to TextHandler and matched in onTextSuccess to route the response; this screen
     * sends only this one request.
     */
    private static final int GET_CHECK_HISTORY_INFO_CODE = 0;
    private GridView gv_image;
    /**
     * Assigned from the response in onTextSuccess and read directly by CheckAdapter; it stays null
     * until a successful load, which CheckAdapter.getCount treats as zero rows.
     */
    private List<PlanAttr> attrList;
    private LinearLayout ll_main;
    private View noContent;
    private ListView lv_history;
    private List<WorkPlanInfo.Equipment> resultList;
    private LinearLayout ll_context;
    private TextView tv_remark;
    private LinearLayout ll_remark;

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_check_history_item);
        // Views are looked up first so every field the response callback writes into is already
        // set when the request is sent.
        initView();
        initData();
    }


    private void initView() {
        //设置标题
        ((TextView) findViewById(R.id.id_title_center)).setText("作业详情");

        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);// 给左边设置点击事件
        ll_main = $LinearLayout(R.id.ll_main);
        // The whole main area stays hidden until a result code of 1 arrives, so a failed or
        // rejected load leaves no half-filled form on screen.
        ll_main.setVisibility(View.GONE);
        ll_context = $LinearLayout(R.id.ll_context);
        noContent = View.inflate(this,R.layout.no_content,null);
        $TextView(noContent,R.id.tv_no_content).setText("暂无记录");

        ll_main.addView(noContent);
        noContent.setVisibility(View.GONE);


        ll_remark = $LinearLayout(R.id.ll_remark);
        tv_remark = $TextView(R.id.tv_remark);
        gv_image = (GridView) findViewById(R.id.gv_image);
        lv_history = $ListView(R.id.lv_history);
    }


    private void initData() {
        // The dialog is dismissed in both onTextSuccess and onTextFailure, so each request must
        // end in one of those callbacks.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        // The list screen sets this extra from the tapped row's task id; a launch without it sends
        // a null taskId.
        jp.put("taskId", getIntent().getStringExtra("taskId"));
        params.put("simpleArgs", jp);
        // The handler carries the request code back into onTextSuccess or onTextFailure on this
        // activity.
        HttpClientUtils.newClient().post("https://app.example/rest/om/workPlan/getWorkPlanHisInfo", params, new TextHandler(GET_CHECK_HISTORY_INFO_CODE, this));
    }


    @Override
    public void onTextSuccess(int requestCode, Header[] headers, final String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        L.d("TAG", responseString);
        // Dismissed before parsing, so the dialog closes whatever the result code turns out to be.
        dismissProgressDialog();
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a CheckHistItem
        // as the result entity. Parsing happens before the switch, so malformed JSON throws before
        // any branch runs.
        ResultList<CheckHistItem> result = gson.fromJson(responseString, new TypeToken<ResultList<CheckHistItem>>() {
        }.getType());
        switch (requestCode) {
            case GET_CHECK_HISTORY_INFO_CODE:
                if (result.getResultCode() == 1) {
                    ll_main.setVisibility(View.VISIBLE);
                    final CheckHistItem resultEntity = result.getResultEntity();
                    // Equipment detail feeds the header and field lines; the name and code are
                    // joined with no separator, e.g. "Pump" and "P01" show as "PumpP01".
                    final WorkPlanInfo.Equipment obDetail = resultEntity.getObDetail();
                    //设备名字
                    $TextView(R.id.tv_name_id).setText(obDetail.getObName() + obDetail.getObCode());
                    //备注
                    if (!TextUtils.isEmpty(resultEntity.getTaskInfo())) {
                        // The remark block is only ever made visible here; when the remark is
                        // empty its visibility is whatever the layout declares.
                        ll_remark.setVisibility(View.VISIBLE);
                        tv_remark.setText(resultEntity.getTaskInfo());
                    }
                    // Codes "1" to "5" each map to a label; any other value, null included, leaves
                    // an empty string, so the line shows only its prefix.
                    String strStatus = "";
                    if ("1".equals(obDetail.getStatus())) {
                        strStatus = "正常";
                    } else if ("2".equals(obDetail.getStatus())) {
                        strStatus = "报修";
                    } else if ("3".equals(obDetail.getStatus())) {
                        strStatus = "停机";
                    } else if ("4".equals(obDetail.getStatus())) {
                        strStatus = "报废";
                    } else if ("5".equals(obDetail.getStatus())) {
                        strStatus = "撤管";
                    }
                    String flagRepair = resultEntity.getFlagRepair();
                    // Only the exact string "0" shows the repair icon; null or any other value
                    // hides it.
                    if ("0".equals(flagRepair)) {
                        $ImageView(R.id.iv_repair).setVisibility(View.VISIBLE);
                    } else {
                        $ImageView(R.id.iv_repair).setVisibility(View.GONE);
                    }

                    //设备状态
                    $TextView(R.id.tv_status).setText("设备状态：" + strStatus);

                    //作业类型
                    String checkStatus = "";
                    // Plan types are matched case-sensitively against ten fixed codes; an unknown
                    // type leaves the label empty.
                    String type = obDetail.getPlanType();
                    if ("CHECK".equals(type)) {
                        checkStatus = "巡检";
                    } else if ("KEEP".equals(type)) {
                        checkStatus = "维保";
                    } else if ("STOP".equals(type)) {
                        checkStatus = "停机";
                    } else if ("START".equals(type)) {
                        checkStatus = "开机";
                    } else if ("SCRAP".equals(type)) {
                        checkStatus = "报废";
                    } else if ("REPAIR".equals(type)) {
                        checkStatus = "报修";
                    } else if ("INSPECT".equals(type)) {
                        checkStatus = "检查";
                    } else if ("LGSMT".equals(type)) {
                        checkStatus = "大修";
                    } else if ("IMDMT".equals(type)) {
                        checkStatus = "中修";
                    } else if ("REVOKE".equals(type)) {
                        checkStatus = "撤管";
                    }


                    $TextView(R.id.tv_check_status).setText("作业类型：" + checkStatus);
                    // These lines use plain string concatenation, so a null getter value shows as
                    // the text "null" after the prefix.
                    $TextView(R.id.tv_lco).setText("设备位置：" + obDetail.getObPosition());
                    $TextView(R.id.tv_power).setText("设备功率:" + obDetail.getObPower());
                    $TextView(R.id.tv_model).setText("安装型号：" + obDetail.getObModel());
                    $TextView(R.id.tv_install_time).setText("设备时间：" + obDetail.getObUseDate());
                    $TextView(R.id.tv_factory).setText("制造厂家：" + obDetail.getObFactory());
                    $TextView(R.id.tv_check_person).setText("作业人：" + obDetail.getCheckUser());
                    $TextView(R.id.tv_check_time).setText("作业时间：" + obDetail.getCheckTime());
                    //维保历史
                    attrList = resultEntity.getAttrList();

                    //维保历史
                    if ((attrList == null || attrList.size() == 0) && TextUtils.isEmpty(resultEntity.getTaskInfo()))
                        $TextView(R.id.tv_keep_hist).setVisibility(View.GONE);
                    // The history heading was hidden just above only when both the attribute list
                    // and the remark are empty. The adapter is attached even for an empty list and
                    // then shows zero rows.
                    lv_history.setAdapter(new CheckAdapter());


                    //处理详情
                    CheckHistItem.RepairInfo repairInfo = resultEntity.getRepairInfo();
                    //处理详情
                    //处理状态
                    String repairStatus = "";
                    if (repairInfo != null) {
                        if ("TODO".equals(repairInfo.getStatus())) {
                            repairStatus = "待处理";
                        } else if ("DONE".equals(repairInfo.getStatus())) {
                            repairStatus = "处理完成";
                        } else if ("NONEED".equals(repairInfo.getStatus())) {
                            repairStatus = "无需处理";
                        } else if ("CANNOT".equals(repairInfo.getStatus())) {
                            repairStatus = "无法处理";
                        }
                    }

                    // The details section is hidden when repair info is absent or all four of its
                    // text fields are empty. For example, info holding only status "DONE" keeps
                    // the section visible.
                    if (repairInfo == null || (TextUtils.isEmpty(repairInfo.getRepairDate()) && TextUtils.isEmpty(repairInfo.getRepairInfo()) && TextUtils.isEmpty(repairInfo.getRepairUser()) && TextUtils.isEmpty(repairInfo.getStatus()))) {
                        $LinearLayout(R.id.ll_deal_details).setVisibility(View.GONE);
                    }

                    // Set even when the section is hidden; the text is empty when there is no
                    // repair info.
                    $TextView(R.id.tv_details_status).setText(repairStatus);
                    // Guarded because repairInfo can be null here, unlike obDetail above.
                    if (repairInfo != null) {
                        $TextView(R.id.tv_name).setText(repairInfo.getRepairUser());
                        $TextView(R.id.tv_details_time).setText(repairInfo.getRepairDate());
                        $TextView(R.id.tv_details_content).setText(repairInfo.getRepairInfo());
                    }
                    //图片集合
                    if (resultEntity.getImgList() != null && resultEntity.getImgList().size() > 0) {
                        // The grid appears only when the list has at least one image; otherwise it
                        // keeps its layout visibility and gets no adapter.
                        gv_image.setVisibility(View.VISIBLE);
                        gv_image.setAdapter(new ApproveAppendixImageAdapter(resultEntity.getImgList(), this));
                        // Copied into an ArrayList because putStringArrayListExtra takes that
                        // type; final so the click listener can capture it.
                        final ArrayList<String> mImgList = new ArrayList<>();
                        mImgList.addAll(resultEntity.getImgList());
                        gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(CheckHistoryItemActivity.this, ImageShowActivity.class);
                                intent.putStringArrayListExtra("imgUrl", mImgList);
                                // The tapped index lets the viewer open at that image; tapping the
                                // third cell passes 2.
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }
                        });
                    }

                } else if (-3 == result.getResultCode()) {
                    // On -3 this screen sends an ACTION_LINKLIST broadcast with tab "close", then
                    // finishes itself.
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    // Any other code shows the server message and leaves the main area hidden.
                    showShortToast(result.getResultMsg());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        // On failure the main area stays hidden and only a generic toast is shown.
        showShortToast("加载失败");
    }


    @Override
    public void onClick(View v) {
        // Only the title's left area is registered with this listener, so only its id has a
        // branch.
        switch (v.getId()) {
            // 左边的按钮
            case R.id.id_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Caches the row's child views on the row via setTag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView tv_name;
        private ImageView iv_img;
        private TextView tv_content;
    }

    class CheckAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Null-safe, so the adapter can be attached before any attributes exist.
            return attrList == null ? 0 : attrList.size();
        }

        @Override
        public PlanAttr getItem(int position) {
            // Not null-checked, since the list only asks for positions below getCount.
            return attrList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a new row must be inflated; otherwise the recycled row's
            // holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(CheckHistoryItemActivity.this, R.layout.item_check_history, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PlanAttr item = getItem(position);
            holder.tv_name.setText(item.getAttrName());
            holder.tv_content.setText(item.getAttrValue());
            return convertView;
        }

    }
}
