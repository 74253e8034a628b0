/*
 * Drives the new service order form end to end against canned server replies. setUp answers the
 * service types, the manager's projects, the buildings with their rooms and the room's owners
 * before the screen opens, because the form loads these on start or when a choice is made. Each
 * picker is worked through choose, which opens the row's popup, sets the wheel index and confirms.
 * Submission goes through Uploads.tap, which covers the photo upload before the apply request; the
 * tests then read the apply body, the toast, the result code and the finishing state. The cases
 * cover validation, a project change clearing the room and owner, the booking time for home
 * repair, and failures that leave the form open for another try.
 */
package com.quanotra.property.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.quanotra.property.activity.service.AddServiceActivity;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddServiceActivityTest {
    private static final String ITEMS = "/rest/wy/sr/getSrItemCode";
    private static final String PROJECTS = "/rest/wy/user/getMgrXqList";
    private static final String BUILDINGS = "/rest/wy/pub/getXqRoomList";
    private static final String OWNERS = "/rest/wy/sr/getRoomCust";
    private static final String APPLY = "/rest/wy/sr/applyService";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void setUp() {
        // The signed-in user's project xq1 is where the form starts, so tv_xq shows its name and
        // the buildings request carries xq1 without any pick.
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        u.setXqName("阳光花园");
        BusinessUtils.saveUserInfo(u);
        // Wheel index 0 of the type picker is SrRepair and index 1 is PersonalRepair; the tests
        // pick types by these positions.
        Backend.answerOkList(ITEMS, Arrays.asList(map("srItemId", "SrRepair", "itemName", "公共报修"),
                map("srItemId", "PersonalRepair", "itemName", "家居维修")));
        Backend.answerOkList(PROJECTS, Arrays.asList(map("xqId", "xq1", "xqName", "阳光花园"), map("xqId", "xq2", "xqName", "翠湖苑")));
        Map<String, Object> building = map("unitId", "u1", "bdUnitName", "1栋1单元");
        // One building holding two rooms, so room index 1 is r102, the id that both the owner
        // lookup and the apply request must carry.
        building.put("listOfRoom", Arrays.asList(map("roomId", "r101", "roomCode", "101"), map("roomId", "r102", "roomCode", "102")));
        Backend.answerOkList(BUILDINGS, Arrays.asList(building));
        Map<String, Object> owner = map("custId", "c9", "custName", "陈业主");
        owner.put("mobile", "13900000000");
        Backend.answerOkList(OWNERS, Arrays.asList(owner));
    }

    /**
     * A LinkedHashMap keeps insertion order, so the served JSON lists the keys in the order given
     * here.
     */
    private static Map<String, Object> map(String k1, String v1, String k2, String v2) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(k1, v1);
        m.put(k2, v2);
        return m;
    }

    /** As ServiceMainActivity's add icon opens it: no extras. */
    private static AddServiceActivity open() {
        // setup runs the activity through create, start and resume, so the start-up requests go
        // out here; Settle.idle lets their replies land before any view is read.
        AddServiceActivity activity = Robolectric.buildActivity(AddServiceActivity.class).setup().get();
        Settle.idle();
        return activity;
    }

    /**
     * The choice takes effect once item_popupwindows_cancel is pressed, as the later checks on the
     * chosen values show. Settle.idle then lets any lookup started by the choice answer, such as a
     * room's owners or a project's buildings.
     */
    private static void choose(Activity a, int row, int index) {
        a.findViewById(row).performClick();
        // The popup is found as the application's latest popup window, so each choose must finish
        // before the next one opens another popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPickerView) popup.findViewById(R.id.city)).setValue(index);
        popup.findViewById(R.id.item_popupwindows_cancel).performClick();
        Settle.idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void publishesAnOrderForTheChosenRoomAndOwnerWithPhoto() {
        Backend.answerOk(APPLY, null);
        AddServiceActivity activity = open();
        assertEquals("阳光花园", text(activity, R.id.tv_xq));
        // The buildings are fetched on start for the user's own project, over https, before
        // anything is picked.
        assertEquals("xq1", Backend.lastJson(BUILDINGS).get("simpleParam").getAsString());
        assertEquals("https", Backend.lastRequest(BUILDINGS).scheme);

        choose(activity, R.id.ll_select_type, 0);
        choose(activity, R.id.ll_selector_building, 0);
        // Picking room index 1 starts the owner lookup with that room's id, r102.
        choose(activity, R.id.ll_room_code, 1);
        assertEquals("r102", Backend.lastJson(OWNERS).get("simpleParam").getAsString());
        // Choosing the owner fills the contact name and phone fields from that owner's record.
        choose(activity, R.id.ll_owner, 0);
        assertEquals("陈业主", text(activity, R.id.et_contacts));
        assertEquals("13900000000", text(activity, R.id.et_phone));
        ((EditText) activity.findViewById(R.id.et_content)).setText("楼道灯不亮");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, PickedPhoto.jpeg("lamp.jpg"));
        // Uploads.tap presses submit and lets the photo upload and the apply request run to
        // completion before the checks.
        Uploads.tap(activity.findViewById(R.id.btn_ok));

        JsonObject sent = Backend.lastJson(APPLY);
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("SrRepair", sent.get("srItemCode").getAsString());
        assertEquals("xq1", sent.get("xqId").getAsString());
        assertEquals("r102", sent.get("roomId").getAsString());
        assertEquals("c9", sent.get("custId").getAsString());
        assertEquals("陈业主", sent.get("custName").getAsString());
        assertEquals("13900000000", sent.get("custMobile").getAsString());
        assertEquals("楼道灯不亮", sent.get("reqMsg").getAsString());
        assertEquals(1, sent.getAsJsonArray("reqPicUrlList").size());
        // The picture list carries the address produced by the upload, not the local file path, so
        // only its prefix is fixed.
        assertTrue(sent.getAsJsonArray("reqPicUrlList").get(0).getAsString().startsWith("http://property.oss.example/upload/pub/"));
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
        // CustomerServiceActivity reloads its list on this RESULT_OK, as its own test shows.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotPublished() {
        Backend.answerOk(APPLY, null);
        AddServiceActivity activity = open();
        choose(activity, R.id.ll_select_type, 0);
        ((EditText) activity.findViewById(R.id.et_content)).setText("门禁坏了");
        GridView photos = (GridView) activity.findViewById(R.id.gv_imagelist);
        String photo = PickedPhoto.jpeg("door.jpg");
        PickedPhoto.pick(activity, photos, 0, photo);
        // Deleting the file after it was picked makes its upload fail, so the form must stop
        // before the apply request and stay open.
        assertTrue(new File(photo).delete());

        Uploads.tap(activity.findViewById(R.id.btn_ok));
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(APPLY).isEmpty());
        assertFalse(activity.isFinishing());

        // A long press on position 0 removes the photo; the next submit then sends exactly one
        // apply request.
        photos.getOnItemLongClickListener().onItemLongClick(photos, null, 0, 0); // the photo is taken off
        Uploads.tap(activity.findViewById(R.id.btn_ok));
        assertEquals(1, Backend.requests(APPLY).size());
    }

    @Test
    public void anEmptyFormAsksForTheServiceType() {
        AddServiceActivity activity = open();

        // Nothing has been chosen, so the service type check is the first one to fail.
        Uploads.tap(activity.findViewById(R.id.btn_ok));

        assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(APPLY).isEmpty());
    }

    @Test
    public void theRoomNeedsABuildingFirst() {
        AddServiceActivity activity = open();

        // Tapping the room row before any building is picked gives a toast instead of opening a
        // popup.
        activity.findViewById(R.id.ll_room_code).performClick();

        assertEquals("请先选择楼栋单元", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherProjectClearsTheRoomAndOwnerAndLoadsItsBuildings() {
        AddServiceActivity activity = open();
        choose(activity, R.id.ll_selector_building, 0);
        choose(activity, R.id.ll_room_code, 0);
        choose(activity, R.id.ll_owner, 0);

        // Switching to the second project, xq2, reloads its buildings and resets building, room
        // and owner to the placeholder and empties the contact field.
        choose(activity, R.id.ll_select_xq, 1);

        assertEquals("翠湖苑", text(activity, R.id.tv_xq));
        assertEquals("xq2", Backend.lastJson(BUILDINGS).get("simpleParam").getAsString());
        assertEquals("请选择", text(activity, R.id.tv_building));
        assertEquals("请选择", text(activity, R.id.tv_room_code));
        assertEquals("请选择", text(activity, R.id.tv_woner));
        assertEquals("", text(activity, R.id.et_contacts));

        choose(activity, R.id.ll_select_type, 0);
        ((EditText) activity.findViewById(R.id.et_content)).setText("楼道灯不亮");
        Backend.answerOk(APPLY, null);
        Uploads.tap(activity.findViewById(R.id.btn_ok));
        JsonObject sent = Backend.lastJson(APPLY);
        assertEquals("xq2", sent.get("xqId").getAsString());
        // With room and owner cleared, the apply request still sends roomId and custId, as empty
        // strings.
        assertEquals("", sent.get("roomId").getAsString());
        assertEquals("", sent.get("custId").getAsString());
    }

    @Test
    public void homeRepairAsksForABookingTimeAndSendsIt() {
        Backend.answerOk(APPLY, null);
        AddServiceActivity activity = open();

        // Index 1 is PersonalRepair, which makes the booking time row visible.
        choose(activity, R.id.ll_select_type, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_choose_time).getVisibility());
        activity.findViewById(R.id.tv_order_time).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view holds the date picker first and the time picker second. DatePicker
        // months are zero-based, so 2024, 5, 1 is 1 June 2024, as the shown text confirms.
        ViewGroup pickers = (ViewGroup) shadowOf(picker).getView();
        ((DatePicker) pickers.getChildAt(0)).updateDate(2024, 5, 1);
        ((TimePicker) pickers.getChildAt(1)).setCurrentHour(9);
        ((TimePicker) pickers.getChildAt(1)).setCurrentMinute(0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work queued by the button's click before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024年06月01日 09:00", text(activity, R.id.tv_order_time));
        ((EditText) activity.findViewById(R.id.et_content)).setText("卫生间漏水");
        Uploads.tap(activity.findViewById(R.id.btn_ok));

        JsonObject sent = Backend.lastJson(APPLY);
        assertEquals("PersonalRepair", sent.get("srItemCode").getAsString());
        // The field shows a display format, but the request sends the same moment as yyyy-MM-dd
        // HH:mm.
        assertEquals("2024-06-01 09:00", sent.get("orderBookingTime").getAsString());
    }

    @Test
    public void aRefusedOrderShowsTheMessageAndCanBeSentAgain() {
        // An envelope with resultCode 0 and a message is a refusal; its message must reach the
        // toast.
        Backend.answer(APPLY, Backend.envelope(0, "房间已有未完成工单", null, null));
        AddServiceActivity activity = open();
        choose(activity, R.id.ll_select_type, 0);
        ((EditText) activity.findViewById(R.id.et_content)).setText("门禁坏了");
        GridView photos = (GridView) activity.findViewById(R.id.gv_imagelist);
        PickedPhoto.pick(activity, photos, 0, PickedPhoto.jpeg("door.jpg"));

        Uploads.tap(activity.findViewById(R.id.btn_ok));
        assertEquals("房间已有未完成工单", ShadowToast.getTextOfLatestToast());
        // After the refusal the photo is removed and the order is sent again from the same form.
        photos.getOnItemLongClickListener().onItemLongClick(photos, null, 0, 0); // the photo is taken off
        Uploads.tap(activity.findViewById(R.id.btn_ok));

        List<?> sent = Backend.requests(APPLY);
        assertEquals(2, sent.size());
        // Without photos, the second request leaves reqPicUrlList out entirely instead of sending
        // an empty array.
        assertFalse(Backend.lastJson(APPLY).has("reqPicUrlList"));
    }
}
