/*
 * Tests the screen listing the owners of a room or carport. Each test signs in, registers the info
 * reply, starts the activity with the extras QueryOwerMainActivity passes and lets the backend
 * run. The checks cover the query sent, the header fields, the rows of the owner list, the call
 * intent from a phone number, the carport section when no one is listed, and a refused reply
 * hiding the main section.
 */
package com.quanotra.property.owerinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.owerinfo.QueryOwerResultActivity;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The owners of a room or carport, opened as QueryOwerMainActivity opens it for a tapped row. */
@RunWith(RobolectricTestRunner.class)
public class QueryOwerResultActivityTest {

    private static final String INFO = "/rest/cs/customer/info/getCustmerInfo";

    @Rule
    public final TestRule backend = Backend.rule();

    /**
     * Signs in and registers the reply with quotes swapped. It then starts the screen for room r1
     * in project xq1, varying only busiType, and returns the decor view so findViewById searches
     * the whole window.
     */
    private static View open(String busiType, String reply) {
        MainFrame.signIn("t1");
        Backend.answer(INFO, reply.replace('\'', '"'));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryOwerResultActivity.class)
                .putExtra("xqId", "xq1").putExtra("xqName", "Block A").putExtra("building", "1-101")
                .putExtra("busiId", "r1").putExtra("busiType", busiType);
        View screen = Robolectric.buildActivity(QueryOwerResultActivity.class, intent).setup().get()
                .getWindow().getDecorView();
        Backend.idle();
        return screen;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void aRoomsOwnersAreListedAndCalled() {
        View screen = open("Room", "{'resultCode':1,'resultEntity':{'roomInfo':'1-101'},'resultList':["
                + "{'userName':'Zhang','userType':'Owner','mobile':'1381','mobile2':'1382'},"
                + "{'userName':'Li','userType':'Renter','mobile':'1391'}]}");

        // xqId, busiId and busiType go to the server, while xqName and building are only shown on
        // screen.
        JsonObject args = Backend.lastJson(INFO).getAsJsonObject("simpleArgs");
        assertEquals("xq1", args.get("xqId").getAsString());
        assertEquals("r1", args.get("busiId").getAsString());
        assertEquals("Room", args.get("busiType").getAsString());
        assertEquals("Block A", text(screen, R.id.tv_xq_name));
        assertEquals("1-101", text(screen, R.id.tv_building));
        ListView owners = screen.findViewById(R.id.lv_info_list);
        View owner = owners.getAdapter().getView(0, null, owners);
        View renter = owners.getAdapter().getView(1, null, owners);
        assertEquals("Zhang", text(owner, R.id.tv_owner_name));
        // The userType value Owner is shown as 业主 and Renter as 租户.
        assertEquals("业主", text(owner, R.id.tv_use_type));
        assertEquals("1382", text(owner, R.id.tv_owner_tel2));
        assertEquals("租户", text(renter, R.id.tv_use_type));
        // The renter has no mobile2, so the second phone row is hidden for that row.
        assertEquals(View.GONE, renter.findViewById(R.id.ll_tel2).getVisibility());

        // Tapping the first number starts ACTION_CALL with a tel: URI; the test reads that intent
        // from the application's shadow.
        owner.findViewById(R.id.tv_owner_tel).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1381", call.getDataString());
    }

    @Test
    public void aCarportShowsItsSpaceEvenWithoutOwners() {
        // A carport reply shows its space code even though resultList is empty, and the no-content
        // note stays hidden.
        View screen = open("Carport",
                "{'resultCode':1,'resultEntity':{'carportCode':'B-12','roomInfo':'1-101'},'resultList':[]}");

        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_car).getVisibility());
        assertEquals("B-12", text(screen, R.id.tv_car_code));
        assertEquals("1-101", text(screen, R.id.tv_building));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_no_content).getVisibility());
    }

    @Test
    public void aRefusedQueryShowsTheServersMessage() {
        // Result code 0 toasts the server message and hides the main section.
        View screen = open("Room", "{'resultCode':0,'resultMsg':'no right'}");

        assertEquals("no right", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_main).getVisibility());
    }
}
