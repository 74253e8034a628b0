/*
 * Robolectric tests for SeviceHistoryActivity. The screen loads the service list as soon as it
 * opens, sending simpleParam "1" and the user's token. It shows either a pull-to-refresh list or a
 * no-content layout as the first child of service_root. The tests check the rows, that a row click
 * opens a web page at the order's srUrl, that pulling down reloads the list, and that reaching the
 * end appends the next page. A failed page is requested again.
 */
package com.quanotra.property.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.service.SeviceHistoryActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.Settle;
import com.quanotra.property.testutil.Pull;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SeviceHistoryActivityTest {
    private static final String LIST = "/rest/wy/sr/getSrList";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** As CustomerServiceActivity's history icon opens it: no extras. */
    private static SeviceHistoryActivity open() {
        // Idles after setup so the initial list request has been answered and applied before any
        // test asserts.
        SeviceHistoryActivity activity = Robolectric.buildActivity(SeviceHistoryActivity.class).setup().get();
        Settle.idle();
        return activity;
    }

    private static View shown(SeviceHistoryActivity a) {
        // The first child of service_root is whatever is shown: the list, or the no-content layout
        // that noHistorySaysSo reads tv_no_content from.
        return ((ViewGroup) a.findViewById(R.id.service_root)).getChildAt(0);
    }

    private static ListAdapter rows(SeviceHistoryActivity a) {
        // The refreshable list wraps its adapter in a HeaderViewListAdapter. Unwrapping it counts
        // only data rows, not header or footer views.
        return ((HeaderViewListAdapter) ((PullToRefreshListView) shown(a)).getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /**
     * Adds an srUrl built from each order's servId; a row click opens that URL, so the row at
     * index 1 maps to ".../serv-2".
     */
    private static List<Map<String, Object>> withUrl(int count) {
        List<Map<String, Object>> list = ServiceMainActivityTest.orders(count);
        for (Map<String, Object> o : list) o.put("srUrl", "http://h5.example/sr/" + o.get("servId"));
        return list;
    }

    @Test
    public void listsTheHistoryAndOpensAnOrderPage() {
        Backend.answerOkList(LIST, withUrl(2));
        SeviceHistoryActivity activity = open();

        assertEquals("1", Backend.lastJson(LIST).get("simpleParam").getAsString());
        assertEquals("t1", Backend.lastJson(LIST).get("tokenId").getAsString());
        ListAdapter rows = rows(activity);
        assertEquals(2, rows.getCount());
        View row = rows.getView(1, null, (ViewGroup) shown(activity));
        assertEquals("报修", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("待处理", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());

        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The web activity is matched by class name string only.
        assertEquals("com.quanotra.property.activity.web.WorkWebActivity", next.getComponent().getClassName());
        assertEquals("客户服务", next.getStringExtra("title"));
        assertEquals("http://h5.example/sr/serv-2", next.getStringExtra("url"));
    }

    @Test
    public void pullingDownReloadsTheHistory() {
        Backend.answerOkList(LIST, withUrl(2));
        SeviceHistoryActivity activity = open();

        // The reload answers with three orders, and the count below is 3, not 5, so a pull-down
        // replaces the rows rather than appending.
        Backend.answerOkList(LIST, withUrl(3));
        Pull.down(shown(activity));

        assertEquals(2, Backend.requests(LIST).size());
        assertEquals(3, rows(activity).getCount());
    }

    @Test
    public void noHistorySaysSo() {
        Backend.answerOkList(LIST, Collections.emptyList());
        SeviceHistoryActivity activity = open();

        assertEquals("暂无服务项", ((TextView) shown(activity).findViewById(R.id.tv_no_content)).getText().toString());
    }

    @Test
    public void theEndOfTheListAddsTheNextPageAndAFailedOneIsAskedForAgain() {
        // The first ten rows are loaded on open; each onLastItemVisible call asks for the
        // following page.
        Backend.answerOkList(LIST, withUrl(10));
        SeviceHistoryActivity activity = open();
        Backend.reset(); // page 2 fails
        activity.onLastItemVisible();
        Settle.idle();
        Backend.answerOkList(LIST, withUrl(3));
        // Once the page-2 request has failed, the next end-of-list call asks for page 2 again, not
        // page 3.
        activity.onLastItemVisible();
        Settle.idle();

        // Page stays "2", so the failed page was not counted as loaded. The 13 rows are 10 from
        // page 1 plus 3 from the retried page 2.
        assertEquals("2", Backend.lastJson(LIST).get("page").getAsString());
        assertEquals(13, rows(activity).getCount());
    }
}
