/*
 * Robolectric tests for making a work plan and its events against the stub backend: each test
 * signs in, opens a screen with a start intent, drives its pickers, staff chooser and date dialogs
 * through the shared helpers, then either checks the JSON sent to the submit path or checks that a
 * validation toast appeared and no request went out. Answers for the org list are set in setUp,
 * and each test answers the submit path itself when it needs a reply.
 */
package com.quanotra.property.workplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.workplan.AddPlanEventActivity;
import com.quanotra.property.activity.workplan.AddWorkPlanActivity;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.framework.popupselect.NumberPickerView;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** New and edited plans (AddWorkPlanActivity), their events and notes (AddPlanEventActivity). */
@RunWith(RobolectricTestRunner.class)
public class AddWorkPlanActivityTest {

    /**
     * Plans and standalone notes both go to this path, so one constant serves every test.
     */
    private static final String SUBMIT = "/rest/oa/workPlan/submitWorkPlan";

    /**
     * Starts the stub server before each test and forgets its answers and requests afterwards.
     */
    @Rule
    public final TestRule backend = Backend.rule();

    @Before
    public void setUp() {
        // A signed-in user is saved first so the screens have a token for their requests.
        MainFrame.signIn("t1");
        // Two departments, o1 "A" and o2 "B"; the quote swap lets the JSON be written without
        // escapes, and picking index 1 later yields o2.
        Backend.answer("/rest/oa/workPlan/getPlanOrgList",
                "{'resultCode':1,'resultList':[{'key':'o1','value':'A'},{'key':'o2','value':'B'}]}".replace('\'', '"'));
    }

    /**
     * setClass points the given intent at the screen; the idle lets its start-up replies arrive
     * before the test touches it.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void select(Activity a, int id, int index) {
        a.findViewById(id).performClick();
        // The picker lives in the latest popup window; its value is set and the popup closed
        // through its item_popupwindows_cancel button, after which the tests expect the chosen
        // entry on the screen.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPickerView) pop.findViewById(R.id.city)).setValue(index);
        pop.findViewById(R.id.item_popupwindows_cancel).performClick();
    }

    private static void person(Activity a, int id, String staffId) {
        a.findViewById(id).performClick();
        // The click must have started the staff chooser; its result is faked with a Staff under
        // "choose_staff".
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(ApproveStaffChooseActivity.class.getName(), chooser.getComponent().getClassName());
        Staff s = new Staff();
        s.setStaffId(staffId);
        s.setStaffName("Mr " + staffId);
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("choose_staff", s));
    }

    private static void day(Activity a, int id, int dayOfMay) {
        a.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 4 is May: dayOfMay 6 gives 2024-05-06.
        dialog.getDatePicker().updateDate(2024, 4, dayOfMay);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's callback and any request it triggers finish.
        Backend.idle();
    }

    /** An event: name, type 重点工作, person s3, 2024-05-06 to 2024-05-10, goal. */
    private static void fill(Activity a) {
        ((TextView) a.findViewById(R.id.edt_plan_name)).setText("Lifts");
        // Index 0 of the work types is sent as itemType "import".
        select(a, R.id.tv_work_type, 0);
        person(a, R.id.tv_person_liable, "s3");
        day(a, R.id.tv_start_time, 6);
        day(a, R.id.tv_end_time, 10);
        ((TextView) a.findViewById(R.id.edt_plan_order)).setText("All three");
    }

