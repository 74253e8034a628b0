/*
 * Robolectric tests of the unit chooser used by fee collection. `signIn` stores the same
 * AppWyFeeReceive choice row that the menu item saves, and `saved` reads that row back. `open`
 * stubs the unit-list answer before starting the activity, because the list is requested while the
 * activity starts. The tests check the request body, the rendered units, and the row update when a
 * unit is picked. They also cover clearing the unit when the project changes, the
 * leave-without-unit dialog, and the empty, error and expired-token answers.
 */
package com.quanotra.property.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.mobilefee.MobileFeeHomeActivity;
import com.quanotra.property.activity.pub.ChooseBuildingActivity;
import com.quanotra.property.activity.pub.XqChooseActivity;
import com.quanotra.property.entity.AssestChoose;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The unit (building) choice of fee collection, as the AppWyFeeReceive menu item opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChooseBuildingActivityTest {
    /**
     * Unit-list endpoint; the project id travels in `simpleParam` and the token in `tokenId`.
     */
    private static final String UNITS = "/rest/wy/pub/getXqBdUnitList";
    /**
     * Written with single quotes for readability and turned into valid JSON by the `replace`. It
     * holds two units, `u1` `1栋1单元` and `u2` `2栋1单元`.
     */
    private static final String UNITS_OK = ("{'resultCode':1,'resultMsg':'ok','resultList':["
            + "{'unitId':'u1','bdUnitName':'1栋1单元'},{'unitId':'u2','bdUnitName':'2栋1单元'}]}").replace('\'', '"');

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        u.setXqName("阳光花园");
        BusinessUtils.saveUserInfo(u);
        // what the menu item saves before it opens this screen
        AssestChoose choice = new AssestChoose();
        choice.setType("AppWyFeeReceive");
        choice.setXqId("xq1");
        choice.setXqName("阳光花园");
        choice.save();
    }

    /**
     * Stubs the answer first and then builds the screen with `order` `"1"` as the menu does.
     * `Backend.idle()` delivers the answer before the caller asserts.
     */
    private static ChooseBuildingActivity open(String answer) {
        Backend.answer(UNITS, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseBuildingActivity.class);
        intent.putExtra("order", "1");
        ChooseBuildingActivity activity = Robolectric.buildActivity(ChooseBuildingActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /**
     * `get(0)` relies on `signIn` having created the row; picking a unit or a project updates this
     * same row rather than adding one.
     */
    private static AssestChoose saved() {
        return DataSupport.where("type=?", "AppWyFeeReceive").find(AssestChoose.class).get(0);
    }

    @Test
    public void listsTheProjectsUnitsAndPickingOneSavesItAndOpensTheRooms() {
        ChooseBuildingActivity activity = open(UNITS_OK);

        assertEquals("xq1", Backend.lastJson(UNITS).get("simpleParam").getAsString());
        assertEquals("https", Backend.lastRequest(UNITS).scheme);
        assertEquals("t1", Backend.lastJson(UNITS).get("tokenId").getAsString());
        assertEquals("阳光花园", ((TextView) activity.findViewById(R.id.tv_now_xq)).getText().toString());
        // With units present the list is visible, and adapter position 1 renders the second unit's
        // name.
        ListView units = activity.findViewById(R.id.lv_building);
        assertEquals(View.VISIBLE, units.getVisibility());
        View row = units.getAdapter().getView(1, null, units);
        assertEquals("2栋1单元", ((TextView) row.findViewById(R.id.tv_building_name)).getText().toString());

        // Picking position 1 is expected to store `u2` and its name in the saved row, start the
        // fee home screen, answer RESULT_OK and finish.
        shadowOf(units).performItemClick(1);

        assertEquals("u2", saved().getBuildingId());
        assertEquals("2栋1单元", saved().getBuildingName());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobileFeeHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changingTheProjectClearsTheChosenUnitAndReloadsTheUnits() {
        // Stores a unit `u1` first, so the test can see it cleared once the project changes.
        AssestChoose choice = saved();
        choice.setBuildingId("u1");
        choice.setBuildingName("1栋1单元");
        choice.update(choice.getId());
        ChooseBuildingActivity activity = open(UNITS_OK);

        // The change-project link opens the project chooser and passes along the saved choice's
        // type.
        activity.findViewById(R.id.tv_change_xq).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(XqChooseActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("AppWyFeeReceive", pick.getStringExtra("type"));

        // the project screen saves its pick in the same row, then answers RESULT_OK
        choice = saved();
        choice.setXqId("xq2");
        choice.setXqName("明月小区");
        choice.update(choice.getId());
        // The result carries no data intent, so the new project `xq2` can only come from the row
        // updated just above; idling lets the reload request complete.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        Backend.idle();

        assertEquals("明月小区", ((TextView) activity.findViewById(R.id.tv_now_xq)).getText().toString());
        // Changing project empties the building id to `""`, reloads the units for `xq2`, and
        // leaves two unit requests in total: one on open and one after the result.
        assertEquals("", saved().getBuildingId());
        assertEquals("xq2", Backend.lastJson(UNITS).get("simpleParam").getAsString());
        assertEquals(2, Backend.requests(UNITS).size());
    }

    @Test
    public void leavingWithoutAUnitAsksFirst() {
        ChooseBuildingActivity activity = open(UNITS_OK);

        // Leaving with no unit chosen raises a confirm dialog. After the positive button, the main
        // looper is drained so the queued work that finishes the screen runs.
        activity.findViewById(R.id.id_title_left).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还未选择单元，是否返回？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noUnitsShowsTheEmptyNoticeAndAFailureShowsTheServerMessage() {
        // An empty `resultList` hides the unit list and fills `tv_no_content` with `暂无可选单元`. A
        // second screen opened on a result code 0 answer toasts the server's message.
        ChooseBuildingActivity activity = open("{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[]}");
        assertEquals(View.GONE, activity.findViewById(R.id.lv_building).getVisibility());
        TextView notice = activity.findViewById(R.id.tv_no_content);
        assertEquals("暂无可选单元", notice.getText().toString());

        activity = open("{\"resultCode\":0,\"resultMsg\":\"项目已停用\"}");
        assertEquals("项目已停用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredTokenClosesTheScreenAndTellsTheMainFrame() {
        // Result code -3 is expected to send an `ACTION_LINKLIST` broadcast with `tab` `close` and
        // finish this screen; `get(0)` takes the first broadcast sent.
        ChooseBuildingActivity activity = open("{\"resultCode\":-3,\"resultMsg\":\"expired\"}");

        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("ACTION_LINKLIST", broadcast.getAction());
        assertEquals("close", broadcast.getStringExtra("tab"));
        assertTrue(activity.isFinishing());
    }
}
