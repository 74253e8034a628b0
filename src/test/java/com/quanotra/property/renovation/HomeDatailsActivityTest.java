/*
 * Robolectric tests for the detail screen of one renovation, loaded from getZxDetail with the zxId
 * extra. The renovation status is given the same value in the extra and in the reply. It decides
 * the status label, which date rows show, and where btn_ok leads. Status "2" and "4" open the
 * patrol input with the patrols as "proList", and "5" opens the check input. Other controls open
 * the patrol history, a single patrol, or a phone call to the customer. A RESULT_OK from the input
 * screen closes this screen with RESULT_OK too, and a refused load toasts the server message and
 * keeps ll_main hidden.
 */
package com.quanotra.property.renovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.renovation.CheckHomeDetailsActivity;
import com.quanotra.property.activity.renovation.CheckHomeHistoryActivity;
import com.quanotra.property.activity.renovation.CheckHomeInfoInputActivity;
import com.quanotra.property.activity.renovation.HomeDatailsActivity;
import com.quanotra.property.activity.renovation.InspectionInputActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeDatailsActivityTest {
    /**
     * Stubbed in open() and read back to check that the zxId extra reached the request.
     */
    private static final String DETAIL = "/rest/wy/zx/busiZx/getZxDetail";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * Builds a full detail reply for a status and a JSON patrol array. Both are spliced in before
     * the quote replacement, so their single quotes are converted along with the rest.
     */
    private static String home(String zxStatus, String patrols) {
        return ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'roomName':'3栋502','custName':'赵六',"
                + "'custMobile':'13900000000','zxDate':'2024-04-01','zxStatus':'" + zxStatus + "',"
                + "'structureType':'框架','buildingArea':'120','knockAreaPre':'10','rubbishClearMethod':'自运',"
                + "'patrolUserName':'李四','acceptAskDate':'2024-06-01','patrolList':" + patrols + "}}").replace('\'', '"');
    }

    /**
     * This string is single-quoted like the rest and becomes valid JSON only after home() runs
     * replace over the whole reply. p1 has a violation and status "1"; p2 has none and an empty
     * status.
     */
    private static final String TWO_PATROLS = "[{'patrolId':'p1','patrolDate':'2024-04-10','ifError':'1','status':'1'},"
            + "{'patrolId':'p2','patrolDate':'2024-04-20','ifError':'0','status':''}]";

    /** Opened as RenovationMainActivity opens a home. */
    private static HomeDatailsActivity open(String zxStatus, String answer) {
        // Stubbed before setup(), since the detail load is made while the activity is being built.
        Backend.answer(DETAIL, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeDatailsActivity.class);
        intent.putExtra("zxId", "zx1");
        intent.putExtra("zxStatus", zxStatus);
        // stopTime is not in the reply. It comes only from this extra, appears as the pause date
        // for status "4", and is handed on to the input screen.
        intent.putExtra("stopTime", "2024-05-05");
        HomeDatailsActivity activity = Robolectric.buildActivity(HomeDatailsActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View patrolRow(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.lv_abnormal);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void showsAHomeUnderRenovationAndOpensThePatrolInputWithItsPatrols() {
        HomeDatailsActivity activity = open("2", home("2", TWO_PATROLS));

        // The zxId extra reaches the request under simpleArgs.
        assertEquals("zx1", Backend.lastJson(DETAIL).getAsJsonObject("simpleArgs").get("zxId").getAsString());
        assertEquals("3栋502", text(activity, R.id.tv_roomName));
        assertEquals("赵六", text(activity, R.id.tv_cust_person));
        assertEquals("13900000000", text(activity, R.id.tv_cust_tel));
        // Status "2" reads "装修中". The areas get "㎡" appended: buildingArea "120" becomes "120㎡"
        // and knockAreaPre "10" becomes "10㎡".
        assertEquals("装修中", text(activity, R.id.tv_status));
        assertEquals("李四", text(activity, R.id.tv_respon_person));
        assertEquals("120㎡", text(activity, R.id.tv_area));
        assertEquals("10㎡", text(activity, R.id.tv_expect));
        assertEquals("自运", text(activity, R.id.tv_method));
        // Row 0 (ifError "1", status "1") reads "未整改", while row 1 (ifError "0", empty status)
        // reads "正常".
        assertEquals("未整改", ((TextView) patrolRow(activity, 0).findViewById(R.id.tv_pass)).getText().toString());
        assertEquals("正常", ((TextView) patrolRow(activity, 1).findViewById(R.id.tv_pass)).getText().toString());
        // The pause row is hidden for status "2"; it shows only in the status "4" test below.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_start_end_time).getVisibility());
        // For status "2" the button leads to patrol input, and its label says so.
        assertEquals("巡查信息录入", text(activity, R.id.btn_ok));

        activity.findViewById(R.id.btn_ok).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InspectionInputActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("zx1", next.getStringExtra("zxId"));
        assertEquals("2", next.getStringExtra("zxStatus"));
        assertEquals("2024-05-05", next.getStringExtra("stopTime"));
        assertEquals("3栋502", next.getStringExtra("roomName"));
        // Both patrols are handed on as proList, including the clean one.
        assertEquals(2, ((List<?>) next.getSerializableExtra("proList")).size());
    }

    @Test
    public void aHomeAwaitingItsCheckShowsTheBookedDateAndOpensTheCheckInput() {
        // Status "5" with an empty patrol array.
        HomeDatailsActivity activity = open("5", home("5", "[]"));

        assertEquals("装修查验", text(activity, R.id.tv_status));
        // For status "5" ll_order_time shows the reply's acceptAskDate.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_order_time).getVisibility());
        assertEquals("2024-06-01", text(activity, R.id.tv_order_time));
        // The abnormal-list title hides because patrolList is empty.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_abnormal_title).getVisibility());
        assertEquals("查验", text(activity, R.id.btn_ok));

        activity.findViewById(R.id.btn_ok).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckHomeInfoInputActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("zx1", next.getStringExtra("zxId"));
        // With no patrols there is no proList extra at all, not an empty list.
        assertEquals(null, next.getSerializableExtra("proList"));
    }

    @Test
    public void aPausedHomeShowsItsPauseAndOpensThePatrolInput() {
        HomeDatailsActivity activity = open("4", home("4", TWO_PATROLS));

        assertEquals("装修暂停", text(activity, R.id.tv_status));
        // With status "4" the pause row shows the stopTime extra.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_start_end_time).getVisibility());
        assertEquals("2024-05-05", text(activity, R.id.tv_start_end_time));

        activity.findViewById(R.id.btn_ok).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InspectionInputActivity.class.getName(), next.getComponent().getClassName());
        // Status "4" is passed on unchanged to the patrol input.
        assertEquals("4", next.getStringExtra("zxStatus"));
    }

    @Test
    public void theHistoryAndAPatrolOpenTheirScreens() {
        HomeDatailsActivity activity = open("2", home("2", TWO_PATROLS));

        // Clicking id_title_ringht opens the history with zxId and roomName.
        activity.findViewById(R.id.id_title_ringht).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckHomeHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("zx1", history.getStringExtra("zxId"));
        assertEquals("3栋502", history.getStringExtra("roomName"));

        // getNextStartedActivity removes each intent as it returns it, so the patrol click's
        // intent is read separately from the history intent.
        patrolRow(activity, 0).performClick();
        Intent patrol = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckHomeDetailsActivity.class.getName(), patrol.getComponent().getClassName());
        assertEquals("p1", patrol.getStringExtra("patrolId"));
        assertEquals("3栋502", patrol.getStringExtra("roomName"));
    }

    @Test
    public void tappingTheCustomersNumberCallsIt() {
        HomeDatailsActivity activity = open("2", home("2", TWO_PATROLS));

        // Tapping the number builds an ACTION_CALL intent whose data is a tel: URI holding
        // custMobile.
        activity.findViewById(R.id.tv_cust_tel).performClick();

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000000", call.getDataString());
    }

    @Test
    public void aSavedInputClosesWithOk() {
        HomeDatailsActivity activity = open("2", home("2", TWO_PATROLS));
        activity.findViewById(R.id.btn_ok).performClick();
        Intent input = shadowOf(activity).getNextStartedActivity();

        // Feeds RESULT_OK with no data back for the input intent, as the input screen does when it
        // saves.
        shadowOf(activity).receiveResult(input, Activity.RESULT_OK, null);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedLoadShowsTheServerMessage() {
        // resultCode 0 with only a message.
        HomeDatailsActivity activity = open("2", Backend.envelope(0, "装修单不存在", null, null));

        assertEquals("装修单不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_main).getVisibility());
    }
}
