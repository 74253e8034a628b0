/*
 * Robolectric tests for the check-entry screen in its two modes. Plan mode is started with
 * instanceId, obId and xqId, and loads items from PLAN_ATTRS. Action mode is started with taskType
 * and obId: INSPECT loads items from OB_ATTRS, while STOP, REPAIR and START load none. signIn
 * stores a user and stubs the company list and a successful submit; individual tests override the
 * submit answer. fillItems types into the Text item and picks the second option of the Radio item.
 * Popup choices go through pick(), which presses the popup button and idles. Before sending, the
 * screen reports the first missing item by name, requires a photo for plan checks, a repairer when
 * repair is asked, and a reason for a stop.
 */
package com.quanotra.property.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.check.CheckInfoEntryActivity;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.popupselect.NumberPickerView;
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
import org.robolectric.shadows.ShadowToast;


/**
 * Entering a check: a plan's items (opened from the plan list or the equipment with instanceId and obId),
 * or an action on the equipment (taskType and obId).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInfoEntryActivityTest {
    private static final String PLAN_ATTRS = "/rest/om/workPlan/getWorkPlanAttrList";
    private static final String OB_ATTRS = "/rest/om/workPlan/getObAttrList";
    private static final String COMPANIES = "/rest/om/workPlan/companyList";
    private static final String SUBMIT = "/rest/om/workPlan/submitWorkPlan";
    /**
     * Two items in list order: a Text item a1 and a Radio item a2 with options ok and bad. Row and
     * option indexes in the tests count into these lists.
     */
    private static final String ATTRS = ("{'resultCode':1,'resultMsg':'ok','resultList':["
            + "{'attrId':'a1','attrName':'出口压力','attrType':'Text','normalValue':'0.5~0.8'},"
            + "{'attrId':'a2','attrName':'运行状态','attrType':'Radio','optionList':["
            + "{'itemCode':'ok','itemName':'正常'},{'itemCode':'bad','itemName':'异常'}]}]}").replace('\'', '"');

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
        // One company, so pick(0) selects c1. SUBMIT succeeds unless a test installs a different
        // answer.
        Backend.answer(COMPANIES, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[{\"companyId\":\"c1\",\"companyName\":\"维保公司\"}]}");
        Backend.answerOk(SUBMIT, null);
    }

    private static CheckInfoEntryActivity openPlan() {
        Backend.answer(PLAN_ATTRS, ATTRS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckInfoEntryActivity.class);
        intent.putExtra("instanceId", "in1");
        intent.putExtra("obId", "ob7");
        intent.putExtra("xqId", "xq5");
        return start(intent);
    }

    private static CheckInfoEntryActivity openAction(String taskType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckInfoEntryActivity.class);
        intent.putExtra("taskType", taskType);
        intent.putExtra("obId", "ob7");
        return start(intent);
    }

    private static CheckInfoEntryActivity start(Intent intent) {
        CheckInfoEntryActivity activity = Robolectric.buildActivity(CheckInfoEntryActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static ViewGroup row(Activity a, int position) {
        // Uses the ListView's laid-out children, so position is a child index and is only valid
        // for rows that are actually shown.
        return (ViewGroup) ((ListView) a.findViewById(R.id.lv_info)).getChildAt(position);
    }

    /** Picks the item at index in the select popup that is showing. */
    private static void pick(int index) {
        // The newest popup is the one the last click opened. Pressing its item_popupwindows_cancel
        // button applies the wheel value, as the text checks after each pick show.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPickerView) pop.getContentView().findViewById(R.id.city)).setValue(index);
        pop.getContentView().findViewById(R.id.item_popupwindows_cancel).performClick();
        Backend.idle();
    }

    private static void fillItems(Activity a) {
        ((EditText) row(a, 0).findViewById(R.id.et_text)).setText(" 0.6 ");
        row(a, 1).performClick();
        // Option index 1 of the Radio item is 异常, sent as "bad".
        pick(1);
    }

    private static void remark(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_info_details)).setText(text);
    }

    /**
     * A plain click, used on paths with no photo to send. The photo test presses submit through
     * Uploads.tap instead.
     */
    private static void submit(Activity a) {
        a.findViewById(R.id.btn_submit).performClick();
        Backend.idle();
    }

    @Test
    public void aPlanCheckIsFilledAndSentWithItsPhotoCompanyAndRepairer() throws Exception {
        CheckInfoEntryActivity activity = openPlan();
        assertEquals("in1", Backend.lastJson(PLAN_ATTRS).getAsJsonObject("simpleArgs").get("instanceId").getAsString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main).getVisibility());
        assertEquals("出口压力", ((TextView) row(activity, 0).findViewById(R.id.tv_title)).getText().toString());

        fillItems(activity);
        assertEquals("异常", ((TextView) row(activity, 1).findViewById(R.id.tv_time)).getText().toString());
        ((CheckBox) activity.findViewById(R.id.cb_repair)).setChecked(true);
        activity.findViewById(R.id.ll_campany).performClick();
        pick(0);
        assertEquals("维保公司", ((TextView) activity.findViewById(R.id.tv_campany)).getText().toString());
        activity.findViewById(R.id.ll_person_choose).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApproveStaffChooseActivity.class.getName(), chooser.getComponent().getClassName());
        Staff staff = new Staff();
        staff.setStaffId("s1");
        staff.setStaffName("王工");
        // Returns the chooser result as the activity would receive it, with the Staff under
        // "choose_staff". Its id s1 becomes repairUser and its name fills tv_inside_name.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("choose_staff", staff));
        assertEquals("王工", ((TextView) activity.findViewById(R.id.tv_inside_name)).getText().toString());
        // Adds exactly one photo, which is sent as the single imgList entry under the upload URL
        // prefix checked below.
        CameraPhoto.take(activity, (GridView) activity.findViewById(R.id.gv_imagelist));
        remark(activity, "有异响");

        Uploads.tap(activity.findViewById(R.id.btn_submit));

        JsonObject sent = Backend.lastJson(SUBMIT);
        JsonObject args = sent.getAsJsonObject("simpleArgs");
        assertEquals("in1", args.get("instanceId").getAsString());
        assertEquals("ob7", args.get("obId").getAsString());
        assertEquals("0", args.get("flagRepair").getAsString());
        assertEquals("s1", args.get("repairUser").getAsString());
        assertEquals("c1", args.get("companyId").getAsString());
        assertEquals("有异响", args.get("taskInfo").getAsString());
        JsonArray attrs = sent.getAsJsonArray("attrList");
        assertEquals("a1", attrs.get(0).getAsJsonObject().get("attrId").getAsString());
        assertEquals("0.6", attrs.get(0).getAsJsonObject().get("attrValue").getAsString());
        assertEquals("bad", attrs.get(1).getAsJsonObject().get("attrValue").getAsString());
        JsonArray images = sent.getAsJsonArray("imgList");
        assertEquals(1, images.size());
        assertTrue(images.get(0).getAsString().startsWith("http://property.oss.example/upload/pub/"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The result is set to RESULT_OK as well as finishing, so the screen that opened this one
        // gets a success result.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingItemIsNamedAndNothingIsSent() {
        CheckInfoEntryActivity activity = openPlan();
        // Only the Radio item is answered. The empty Text item is reported by its name followed by
        // 为空, and nothing is sent.
        row(activity, 1).performClick();
        pick(0);
        remark(activity, "正常");

        submit(activity);

        assertEquals("出口压力为空", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
    }

    @Test
    public void aPlanCheckNeedsAPhoto() {
        CheckInfoEntryActivity activity = openPlan();
        fillItems(activity);
        remark(activity, "正常");

        // Both items and the remark are filled, so the only missing piece is the photo.
        submit(activity);

        assertEquals("请拍摄至少一张照片", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
        // With no photo taken, the last dataList entry is still "000000".
        assertEquals("000000", activity.dataList.get(activity.dataList.size() - 1));
    }

    @Test
    public void askingForRepairNeedsARepairer() {
        CheckInfoEntryActivity activity = openPlan();
        fillItems(activity);
        ((CheckBox) activity.findViewById(R.id.cb_repair)).setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_inside_person).getVisibility());
        remark(activity, "漏水");

        submit(activity);

        assertEquals("请选择故障处理人", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
    }

    @Test
    public void anInspectionLoadsTheEquipmentsItems() {
        Backend.answer(OB_ATTRS, ATTRS);
        CheckInfoEntryActivity activity = openAction("INSPECT");

        // The title follows taskType: INSPECT shows 检查 and STOP shows 停机.
        assertEquals("检查", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());
        assertEquals("ob7", Backend.lastJson(OB_ATTRS).getAsJsonObject("simpleArgs").get("obId").getAsString());
        // An inspection loads items only by obId; the plan-item endpoint is never called.
        assertTrue(Backend.requests(PLAN_ATTRS).isEmpty());
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_info)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void aStopNeedsAReasonAndIsSentWithoutPhotoOrItems() {
        CheckInfoEntryActivity activity = openAction("STOP");
        assertEquals("停机", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());
        remark(activity, "检修");

        submit(activity);
        // A stop with no reason chosen is refused before any request, even with a remark filled.
        assertEquals("请选择停机原因", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());

        activity.findViewById(R.id.tv_stop_reason).performClick();
        pick(0);
        // Reason index 0 shows 计划停机 and is sent as stopReason "Plan".
        assertEquals("计划停机", ((TextView) activity.findViewById(R.id.tv_stop_reason)).getText().toString());
        submit(activity);

        JsonObject sent = Backend.lastJson(SUBMIT);
        assertEquals("STOP", sent.getAsJsonObject("simpleArgs").get("taskType").getAsString());
        assertEquals("Plan", sent.getAsJsonObject("simpleArgs").get("stopReason").getAsString());
        assertEquals("ob7", sent.getAsJsonObject("simpleArgs").get("obId").getAsString());
        // A stop request has no attrList or imgList keys at all, not just empty ones.
        assertFalse(sent.has("attrList"));
        assertFalse(sent.has("imgList"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRepairNeedsARepairer() {
        CheckInfoEntryActivity activity = openAction("REPAIR");
        // A REPAIR action shows the repairer row from the start, with no checkbox needed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_inside_person).getVisibility());
        remark(activity, "漏水");

        submit(activity);

        assertEquals("请选择故障处理人", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
    }

    @Test
    public void aRefusedSubmitShowsTheServerMessageAndStays() {
        // The server refuses with resultCode 0. The screen shows the message, sets no result, does
        // not finish, and keeps "000000" as the last dataList entry.
        Backend.answer(SUBMIT, Backend.envelope(0, "设备已报废", null, null));
        CheckInfoEntryActivity activity = openAction("START");
        remark(activity, "恢复运行");

        submit(activity);

        assertEquals("设备已报废", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
        assertEquals("000000", activity.dataList.get(activity.dataList.size() - 1));
    }
}
