/*
 * Robolectric tests that drive the work-plan detail screens against answers given to Backend for
 * each REST path, and check both what the screens show and the simpleArgs they send. Each test
 * signs in as t1, then opens a screen through open(), which builds it from an Intent and lets
 * Backend go idle so its load request has finished before any view is read. next() walks from one
 * screen to the one it started, the way a user taps through them. Results between screens are fed
 * back by hand with receiveResult to check how the parent screen reacts.
 */
package com.quanotra.property.workplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.workplan.ApprovePlanActivity;
import com.quanotra.property.activity.workplan.EditProgressActivity;
import com.quanotra.property.activity.workplan.InputPlanResultActivity;
import com.quanotra.property.activity.workplan.PlanDetailsActivity;
import com.quanotra.property.activity.workplan.WorkEventDetailsActivity;
import com.quanotra.property.activity.workplan.WorkPlanDetailsActivity;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;
import com.quanotra.property.testutil.PickedPhoto;
import com.quanotra.property.testutil.Uploads;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Plan and event details, and the summary, approval and progress screens they open (with their Intent). */
@RunWith(RobolectricTestRunner.class)
public class WorkPlanDetailsActivityTest {

    @Rule
    public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        // Runs before each test, so every screen here opens under the signed-in user t1.
        MainFrame.signIn("t1");
    }

    /**
     * Works both for Intents taken from getNextStartedActivity and for a bare new Intent().
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass points the Intent at the screen class itself. setup() then takes the activity
        // through create, start and resume.
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
        // Without this idle, the request the screen sends while starting would still be pending
        // when the caller reads its views.
        Backend.idle();
        return activity;
    }

    /**
     * Precondition: from has just started screen. Otherwise the Intent is null and this fails.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen, String path) {
        // getNextStartedActivity removes the Intent from the queue, so each started screen can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The resultCode 1 answer is registered before the screen opens, so the save request it
        // sends later gets a success reply.
        Backend.answer(path, "{\"resultCode\":1}");
        return open(screen, intent);
    }

    /**
     * status is put into the JSON as text: the tests use 3 for a plan that can be summed up and 2
     * for one still under review. type goes in as an Intent extra, either plan or approve.
     */
    private static WorkPlanDetailsActivity plan(String type, String status) {
        // Single quotes are swapped for double quotes so the JSON literal needs no escaping. None
        // of the values contain an apostrophe.
        Backend.answer("/rest/oa/workPlan/getWorkPlanInfo", ("{'resultCode':1,'resultEntity':{'planId':'p1',"
                + "'planBelong':'org','status':'" + status + "','approvalList':[{'staffName':'Zhao'}],"
                + "'leaderList':[{'staffName':'Qian'},{'staffName':'Sun'}],"
                + "'workItemList':[{'itemId':'e1','itemSDate':'2024-05-06','itemEDate':'2024-05-10'}]}}")
                .replace('\'', '"'));
        return open(WorkPlanDetailsActivity.class, new Intent().putExtra("itemId", "p1").putExtra("type", type));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * The screens wrap their request fields in a simpleArgs object, so the assertions compare
     * fields inside it.
     */
    private static JsonObject sent(String path) {
        return Backend.lastJson(path).getAsJsonObject("simpleArgs");
    }

    @Test
    public void aPlanShowsItsDetailsAndEventsAndIsSummedUp() {
        // Status 3 lets the summary button through, unlike status 2 in the next test.
        WorkPlanDetailsActivity activity = plan("plan", "3");
        assertEquals("p1", sent("/rest/oa/workPlan/getWorkPlanInfo").get("planId").getAsString());
        // The org value of planBelong is shown under a label of its own, not as the raw value.
        assertEquals("计划归属：部门", text(activity, R.id.tv_belong));
        assertEquals("审批人：Zhao", text(activity, R.id.tv_approve_person));
        // Both leaderList names appear in list order, joined by one space.
        assertEquals("抄送人：Qian Sun", text(activity, R.id.tv_copy_person));
        ListView events = activity.findViewById(R.id.lv_plan_list);
        // A fresh row from the adapter is passed as the clicked view, so the test does not rely on
        // the list having laid out children. The click must start the event screen with that row's
        // itemId.
        events.performItemClick(events.getAdapter().getView(0, null, events), 0, 0);
        assertEquals("e1", shadowOf(activity).getNextStartedActivity().getStringExtra("itemId"));

        activity.findViewById(R.id.tv_to_input).performClick();
        InputPlanResultActivity summary =
                next(activity, InputPlanResultActivity.class, "/rest/oa/workPlan/sumWorkPlan");
        // With both fields empty, saving must be refused with a toast before any request is sent.
        // The problem field is checked first.
        summary.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入存在问题", ShadowToast.getTextOfLatestToast());
        type(summary, R.id.edt_problem, "Q2");
        type(summary, R.id.edt_solution, "S2");
        summary.findViewById(R.id.btn_save).performClick();
        // Lets the save request and its reply finish before the sent body, the toast and the
        // result code are checked.
        Backend.idle();

        JsonObject args = sent("/rest/oa/workPlan/sumWorkPlan");
        assertEquals("p1", args.get("planId").getAsString());
        assertEquals("Q2", args.get("quesContent").getAsString());
        assertEquals("S2", args.get("printContent").getAsString());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // A successful save closes the summary with RESULT_OK, so the screen that opened it can
        // react.
        assertEquals(Activity.RESULT_OK, shadowOf(summary).getResultCode());
    }

    @Test
    public void aPlanStillUnderReviewCannotBeSummedUp() {
        // Status 2 blocks the summary: the tap gives a toast and starts no screen.
        WorkPlanDetailsActivity activity = plan("plan", "2");
        activity.findViewById(R.id.tv_to_input).performClick();

        assertEquals("计划还在审核", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theApproverApprovesAndTheDetailsCloseWithOk() {
        // Opened as approve, the same action view carries the review label and the suggestion view
        // is hidden.
        WorkPlanDetailsActivity activity = plan("approve", "2");
        assertEquals("审核", text(activity, R.id.tv_to_input));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_suggess).getVisibility());

        activity.findViewById(R.id.tv_to_input).performClick();
        ApprovePlanActivity approve = next(activity, ApprovePlanActivity.class, "/rest/oa/workPlan/approvalWorkPlan");
        approve.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入审批意见", ShadowToast.getTextOfLatestToast());
        type(approve, R.id.edt_approve_result, "OK");
        approve.findViewById(R.id.btn_ok).performClick();
        Backend.idle();

        assertEquals("p1", sent("/rest/oa/workPlan/approvalWorkPlan").get("planId").getAsString());
        assertEquals("OK", sent("/rest/oa/workPlan/approvalWorkPlan").get("approvalOpinion").getAsString());
        // The approval result is delivered by hand, because the two activities were built
        // separately and are not linked. The details screen must then finish with RESULT_OK
        // itself.
        shadowOf(activity).receiveResult(approve.getIntent(), Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anEventShowsItsDetailsAndItsProgressIsSavedWithAPhoto() {
        // executeRate is a fraction. Here 0.6 is shown as 60% and becomes progress 6 on the seek
        // bar, so one seek step is ten percent; progress 7 is later sent back as 0.7.
        Backend.answer("/rest/oa/workPlan/getWorkItemInfo", ("{'resultCode':1,'resultEntity':{'itemName':'Lifts',"
                + "'executeRate':0.6,'personStaffName':'Wang','fjList':['http://i/a.jpg']}}").replace('\'', '"'));
        WorkEventDetailsActivity activity = open(WorkEventDetailsActivity.class, new Intent().putExtra("itemId", "e1"));
        assertEquals("e1", sent("/rest/oa/workPlan/getWorkItemInfo").get("itemId").getAsString());
        assertEquals("Lifts", text(activity, R.id.tv_title));
        assertEquals("责任人：Wang", text(activity, R.id.tv_response_person));
        assertEquals("已完成60%", text(activity, R.id.tv_finish_progress));

        activity.findViewById(R.id.btn_progress).performClick();
        EditProgressActivity edit = next(activity, EditProgressActivity.class, "/rest/oa/workPlan/finishWorkItem");
        SeekBar seek = edit.findViewById(R.id.seek_bar);
        assertEquals(6, seek.getProgress());
        // Progress 0 counts as no progress chosen and is refused with a toast.
        seek.setProgress(0);
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("请选择完成进度", ShadowToast.getTextOfLatestToast());
        seek.setProgress(7);
        edit.findViewById(R.id.tv_finish_time).performClick();
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 here means the fifth month. The date is then sent
        // as 2024-5-20, with no zero padding.
        day.getDatePicker().updateDate(2024, 4, 20);
        day.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        type(edit, R.id.edt_finish_details, "Two done");
        // Puts one JPEG into the first cell of the image grid. Uploads.tap presses save, and the
        // assertions after it expect the upload and the save to be complete, with no further idle.
        PickedPhoto.pick(edit, (GridView) edit.findViewById(R.id.gv_imagelist), 0, PickedPhoto.jpeg("p.jpg"));
        Uploads.tap(edit.findViewById(R.id.btn_save));

        JsonObject args = sent("/rest/oa/workPlan/finishWorkItem");
        assertEquals("e1", args.get("itemId").getAsString());
        assertEquals(0.7, args.get("executeRate").getAsDouble(), 1e-9);
        assertEquals("2024-5-20", args.get("finishDate").getAsString());
        assertEquals("Two done", args.get("finishInfo").getAsString());
        // fjList is read from the top level of the body, beside simpleArgs. It holds one entry for
        // the one picked photo.
        assertEquals(1, Backend.lastJson("/rest/oa/workPlan/finishWorkItem").getAsJsonArray("fjList").size());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // As in the approval test, the result is passed back by hand, and the event screen then
        // sets RESULT_OK too.
        shadowOf(activity).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void theBarePlanPageShowsItsTitleAndGoesBack() {
        // Nothing in the code opens PlanDetailsActivity: started directly, without extras.
        PlanDetailsActivity activity = open(PlanDetailsActivity.class, new Intent());
        // Opened with no extras, the page still shows its fixed title, and the left title button
        // finishes it.
        assertEquals("新增周计划", text(activity, R.id.id_title_center));
        activity.findViewById(R.id.id_title_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
