/*
 * Tests the monthly leave list. On launch it loads the signed-in user's requests for the current
 * month, shows the month's total days and one row per request, and opens a row's approval details
 * for a result. When the approval screen returns its result, the list reloads, so a request
 * revoked there drops out. The add icon starts a new request, and the month picker reloads for
 * another month. A refused load shows the server message, and a failed one shows a load-failed
 * toast.
 */
package com.quanotra.property.leave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveDetailsActivity;
import com.quanotra.property.activity.leave.LeaveAddActivity;
import com.quanotra.property.activity.leave.LeaveListMainActivity;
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

/** My leave requests of a month: list, open one, cancel it there; add one. */
@RunWith(RobolectricTestRunner.class)
public class LeaveListMainActivityTest {
    /**
     * List endpoint; the month bounds go in simpleArgs as qjBeginDate and qjEndDate.
     */
    private static final String LIST = "/rest/wy/clock/leave/getLeaveList";
    private static final String APPROVAL = "/rest/wy/work/approve/getApprovInfo";
    /**
     * Revoke endpoint, posted from the approval screen's title button.
     */
    private static final String REVOKE = "/rest/wy/clock/leave/revoke";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    private static String leaves(String total, String... items) {
        // Builds an envelope with result code 1; every single quote becomes a double quote, so
        // values passed in must not contain apostrophes.
        return ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'totalDays':'" + total + "','qjDetailList':["
                + String.join(",", items) + "]}}").replace('\'', '"');
    }

    private static String leave(String id, String status, String statusName) {
        // Ids are built from the given id, so q1 gives task-q1 and biz-q1, which lets the tests
        // check that this row's ids reach the opened screen.
        return "{'qjId':'" + id + "','taskId':'task-" + id + "','bizEntityId':'biz-" + id + "','qjStatus':'" + status
                + "','qjStatusName':'" + statusName + "','busiType':'QJ','qjTypeName':'事假','qjDays':'1.5',"
                + "'qjBeginDate':'2024-05-06 09:00','qjEndDate':'2024-05-07 12:00'}";
    }

