/*
 * Tests the owner query screen for a project chosen earlier and stored as an AssestChoose record.
 * The room list comes from the server as a map of room id to room name. Typing in the search box
 * narrows the adapter to matching names, and tapping a row opens the result screen with the
 * matching room id.
 */
package com.quanotra.property.owerinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.owerinfo.QueryOwerMainActivity;
import com.quanotra.property.activity.owerinfo.QueryOwerResultActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** Owner query: the chosen project's rooms, filtered by what is typed; a room opens its owners. */
@RunWith(RobolectricTestRunner.class)
public class QueryOwerMainActivityTest {
    private static final String LIST = "/rest/cs/customer/info/getCustmerInfoList";

    @Rule public final TestRule backend = Backend.rule();

    @Test
    public void filtersTheProjectsRoomsAndOpensOne() {
        MainFrame.signIn("t1");
        // A stored choice of type AppWyOwnerInfo supplies the project, so the query is sent for
        // xq5.
        AssestChoose project = new AssestChoose();
        project.setType("AppWyOwnerInfo");
        project.setXqId("xq5");
        project.setXqName("滨江府");
        project.save();
        // A LinkedHashMap keeps r1 before r2, so the reply's order is fixed; each key is a room id
        // and each value the name shown.
        Map<String, String> rooms = new LinkedHashMap<>();
        rooms.put("r1", "1栋-101");
        rooms.put("r2", "2栋-202");
        Backend.answerOk(LIST, rooms);

        QueryOwerMainActivity a = Robolectric.buildActivity(QueryOwerMainActivity.class).setup().get();
        Backend.idle();

        JsonObject args = Backend.lastJson(LIST).getAsJsonObject("simpleArgs");
        assertEquals("xq5", args.get("xqId").getAsString());
        assertEquals("Room", args.get("busiType").getAsString());
        ((EditText) a.findViewById(R.id.et_search)).setText("202");
        ListView list = a.findViewById(R.id.lv_result_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2栋-202", list.getAdapter().getItem(0));

        // The tapped name 2栋-202 is sent on with its id r2, busiType Room, the project xqId and
        // the name as building.
        list.getAdapter().getView(0, null, list).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QueryOwerResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("r2", next.getStringExtra("busiId"));
        assertEquals("Room", next.getStringExtra("busiType"));
        assertEquals("xq5", next.getStringExtra("xqId"));
        assertEquals("2栋-202", next.getStringExtra("building"));
    }
}
