/*
 * Robolectric tests for one equipment's work history list, started with an obId extra. signIn
 * stores a user with xqId xq1 and a saved project choice of type AppWyOB with xqId xq5. The list
 * request carries xq5, so the saved choice, not the user's xqId, sets the scope. work() builds one
 * row map and works(n) builds n identical rows. The rows are checked through views built directly
 * from the adapter. Paging is checked too: a full first page of ten, a pull-up asking for page 2,
 * and after a short page, no further request.
 */
package com.quanotra.property.check;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.check.CheckHistoryItemActivity;
import com.quanotra.property.activity.check.CheckHistoryListActivity;
import com.quanotra.property.entity.AssestChoose;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Work history of one equipment (opened from the equipment with its obId). */
@RunWith(RobolectricTestRunner.class)
public class CheckHistoryListActivityTest {
    private static final String LIST = "/rest/om/workPlan/getWorkPlanHisList";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
        // The list request's xqId "xq5" comes from this saved record rather than the user's "xq1",
        // as the first test asserts.
        AssestChoose project = new AssestChoose();
        project.setType("AppWyOB");
        project.setXqId("xq5");
        project.save();
    }

    /**
     * Keys match the JSON fields the list reads. Name and position appear joined by a space in
     * tv_name.
     */
    private static Map<String, String> work(String taskId, String planType, String status) {
        Map<String, String> m = new HashMap<>();
        m.put("taskId", taskId);
        m.put("obName", "水泵");
        m.put("obPosition", "B1泵房");
        m.put("checkTime", "2024-05-02 09:00");
        m.put("planType", planType);
        m.put("status", status);
        return m;
    }

    /**
     * Makes rows t0 to t(n-1), all CHECK with status "1". Ten of them make a full first page.
     */
    private static List<Map<String, String>> works(int n) {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < n; i++) list.add(work("t" + i, "CHECK", "1"));
        return list;
    }

    private static CheckHistoryListActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckHistoryListActivity.class);
        intent.putExtra("obId", "ob7");
        CheckHistoryListActivity activity = Robolectric.buildActivity(CheckHistoryListActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /**
     * Builds a fresh row view on each call, so checks on one call's view do not carry over to the
     * next.
     */
    private static View row(CheckHistoryListActivity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.lv_check_list);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheEquipmentsWorkAndOpensOne() {
        List<Map<String, String>> list = new ArrayList<>();
        list.add(work("t1", "CHECK", "1"));
        list.add(work("t2", "KEEP", "2"));
        // A REPAIR row with no status shows "[报修]" in tv_status and hides iv_type. Row 0 (status
        // "1") shows 正常 and row 1 (status "2") shows 报修 in tv_type.
        list.add(work("t3", "REPAIR", null));
        Backend.answerOkList(LIST, list);

        CheckHistoryListActivity activity = open();

        JsonObject sent = Backend.lastJson(LIST);
        assertEquals("1", sent.get("page").getAsString());
        assertEquals("xq5", sent.getAsJsonObject("simpleArgs").get("xqId").getAsString());
        assertEquals("ob7", sent.getAsJsonObject("simpleArgs").get("obId").getAsString());
        assertEquals("水泵 B1泵房", text(row(activity, 0), R.id.tv_name));
        assertEquals("2024-05-02 09:00", text(row(activity, 0), R.id.tv_time));
        assertEquals("正常", text(row(activity, 0), R.id.tv_type));
        assertEquals("报修", text(row(activity, 1), R.id.tv_type));
        assertEquals("[报修]", text(row(activity, 2), R.id.tv_status));
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.iv_type).getVisibility());

        // The click works on a view built outside the list, so the click handling is attached by
        // the adapter to the row itself. It passes that row's taskId on.
        row(activity, 2).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckHistoryItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t3", next.getStringExtra("taskId"));
    }

    @Test
    public void noWorkShowsTheEmptyNote() {
        Backend.answerOkList(LIST, new ArrayList<>());

        CheckHistoryListActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals("暂无记录", ((TextView) activity.findViewById(R.id.tv_no_content)).getText().toString());
    }

    @Test
    public void pullingUpLoadsTheNextPageUntilAShortOne() {
        // The second answer is installed after the first page has loaded, so only the pull-up
        // receives the short page of two.
        Backend.answerOkList(LIST, works(10));
        CheckHistoryListActivity activity = open();
        Backend.answerOkList(LIST, works(2));

        Pull.up(activity.findViewById(R.id.pull_sc));
        assertEquals("2", Backend.lastJson(LIST).get("page").getAsString());
        // 10 + 2 = 12: page 2 is appended to the existing rows rather than replacing them.
        assertEquals(12, ((ListView) activity.findViewById(R.id.lv_check_list)).getAdapter().getCount());

        // After a page shorter than ten, a further pull only shows the no-more toast. The request
        // count stays at 2.
        Pull.up(activity.findViewById(R.id.pull_sc));
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Backend.requests(LIST).size());
    }

    @Test
    public void aLoadErrorShowsTheServerMessage() {
        Backend.answer(LIST, Backend.envelope(0, "查询失败", null, null));

        // The server's resultMsg from a resultCode 0 reply is shown as the toast.
        open();

        assertEquals("查询失败", ShadowToast.getTextOfLatestToast());
    }
}