    /** Started as the attendance tab's leave item starts it: no extras. */
    private static LeaveListMainActivity open(String answer) {
        // The answer is set before setup() because the list loads during launch.
        Backend.answer(LIST, answer);
        LeaveListMainActivity activity = Robolectric.buildActivity(LeaveListMainActivity.class).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int i) {
        ListView lv = a.findViewById(R.id.lv_list);
        return lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void listsMyRequestsAndOneStillPendingCanBeCancelledFromItsApproval() {
        LeaveListMainActivity activity = open(leaves("1.5", leave("q1", "2", "审批中")));

        JsonObject args = Backend.lastJson(LIST).getAsJsonObject("simpleArgs");
        // YearMonth.toString gives yyyy-MM, so the default query spans the current month, with the
        // same value for both bounds.
        assertEquals(YearMonth.now().toString(), args.get("qjBeginDate").getAsString());
        assertEquals(YearMonth.now().toString(), args.get("qjEndDate").getAsString());
        assertEquals("请假", text(activity, R.id.tv_title));
        assertEquals("1.5", text(activity, R.id.tv_leave_nums));
        View first = row(activity, 0);
        assertEquals("事假", text(first, R.id.tv_type));
        // The days value 1.5 is shown with the 天 suffix, and the two dates get 开始时间 and 结束时间
        // prefixes.
        assertEquals("1.5天", text(first, R.id.tv_days));
        assertEquals("审批中", text(first, R.id.tv_status));
        assertEquals("开始时间 2024-05-06 09:00", text(first, R.id.tv_start_time));
        assertEquals("结束时间 2024-05-07 12:00", text(first, R.id.tv_end_time));

        first.performClick();
        // The row opens approval details for a result, passing its ids, status 2 and query type
        // QJ.
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ApproveDetailsActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals("task-q1", open.intent.getStringExtra("taskId"));
        assertEquals("biz-q1", open.intent.getStringExtra("bizEntityId"));
        assertEquals("q1", open.intent.getStringExtra("qjId"));
        assertEquals("2", open.intent.getStringExtra("qjStatus"));
        assertEquals("QJ", open.intent.getStringExtra("queryType"));

        Backend.answer(APPROVAL, ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'isMyInitiate':false,"
                + "'isMyProces':false,'isReject':false,'wfStatus':'2','busiInfoMap':{'signFlag':'0'},"
                + "'initiateInfo':{'staffName':'我'},'fieldInfos':[{'title':'请假类型','value':'事假'}]}}").replace('\'', '"'));
        // The approval screen is built from the very intent the row started, so it sees the same
        // extras.
        ApproveDetailsActivity approval = Robolectric.buildActivity(ApproveDetailsActivity.class, open.intent).setup().get();
        Backend.idle();
        assertEquals("请假详情", text(approval, R.id.id_title_center));
        // For this approval answer, the title bar's right-hand text is 撤销, and tapping it posts
        // the revoke.
        assertEquals("撤销", text(approval, R.id.tv_title_ringht));
        Backend.answerOk(REVOKE, null);
        approval.findViewById(R.id.tv_title_ringht).performClick();
        Backend.idle();
        JsonObject revoke = Backend.lastJson(REVOKE).getAsJsonObject("simpleArgs");
        // The revoke sends optionType QJ with the row's bizEntityId.
        assertEquals("QJ", revoke.get("optionType").getAsString());
        assertEquals("biz-q1", revoke.get("bizEntityId").getAsString());
        assertEquals("撤销已提交", ShadowToast.getTextOfLatestToast());
        // Set before the result is delivered, so the reload finds an empty month.
        Backend.answer(LIST, leaves("0"));

        // The approval's own result code is handed back to the list, as on a real return.
        shadowOf(activity).receiveResult(open.intent, shadowOf(approval).getResultCode(), null);
        Backend.idle();

        assertEquals("a cancelled request reloads the list", 2, Backend.requests(LIST).size());
        // An empty month shows the no-content panel with 暂无请假 and a total of 0.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals("暂无请假", text(activity, R.id.tv_no_content));
        assertEquals("0", text(activity, R.id.tv_leave_nums));
    }

    @Test
    public void theAddIconOpensANewLeaveRequest() {
        LeaveListMainActivity activity = open(leaves("0"));

        activity.findViewById(R.id.iv_add).performClick();

        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LeaveAddActivity.class.getName(), add.intent.getComponent().getClassName());
        // The add screen is started for a result with request code 111.
        assertEquals(111, add.requestCode);
    }

    @Test
    public void anotherMonthListsThatMonth() {
        LeaveListMainActivity activity = open(leaves("0"));

        activity.findViewById(R.id.ll_start_end_time).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so (2023, 10, 20) is November 2023; only the year and month are
        // kept, giving 2023-11.
        dialog.getDatePicker().updateDate(2023, 10, 20);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Backend.idle();

        assertEquals("2023-11", text(activity, R.id.tv_start_end_time));
        JsonObject args = Backend.lastJson(LIST).getAsJsonObject("simpleArgs");
        assertEquals("2023-11", args.get("qjBeginDate").getAsString());
        assertEquals("2023-11", args.get("qjEndDate").getAsString());
    }

    @Test
    public void aRefusedListShowsTheServerMessageAndAFailedOneSaysLoadFailed() {
        open(Backend.envelope(0, "考勤未开通", null, null));
        assertEquals("考勤未开通", ShadowToast.getTextOfLatestToast());

        // Reset drops the earlier answer, so this fresh launch's load fails and shows 加载失败 while
        // the screen stays open.
        Backend.reset();
        LeaveListMainActivity activity = Robolectric.buildActivity(LeaveListMainActivity.class).setup().get();
        Backend.idle();
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }
}
