/*
 * Robolectric tests for the list of one home's patrols, which is loaded from getPatrolList with
 * the zxId extra and shown in lv_list inside a pull-to-refresh scroll view. Tests stub the reply
 * and open the screen with the roomName, zxId and zxStatus extras. They then inspect rows built
 * from the list adapter, the empty state, a reload on pull down and the refusal toast. A tapped
 * row opens that patrol's detail screen with its patrolId and the room name.
 */
package com.quanotra.property.renovation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.renovation.CheckHomeDetailsActivity;
import com.quanotra.property.activity.renovation.CheckHomeHistoryActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.Pull;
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
public class CheckHomeHistoryActivityTest {
    /**
     * This path is both stubbed and read back; pullingDownReloadsTheHistory counts the requests
     * made to it.
     */
    private static final String LIST = "/rest/wy/zx/busiZx/getPatrolList";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * Two patrols: p1 has a violation and status "2", and p2 has none and an empty status. The
     * single quotes become JSON double quotes through replace.
     */
    private static final String TWO = ("{'resultCode':1,'resultMsg':'ok','resultList':["
            + "{'patrolId':'p1','patrolDate':'2024-04-10','ifError':'1','status':'2'},"
            + "{'patrolId':'p2','patrolDate':'2024-04-20','ifError':'0','status':''}]}").replace('\'', '"');

    /** Opened as HomeDatailsActivity opens its history. */
    private static CheckHomeHistoryActivity open(String answer) {
        // The reply has to be in place before setup(), since the list is requested while the
        // activity is being built.
        Backend.answer(LIST, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckHomeHistoryActivity.class);
        intent.putExtra("roomName", "3栋502");
        intent.putExtra("zxId", "zx1");
        intent.putExtra("zxStatus", "2");
        CheckHomeHistoryActivity activity = Robolectric.buildActivity(CheckHomeHistoryActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /**
     * Asks the adapter for a fresh view at the position instead of reading a ListView child, so
     * the test does not depend on which rows the list has laid out.
     */
    private static View row(CheckHomeHistoryActivity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.lv_list);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsTheHomesPatrolsAndOpensOne() {
        CheckHomeHistoryActivity activity = open(TWO);

        // The zxId extra reaches the request's simpleArgs.
        assertEquals("zx1", Backend.lastJson(LIST).getAsJsonObject("simpleArgs").get("zxId").getAsString());
        assertEquals("3栋502", ((TextView) activity.findViewById(R.id.tv_roomName)).getText().toString());
        assertEquals("2024-04-10", ((TextView) row(activity, 0).findViewById(R.id.tv_name)).getText().toString());
        // Row 0 (ifError "1", status "2") reads "整改中", while row 1 (ifError "0", empty status)
        // reads "正常".
        assertEquals("整改中", ((TextView) row(activity, 0).findViewById(R.id.tv_pass)).getText().toString());
        assertEquals("正常", ((TextView) row(activity, 1).findViewById(R.id.tv_pass)).getText().toString());

        // The click goes to the row view that row() builds, and it still starts the detail screen,
        // so the click handling sits on the row view itself.
        row(activity, 0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckHomeDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra("patrolId"));
        assertEquals("3栋502", next.getStringExtra("roomName"));
    }

    @Test
    public void anEmptyHistoryShowsNoRecords() {
        // An OK envelope whose resultList is an empty array.
        CheckHomeHistoryActivity activity = open(Backend.envelope(1, "ok", "resultList", new Object[0]));

        assertEquals(View.GONE, activity.findViewById(R.id.lv_list).getVisibility());
        assertEquals("暂无记录", ((TextView) activity.findViewById(R.id.tv_no_content)).getText().toString());
        // The parent container of tv_no_content is what becomes visible, not just the text view.
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.tv_no_content).getParent()).getVisibility());
    }

    @Test
    public void pullingDownReloadsTheHistory() {
        // The first load is empty. The stub is then swapped for TWO, so the pull has to fetch
        // again to get rows.
        CheckHomeHistoryActivity activity = open(Backend.envelope(1, "ok", "resultList", new Object[0]));
        Backend.answer(LIST, TWO);

        Pull.down(activity.findViewById(R.id.pull_refresh_scrollview));

        // One request comes from opening the screen and one from the pull. After the pull the list
        // is shown again with both rows.
        assertEquals(2, Backend.requests(LIST).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_list).getVisibility());
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_list)).getAdapter().getCount());
    }

    @Test
    public void aRefusedLoadShowsTheServerMessage() {
        open(Backend.envelope(0, "装修单不存在", null, null));

        // A refusal toasts the server's resultMsg as is.
        assertEquals("装修单不存在", ShadowToast.getTextOfLatestToast());
    }
}
