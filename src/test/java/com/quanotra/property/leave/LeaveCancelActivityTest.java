/*
 * Drives the leave-cancelling screen under Robolectric against a scripted backend. Each test opens
 * the screen for approved leave Q7, which runs from 2024-05-06 09:00 to 2024-05-08 18:00 for 3
 * days. It then edits the form, taps submit, and checks the JSON sent, the toast, and whether the
 * screen finishes. Every answer is registered before the step that triggers its request, since the
 * load runs during setup() and the post runs during the submit tap. The cases are the happy path,
 * a failed photo upload, validation messages, the limits on days and type, the approver round
 * trip, a refusal and an expired token.
 */
package com.quanotra.property.leave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.leave.LeaveCancelActivity;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.PickedPhoto;
import com.quanotra.property.testutil.Uploads;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LeaveCancelActivityTest {
    /**
     * Load endpoint; its request carries the leave id and query type under simpleArgs.
     */
    private static final String INFO = "/rest/wy/clock/leave/getLeaveInfo";
    /**
     * Cancel endpoint; the tests read its fields from the top level of the sent body, not from
     * simpleArgs.
     */
    private static final String SUBMIT = "/rest/wy/clock/leave/cancleLeave";
    /**
     * Already-attached photo, expected back unchanged in picUrlList when the form is submitted.
     */
    private static final String OLD_PHOTO = "http://property.oss.example/upload/pub/old.jpg";

    @Rule
    public final TestRule backend = Backend.rule();

    /**
     * Runs before each test so that every request carries token t1.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    /** The approved leave: three days of 事假, one photo. */
    private static JsonObject leave() {
        // Gson's JsonParser is lenient, so the single-quoted keys and strings here parse as
        // ordinary JSON.
        return JsonParser.parseString("{'qjId':'Q7','qjReason':'回老家',"
                + "'picUrlList':['" + OLD_PHOTO + "'],"
                + "'qjDetailList':[{'qjType':'1','qjTypeName':'事假','qjBeginDate':'2024-05-06 09:00',"
                + "'qjEndDate':'2024-05-08 18:00','qjDays':'3'}]}").getAsJsonObject();
    }

    /** Opened from the leave's approval details ("销假"): order 1, qjId, bizEntityId. */
    private static LeaveCancelActivity open() {
        // Both answers are set before the activity is built, because setup() starts the leave load
        // and the dictionary lookup, which gets an empty list.
        Backend.answerOk(INFO, leave());
        Backend.answerOkList("/rest/wy/pub/getDictItemList", Arrays.asList());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaveCancelActivity.class)
                .putExtra("order", 1).putExtra("qjId", "Q7").putExtra("bizEntityId", "B7");
        // setup() takes the activity through create, start and resume; idle() then delivers the
        // scripted answers that fill the form.
        LeaveCancelActivity a = Robolectric.buildActivity(LeaveCancelActivity.class, intent).setup().get();
        Backend.idle();
        return a;
    }

    private static View row(Activity a) {
        // Asks the adapter for row 0 with no view to reuse, so the single detail row can be read
        // and edited without laying out the list.
        ListView list = a.findViewById(R.id.lv_leave_item);
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void days(Activity a, String days) {
        ((EditText) row(a).findViewById(R.id.et_leave_day_num)).setText(days);
    }

    private static void submit(Activity a) {
        Uploads.tap(a.findViewById(R.id.btn_submit));
    }

    @Test
    public void shortenedLeaveIsSubmittedForCancelling() {
        LeaveCancelActivity a = open();
        // The screen asks for leave Q7 with query type QJ.
        JsonObject asked = Backend.lastJson(INFO).getAsJsonObject("simpleArgs");
        assertEquals("Q7", asked.get("qjId").getAsString());
        assertEquals("QJ", asked.get("queryType").getAsString());
        assertEquals("销假", ((TextView) a.findViewById(R.id.id_title_center)).getText().toString());
        assertEquals("回老家", ((EditText) a.findViewById(R.id.et_reason)).getText().toString());
        assertEquals("事假", text(row(a), R.id.tv_leave_type));
        assertEquals("2024-05-08 18:00", text(row(a), R.id.tv_end_time));
        // The add-leave control is hidden on this screen, so only the loaded detail row can be
        // changed.
        assertEquals(View.GONE, a.findViewById(R.id.tv_add_leave).getVisibility());

        row(a).findViewById(R.id.tv_end_time).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ViewGroup pickers = (ViewGroup) shadowOf(dialog).getView();
        // The picker opens on the current end date, day 8 of 2024-05-08.
        assertEquals(8, ((DatePicker) pickers.getChildAt(0)).getDayOfMonth());
        ((DatePicker) pickers.getChildAt(0)).updateDate(2024, 4, 7);
        ((TimePicker) pickers.getChildAt(1)).setHour(12);
        // DatePicker months count from zero, so updateDate(2024, 4, 7) is 7 May 2024; with hour 12
        // the confirmed end becomes 2024-05-07 12:00, as checked in the sent detail below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's confirm callback finish before the days are
        // typed.
        shadowOf(Looper.getMainLooper()).idle();
        // 1.5 days is below the original 3, so the days check passes.
        days(a, "1.5");
        Backend.answerOk(SUBMIT, null);
        submit(a);

        JsonObject sent = Backend.lastJson(SUBMIT);
        assertEquals("Q7", sent.get("qjId").getAsString());
        assertEquals("B7", sent.get("bizEntityId").getAsString());
        // The post uses optionType ADD; reason, type and begin date are carried over from the
        // loaded leave.
        assertEquals("ADD", sent.get("optionType").getAsString());
        assertEquals("回老家", sent.get("qjReason").getAsString());
        JsonObject detail = sent.getAsJsonArray("qjDetailList").get(0).getAsJsonObject();
        assertEquals("1", detail.get("qjType").getAsString());
        assertEquals("2024-05-06 09:00", detail.get("qjBeginDate").getAsString());
        assertEquals("2024-05-07 12:00", detail.get("qjEndDate").getAsString());
        assertEquals("1.5", detail.get("qjDays").getAsString());
        assertEquals(OLD_PHOTO, sent.getAsJsonArray("picUrlList").get(0).getAsString());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // On success the screen hands RESULT_OK to its caller and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotSent() {
        LeaveCancelActivity a = open();
        String photo = PickedPhoto.jpeg("gone.jpg");
        // A new photo is picked at grid position dataList.size() - 1, next to the old URL; its
        // file is deleted next, so its upload fails on submit.
        PickedPhoto.pick(a, (GridView) a.findViewById(R.id.gv_imagelist), a.dataList.size() - 1, OLD_PHOTO, photo);
        assertTrue(new File(photo).delete());
        Backend.answerOk(SUBMIT, null);
        submit(a);

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        // A failed upload stops the submit: no cancel request goes out and the screen stays open.
        assertTrue(Backend.requests(SUBMIT).isEmpty());
        assertTrue(a.dataList.contains("000000"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void missingReasonOrDaysGetTheirMessages() {
        LeaveCancelActivity a = open();
        ((EditText) a.findViewById(R.id.et_reason)).setText(" ");
        // A reason of a single space is refused in the same way as an empty one.
        submit(a);
        assertEquals("请输入申请理由", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_reason)).setText("提前返岗");
        // With the reason filled in, an empty day count is the next check to fail.
        days(a, "");
        submit(a);
        assertEquals("请填写请假天数", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
    }

    @Test
    public void cancellingCannotAddDaysOrChangeTheType() {
        LeaveCancelActivity a = open();
        // Tapping the type cell only shows a toast, so the type stays as loaded.
        row(a).findViewById(R.id.tv_leave_type).performClick();
        assertEquals("销假不能改变请假类型", ShadowToast.getTextOfLatestToast());
        // 3.5 exceeds the original 3 days, so submit is refused before any request.
        days(a, "3.5");
        submit(a);
        assertEquals("请假天数不能比原来多", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
    }

    @Test
    public void serverAskingForAnApproverGetsOneAndResubmits() {
        LeaveCancelActivity a = open();
        // An answer of -1 with otherMsg 10001 makes the screen show the message and start the
        // approver chooser instead of finishing.
        Backend.answer(SUBMIT, "{\"resultCode\":-1,\"resultMsg\":\"请选择审批人\",\"otherMsg\":\"10001\"}");
        submit(a);
        assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(ApproveStaffChooseActivity.class.getName(), chooser.getComponent().getClassName());

        Backend.answerOk(SUBMIT, null);
        Bundle b = new Bundle();
        b.putSerializable("choose_staff", new Staff("A1", "周经理"));
        // Returning a chosen staff member resubmits at once, and the second post carries that
        // staff's id and name.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtras(b));
        Backend.idle();
        // Two posts are expected: the refused one and the resubmission.
        assertEquals(2, Backend.requests(SUBMIT).size());
        assertEquals("A1", Backend.lastJson(SUBMIT).get("approveUser").getAsString());
        assertEquals("周经理", Backend.lastJson(SUBMIT).get("approveUserName").getAsString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusedCancellationShowsTheServerMessageAndStays() {
        LeaveCancelActivity a = open();
        // A refusal with code 0 shows the server's message and leaves the form open.
        Backend.answer(SUBMIT, Backend.envelope(0, "该请假已销假", null, null));
        submit(a);
        assertEquals("该请假已销假", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void expiredTokenWhileLoadingClosesTheScreen() {
        // The load is answered with code -3; the screen then broadcasts ACTION_LINKLIST and
        // finishes.
        Backend.answer(INFO, Backend.envelope(-3, "token失效", null, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaveCancelActivity.class)
                .putExtra("order", 1).putExtra("qjId", "Q7").putExtra("bizEntityId", "B7");
        // The screen is built here rather than through open(), so that the failing INFO answer
        // stays in place.
        LeaveCancelActivity a = Robolectric.buildActivity(LeaveCancelActivity.class, intent).setup().get();
        Backend.idle();
        assertEquals("ACTION_LINKLIST", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(a.isFinishing());
    }
}
