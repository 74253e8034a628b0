/*
 * Drives the service dispatch screen under Robolectric and checks both the JSON it posts to the
 * dispatch endpoint and the feedback it shows. Each test signs a user in and opens the screen with
 * a service id, as its caller does. It then picks staff by faking the staff chooser's result,
 * fills in the task text and presses submit. Replies for the endpoint are registered before the
 * submit. Assertions read the last recorded request body, or check that nothing was sent when
 * input checks stop the submit.
 */
package com.quanotra.property.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.activity.service.ServiceDispatchingActivity;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.Settle;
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

@RunWith(RobolectricTestRunner.class)
public class ServiceDispatchingActivityTest {
    /**
     * Path of the dispatch request; the canned replies and the recorded-request lookups are both
     * keyed on it.
     */
    private static final String DISPATCH = "/rest/wy/sr/dispatchV2";

    /**
     * The backend helper's rule wraps each test, so stubbed replies and recorded requests belong
     * to that test alone.
     */
    @Rule public final TestRule backend = Backend.rule();

    /**
     * Stores a user with token t1 before every test; the dispatch body is expected to carry this
     * value as tokenId.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** As ServiceDetailsActivity opens it (add-dispatch row or transfer). */
    private static ServiceDispatchingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceDispatchingActivity.class);
        intent.putExtra("serviceId", "serv-5");
        // setup() takes the activity through create, start and resume, so its views exist and
        // respond to clicks.
        return Robolectric.buildActivity(ServiceDispatchingActivity.class, intent).setup().get();
    }

    /**
     * Clicks a staff row, checks that the click launched the staff chooser, then hands back
     * RESULT_OK with a Staff under choose_staff, as the chooser would. The row id decides which
     * slot is filled: the first row fills the inside receiver, and the second row fills the
     * responsible person for an outside dispatch.
     */
    private static void choose(Activity a, int row, String id, String name) {
        a.findViewById(row).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(ApproveStaffChooseActivity.class.getName(), chooser.getComponent().getClassName());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("choose_staff", new Staff(id, name)));
    }

    private static void submit(Activity a) {
        a.findViewById(R.id.btn_submit).performClick();
        // Lets the queued request and its reply run before the caller asserts.
        Settle.idle();
    }

    @Test
    public void dispatchesToTheChosenStaffMember() {
        // The reply is registered before the screen opens, so an answer is waiting when the submit
        // fires.
        Backend.answerOk(DISPATCH, null);
        ServiceDispatchingActivity activity = open();

        choose(activity, R.id.ll_person_choose1, "s4", "维修工老刘");
        assertEquals("维修工老刘", ((TextView) activity.findViewById(R.id.tv_inside_name)).getText().toString());
        ((EditText) activity.findViewById(R.id.rt_content)).setText("今天下午上门");
        submit(activity);

        JsonObject sent = Backend.lastJson(DISPATCH);
        assertEquals("t1", sent.get("tokenId").getAsString());
        JsonObject args = sent.getAsJsonObject("simpleArgs");
        assertEquals("serv-5", args.get("servId").getAsString());
        assertEquals("s4", args.get("userStaff").getAsString());
        // No radio button was changed, so the inside option applies and userType is Inner.
        assertEquals("Inner", args.get("userType").getAsString());
        assertEquals("今天下午上门", args.get("taskInfo").getAsString());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // On success the screen returns RESULT_OK to its caller and finishes itself.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOutsideDispatchNeedsTheOutsideNameAndAResponsibleStaffMember() {
        Backend.answerOk(DISPATCH, null);
        ServiceDispatchingActivity activity = open();
        ((RadioButton) activity.findViewById(R.id.rb_outside)).setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_outside_person).getVisibility());
        ((EditText) activity.findViewById(R.id.rt_content)).setText("外包疏通");

        // The first submit lacks the outside name and the second lacks a responsible staff member;
        // neither reaches the backend, as the empty request list below confirms.
        submit(activity);
        assertEquals("请填写外部接单人", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_out_staff)).setText("顺通管道");
        submit(activity);
        assertEquals("请选择内部负责人", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(DISPATCH).isEmpty());

        // Once a responsible person is chosen, the submit goes through: the typed outside name is
        // sent as userName and the responsible staff id as userStaff.
        choose(activity, R.id.ll_person_choose2, "s6", "主管小吴");
        submit(activity);

        JsonObject args = Backend.lastJson(DISPATCH).getAsJsonObject("simpleArgs");
        assertEquals("Outer", args.get("userType").getAsString());
        assertEquals("顺通管道", args.get("userName").getAsString());
        assertEquals("s6", args.get("userStaff").getAsString());
    }

    @Test
    public void nobodyChosenAsksForTheInsideStaffMember() {
        // No reply is registered, because validation stops the submit before any request is made.
        ServiceDispatchingActivity activity = open();
        ((EditText) activity.findViewById(R.id.rt_content)).setText("今天下午上门");

        submit(activity);

        assertEquals("请选择内部接单人", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(DISPATCH).isEmpty());
    }

    @Test
    public void aRefusalShowsTheMessageAndStays() {
        // A reply with code 0 and a message; that message is expected to appear as the toast.
        Backend.answer(DISPATCH, Backend.envelope(0, "该工单已派工", null, null));
        ServiceDispatchingActivity activity = open();
        choose(activity, R.id.ll_person_choose1, "s4", "维修工老刘");
        ((EditText) activity.findViewById(R.id.rt_content)).setText("今天下午上门");

        submit(activity);

        assertEquals("该工单已派工", ShadowToast.getTextOfLatestToast());
        // After a refusal the screen stays open, so the user can try again.
        assertFalse(activity.isFinishing());
    }
}
