/*
 * Checks AddOutWorkActivity, the field-work application form. A test fills in the start and end
 * times through the date-and-time dialog, types a reason, optionally picks a photo and taps OK.
 * Photos are uploaded first on a thread declared inside the activity. The submit request then
 * carries the times, the trimmed reason and the uploaded URLs. When the server answers -1 with
 * otherMsg "10001", the screen opens the approver chooser and resends the same request with the
 * chosen approver.
 */
package com.quanotra.property.outwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.outwork.AddOutWorkActivity;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.PickedPhoto;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.StubServer;

/** Applying for field work: start and end time, reason, photos; submit (with an approver when asked). */
@RunWith(RobolectricTestRunner.class)
public class AddOutWorkActivityTest {
    /**
     * Submit path, used both for the first request and for the resend with an approver.
     */
    private static final String SUBMIT = "/rest/wy/clock/leave/waiChu";

    /**
     * Sets up the stub backend around every test so request counts and uploads start empty.
     */
    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Started as OutWorkMainActivity's add icon (or the day's clock details) starts it: no extras. */
    private static AddOutWorkActivity open() {
        // Built with no intent extras, as the form needs none to open.
        return Robolectric.buildActivity(AddOutWorkActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of the view tree, including v itself, for the first view of the given
     * type; returns null if none is found.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the time row and sets the date-and-time dialog to the given moment. */
    private static void pickTime(Activity a, int rowId, int year, int month, int day, int hour, int minute) {
        // Tapping the row opens the date-and-time dialog, which is then taken as the latest alert
        // dialog.
        a.findViewById(rowId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View content = dialog.getWindow().getDecorView();
        // DatePicker months start at 0, so month 5 becomes 4, which is May.
        find(content, DatePicker.class).updateDate(year, month - 1, day);
        TimePicker time = find(content, TimePicker.class);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the row's text is updated after the positive button.
        ShadowLooper.idleMainLooper();
    }

    private static void fill(Activity a, String reason) {
        // Start 09:00 and end 12:30 on the same day, so the end is later and the time checks pass.
        pickTime(a, R.id.ll_start_time, 2024, 5, 6, 9, 0);
        pickTime(a, R.id.ll_end_time, 2024, 5, 6, 12, 30);
        ((EditText) a.findViewById(R.id.et_reason)).setText(reason);
    }

    /**
     * Returns the body of the PUT whose path ends with path, or null when no such upload was
     * recorded.
     */
    private static byte[] uploaded(String path) {
        for (StubServer.Request r : Backend.server().requests()) {
            if ("PUT".equals(r.method) && r.path.endsWith(path)) return r.body;
        }
        return null;
    }

    /** Lays the screen out, taps submit, lets the upload thread finish and the replies arrive. */
    private static void submit(Activity activity) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_ok).performClick();
        // Waits for threads whose class is declared inside the activity, where the upload runs,
        // before idling the backend.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getEnclosingClass() == activity.getClass()) t.join(10_000);
        }
        Backend.idle();
    }

    @Test
    public void submitsTimesReasonAndUploadedPhoto() throws Exception {
        AddOutWorkActivity activity = open();
        // The reason has spaces at both ends; it is sent trimmed.
        fill(activity, " 去物业公司开会 ");
        // Picked times are shown as "yyyy-MM-dd HH:mm", the same text that is sent.
        assertEquals("2024-05-06 09:00", text(activity, R.id.tv_start_time));
        assertEquals("2024-05-06 12:30", text(activity, R.id.tv_end_time));
        String photo = PickedPhoto.jpeg("out.jpg");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, photo);
        Backend.answerOk(SUBMIT, null);

        submit(activity);

        JsonObject sent = Backend.lastJson(SUBMIT);
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("2024-05-06 09:00", sent.get("beginTime").getAsString());
        assertEquals("2024-05-06 12:30", sent.get("endTime").getAsString());
        assertEquals("去物业公司开会", sent.get("reason").getAsString());
        // No approver fields are sent until the server asks for one.
        assertTrue(!sent.has("approveUser"));
        String url = new URL(sent.getAsJsonArray("picUrlList").get(0).getAsString()).getPath();
        // Work photos are stored under /upload/work/, and the PUT body must equal the picked file.
        assertTrue(url, url.startsWith("/upload/work/"));
        assertArrayEquals(Files.readAllBytes(Paths.get(photo)), uploaded(url));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotSent() throws Exception {
        AddOutWorkActivity activity = open();
        fill(activity, "去物业公司开会");
        String photo = PickedPhoto.jpeg("gone.jpg");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, photo);
        // Deleting the picked file makes its upload fail, so the submit request must never be
        // sent.
        Files.delete(Paths.get(photo));
        Backend.answerOk(SUBMIT, null);

        submit(activity);

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
        // After the failed upload the screen's dataList still holds the "000000" entry.
        assertTrue(activity.dataList.contains("000000"));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void whenTheServerAsksForAnApproverOneIsChosenAndTheRequestSentAgain() throws Exception {
        AddOutWorkActivity activity = open();
        fill(activity, "去物业公司开会");
        // resultCode -1 with otherMsg "10001" is the case that asks for an approver instead of
        // failing.
        Backend.answer(SUBMIT, "{\"resultCode\":-1,\"resultMsg\":\"请选择审批人\",\"otherMsg\":\"10001\"}");

        submit(activity);

        assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ApproveStaffChooseActivity.class.getName(), choose.intent.getComponent().getClassName());
        // The chooser is started for a result with request code 5000, which routes the picked
        // staff back to the resend.
        assertEquals(5000, choose.requestCode);
        Staff boss = new Staff();
        boss.setStaffId("s9");
        boss.setStaffName("王经理");
        Bundle picked = new Bundle();
        // The chooser's answer is a Staff stored as a Serializable under "choose_staff".
        picked.putSerializable("choose_staff", boss);
        Backend.answerOk(SUBMIT, null);

        // A RESULT_OK from the chooser triggers the resend at once, with no new tap.
        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().putExtras(picked));
        Backend.idle();

        // The second request repeats the form data and adds approveUser and approveUserName from
        // the chosen staff.
        assertEquals(2, Backend.requests(SUBMIT).size());
        JsonObject sent = Backend.lastJson(SUBMIT);
        assertEquals("s9", sent.get("approveUser").getAsString());
        assertEquals("王经理", sent.get("approveUserName").getAsString());
        assertEquals("2024-05-06 09:00", sent.get("beginTime").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void timesInOrderAndAReasonAreRequired() throws Exception {
        AddOutWorkActivity activity = open();

        // The checks fire in a fixed order: start time, end time, end after start, then reason;
        // each submit stops at the first check that fails.
        submit(activity);
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());

        pickTime(activity, R.id.ll_start_time, 2024, 5, 6, 9, 0);
        submit(activity);
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());

        // An end equal to the start, 09:00 to 09:00, is refused, so the end must be strictly
        // later.
        pickTime(activity, R.id.ll_end_time, 2024, 5, 6, 9, 0);
        submit(activity);
        assertEquals("结束时间需大于开始时间", ShadowToast.getTextOfLatestToast());

        // An end before the start, 08:00 against 09:00, gives the same message.
        pickTime(activity, R.id.ll_end_time, 2024, 5, 6, 8, 0);
        submit(activity);
        assertEquals("结束时间需大于开始时间", ShadowToast.getTextOfLatestToast());

        pickTime(activity, R.id.ll_end_time, 2024, 5, 6, 10, 0);
        submit(activity);
        assertEquals("请输入申请理由", ShadowToast.getTextOfLatestToast());
        // None of the refused submits reached the server.
        assertTrue(Backend.requests(SUBMIT).isEmpty());
    }

    @Test
    public void aRefusedRequestShowsTheServerMessageAndStays() throws Exception {
        AddOutWorkActivity activity = open();
        fill(activity, "去物业公司开会");
        // resultCode 0 shows resultMsg, leaves the form open and starts no screen.
        Backend.answer(SUBMIT, Backend.envelope(0, "时间与请假冲突", null, null));

        submit(activity);

        assertEquals("时间与请假冲突", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }
}
