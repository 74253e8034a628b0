/*
 * Robolectric tests drive the approval-table screen against a stubbed backend. Each test queues a
 * reply for the table endpoint and opens the activity with the extras the details screen passes.
 * It then lets pending work run through Settle.idle and checks the request arguments, the built
 * table, the cell popup, toasts and whether the screen finishes. The Backend rule sets up the stub
 * around each test, and signIn stores a user before the activity starts.
 */
package com.quanotra.property.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveTableActivity;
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

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ApproveTableActivityTest {
    /**
     * Path the stub answers; tests also read back from it what the activity posted.
     */
    private static final String TABLE = "/rest/wy/work/approve/getTaskExtraData";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Runs before open(), so the saved user already exists when the activity builds its first
     * request.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** As ApproveDetailsActivity opens it from the table title. */
    private static ApproveTableActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApproveTableActivity.class);
        intent.putExtra("taskId", "task-3");
        // The type extra is empty, yet the first test expects "table" as the type sent in
        // simpleArgs.
        intent.putExtra("type", "");
        intent.putExtra("title", "费用明细");
        ApproveTableActivity activity = Robolectric.buildActivity(ApproveTableActivity.class, intent).setup().get();
        // Without idling, the stubbed reply would not yet be applied, and the table, toast and
        // finish state would still be unchanged.
        Settle.idle();
        return activity;
    }

    /**
     * Row and column index the TableLayout's children; row 0 is the header row the first test
     * checks.
     */
    private static String cell(ApproveTableActivity a, int row, int column) {
        TableRow r = (TableRow) ((TableLayout) a.findViewById(R.id.tl_table)).getChildAt(row);
        return ((TextView) r.getChildAt(column)).getText().toString();
    }

    @Test
    public void showsTheTaskTableAndATappedCellInFull() {
        // Three rows of two strings, one header and two data rows, which should give 3 table rows
        // of 2 cells each.
        Backend.answerOk(TABLE, Arrays.asList(
                new String[]{"项目", "金额"},
                new String[]{"打印纸", "200"},
                new String[]{"墨盒（彩色，四支装）", "560"}));
        ApproveTableActivity activity = open();

        JsonObject args = Backend.lastJson(TABLE).getAsJsonObject("simpleArgs");
        assertEquals("task-3", args.get("taskId").getAsString());
        assertEquals("table", args.get("type").getAsString());
        assertEquals("费用明细", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());
        TableLayout table = (TableLayout) activity.findViewById(R.id.tl_table);
        assertEquals(3, table.getChildCount());
        assertEquals(2, ((TableRow) table.getChildAt(0)).getChildCount());
        assertEquals("项目", cell(activity, 0, 0));
        assertEquals("560", cell(activity, 2, 1));

        ((TableRow) table.getChildAt(2)).getChildAt(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("墨盒（彩色，四支装）",
                ((TextView) popup.getContentView().findViewById(R.id.tv_details)).getText().toString());
    }

    @Test
    public void anEmptyTableClosesWithNoData() {
        // An empty list is a well-formed reply with no rows: the activity is expected to toast
        // that there is no data and finish.
        Backend.answerOk(TABLE, Collections.emptyList());
        ApproveTableActivity activity = open();

        assertTrue(activity.isFinishing());
        assertEquals("无数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTableThatIsNoListIsReportedAsBadData() {
        // A map where a list is expected: the activity reports bad data but, unlike the empty
        // case, stays open.
        Backend.answerOk(TABLE, Collections.singletonMap("rows", 2));
        ApproveTableActivity activity = open();

        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRefusalShowsTheServerMessage() {
        // Result code 0 marks a refusal, and the server's own message is expected as the toast.
        Backend.answer(TABLE, Backend.envelope(0, "表格不存在", null, null));
        open();

        assertEquals("表格不存在", ShadowToast.getTextOfLatestToast());
    }
}
