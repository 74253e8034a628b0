/*
 * Robolectric tests of ClockInfomationActivity, which shows one attendance day. Each test passes
 * in the day as a ClockResult under "clock" and registers the server's record for that day.
 * onCreate fills the views from the passed day at once; after the later lifecycle steps and
 * Backend.idle, the server's record replaces them. In these tests punch status "1" shows 正常, "2"
 * 迟到, "3" 缺卡 and "4" 补签. The retroactive and leave buttons show for irregular days and hide on a
 * normal one. Three actions start activities for a result, and only RESULT_OK reloads the day.
 */
package com.quanotra.property.clock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanotra.property.R;
import com.quanotra.property.activity.clock.AddRetroactiveActivity;
import com.quanotra.property.activity.clock.ClockInfomationActivity;
import com.quanotra.property.activity.leave.LeaveAddActivity;
import com.quanotra.property.activity.outwork.AddOutWorkActivity;
import com.quanotra.property.entity.ClockResult;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** One day's clock record: punches, statuses, and the retroactive, leave and field-work actions. */
@RunWith(RobolectricTestRunner.class)
public class ClockInfomationActivityTest {
    /**
     * Both the registered answer and the recorded requests are looked up under this path.
     */
    private static final String INFO = "/rest/wy/clock/getAttendStaffInfo";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * attendId and date are fixed, so every request must carry "a-506". The two attendExpandInfo
     * entries are what the server's record adds to tv_attend_info.
     */
    private static String day(String inTime, String inStatus, String outTime, String outStatus, String attendStatus) {
        return ("{'attendId':'a-506','attendDate':'2024-05-06','attendWeekDay':'周一','classBeginTime':'09:00',"
                + "'classEndTime':'18:00','punchinTime':'" + inTime + "','punchinStatus':'" + inStatus + "',"
                + "'punchoutTime':'" + outTime + "','punchoutStatus':'" + outStatus + "','attendStatus':'" + attendStatus
                + "','attendType':'1','attendExpandInfo':['迟到12分钟','下班缺卡']}").replace('\'', '"');
    }

    /** Started as ClockHistoryActivity starts it: the day's ClockResult under "clock". */
    private static ActivityController<ClockInfomationActivity> build(String passed, String answer) {
        // The answer is registered now, but the request goes out only when the returned controller
        // is moved past create, which lets one test check the screen before and after the reply.
        Backend.answer(INFO, answer);
        Bundle bundle = new Bundle();
        // Gson turns the JSON into a ClockResult, and it travels as a Serializable in the same
        // form the history screen sends.
        bundle.putSerializable("clock", new Gson().fromJson(passed, ClockResult.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockInfomationActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(ClockInfomationActivity.class, intent);
    }

    private static ClockInfomationActivity open(String passed, String answer) {
        // setup() runs every lifecycle step, so callers still need Backend.idle before they can
        // read the server's data.
        return build(passed, answer).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePassedDayAtOnceThenTheServersRecord() {
        // The passed day has no out punch with status "3". The server's copy has 18:30 with status
        // "4", so any view that changes shows which source it came from.
        ActivityController<ClockInfomationActivity> screen = build(day("09:12", "2", "", "3", "2"),
                "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":" + day("09:12", "2", "18:30", "4", "2") + "}");
        // Only create() has run, so each check below reads the passed day.
        ClockInfomationActivity activity = screen.create().get();

        // The date, the weekday in brackets and a fixed suffix are joined into one line.
        assertEquals("2024-05-06(周一)考勤记录", text(activity, R.id.tv_data));
        assertEquals("班次09:00至18:00", text(activity, R.id.tv_time));
        assertEquals("09:12", text(activity, R.id.tv_work_in_time));
        // An empty punchoutTime is shown as "无", not as an empty text.
        assertEquals("无", text(activity, R.id.tv_work_out_time));
        assertEquals("迟到", text(activity, R.id.btn_in_type));
        assertEquals("缺卡", text(activity, R.id.btn_out_type));
        // With in-status "2" and out-status "3", both the retroactive and the leave buttons are
        // shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_retroactive).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_leave).getVisibility());

        screen.start().resume().visible();
        Backend.idle();

        // The request body's simpleArgs carries the passed day's attendId.
        assertEquals("a-506", Backend.lastJson(INFO).getAsJsonObject("simpleArgs").get("attendId").getAsString());
        assertEquals("18:30", text(activity, R.id.tv_work_out_time));
        assertEquals("补签", text(activity, R.id.btn_out_type));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_attend_info).getVisibility());
        // The two entries come out as first entry, blank line, second entry, trailing newline, and
        // the view turns visible once there is text.
        assertEquals("迟到12分钟\n\n下班缺卡\n", text(activity, R.id.tv_attend_info));
    }

    @Test
    public void aNormalDayOffersNeitherRetroactiveNorLeave() {
        // Both punches and attendStatus are "1", the only case in these tests where the two
        // buttons hide.
        String normal = day("08:55", "1", "18:02", "1", "1");
        ClockInfomationActivity activity = open(normal, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":" + normal + "}");
        Backend.idle();

        assertEquals("正常", text(activity, R.id.btn_in_type));
        assertEquals("正常", text(activity, R.id.btn_out_type));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_retroactive).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_leave).getVisibility());
    }

    @Test
    public void theActionsOpenRetroactiveLeaveAndFieldWorkAndADoneOneReloadsTheDay() {
        // The missing in-punch (empty time, status "3") keeps all three action buttons usable.
        String missing = day("", "3", "18:02", "1", "2");
        ClockInfomationActivity activity = open(missing, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":" + missing + "}");
        Backend.idle();

        activity.findViewById(R.id.btn_retroactive).performClick();
        // Each button uses startActivityForResult, so the intents are taken from the for-result
        // queue in click order.
        ShadowActivity.IntentForResult retro = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddRetroactiveActivity.class.getName(), retro.intent.getComponent().getClassName());
        assertEquals("a-506", ((ClockResult) retro.intent.getSerializableExtra("clock")).getAttendId());

        activity.findViewById(R.id.btn_leave).performClick();
        ShadowActivity.IntentForResult leave = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LeaveAddActivity.class.getName(), leave.intent.getComponent().getClassName());

        activity.findViewById(R.id.btn_out_work).performClick();
        ShadowActivity.IntentForResult out = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddOutWorkActivity.class.getName(), out.intent.getComponent().getClassName());

        // Returning RESULT_OK from the retroactive screen sends a second request for the day.
        shadowOf(activity).receiveResult(retro.intent, Activity.RESULT_OK, null);
        Backend.idle();
        assertEquals(2, Backend.requests(INFO).size());
        // A cancelled result from the field-work screen leaves the count at two.
        shadowOf(activity).receiveResult(out.intent, Activity.RESULT_CANCELED, null);
        Backend.idle();
        assertEquals("a cancelled action does not reload", 2, Backend.requests(INFO).size());
    }

    @Test
    public void aRefusedLoadShowsTheServerMessageAndKeepsThePassedDay() {
        // resultCode 0 refuses the load. The toast shows its message, and the views keep the
        // passed punch time.
        ClockInfomationActivity activity = open(day("09:12", "2", "", "3", "2"), Backend.envelope(0, "记录不存在", null, null));
        Backend.idle();

        assertEquals("记录不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("09:12", text(activity, R.id.tv_work_in_time));
    }
}
