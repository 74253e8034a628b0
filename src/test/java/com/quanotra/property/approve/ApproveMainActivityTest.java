/*
 * Drives ApproveMainActivity under Robolectric against a stub backend for the work-list endpoint,
 * checking what each page asks for, what its list shows and where taps lead. Each test starts from
 * a saved signed-in User, queues list answers with Backend, opens the activity through open() and
 * lets pending work finish with Settle.idle(). Helpers find a page's fragment by its "type"
 * argument and read that page's ListView or pull view. Requests are read back by decoding their
 * JSON bodies, so the assertions depend on the order in which answers are queued and requests are
 * recorded.
 */
package com.quanotra.property.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.quanotra.property.activity.approve.ApproveDetailsActivity;
import com.quanotra.property.activity.approve.ApproveMainActivity;
import com.quanotra.property.activity.approve.SearchApproveActivity;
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
public class ApproveMainActivityTest {
    /**
     * Every page kind posts to this one path; pages are told apart only by simpleArgs.taskKind in
     * the body, which is what lastAsked filters on.
     */
    private static final String LIST = "/rest/wy/work/getMyWorkList";

    /**
     * Installs the stub backend around each test; the answers queued and the requests read back
     * below all go through it.
     */
    @Rule public final TestRule backend = Backend.rule();

