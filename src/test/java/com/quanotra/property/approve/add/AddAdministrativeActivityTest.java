/*
 * Robolectric tests for the administrative-request form. setUp stores a user, answers the
 * dictionary endpoint per DictType from a map, and answers the org endpoint with one org, so each
 * picker row opens a popup of known items. fillAll picks an item in each row through choose and
 * types the title and body. The tests then attach a photo, tap OK through Uploads.tap and check
 * the request posted to the apply endpoint, its uploaded image URL, the toast, the refresh
 * broadcast and whether the activity finishes. Other cases cover a failed upload, an empty form, a
 * title over 30 characters and a server demand for an approver.
 */
package com.quanotra.property.approve.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.approve.add.AddAdministrativeActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

/** Nothing in the app opens this screen; it is started directly, with no extras (its code reads none). */
@RunWith(RobolectricTestRunner.class)
public class AddAdministrativeActivityTest {
    private static final String DICT = "/rest/wy/pub/getDictItemList";
    private static final String ORGS = "/rest/wy/work/approve/getApplyOrg";
    private static final String APPLY = "/rest/wy/work/approve/accidentApply";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void setUp() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
        final Map<String, List<DictItem>> dicts = new HashMap<>();
        dicts.put("ApplyType", Arrays.asList(new DictItem("AT1", "人事呈文"), new DictItem("AT2", "制度呈文")));
        dicts.put("PRIOR_LEVEL", Arrays.asList(new DictItem("1", "一般"), new DictItem("2", "紧急")));
        dicts.put("BUSI_BELONG", Arrays.asList(new DictItem("B1", "物业"), new DictItem("B2", "地产")));
        // One responder serves every dictionary request, choosing the list by the DictType in
        // simpleArgs; a type missing from the map gets a null list.
        Backend.server().answer(DICT, new StubServer.Responder() {
            @Override
            public StubServer.Reply respond(StubServer.Request r) {
                Map<?, ?> args = (Map<?, ?>) r.jsonObject().get("simpleArgs");
                // Wraps the chosen list under resultList with result code 1.
                return StubServer.Reply.json(Backend.envelope(1, "ok", "resultList", dicts.get(String.valueOf(args.get("DictType")))));
            }
        });
        DictItem org = new DictItem();
        org.setOrgId("org-7");
        org.setOrgName("综合管理部");
        // The org picker reads orgId and orgName from DictItem, so its only choice is org-7.
        Backend.answerOkList(ORGS, Arrays.asList(org));
    }

    private static AddAdministrativeActivity open() {
        AddAdministrativeActivity activity = Robolectric.buildActivity(AddAdministrativeActivity.class).setup().get();
        Settle.idle();
        return activity;
    }

    /** Taps the row and picks the item at index in the popup it opens. */
    private static void choose(Activity a, int row, int index) {
        // Clicking the row opens a popup; setting the picker to index and pressing the view named
        // cancel is what commits the pick, as the text checks after fillAll show.
        a.findViewById(row).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPickerView) popup.findViewById(R.id.city)).setValue(index);
        popup.findViewById(R.id.item_popupwindows_cancel).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void fillAll(AddAdministrativeActivity a) {
        ((EditText) a.findViewById(R.id.et_title)).setText("关于调整值班制度的呈文");
        // Index 1 picks the second item, so type sends AT2 and level sends 2; belong and org take
        // index 0; the fee row's index 1 shows 是 and sends ifFee "1".
        choose(a, R.id.ll_select_type, 1);
        choose(a, R.id.ll_select_degree, 1);
        choose(a, R.id.ll_select_belong, 0);
        choose(a, R.id.ll_select_org, 0);
        choose(a, R.id.ll_if_fee, 1);
        ((EditText) a.findViewById(R.id.et_content)).setText("夜班改为两班倒");
    }

    @Test
    public void submitsTheFilledFormWithItsPhoto() {
        // Null data still yields a success envelope, which the form treats as a successful
        // submission.
        Backend.answerOk(APPLY, null);
        AddAdministrativeActivity activity = open();

        fillAll(activity);
        assertEquals("制度呈文", text(activity, R.id.tv_type));
        assertEquals("紧急", text(activity, R.id.tv_event_degree));
        assertEquals("物业", text(activity, R.id.tv_business_belong));
        assertEquals("综合管理部", text(activity, R.id.tv_org));
        assertEquals("是", text(activity, R.id.tv_if_fee));
        // Adds a photo at grid position 0; OK goes through Uploads.tap because the photo is
        // uploaded before the apply request, as the failed-upload test shows.
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, PickedPhoto.jpeg("plan.jpg"));
        Uploads.tap(activity.findViewById(R.id.btn_ok));

        JsonObject sent = Backend.lastJson(APPLY);
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("关于调整值班制度的呈文", sent.get("title").getAsString());
        assertEquals("夜班改为两班倒", sent.get("applyDesc").getAsString());
        assertEquals("AT2", sent.get("applyType").getAsString());
        assertEquals("2", sent.get("applyLevel").getAsString());
        assertEquals("B1", sent.get("busiBelong").getAsString());
        assertEquals("org-7", sent.get("applyOrg").getAsString());
        assertEquals("1", sent.get("ifFee").getAsString());
        assertEquals(1, sent.getAsJsonArray("applyImgUrl").size());
        // The photo is sent as a URL under the work upload path of the stubbed storage host.
        assertTrue(sent.getAsJsonArray("applyImgUrl").get(0).getAsString().startsWith("http://property.oss.example/upload/work/"));

        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent must be the work-refresh action.
        assertEquals("ACTION_REFREESH_WORK", broadcasts.get(broadcasts.size() - 1).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotSent() {
        Backend.answerOk(APPLY, null);
        AddAdministrativeActivity activity = open();
        fillAll(activity);
        String photo = PickedPhoto.jpeg("plan.jpg");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, photo);
        // Deleting the picked file makes its upload fail, so no apply request may be sent.
        assertTrue(new File(photo).delete());

        Uploads.tap(activity.findViewById(R.id.btn_ok));

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(APPLY).isEmpty());
        // After the failed upload the image list is expected to hold the "000000" entry, and the
        // form stays open.
        assertTrue(activity.dataList.contains("000000"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyFormAsksForTheTitle() {
        AddAdministrativeActivity activity = open();

        // With nothing filled in, the title check is the first to fail.
        Uploads.tap(activity.findViewById(R.id.btn_ok));

        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(APPLY).isEmpty());
    }

    @Test
    public void aTitleOverThirtyCharactersIsRefused() {
        AddAdministrativeActivity activity = open();
        fillAll(activity);
        ((EditText) activity.findViewById(R.id.et_title)).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");

        Uploads.tap(activity.findViewById(R.id.btn_ok));

        assertEquals("标题输入过长不得超过30字", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(APPLY).isEmpty());
    }

    @Test
    public void whenTheServerAsksForAnApproverTheChosenOneIsSentAgain() {
        // resultCode -1 with otherMsg 10001 is the reply that makes the form toast the message and
        // then open the staff chooser.
        Backend.answer(APPLY, "{\"resultCode\":-1,\"resultMsg\":\"请选择审批人\",\"otherMsg\":\"10001\"}");
        AddAdministrativeActivity activity = open();
        fillAll(activity);
        Uploads.tap(activity.findViewById(R.id.btn_ok));
        assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast());

        Backend.answerOk(APPLY, null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApproveStaffChooseActivity.class.getName(), chooser.getComponent().getClassName());
        // Returning a chosen staff member must resend the apply with the approver's id and name
        // plus the same form values; the second, successful reply finishes the screen.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("choose_staff", new Staff("s3", "周八")));
        Settle.idle();

        assertEquals(2, Backend.requests(APPLY).size());
        JsonObject sent = Backend.lastJson(APPLY);
        assertEquals("s3", sent.get("approveUser").getAsString());
        assertEquals("周八", sent.get("approveUserName").getAsString());
        assertEquals("AT2", sent.get("applyType").getAsString());
        assertTrue(activity.isFinishing());
    }
}
