/*
 * Robolectric tests for the event-report form. setUp stores a user whose project is xq1, answers
 * dictionary requests per DictType with event types and degrees, and answers the project list with
 * two projects. Tests fill the project, title, type, degree, date and time dialog, description and
 * reporter, attach a photo and tap OK. They then check the submit request, its uploaded image URL,
 * the toast and whether the activity finishes. fill gives each picker its first item and accepts
 * the date dialog as preset, so tests built on it send the first project, xq1.
 */
package com.quanotra.property.approve.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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
import com.quanotra.property.activity.approve.add.AddEventActivity;
import com.quanotra.property.entity.DictItem;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.popupselect.NumberPickerView;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.Settle;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

/** Nothing in the app opens this screen; it is started directly, with no extras (its code reads none). */
@RunWith(RobolectricTestRunner.class)
public class AddEventActivityTest {
    private static final String DICT = "/rest/wy/pub/getDictItemList";
    private static final String PROJECTS = "/rest/wy/user/getMgrXqList";
    private static final String SUBMIT = "/rest/wy/work/accident/accidentSubmit";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void setUp() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
        final Map<String, List<DictItem>> dicts = new HashMap<>();
        dicts.put("accidentType", Arrays.asList(new DictItem("fire", "火警"), new DictItem("water", "漏水")));
        dicts.put("emergencyDegree", Arrays.asList(new DictItem("low", "一般"), new DictItem("high", "紧急")));
        // The same per-DictType responder as the administrative test: the list is taken from the
        // map by simpleArgs DictType.
        Backend.server().answer(DICT, new StubServer.Responder() {
            @Override
            public StubServer.Reply respond(StubServer.Request r) {
                Map<?, ?> args = (Map<?, ?>) r.jsonObject().get("simpleArgs");
                return StubServer.Reply.json(Backend.envelope(1, "ok", "resultList", dicts.get(String.valueOf(args.get("DictType")))));
            }
        });
        Backend.answerOkList(PROJECTS, Arrays.asList(xq("xq1", "阳光花园"), xq("xq2", "翠湖苑")));
    }

    /**
     * Project entries are plain maps with xqId and xqName keys, the fields the project picker
     * shows and sends.
     */
    private static Map<String, String> xq(String id, String name) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("xqId", id);
        m.put("xqName", name);
        return m;
    }

    private static AddEventActivity open() {
        AddEventActivity activity = Robolectric.buildActivity(AddEventActivity.class).setup().get();
        Settle.idle();
        return activity;
    }

    private static void choose(Activity a, int row, int index) {
        // Opens the row's popup, sets its picker to index and confirms through the cancel-named
        // view, which commits the choice.
        a.findViewById(row).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPickerView) popup.findViewById(R.id.city)).setValue(index);
        popup.findViewById(R.id.item_popupwindows_cancel).performClick();
    }

    /** Fills every field with its first choice and a reporter. */
    private static void fill(Activity activity) {
        choose(activity, R.id.ll_select_project, 0);
        ((EditText) activity.findViewById(R.id.et_title)).setText("电梯困人");
        choose(activity, R.id.ll_select_type, 0);
        choose(activity, R.id.ll_select_degree, 0);
        activity.findViewById(R.id.ll_select_time).performClick();
        // Accepts the date and time dialog as preset; idling the main looper lets the dialog's
        // result reach the form before the next step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_content)).setText("3号梯");
        // Tapping the reporter icon starts the staff chooser, and feeding back RESULT_OK with
        // choose_staff sets the reporter.
        activity.findViewById(R.id.iv_submit_head).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("choose_staff", new Staff("s2", "钱二")));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void reportsTheEventWithProjectTimeReporterAndPhoto() {
        Backend.answerOk(SUBMIT, null);
        AddEventActivity activity = open();

        // Index 1 picks the second project, xq2, which the request must carry instead of the
        // signed-in user's xq1.
        choose(activity, R.id.ll_select_project, 1);
        ((EditText) activity.findViewById(R.id.et_title)).setText("地下车库漏水");
        choose(activity, R.id.ll_select_type, 1);
        choose(activity, R.id.ll_select_degree, 1);
        activity.findViewById(R.id.ll_select_time).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view holds a DatePicker as child 0 and a TimePicker as child 1.
        ViewGroup pickers = (ViewGroup) shadowOf(picker).getView();
        ((DatePicker) pickers.getChildAt(0)).updateDate(2024, 4, 20);
        ((TimePicker) pickers.getChildAt(1)).setCurrentHour(8);
        ((TimePicker) pickers.getChildAt(1)).setCurrentMinute(30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_content)).setText("B2层积水约5厘米");
        activity.findViewById(R.id.iv_submit_head).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApproveStaffChooseActivity.class.getName(), chooser.getComponent().getClassName());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("choose_staff", new Staff("s2", "钱二")));
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, PickedPhoto.jpeg("water.jpg"));

        assertEquals("翠湖苑", text(activity, R.id.tv_project));
        assertEquals("漏水", text(activity, R.id.tv_type));
        assertEquals("紧急", text(activity, R.id.tv_event_degree));
        assertEquals("2024年05月20日 08:30", text(activity, R.id.tv_business_time));
        assertEquals("钱二", text(activity, R.id.tv_submit_name));
        Uploads.tap(activity.findViewById(R.id.btn_ok));

        JsonObject sent = Backend.lastJson(SUBMIT);
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("xq2", sent.get("xqId").getAsString());
        assertEquals("地下车库漏水", sent.get("accidentName").getAsString());
        assertEquals("water", sent.get("accidentType").getAsString());
        assertEquals("high", sent.get("emergencyDegree").getAsString());
        assertEquals("2024-05-20 08:30", sent.get("accidentDate").getAsString());
        assertEquals("B2层积水约5厘米", sent.get("accidentContent").getAsString());
        assertEquals("s2", sent.get("inUser").getAsString());
        assertEquals(1, sent.getAsJsonArray("accidentImgs").size());
        // Event photos are uploaded under the pub path, not the work path the administrative form
        // uses.
        assertTrue(sent.getAsJsonArray("accidentImgs").get(0).getAsString().startsWith("http://property.oss.example/upload/pub/"));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotSent() {
        Backend.answerOk(SUBMIT, null);
        AddEventActivity activity = open();
        fill(activity);
        String photo = PickedPhoto.jpeg("water.jpg");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, photo);
        // Deleting the picked file makes its upload fail, so no submit is sent and the form stays
        // open.
        assertTrue(new File(photo).delete());

        Uploads.tap(activity.findViewById(R.id.btn_ok));

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
        assertTrue(activity.dataList.contains("000000"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyFormAsksForTheProject() {
        AddEventActivity activity = open();

        // With nothing filled in, the project check is the first to fail.
        Uploads.tap(activity.findViewById(R.id.btn_ok));

        assertEquals("请选择项目", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
    }

    @Test
    public void aRefusedReportShowsTheServerMessageAndStaysOpen() {
        // Result code 0 is a refusal: its message becomes the toast and the form must not finish.
        Backend.answer(SUBMIT, Backend.envelope(0, "事件重复", null, null));
        AddEventActivity activity = open();
        fill(activity);

        Uploads.tap(activity.findViewById(R.id.btn_ok));

        assertEquals("事件重复", ShadowToast.getTextOfLatestToast());
        // fill picked the first project, so the submit carries xq1.
        assertEquals("xq1", Backend.lastJson(SUBMIT).get("xqId").getAsString());
        assertFalse(activity.isFinishing());
    }
}