    @Test
    public void aDepartmentsMonthPlanIsSentWithItsPeopleAndEvent() {
        Backend.answer(SUBMIT, "{\"resultCode\":1}");
        AddWorkPlanActivity activity = open(AddWorkPlanActivity.class, new Intent().putExtra("planType", "M"));
        assertEquals("月计划", text(activity, R.id.id_title_center));
        select(activity, R.id.tv_plan_belong, 0);
        select(activity, R.id.tv_belong_department, 1);
        // The period dialog is accepted as it opens, which the planYmw check shows is the current
        // month.
        activity.findViewById(R.id.tv_plan_period).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.idle();
        person(activity, R.id.tv_approve_person, "s1");
        person(activity, R.id.iv_add_person, "s2");
        // Choosing s2 a second time is rejected with a toast and leaves one entry in the list.
        person(activity, R.id.iv_add_person, "s2");
        assertEquals("该人员已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.ll_copy_person_list)).getChildCount());

        // This button opens the event screen with type "addEvent" rather than sending anything.
        activity.findViewById(R.id.btn_submit).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        AddPlanEventActivity event = open(AddPlanEventActivity.class, add);
        assertEquals("addEvent", add.getStringExtra("type"));
        fill(event);
        event.findViewById(R.id.btn_ok).performClick();
        // The event screen's result intent is handed back to the plan screen as if it had
        // returned.
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, shadowOf(event).getResultIntent());
        // The title's right button sends the plan.
        activity.findViewById(R.id.id_title_ringht).performClick();
        Backend.idle();

        JsonObject sent = Backend.lastJson(SUBMIT);
        JsonObject args = sent.getAsJsonObject("simpleArgs");
        assertEquals("org", args.get("planBelong").getAsString());
        assertEquals("o2", args.get("planOrg").getAsString());
        assertEquals("M", args.get("planType").getAsString());
        // Compared against today's month so the test holds on any date.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), args.get("planYmw").getAsString());
        assertEquals("s1", args.get("approvalStaff").getAsString());
        // s2 appears only once despite being chosen twice.
        assertEquals("s2", args.get("leaderStaffs").getAsString());
        JsonObject item = sent.getAsJsonArray("workItemList").get(0).getAsJsonObject();
        assertEquals("Lifts", item.get("itemName").getAsString());
        assertEquals("import", item.get("itemType").getAsString());
        assertEquals("s3", item.get("personId").getAsString());
        assertEquals("2024-05-06", item.get("itemSDate").getAsString());
        assertEquals("2024-05-10", item.get("itemEDate").getAsString());
        assertEquals("All three", item.get("itemContent").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aPlanWithoutItsBelongingIsNotSent() {
        AddWorkPlanActivity activity = open(AddWorkPlanActivity.class, new Intent().putExtra("planType", "D"));
        // No belonging was chosen, so validation stops here before any request.
        activity.findViewById(R.id.id_title_ringht).performClick();

        assertEquals("请选择计划归属", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
    }

    @Test
    public void aPlanWithoutAnApproverIsNotSent() {
        AddWorkPlanActivity activity = open(AddWorkPlanActivity.class, new Intent().putExtra("planType", "M"));
        select(activity, R.id.tv_plan_belong, 0);
        select(activity, R.id.tv_belong_department, 1);
        activity.findViewById(R.id.tv_plan_period).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.idle();

        activity.findViewById(R.id.id_title_ringht).performClick();

        // Belonging, department and period are set, so the approver check is the one that fails.
        assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
    }

    @Test
    public void anEditedPlanIsLoadedAndARefusalIsShown() {
        // planBelong "staff" shows as 个人, and planYmw "19" of a week plan shows as 第19周.
        Backend.answer("/rest/oa/workPlan/getWorkPlanInfo", ("{'resultCode':1,'resultEntity':{'planBelong':'staff',"
                + "'planType':'W','planYmw':'19','approvalList':[{'staffId':'s1'}],'workItemList':[]}}")
                .replace('\'', '"'));
        // key null leaves only {"resultCode":-1,"resultMsg":"already sent"}; the screen must toast
        // the message and stay open.
        Backend.answer(SUBMIT, Backend.envelope(-1, "already sent", null, null));
        AddWorkPlanActivity activity = open(AddWorkPlanActivity.class, new Intent()
                .putExtra("type", "edit").putExtra("planType", "W").putExtra("planId", "p1"));
        assertEquals("个人", text(activity, R.id.tv_plan_belong));
        assertEquals("第19周", text(activity, R.id.tv_plan_period));
        activity.findViewById(R.id.id_title_ringht).performClick();
        Backend.idle();

        JsonObject args = Backend.lastJson(SUBMIT).getAsJsonObject("simpleArgs");
        // An edited plan is sent with its planId and the loaded period.
        assertEquals("p1", args.get("planId").getAsString());
        assertEquals("19", args.get("planYmw").getAsString());
        assertEquals("already sent", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aNoteIsSentAsAPlanOfItsOwn() {
        Backend.answer(SUBMIT, "{\"resultCode\":1}");
        // A note is opened on its own, titled 便签, and submits straight to the plan path with
        // planType "Note".
        AddPlanEventActivity activity = open(AddPlanEventActivity.class, new Intent().putExtra("type", "addNote"));
        assertEquals("便签", text(activity, R.id.id_title_center));
        fill(activity);
        activity.findViewById(R.id.btn_ok).performClick();
        Backend.idle();

        JsonObject sent = Backend.lastJson(SUBMIT);
        assertEquals("Note", sent.getAsJsonObject("simpleArgs").get("planType").getAsString());
        assertEquals("s3", sent.getAsJsonArray("workItemList").get(0).getAsJsonObject().get("personId").getAsString());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anEventWithoutNameOrEndingBeforeItStartsIsRefused() {
        AddPlanEventActivity activity = open(AddPlanEventActivity.class, new Intent().putExtra("type", "addEvent"));
        // With nothing filled in, the name check fires first.
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入计划事项名称", ShadowToast.getTextOfLatestToast());

        fill(activity);
        // Moving the end to May 5 puts it before the May 6 start, so the order check refuses it.
        day(activity, R.id.tv_end_time, 5);
        activity.findViewById(R.id.btn_ok).performClick();

        assertEquals("结束时间不得小于开始时间", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
