/*
 * Robolectric tests for the offline repairer picker. It lists CheckStaff rows saved in the LitePal
 * database and returns the chosen one as the choose_staff result extra. Before each test a user is
 * saved along with two staff: s1 with history 1 and status on, and s2 with neither. The tests
 * expect the opening list to show only staff with history and a search to reach the rest. A tap on
 * the title's right view returns the pick, and a long press clears a staff member's history.
 */
package com.quanotra.property.checklocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.checklocal.CheckStaffChooseActivity;
import com.quanotra.property.entity.CheckStaff;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Choosing the repairer offline, from the downloaded staff (opened by the offline check entry). */
@RunWith(RobolectricTestRunner.class)
public class CheckStaffChooseActivityTest {

    /**
     * Stub backend rule, active for each test; Backend.idle below depends on it.
     */
    @Rule public final TestRule backend = Backend.rule();

    /**
     * Runs before each test, so every test starts from the same signed-in user and two stored
     * staff.
     */
    @Before
    public void downloadedStaff() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
        // Only s1 has history 1, which is why the opening list holds exactly one row. Its on value
        // is what the test expects to turn into the on-duty suffix in its label.
        staff("s1", "王工", "1", "on");
        staff("s2", "李工", null, null);
    }

    /**
     * Saves one CheckStaff with a fixed position name; history and onJob may be null, which marks
     * a staff member never chosen before.
     */
    private static void staff(String id, String name, String history, String onJob) {
        CheckStaff s = new CheckStaff();
        s.setStaffId(id);
        s.setStaffName(name);
        s.setPositionName("维修工");
        s.setSingnHis(history);
        s.setOnJobStatus(onJob);
        s.save();
    }

    private static CheckStaffChooseActivity open() {
        return Robolectric.buildActivity(CheckStaffChooseActivity.class).setup().get();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list_person);
    }

    /**
     * Asks the adapter for a fresh view at a position, with no recycled view, so each call builds
     * a new row.
     */
    private static View row(Activity a, int position) {
        return list(a).getAdapter().getView(position, null, list(a));
    }

    private static String name(Activity a, int position) {
        return ((TextView) row(a, position).findViewById(R.id.tv_link_name)).getText().toString();
    }

    /**
     * Sets the text first and then taps search, since the tests start every search with the
     * button.
     */
    private static void search(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_search)).setText(text);
        a.findViewById(R.id.btn_searcher).performClick();
    }

    /**
     * Reads the staff the activity put into its result intent under choose_staff; only meaningful
     * after a confirm tap has set a result.
     */
    private static CheckStaff chosen(Activity a) {
        return (CheckStaff) shadowOf(a).getResultIntent().getSerializableExtra("choose_staff");
    }

    @Test
    public void showsTheRecentRepairersAndReturnsTheOneChosen() {
        CheckStaffChooseActivity activity = open();
        // Only s1 counts as recent; s2, with no history, does not appear until it is searched for.
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("王工(在岗)", name(activity, 0));

        row(activity, 0).performClick();
        // The right-hand title view acts as confirm: it sets RESULT_OK with the chosen staff and
        // finishes.
        activity.findViewById(R.id.id_title_ringht).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("s1", chosen(activity).getStaffId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSearchedRepairerIsReturnedAndJoinsTheRecentOnes() {
        CheckStaffChooseActivity activity = open();

        search(activity, "李");
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("李工", name(activity, 0));
        row(activity, 0).performClick();
        activity.findViewById(R.id.id_title_ringht).performClick();

        assertEquals("s2", chosen(activity).getStaffId());
        // After s2 is picked from the search, its stored history becomes 1, so it will be listed
        // among the recent repairers the next time the screen opens.
        assertEquals("1", DataSupport.where("staffid = ?", "s2").find(CheckStaff.class).get(0).getSingnHis());
    }

    @Test
    public void confirmingWithoutAChoiceAsksForOne() {
        CheckStaffChooseActivity activity = open();

        activity.findViewById(R.id.id_title_ringht).performClick();

        // With nothing chosen, confirming only shows a toast asking for a person, and the activity
        // stays open.
        assertEquals("请选择人员", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptySearchAsksForANameAndAMissOneSaysSo() {
        CheckStaffChooseActivity activity = open();

        // Empty text gives a prompt toast. A name that matches no staff then empties the list and
        // shows the no-content panel with its no-results message.
        search(activity, "");
        assertEquals("请输入搜索姓名", ShadowToast.getTextOfLatestToast());

        search(activity, "赵");
        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nocontent).getVisibility());
        assertEquals("无搜索结果", ((TextView) activity.findViewById(R.id.tv_no_content)).getText().toString());
    }

    @Test
    public void aRecentRepairerCanBeRemovedByALongPress() {
        CheckStaffChooseActivity activity = open();

        // A long press opens a confirm dialog. Accepting it is expected to set s1's history to an
        // empty string and remove s1 from the recent list.
        row(activity, 0).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets pending work finish before the list and the database are checked.
        Backend.idle();

        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals("", DataSupport.where("staffid = ?", "s1").find(CheckStaff.class).get(0).getSingnHis());
    }
}