    /**
     * Runs before every test; the saved user supplies the token t1 that the list tests expect in
     * each request body.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** As ApplyItemAdapter opens it for the menu item AppWyOaApprove. */
    private static ApproveMainActivity open(String bizKind, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApproveMainActivity.class);
        intent.putExtra("bizKind", bizKind);
        intent.putExtra("title", title);
        // setup() takes the activity through create, start and resume, and Settle.idle() then lets
        // the first list request and its answer run before the caller asserts.
        ApproveMainActivity activity = Robolectric.buildActivity(ApproveMainActivity.class, intent).setup().get();
        Settle.idle();
        return activity;
    }

    /**
     * Builds one work item as an ordered map; n is appended to taskId, instId and instName so rows
     * can be told apart, for example n "1" gives task-1 and inst-1.
     */
    private static Map<String, Object> work(String n) {
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("taskId", "task-" + n);
        w.put("instId", "inst-" + n);
        w.put("instName", "采购申请" + n);
        w.put("bizName", "办公用品");
        w.put("taskSDate", "2024-05-01 09:00");
        w.put("createUserOrgName", "行政部");
        w.put("createUserName", "张三");
        w.put("taskOwnerName", "李四");
        w.put("status", "审批中");
        return w;
    }

    /**
     * Numbers items from 1, so works(3) gives task-1 to task-3; the tests use 10 for a full page
     * and fewer for a short one.
     */
    private static List<Map<String, Object>> works(int count) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) list.add(work(String.valueOf(i)));
        return list;
    }

    private static View page(ApproveMainActivity activity, String kind) {
        // Pages are fragments told apart by their "type" argument; null entries in the manager's
        // list are skipped.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && kind.equals(f.getArguments().getString("type"))) return f.getView();
        }
        // Failing here instead of returning null turns a missing page into a clear test failure
        // rather than a later NullPointerException.
        throw new AssertionError("no page " + kind);
    }

    private static ListView list(ApproveMainActivity activity, String kind) {
        return (ListView) page(activity, kind).findViewById(R.id.lv_list);
    }

    private static JsonObject body(StubServer.Request r) {
        return JsonParser.parseString(r.bodyText()).getAsJsonObject();
    }

    /** The last list request sent for one page kind. */
    private static JsonObject lastAsked(String kind) {
        // Scans every recorded request in order and keeps the last one whose taskKind matches, so
        // after paging it holds the newest request for that page; it stays null if none matched.
        JsonObject last = null;
        for (StubServer.Request r : Backend.requests(LIST)) {
            JsonObject b = body(r);
            if (kind.equals(b.getAsJsonObject("simpleArgs").get("taskKind").getAsString())) last = b;
        }
        return last;
    }

    private static View pullView(ApproveMainActivity activity, String kind) {
        return page(activity, kind).findViewById(R.id.pull_refresh_scrollview);
    }

    @Test
    public void listsTheWaitingApprovalsOfTheMenuKindAndOpensOneInDetails() {
        // The answer is queued before opening because the first list load happens during setup.
        Backend.answerOkList(LIST, works(1));
        ApproveMainActivity activity = open("BizOa", "办公审批");

        assertEquals("办公审批", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());
        // The waitProcess page loads on open, and its request carries page "1" and the bizKind
        // taken from the intent.
        JsonObject asked = lastAsked("waitProcess");
        assertEquals("t1", asked.get("tokenId").getAsString());
        assertEquals("1", asked.get("page").getAsString());
        assertEquals("BizOa", asked.getAsJsonObject("simpleArgs").get("bizKind").getAsString());

        ListView lv = list(activity, "waitProcess");
        assertEquals(1, lv.getAdapter().getCount());
        // The row is built straight from the adapter; the initiator line joins the org name and
        // user name after its label.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("采购申请1", ((TextView) row.findViewById(R.id.work_details)).getText().toString());
        assertEquals("发起人  行政部张三", ((TextView) row.findViewById(R.id.tv_initiate)).getText().toString());
        assertEquals("处理人  李四", ((TextView) row.findViewById(R.id.tv_report_person)).getText().toString());

        // Clicking the row must start the details screen with that item's taskId and instId, and
        // with instName passed as message.
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApproveDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("task-1", next.getStringExtra("taskId"));
        assertEquals("inst-1", next.getStringExtra("instId"));
        assertEquals("采购申请1", next.getStringExtra("message"));
    }

    @Test
    public void comingBackFromDetailsReloadsThePageAndTheMenuCount() {
        Backend.answerOkList(LIST, works(2));
        ApproveMainActivity activity = open("BizOa", "办公审批");
        ListView lv = list(activity, "waitProcess");
        lv.getAdapter().getView(0, null, lv).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        // Counts the list requests so far, so the reload can be checked as exactly one more.
        int sent = Backend.requests(LIST).size();

        // A smaller answer is queued so that the reloaded count, 1 instead of 2, proves the page
        // was refilled and not appended to.
        Backend.answerOkList(LIST, works(1));
        // Delivering RESULT_OK for the details intent triggers the reload, and the app's last
        // broadcast must carry tab "noDo".
        shadowOf(activity).receiveResult(details, Activity.RESULT_OK, null);
        Settle.idle();

        assertEquals(sent + 1, Backend.requests(LIST).size());
        assertEquals("waitProcess", body(Backend.lastRequest(LIST)).getAsJsonObject("simpleArgs").get("taskKind").getAsString());
        assertEquals(1, list(activity, "waitProcess").getAdapter().getCount());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("noDo", broadcasts.get(broadcasts.size() - 1).getStringExtra("tab"));
    }

    @Test
    public void eachTabListsItsOwnState() {
        Backend.answerOkList(LIST, works(1));
        ApproveMainActivity activity = open("BizHr", "人力审批");

        // Tapping tv_3 must bring up the myCreate page and send its own request, with the bizKind
        // of the open activity.
        activity.findViewById(R.id.tv_3).performClick();
        Settle.idle();

        JsonObject asked = lastAsked("myCreate");
        assertEquals("BizHr", asked.getAsJsonObject("simpleArgs").get("bizKind").getAsString());
        assertEquals(1, list(activity, "myCreate").getAdapter().getCount());
    }

    @Test
    public void aFullPageLetsPullingUpLoadTheNextPageAndPullingDownStartsOver() {
        // Ten items fill the first page, so a pull-up should ask for page 2.
        Backend.answerOkList(LIST, works(10));
        ApproveMainActivity activity = open("BizOa", "办公审批");

        Backend.answerOkList(LIST, works(3));
        Pull.up(pullView(activity, "waitProcess"));
        assertEquals("2", lastAsked("waitProcess").get("page").getAsString());
        // 10 rows from page 1 plus 3 from page 2 make 13, so the next page is appended.
        assertEquals(13, list(activity, "waitProcess").getAdapter().getCount());

        Backend.answerOkList(LIST, works(2));
        // Pulling down asks for page 1 again and replaces the 13 rows with the 2 answered.
        Pull.down(pullView(activity, "waitProcess"));
        assertEquals("1", lastAsked("waitProcess").get("page").getAsString());
        assertEquals(2, list(activity, "waitProcess").getAdapter().getCount());
    }

    @Test
    public void aShortPageHasNothingMoreToLoad() {
        // Three items is less than a page, so a pull-up must only toast; comparing with the count
        // taken after open proves no request went out.
        Backend.answerOkList(LIST, works(3));
        ApproveMainActivity activity = open("BizOa", "办公审批");
        int sent = Backend.requests(LIST).size();

        Pull.up(pullView(activity, "waitProcess"));

        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, Backend.requests(LIST).size());
    }

    @Test
    public void anEmptyListSaysThereIsNoEvent() {
        // With an empty answer the list is hidden, and the no-content box, which is the text's
        // parent, is shown with the text for the BizEvent kind.
        Backend.answerOkList(LIST, Collections.emptyList());
        ApproveMainActivity activity = open("BizEvent", "事件");

        View page = page(activity, "waitProcess");
        assertEquals(View.GONE, page.findViewById(R.id.lv_list).getVisibility());
        TextView none = (TextView) page.findViewById(R.id.tv_no_content);
        assertEquals(View.VISIBLE, ((View) none.getParent()).getVisibility());
        assertEquals("暂无事件", none.getText().toString());
    }

    @Test
    public void aRefusedListShowsTheServerMessage() {
        // An envelope with result code 0 carries a message that the page shows as a toast.
        Backend.answer(LIST, Backend.envelope(0, "无权限查看", null, null));
        open("BizProject", "项目审批");

        assertEquals("无权限查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredTokenAsksTheMainFrameToClose() {
        // A -3 code must make the activity broadcast ACTION_LINKLIST with tab "close", read back
        // as the app's last broadcast.
        Backend.answer(LIST, Backend.envelope(-3, "token expired", null, null));
        open("BizOa", "办公审批");

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("ACTION_LINKLIST", last.getAction());
        assertEquals("close", last.getStringExtra("tab"));
    }

    @Test
    public void searchOpensWithTheSameKind() {
        // The search path needs no items; the empty answer only lets the first load finish.
        Backend.answerOkList(LIST, Collections.emptyList());
        ApproveMainActivity activity = open("BizProject", "项目审批");

        activity.findViewById(R.id.iv_search2).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchApproveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("BizProject", next.getStringExtra("bizKind"));
        // No toast may appear; the search tap must only start SearchApproveActivity with the same
        // bizKind.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
