/*
 * Tests the equipment detail screen in its two ways of getting data. A WorkPlanInfo passed in the
 * equipInfo extra is shown without any request. An obId extra instead makes the screen load the
 * same info, using the xqId of the saved AssestChoose project. The status in the info decides four
 * things: the status text, the start/stop label, the task type that label sends, and whether
 * actions and plans are visible. Each action row and each plan row opens the check entry with the
 * obId plus a task type or instanceId, and an OK result from that entry closes this screen with OK
 * too.
 */
package com.quanotra.property.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.check.CheckHistoryListActivity;
import com.quanotra.property.activity.check.CheckInfoEntryActivity;
import com.quanotra.property.activity.check.CheckPlanHistActivity;
import com.quanotra.property.activity.check.CheckeEquipmentInfoActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.User;
import com.quanotra.property.entity.WorkPlanInfo;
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
import org.robolectric.shadows.ShadowToast;

/** Equipment and its plans: handed over by the code lookup (equipInfo) or loaded by obId (equipment list). */
@RunWith(RobolectricTestRunner.class)
public class CheckeEquipmentInfoActivityTest {
    /**
     * Same info endpoint that the code lookup uses.
     */
    private static final String INFO = "/rest/om/workPlan/getWorkPlanInfo";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Besides the user, saves an AppWyOB project with xqId xq5, which the loading path must send
     * in place of the user's xq1.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
        AssestChoose project = new AssestChoose();
        project.setType("AppWyOB");
        project.setXqId("xq5");
        project.setXqName("Block A");
        project.save();
    }

    /**
     * Builds a full info reply with the given status code. Single quotes are swapped for double
     * quotes to make valid JSON.
     */
    private static String info(String status) {
        return ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'obId':'ob7','obName':'水泵','obCode':'P-07',"
                + "'status':'" + status + "','obPosition':'B1泵房','obPower':'5kW','obModel':'XG-2',"
                + "'obUseDate':'2020-01-01','obFactory':'东方','checkUser':'李四','checkTime':'2024-05-02 09:00'},"
                + "'resultList':[{'instanceId':'in1','planType':'CHECK','planBDate':'2024-05-01',"
                + "'planEDate':'2024-05-31','planRate':'每周1次','lastCheckTime':'2024-05-03 10:00:00','leftCount':'2'}]}")
                .replace('\'', '"');
    }

    /**
     * Parses the reply with Gson into WorkPlanInfo and passes it the way the code lookup does. It
     * then idles, so a request made on open would be recorded and seen by the test.
     */
    private static CheckeEquipmentInfoActivity openLookedUp(String status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckeEquipmentInfoActivity.class);
        intent.putExtra("equipInfo", new Gson().fromJson(info(status), WorkPlanInfo.class));
        CheckeEquipmentInfoActivity activity =
                Robolectric.buildActivity(CheckeEquipmentInfoActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /**
     * Reads the current text of a TextView on the screen by id.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent, asserts that it targets the given screen, and returns it for
     * extra checks. Each call consumes one started intent.
     */
    private static Intent next(Activity a, Class<?> screen) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void showsTheLookedUpEquipmentAndOpensTheEntryForAPlan() {
        CheckeEquipmentInfoActivity activity = openLookedUp("1");

        // With equipInfo present, no lookup is sent.
        assertTrue(Backend.requests(INFO).isEmpty());
        // The name and code are joined with no separator.
        assertEquals("水泵P-07", text(activity, R.id.tv_name_id));
        // Status 1 shows as normal, and the start/stop action reads as stop.
        assertEquals("设备状态：正常", text(activity, R.id.tv_status));
        assertEquals("设备位置：B1泵房", text(activity, R.id.tv_lco));
        assertEquals("上次作业人：李四", text(activity, R.id.tv_check_person));
        assertEquals("停机", text(activity, R.id.tv_open_close));
        ListView plans = (ListView) activity.findViewById(R.id.lv_plan);
        View row = plans.getAdapter().getView(0, null, plans);
        // The plan dates are cut to month-day, so 2024-05-01 and 2024-05-31 become 05-01至05-31,
        // followed by two spaces and the rate.
        assertEquals("05-01至05-31  每周1次", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // lastCheckTime 2024-05-03 10:00:00 is cut to 05-03, followed by two spaces and the
        // remaining count from leftCount 2.
        assertEquals("上次检查05-03  剩余2次", ((TextView) row.findViewById(R.id.tv_last_check)).getText().toString());

        row.performClick();

        Intent entry = next(activity, CheckInfoEntryActivity.class);
        assertEquals("in1", entry.getStringExtra("instanceId"));
        assertEquals("ob7", entry.getStringExtra("obId"));
        // A plan row sends its instanceId and obId but no taskType.
        assertEquals(null, entry.getStringExtra("taskType"));
    }

    @Test
    public void openedFromTheEquipmentListItLoadsTheEquipmentOfTheChosenProject() {
        Backend.answer(INFO, info("2"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckeEquipmentInfoActivity.class);
        // The order extra together with an obId is the equipment-list path, which loads the info
        // rather than receiving it.
        intent.putExtra("order", "2");
        intent.putExtra("obId", "ob7");
        CheckeEquipmentInfoActivity activity =
                Robolectric.buildActivity(CheckeEquipmentInfoActivity.class, intent).setup().get();
        Backend.idle();

        JsonObject args = Backend.lastJson(INFO).getAsJsonObject("simpleArgs");
        // The saved project's xq5 is sent, not the user's xq1.
        assertEquals("xq5", args.get("xqId").getAsString());
        assertEquals("ob7", args.get("obId").getAsString());
        // The main panel becomes visible once the load succeeds. Status 2 shows as abnormal.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main).getVisibility());
        assertEquals("设备状态：异常", text(activity, R.id.tv_status));
    }

    @Test
    public void aLoadErrorShowsTheServerMessage() {
        Backend.answer(INFO, Backend.envelope(0, "设备不存在", null, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckeEquipmentInfoActivity.class);
        intent.putExtra("obId", "ob7");
        CheckeEquipmentInfoActivity activity =
                Robolectric.buildActivity(CheckeEquipmentInfoActivity.class, intent).setup().get();
        Backend.idle();

        assertEquals("设备不存在", ShadowToast.getTextOfLatestToast());
        // On a failed load, the main panel stays hidden and the server message is toasted.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_main).getVisibility());
    }

    @Test
    public void eachActionOpensTheEntryWithItsTaskType() {
        CheckeEquipmentInfoActivity activity = openLookedUp("1");
        // Action rows and task types are paired by index, so the two arrays must keep the same
        // length and order.
        int[] actions = {R.id.ll_check_process, R.id.ll_repair, R.id.ll_boot, R.id.ll_daxiu, R.id.ll_zhongxiu, R.id.ll_scrap, R.id.ll_remove};
        String[] types = {"INSPECT", "REPAIR", "STOP", "LGSMT", "IMDMT", "SCRAP", "REVOKE"};

        // Each click starts one entry, and next() consumes it so the following click is checked
        // against its own intent.
        for (int i = 0; i < actions.length; i++) {
            activity.findViewById(actions[i]).performClick();
            Intent entry = next(activity, CheckInfoEntryActivity.class);
            assertEquals(types[i], entry.getStringExtra("taskType"));
            assertEquals("ob7", entry.getStringExtra("obId"));
        }
    }

    @Test
    public void stoppedEquipmentIsOfferedStartUp() {
        // Status 3 shows as stopped. The same boot row then offers start and sends START instead
        // of STOP.
        CheckeEquipmentInfoActivity activity = openLookedUp("3");

        assertEquals("设备状态：停机", text(activity, R.id.tv_status));
        assertEquals("开机", text(activity, R.id.tv_open_close));
        activity.findViewById(R.id.ll_boot).performClick();
        assertEquals("START", next(activity, CheckInfoEntryActivity.class).getStringExtra("taskType"));
    }

    @Test
    public void scrappedEquipmentShowsNoActionsOrPlans() {
        // Status 4 hides both the other actions and the plan list.
        CheckeEquipmentInfoActivity activity = openLookedUp("4");

        assertEquals("设备状态：报废", text(activity, R.id.tv_status));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_other_plan).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_plan_list).getVisibility());
    }

    @Test
    public void opensTheWorkHistoryAndThePlanHistoryOfThisEquipment() {
        CheckeEquipmentInfoActivity activity = openLookedUp("1");

        // The title's right button opens the work history, and the plan-history text opens the
        // plan history. Both pass the obId.
        activity.findViewById(R.id.id_title_ringht).performClick();
        assertEquals("ob7", next(activity, CheckHistoryListActivity.class).getStringExtra("obId"));
        activity.findViewById(R.id.tv_plan_hist).performClick();
        assertEquals("ob7", next(activity, CheckPlanHistActivity.class).getStringExtra("obId"));
    }

    @Test
    public void aSubmittedEntryClosesTheScreenWithOk() {
        CheckeEquipmentInfoActivity activity = openLookedUp("1");
        activity.findViewById(R.id.ll_repair).performClick();
        Intent entry = shadowOf(activity).getNextStartedActivity();

        // Returning RESULT_OK for the entry request makes this screen finish with RESULT_OK as
        // well.
        shadowOf(activity).receiveResult(entry, Activity.RESULT_OK, null);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
