/*
 * Drives ApproveStaffChooseActivity, which searches staff by name on the server, lists earlier
 * choices stored with LitePal and returns the chosen person to its caller. Tests type into the
 * search box and tap the button, tap rows built from the list adapter, confirm with the title's
 * right-hand control, and then read the result intent and the stored Staff rows. Covered cases are
 * remembering a choice once, tapping a choice off, empty input, no results, deleting a history
 * entry by long press, and a refused or failed search.
 */
package com.quanotra.property.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.entity.Staff;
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

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApproveStaffChooseActivityTest {
    /**
     * The typed name goes to this path as simpleParam, together with the user's tokenId.
     */
    private static final String SEARCH = "/rest/wy/work/public/getStaffList";

    @Rule
    public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    private static ApproveStaffChooseActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApproveStaffChooseActivity.class);
        // Opened with no extras; rows saved before open() appear in the list at once, so history
        // is read while the screen starts.
        return Robolectric.buildActivity(ApproveStaffChooseActivity.class, intent).setup().get();
    }

    /**
     * Staff serves both as the server item and as the stored LitePal row, so this one helper
     * builds search answers and saved history alike.
     */
    private static Staff staff(String id, String name, String position) {
        Staff s = new Staff(id, name);
        s.setPositionName(position);
        return s;
    }

    private static void search(ApproveStaffChooseActivity a, String name) {
        ((EditText) a.findViewById(R.id.et_search)).setText(name);
        a.findViewById(R.id.btn_searcher).performClick();
        // Backend.idle() lets the search request and its answer finish before the caller reads the
        // list.
        Backend.idle();
    }

    private static View row(ApproveStaffChooseActivity a, int i) {
        ListView list = a.findViewById(R.id.list_person);
        // Rows come straight from the adapter with no recycled view, so each call builds a new row
        // for position i.
        return list.getAdapter().getView(i, null, list);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_link_name)).getText().toString();
    }

    @Test
    public void searchedStaffIsReturnedAndRemembered() {
        Backend.answerOkList(SEARCH, Arrays.asList(staff("S1", "王芳", "保安"), staff("S2", "王强", "保洁")));
        ApproveStaffChooseActivity a = open();
        search(a, "王");

        assertEquals("王", Backend.lastJson(SEARCH).get("simpleParam").getAsString());
        assertEquals("t1", Backend.lastJson(SEARCH).get("tokenId").getAsString());
        assertEquals(2, ((ListView) a.findViewById(R.id.list_person)).getAdapter().getCount());
        // Rows keep the server's order, so index 1 is the second person answered.
        assertEquals("王强", name(row(a, 1)));

        row(a, 1).performClick();
        // id_title_ringht confirms: it returns the choice under choose_staff with RESULT_OK and
        // finishes.
        a.findViewById(R.id.id_title_ringht).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Staff chosen = (Staff) shadowOf(a).getResultIntent().getSerializableExtra("choose_staff");
        assertEquals("S2", chosen.getStaffId());
        assertEquals("王强", chosen.getStaffName());
        assertTrue(a.isFinishing());
        // Confirming also stores the chosen person, so history holds only S2 and not the other
        // search result.
        List<Staff> history = DataSupport.findAll(Staff.class);
        assertEquals(1, history.size());
        assertEquals("S2", history.get(0).getStaffId());
    }

    @Test
    public void rememberedStaffIsListedAndNotSavedTwice() {
        staff("S1", "王芳", "保安").save();
        ApproveStaffChooseActivity a = open();
        // With one saved entry the no-content box is hidden and that entry is row 0.
        assertEquals(View.GONE, a.findViewById(R.id.ll_nocontent).getVisibility());
        assertEquals("王芳", name(row(a, 0)));

        row(a, 0).performClick();
        a.findViewById(R.id.id_title_ringht).performClick();

        assertEquals("S1", ((Staff) shadowOf(a).getResultIntent().getSerializableExtra("choose_staff")).getStaffId());
        // Choosing someone already in history leaves a single row, so a person is not stored
        // twice.
        assertEquals(1, DataSupport.findAll(Staff.class).size());
    }

    @Test
    public void tappingTheChosenPersonAgainUnchoosesThem() {
        Backend.answerOkList(SEARCH, Arrays.asList(staff("S1", "王芳", "保安")));
        ApproveStaffChooseActivity a = open();
        search(a, "王芳");
        row(a, 0).performClick();
        // The second tap on the same row clears the choice, so confirming shows a toast and sets
        // no result.
        row(a, 0).performClick();
        a.findViewById(R.id.id_title_ringht).performClick();
        assertEquals("请选择人员", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getResultIntent());
    }

    @Test
    public void emptySearchAsksForAName() {
        ApproveStaffChooseActivity a = open();
        // An empty name is rejected with a toast and no request.
        search(a, "");
        assertEquals("请输入搜索姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SEARCH).isEmpty());
    }

    @Test
    public void noMatchSaysSoAndClearingReturnsToTheEmptyHistory() {
        Backend.answerOkList(SEARCH, Arrays.<Staff>asList());
        ApproveStaffChooseActivity a = open();
        search(a, "赵");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nocontent).getVisibility());
        assertEquals("无搜索结果", ((TextView) a.findViewById(R.id.tv_no_content)).getText().toString());

        // btn_to_null clears the box and returns to history, which is empty here, so the
        // no-history text and tv_record show.
        a.findViewById(R.id.btn_to_null).performClick();
        assertEquals("", ((EditText) a.findViewById(R.id.et_search)).getText().toString());
        assertEquals("无历史记录", ((TextView) a.findViewById(R.id.tv_no_content)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_record).getVisibility());
    }

    @Test
    public void longPressOnAHistoryEntryDeletesIt() {
        staff("S1", "王芳", "保安").save();
        staff("S2", "李明", "电工").save();
        ApproveStaffChooseActivity a = open();
        row(a, 0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the dialog deletes S1; the main looper is idled so the delete and the list
        // refresh run before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Staff> history = DataSupport.findAll(Staff.class);
        assertEquals(1, history.size());
        assertEquals("S2", history.get(0).getStaffId());
        assertEquals(1, ((ListView) a.findViewById(R.id.list_person)).getAdapter().getCount());
    }

    @Test
    public void searchRefusalShowsTheServerMessage() {
        // The message of a code 0 envelope is shown as a toast.
        Backend.answer(SEARCH, Backend.envelope(0, "查询过于频繁", null, null));
        ApproveStaffChooseActivity a = open();
        search(a, "王");
        assertEquals("查询过于频繁", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerSaysLoadingFailed() {
        // No answer is queued, so the search fails to load and a general failure toast is shown.
        ApproveStaffChooseActivity a = open();
        search(a, "王");
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }
}
