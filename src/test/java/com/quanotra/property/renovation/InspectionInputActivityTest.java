/*
 * Robolectric tests for the patrol input screen. On opening it loads getPatrolItems for the zxId
 * extra, and the reply carries the new patrol's id and its check items. Of the passed-in "proList"
 * patrols, it lists only those still open. A submit posts to submitPatrol with simpleArgs for the
 * patrol, the check items with ifQualified flags, the listed rectifications with their chosen
 * status, and the URLs of photos uploaded beforehand; a failed upload stops the submit. Validation
 * rejects a violation with no description or with more than 300 characters. A paused home shows
 * its stop date and sends the return-to-work flag.
 */
package com.quanotra.property.renovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.renovation.CheckHomeDetailsActivity;
import com.quanotra.property.activity.renovation.InspectionInputActivity;
import com.quanotra.property.entity.HomeDetails;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InspectionInputActivityTest {
    /**
     * Loaded when the screen opens; its reply supplies the patrol id and the check rows.
     */
    private static final String ITEMS = "/rest/wy/zx/busiZx/getPatrolItems";
    /**
     * Only reached once validation and any photo upload have passed.
     */
    private static final String SUBMIT = "/rest/wy/zx/busiZx/submitPatrol";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** The home's patrols as HomeDatailsActivity holds them: one still open, one done. */
    private static List<HomeDetails.Patrol> patrols() {
        // p1 with status "1" is still open and p2 with status "4" is done. Only p1 is expected in
        // lv_pro_list and in hisPatrolList.
        String json = "{'patrolList':[{'patrolId':'p1','patrolDate':'2024-04-10','ifError':'1','status':'1'},"
                + "{'patrolId':'p2','patrolDate':'2024-04-20','ifError':'1','status':'4'}]}";
        return new Gson().fromJson(json.replace('\'', '"'), HomeDetails.class).getPatrolList();
    }

    /** Opened as HomeDatailsActivity opens it. */
    private static InspectionInputActivity open(String zxStatus) {
        // The reply names patrolId "p9", and the submit sends it as simpleArgs.patrolId, so the
        // new patrol's id comes from this load rather than from the extras.
        Backend.answer(ITEMS, ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'patrolId':'p9','patrolItemList':["
                + "{'patrolId':'p9','itemDefId':'def1','itemDefName':'承重墙'},"
                + "{'patrolId':'p9','itemDefId':'def2','itemDefName':'防水层'}]}}").replace('\'', '"'));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InspectionInputActivity.class);
        intent.putExtra("zxId", "zx1");
        intent.putExtra("zxStatus", zxStatus);
        intent.putExtra("stopTime", "2024-05-05");
        intent.putExtra("roomName", "3栋502");
        Bundle bundle = new Bundle();
        // The cast is needed because putSerializable takes a Serializable while getPatrolList
        // returns a List.
        bundle.putSerializable("proList", (Serializable) patrols());
        intent.putExtras(bundle);
        InspectionInputActivity activity = Robolectric.buildActivity(InspectionInputActivity.class, intent).setup().get();
        // Lets the item load finish so lv_check_item_list has its two rows before the test reads
        // them.
        Backend.idle();
        return activity;
    }

    private static View row(Activity a, int listId, int position) {
        ListView list = (ListView) a.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    private static int icon(View checkRow) {
        // Returns the resource id the check icon's drawable was created from, which lets tests
        // tell icon_check_pro_true from icon_check_pro_false.
        return shadowOf(((ImageView) checkRow.findViewById(R.id.cb_if_erro)).getDrawable()).getCreatedFromResId();
    }

    /** The form's violation box (the check rows' icons share its id and come first in the layout). */
    private static CheckBox violation(Activity a) {
        // Searching from et_details' parent skips the check rows, which reuse cb_if_erro and come
        // earlier. findViewById on the activity would return a row's icon instead.
        return (CheckBox) ((View) a.findViewById(R.id.et_details).getParent()).findViewById(R.id.cb_if_erro);
    }

    private static JsonObject item(JsonArray list, int i) {
        return list.get(i).getAsJsonObject();
    }

    @Test
    public void aPatrolIsSentWithItsCheckItemsRectificationsAndPhoto() {
        Backend.answer(SUBMIT, Backend.envelope(1, "ok", null, null));
        InspectionInputActivity activity = open("2");
        // The zxId extra reaches the item request.
        assertEquals("zx1", Backend.lastJson(ITEMS).getAsJsonObject("simpleArgs").get("zxId").getAsString());
        assertEquals("3栋502", ((TextView) activity.findViewById(R.id.tv_roomName)).getText().toString());
        // ll_stop is hidden for status "2".
        assertEquals(View.GONE, activity.findViewById(R.id.ll_stop).getVisibility());

        View wall = row(activity, R.id.lv_check_item_list, 0);
        assertEquals("承重墙", ((TextView) wall.findViewById(R.id.tv_name)).getText().toString());
        // The item starts on the false icon and a click switches it to the true one. That item is
        // later sent with ifQualified "1", while the untouched def2 is sent with "0".
        assertEquals(R.drawable.icon_check_pro_false, icon(wall));
        wall.findViewById(R.id.cb_if_erro).performClick();
        // A newly built row shows the change, so the ticked state is kept in the adapter's data
        // rather than only in the old view.
        assertEquals(R.drawable.icon_check_pro_true, icon(row(activity, R.id.lv_check_item_list, 0)));

        ListView open = (ListView) activity.findViewById(R.id.lv_pro_list);
        // Of the two passed patrols only p1 (status "1") is listed.
        assertEquals(1, open.getAdapter().getCount());
        View rectification = row(activity, R.id.lv_pro_list, 0);
        assertEquals("未整改", ((TextView) rectification.findViewById(R.id.tv_status)).getText().toString());
        rectification.performClick();
        // Tapping the rectification row opens the status picker as the application's latest popup.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPickerView) pop.getContentView().findViewById(R.id.city)).setValue(2);
        // Picker value 2 followed by the item_popupwindows_cancel click sets the row to "整改完成",
        // and the patrol is then sent with status "4".
        pop.getContentView().findViewById(R.id.item_popupwindows_cancel).performClick();
        assertEquals("整改完成", ((TextView) row(activity, R.id.lv_pro_list, 0).findViewById(R.id.tv_status)).getText().toString());

        // jpeg() yields the file's path, and pick() puts it into slot 0 of the photo grid.
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, PickedPhoto.jpeg("patrol.jpg"));
        ((TextView) activity.findViewById(R.id.edt_area)).setText("8");
        ((CheckBox) activity.findViewById(R.id.cb_if_reform)).setChecked(true);
        ((EditText) activity.findViewById(R.id.et_details)).setText("一切正常");

        // Area "8", the reform box and a description are filled in just above, before the submit.
        Uploads.tap(activity.findViewById(R.id.btn_ok));

        JsonObject sent = Backend.lastJson(SUBMIT);
        // The submit request goes over https.
        assertEquals("https", Backend.lastRequest(SUBMIT).scheme);
        JsonObject args = sent.getAsJsonObject("simpleArgs");
        assertEquals("zx1", args.get("zxId").getAsString());
        assertEquals("p9", args.get("patrolId").getAsString());
        // ifError is "0" because the form's violation box was left unchecked, and ifReturnWork is
        // "0" for a home that is not paused.
        assertEquals("0", args.get("ifError").getAsString());
        assertEquals("0", args.get("ifReturnWork").getAsString());
        assertEquals("一切正常", args.get("patrolDesc").getAsString());
        assertEquals("8", args.get("knockArea").getAsString());
        // isChangeEnergy "1" comes from the checked cb_if_reform box.
        assertEquals("1", args.get("isChangeEnergy").getAsString());
        JsonArray items = sent.getAsJsonArray("patrolItemList");
        assertEquals("def1", item(items, 0).get("itemDefId").getAsString());
        assertEquals("1", item(items, 0).get("ifQualified").getAsString());
        assertEquals("0", item(items, 1).get("ifQualified").getAsString());
        JsonArray history = sent.getAsJsonArray("hisPatrolList");
        // Only the listed rectification is sent; the already finished p2 is left out.
        assertEquals(1, history.size());
        assertEquals("p1", item(history, 0).get("patrolId").getAsString());
        assertEquals("4", item(history, 0).get("status").getAsString());
        assertEquals(1, sent.getAsJsonArray("imgList").size());
        // The photo is sent as an uploaded URL, not as its local path.
        assertTrue(sent.getAsJsonArray("imgList").get(0).getAsString().startsWith("http://property.oss.example/upload/file/"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotSent() {
        Backend.answer(SUBMIT, Backend.envelope(1, "ok", null, null));
        InspectionInputActivity activity = open("2");
        String photo = PickedPhoto.jpeg("gone.jpg");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, photo);
        // Deleting the picked file before submitting makes its upload fail.
        assertTrue(new File(photo).delete());

        Uploads.tap(activity.findViewById(R.id.btn_ok));

        // A failed upload toasts, sends nothing to submitPatrol and leaves the screen open.
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
        // The picked grid entry is still in dataList after the failure.
        assertTrue(activity.dataList.contains("000000"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aViolationNeedsADescriptionOfAtMost300Characters() {
        InspectionInputActivity activity = open("2");
        violation(activity).setChecked(true);
        // Checking the form's violation box shows the description hint.
        assertEquals("巡查描述", ((EditText) activity.findViewById(R.id.et_details)).getHint().toString());

        // The first submit, with an empty description, is rejected.
        Uploads.tap(activity.findViewById(R.id.btn_ok));
        assertEquals("请填写巡查描述", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_details)).setText(new String(new char[301]).replace('\0', '墙'));
        // Just above, the description is filled with 301 copies of one character, one past the 300
        // limit, and this submit is rejected with its own message. Neither attempt reaches
        // submitPatrol.
        Uploads.tap(activity.findViewById(R.id.btn_ok));
        assertEquals("巡查描述不得超过300字", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
    }

    @Test
    public void aPausedHomeShowsItsPauseAndSendsTheReturnToWork() {
        Backend.answer(SUBMIT, Backend.envelope(1, "ok", null, null));
        InspectionInputActivity activity = open("4");
        // Status "4" shows ll_stop with the stopTime extra.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_stop).getVisibility());
        assertEquals("2024-05-05", ((TextView) activity.findViewById(R.id.tv_stop_time)).getText().toString());

        ((CheckBox) activity.findViewById(R.id.tv_return_work)).setChecked(true);
        // Just above, tv_return_work is ticked; here the violation box is ticked too, and a
        // description follows so validation passes.
        violation(activity).setChecked(true);
        ((EditText) activity.findViewById(R.id.et_details)).setText("私拆墙体");
        Uploads.tap(activity.findViewById(R.id.btn_ok));

        JsonObject args = Backend.lastJson(SUBMIT).getAsJsonObject("simpleArgs");
        assertEquals("1", args.get("ifReturnWork").getAsString());
        assertEquals("1", args.get("ifError").getAsString());
        // With no photo picked, the request carries no imgList key.
        assertFalse(Backend.lastJson(SUBMIT).has("imgList"));
    }

    @Test
    public void anOpenRectificationShowsItsPatrol() {
        InspectionInputActivity activity = open("2");

        // The details button in the open rectification row starts that patrol's detail screen with
        // the room name.
        row(activity, R.id.lv_pro_list, 0).findViewById(R.id.btn_display_details).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckHomeDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra("patrolId"));
        assertEquals("3栋502", next.getStringExtra("roomName"));
    }

    @Test
    public void aRefusedPatrolShowsTheServerMessageAndStays() {
        Backend.answer(SUBMIT, Backend.envelope(0, "巡查已提交", null, null));
        InspectionInputActivity activity = open("2");

        Uploads.tap(activity.findViewById(R.id.btn_ok));

        assertEquals("巡查已提交", ShadowToast.getTextOfLatestToast());
        // After a refusal the screen is not finishing.
        assertFalse(activity.isFinishing());
    }
}
