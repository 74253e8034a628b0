/*
 * Robolectric tests of the screen where one waiting check item is scored and submitted. open()
 * builds the screen from the extras a waiting row carries. The tests then type a deduction, tick
 * the problem box, pick a responsible person from the staff picker's result, choose a deadline,
 * add a camera photo and tap submit. Submits that pass validation are judged by the JSON the
 * submit endpoint received and by the result code, toast and finishing state. Invalid submits must
 * leave that endpoint unasked. Each case first stores a signed-in user with token t1, which every
 * submit body must carry.
 */
package com.quanotra.property.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.quality.QualityCheckContentActivity;
import com.quanotra.property.activity.quality.QualityCheckInputActivity;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.CameraPhoto;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class QualityCheckInputActivityTest {
    private static final String SUBMIT = "/rest/qa/check/submit";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Opened as QualityCheckMainActivity opens a row waiting for its check. */
    private static QualityCheckInputActivity open(String overall) {
        // overall is the only extra the cases vary: "0" shows the full-description link and "1"
        // hides it. initScore 10 is the base every deduction is taken from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QualityCheckInputActivity.class);
        intent.putExtra("overall", overall);
        intent.putExtra("status", "1");
        intent.putExtra("itemInfo", "通道畅通");
        intent.putExtra("itemName", "消防通道");
        intent.putExtra("checkDate", "2024-05-01");
        intent.putExtra("initScore", "10");
        intent.putExtra("detailId", "d1");
        intent.putExtra("itemId", "i1");
        return Robolectric.buildActivity(QualityCheckInputActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void submit(Activity a) {
        // Callers read the submit request and toast right after this returns, so the tap helper is
        // relied on to complete any pending photo upload and the send first.
        Uploads.tap(a.findViewById(R.id.btn_ok));
    }

    private static void chooseStaff(QualityCheckInputActivity a) {
        // Drives the person picker as a user would: the click must start the staff-choosing screen
        // for a result. The Staff returned under "choose_staff" (id s7) is what a later submit
        // sends as personUser.
        a.findViewById(R.id.ll_person_choose1).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ApproveStaffChooseActivity.class.getName(), picker.getComponent().getClassName());
        Staff staff = new Staff();
        staff.setStaffId("s7");
        staff.setStaffName("张三");
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("choose_staff", staff));
    }

    @Test
    public void aPassedCheckIsSentWithItsRemarkAndPhoto() throws Exception {
        // Passing path: with the problem box left unticked, ifProblem goes out as "2" and no score
        // field is sent. finishDate is today's date in yyyy-MM-dd form rather than a chosen
        // deadline.
        Backend.answer(SUBMIT, Backend.envelope(1, "ok", null, null));
        QualityCheckInputActivity activity = open("1");
        assertEquals("消防通道", text(activity, R.id.tv_item_name));
        assertEquals("计划期限2024-05-01", text(activity, R.id.tv_plan_time));
        // Before any deduction, the final score equals the initial score of 10, shown as a double.
        assertEquals("最终得分10.0", text(activity, R.id.tv_get_score));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_reform).getVisibility());

        // One photo is taken, so imgList must carry exactly one uploaded URL.
        CameraPhoto.take(activity, (GridView) activity.findViewById(R.id.gv_imagelist));
        ((EditText) activity.findViewById(R.id.edt_remark)).setText("良好");
        submit(activity);

        JsonObject sent = Backend.lastJson(SUBMIT);
        // The submit request must go out over https.
        assertEquals("https", Backend.lastRequest(SUBMIT).scheme);
        JsonObject args = sent.getAsJsonObject("simpleArgs");
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("d1", args.get("detailId").getAsString());
        assertEquals("10", args.get("initScore").getAsString());
        assertEquals("2", args.get("ifProblem").getAsString());
        assertEquals("良好", args.get("remark").getAsString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), args.get("finishDate").getAsString());
        assertFalse(args.has("score"));
        assertEquals(1, sent.getAsJsonArray("imgList").size());
        assertTrue(sent.getAsJsonArray("imgList").get(0).getAsString().startsWith("http://property.oss.example/upload/pub/"));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // A successful submit sets RESULT_OK and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeductionLowersTheFinalScore() {
        // Typing a deduction of 3 updates the shown final score at once, with no submit: 10 - 3 =
        // 7.0.
        QualityCheckInputActivity activity = open("1");

        ((EditText) activity.findViewById(R.id.edt_score)).setText("3");

        assertEquals("最终得分7.0", text(activity, R.id.tv_get_score));
    }

    @Test
    public void aProblemNeedsAFairDeductionAResponsiblePersonAndARequirement() {
        QualityCheckInputActivity activity = open("1");
        ((CheckBox) activity.findViewById(R.id.cb_pass)).setChecked(true);
        // Ticking the problem box reveals the rectification section.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_reform).getVisibility());

        ((EditText) activity.findViewById(R.id.edt_score)).setText("11");
        submit(activity);
        assertEquals("最终得分不能小于0", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edt_score)).setText("3");
        submit(activity);
        assertEquals("请选择责任人", ShadowToast.getTextOfLatestToast());

        chooseStaff(activity);
        assertEquals("张三", text(activity, R.id.tv_inside_name));
        submit(activity);
        assertEquals("请输入整改要求", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edt_reform_require)).setText("清理杂物");
        submit(activity);
        assertEquals("请拍摄至少一张照片", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
    }

    @Test
    public void aProblemIsSentWithItsScoreRequirementPersonAndDeadline() throws Exception {
        Backend.answer(SUBMIT, Backend.envelope(1, "ok", null, null));
        QualityCheckInputActivity activity = open("1");
        ((CheckBox) activity.findViewById(R.id.cb_pass)).setChecked(true);
        ((EditText) activity.findViewById(R.id.edt_score)).setText("3");
        chooseStaff(activity);
        ((EditText) activity.findViewById(R.id.edt_reform_require)).setText("清理杂物");
        activity.findViewById(R.id.ll_reform_time).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so month 0 is January. The confirm click and a
        // main-looper idle are both needed before the chosen date shows in year-month-day form.
        dialog.getDatePicker().updateDate(2030, 0, 9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2030-01-09", text(activity, R.id.tv_choose_time));
        CameraPhoto.take(activity, (GridView) activity.findViewById(R.id.gv_imagelist));

        submit(activity);

        JsonObject args = Backend.lastJson(SUBMIT).getAsJsonObject("simpleArgs");
        assertEquals("1", args.get("ifProblem").getAsString());
        assertEquals(7.0, args.get("score").getAsDouble(), 0.0);
        assertEquals("s7", args.get("personUser").getAsString());
        assertEquals("清理杂物", args.get("zgRemark").getAsString());
        assertEquals("2030-01-09", args.get("finishDate").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOverallItemOffersItsFullDescription() {
        // With overall "0" the item's info text and the link are shown. Clicking the link opens
        // the content screen and hands over itemId i1.
        QualityCheckInputActivity activity = open("0");
        assertEquals("通道畅通", text(activity, R.id.tv_details));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_display_details).getVisibility());

        activity.findViewById(R.id.ll_display_details).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QualityCheckContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("i1", next.getStringExtra("itemId"));
    }

    @Test
    public void aShortDescriptionOfAnItemHidesTheLink() {
        // With overall "1" the description link stays hidden.
        QualityCheckInputActivity activity = open("1");

        assertEquals(View.GONE, activity.findViewById(R.id.ll_display_details).getVisibility());
    }

    @Test
    public void aRefusedSubmitShowsTheServerMessageAndStays() throws Exception {
        // A resultCode of 0 on submit shows the server's message, and the screen stays open
        // instead of finishing.
        Backend.answer(SUBMIT, Backend.envelope(0, "检查已提交", null, null));
        QualityCheckInputActivity activity = open("1");
        CameraPhoto.take(activity, (GridView) activity.findViewById(R.id.gv_imagelist));

        submit(activity);

        assertEquals("检查已提交", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
