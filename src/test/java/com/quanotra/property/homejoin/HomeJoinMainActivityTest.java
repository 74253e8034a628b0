/*
 * Runs the move-in search screen for the project saved before setup, whose name becomes the screen
 * title. The typed room number is trimmed and posted over https with the project id. The first
 * result row opens FormDetailsActivity, carrying that row's rhId and room name. If nothing is
 * typed, a toast is shown and no request is made.
 */
package com.quanotra.property.homejoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.homejoin.FormDetailsActivity;
import com.quanotra.property.activity.homejoin.HomeJoinMainActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Move-in home: searches the chosen project's rooms by number and opens a room's forms. */
@RunWith(RobolectricTestRunner.class)
public class HomeJoinMainActivityTest {
    private static final String SEARCH = "/rest/wy/rh/busiRh/getRhList";

    @Rule public final TestRule backend = Backend.rule();

    private HomeJoinMainActivity a;

    @Before
    public void open() {
        // The project record has to be saved before the activity is built, because the title and
        // the xqId are read from it.
        MainFrame.signIn("t1");
        AssestChoose project = new AssestChoose();
        project.setType("AppWyHome");
        project.setXqId("xq5");
        project.setXqName("滨江府");
        project.save();
        a = Robolectric.buildActivity(HomeJoinMainActivity.class).setup().get();
    }

    @Test
    public void searchesRoomsAndOpensOnesForms() {
        Map<String, String> room = new HashMap<>();
        room.put("rhId", "rh9");
        room.put("roomName", "1栋101");
        room.put("operDate", "2024-05-02");
        Backend.answerOkList(SEARCH, Collections.singletonList(room));
        assertEquals("滨江府", ((TextView) a.findViewById(R.id.id_title_center)).getText().toString());

        ((EditText) a.findViewById(R.id.et_search)).setText(" 101 ");
        a.findViewById(R.id.btn_searcher).performClick();
        Backend.idle();

        JsonObject args = Backend.lastJson(SEARCH).getAsJsonObject("simpleArgs");
        assertEquals("https", Backend.lastRequest(SEARCH).scheme);
        assertEquals("xq5", args.get("xqId").getAsString());
        assertEquals("101", args.get("roomCode").getAsString());
        ListView list = a.findViewById(R.id.lv_seach_result);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the operDate value after the prefix "办理时间".
        assertEquals("办理时间2024-05-02", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        row.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FormDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("rh9", next.getStringExtra("rhId"));
        assertEquals("1栋101", next.getStringExtra("roomName"));
    }

    @Test
    public void anEmptyRoomNumberIsNotSearched() {
        a.findViewById(R.id.btn_searcher).performClick();

        assertEquals("请输入搜索房号", ShadowToast.getTextOfLatestToast());
        // A null here means no search request was ever made.
        assertNull(Backend.lastRequest(SEARCH));
    }
}
