/*
 * Tests the equipment register for the chosen project, shown in a ViewPager with one fragment tab
 * per state. A setup step stores a project choice, and each test registers list replies through
 * the Backend rule and opens the activity. The tests then read the requests posted per tab status
 * and the rows built by each tab's adapter. They cover the project fallback and the chooser,
 * switching tabs, paging by pull-up, reloading a tab shown again, retrying a failed pull-down,
 * empty and list-less replies, and the search icon.
 */
package com.quanotra.property.parameter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanotra.property.R;
import com.quanotra.property.activity.check.CheckeEquipmentInfoActivity;
import com.quanotra.property.activity.parameter.ParameterMainActivity;
import com.quanotra.property.activity.parameter.ParameterSearchActivity;
import com.quanotra.property.activity.pub.XqChooseActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.User;
import com.quanotra.property.entity.Xq;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.Pull;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The equipment register of the chosen project, one tab per state (opened from "me" or the project chooser). */
@RunWith(RobolectricTestRunner.class)
public class ParameterMainActivityTest {
    /**
     * Path of the equipment list query; every tab posts to it, differing only in simpleArgs.status
     * and the page.
     */
    private static final String LIST = "/rest/om/workPlan/getObList";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Besides the user's own project xq1, a stored AssestChoose of type AppWyOB picks xq5. The
     * stored choice wins, as the first test sees xq5 sent.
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
     * One equipment row as the server sends it; the name and position are derived so rows can be
     * told apart.
     */
    private static Map<String, String> equipment(String obId, String status) {
        Map<String, String> m = new HashMap<>();
        m.put("obId", obId);
        m.put("obName", "水泵" + obId);
        m.put("obPosition", "B1泵房");
        m.put("status", status);
        return m;
    }

