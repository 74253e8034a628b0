/*
 * Robolectric tests of the form for adding a problem found on a check round. `open` stubs the
 * trade dictionary before setup, because the screen loads it on start, and passes the project as
 * the `xqId` extra. `chooseStaff` drives the staff picker through its result. The tests fill the
 * form and tap confirm through `Uploads.tap`. They check the add request's fields, the validation
 * toasts that block sending, and a refused answer.
 */
package com.quanotra.property.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.quality.QualityAddTemporaryActivity;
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

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class QualityAddTemporaryActivityTest {
    /**
     * Dictionary endpoint; the form asks it for the `Check_busi` items.
     */
    private static final String DICT = "/rest/wy/pub/getDictItemList";
    /**
     * Add endpoint whose body is inspected after confirm.
     */
    private static final String ADD = "/rest/qa/check/add";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Opened as DayCheckMainActivity opens it from "add problem". */
    private static QualityAddTemporaryActivity open() {
        Backend.answer(DICT, ("{'resultCode':1,'resultMsg':'ok','resultList':["
                + "{'itemCode':'kf','itemName':'客服'},{'itemCode':'gc','itemName':'工程'}]}").replace('\'', '"'));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QualityAddTemporaryActivity.class);
        intent.putExtra("xqId", "xq9");
        QualityAddTemporaryActivity activity = Robolectric.buildActivity(QualityAddTemporaryActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Taps the person row, asserts the staff picker was started for a result, and answers
     * RESULT_OK with staff `s7` `张三` under `choose_staff`.
     */
    private static void chooseStaff(Activity a) {
        a.findViewById(R.id.ll_person_choose1).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ApproveStaffChooseActivity.class.getName(), picker.getComponent().getClassName());
        Staff staff = new Staff();
        staff.setStaffId("s7");
        staff.setStaffName("张三");
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("choose_staff", staff));
    }

    @Test
    public void aProblemFoundOnTheRoundIsSentWithItsTradePersonTextsAndPhoto() throws Exception {
        Backend.answer(ADD, Backend.envelope(1, "ok", null, null));
        QualityAddTemporaryActivity activity = open();
        // The first dictionary item's name is shown before any choice.
        assertEquals("Check_busi", Backend.lastJson(DICT).getAsJsonObject("simpleArgs").get("DictType").getAsString());
        assertEquals("客服", text(activity, R.id.tv_attribute));

        // Sets the popup picker to index 1 and closes the popup through its
        // `item_popupwindows_cancel` view, after which the label reads `工程`.
        activity.findViewById(R.id.ll_attribute).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPickerView) pop.getContentView().findViewById(R.id.city)).setValue(1);
        pop.getContentView().findViewById(R.id.item_popupwindows_cancel).performClick();
        assertEquals("工程", text(activity, R.id.tv_attribute));
        // Adds one camera photo to the grid; `imgList` below expects exactly one entry.
        CameraPhoto.take(activity, (GridView) activity.findViewById(R.id.gv_imagelist));
        ((CheckBox) activity.findViewById(R.id.cb_pass)).setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_prolem).getVisibility());
        chooseStaff(activity);
        ((EditText) activity.findViewById(R.id.edt_result)).setText("楼道堆物");
        ((EditText) activity.findViewById(R.id.edit_details)).setText("三日内清理");

        Uploads.tap(activity.findViewById(R.id.btn_ok));

        JsonObject sent = Backend.lastJson(ADD);
        JsonObject args = sent.getAsJsonObject("simpleArgs");
        assertEquals("t1", sent.get("tokenId").getAsString());
        // The project comes from the intent extra `xq9`, not from the signed-in user.
        assertEquals("xq9", args.get("xqId").getAsString());
        // `busiBelong` carries the chosen item's code `gc`, not its shown name.
        assertEquals("gc", args.get("busiBelong").getAsString());
        assertEquals("1", args.get("problemFlag").getAsString());
        assertEquals("s7", args.get("personUser").getAsString());
        assertEquals("楼道堆物", args.get("remark").getAsString());
        assertEquals("三日内清理", args.get("zgRemark").getAsString());
        // `finishDate` is compared with today's date formatted at assertion time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), args.get("finishDate").getAsString());
        assertEquals(1, sent.getAsJsonArray("imgList").size());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRoundWithoutAPhotoIsNotSent() {
        QualityAddTemporaryActivity activity = open();

        Uploads.tap(activity.findViewById(R.id.btn_ok));

        // With the box unchecked and no photo, confirm stops at the photo toast and sends nothing.
        assertEquals("请拍摄至少一张照片", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(ADD).isEmpty());
    }

    @Test
    public void aProblemNeedsAResponsiblePersonAndARequirement() {
        QualityAddTemporaryActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.cb_pass)).setChecked(true);

        Uploads.tap(activity.findViewById(R.id.btn_ok));
        assertEquals("请选择责任人", ShadowToast.getTextOfLatestToast());

        chooseStaff(activity);
        Uploads.tap(activity.findViewById(R.id.btn_ok));
        // Once a person is chosen, the next missing field is the requirement text, and `ADD` still
        // has no requests.
        assertEquals("请输入整改要求描述", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(ADD).isEmpty());
    }

    @Test
    public void aRefusedRoundShowsTheServerMessageAndStays() throws Exception {
        // With a photo present, a result code 0 answer is expected to toast its message and keep
        // the form open.
        Backend.answer(ADD, Backend.envelope(0, "小区已停用", null, null));
        QualityAddTemporaryActivity activity = open();
        CameraPhoto.take(activity, (GridView) activity.findViewById(R.id.gv_imagelist));

        Uploads.tap(activity.findViewById(R.id.btn_ok));

        assertEquals("小区已停用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
