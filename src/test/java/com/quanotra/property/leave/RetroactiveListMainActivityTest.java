/*
 * Tests the monthly retroactive sign-in list, which works like the leave list but with bq-prefixed
 * fields. It loads the current month's requests on launch, shows the total and one row per
 * request, and opens a row's approval details with query type BQ. A result from the add screen
 * reloads the list, the month picker reloads for the picked month, and a refused load shows the
 * server's message.
 */
package com.quanotra.property.leave;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveDetailsActivity;
import com.quanotra.property.activity.clock.AddRetroactiveActivity;
import com.quanotra.property.activity.leave.RetroactiveListMainActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;

/** My retroactive sign-in requests of a month: list, open one, add one. */
@RunWith(RobolectricTestRunner.class)
public class RetroactiveListMainActivityTest {
    /**
     * List endpoint; the month bounds go in simpleArgs as bqBeginDate and bqEndDate, and the rows
     * come from bqDetailList.
     */
    private static final String LIST = "/rest/wy/clock/leave/getBuqianList";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    private static String requests(String total, String... items) {
        // Envelope with result code 1; single quotes are swapped for double ones, so values must
        // not contain apostrophes.
        return ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'totalDays':'" + total + "','bqDetailList':["
                + String.join(",", items) + "]}}").replace('\'', '"');
    }

    private static String request(String id, String status, String statusName) {
        // Ids are built from the given id, so b2 gives task-b2 and biz-b2; each request has only a
        // begin date and no end date.
        return "{'bqId':'" + id + "','taskId':'task-" + id + "','bizEntityId':'biz-" + id + "','bqStatus':'" + status
                + "','bqStatusName':'" + statusName + "','bqTypeName':'上班补签','bqBeginDate':'2024-05-06'}";
    }

    /** Started as the attendance tab's retroactive item starts it: no extras. */
    private static RetroactiveListMainActivity open(String answer) {
        // Answered before setup() because the list loads at launch.
        Backend.answer(LIST, answer);
        RetroactiveListMainActivity activity = Robolectric.buildActivity(RetroactiveListMainActivity.class).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int i) {
        ListView lv = a.findViewById(R.id.lv_list);
        // Row i is built through the adapter with no view to reuse.
        return lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void listsThisMonthsRequestsAndOpensOnesApproval() {
        // Two requests are listed, approved b1 first and pending b2 second; the total is shown as
        // sent, 2.
        RetroactiveListMainActivity activity = open(requests("2", request("b1", "3", "已通过"), request("b2", "1", "审批中")));

        JsonObject args = Backend.lastJson(LIST).getAsJsonObject("simpleArgs");
        assertEquals(YearMonth.now().toString(), args.get("bqBeginDate").getAsString());
        assertEquals(YearMonth.now().toString(), args.get("bqEndDate").getAsString());
        assertEquals("补签", text(activity, R.id.tv_title));
        assertEquals("2", text(activity, R.id.tv_leave_nums));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_content).getVisibility());
        // Row 1 is b2; its time line is 补签时间 followed by its single date.
        View second = row(activity, 1);
        assertEquals("上班补签", ((TextView) second.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("审批中", ((TextView) second.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("补签时间 2024-05-06", ((TextView) second.findViewById(R.id.tv_start_time)).getText().toString());

        second.performClick();

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ApproveDetailsActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("task-b2", next.intent.getStringExtra("taskId"));
        assertEquals("biz-b2", next.intent.getStringExtra("bizEntityId"));
        assertEquals("b2", next.intent.getStringExtra("bqId"));
        // The status travels under the qjStatus key even here, holding b2's value 1, while the id
        // goes under bqId.
        assertEquals("1", next.intent.getStringExtra("qjStatus"));
        assertEquals("BQ", next.intent.getStringExtra("queryType"));
    }

    @Test
    public void theAddIconOpensANewRequestAndASubmittedOneReloadsTheList() {
        RetroactiveListMainActivity activity = open(requests("0"));
        // An empty month shows the no-content panel with 暂无补签.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals("暂无补签", text(activity, R.id.tv_no_content));

        activity.findViewById(R.id.iv_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddRetroactiveActivity.class.getName(), add.intent.getComponent().getClassName());
        // Set before the result is delivered, so the reload returns the new pending request.
        Backend.answer(LIST, requests("1", request("b3", "1", "审批中")));

        // RESULT_OK from the add screen triggers the reload, which is the second list request.
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, null);
        Backend.idle();

        assertEquals(2, Backend.requests(LIST).size());
        // With a row present the list is shown again, and the total reads 1.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_list).getVisibility());
        assertEquals("1", text(activity, R.id.tv_leave_nums));
    }

    @Test
    public void anotherMonthListsThatMonth() {
        RetroactiveListMainActivity activity = open(requests("0"));

        activity.findViewById(R.id.ll_start_end_time).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so (2023, 8, 1) is September 2023; both the label and the query
        // read 2023-09.
        dialog.getDatePicker().updateDate(2023, 8, 1);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Backend.idle();

        assertEquals("2023-09", text(activity, R.id.tv_start_end_time));
        assertEquals("2023-09", Backend.lastJson(LIST).getAsJsonObject("simpleArgs").get("bqBeginDate").getAsString());
    }

    @Test
    public void aRefusedListShowsTheServerMessage() {
        open(Backend.envelope(0, "考勤未开通", null, null));

        // A code-0 answer's message is shown as a toast.
        assertEquals("考勤未开通", ShadowToast.getTextOfLatestToast());
    }
}
