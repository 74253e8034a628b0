/*
 * Drives the leave request form against the Backend stub, whose recorded requests include the PUT
 * uploads of picked photos. Opening the form loads leave types from a dictionary request. Helpers
 * then pick a type in a popup, set start and end times in a date-time dialog, type day counts,
 * pick photos into the image grid and hand a person back from the staff chooser by activity
 * result. The tests cover the submitted body and the upload before it, the order of validation
 * messages, and the rule that 7 or more days in total need a handover person. They also cover
 * adding and cutting rows, the resubmit after the server asks for an approver, photo preview and
 * removal, refusals, and an unreachable server.
 */
package com.quanotra.property.leave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.leave.LeaveAddActivity;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.UpImageShowActivity;
import com.quanotra.property.entity.DictItem;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.popupselect.NumberPickerView;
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

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LeaveAddActivityTest {
    /**
     * Dictionary endpoint that supplies the leave types.
     */
    private static final String TYPES = "/rest/wy/pub/getDictItemList";
    /**
     * Endpoint that receives the finished leave request.
     */
    private static final String SUBMIT = "/rest/wy/clock/leave/doLeave";

    @Rule
    public final TestRule backend = Backend.rule();

    /**
     * Only the token is set; this form needs no xq id here.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    private static LeaveAddActivity open() {
        // Two types are queued, so picker index 0 selects the code-"1" type and index 1 the
        // code-"2" type.
        Backend.answerOkList(TYPES, Arrays.asList(type("1", "事假"), type("2", "病假")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaveAddActivity.class);
        LeaveAddActivity a = Robolectric.buildActivity(LeaveAddActivity.class, intent).setup().get();
        Backend.idle();
        return a;
    }

    private static DictItem type(String code, String name) {
        DictItem d = new DictItem();
        d.setItemCode(code);
        d.setItemName(name);
        return d;
    }

    private static View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.lv_leave_item);
        // Binds row i of the leave detail list afresh, so every lookup sees the row's current
        // values.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void chooseType(Activity a, int row, int index) {
        // The type field opens a popup, and the latest popup window is taken to be that one.
        row(a, row).findViewById(R.id.tv_leave_type).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPickerView) pop.getContentView().findViewById(R.id.city)).setValue(index);
        // Tapping item_popupwindows_cancel applies the picked value: index 1 then shows the second
        // type in the row.
        pop.getContentView().findViewById(R.id.item_popupwindows_cancel).performClick();
    }

    /** Opens the row's date-time dialog (viewId: start or end), sets it and confirms. */
    private static void pickTime(Activity a, int row, int viewId, int y, int m, int d, int h, int min) {
        // The row's start or end field opens an AlertDialog whose view holds a DatePicker as child
        // 0 and a TimePicker as child 1.
        row(a, row).findViewById(viewId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ViewGroup pickers = (ViewGroup) shadowOf(dialog).getView();
        ((DatePicker) pickers.getChildAt(0)).updateDate(y, m - 1, d);
        ((TimePicker) pickers.getChildAt(1)).setHour(h);
        ((TimePicker) pickers.getChildAt(1)).setMinute(min);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the confirm button finish, so the row shows
        // the chosen time before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void days(Activity a, int row, String days) {
        ((EditText) row(a, row).findViewById(R.id.et_leave_day_num)).setText(days);
    }

    private static void fillRow(Activity a, String days) {
        chooseType(a, 0, 1);
        // The end time is one day after the start; the submit test expects both to be sent
        // formatted as yyyy-MM-dd HH:mm.
        pickTime(a, 0, R.id.tv_start_time, 2024, 5, 6, 9, 0);
        pickTime(a, 0, R.id.tv_end_time, 2024, 5, 7, 18, 0);
        days(a, 0, days);
    }

    private static void submit(Activity a) {
        // Every test asserts straight after submit(a), with no further Backend.idle().
        Uploads.tap(a.findViewById(R.id.btn_submit));
    }

    private static void addPhotos(BaseActivity a, String... paths) {
        // Photos are picked at the last grid position, dataList.size() - 1, which holds the
        // trailing "000000" entry.
        PickedPhoto.pick(a, (GridView) a.findViewById(R.id.gv_imagelist), a.dataList.size() - 1, paths);
    }

    /** Hands a person back from the staff chooser the screen has just opened. */
    private static void returnStaff(Activity a, String id, String name) {
        // Fails at once unless the screen has just started ApproveStaffChooseActivity.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(ApproveStaffChooseActivity.class.getName(), chooser.getComponent().getClassName());
        Bundle b = new Bundle();
        // The chosen person goes back as a Serializable Staff under choose_staff with RESULT_OK.
        b.putSerializable("choose_staff", new Staff(id, name));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtras(b));
    }

    private static void chooseHandover(Activity a, String id, String name) {
        a.findViewById(R.id.ll_person_choose).performClick();
        returnStaff(a, id, name);
    }

    @Test
    public void filledLeaveIsUploadedAndSubmitted() throws Exception {
        String photo = PickedPhoto.jpeg("leave.jpg");
        LeaveAddActivity a = open();
        // The types request asks for DictType QingJiaType inside simpleArgs.
        assertEquals("QingJiaType", Backend.lastJson(TYPES).getAsJsonObject("simpleArgs").get("DictType").getAsString());

        fillRow(a, "1.5");
        assertEquals("病假", text(row(a, 0), R.id.tv_leave_type));
        assertEquals("2024-05-06 09:00", text(row(a, 0), R.id.tv_start_time));
        ((EditText) a.findViewById(R.id.et_reason)).setText("  发烧就医  ");
        addPhotos(a, photo);
        chooseHandover(a, "S9", "赵六");
        assertEquals("赵六", ((TextView) a.findViewById(R.id.tv_inside_name)).getText().toString());
        Backend.answerOk(SUBMIT, null);
        submit(a);

        StubServer.Request put = null;
        // The last PUT recorded by the stub server is the photo upload, and its body must equal
        // the file's bytes.
        for (StubServer.Request r : Backend.server().requests()) if ("PUT".equals(r.method)) put = r;
        assertArrayEquals(Files.readAllBytes(Paths.get(photo)), put.body);
        JsonObject sent = Backend.lastJson(SUBMIT);
        assertEquals("发烧就医", sent.get("qjReason").getAsString());
        assertEquals("ADD", sent.get("optionType").getAsString());
        assertEquals("S9", sent.get("handedUser").getAsString());
        // Each leave row becomes one qjDetailList entry, whose qjType carries the type's item
        // code.
        JsonObject detail = sent.getAsJsonArray("qjDetailList").get(0).getAsJsonObject();
        assertEquals("2", detail.get("qjType").getAsString());
        assertEquals("2024-05-06 09:00", detail.get("qjBeginDate").getAsString());
        assertEquals("2024-05-07 18:00", detail.get("qjEndDate").getAsString());
        assertEquals("1.5", detail.get("qjDays").getAsString());
        JsonArray pics = sent.getAsJsonArray("picUrlList");
        assertEquals(1, pics.size());
        String url = pics.get(0).getAsString();
        // Each uploaded photo's URL is under upload/pub with a 32-hex-digit name and .jpg, and the
        // PUT path ends with that same tail.
        assertTrue(url, url.matches("http://property\\.oss\\.example/upload/pub/[0-9a-f]{32}\\.jpg"));
        assertTrue(put.path, put.path.endsWith(url.substring(url.indexOf("upload/pub/"))));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // A successful submit sets RESULT_OK and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotSent() throws Exception {
        String photo = PickedPhoto.jpeg("gone.jpg");
        LeaveAddActivity a = open();
        fillRow(a, "1");
        ((EditText) a.findViewById(R.id.et_reason)).setText("发烧就医");
        addPhotos(a, photo);
        // Deleting the file after it was picked makes its upload fail. Then the form is not
        // submitted, the grid keeps its "000000" entry and the screen stays open.
        Files.delete(Paths.get(photo));
        Backend.answerOk(SUBMIT, null);
        submit(a);

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
        assertTrue(a.dataList.contains("000000"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void eachMissingFieldGetsItsMessage() {
        LeaveAddActivity a = open();
        // Checks run in a fixed order: reason, type, start time, end time, then days. Each fix
        // moves the toast to the next missing field.
        submit(a);
        assertEquals("请输入申请理由", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_reason)).setText("事由");
        submit(a);
        assertEquals("请选择请假类型", ShadowToast.getTextOfLatestToast());
        chooseType(a, 0, 0);
        submit(a);
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        pickTime(a, 0, R.id.tv_start_time, 2024, 5, 6, 9, 0);
        submit(a);
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        pickTime(a, 0, R.id.tv_end_time, 2024, 5, 6, 18, 0);
        submit(a);
        assertEquals("请填写请假天数", ShadowToast.getTextOfLatestToast());
        // A lone "." is treated the same as no day count.
        days(a, 0, ".");
        submit(a);
        assertEquals("请填写请假天数", ShadowToast.getTextOfLatestToast());
        // None of the incomplete attempts reached the submit endpoint.
        assertTrue(Backend.requests(SUBMIT).isEmpty());
    }

    @Test
    public void sevenDaysOrMoreAcrossRowsNeedAHandoverPerson() {
        LeaveAddActivity a = open();
        ((EditText) a.findViewById(R.id.et_reason)).setText("探亲");
        fillRow(a, "4");
        // Adds a second leave row, which holds the remaining 3 days.
        a.findViewById(R.id.tv_add_leave).performClick();
        chooseType(a, 1, 0);
        pickTime(a, 1, R.id.tv_start_time, 2024, 5, 8, 9, 0);
        pickTime(a, 1, R.id.tv_end_time, 2024, 5, 10, 18, 0);
        days(a, 1, "3");
        submit(a);
        // 4 + 3 = 7 days across both rows already needs a handover person, so the rule applies at
        // 7 and not only above it.
        assertEquals("7天以上需选择工作交接人", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());

        chooseHandover(a, "S9", "赵六");
        Backend.answerOk(SUBMIT, null);
        submit(a);
        // With the handover chosen, both rows are sent as two qjDetailList entries.
        assertEquals(2, Backend.lastJson(SUBMIT).getAsJsonArray("qjDetailList").size());
    }

    @Test
    public void anAddedRowCanBeCutAgain() {
        LeaveAddActivity a = open();
        // The first row has no cut control; only added rows show ll_cut.
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.ll_cut).getVisibility());
        a.findViewById(R.id.tv_add_leave).performClick();
        ListView list = a.findViewById(R.id.lv_leave_item);
        assertEquals(2, list.getAdapter().getCount());
        View second = row(a, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.ll_cut).getVisibility());
        second.findViewById(R.id.ll_cut).performClick();
        // Cutting the added row brings the count back from 2 to 1.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void serverAskingForAnApproverGetsOneAndResubmits() {
        LeaveAddActivity a = open();
        ((EditText) a.findViewById(R.id.et_reason)).setText("事由");
        fillRow(a, "1");
        // A -1 reply carrying otherMsg makes the form show the message and open the staff chooser
        // for an approver.
        Backend.answer(SUBMIT, "{\"resultCode\":-1,\"resultMsg\":\"请选择审批人\",\"otherMsg\":\"10001\"}");
        submit(a);
        assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast());

        Backend.answerOk(SUBMIT, null);
        // Returning a person resubmits by itself, and the second request carries approveUser and
        // approveUserName.
        returnStaff(a, "A1", "周经理");
        Backend.idle();

        assertEquals(2, Backend.requests(SUBMIT).size());
        assertEquals("A1", Backend.lastJson(SUBMIT).get("approveUser").getAsString());
        assertEquals("周经理", Backend.lastJson(SUBMIT).get("approveUserName").getAsString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void photosCanBePreviewedAndRemoved() {
        LeaveAddActivity a = open();
        String p1 = PickedPhoto.jpeg("a.jpg");
        String p2 = PickedPhoto.jpeg("b.jpg");
        addPhotos(a, p1, p2);
        GridView grid = a.findViewById(R.id.gv_imagelist);
        assertEquals(Arrays.asList(p1, p2, "000000"), a.dataList);

        // Clicking the photo at position 1 opens UpImageShowActivity with that position.
        grid.performItemClick(null, 1, 1);
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(UpImageShowActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", -1));
        // The preview's returned imgUrl list replaces the picked photos, so only p2 stays before
        // the trailing "000000" entry.
        shadowOf(a).receiveResult(preview, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("imgUrl", new ArrayList<>(Collections.singletonList(p2))));
        assertEquals(Arrays.asList(p2, "000000"), a.dataList);

        // A long press on position 0 removes p2, leaving only "000000", and the grid shrinks to
        // one cell.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(Collections.singletonList("000000"), a.dataList);
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void refusedSubmissionShowsTheServerMessageAndStays() {
        LeaveAddActivity a = open();
        ((EditText) a.findViewById(R.id.et_reason)).setText("事由");
        fillRow(a, "1");
        // A code-0 reply shows its message, and the screen stays open so the form can be
        // corrected.
        Backend.answer(SUBMIT, Backend.envelope(0, "与已有请假时间重叠", null, null));
        submit(a);
        assertEquals("与已有请假时间重叠", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void unreachableServerSaysRequestFailed() {
        // No types answer is queued, so the types request fails and the failure toast is shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaveAddActivity.class);
        LeaveAddActivity a = Robolectric.buildActivity(LeaveAddActivity.class, intent).setup().get();
        Backend.idle();
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
        // With no types loaded, tapping the type field opens no popup.
        row(a, 0).findViewById(R.id.tv_leave_type).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
