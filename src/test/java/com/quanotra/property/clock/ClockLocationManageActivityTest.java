/*
 * Robolectric tests of ClockLocationManageActivity, which lists the places returned by
 * getClockPointList in two modes chosen by the "type" extra. Type 0 manages: it shows the add
 * icon, and a row click or the title button starts ClockLocationCreateActivity for a result. A
 * RESULT_OK from that screen loads the list again. Type 1 chooses: a row click replaces every
 * ClockPostion stored through LitePal with the chosen place, returns result code 11 with the place
 * name, and finishes. Each test registers the list answer before the activity is built and flushes
 * it with Backend.idle.
 */
package com.quanotra.property.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.clock.ClockLocationCreateActivity;
import com.quanotra.property.activity.clock.ClockLocationManageActivity;
import com.quanotra.property.entity.ClockPostion;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Clock places: the managing list (type 0) and the choosing list (type 1). */
@RunWith(RobolectricTestRunner.class)
public class ClockLocationManageActivityTest {
    private static final String PLACES = "/rest/wy/clock/getClockPointList";
    /**
     * Two places, so index 1 points at a row that is neither the first nor the last to be bound.
     */
    private static final String TWO_PLACES = ("{'resultCode':1,'resultMsg':'ok','resultList':["
            + "{'pointId':'p1','pointName':'东门岗','pointRange':'100'},"
            + "{'pointId':'p2','pointName':'西门岗','pointRange':'300'}]}").replace('\'', '"');

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Started as the attendance tab starts it: "type" 0 from its settings icon, 1 from its place line. */
    private static ClockLocationManageActivity open(int type, String answer) {
        // Registered before the build, because the list request starts during setup.
        Backend.answer(PLACES, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockLocationManageActivity.class);
        intent.putExtra("type", type);
        ClockLocationManageActivity activity = Robolectric.buildActivity(ClockLocationManageActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static View row(Activity a, int i) {
        // The list uses the platform id android.R.id.list.
        ListView lv = a.findViewById(android.R.id.list);
        // Header views come before the places in the adapter, so adding their count makes i the
        // index of the i-th place.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void theManagingListShowsThePlacesAndOpensOneForEditing() {
        ClockLocationManageActivity activity = open(0, TWO_PLACES);

        // The token is sent in the JSON body, and the recorded request shows that it went out over
        // https.
        assertEquals("t1", Backend.lastJson(PLACES).get("tokenId").getAsString());
        assertEquals("https", Backend.lastRequest(PLACES).scheme);
        assertEquals("考勤地点管理", text(activity.getWindow().getDecorView(), R.id.id_title_center));
        // The add icon appears only in managing mode; the choosing test expects it GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_add_image).getVisibility());
        assertEquals("西门岗", text(row(activity, 1), R.id.tv_location_name));

        row(activity, 1).performClick();

        // The row click starts the edit screen for a result, so it sits in the for-result queue
        // rather than the plain started queue.
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ClockLocationCreateActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("p2", ((ClockPostion) edit.intent.getSerializableExtra("location")).getPointId());
        // In managing mode a click stores nothing through LitePal.
        assertTrue("managing does not choose", DataSupport.findAll(ClockPostion.class).isEmpty());
    }

    @Test
    public void aNewPlaceIsAddedFromTheTitleAndASavedOneReloadsTheList() {
        ClockLocationManageActivity activity = open(0, TWO_PLACES);

        activity.findViewById(R.id.id_title_ringht).performClick();
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ClockLocationCreateActivity.class.getName(), create.intent.getComponent().getClassName());
        // No extras at all is what makes the create screen take its ADD path.
        assertEquals(null, create.intent.getExtras());
        // The new answer replaces TWO_PLACES, so the reload shows only this place.
        Backend.answer(PLACES, ("{'resultCode':1,'resultMsg':'ok','resultList':[{'pointId':'p3','pointName':'南门岗'}]}")
                .replace('\'', '"'));

        // Feeding RESULT_OK back sends the second list request, and the list is redrawn from its
        // reply.
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, null);
        Backend.idle();

        assertEquals(2, Backend.requests(PLACES).size());
        assertEquals("南门岗", text(row(activity, 0), R.id.tv_location_name));
    }

    @Test
    public void choosingAPlaceSavesItInPlaceOfTheOldOneAndReturnsIt() {
        ClockPostion old = new ClockPostion();
        old.setPointId("p0");
        old.setPointName("旧岗");
        // A place already stored beforehand shows that choosing replaces stored places rather than
        // adding to them.
        old.save();
        ClockLocationManageActivity activity = open(1, TWO_PLACES);
        assertEquals("考勤地点选择", text(activity.getWindow().getDecorView(), R.id.id_title_center));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_add_image).getVisibility());

        row(activity, 1).performClick();

        List<ClockPostion> saved = DataSupport.findAll(ClockPostion.class);
        // Exactly one row remains: the chosen place with its id and name.
        assertEquals(1, saved.size());
        assertEquals("p2", saved.get(0).getPointId());
        assertEquals("西门岗", saved.get(0).getPointName());
        // The result code is 11, not RESULT_OK, so the receiving screen must test for 11.
        assertEquals(11, shadowOf(activity).getResultCode());
        // The returned extra is the place's name as a String, not the ClockPostion.
        assertEquals("西门岗", shadowOf(activity).getResultIntent().getStringExtra("location"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPlacesShowsTheEmptyView() {
        ClockLocationManageActivity activity = open(0, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[]}");

        // An empty resultList shows the no-content view with its own message.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals("暂无考勤点", text(activity.getWindow().getDecorView(), R.id.tv_no_content));
    }

    @Test
    public void aRefusedListShowsTheServerMessage() {
        // A refused list toasts the server's message even in choosing mode.
        open(1, Backend.envelope(0, "无考勤点权限", null, null));

        assertEquals("无考勤点权限", ShadowToast.getTextOfLatestToast());
    }
}
