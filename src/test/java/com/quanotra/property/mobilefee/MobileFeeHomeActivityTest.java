/*
 * Exercises the room overview for the fee-collection menu item. Setup saves a user and an
 * AssestChoose row of type AppWyFeeReceive naming project xq1 and unit u1; these supply the header
 * and the xqId/unitId sent to getRoomList. Tests check the status counts, the floor groups and
 * room grids, the colour of each room, and navigation to a room's fees, the unit choice and the
 * history. They also check the request pattern: a first load without fee info, a second load with
 * it, and no second load for a unit without floors. The canned ROOMS_OK answer feeds most tests.
 */
package com.quanotra.property.mobilefee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.quanotra.property.R;
import com.quanotra.property.activity.mobilefee.AssestCostActivity;
import com.quanotra.property.activity.mobilefee.CostFeeHistoryActivity;
import com.quanotra.property.activity.mobilefee.MobileFeeHomeActivity;
import com.quanotra.property.activity.pub.ChooseBuildingActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.Room;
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
import org.robolectric.shadows.ShadowToast;

/** Rooms of the chosen unit by floor, as the AppWyFeeReceive menu item opens it once a unit is saved. */
@RunWith(RobolectricTestRunner.class)
public class MobileFeeHomeActivityTest {
    private static final String ROOMS = "/rest/wy/work/fee/getRoomList";
    /**
     * ROOMS_OK has one floor "3" with one room for each colour case. r301 has status 1 and is in
     * arrears, r302 has status 1 with no arrears, and r303 has status 0. Each of the three counts
     * is "1" to match.
     */
    private static final String ROOMS_OK = ("{'resultCode':1,'resultMsg':'ok','resultEntity':{"
            + "'arrearRooms':'1','normalRooms':'1','unCheckRooms':'1','floors':["
            + "{'floor':'3','rooms':["
            + "{'roomId':'r301','roomCode':'301','roomName':'1栋301','status':'1','ifArrear':'1'},"
            + "{'roomId':'r302','roomCode':'302','roomName':'1栋302','status':'1','ifArrear':'0'},"
            + "{'roomId':'r303','roomCode':'303','roomName':'1栋303','status':'0','ifArrear':'0'}]}]}}")
            .replace('\'', '"');

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
        // The choice is saved under the same type the test later queries to edit it. Its names and
        // ids drive both the header and the room request.
        AssestChoose choice = new AssestChoose();
        choice.setType("AppWyFeeReceive");
        choice.setXqId("xq1");
        choice.setXqName("阳光花园");
        choice.setBuildingId("u1");
        choice.setBuildingName("1栋1单元");
        choice.save();
    }

    private static MobileFeeHomeActivity open(String answer) {
        // One answer is registered for the path, so both getRoomList calls the screen makes
        // receive the same body.
        Backend.answer(ROOMS, answer);
        MobileFeeHomeActivity activity = Robolectric.buildActivity(MobileFeeHomeActivity.class).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A floor's rooms live in a GridView inside the expandable list's child view. Building child 0
     * of group 0 straight from the adapter yields that grid without expanding the group on screen.
     */
    private static GridView floorRooms(MobileFeeHomeActivity activity) {
        ExpandableListView floors = activity.findViewById(R.id.el_root_list);
        ExpandableListAdapter adapter = floors.getExpandableListAdapter();
        View child = adapter.getChildView(0, 0, true, null, floors);
        return child.findViewById(R.id.gv_room_list);
    }

    @Test
    public void showsTheUnitsRoomsByFloorAndATapOpensTheRoomsFees() {
        MobileFeeHomeActivity activity = open(ROOMS_OK);

        assertEquals("阳光花园", text(activity, R.id.xq_name));
        assertEquals("1栋1单元", text(activity, R.id.xq_building));
        // The three labels wrap arrearRooms, normalRooms and unCheckRooms in full-width
        // parentheses.
        assertEquals("欠费（1）", text(activity, R.id.tv_arrearage));
        assertEquals("正常（1）", text(activity, R.id.tv_normal));
        assertEquals("未入住（1）", text(activity, R.id.tv_no_live));
        ExpandableListView floors = activity.findViewById(R.id.el_root_list);
        View floor = floors.getExpandableListAdapter().getGroupView(0, true, null, floors);
        // The answer's floor "3" is shown with an "F" suffix.
        assertEquals("3F", ((TextView) floor.findViewById(R.id.tv_fool)).getText().toString());

        GridView rooms = floorRooms(activity);
        View room = rooms.getAdapter().getView(0, null, rooms);
        assertEquals("301", ((TextView) room.findViewById(R.id.tv_room_name)).getText().toString());
        // A tap on the room cell opens its fees, passing the room id and the whole Room object as
        // extras.
        room.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssestCostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("r301", next.getStringExtra("room_id"));
        assertEquals("1栋301", ((Room) next.getSerializableExtra("room")).getRoomName());
    }

    @Test
    public void loadsTheRoomsFirstAndThenOnceMoreWithTheirFees() {
        MobileFeeHomeActivity activity = open(ROOMS_OK);

        // The same path is called twice: the first body asks with needFeeInfo "0", the last with
        // "1". The second call happens because the first answer contained floors.
        assertEquals(2, Backend.requests(ROOMS).size());
        assertEquals("0", JsonParser.parseString(Backend.requests(ROOMS).get(0).bodyText())
                .getAsJsonObject().getAsJsonObject("simpleArgs").get("needFeeInfo").getAsString());
        assertEquals("1", Backend.lastJson(ROOMS).getAsJsonObject("simpleArgs").get("needFeeInfo").getAsString());
        // The request goes out over https.
        assertEquals("https", Backend.lastRequest(ROOMS).scheme);
        assertEquals("xq1", Backend.lastJson(ROOMS).getAsJsonObject("simpleArgs").get("xqId").getAsString());
        assertEquals("u1", Backend.lastJson(ROOMS).getAsJsonObject("simpleArgs").get("unitId").getAsString());
        // The loading notice is hidden once both loads have been answered.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_loading).getVisibility());
    }

    @Test
    public void aUnitWithoutFloorsIsAskedForOnlyOnce() {
        // An empty floors list leaves nothing to load fees for, so the request count stays at 1.
        open("{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":{\"arrearRooms\":\"0\",\"normalRooms\":\"0\","
                + "\"unCheckRooms\":\"0\",\"floors\":[]}}");

        assertEquals(1, Backend.requests(ROOMS).size());
    }

    @Test
    public void roomsAreColouredByOccupancyAndArrears() {
        MobileFeeHomeActivity activity = open(ROOMS_OK);
        GridView rooms = floorRooms(activity);

        // Adapter positions 0, 1 and 2 hold r301, r302 and r303. They are expected in the arrears
        // colour, btn_blue and the not-occupied colour, in that order.
        int arrear = ((TextView) rooms.getAdapter().getView(0, null, rooms).findViewById(R.id.tv_room_name)).getCurrentTextColor();
        int normal = ((TextView) rooms.getAdapter().getView(1, null, rooms).findViewById(R.id.tv_room_name)).getCurrentTextColor();
        int empty = ((TextView) rooms.getAdapter().getView(2, null, rooms).findViewById(R.id.tv_room_name)).getCurrentTextColor();
        assertEquals(activity.getResources().getColor(R.color.room_arrearage_bg), arrear);
        assertEquals(activity.getResources().getColor(R.color.btn_blue), normal);
        assertEquals(activity.getResources().getColor(R.color.room_no_live_bg), empty);
    }

    @Test
    public void theUnitLinkOpensTheUnitChoiceAndAClearedUnitEmptiesTheCounts() {
        MobileFeeHomeActivity activity = open(ROOMS_OK);

        activity.findViewById(R.id.ll_xq_choose).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseBuildingActivity.class.getName(), pick.getComponent().getClassName());
        // The unit picker is opened with the "order" extra set to "3".
        assertEquals("3", pick.getStringExtra("order"));

        // a new project was picked there, which clears the unit, and the user came back without one
        AssestChoose choice = DataSupport.where("type=?", "AppWyFeeReceive").find(AssestChoose.class).get(0);
        choice.setXqName("明月小区");
        choice.setBuildingId("");
        choice.setBuildingName("");
        choice.update(choice.getId());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        Backend.idle();

        // The header is re-read from the stored choice even on a cancelled result. With no unit,
        // the counts drop to 0 and the floor list empties. The request count stays at 2, so no
        // room request is sent without a unit.
        assertEquals("明月小区", text(activity, R.id.xq_name));
        assertEquals("欠费（0）", text(activity, R.id.tv_arrearage));
        assertEquals("未入住（0）", text(activity, R.id.tv_no_live));
        assertEquals(0, ((ExpandableListView) activity.findViewById(R.id.el_root_list)).getExpandableListAdapter().getGroupCount());
        assertEquals(2, Backend.requests(ROOMS).size());
    }

    @Test
    public void theHistoryLinkOpensTheCollectionHistory() {
        MobileFeeHomeActivity activity = open(ROOMS_OK);

        activity.findViewById(R.id.rl_cost_history).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CostFeeHistoryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFailureShowsTheServerMessage() {
        open("{\"resultCode\":0,\"resultMsg\":\"单元不存在\"}");

        // A failed answer shows its resultMsg as a toast.
        assertEquals("单元不存在", ShadowToast.getTextOfLatestToast());
    }
}