    /**
     * n rows, all with status 1, used where only the row count matters for paging.
     */
    private static List<Map<String, String>> equipments(int n) {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < n; i++) list.add(equipment("ob" + i, "1"));
        return list;
    }

    private static ParameterMainActivity open() {
        ParameterMainActivity activity = Robolectric.buildActivity(ParameterMainActivity.class).setup().get();
        Backend.idle();
        return activity;
    }

    /**
     * Takes the fragment for the position from the pager's adapter and returns its view, so the
     * tab's own list and pull view can be reached.
     */
    private static View tab(ParameterMainActivity a, int position) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_fragment);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static ListView list(ParameterMainActivity a, int tab) {
        return (ListView) tab(a, tab).findViewById(R.id.lv_list);
    }

    /**
     * Rows are always taken from tab 0, the tab that lists every state.
     */
    private static View row(ParameterMainActivity a, int position) {
        ListView list = list(a, 0);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Scans the recorded list requests from newest to oldest and returns the latest body whose
     * simpleArgs.status equals the given value. It throws AssertionError if none matches. Several
     * tabs may post, so the last request alone would not be enough.
     */
    private static JsonObject requestWithStatus(String status) {
        for (int i = Backend.requests(LIST).size() - 1; i >= 0; i--) {
            JsonObject body = JsonParser.parseString(Backend.requests(LIST).get(i).bodyText()).getAsJsonObject();
            if (status.equals(body.getAsJsonObject("simpleArgs").get("status").getAsString())) return body;
        }
        throw new AssertionError("no request for status " + status);
    }

    @Test
    public void showsTheProjectsEquipmentWithItsStateAndOpensOne() {
        List<Map<String, String>> list = new ArrayList<>();
        list.add(equipment("ob1", "1"));
        list.add(equipment("ob2", "2"));
        list.add(equipment("ob3", "3"));
        list.add(equipment("ob4", "4"));
        // One row per status 1 to 4, so each state's label can be checked.
        Backend.answerOkList(LIST, list);

        ParameterMainActivity activity = open();

        assertEquals("Block A", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());
        // Tab 0 posts status ALL, page 1 and the stored project's xqId.
        JsonObject sent = requestWithStatus("ALL");
        assertEquals("1", sent.get("page").getAsString());
        assertEquals("xq5", sent.getAsJsonObject("simpleArgs").get("xqId").getAsString());
        assertEquals("水泵ob1", text(row(activity, 0), R.id.tv_name));
        assertEquals("B1泵房", text(row(activity, 0), R.id.tv_position));
        // Status 1 hides the status label; statuses 2, 3 and 4 show 报修, 停机 and 报废 in turn.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.ll_status).getVisibility());
        assertEquals("报修", text(row(activity, 1), R.id.tv_status));
        assertEquals("停机", text(row(activity, 2), R.id.tv_status));
        assertEquals("报废", text(row(activity, 3), R.id.tv_status));

        // Tapping a row opens the equipment details with its obId and with its status passed as
        // order.
        row(activity, 1).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckeEquipmentInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ob2", next.getStringExtra("obId"));
        assertEquals("2", next.getStringExtra("order"));
    }

    /** As "me" opens it for a new user: the user's own project, else the project chooser first. */
    @Test
    public void withoutAStoredProjectItTakesTheUsersOwnOrAsksForOneFirst() {
        // With the stored choice deleted, the user's own project xq1 is used.
        DataSupport.deleteAll(AssestChoose.class);
        Backend.answerOkList(LIST, equipments(1));
        open();
        assertEquals("xq1", requestWithStatus("ALL").getAsJsonObject("simpleArgs").get("xqId").getAsString());

        DataSupport.deleteAll(AssestChoose.class);
        // A user with no project gets the project chooser first, and no list request is sent;
        // asked holds the count before, to prove this.
        User noProject = new User();
        noProject.setTokenId("t1");
        BusinessUtils.saveUserInfo(noProject);
        int asked = Backend.requests(LIST).size();
        ParameterMainActivity activity = Robolectric.buildActivity(ParameterMainActivity.class).setup().get();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        assertEquals(XqChooseActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals(asked, Backend.requests(LIST).size());

        // The chooser's list is answered with one project; tapping row 0 sets the chooser's
        // result, which is then handed back to the waiting activity. The activity then shows the
        // chosen name and queries xq7.
        Xq xq = new Xq();
        xq.setXqId("xq7");
        xq.setXqName("滨江府");
        xq.setXqFLetter("bjf");
        Backend.answerOkList("/rest/wy/user/getMgrXqList", Collections.singletonList(xq));
        XqChooseActivity chooser = Robolectric.buildActivity(XqChooseActivity.class, choose).setup().get();
        Backend.idle();
        ((ListView) chooser.findViewById(R.id.lv_xq)).performItemClick(null, 0, 0);
        shadowOf(activity).receiveResult(choose, shadowOf(chooser).getResultCode(), null);
        Backend.idle();

        assertEquals("滨江府", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());
        assertEquals("xq7", requestWithStatus("ALL").getAsJsonObject("simpleArgs").get("xqId").getAsString());
    }

    @Test
    public void choosingATabLoadsTheEquipmentInThatState() {
        Backend.answerOkList(LIST, equipments(1));
        ParameterMainActivity activity = open();

        ((ViewGroup) activity.findViewById(R.id.rg_group)).getChildAt(2).performClick();
        Backend.idle();

        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp_fragment)).getCurrentItem());
        JsonObject sent = requestWithStatus("3");
        assertEquals("xq5", sent.getAsJsonObject("simpleArgs").get("xqId").getAsString());
    }

    @Test
    public void pullingUpLoadsTheNextPageUntilAShortOne() {
        // A 10-row first page counts as full, so a pull-up asks for page 2, and its 4 rows are
        // appended for 14 in all. A 4-row page is short, so the next pull-up only toasts and sends
        // nothing, leaving one request more than before.
        Backend.answerOkList(LIST, equipments(10));
        ParameterMainActivity activity = open();
        int before = Backend.requests(LIST).size();
        Backend.answerOkList(LIST, equipments(4));

        Pull.up(tab(activity, 0).findViewById(R.id.pull_refresh_scrollview));
        assertEquals("2", Backend.lastJson(LIST).get("page").getAsString());
        assertEquals(14, list(activity, 0).getAdapter().getCount());

        Pull.up(tab(activity, 0).findViewById(R.id.pull_refresh_scrollview));
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, Backend.requests(LIST).size());
    }

    @Test
    public void aTabShownAgainStartsAtPageOneAndAFailedPullDownCanBeRetried() {
        Backend.answerOkList(LIST, equipments(10));
        ParameterMainActivity activity = open();
        View scroll = tab(activity, 0).findViewById(R.id.pull_refresh_scrollview);
        // After paging once, switching away and back makes tab 0 load page 1 again, with 10 rows
        // rather than an appended list.
        Pull.up(scroll);
        ViewGroup tabs = activity.findViewById(R.id.rg_group);
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        Backend.idle();
        assertEquals("1", requestWithStatus("ALL").get("page").getAsString());
        assertEquals(10, list(activity, 0).getAdapter().getCount());

        // Two pull-downs against a backend with no answers give two requests, so a failed refresh
        // does not block a second try.
        Backend.reset(); // the pull-down fails
        Pull.down(scroll);
        Pull.down(scroll);
        assertEquals(2, Backend.requests(LIST).size());
    }

    @Test
    public void anEmptyRegisterShowsTheEmptyNote() {
        // An empty list shows the tab's no-content note with its own text.
        Backend.answerOkList(LIST, new ArrayList<>());

        ParameterMainActivity activity = open();

        assertEquals(View.VISIBLE, tab(activity, 0).findViewById(R.id.ll_no_content).getVisibility());
        assertEquals("暂无台账", text(tab(activity, 0), R.id.tv_no_content));
    }

    @Test
    public void theSearchIconOpensTheSearch() {
        Backend.answerOkList(LIST, equipments(1));
        ParameterMainActivity activity = open();

        activity.findViewById(R.id.iv_search).performClick();

        assertEquals(ParameterSearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReplyWithoutAListOrAFailedFirstLoadLeavesTheTabUsable() {
        // A success envelope with no list still leaves tab 0 showing the empty note.
        Backend.answer(LIST, Backend.envelope(1, "ok", null, null));
        ParameterMainActivity activity = open();
        assertEquals(View.VISIBLE, tab(activity, 0).findViewById(R.id.ll_no_content).getVisibility());

        // After a failed first load, a pull-up still asks for page 2, so the tab stays usable.
        Backend.reset(); // the first load fails
        ParameterMainActivity failed = open();
        Backend.answerOkList(LIST, equipments(3));
        Pull.up(tab(failed, 0).findViewById(R.id.pull_refresh_scrollview));
        assertEquals("2", Backend.lastJson(LIST).get("page").getAsString());
    }
}
