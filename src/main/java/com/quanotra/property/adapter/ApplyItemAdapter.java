/*
 * Builds the app's feature menu. Each Apply row is drawn as an icon, a name and an optional
 * pending-count badge, and tapping a row opens the screen that its menu id maps to. getView binds
 * one row and then calls initEvent, which attaches a click listener that compares the menu id
 * against a fixed chain of string literals. Many branches first query LitePal for an AssestChoose
 * row whose type equals the menu id. If no row exists, they either open a chooser screen or seed
 * that row from APPCache.user and go straight to the feature screen. A menu id that matches no
 * branch makes the tap do nothing.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveMainActivity;
import com.quanotra.property.activity.check.CheckMainActivity;
import com.quanotra.property.activity.checklocal.CheckLocalMainActivity;
import com.quanotra.property.activity.count.income.XqIncomeTimeActivtiy;
import com.quanotra.property.activity.count.meter.MeterCountMainActivity;
import com.quanotra.property.activity.count.service.ServiceCountTimeActivtiy;
import com.quanotra.property.activity.count.wy.WyChargeCountActivity;
import com.quanotra.property.activity.count.xq.XqArrearageMainActivity;
import com.quanotra.property.activity.daycheck.DayCheckMainActivity;
import com.quanotra.property.activity.exam.ExamMainActivity;
import com.quanotra.property.activity.homejoin.HomeJoinMainActivity;
import com.quanotra.property.activity.konwledge.KnowledgeActivity;
import com.quanotra.property.activity.mobilefee.MobileFeeHomeActivity;
import com.quanotra.property.activity.mobileform.ReportFormsHomeActivity;
import com.quanotra.property.activity.notify.CustomNotifyMainActivity;
import com.quanotra.property.activity.notify.OaNotifyMainActivity;
import com.quanotra.property.activity.owerinfo.QueryOwerMainActivity;
import com.quanotra.property.activity.pub.ChooseBuildingActivity;
import com.quanotra.property.activity.pub.XqChooseActivity;
import com.quanotra.property.activity.quality.QualityCheckMainActivity;
import com.quanotra.property.activity.renovation.RenovationMainActivity;
import com.quanotra.property.activity.service.ServiceMainActivity;
import com.quanotra.property.activity.task.TaskMainActivity;
import com.quanotra.property.activity.workplan.WorkPlanMainActivity;
import com.quanotra.property.entity.Apply;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.util.APPCache;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Describe:  应用
 */


public class ApplyItemAdapter extends BaseAdapter{

    /**
     * Used to inflate row layouts and as the source of every Intent and startActivity call in the
     * click handler.
     */
    private Context context;
    /**
     * Held by reference, not copied, so getCount and getItem read the caller's list directly;
     * changes to it appear only after the adapter is told to refresh.
     */
    private List<Apply> mList;

