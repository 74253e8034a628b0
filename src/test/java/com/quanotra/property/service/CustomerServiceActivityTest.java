/*
 * Tests the service order list screen: it loads the first page on start, shows one row per order
 * in a pull-to-refresh list, and leads to details, history or a new order. shown returns the first
 * child of service_root, which holds either the list or the empty message. rows unwraps the header
 * adapter so counts cover order rows only. Orders come from ServiceMainActivityTest.orders, so the
 * row text and the serv-1 id checked here follow from that helper.
 */
package com.quanotra.property.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.service.AddServiceActivity;
import com.quanotra.property.activity.service.CustomerServiceActivity;
import com.quanotra.property.activity.service.ServiceDetailsActivity;
import com.quanotra.property.activity.service.SeviceHistoryActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.Settle;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Nothing in the app opens this screen; it is started directly, with no extras (its code reads none). */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceActivityTest {
    private static final String LIST = "/rest/wy/sr/getSrList";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    private static CustomerServiceActivity open() {
        CustomerServiceActivity activity = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        Settle.idle();
        return activity;
    }

    private static View shown(CustomerServiceActivity a) {
        return ((ViewGroup) a.findViewById(R.id.service_root)).getChildAt(0);
    }

    private static ListAdapter rows(CustomerServiceActivity a) {
        // The refreshable list wraps its adapter in a HeaderViewListAdapter; taking the wrapped
        // adapter counts orders without header rows.
        return ((HeaderViewListAdapter) ((PullToRefreshListView) shown(a)).getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    @Test
    public void listsTheOrdersAndLeadsToDetailsHistoryAndNewOrder() {
        Backend.answerOkList(LIST, ServiceMainActivityTest.orders(2));
        CustomerServiceActivity activity = open();

        // The first load sends simpleParam 0.
        assertEquals("0", Backend.lastJson(LIST).get("simpleParam").getAsString());
        assertEquals(2, rows(activity).getCount());
        View row = rows(activity).getView(0, null, (ViewGroup) shown(activity));
        assertEquals("水龙头漏水", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // Tapping a row opens details with that order's id under serviceId.
        row.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("serv-1", details.getStringExtra("serviceId"));

        activity.findViewById(R.id.iv_history_image).performClick();
        assertEquals(SeviceHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewOrderReloadsTheList() {
        Backend.answerOkList(LIST, ServiceMainActivityTest.orders(1));
        CustomerServiceActivity activity = open();

        activity.findViewById(R.id.iv_add_image).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddServiceActivity.class.getName(), add.getComponent().getClassName());
        // The reply is replaced before the result arrives, so the reload triggered by RESULT_OK
        // returns four orders in place of the one-row list.
        Backend.answerOkList(LIST, ServiceMainActivityTest.orders(4));
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, null);
        Settle.idle();

        // Two list requests in total: the first load and the reload.
        assertEquals(2, Backend.requests(LIST).size());
        assertEquals(4, rows(activity).getCount());
    }

    @Test
    public void noOrdersSaysSo() {
        Backend.answerOkList(LIST, java.util.Collections.emptyList());
        CustomerServiceActivity activity = open();

        // An empty reply shows the no-content text inside the same container the list uses.
        assertEquals("暂无服务项", ((TextView) shown(activity).findViewById(R.id.tv_no_content)).getText().toString());
    }

    @Test
    public void aRefusedListShowsTheServerMessage() {
        Backend.answer(LIST, Backend.envelope(0, "系统维护中", null, null));
        open();

        assertEquals("系统维护中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEndOfTheListAddsTheNextPageAndAFailedOneIsAskedForAgain() {
        // Ten orders fill the first page, so reaching the end asks for the next one.
        Backend.answerOkList(LIST, ServiceMainActivityTest.orders(10));
        CustomerServiceActivity activity = open();
        // Backend.reset drops the canned replies, so the page 2 request fails; the retry must
        // again ask for page 2 rather than page 3.
        Backend.reset(); // page 2 fails
        activity.onLastItemVisible();
        Settle.idle();
        Backend.answerOkList(LIST, ServiceMainActivityTest.orders(3));
        activity.onLastItemVisible();
        Settle.idle();

        assertEquals("2", Backend.lastJson(LIST).get("page").getAsString());
        // 10 rows from page 1 plus 3 from the retried page 2 give 13; the failed attempt adds
        // none.
        assertEquals(13, rows(activity).getCount());
    }
}
