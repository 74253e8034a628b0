/*
 * Robolectric tests for ToHomeProblemActivity in two modes. Opened with only a serviceId, it loads
 * contractors from PERSONS keyed by that id and submits to CONVERT. Opened with type "add", rhId
 * and roomId, it loads contractors from BUILDERS using the xqId of the saved AssestChoose and
 * submits to ADD. The choose helper sets each picker row, which feeds the shown labels and the
 * codes sent. Picked photos are uploaded before submit, and a failed upload blocks the request.
 */
package com.quanotra.property.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.quanotra.property.activity.service.ToHomeProblemActivity;
import com.quanotra.property.entity.AssestChoose;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ToHomeProblemActivityTest {
    /**
     * PERSONS and CONVERT serve the service-conversion mode; BUILDERS and ADD serve the add mode.
     */
    private static final String PERSONS = "/rest/wy/sr/getPersonList";
    private static final String BUILDERS = "/rest/wy/rh/busiRh/getBuildList";
    private static final String CONVERT = "/rest/wy/sr/convertRoomProblem";
    private static final String ADD = "/rest/wy/rh/busiRh/submitNewProblem";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * Each contractor belongs to one problem kind, and the company picker lists only those
     * matching the chosen type. That is why index 0 yields p1 for 给水 but p2 for 土建.
     */
    private static List<Map<String, String>> contractors() {
        return Arrays.asList(contractor("p1", "给水张工", "jishui"), contractor("p2", "土建李工", "tujian"));
    }

    /**
     * One row of a contractor-list answer, with an id, a display name and the problem-kind code it
     * serves.
     */
    private static Map<String, String> contractor(String id, String name, String kind) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("personId", id);
        m.put("personName", name);
        m.put("problemKind", kind);
        return m;
    }

    /** As ServiceDetailsActivity's deal popup opens it for a repair or complaint. */
    private static ToHomeProblemActivity openFromService() {
        // Only serviceId is set, which selects the conversion mode and the PERSONS lookup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToHomeProblemActivity.class);
        intent.putExtra("serviceId", "serv-3");
        ToHomeProblemActivity activity = Robolectric.buildActivity(ToHomeProblemActivity.class, intent).setup().get();
        Settle.idle();
        return activity;
    }

    /**
     * Tapping the row opens a popup with a number picker. Clicking the button with id
     * item_popupwindows_cancel commits the chosen index, as the row-label assertions show.
     */
    private static void choose(Activity a, int row, int index) {
        a.findViewById(row).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPickerView) popup.findViewById(R.id.city)).setValue(index);
        popup.findViewById(R.id.item_popupwindows_cancel).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void convertsTheOrderIntoAHouseProblemWithContractorAndPhoto() {
        Backend.answerOkList(PERSONS, contractors());
        Backend.answerOk(CONVERT, null);
        ToHomeProblemActivity activity = openFromService();
        // The contractor lookup sends the service id as simpleParam.
        assertEquals("serv-3", Backend.lastJson(PERSONS).get("simpleParam").getAsString());

        // Type index 1 is 给水, sent as "jishui". Grade 0 is A级, sent as "A", and belong 1 is 公共,
        // sent as "PUB". Company 0 is then the first contractor of kind jishui, p1.
        choose(activity, R.id.ll_problem_type, 1);
        choose(activity, R.id.ll_problem_grad, 0);
        choose(activity, R.id.ll_problem_belong, 1);
        choose(activity, R.id.ll_company, 0);
        assertEquals("给水", text(activity, R.id.tv_problem_type));
        assertEquals("A级", text(activity, R.id.tv_problem_grad));
        assertEquals("公共", text(activity, R.id.tv_problem_belong));
        assertEquals("给水张工", text(activity, R.id.tv_company));
        ((EditText) activity.findViewById(R.id.et_content)).setText("厨房水管渗水");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, PickedPhoto.jpeg("pipe.jpg"));
        Uploads.tap(activity.findViewById(R.id.btn_ok));

        JsonObject sent = Backend.lastJson(CONVERT);
        assertEquals("t1", sent.get("tokenId").getAsString());
        JsonObject args = sent.getAsJsonObject("simpleArgs");
        assertEquals("serv-3", args.get("servId").getAsString());
        assertEquals("jishui", args.get("problemKind").getAsString());
        assertEquals("A", args.get("problemLevel").getAsString());
        assertEquals("PUB", args.get("problemAffiliation").getAsString());
        assertEquals("p1", args.get("personId").getAsString());
        assertEquals("厨房水管渗水", args.get("problemContent").getAsString());
        assertEquals(1, sent.getAsJsonArray("imgList").size());
        // Each image is sent as a full URL under upload/work on the storage host the stub answers
        // for.
        assertTrue(sent.getAsJsonArray("imgList").get(0).getAsString().startsWith("http://property.oss.example/upload/work/"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotSent() {
        Backend.answerOkList(PERSONS, contractors());
        Backend.answerOk(CONVERT, null);
        ToHomeProblemActivity activity = openFromService();
        choose(activity, R.id.ll_problem_type, 1);
        choose(activity, R.id.ll_problem_grad, 0);
        choose(activity, R.id.ll_problem_belong, 1);
        ((EditText) activity.findViewById(R.id.et_content)).setText("厨房水管渗水");
        String photo = PickedPhoto.jpeg("gone.jpg");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, photo);
        assertTrue(new File(photo).delete());

        Uploads.tap(activity.findViewById(R.id.btn_ok));

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(CONVERT).isEmpty());
        // After the failure, dataList still holds the photo path followed by the fixed "000000"
        // entry.
        assertEquals(Arrays.asList(photo, "000000"), activity.dataList);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aNewProblemOfAMoveInRoomBelongsToTheOwner() {
        // The saved AssestChoose supplies xqId "xq5" for both the BUILDERS lookup and the ADD
        // body, rather than the signed-in user's "xq1".
        AssestChoose project = new AssestChoose();
        project.setType("AppWyHome");
        project.setXqId("xq5");
        project.save();
        Backend.answerOkList(BUILDERS, contractors());
        Backend.answerOk(ADD, null);
        // As HomeProblemsListActivity's add button opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToHomeProblemActivity.class);
        // Type "add" with rhId and roomId selects add mode. The title changes, and belong is
        // preset to 业主, which is sent as "CUST".
        intent.putExtra("type", "add");
        intent.putExtra("rhId", "rh-1");
        intent.putExtra("roomId", "r-301");
        ToHomeProblemActivity activity = Robolectric.buildActivity(ToHomeProblemActivity.class, intent).setup().get();
        Settle.idle();
        assertEquals("新增房屋问题", text(activity, R.id.id_title_center));
        assertEquals("业主", text(activity, R.id.tv_problem_belong));
        assertEquals("xq5", Backend.lastJson(BUILDERS).getAsJsonObject("simpleArgs").get("xqId").getAsString());

        // Type index 0 is 土建 ("tujian") and grade 2 is sent as "C". Company 0 is p2, the only
        // tujian contractor; belong is not chosen because add mode presets it.
        choose(activity, R.id.ll_problem_type, 0);
        choose(activity, R.id.ll_problem_grad, 2);
        choose(activity, R.id.ll_company, 0);
        ((EditText) activity.findViewById(R.id.et_content)).setText("墙面开裂");
        Uploads.tap(activity.findViewById(R.id.btn_ok));

        JsonObject args = Backend.lastJson(ADD).getAsJsonObject("simpleArgs");
        assertEquals("rh-1", args.get("rhId").getAsString());
        assertEquals("r-301", args.get("roomId").getAsString());
        assertEquals("xq5", args.get("xqId").getAsString());
        assertEquals("tujian", args.get("problemKind").getAsString());
        assertEquals("C", args.get("problemLevel").getAsString());
        assertEquals("CUST", args.get("problemAffiliation").getAsString());
        // In add mode, the contractor's id "p2" is sent under personName; conversion mode sends it
        // as personId.
        assertEquals("p2", args.get("personName").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theContractorDependsOnTheProblemKind() {
        Backend.answerOkList(PERSONS, contractors());
        ToHomeProblemActivity activity = openFromService();

        // Before a type is chosen, the company row only toasts a prompt and opens no picker.
        activity.findViewById(R.id.ll_company).performClick();
        assertEquals("请先选择问题类型", ShadowToast.getTextOfLatestToast());

        choose(activity, R.id.ll_problem_type, 1);
        choose(activity, R.id.ll_company, 0);
        assertEquals("给水张工", text(activity, R.id.tv_company));

        choose(activity, R.id.ll_problem_type, 3); // 电气: nobody
        // Changing to a type with no matching contractor resets the company label to 请选择, and
        // tapping the row then toasts 无承建单位.
        assertEquals("请选择", text(activity, R.id.tv_company));
        activity.findViewById(R.id.ll_company).performClick();
        assertEquals("无承建单位", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyFormAsksForTheProblemKind() {
        Backend.answerOkList(PERSONS, contractors());
        ToHomeProblemActivity activity = openFromService();

        // With nothing filled in, the first validation asks for the problem type, and no CONVERT
        // request is made.
        Uploads.tap(activity.findViewById(R.id.btn_ok));

        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(CONVERT).isEmpty());
    }

    @Test
    public void photosRemovedInTheViewerMakeRoomForNewOnes() {
        Backend.answerOkList(PERSONS, contractors());
        ToHomeProblemActivity activity = openFromService();
        GridView grid = (GridView) activity.findViewById(R.id.gv_imagelist);
        String[] nine = new String[9];
        // Nine photos are picked; position 8 then holds a photo.
        for (int i = 0; i < nine.length; i++) nine[i] = PickedPhoto.jpeg("p" + i + ".jpg");
        PickedPhoto.pick(activity, grid, 0, nine);
        // Clicking a picked photo opens the image viewer instead of the add-photo choice.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        ArrayList<String> kept = new ArrayList<>(Arrays.asList(nine).subList(0, 8));
        // Answers request code 1011 with the imgUrl list of the eight paths kept, as the viewer
        // would after one is removed.
        shadowOf(activity).receiveResult(viewer, 1011, new Intent().putStringArrayListExtra("imgUrl", kept));

        // With eight photos left, position 8 is the add-photo cell again, so clicking it shows the
        // add-photo dialog rather than the viewer.
        grid.performItemClick(grid.getAdapter().getView(8, null, grid), 8, 8);

        assertNull(shadowOf(activity).getNextStartedActivity()); // not the viewer again
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // but the add-photo choice
    }
}
