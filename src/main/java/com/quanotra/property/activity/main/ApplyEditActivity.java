/*
 * Builds a two-level menu of apps from every Apply row stored with LitePal and shows it fully
 * expanded. Rows with an empty parent menu id become groups. Rows whose parent id equals a group's
 * menu id become its children, and each child gets an icon chosen by its menu id. A child is kept
 * only if its id is in the caller's menuIdList or is one of eight fixed ids. A group is shown only
 * when it has kept children and its own id is also in menuIdList. Leaving through the back key or
 * the title button broadcasts "ACTION_LINKLIST" with tab "menu" and finishes.
 */
package com.quanotra.property.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.adapter.ApplyEditExpandableAdapter;
import com.quanotra.property.entity.Apply;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 应用编辑
 *
 */

public class ApplyEditActivity extends BaseActivity implements View.OnClickListener {

    private List<Apply> applyList;
    /**
     * mGroupList and mChildList are parallel: the child list at index i belongs to the group at
     * index i, and both are passed together to the adapter.
     */
    private List<Apply> mGroupList = new ArrayList<Apply>();
    private List<List<Apply>> mChildList = new ArrayList<List<Apply>>();

    private ExpandableListView elv_apply_list;
    /**
     * Menu ids passed in by the caller; when null or empty, no child is kept, so no group is
     * shown.
     */
    private ArrayList<String> menuIdList;


    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_apply_edit);
        initView();

    }

    private void initView() {

        menuIdList = getIntent().getStringArrayListExtra("menuIdList");
        TextView tv_title_center = (TextView) findViewById(R.id.id_title_center);
        tv_title_center.setText("应用编辑");

        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        elv_apply_list = (ExpandableListView) findViewById(R.id.elv_apply_list);
        elv_apply_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                elv_apply_list.expandGroup(groupPosition);
                // Returning true consumes the click, so the list never collapses a group and every
                // group stays open.
                return true;
            }
        });

        initData();

    }

    private void initData() {
        // Every row is loaded, and the nested loop below compares each top-level row with all
        // rows, so the work grows with the square of the row count.
        applyList = DataSupport.findAll(Apply.class);
        for (Apply apply : applyList) {
            if (TextUtils.isEmpty(apply.getParentMenuId())) {
                List<Apply> mApplyList = new ArrayList<Apply>();
                for (Apply apply1 : applyList) {
                    if (apply1.getParentMenuId().equals(apply.getMenuId())) {
                        // The icon is picked by menu id, and any id not listed falls back to
                        // work_project; AppWyInspection and AppWyOB share icon_apply_check.
                        if ("AppWyOaNotify".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.work_notice);
                        } else if ("AppWyOaApprove".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.work_project);// 流程
                        } else if ("AppWyHrApprove".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.work_hr);// 人事
                        } else if ("AppWyXqApprove".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.work_admi);
                        } else if ("AppWyIncident".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.work_event);
                        } else if ("AppWyCustService".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.work_client);
                        } else if ("AppWyFeeReceive".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.work_move);
                        } else if ("AppWyMeterReading".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.meter_read);
                        } else if ("AppWyMyJob".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.app_work_task);
                        } else if ("AppWyReportXqIncome".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.xq_income);
                        } else if ("AppWyReportWyFeeRate".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.wuye_fee_rate);
                        } else if ("AppWyReportNoRecByYear".equals(apply1.getMenuId()))// 未收统计
                            apply1.setImageRes(R.drawable.wy_no_rec);
                        else if ("AppWyKnow".equals(apply1.getMenuId()))// 知识库
                            apply1.setImageRes(R.drawable.icon_knowledge);
                        else if ("AppWyAttend".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_clock_line);
                        } else if ("AppWyReportService".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_apply_service);
                        } else if ("AppWyReportMeter".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_apply_meter);
                        } else if ("AppWyCustNotify".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_apply_cust_notify);
                        } else if ("AppWyOwnerInfo".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_apply_ower_info);
                        } else if ("AppWyInspection".equals(apply1.getMenuId())) {// 安全
                            apply1.setImageRes(R.drawable.icon_apply_check);
                        } else if ("AppWyEquipmentIedger".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_apply_parameter);
                        } else if ("AppWyDecoration".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_work_renovation);
                        } else if ("AppWyQuality".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_apply_quality);
                        } else if ("AppWyOB".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_apply_check);
                        } else if ("AppWyExam".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_onlin_exam);// 在线考试
                        } else if ("AppWyHome".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_work_join);// 入户一图通
                        } else if ("AppWyDailyInspection".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_daily_check);
                        } else if ("AppWyOB1".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_check_local);
                        } else if ("AppWyPlan".equals(apply1.getMenuId())) {
                            apply1.setImageRes(R.drawable.icon_plan_work);// 经营
                        } else {
                            apply1.setImageRes(R.drawable.work_project);
                        }

                        // The eight fixed ids are kept even when absent from menuIdList, but only
                        // if menuIdList is non-empty. For example, with menuIdList
                        // ["AppWyOaNotify"], children AppWyOaNotify and AppWyExam are kept while
                        // AppWyFeeReceive is dropped.
                        if (menuIdList != null && menuIdList.size() > 0) {
                            if (menuIdList.contains(apply1.getMenuId()) || "AppWyDecoration".equals(apply1.getMenuId())
                                    || "AppWyQuality".equals(apply1.getMenuId()) || "AppWyOB".equals(apply1.getMenuId())
                                    || "AppWyExam".equals(apply1.getMenuId())   //在线考试
                                    || "AppWyHome".equals(apply1.getMenuId())    //入户一图通
                                    || "AppWyDailyInspection".equals(apply1.getMenuId()) //日常巡查
                                    || "AppWyOB1".equals(apply1.getMenuId())   //安全检查
                                    || "AppWyPlan".equals(apply1.getMenuId()) //经营计划
                                    ) {
                                mApplyList.add(apply1);
                            }
                        }

                    }
                }
                // A group needs at least one kept child and its own id in menuIdList. A group
                // whose children pass but whose id is not listed is left out, along with its
                // children.
                if (mApplyList.size() > 0) {
                    if (menuIdList != null && menuIdList.size() > 0) {
                        if (menuIdList.contains(apply.getMenuId())) {
                            mGroupList.add(apply);
                            mChildList.add(mApplyList);
                        }
                    }
                }


            }
        }
        ApplyEditExpandableAdapter mAdapter = new ApplyEditExpandableAdapter(mGroupList, mChildList, this);
        elv_apply_list.setAdapter(mAdapter);

        // Runs after setAdapter so the groups exist to be expanded; combined with the group click
        // handler they stay expanded.
        for (int i = 0; i < mGroupList.size(); i++) {
            elv_apply_list.expandGroup(i);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // The back key returns true after finishing, so the default back handling does not also
        // run; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            flag = true;
            // Tells any receiver registered for "ACTION_LINKLIST" that this screen closed, with
            // tab "menu", before finishing; the title button below does the same.
            Intent i = new Intent("ACTION_LINKLIST");
            i.putExtra("tab", "menu");
            sendBroadcast(i);
            finish();
        } else
            flag = super.onKeyDown(keyCode, event);
        return flag;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.id_title_left:
                Intent i = new Intent("ACTION_LINKLIST");
                i.putExtra("tab", "menu");
                sendBroadcast(i);
                finish();
                break;
            default:
                break;
        }
    }
}
