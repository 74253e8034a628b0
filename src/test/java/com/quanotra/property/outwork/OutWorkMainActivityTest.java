/*
 * Tests the list of the user's field-work requests for the current month. Each test registers the
 * list reply, starts the activity with no extras and lets the backend run. The first test checks
 * the posted query and the rows built by the list adapter. It also checks the two ways out of a
 * row: the sign-in link to the map screen, and the approval details. The other tests cover the
 * empty note, adding a trip through a screen started for result and then reloading, and a refused
 * reply.
 */
package com.quanotra.property.outwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveDetailsActivity;
import com.quanotra.property.activity.outwork.AddOutWorkActivity;
import com.quanotra.property.activity.outwork.BaiduMapActivity;
import com.quanotra.property.activity.outwork.OutWorkMainActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;

/** My field-work requests of this month: list, sign in on the map, open one, add one. */
@RunWith(RobolectricTestRunner.class)
public class OutWorkMainActivityTest {
    /**
     * Path of the list query; requests under it are read and counted to check what was sent and
     * how often.
     */
    private static final String LIST = "/rest/wy/clock/leave/getWaichuList";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * The user has token t1 and project xq1; the list query itself is checked only for its page
     * and dates.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * Wraps the given items in a success envelope (resultCode 1, wqDetailList under resultEntity).
     * Single quotes are swapped for double so the JSON needs no escapes. With no items it yields
     * an empty list.
     */
    private static String trips(String... items) {
        return ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'wqDetailList':[" + String.join(",", items) + "]}}")
                .replace('\'', '"');
    }

    /**
     * The taskId is "task-" plus the id, so the details intent shows which row opened it; the
     * times are fixed so the row labels can be checked word for word.
     */
    private static String trip(String id, String signFlag, String statusName) {
        return "{'wqId':'" + id + "','taskId':'task-" + id + "','signFlag':'" + signFlag + "','wqStatusName':'"
                + statusName + "','status':'1','wqBeginTime':'2024-05-06 09:00','wqEndTime':'2024-05-06 12:00'}";
    }

    /** Started as the attendance tab's field-work item starts it: no extras. */
    private static OutWorkMainActivity open(String answer) {
        // The answer is registered before the activity is built, since the activity asks for the
        // list while it starts.
        Backend.answer(LIST, answer);
        OutWorkMainActivity activity = Robolectric.buildActivity(OutWorkMainActivity.class).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view through the adapter with no recycled view, so clicks on it run
     * whatever listeners the adapter attaches to that row.
     */
    private static View row(Activity a, int i) {
        ListView lv = a.findViewById(R.id.lv_list);
        return lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void listsThisMonthsTripsAndAPendingUnsignedOneSignsInOnTheMap() {
        OutWorkMainActivity activity = open(trips(trip("w1", "0", "审批中"), trip("w2", "1", "已通过")));

        // The query asks for page 1, with begin and end dates both set to the current year-month
        // in YearMonth text form, such as 2024-05.
        JsonObject sent = Backend.lastJson(LIST);
        assertEquals("1", sent.get("page").getAsString());
        assertEquals(YearMonth.now().toString(), sent.getAsJsonObject("simpleArgs").get("wqBeginDate").getAsString());
        assertEquals(YearMonth.now().toString(), sent.getAsJsonObject("simpleArgs").get("wqEndDate").getAsString());
        assertEquals("外出", text(activity, R.id.tv_title));
        // The count shows how many trips the reply held: two here, one after the reload below.
        assertEquals("2", text(activity, R.id.tv_leave_nums));
        View pending = row(activity, 0);
        assertEquals("申请外出", text(pending, R.id.tv_type));
        assertEquals("审批中", text(pending, R.id.tv_status));
        assertEquals("开始时间 2024-05-06 09:00", text(pending, R.id.tv_start_time));
        assertEquals("结束时间 2024-05-06 12:00", text(pending, R.id.tv_end_time));
        // The row with signFlag 0 and status 审批中 shows the sign-in link; the row with signFlag 1
        // and 已通过 hides it.
        assertEquals(View.VISIBLE, pending.findViewById(R.id.ll_work_clock).getVisibility());
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.ll_work_clock).getVisibility());

        // The sign-in link opens the map screen with wyId set to the row's wqId, the same extra
        // BaiduMapActivityTest uses to clock in.
        pending.findViewById(R.id.ll_work_clock).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaiduMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("w1", map.getStringExtra("wyId"));

        // Tapping a row opens approval details with the row's taskId, here task-w2.
        row(activity, 1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApproveDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("task-w2", details.getStringExtra("taskId"));
    }

    @Test
    public void theAddIconOpensANewTripAndASubmittedOneReloadsTheList() {
        // An empty list hides the list view and shows the no-content note instead.
        OutWorkMainActivity activity = open(trips());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals("暂无外出记录", text(activity, R.id.tv_no_content));

        activity.findViewById(R.id.iv_add).performClick();
        // The add icon starts AddOutWorkActivity for a result, so the list can react when the new
        // trip is submitted.
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddOutWorkActivity.class.getName(), add.intent.getComponent().getClassName());
        // The new answer is registered before the result is delivered, so the reload gets one
        // trip. Two requests in all means the initial load plus exactly one reload.
        Backend.answer(LIST, trips(trip("w3", "0", "审批中")));

        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, null);
        Backend.idle();

        assertEquals(2, Backend.requests(LIST).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_list).getVisibility());
        assertEquals("1", text(activity, R.id.tv_leave_nums));
        assertEquals("审批中", text(row(activity, 0), R.id.tv_status));
    }

    @Test
    public void aRefusedListShowsTheServerMessage() {
        // A reply with result code 0 toasts its message instead of filling the list.
        open(Backend.envelope(0, "考勤未开通", null, null));

        assertEquals("考勤未开通", ShadowToast.getTextOfLatestToast());
    }
}
