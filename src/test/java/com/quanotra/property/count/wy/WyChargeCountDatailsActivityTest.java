/*
 * Drives the per-project collection-rate screen under Robolectric against a canned backend, and
 * checks what it sends, shows and starts. Each test signs in a user with a token and registers a
 * reply for the rate endpoint. It then builds the activity with a January-to-March month range and
 * runs Backend.idle before reading any view. The reply's first entry has no project id and feeds
 * the header total; the remaining entries become list rows, so each list position sits one behind
 * its reply position.
 */
package com.quanotra.property.count.wy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.count.wy.WyChargeCountDatailsActivity;
import com.quanotra.property.activity.count.wy.WyFeeCountActivity;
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

/** Collection rate per project, as WyChargeCountActivity opens it (start_time, end_time as yyyy-MM). */
@RunWith(RobolectricTestRunner.class)
public class WyChargeCountDatailsActivityTest {
    private static final String RATE = "/rest/wy/report/ar/getWyFeeRate";
    /**
     * Single quotes keep the JSON readable in Java, and replace turns them into the double quotes
     * JSON needs. The first entry, without xqId, is the all-projects total: its recAmount 9000.5
     * is expected back as ￥9000.50, so the screen pads amounts to two decimals.
     */
    private static final String RATE_OK = ("{'resultCode':1,'resultMsg':'ok','resultList':["
            + "{'recAmount':'9000.5','noRecAmount':'1000','rate':'90'},"
            + "{'xqId':'xq1','xqName':'阳光花园','recAmount':'5000','noRecAmount':'200','rate':'96'},"
            + "{'xqId':'xq2','xqName':'明月小区','recAmount':'2000.00','noRecAmount':'300.00','rate':'87'},"
            + "{'xqId':'xq3','xqName':'星河湾','recAmount':'1500.00','noRecAmount':'200.00','rate':'88'},"
            + "{'xqId':'xq4','xqName':'碧水苑','recAmount':'500.00','noRecAmount':'300.00','rate':'62.5'}]}")
            .replace('\'', '"');

    /**
     * Installs the canned backend around each test, so answer, idle and lastJson are usable inside
     * the test methods.
     */
    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        // Stores a user with token t1 before each test, so the activity opens as a signed-in
        // session.
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    private static WyChargeCountDatailsActivity open(String answer) {
        // The reply is registered before setup() so that it is already in place when the activity
        // asks for its figures.
        Backend.answer(RATE, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WyChargeCountDatailsActivity.class);
        intent.putExtra("start_time", "2024-01");
        intent.putExtra("end_time", "2024-03");
        // setup() takes the activity through create, start and resume; Backend.idle then lets the
        // pending request complete before the views are checked.
        WyChargeCountDatailsActivity activity = Robolectric.buildActivity(WyChargeCountDatailsActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.lv_list);
        // Asks the adapter for the row at position i with no view to reuse, so the row is built
        // from the data regardless of what the ListView has drawn.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void theFirstFigureIsTheTotalCollectedAndTheProjectsAreRankedInOrder() {
        WyChargeCountDatailsActivity activity = open(RATE_OK);

        // The yyyy-MM extras are sent unchanged, as beginDate and endDate inside simpleArgs.
        assertEquals("2024-01", Backend.lastJson(RATE).getAsJsonObject("simpleArgs").get("beginDate").getAsString());
        assertEquals("2024-03", Backend.lastJson(RATE).getAsJsonObject("simpleArgs").get("endDate").getAsString());
        View root = activity.getWindow().getDecorView();
        assertEquals("2024-01至2024-03", text(root, R.id.tv_start_end_time));
        assertEquals("￥9000.50", text(root, R.id.tv_count_fee));
        // Five reply entries give four rows, because the id-less total entry is not listed.
        assertEquals(4, ((ListView) activity.findViewById(R.id.lv_list)).getAdapter().getCount());
        View first = row(activity, 0);
        assertEquals("阳光花园", text(first, R.id.tv_xq_name));
        // Rate 96 is shown with a colon label and a percent sign, and the amounts 5000 and 200 are
        // padded to 5000.00 and 200.00.
        assertEquals("收费率：96%", text(first, R.id.tv_rate));
        assertEquals("已收 ￥5000.00", text(first, R.id.tv_fee_gone));
        assertEquals("欠收 ￥200.00", text(first, R.id.tv_fee));
        // Row 0 shows the rank image; row 3 hides it and shows its rank as the text 4 instead.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_term).getVisibility());
        View fourth = row(activity, 3);
        assertEquals(View.GONE, fourth.findViewById(R.id.iv_term).getVisibility());
        assertEquals("4", text(fourth, R.id.tv_term));

        // Position 1 is the second project row, xq2, because the total entry takes no row; the
        // click forwards that project's id and name with the original month range.
        shadowOf((ListView) activity.findViewById(R.id.lv_list)).performItemClick(1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WyFeeCountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("xq2", next.getStringExtra("xqId"));
        assertEquals("明月小区", next.getStringExtra("xqName"));
        assertEquals("2024-01", next.getStringExtra("start_time"));
        assertEquals("2024-03", next.getStringExtra("end_time"));
    }

    @Test
    public void theDetailsLinkOpensTheMonthlyFiguresOfAllProjects() {
        WyChargeCountDatailsActivity activity = open(RATE_OK);

        // The details link opens the monthly screen without an xqId, which that screen treats as
        // all projects.
        activity.findViewById(R.id.ll_read_details).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WyFeeCountActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("xqId"));
    }

    @Test
    public void noFiguresShowTheEmptyNoticeAndAnExpiredTokenCloses() {
        // A success code with an empty resultList shows the empty notice.
        WyChargeCountDatailsActivity activity = open("{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[]}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());

        // A second activity is opened in the same test with a new reply. Code -3 makes the app
        // broadcast ACTION_LINKLIST and finish; because get(0) is that broadcast, the earlier
        // empty load must have sent none.
        activity = open("{\"resultCode\":-3,\"resultMsg\":\"expired\"}");
        assertEquals("ACTION_LINKLIST", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(activity.isFinishing());
    }
}
