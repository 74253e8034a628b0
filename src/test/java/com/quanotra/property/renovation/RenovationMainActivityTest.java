/*
 * Checks that the renovation home screen asks the server for every renovation of the project saved
 * as the current choice, shows the total and one row per renovation, and opens the details screen
 * for a tapped row. The project record and a one-item list reply are set up before the activity
 * starts, because the list request goes out during setup. Backend.idle then lets the reply reach
 * the screen before any view is read.
 */
package com.quanotra.property.renovation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.renovation.HomeDatailsActivity;
import com.quanotra.property.activity.renovation.RenovationMainActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Renovation home: the chosen project's renovations; a tap opens the renovation. */
@RunWith(RobolectricTestRunner.class)
public class RenovationMainActivityTest {
    private static final String LIST = "/rest/wy/zx/busiZx/getZxList";

    @Rule public final TestRule backend = Backend.rule();

    @Test
    public void listsTheProjectsRenovationsAndOpensOne() {
        MainFrame.signIn("t1");
        // The saved project's xqId is what the list request must carry; the test reads it back
        // from simpleArgs.
        AssestChoose project = new AssestChoose();
        project.setType("AppWyDecoration");
        project.setXqId("xq5");
        project.setXqName("滨江府");
        project.save();
        Map<String, Object> zx = new HashMap<>();
        zx.put("zxId", "zx1");
        zx.put("roomName", "1栋101");
        zx.put("zxStatus", "4");
        zx.put("stopDate", "2024-05-02");
        Map<String, Object> reply = new HashMap<>();
        reply.put("resultCode", 1);
        // totalCount is sent as a string, and the screen shows it after its label, so "1" gives
        // the expected count line.
        reply.put("resultEntity", Collections.singletonMap("totalCount", "1"));
        reply.put("resultList", Collections.singletonList(zx));
        Backend.answer(LIST, new com.google.gson.Gson().toJson(reply));

        RenovationMainActivity a = Robolectric.buildActivity(RenovationMainActivity.class).setup().get();
        Backend.idle();

        JsonObject args = Backend.lastJson(LIST).getAsJsonObject("simpleArgs");
        assertEquals("https", Backend.lastRequest(LIST).scheme);
        assertEquals("xq5", args.get("xqId").getAsString());
        // No status filter has been picked, so the request asks for ALL.
        assertEquals("ALL", args.get("status").getAsString());
        assertEquals("全部数量  1", ((TextView) a.findViewById(R.id.tv_num)).getText().toString());
        ListView list = a.findViewById(R.id.lv_renovation_list);
        View row = list.getAdapter().getView(0, null, list);
        // Status 4 with a stopDate must render the pause label and the stop date behind its own
        // label, as the two checks below expect.
        assertEquals("装修暂停", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("暂停日期2024-05-02", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());

        row.performClick();

        // The tap passes both zxId and zxStatus to the details screen, so renaming either extra
        // breaks this check.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeDatailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("zx1", next.getStringExtra("zxId"));
        assertEquals("4", next.getStringExtra("zxStatus"));
    }
}
