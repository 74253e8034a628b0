/*
 * Drives the main screen's third tab (index 2) under Robolectric against a scripted backend. setUp
 * signs in with token t1, and each test may script the menu endpoint before openTab; the menu
 * request happens within openTab, so any script must come first. The tests then check three
 * things: the groups and items the tab renders from the menu reply, the screen and string extras
 * each item starts, and how hiding an item in the editor shrinks the menu. A last test shows that
 * an expired-session reply ends in sign-out. shownMenu and items read the rendered views back
 * through the tab's own adapters, so they see what a user would see rather than the tab's data.
 */
package com.quanotra.property.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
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
import com.quanotra.property.activity.main.ApplyEditActivity;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.activity.main.PasswordLoginActivity;
import com.quanotra.property.activity.mobileform.ReportFormsHomeActivity;
import com.quanotra.property.activity.notify.CustomNotifyMainActivity;
import com.quanotra.property.activity.notify.OaNotifyMainActivity;
import com.quanotra.property.activity.pub.ChooseBuildingActivity;
import com.quanotra.property.activity.pub.XqChooseActivity;
import com.quanotra.property.activity.quality.QualityCheckMainActivity;
import com.quanotra.property.activity.renovation.RenovationMainActivity;
import com.quanotra.property.activity.service.ServiceMainActivity;
import com.quanotra.property.activity.task.TaskMainActivity;
import com.quanotra.property.activity.workplan.WorkPlanMainActivity;
import com.quanotra.property.entity.Apply;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The work tab: the menu the server allows, its entry screens, and editing it. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationFragmentTest {

    /**
     * Both the scripted answer and the recorded request are keyed by this path.
     */
    private static final String MENU = "/rest/wy/work/getMenuList";

    @Rule
    public final TestRule backend = Backend.rule();

    /**
     * Set by openTab; shownMenu and items read views from it, so openTab must run before either
     * helper.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Token t1 is what the first test expects to arrive as tokenId in the menu request.
        MainFrame.signIn("t1");
        MainFrame.answerQuietly();
    }

    /**
     * Any menu script must already be in place, because the menu request is made while the
     * activity starts and tab 2 is shown.
     */
    private void openTab() {
        main = MainFrame.start().get();
        MainFrame.showTab(main, 2);
    }

    /** Group name -> item names, as the tab shows them. */
    private Map<String, List<String>> shownMenu() {
        ExpandableListView list = main.findViewById(R.id.elv_apply);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        Map<String, List<String>> menu = new LinkedHashMap<>();
        // Group names are map keys, so two groups with the same name would collapse into one.
        // Items are kept in a List, so they are compared in their shown order.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> names = new ArrayList<>();
            for (View item : items(g)) {
                names.add(((TextView) item.findViewById(R.id.tv_apply_name)).getText().toString());
            }
            // Each group object is an Apply, and its menu name labels the group.
            menu.put(((Apply) adapter.getGroup(g)).getMenuName(), names);
        }
        return menu;
    }

    /** The item views of group g's grid, made by the tab's own adapters. */
    private List<View> items(int g) {
        ExpandableListView list = main.findViewById(R.id.elv_apply);
        // The grid is read as child 0 of group g. A null convertView makes the adapter inflate a
        // fresh view rather than reuse one.
        View grid = list.getExpandableListAdapter().getChildView(g, 0, true, null, list);
        GridView gv = grid.findViewById(R.id.gv_apply);
        List<View> views = new ArrayList<>();
        // Each call passes a null convertView, so every returned item view is a separate,
        // clickable instance.
        for (int i = 0; i < gv.getAdapter().getCount(); i++) {
            views.add(gv.getAdapter().getView(i, null, gv));
        }
        return views;
    }

    @Test
    public void theMenuShowsTheGroupsAndItemsTheServerAllows() {
        Backend.answerOkList(MENU, Arrays.asList("AppWyOaWork", "AppWyMyJob", "AppWyOaNotify", "AppWyCustService"));
        openTab();

        // The tab must send the signed-in token, and send it over https.
        assertEquals("t1", Backend.lastJson(MENU).get("tokenId").getAsString());
        assertEquals("https", Backend.lastRequest(MENU).scheme);
        Map<String, List<String>> expected = new LinkedHashMap<>();
        // items outside the server's list that the tab always shows: exam, plan and the xq-bound modules
        expected.put("OA工作", Arrays.asList("我的任务", "行政通知", "在线考试", "工作计划"));
        // AppWyCustService is in the allowed list, yet no customer-service item or group is
        // expected here.
        assertEquals(expected, shownMenu());
        // The right title button reads as the edit label once the menu has loaded.
        assertEquals("编辑", ((TextView) main.findViewById(R.id.tv_title_ringht)).getText().toString());
    }

    @Test
    public void eachItemOpensItsModulesEntryScreen() {
        // Every id the route table needs is allowed, so each routed item should appear.
        Backend.answerOkList(MENU, Arrays.asList("AppWyOaWork", "AppWyBusi", "AppWyReport",
                "AppWyMyJob", "AppWyOaNotify", "AppWyOaApprove", "AppWyHrApprove", "AppWyXqApprove",
                "AppWyIncident", "AppWyKnow", "AppWyCustService", "AppWyCustNotify", "AppWyOwnerInfo",
                "AppWyMeterReading", "AppWyFeeReceive", "AppWyReportXqIncome", "AppWyReportWyFeeRate",
                "AppWyReportNoRecByYear", "AppWyReportMeter", "AppWyReportService"));
        openTab();

        // item name -> entry screen and the extras ApplyItemAdapter gives it
        Map<String, Object[]> routes = new LinkedHashMap<>();
        routes.put("我的任务", new Object[] {TaskMainActivity.class});
        routes.put("行政通知", new Object[] {OaNotifyMainActivity.class, "title", "行政通知"});
        routes.put("行政审批", new Object[] {ApproveMainActivity.class, "bizKind", "BizOa", "title", "行政审批"});
        routes.put("人资审批", new Object[] {ApproveMainActivity.class, "bizKind", "BizHr", "title", "人资审批"});
        routes.put("项目审批", new Object[] {ApproveMainActivity.class, "bizKind", "BizProject", "title", "项目审批"});
        routes.put("紧急事件", new Object[] {ApproveMainActivity.class, "bizKind", "BizEvent", "title", "紧急事件"});
        routes.put("在线考试", new Object[] {ExamMainActivity.class});
        routes.put("知识库", new Object[] {KnowledgeActivity.class});
        routes.put("工作计划", new Object[] {WorkPlanMainActivity.class});
        routes.put("客户服务", new Object[] {ServiceMainActivity.class, "bizKind", "BizSr", "title", "客户服务"});
        routes.put("客户通知", new Object[] {CustomNotifyMainActivity.class});
        routes.put("业主查询", new Object[] {XqChooseActivity.class, "type", "AppWyOwnerInfo", "order", "1"});
        routes.put("日常巡检", new Object[] {DayCheckMainActivity.class});
        routes.put("设施设备", new Object[] {CheckMainActivity.class});
        routes.put("离线设备", new Object[] {CheckLocalMainActivity.class});
        routes.put("品质管理", new Object[] {QualityCheckMainActivity.class});
        routes.put("房产入伙", new Object[] {HomeJoinMainActivity.class});
        routes.put("装修管理", new Object[] {RenovationMainActivity.class});
        routes.put("移动抄表", new Object[] {ReportFormsHomeActivity.class});
        routes.put("移动收费", new Object[] {ChooseBuildingActivity.class, "order", "1"});
        routes.put("项目收入", new Object[] {XqIncomeTimeActivtiy.class, "title", "项目收入统计"});
        routes.put("物管费收费", new Object[] {WyChargeCountActivity.class, "title", "物管费收费统计"});
        routes.put("项目欠收", new Object[] {XqArrearageMainActivity.class, "title", "项目欠收分析"});
        routes.put("能源统计", new Object[] {MeterCountMainActivity.class});
        routes.put("服务统计", new Object[] {ServiceCountTimeActivtiy.class});

        // Names are recorded in click order. The final check compares them with the table's key
        // order, so the tab must show exactly these items in exactly this order.
        List<String> walked = new ArrayList<>();
        int groups = ((ExpandableListView) main.findViewById(R.id.elv_apply)).getExpandableListAdapter().getGroupCount();
        for (int g = 0; g < groups; g++) {
            for (View item : items(g)) {
                String name = ((TextView) item.findViewById(R.id.tv_apply_name)).getText().toString();
                Object[] route = routes.get(name);
                // An item that has no route fails here instead of being silently skipped.
                assertNotNull("no route expected for " + name, route);
                item.performClick();
                // getNextStartedActivity removes the intent it returns, so each click's intent is
                // read once, before the next click.
                Intent next = shadowOf(main).getNextStartedActivity();
                assertEquals(name, ((Class<?>) route[0]).getName(), next.getComponent().getClassName());
                // e walks the key/value pairs. For a route of length 5, e takes 1 and 3, checking
                // route[1] against route[2] and route[3] against route[4].
                for (int e = 1; e < route.length; e += 2) {
                    assertEquals(name + " " + route[e], route[e + 1], next.getStringExtra((String) route[e]));
                }
                // The entry screen is built from the very intent the click produced, then the
                // backend is idled so its startup requests finish before its window is checked.
                Activity entry = Robolectric.buildActivity((Class<? extends Activity>) route[0], next).setup().get();
                Backend.idle();
                assertNotNull(name, entry.getWindow().getDecorView());
                walked.add(name);
            }
        }
        // Comparing whole lists catches missing items as well as a wrong order.
        assertEquals(new ArrayList<>(routes.keySet()), walked);
    }

    @Test
    public void anItemHiddenInTheEditorLeavesTheMenu() {
        // No menu answer is scripted here, yet the OA group still shows three items.
        openTab();
        assertEquals(Arrays.asList("我的任务", "在线考试", "工作计划"), shownMenu().get("OA工作"));

        // The right title button opens the editor and passes along the menu ids currently allowed.
        main.findViewById(R.id.id_title_ringht).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(ApplyEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Arrays.asList("AppWyOaWork", "AppWyMyJob"), edit.getStringArrayListExtra("menuIdList"));

        ApplyEditActivity editor = Robolectric.buildActivity(ApplyEditActivity.class, edit).setup().get();
        ExpandableListView list = editor.findViewById(R.id.elv_apply_list);
        // In the editor, child 1 of group 0 is the exam item. Clicking it and then leaving through
        // the left title button is what removes it from the tab.
        View exam = list.getExpandableListAdapter().getChildView(0, 1, false, null, list);
        assertEquals("在线考试", ((TextView) exam.findViewById(R.id.tv_apply_name)).getText().toString());
        exam.performClick();
        editor.findViewById(R.id.id_title_left).performClick();
        // Idling lets the editor's save finish before the tab's menu is read again.
        Backend.idle();

        assertTrue(editor.isFinishing());
        assertEquals(Arrays.asList("我的任务", "工作计划"), shownMenu().get("OA工作"));
    }

    @Test
    public void anExpiredSessionWhileLoadingTheMenuSignsOut() {
        // Result code -3 is the expired-session reply. The tab must start password login and
        // delete the stored User row.
        Backend.answer(MENU, Backend.envelope(-3, "token expired", null, null));
        openTab();

        assertEquals(PasswordLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(DataSupport.findLast(User.class));
    }
}
