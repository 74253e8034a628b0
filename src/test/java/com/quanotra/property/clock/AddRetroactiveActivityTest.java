/*
 * Robolectric tests for the retroactive sign-in form. It collects a date, whether the missed punch
 * is in or out, a reason and photos, then uploads the photos and posts the request. The activity
 * can start with a ClockResult under clock, with no extras, or with bqId and bizEntityId, and the
 * tests check what each start shows and sends. Submitting runs an upload thread inside the
 * activity, so submit joins the activity's nested threads before Backend.idle delivers the
 * replies. Server replies decide the outcome: success sets RESULT_OK and finishes, a refusal shows
 * its message and stays, and a details reply with otherMsg 10001 asks for an approver and
 * resubmits.
 */
package com.quanotra.property.clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.clock.AddRetroactiveActivity;
import com.quanotra.property.entity.ClockResult;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;

import server.StubServer;

/** Retroactive sign-in: date, in or out, reason, photos; submit (and the approver the server may ask for). */
@RunWith(RobolectricTestRunner.class)
public class AddRetroactiveActivityTest {
    /**
     * Submit endpoint. The next two endpoints fetch a picked day's shift and punches, and an
     * existing request's details.
     */
    private static final String SUBMIT = "/rest/wy/clock/leave/buQian";
    private static final String DAY = "/rest/wy/clock/getAttendStaffInfo";
    private static final String DETAILS = "/rest/wy/clock/leave/getBuqianInfo";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Every test needs a saved user, because the sent body carries its token t1.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * Runs Backend.idle after setup, so any request made at start, such as the details fetch, is
     * answered before the test looks at the screen.
     */
    private static AddRetroactiveActivity open(Intent intent) {
        AddRetroactiveActivity activity = Robolectric.buildActivity(AddRetroactiveActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /** Started as ClockInfomationActivity starts it: the day's ClockResult under "clock". */
    private static Intent fromTheDay() {
        // A day whose punch-in is empty and whose punch-out is 18:02. The form is expected to show
        // the weekday, the 09:00 to 18:00 shift, and only the punch that exists.
        ClockResult day = new Gson().fromJson(("{'attendId':'a-506','attendDate':'2024-05-06','attendWeekDay':'周一',"
                + "'finalPunchinTime':'09:00','finalPunchoutTime':'18:00','punchinTime':'','punchoutTime':'18:02',"
                + "'punchinStatus':'3','punchoutStatus':'1'}").replace('\'', '"'), ClockResult.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("clock", day);
        return new Intent(RuntimeEnvironment.getApplication(), AddRetroactiveActivity.class).putExtras(bundle);
    }

    /** Started as RetroactiveListMainActivity's add icon starts it: no extras. */
    private static Intent fromTheList() {
        return new Intent(RuntimeEnvironment.getApplication(), AddRetroactiveActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the date dialog from the start-time row, sets the date and confirms, then idles so the
     * day lookup reply arrives. DatePicker months count from zero, so May 10 is set as month 4.
     */
    private static void pickDate(Activity a, LocalDate date) {
        a.findViewById(R.id.ll_start_time).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.getDatePicker().updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Backend.idle();
    }

    /**
     * Returns the body of the first PUT whose path ends with the given path, which is the photo
     * bytes the upload stored; returns null if there is none.
     */
    private static byte[] uploaded(String path) {
        for (StubServer.Request r : Backend.server().requests()) {
            if ("PUT".equals(r.method) && r.path.endsWith(path)) return r.body;
        }
        return null;
    }

    /** Lays the screen out, taps submit, lets the upload thread finish and the replies arrive. */
    private static void submit(Activity activity) throws InterruptedException {
        // Idles the main looper so the screen is laid out before the tap. After the tap it joins
        // each thread whose class is nested in the activity's class, for up to ten seconds each,
        // so the photo upload ends before the replies are delivered.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_submit).performClick();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getEnclosingClass() == activity.getClass()) t.join(10_000);
        }
        Backend.idle();
    }

    @Test
    public void aMissedPunchOfTheDayIsAppliedForWithReasonAndPhoto() throws Exception {
        AddRetroactiveActivity activity = open(fromTheDay());
        assertEquals("2024-05-06", text(activity, R.id.tv_tv_start_time));
        // The shift line is built from the ClockResult: weekday, shift times, then on a new line
        // the one punch record present.
        assertEquals("周一 班次 09:00至18:00\n打卡记录 18:02", text(activity, R.id.tv_time));
        ((EditText) activity.findViewById(R.id.et_reason)).setText(" 忘记打卡 ");
        ((RadioButton) activity.findViewById(R.id.rb_end_work)).setChecked(true);
        // The picked photo goes into grid slot 0.
        String photo = PickedPhoto.jpeg("retro.jpg");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, photo);
        Backend.answerOk(SUBMIT, null);

        submit(activity);

        JsonObject sent = Backend.lastJson(SUBMIT);
        // The submit is sent over https.
        assertEquals("https", Backend.lastRequest(SUBMIT).scheme);
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("2024-05-06", sent.get("bqDate").getAsString());
        // The reason is sent trimmed: the spaces typed around it are dropped.
        assertEquals("忘记打卡", sent.get("qjReason").getAsString());
        // Choosing the end-work button sends ClockOut; the date-picked test leaves it unchosen and
        // sends ClockIn.
        assertEquals("ClockOut", sent.get("bqType").getAsString());
        assertEquals("ADD", sent.get("optionType").getAsString());
        // A new request carries no approver and is marked ADD.
        assertTrue(!sent.has("approveUser"));
        String url = new URL(sent.getAsJsonArray("picUrlList").get(0).getAsString()).getPath();
        assertTrue(url, url.startsWith("/upload/pub/"));
        // The uploaded bytes must equal the file on disk, found through the path of the URL that
        // was sent.
        assertArrayEquals(Files.readAllBytes(Paths.get(photo)), uploaded(url));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotSent() throws Exception {
        AddRetroactiveActivity activity = open(fromTheDay());
        ((EditText) activity.findViewById(R.id.et_reason)).setText("忘记打卡");
        String photo = PickedPhoto.jpeg("gone.jpg");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, photo);
        // Deleting the file after picking it makes its upload fail. The test then expects no
        // submit, the entry 000000 still in the activity's dataList, and the form left open.
        Files.delete(Paths.get(photo));
        Backend.answerOk(SUBMIT, null);

        submit(activity);

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
        assertTrue(activity.dataList.contains("000000"));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aPickedDateShowsThatDaysShiftAndPunches() throws Exception {
        AddRetroactiveActivity activity = open(fromTheList());
        // Started from the list with no day, the shift line stays hidden until a date is picked.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_time).getVisibility());
        // The day reply has a punch-in at 08:58 but no punch-out, so this date still needs a
        // retroactive.
        Backend.answer(DAY, ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'attendWeekDay':'周五',"
                + "'finalPunchinTime':'09:00','finalPunchoutTime':'18:00','punchinTime':'08:58'}}").replace('\'', '"'));

        pickDate(activity, LocalDate.of(2024, 5, 10));

        assertEquals("2024-05-10", text(activity, R.id.tv_tv_start_time));
        assertEquals("2024-05-10", Backend.lastJson(DAY).getAsJsonObject("simpleArgs").get("attendDate").getAsString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_time).getVisibility());
        assertEquals("周五 班次 09:00至18:00\n打卡记录 08:58", text(activity, R.id.tv_time));

        ((EditText) activity.findViewById(R.id.et_reason)).setText("外出办事");
        Backend.answerOk(SUBMIT, null);
        submit(activity);
        // The picked date is what is sent, and with no photo picked the body has no picUrlList at
        // all.
        assertEquals("2024-05-10", Backend.lastJson(SUBMIT).get("bqDate").getAsString());
        assertEquals("ClockIn", Backend.lastJson(SUBMIT).get("bqType").getAsString());
        assertTrue("no photos, no list", !Backend.lastJson(SUBMIT).has("picUrlList"));
    }

    @Test
    public void aDayWithBothPunchesOrNoShiftNeedsNoRetroactive() {
        AddRetroactiveActivity activity = open(fromTheList());
        // With both punches present, a toast says no retroactive is needed and the shift line
        // stays hidden. An empty entity for the next date gives the no-attendance toast instead.
        Backend.answer(DAY, ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'finalPunchinTime':'09:00',"
                + "'finalPunchoutTime':'18:00','punchinTime':'08:58','punchoutTime':'18:01'}}").replace('\'', '"'));
        pickDate(activity, LocalDate.of(2024, 5, 10));
        assertEquals("该日期无需补签", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_time).getVisibility());

        Backend.answer(DAY, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":{}}");
        pickDate(activity, LocalDate.of(2024, 5, 11));
        assertEquals("该日期没有考勤记录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDateAndAReasonAreRequiredAndOnlyPastDaysCanBeApplied() throws Exception {
        AddRetroactiveActivity activity = open(fromTheList());

        // Submitting with no date gives the choose-date toast before anything else is checked.
        submit(activity);
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());

        Backend.answer(DAY, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":{}}");
        // Today is picked with an empty day reply. A missing reason is reported first; once a
        // reason is typed, the date itself is refused, since only past days can be applied for.
        pickDate(activity, LocalDate.now());
        submit(activity);
        assertEquals("请输入申请理由", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_reason)).setText("忘记打卡");
        submit(activity);
        assertEquals("选择时间不可补签", ShadowToast.getTextOfLatestToast());
        // None of the three refused attempts reached the server.
        assertTrue(Backend.requests(SUBMIT).isEmpty());
    }

    @Test
    public void aRefusedSubmitShowsTheServerMessageAndStays() throws Exception {
        AddRetroactiveActivity activity = open(fromTheDay());
        ((EditText) activity.findViewById(R.id.et_reason)).setText("忘记打卡");
        // Code 0 with a message: the activity shows the message and stays open.
        Backend.answer(SUBMIT, Backend.envelope(0, "本月补签次数已用完", null, null));

        submit(activity);

        assertEquals("本月补签次数已用完", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    /**
     * The approver step: the code asks for an approver when the details of an existing request
     * (started with "bqId", "bizEntityId", which no screen in the code puts) come back with 10001.
     */
    @Test
    public void anExistingRequestThatNeedsAnApproverAsksForOneAndResubmits() {
        // A details reply with resultCode -1 and otherMsg 10001. The activity is expected to show
        // its message and start ApproveStaffChooseActivity with request code 5000.
        Backend.answer(DETAILS, "{\"resultCode\":-1,\"resultMsg\":\"请选择审批人\",\"otherMsg\":\"10001\"}");
        // These two extras make the activity fetch the details of an existing request instead of
        // starting a new one.
        Intent intent = fromTheList().putExtra("bqId", "bq-3").putExtra("bizEntityId", "biz-3");

        AddRetroactiveActivity activity = open(intent);

        assertEquals("bq-3", Backend.lastJson(DETAILS).getAsJsonObject("simpleArgs").get("bqId").getAsString());
        assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ApproveStaffChooseActivity.class.getName(), choose.intent.getComponent().getClassName());
        assertEquals(5000, choose.requestCode);
        Staff boss = new Staff();
        boss.setStaffId("s9");
        boss.setStaffName("王经理");
        Bundle picked = new Bundle();
        picked.putSerializable("choose_staff", boss);
        Backend.answerOk(SUBMIT, null);

        // Returning the chosen Staff under choose_staff makes the activity resubmit with MODIFY,
        // the approver's id and name, and the original bqId and bizEntityId.
        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().putExtras(picked));
        Backend.idle();

        JsonObject sent = Backend.lastJson(SUBMIT);
        assertEquals("s9", sent.get("approveUser").getAsString());
        assertEquals("王经理", sent.get("approveUserName").getAsString());
        assertEquals("MODIFY", sent.get("optionType").getAsString());
        assertEquals("bq-3", sent.get("bqId").getAsString());
        assertEquals("biz-3", sent.get("bizEntityId").getAsString());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}
