/*
 * Drives TaskMainActivity, the task list with a waitProcess tab and a myDispatch tab, against the
 * stubbed list endpoint. Both tabs post to the same path and differ only in simpleParam, so
 * lastAsked() separates their requests and page() finds each tab's fragment by its type argument.
 * Tests cover row rendering and opening details, tab switching, paging by pulling up and down, the
 * empty state and the reload after a temporary task is created. Settle.idle() is called after each
 * step that triggers a load, before the lists are checked.
 */
package com.quanotra.property.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanotra.property.R;
import com.quanotra.property.activity.task.TaskDetailsActivity;
import com.quanotra.property.activity.task.TaskMainActivity;
import com.quanotra.property.activity.task.TemporaryTaskActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.Settle;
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TaskMainActivityTest {
    /**
     * Path used by the list requests of both tabs.
     */
    private static final String LIST = "/rest/wy/sr/task/getMyTaskList";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** As ApplyItemAdapter opens it for the menu item AppWyMyJob: no extras. */
    private static TaskMainActivity open() {
        // Launched with no extras; the tests expect the first load to come from the waitProcess
        // tab.
        TaskMainActivity activity = Robolectric.buildActivity(TaskMainActivity.class).setup().get();
        Settle.idle();
        return activity;
    }

    /**
     * Builds count task maps that differ only in taskId (task-1, task-2, …) and orderNo (T1, T2,
     * …); LinkedHashMap keeps the field order of the serialized JSON stable.
     */
    private static List<Map<String, Object>> tasks(int count) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("taskId", "task-" + i);
            t.put("taskName", "3栋电梯");
            t.put("taskType", "LS");
            t.put("taskTypeName", "临时任务");
            t.put("taskInfo", "电梯异响检查");
            t.put("status", "DOING");
            t.put("statusName", "处理中");
            t.put("dispatchTime", "2024-05-03 14:00");
            t.put("orderNo", "T" + i);
            list.add(t);
        }
        return list;
    }

    /**
     * Finds the tab fragment whose "type" argument matches; null entries in the fragment list are
     * skipped, and a missing tab fails with AssertionError instead of returning null.
     */
    private static View page(TaskMainActivity activity, String type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && type.equals(f.getArguments().getString("type"))) return f.getView();
        }
        throw new AssertionError("no page " + type);
    }

    private static ListView list(TaskMainActivity activity, String type) {
        return (ListView) page(activity, type).findViewById(R.id.lv_list);
    }

    /**
     * Parses every recorded list request and returns the last body whose simpleParam equals type,
     * or null if that tab never asked.
     */
    private static JsonObject lastAsked(String type) {
        JsonObject last = null;
        for (StubServer.Request r : Backend.requests(LIST)) {
            JsonObject b = JsonParser.parseString(r.bodyText()).getAsJsonObject();
            if (type.equals(b.get("simpleParam").getAsString())) last = b;
        }
        return last;
    }

    @Test
    public void listsWaitingTasksAndOpensOneInDetails() {
        Backend.answerOkList(LIST, tasks(1));
        TaskMainActivity activity = open();

        JsonObject asked = lastAsked("waitProcess");
        assertEquals("t1", asked.get("tokenId").getAsString());
        // The first load of a tab asks for page "1".
        assertEquals("1", asked.get("page").getAsString());
        ListView lv = list(activity, "waitProcess");
        // The row view is built from the adapter directly; clicking it opens details with the
        // row's fields as extras and the tab type as type1.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("临时任务", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("电梯异响检查", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("T1", ((TextView) row.findViewById(R.id.tv_ID)).getText().toString());
        assertEquals("处理中", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());

        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("task-1", next.getStringExtra("taskId"));
        assertEquals("waitProcess", next.getStringExtra("type1"));
        assertEquals("LS", next.getStringExtra("type2"));
        assertEquals("电梯异响检查", next.getStringExtra("taskInfo"));
        assertEquals("DOING", next.getStringExtra("status"));
        assertEquals("临时任务", next.getStringExtra("title"));
    }

    @Test
    public void theDispatchedTabListsDispatchedTasks() {
        Backend.answerOkList(LIST, tasks(2));
        TaskMainActivity activity = open();

        // tv_2 switches to the dispatched tab, which makes its own page-1 request with simpleParam
        // myDispatch.
        activity.findViewById(R.id.tv_2).performClick();
        Settle.idle();

        assertEquals("1", lastAsked("myDispatch").get("page").getAsString());
        assertEquals(2, list(activity, "myDispatch").getAdapter().getCount());
    }

    @Test
    public void aFullPageLetsPullingUpLoadMoreAndPullingDownStartsOver() {
        // A first page of 10 counts as full, so pulling up is allowed to load more.
        Backend.answerOkList(LIST, tasks(10));
        TaskMainActivity activity = open();

        Backend.answerOkList(LIST, tasks(5));
        // Pulling up asks for page 2 and appends its rows: 10 + 5 = 15.
        Pull.up(page(activity, "waitProcess"));
        assertEquals("2", lastAsked("waitProcess").get("page").getAsString());
        assertEquals(15, list(activity, "waitProcess").getAdapter().getCount());

        Backend.answerOkList(LIST, tasks(2));
        // Pulling down asks for page 1 again and replaces the rows, leaving only the 2 from this
        // reply.
        Pull.down(page(activity, "waitProcess"));
        assertEquals("1", lastAsked("waitProcess").get("page").getAsString());
        assertEquals(2, list(activity, "waitProcess").getAdapter().getCount());
    }

    @Test
    public void aShortPageHasNothingMoreToLoad() {
        // A first page of 3 is short, so there is nothing more to load.
        Backend.answerOkList(LIST, tasks(3));
        TaskMainActivity activity = open();
        int sent = Backend.requests(LIST).size();

        // Pulling up now only toasts that there is no more content, and the request count stays
        // unchanged.
        Pull.up(page(activity, "waitProcess"));

        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, Backend.requests(LIST).size());

        // Pulling down still reloads, adding exactly one request and replacing the rows.
        Backend.answerOkList(LIST, tasks(2));
        Pull.down(page(activity, "waitProcess"));
        assertEquals(sent + 1, Backend.requests(LIST).size());
        assertEquals(2, list(activity, "waitProcess").getAdapter().getCount());
    }

    @Test
    public void noTasksSaysSo() {
        // An empty first page shows the no-content block and its text instead of rows.
        Backend.answerOkList(LIST, Collections.emptyList());
        TaskMainActivity activity = open();

        View page = page(activity, "waitProcess");
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals("暂无任务", ((TextView) page.findViewById(R.id.tv_no_content)).getText().toString());
    }

    @Test
    public void onlyADispatchedTemporaryTaskReloadsTheList() {
        Backend.answerOkList(LIST, tasks(1));
        TaskMainActivity activity = open();
        int sent = Backend.requests(LIST).size();

        // The title-bar action opens TemporaryTaskActivity with type 0, its create-new mode.
        activity.findViewById(R.id.id_title_ringht).performClick();
        Intent temporary = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemporaryTaskActivity.class.getName(), temporary.getComponent().getClassName());
        assertEquals(0, temporary.getIntExtra("type", -1));
        // A cancelled result sends no new list request.
        shadowOf(activity).receiveResult(temporary, Activity.RESULT_CANCELED, null);
        Settle.idle();
        assertEquals(sent, Backend.requests(LIST).size());

        activity.findViewById(R.id.id_title_ringht).performClick();
        // The reply is registered before the OK result is delivered, because that result is what
        // triggers the reload.
        Backend.answerOkList(LIST, tasks(2));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        Settle.idle();

        assertEquals(sent + 1, Backend.requests(LIST).size());
        assertEquals(2, list(activity, "waitProcess").getAdapter().getCount());
        // The OK path also broadcasts an intent whose tab extra is noDo; only the last broadcast
        // is checked.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("noDo", broadcasts.get(broadcasts.size() - 1).getStringExtra("tab"));
    }
}
