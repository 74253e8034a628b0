/*
 * Robolectric tests for the work-plan main screen, which has three list tabs in a ViewPager and an
 * add menu in a popup. setUp signs in as t1 and registers answers for the event list and plan list
 * paths. It then builds the screen with no extras and lets Backend go idle. page() switches tabs
 * and finds each tab's fragment by the tag format FragmentPagerAdapter uses, so the tests reach
 * every tab's list without holding the fragments. The plans and approvals tabs share one list path
 * and differ only in the selectType they send, which selectType() reads back from the last
 * request.
 */
package com.quanotra.property.workplan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.workplan.AddPlanEventActivity;
import com.quanotra.property.activity.workplan.AddWorkPlanActivity;
import com.quanotra.property.activity.workplan.WorkEventDetailsActivity;
import com.quanotra.property.activity.workplan.WorkPlanDetailsActivity;
import com.quanotra.property.activity.workplan.WorkPlanMainActivity;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Work plans (menu item AppWyPlan): the events, plans and approval tabs, and the add menu. */
@RunWith(RobolectricTestRunner.class)
public class WorkPlanMainActivityTest {

    /**
     * Both the plans tab and the approvals tab load from this path, so the last request to it
     * tells which of them loaded last.
     */
    private static final String PLANS = "/rest/oa/workPlan/getWorkPlanList";

    @Rule
    public final TestRule backend = Backend.rule();

    private WorkPlanMainActivity activity;

    @Before
    public void setUp() {
        MainFrame.signIn("t1");
        Backend.answer("/rest/oa/workPlan/getWorkItemList", ("{'resultCode':1,'resultList':[{'itemId':'e1',"
                + "'itemName':'Lifts','itemSDate':'2024-05-06','itemEDate':'2024-05-10','executeRate':0.5}]}")
                .replace('\'', '"'));
        // This one answer serves both tabs that use PLANS.
        Backend.answer(PLANS, ("{'resultCode':1,'resultList':[{'planId':'p1','planSDate':'2024-05-06',"
                + "'planEDate':'2024-05-12','executeRate':0.3}]}").replace('\'', '"'));
        // As ApplyItemAdapter opens it: no extras.
        activity = Robolectric.buildActivity(WorkPlanMainActivity.class).setup().get();
        // Lets the start-up list requests and their replies finish before any test reads the tabs.
        Backend.idle();
    }

    /**
     * Index 0 is events, 1 is plans and 2 is approvals. Setting the page and then idling lets a
     * tab that was not loaded yet create its view and send its request.
     */
    private ListView page(int i) {
        ((ViewPager) activity.findViewById(R.id.vp_fragment)).setCurrentItem(i);
        Backend.idle();
        // The tag is "android:switcher:" plus the pager id plus ":" plus the index. If that tab's
        // fragment has no view yet, the lookup throws.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_fragment + ":" + i)
                .getView().findViewById(R.id.lv_list);
    }

    /**
     * Clicks the first row, passing a freshly built row view, and returns the Intent it started,
     * or null if nothing was started.
     */
    private Intent open(ListView list) {
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(ListView list, int id) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Tells which tab sent the last plan list request: underling for plans, leader for approvals.
     */
    private static String selectType() {
        return Backend.lastJson(PLANS).getAsJsonObject("simpleArgs").get("selectType").getAsString();
    }

    @Test
    public void eventsPlansAndApprovalsAreListedAndOpenTheirDetails() {
        assertEquals("underling", selectType()); // only the first two tabs load on start
        // Both list paths are expected to be requested over https.
        assertEquals("https", Backend.lastRequest(PLANS).scheme);
        ListView events = page(0);
        assertEquals("https", Backend.lastRequest("/rest/oa/workPlan/getWorkItemList").scheme);
        assertEquals("Lifts", text(events, R.id.tv_plan));
        // The dates 2024-05-06 and 2024-05-10 are shown as month-day, with the year dropped.
        // executeRate 0.5 is shown as 50%.
        assertEquals("05-06至05-10", text(events, R.id.tv_time));
        assertEquals("完成50%", text(events, R.id.tv_progress));
        Intent details = open(events);
        assertEquals(WorkEventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("e1", details.getStringExtra("itemId"));

        ListView plans = page(1);
        assertEquals("完成30%", text(plans, R.id.tv_progress));
        details = open(plans);
        assertEquals(WorkPlanDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("p1", details.getStringExtra("itemId"));
        // The plans tab opens the details with type plan. The approvals tab below uses the same
        // screen with type approve.
        assertEquals("plan", details.getStringExtra("type"));

        ListView approvals = page(2);
        // Moving to tab 2 loads it, so the last request now carries leader instead of underling.
        assertEquals("leader", selectType());
        assertEquals("approve", open(approvals).getStringExtra("type"));
    }

    @Test
    public void aRefusedDeleteShowsTheServerMessage() {
        ListView events = page(0);
        // envelope with code -1 gives a failed reply whose message the screen must show as a
        // toast.
        Backend.answer("/rest/oa/workPlan/deleteWorkItem", Backend.envelope(-1, "已有执行记录", null, null));

        // The long-click listener is called directly, with a null view and row 0. Item index 1 of
        // the dialog that opens is the delete choice.
        events.getOnItemLongClickListener().onItemLongClick(events, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Backend.idle();

        // Delete sends the itemId as a bare simpleParam, not inside simpleArgs.
        assertEquals("e1", Backend.lastJson("/rest/oa/workPlan/deleteWorkItem").get("simpleParam").getAsString());
        assertEquals("已有执行记录", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Taps the right title button, clicks item in the latest popup the application shadow
     * recorded, and returns the Intent that started.
     */
    private Intent menu(int item) {
        activity.findViewById(R.id.id_title_ringht).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(item).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theAddMenuOpensAPlanOfTheChosenKindOrANote() {
        Intent next = menu(R.id.tv_month_plan);
        assertEquals(AddWorkPlanActivity.class.getName(), next.getComponent().getClassName());
        // The month-plan item passes planType M to the add screen.
        assertEquals("M", next.getStringExtra("planType"));

        next = menu(R.id.tv_note);
        assertEquals(AddPlanEventActivity.class.getName(), next.getComponent().getClassName());
        // The note item opens a different screen, with type addNote and no planType.
        assertEquals("addNote", next.getStringExtra("type"));
    }
}
