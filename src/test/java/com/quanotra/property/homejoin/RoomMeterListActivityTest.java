/*
 * Exercises the home's meter list, which is opened with an rhId extra and loads the detail from
 * getRhDetail with roomType meter. It draws one row per entry of wyRoomMeterList. Tapping a row
 * hands that meter's fields to InputMeterActivity under fixed extra keys. The title's right button
 * opens AddMeterFormActivity with the roomId taken from the loaded detail, and a RESULT_OK coming
 * back from that form triggers a second detail load. An empty list swaps the ListView for a
 * no-content note, and a refused load toasts the server message and hides the main layout.
 */
package com.quanotra.property.homejoin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.homejoin.AddMeterFormActivity;
import com.quanotra.property.activity.homejoin.InputMeterActivity;
import com.quanotra.property.activity.homejoin.RoomMeterListActivity;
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

@RunWith(RobolectricTestRunner.class)
public class RoomMeterListActivityTest {
    private static final String DETAIL = "/rest/wy/rh/busiRh/getRhDetail";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * Builds a success body around the given meter array; single quotes are swapped for double
     * quotes at the end, across the whole string, so the array passed in may use single quotes
     * too.
     */
    private static String meters(String list) {
        return ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'roomId':'r1','roomName':'3栋502',"
                + "'wyRoomMeterList':" + list + ",'wyRoomProblemList':[]}}").replace('\'', '"');
    }

    /**
     * One water smart meter: its meterCountMultiple becomes the countMultipl extra, and meterType
     * followed by meterCode forms the row label, 智能表 + W-01.
     */
    private static final String WATER = "[{'meterId':'m1','meterCode':'W-01','meterKind':'water','meterType':'智能表',"
            + "'meterCountMultiple':'1','initNumber':'12.5'}]";

    /** Opened as FormDetailsActivity opens it. */
    private static RoomMeterListActivity open(String answer) {
        // The answer must be registered before setup because the screen asks for the detail while
        // starting; idling afterwards lets that answer be applied before the caller looks.
        Backend.answer(DETAIL, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomMeterListActivity.class);
        intent.putExtra("rhId", "rh1");
        RoomMeterListActivity activity = Robolectric.buildActivity(RoomMeterListActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /**
     * Builds row 0 straight from the adapter, so it exists without a layout pass; clicking this
     * view still opens the next screen, so the row's click handling is attached to the row view
     * itself.
     */
    private static View row(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.lv_problem);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void listsTheHomesMetersAndOpensOneForItsReading() {
        RoomMeterListActivity activity = open(meters(WATER));

        assertEquals("rh1", Backend.lastJson(DETAIL).getAsJsonObject("simpleArgs").get("rhId").getAsString());
        assertEquals("meter", Backend.lastJson(DETAIL).getAsJsonObject("simpleArgs").get("roomType").getAsString());
        // Type and code are joined with no separator.
        View meter = row(activity);
        assertEquals("智能表W-01", ((TextView) meter.findViewById(R.id.tv_meter_name)).getText().toString());
        assertEquals(R.drawable.icon_water_form,
                shadowOf(((ImageView) meter.findViewById(R.id.iv_meter_type)).getDrawable()).getCreatedFromResId());

        meter.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InputMeterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m1", next.getStringExtra("meterId"));
        assertEquals("water", next.getStringExtra("meterKind"));
        assertEquals("智能表", next.getStringExtra("meterType"));
        assertEquals("W-01", next.getStringExtra("meterCode"));
        assertEquals("1", next.getStringExtra("countMultipl"));
        assertEquals("12.5", next.getStringExtra("initNumber"));
    }

    @Test
    public void newMeterOpensTheMeterFormForThisRoom() {
        RoomMeterListActivity activity = open(meters(WATER));
        // The right title slot carries this screen's label and is the way into adding a meter.
        assertEquals("新增表", ((TextView) activity.findViewById(R.id.tv_title_ringht)).getText().toString());

        activity.findViewById(R.id.id_title_ringht).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddMeterFormActivity.class.getName(), next.getComponent().getClassName());
        // roomId r1 comes from the loaded detail's resultEntity, not from the rhId extra, so this
        // depends on the first load having succeeded.
        assertEquals("r1", next.getStringExtra("roomId"));
    }

    @Test
    public void aHomeWithoutMetersShowsNoContent() {
        RoomMeterListActivity activity = open(meters("[]"));

        assertEquals(View.GONE, activity.findViewById(R.id.lv_problem).getVisibility());
        assertEquals("暂无能源表", ((TextView) activity.findViewById(R.id.tv_no_content)).getText().toString());
        // Visibility is checked on the note's parent container, because that is what gets shown,
        // not only the text view.
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.tv_no_content).getParent()).getVisibility());
    }

    @Test
    public void aSavedMeterReloadsTheList() {
        // Starts empty and captures the form intent, then registers a one-meter answer so the
        // reload can be told apart from the first load.
        RoomMeterListActivity activity = open(meters("[]"));
        activity.findViewById(R.id.id_title_ringht).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        Backend.answer(DETAIL, meters(WATER));

        // Delivering RESULT_OK for the form intent is what triggers the reload; two recorded
        // requests and a one-row adapter show the list was rebuilt and made visible.
        shadowOf(activity).receiveResult(form, Activity.RESULT_OK, null);
        Backend.idle();

        assertEquals(2, Backend.requests(DETAIL).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_problem).getVisibility());
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_problem)).getAdapter().getCount());
    }

    @Test
    public void aRefusedLoadShowsTheServerMessage() {
        // A code 0 envelope: the message is toasted and ll_main is hidden, with no check that the
        // screen finishes.
        RoomMeterListActivity activity = open(Backend.envelope(0, "办理单不存在", null, null));

        assertEquals("办理单不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_main).getVisibility());
    }
}
