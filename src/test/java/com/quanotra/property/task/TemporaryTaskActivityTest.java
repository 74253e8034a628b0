/*
 * Drives TemporaryTaskActivity in its two modes: type 0 creates a temporary task through the
 * dispatch endpoint, and type 1 passes an existing task on through the appoint endpoint. Each test
 * opens the screen and picks a staff member by feeding a Staff back as if from
 * ApproveStaffChooseActivity. It fills in the detail text and an optional photo and submits
 * through Uploads.tap. It then checks the posted simpleArgs, the toast and whether the screen
 * finished.
 */
package com.quanotra.property.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.task.TemporaryTaskActivity;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.entity.User;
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

@RunWith(RobolectricTestRunner.class)
public class TemporaryTaskActivityTest {
    /**
     * Path used for creating a task, in type 0.
     */
    private static final String DISPATCH = "/rest/wy/sr/task/dispatchTask";
    /**
     * Path used for passing a task on, in type 1.
     */
    private static final String APPOINT = "/rest/wy/sr/task/appointTask";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** TaskMainActivity opens it with type 0 (temporary task); TaskDetailsActivity with type 1 and taskId (pass on). */
    private static TemporaryTaskActivity open(int type) {
        // Only type 1 carries a taskId (task-2), which the appoint request sends back.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemporaryTaskActivity.class);
        intent.putExtra("type", type);
        if (type == 1) intent.putExtra("taskId", "task-2");
        return Robolectric.buildActivity(TemporaryTaskActivity.class, intent).setup().get();
    }

    /**
     * Clicks a person row, asserts the staff chooser was started, then delivers RESULT_OK with the
     * given Staff under choose_staff, as the chooser would.
     */
    private static void choose(Activity a, int row, String id, String name) {
        a.findViewById(row).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(ApproveStaffChooseActivity.class.getName(), chooser.getComponent().getClassName());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("choose_staff", new Staff(id, name)));
    }

    /**
     * Fills rt_content, the field posted as taskDesc.
     */
    private static void detail(Activity a, String text) {
        ((EditText) a.findViewById(R.id.rt_content)).setText(text);
    }

    @Test
    public void createsATemporaryTaskForTheChosenStaffMemberWithPhoto() {
        Backend.answerOk(DISPATCH, null);
        TemporaryTaskActivity activity = open(0);
        // Type 0 gives the screen its temporary-dispatch title.
        assertEquals("临时派工", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());

        // ll_person_choose1 is the internal receiver row; the chosen name is shown in
        // tv_inside_name.
        choose(activity, R.id.ll_person_choose1, "s4", "保洁阿姨");
        assertEquals("保洁阿姨", ((TextView) activity.findViewById(R.id.tv_inside_name)).getText().toString());
        detail(activity, "清理5楼垃圾");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, PickedPhoto.jpeg("trash.jpg"));
        Uploads.tap(activity.findViewById(R.id.btn_submit));

        // Task fields go inside simpleArgs with userType Inner, while the uploaded photo URLs sit
        // in imgList at the top level beside tokenId.
        JsonObject sent = Backend.lastJson(DISPATCH);
        assertEquals("t1", sent.get("tokenId").getAsString());
        JsonObject args = sent.getAsJsonObject("simpleArgs");
        assertEquals("s4", args.get("staffId").getAsString());
        assertEquals("Inner", args.get("userType").getAsString());
        assertEquals("清理5楼垃圾", args.get("taskDesc").getAsString());
        assertEquals(1, sent.getAsJsonArray("imgList").size());
        assertTrue(sent.getAsJsonArray("imgList").get(0).getAsString().startsWith("http://property.oss.example/upload/pub/"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotSent() {
        Backend.answerOk(DISPATCH, null);
        TemporaryTaskActivity activity = open(0);
        choose(activity, R.id.ll_person_choose1, "s4", "保洁阿姨");
        detail(activity, "清理5楼垃圾");
        String photo = PickedPhoto.jpeg("trash.jpg");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, photo);
        // Deleting the file before submitting makes its upload fail, so no dispatch request is
        // sent, dataList keeps the asserted entry and the screen stays open.
        assertTrue(new File(photo).delete());

        Uploads.tap(activity.findViewById(R.id.btn_submit));

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(DISPATCH).isEmpty());
        assertTrue(activity.dataList.contains("000000"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void passingATaskOnToAnOutsideWorkerSendsTheTaskAndBothNames() {
        Backend.answerOk(APPOINT, null);
        TemporaryTaskActivity activity = open(1);
        assertEquals("委派", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());
        // Type 1 hides the photo grid, so no photo is picked or uploaded in this mode.
        assertEquals(View.GONE, activity.findViewById(R.id.gv_imagelist).getVisibility());

        ((RadioButton) activity.findViewById(R.id.rb_outside)).setChecked(true);
        ((EditText) activity.findViewById(R.id.et_out_staff)).setText("电梯维保公司");
        // With rb_outside checked, userType becomes Outer and userName comes from the typed
        // et_out_staff text, while staffId comes from the staff chosen through ll_person_choose2.
        choose(activity, R.id.ll_person_choose2, "s9", "主管老郑");
        detail(activity, "电梯年检");
        Uploads.tap(activity.findViewById(R.id.btn_submit));

        JsonObject args = Backend.lastJson(APPOINT).getAsJsonObject("simpleArgs");
        assertEquals("task-2", args.get("taskId").getAsString());
        assertEquals("s9", args.get("staffId").getAsString());
        assertEquals("Outer", args.get("userType").getAsString());
        assertEquals("电梯维保公司", args.get("userName").getAsString());
        assertEquals("电梯年检", args.get("taskDesc").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nobodyChosenAsksForTheStaffMember() {
        // Without a chosen receiver the submit is refused with a prompt and nothing is posted.
        TemporaryTaskActivity activity = open(0);
        detail(activity, "清理5楼垃圾");

        Uploads.tap(activity.findViewById(R.id.btn_submit));

        assertEquals("请选择内部接单人", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(DISPATCH).isEmpty());
    }

    @Test
    public void afterARefusalTheTaskCanBeSentAgain() {
        // The first reply is a refusal (resultCode 0), whose message is toasted.
        Backend.answer(DISPATCH, Backend.envelope(0, "该员工已离职", null, null));
        TemporaryTaskActivity activity = open(0);
        choose(activity, R.id.ll_person_choose1, "s4", "保洁阿姨");
        detail(activity, "清理5楼垃圾");

        Uploads.tap(activity.findViewById(R.id.btn_submit));
        assertEquals("该员工已离职", ShadowToast.getTextOfLatestToast());
        // After a success reply is swapped in, a second tap sends a second request, which shows
        // that a refusal does not lock the form; this time the screen finishes.
        Backend.answerOk(DISPATCH, null);
        Uploads.tap(activity.findViewById(R.id.btn_submit));

        assertEquals(2, Backend.requests(DISPATCH).size());
        assertTrue(activity.isFinishing());
    }
}
