/*
 * Robolectric tests of the equipment search screen against a scripted backend. Each test builds
 * the activity through `search`, which types a query, taps the search button and drains the
 * backend. The test then reads the last JSON body sent to `LIST` and the rows the list adapter
 * renders. Every request in these tests goes to the one `LIST` path. Paging tests queue the next
 * answer before pulling up, so the pull finds it waiting.
 */
package com.quanotra.property.parameter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.check.CheckeEquipmentInfoActivity;
import com.quanotra.property.activity.parameter.ParameterSearchActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Searching the equipment register of the chosen project (opened from the register's search icon). */
@RunWith(RobolectricTestRunner.class)
public class ParameterSearchActivityTest {
    /**
     * The only endpoint these tests stub and inspect; `Backend.lastJson` and
     * `Backend.answerOkList` are keyed by this path.
     */
    private static final String LIST = "/rest/om/workPlan/getObList";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Saves a signed-in user with project `xq1` and a separate AppWyOB choice with project `xq5`.
     * The search body is expected to carry `xq5`, so the saved choice, not the user, names the
     * project.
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
        project.save();
    }

    /**
     * Builds `n` rows `ob0`, `ob1`, … named `水泵0`, `水泵1`, …, all in one position and with the same
     * `status` value.
     */
    private static List<Map<String, String>> equipments(int n, String status) {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Map<String, String> m = new HashMap<>();
            m.put("obId", "ob" + i);
            m.put("obName", "水泵" + i);
            m.put("obPosition", "B1泵房");
            m.put("status", status);
            list.add(m);
        }
        return list;
    }

    /**
     * Builds and fully starts the activity, then enters the query and taps search.
     * `Backend.idle()` runs last so the answer has reached the list before the caller asserts.
     */
    private static ParameterSearchActivity search(String text) {
        ParameterSearchActivity activity = Robolectric.buildActivity(ParameterSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
        activity.findViewById(R.id.btn_searcher).performClick();
        Backend.idle();
        return activity;
    }

    private static ListView list(ParameterSearchActivity a) {
        return (ListView) a.findViewById(R.id.lv_list);
    }

    /**
     * Asks the adapter for a fresh view with no recycled view, so row contents can be read without
     * the list being laid out.
     */
    private static View row(ParameterSearchActivity a, int position) {
        return list(a).getAdapter().getView(position, null, list(a));
    }

    @Test
    public void findsTheMatchingEquipmentAndOpensOne() {
        Backend.answerOkList(LIST, equipments(2, "3"));

        // The query has leading and trailing spaces; `obMatch` below is expected without them.
        ParameterSearchActivity activity = search(" 水泵 ");

        JsonObject sent = Backend.lastJson(LIST);
        assertEquals("https", Backend.lastRequest(LIST).scheme);
        assertEquals("1", sent.get("page").getAsString());
        assertEquals("水泵", sent.getAsJsonObject("simpleArgs").get("obMatch").getAsString());
        assertEquals("xq5", sent.getAsJsonObject("simpleArgs").get("xqId").getAsString());
        // No status filter is chosen on this screen, so `status` goes out as an empty string.
        assertEquals("", sent.getAsJsonObject("simpleArgs").get("status").getAsString());
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("水泵1", ((TextView) row(activity, 1).findViewById(R.id.tv_name)).getText().toString());
        // Both rows were built with status `"3"`, and the row is expected to show that as `停机`.
        assertEquals("停机", ((TextView) row(activity, 1).findViewById(R.id.tv_status)).getText().toString());

        row(activity, 1).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckeEquipmentInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ob1", next.getStringExtra("obId"));
        // Tapping row index 1 is expected to pass that row's `obId` and the order `"2"`.
        assertEquals("2", next.getStringExtra("order"));
    }

    @Test
    public void pullingUpAsksForTheNextPageOfTheSameSearch() {
        // The first page is full at ten rows. The one-row second page is queued before the pull so
        // it answers the pull's request.
        Backend.answerOkList(LIST, equipments(10, "1"));
        ParameterSearchActivity activity = search("泵");
        Backend.answerOkList(LIST, equipments(1, "1"));

        Pull.up(activity.findViewById(R.id.pull_refresh_scrollview));

        JsonObject sent = Backend.lastJson(LIST);
        // The pull asks for page 2 with the same query, and its one row is appended: 10 + 1 = 11.
        assertEquals("2", sent.get("page").getAsString());
        assertEquals("泵", sent.getAsJsonObject("simpleArgs").get("obMatch").getAsString());
        assertEquals(11, list(activity).getAdapter().getCount());
    }

    @Test
    public void aFailedOrEmptyNextPageNeitherSkipsAPageNorCrashes() {
        Backend.answerOkList(LIST, equipments(10, "1"));
        ParameterSearchActivity activity = search("泵");
        View scroll = activity.findViewById(R.id.pull_refresh_scrollview);
        Backend.reset(); // page 2 fails
        Pull.up(scroll);
        Backend.answer(LIST, Backend.envelope(1, "ok", null, null)); // page 2 holds no list
        Pull.up(scroll);

        // After a failed pull and then a pull whose answer has no list, the request still asks for
        // page 2 and the ten first-page rows remain. Neither outcome moved the page counter on.
        assertEquals("2", Backend.lastJson(LIST).get("page").getAsString());
        assertEquals(10, list(activity).getAdapter().getCount());
    }

    @Test
    public void noMatchShowsTheEmptyNote() {
        // An empty list for a query is expected to reveal `ll_no_content`.
        Backend.answerOkList(LIST, new ArrayList<>());

        ParameterSearchActivity activity = search("电梯");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
    }

    @Test
    public void aSearchErrorShowsTheServerMessage() {
        // An envelope with result code 0 is expected to surface its message as a toast.
        Backend.answer(LIST, Backend.envelope(0, "查询失败", null, null));

        search("泵");

        assertEquals("查询失败", ShadowToast.getTextOfLatestToast());
    }
}
