/*
 * Checks the list of staff with one unusual kind at the stored clock place on one day. The screen
 * reads the kind code, count and date from its extras and the point id from the stored
 * ClockPostion, then sends them to the staff path. Its title and count line come from the kind and
 * count. An empty answer swaps the list for a no-records panel. A failed answer toasts the server
 * message, or a generic failure text when no message arrives.
 */
package com.quanotra.property.clock;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.clock.ClockUnusualActivity;
import com.quanotra.property.entity.ClockPostion;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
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

/** The staff of one unusual kind at the chosen clock place on one day. */
@RunWith(RobolectricTestRunner.class)
public class ClockUnusualActivityTest {
    private static final String STAFF = "/rest/wy/clock/getAttendOrgList";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * The request's clockPointId comes from this stored place, since the intent carries no place.
     */
    @Before
    public void signInWithAPlace() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
        ClockPostion place = new ClockPostion();
        place.setPointId("p1");
        place.setPointName("东门岗");
        place.save();
    }

    /** Started as ClockStaffCountActivity starts it from a kind's row. */
    private static ClockUnusualActivity open(String answer) {
        // The screen asks on start, so the answer is queued before the activity is built.
        Backend.answer(STAFF, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockUnusualActivity.class);
        // These extras match what the count screen sends from a kind's row: the count as an int,
        // the kind code, and the date.
        intent.putExtra("nums", 2);
        intent.putExtra("type", "CHIDAO");
        intent.putExtra("date", "2024-05-06");
        ClockUnusualActivity activity = Robolectric.buildActivity(ClockUnusualActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheLateStaffOfThatDay() {
        ClockUnusualActivity activity = open(("{'resultCode':1,'resultMsg':'ok','resultList':["
                + "{'staffName':'张三','orgName':'工程部','positionName':'电工'},"
                + "{'staffName':'李四','orgName':'客服部','positionName':'管家'}]}").replace('\'', '"'));

        JsonObject args = Backend.lastJson(STAFF).getAsJsonObject("simpleArgs");
        assertEquals("https", Backend.lastRequest(STAFF).scheme);
        assertEquals("CHIDAO", args.get("queryType").getAsString());
        assertEquals("p1", args.get("clockPointId").getAsString());
        assertEquals("2024-05-06", args.get("queryDate").getAsString());
        // Both texts derive from the extras: CHIDAO gives the kind label in the title, and nums 2
        // gives "共2人" followed by that label.
        assertEquals("迟到明细", text(activity, R.id.id_title_center));
        assertEquals("共2人迟到", text(activity, R.id.tv_person_nums));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_person_nums).getVisibility());
        ListView lv = activity.findViewById(R.id.lv_staff_list);
        assertEquals(2, lv.getAdapter().getCount());
        // Row 1 is the second entry; its name, department and position fill the three text views.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("李四", ((TextView) row.findViewById(R.id.tv_link_name)).getText().toString());
        assertEquals("客服部", ((TextView) row.findViewById(R.id.tv_link_department)).getText().toString());
        assertEquals("管家", ((TextView) row.findViewById(R.id.tv_link_work)).getText().toString());
        // The call area is hidden in every staff row on this screen.
        assertEquals(View.GONE, row.findViewById(R.id.ll_call).getVisibility());
    }

    @Test
    public void nobodyShowsNoRecords() {
        ClockUnusualActivity activity = open("{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[]}");

        // With an empty resultList, both the list and the count line are hidden and the empty
        // panel shows its own text.
        assertEquals(View.GONE, activity.findViewById(R.id.lv_staff_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_person_nums).getVisibility());
        assertEquals("暂无记录", text(activity, R.id.tv_no_content));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
    }

    @Test
    public void aFailedLoadSaysSo() {
        // Result code 0 with a message makes the screen toast that message.
        open(Backend.envelope(0, "日期有误", null, null));
        assertEquals("日期有误", ShadowToast.getTextOfLatestToast());

        // After reset no answer is queued for the staff path, and the screen then shows its
        // generic failure text instead of a server message.
        Backend.reset();
        // Only the kind is given, with no count or date, so the failure path does not depend on
        // those extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockUnusualActivity.class).putExtra("type", "QUEKA");
        Robolectric.buildActivity(ClockUnusualActivity.class, intent).setup();
        Backend.idle();
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }
}