    /**
     * Stores both arguments as given; a null list makes the first getCount call throw a
     * NullPointerException.
     */
    public ApplyItemAdapter(Context context, List<Apply> list) {
        this.context = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Apply getItem(int position) {
        // Reads straight from the backing list, so a position outside 0..getCount()-1 throws
        // IndexOutOfBoundsException.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // View-holder pattern: child views are looked up once per inflated row and cached in the
        // row's tag, so a recycled row skips findViewById.
        ViewHolder holder;
        if(convertView==null){
            holder = new ViewHolder();
            // Reached only when the framework has no recycled row to offer; the holder is filled
            // and tagged before any binding happens.
            convertView = View.inflate(context, R.layout.item_apply_new, null);
            holder.iv_apply_img = (ImageView) convertView.findViewById(R.id.iv_apply_img);
            holder.tv_apply_name = (TextView) convertView.findViewById(R.id.tv_apply_name);
            holder.tv_dot = (TextView) convertView.findViewById(R.id.tv_dot);
            convertView.setTag(holder);
        }else{
            // A recycled row carries the holder set in the branch above; everything below rebinds
            // the name, icon and badge visibility, so no value from the row's earlier item is left
            // showing.
            holder = (ViewHolder) convertView.getTag();
        }

        Apply apply = getItem(position);
        holder.tv_apply_name.setText(apply.getMenuName());
        holder.iv_apply_img.setImageResource(apply.getImageRes());

        // A null or empty pending count hides the badge; any other value shows it.
        if (!TextUtils.isEmpty(apply.getUndoNum())){
            holder.tv_dot.setVisibility(View.VISIBLE);
            // The count arrives as a string and is parsed here; a non-numeric value such as "abc"
            // makes Integer.valueOf throw NumberFormatException, which aborts binding of this row.
            Integer integer = Integer.valueOf(apply.getUndoNum());
            // Counts above 99 collapse to a fixed label in smaller text. For example, "150" parses
            // to 150, which is above 99, so the badge shows "99+" at size 10, while "7" shows "7"
            // at size 12 (TextView sizes default to sp).
            if (integer > 99){
                holder.tv_dot.setText("99+");
                holder.tv_dot.setTextSize(10);
            }else{
                // The original string is shown, not the parsed number, so a value such as "007" is
                // displayed as typed.
                holder.tv_dot.setText(apply.getUndoNum());
                holder.tv_dot.setTextSize(12);
            }
        }else {
            // Set on every bind, and GONE rather than INVISIBLE, so a recycled row that showed a
            // badge loses it and its space when the new item has no count.
            holder.tv_dot.setVisibility(View.GONE);
        }

        // Called on every bind, not only on inflation, because the listener captures this
        // position's Apply; setOnClickListener replaces whatever listener the recycled row held
        // for its earlier item.
        initEvent(convertView,apply);

        return convertView;
    }

    /**
     * Dispatch is by exact, case-sensitive equality of the menu id with each literal, tested in
     * order. Calling equals on the literal means a null menu id does not throw; it falls through
     * every branch, and the tap does nothing.
     */
    private void initEvent(View view, final Apply apply) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("AppWyOaNotify".equals(apply.getMenuId())){
                    // 公告通知
                    Intent intent = new Intent(context, OaNotifyMainActivity.class);
                    // Forwards the menu's display name so the opened screen can use it as its
                    // title.
                    intent.putExtra("title",apply.getMenuName());
                    context.startActivity(intent);
                }else if ("AppWyOaApprove".equals(apply.getMenuId())) {
                    // 待办事宜--办公
                    Intent intent = new Intent(context, ApproveMainActivity.class);
                    // Four branches share ApproveMainActivity and differ only in the bizKind
                    // extra: BizOa here, then BizHr, BizProject and BizEvent for the incident
                    // entry.
                    intent.putExtra("bizKind", "BizOa");
                    intent.putExtra("title",apply.getMenuName());
                    context.startActivity(intent);
                }else if ("AppWyHrApprove".equals(apply.getMenuId())) {
                    // 待办事宜--人力
                    Intent intent = new Intent(context, ApproveMainActivity.class);
                    intent.putExtra("bizKind", "BizHr");
                    intent.putExtra("title",apply.getMenuName());
                    context.startActivity(intent);
                }else if ("AppWyXqApprove".equals(apply.getMenuId())) {
                    // 待办事宜--项目
                    Intent intent = new Intent(context, ApproveMainActivity.class);
                    intent.putExtra("bizKind", "BizProject");
                    intent.putExtra("title",apply.getMenuName());
                    context.startActivity(intent);
                }else if ("AppWyCustService".equals(apply.getMenuId())) {
                    // 待办事宜--客户服务
                    Intent intent = new Intent(context, ServiceMainActivity.class);
                    // Carries the same pair of extras as the approve branches, but opens
                    // ServiceMainActivity with bizKind BizSr.
                    intent.putExtra("bizKind", "BizSr");
                    intent.putExtra("title",apply.getMenuName());
                    context.startActivity(intent);
                }else if ("AppWyIncident".equals(apply.getMenuId())) {
                    // 待办事宜--事件
                    Intent intent = new Intent(context, ApproveMainActivity.class);
                    intent.putExtra("title",apply.getMenuName());
                    intent.putExtra("bizKind", "BizEvent");
                    context.startActivity(intent);
                }else if ("AppWyKnow".equals(apply.getMenuId())) {
                    // 知识库中心
                    Intent intent = new Intent(context, KnowledgeActivity.class);
                    // Opens with no extras and no stored-row check, as do the plan, my-job,
                    // service-report and meter-report branches.
                    context.startActivity(intent);
                }else if ("AppWyPlan".equals(apply.getMenuId())) {
                    // 工作计划
                    Intent intent = new Intent(context, WorkPlanMainActivity.class);
                    context.startActivity(intent);
                }else if ("AppWyFeeReceive".equals(apply.getMenuId())) {
                    // 费用收缴
                    Intent intent;
                    // This feature's saved choice is a LitePal AssestChoose row whose type is
                    // AppWyFeeReceive; only the first match is read, so any further rows of this
                    // type are ignored.
                    List<AssestChoose> date = DataSupport.where("type=?", "AppWyFeeReceive").find(AssestChoose.class);
                    // First visit: a row is saved with the cached user's xq id and name but no
                    // building, then the building chooser opens with order "1". Unlike the later
                    // branches, this runs even when the cached xq id is empty and copies whatever
                    // value it holds.
                    if (date == null || date.size() ==0){
                        AssestChoose assestChoose = new AssestChoose();
                        assestChoose.setType("AppWyFeeReceive");
                        assestChoose.setXqId(APPCache.user.getXqId());
                        assestChoose.setXqName(APPCache.user.getXqName());
                        assestChoose.save();
                        intent = new Intent(context, ChooseBuildingActivity.class);
                        intent.putExtra("order","1");
                    }else{
                        AssestChoose assestChoose = date.get(0);
                        // A row without a building id, including one just seeded, sends the user
                        // back to the building chooser; only after a building id is stored does a
                        // tap open MobileFeeHomeActivity.
                        if (TextUtils.isEmpty(assestChoose.getBuildingId())){
                            intent = new Intent(context, ChooseBuildingActivity.class);
                            intent.putExtra("order","1");
                        }else {
                            intent = new Intent(context, MobileFeeHomeActivity.class);
                        }
                    }
                    // A single startActivity call covers all three outcomes chosen above.
                    context.startActivity(intent);
                }else if ("AppWyMyJob".equals(apply.getMenuId())) {
                    // 我的工作
                    Intent intent = new Intent(context, TaskMainActivity.class);
                    context.startActivity(intent);
                }else if ("AppWyReportService".equals(apply.getMenuId())) {
                    // 客户服务状况报表
                    Intent intent = new Intent(context, ServiceCountTimeActivtiy.class);
                    context.startActivity(intent);
                }else if ("AppWyReportMeter".equals(apply.getMenuId())) {
                    // 智能仪表抄表统计
                    Intent intent = new Intent(context, MeterCountMainActivity.class);
                    context.startActivity(intent);
                }else if ("AppWyOwnerInfo".equals(apply.getMenuId())) {
                    // 住户信息
                    List<AssestChoose> dates = DataSupport.where("type=?", "AppWyOwnerInfo").find(AssestChoose.class);
                    if (dates == null || dates.size() == 0){
                        Intent intent = new Intent(context, XqChooseActivity.class);
                        intent.putExtra("type", "AppWyOwnerInfo");
                        intent.putExtra("order", "1");
                        context.startActivity(intent);
                    }else{
                        context.startActivity(new Intent(context, QueryOwerMainActivity.class));
                    }
                }else if ("AppWyInspection".equals(apply.getMenuId())) {
                    // 设备巡检
                    List<AssestChoose> dates = DataSupport.where("type=?", "AppWyInspection").find(AssestChoose.class);
                    if (dates == null || dates.size() ==0){
                        Intent intent = new Intent(context, XqChooseActivity.class);
                        intent.putExtra("type", "AppWyInspection");
                        intent.putExtra("order", "1");
                        context.startActivity(intent);
                    }else{
                        // CheckMainActivity also serves AppWyOB; the two branches are told apart
                        // only by the type extra.
                        Intent intent = new Intent(context, CheckMainActivity.class);
                        intent.putExtra("type", "AppWyInspection");
                        context.startActivity(intent);
                    }

                }else if ("AppWyOB".equals(apply.getMenuId())) {
                    // 设备点检
                    List<AssestChoose> dates = DataSupport.where("type=?", "AppWyOB").find(AssestChoose.class);
                    if (dates == null || dates.size() == 0){
                        Intent intent;
                        // With no stored row, an empty cached xq id sends the user to the xq
                        // chooser; a non-empty one is saved as this feature's row, and
                        // CheckMainActivity opens directly.
                        if (TextUtils.isEmpty(APPCache.user.getXqId())){
                            intent = new Intent(context, XqChooseActivity.class);
                            intent.putExtra("type", "AppWyOB");
                            intent.putExtra("order", "1");
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType("AppWyOB");
                            assestChoose.setXqId(APPCache.user.getXqId());
                            assestChoose.setXqName(APPCache.user.getXqName());
                            // save() inserts the row before the screen opens, so the next tap
                            // finds it in the query above and takes the else branch without
                            // re-reading the cached user.
                            assestChoose.save();
                            intent = new Intent(context, CheckMainActivity.class);
                            intent.putExtra("type", "AppWyOB");
                        }
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, CheckMainActivity.class);
                        intent.putExtra("type", "AppWyOB");
                        context.startActivity(intent);
                    }
                }else if ("AppWyOB1".equals(apply.getMenuId())) {
                    // OB1巡检
                    List<AssestChoose> dates = DataSupport.where("type=?", "AppWyOB1").find(AssestChoose.class);
                    if (dates == null || dates.size() == 0){
                        Intent intent;
                        if (TextUtils.isEmpty(APPCache.user.getXqId())){
                            intent = new Intent(context, XqChooseActivity.class);
                            intent.putExtra("type", "AppWyOB1");
                            intent.putExtra("order", "1");
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType("AppWyOB1");
                            assestChoose.setXqId(APPCache.user.getXqId());
                            assestChoose.setXqName(APPCache.user.getXqName());
                            assestChoose.save();
                            intent = new Intent(context, CheckLocalMainActivity.class);
                        }
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, CheckLocalMainActivity.class);
                        intent.putExtra("type", "AppWyOB1");
                        context.startActivity(intent);
                    }
                }else if ("AppWyDecoration".equals(apply.getMenuId())) {
                    // 装修管理
                    Intent intent;
                    // This branch and the next five share one shape. The code queries the row; if
                    // there is none, an empty cached xq id opens the xq chooser, otherwise the row
                    // is seeded and the feature screen opens. If a row exists, the feature screen
                    // opens directly.
                    List<AssestChoose> dates = DataSupport.where("type=?", "AppWyDecoration").find(AssestChoose.class);
                    if (dates == null || dates.size() == 0){
                        if (TextUtils.isEmpty(APPCache.user.getXqId())){
                            intent = new Intent(context, XqChooseActivity.class);
                            intent.putExtra("type", "AppWyDecoration");
                            intent.putExtra("order", "1");
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType("AppWyDecoration");
                            assestChoose.setXqId(APPCache.user.getXqId());
                            assestChoose.setXqName(APPCache.user.getXqName());
                            assestChoose.save();
                            intent = new Intent(context, RenovationMainActivity.class);
                        }
                    }else{
                        intent = new Intent(context, RenovationMainActivity.class);
                    }
                    context.startActivity(intent);
                }else if ("AppWyQuality".equals(apply.getMenuId())) {
                    // 质量检查
                    Intent intent;
                    // Uses the seed-or-choose flow, ending at QualityCheckMainActivity with no
                    // extras.
                    List<AssestChoose> dates = DataSupport.where("type=?", "AppWyQuality").find(AssestChoose.class);
                    if (dates == null || dates.size() ==0){
                        if (TextUtils.isEmpty(APPCache.user.getXqId())){
                            intent = new Intent(context, XqChooseActivity.class);
                            intent.putExtra("type", "AppWyQuality");
                            intent.putExtra("order", "1");
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType("AppWyQuality");
                            assestChoose.setXqId(APPCache.user.getXqId());
                            assestChoose.setXqName(APPCache.user.getXqName());
                            assestChoose.save();
                            intent = new Intent(context, QualityCheckMainActivity.class);
                        }
                    }else {
                        intent = new Intent(context, QualityCheckMainActivity.class);
                    }
                    context.startActivity(intent);
                }else if ("AppWyHome".equals(apply.getMenuId())) {
                    Intent intent;
                    // Uses the seed-or-choose flow for AppWyHome, ending at HomeJoinMainActivity
                    // with no extras.
                    List<AssestChoose> dates = DataSupport.where("type=?", "AppWyHome").find(AssestChoose.class);
                    if (dates == null || dates.size() ==0){
                        if (TextUtils.isEmpty(APPCache.user.getXqId())){
                            intent = new Intent(context, XqChooseActivity.class);
                            intent.putExtra("type", "AppWyHome");
                            intent.putExtra("order", "1");
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType("AppWyHome");
                            assestChoose.setXqId(APPCache.user.getXqId());
                            assestChoose.setXqName(APPCache.user.getXqName());
                            assestChoose.save();
                            intent = new Intent(context, HomeJoinMainActivity.class);
                        }
                    }else {
                        intent = new Intent(context, HomeJoinMainActivity.class);
                    }
                    context.startActivity(intent);
                }else if ("AppWyDailyInspection".equals(apply.getMenuId())) {
                    // 日常巡检
                    Intent intent;
                    // Uses the seed-or-choose flow, ending at DayCheckMainActivity with no extras.
                    List<AssestChoose> dates = DataSupport.where("type=?", "AppWyDailyInspection").find(AssestChoose.class);
                    if (dates == null || dates.size() ==0){
                        if (TextUtils.isEmpty(APPCache.user.getXqId())){
                            intent = new Intent(context, XqChooseActivity.class);
                            intent.putExtra("type", "AppWyDailyInspection");
                            intent.putExtra("order", "1");
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType("AppWyDailyInspection");
                            assestChoose.setXqId(APPCache.user.getXqId());
                            assestChoose.setXqName(APPCache.user.getXqName());
                            assestChoose.save();
                            intent = new Intent(context, DayCheckMainActivity.class);
                        }
                    }else {
                        intent = new Intent(context, DayCheckMainActivity.class);
                    }
                    context.startActivity(intent);
                }else if ("AppWyCustNotify".equals(apply.getMenuId())) {
                    // 客户通知
                    Intent intent;
                    List<AssestChoose> dates = DataSupport.where("type=?", "AppWyCustNotify").find(AssestChoose.class);
                    if (dates == null || dates.size() ==0){
                        if (TextUtils.isEmpty(APPCache.user.getXqId())){
                            intent = new Intent(context, XqChooseActivity.class);
                            intent.putExtra("type", "AppWyCustNotify");
                            // This is the only chooser launch that passes order "2" rather than
                            // "1"; the rest of the flow matches the branches around it.
                            intent.putExtra("order", "2");
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType("AppWyCustNotify");
                            assestChoose.setXqId(APPCache.user.getXqId());
                            assestChoose.setXqName(APPCache.user.getXqName());
                            assestChoose.save();
                            intent = new Intent(context, CustomNotifyMainActivity.class);
                        }
                    }else {
                        intent = new Intent(context, CustomNotifyMainActivity.class);
                    }
                    context.startActivity(intent);
                }else if ("AppWyMeterReading".equals(apply.getMenuId())) {
                    // 抄表结果
                    Intent intent;
                    // Uses the seed-or-choose flow, ending at ReportFormsHomeActivity with no
                    // extras.
                    List<AssestChoose> dates = DataSupport.where("type=?", "AppWyMeterReading").find(AssestChoose.class);
                    if (dates == null || dates.size() ==0){
                        if (TextUtils.isEmpty(APPCache.user.getXqId())){
                            intent = new Intent(context, XqChooseActivity.class);
                            intent.putExtra("type", "AppWyMeterReading");
                            intent.putExtra("order", "1");
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType("AppWyMeterReading");
                            assestChoose.setXqId(APPCache.user.getXqId());
                            assestChoose.setXqName(APPCache.user.getXqName());
                            assestChoose.save();
                            intent = new Intent(context, ReportFormsHomeActivity.class);
                        }
                    }else {
                            intent = new Intent(context, ReportFormsHomeActivity.class);
                    }
                    context.startActivity(intent);
                }
                else if ("AppWyReportXqIncome".equals(apply.getMenuId())) {
                    // 项目收入统计
                    Intent intent = new Intent(context, XqIncomeTimeActivtiy.class);
                    // The report screens below receive a fixed title string rather than the menu
                    // display name that the notify and approve branches forward.
                    intent.putExtra("title","项目收入统计");
                    context.startActivity(intent);
                }
                else if ("AppWyReportWyFeeRate".equals(apply.getMenuId())) {
                    // 物管费收费统计
                    Intent intent = new Intent(context, WyChargeCountActivity.class);
                    // Uses the same pattern as the income report: a fixed title extra and no
                    // stored-row check.
                    intent.putExtra("title","物管费收费统计");
                    context.startActivity(intent);
                }
                else if ("AppWyReportNoRecByYear".equals(apply.getMenuId())) {
                    // 项目欠收分析
                    Intent intent = new Intent(context, XqArrearageMainActivity.class);
                    // Uses a fixed title and no stored-row check, like the two report branches
                    // above.
                    intent.putExtra("title","项目欠收分析");
                    context.startActivity(intent);
                }else if ("AppWyExam".equals(apply.getMenuId())) {
                    // 考试
                    Intent intent = new Intent(context, ExamMainActivity.class);
                    // This is the last branch; a menu id that reaches past it matches nothing and
                    // the click ends without starting any screen.
                    context.startActivity(intent);
                }
            }
        });
    }


    /**
     * Holds the three child views of one row and is stored in that row's tag, so getView can
     * rebind a recycled row without lookups.
     */
    class ViewHolder{
        private ImageView iv_apply_img;
        private TextView tv_apply_name;
        /**
         * Pending-count badge; getView sets its visibility on every bind and its text only when a
         * count is present.
         */
        private TextView tv_dot;
    }
}
