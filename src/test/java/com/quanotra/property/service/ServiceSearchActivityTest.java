/*
 * Robolectric tests for ServiceSearchActivity, opened with no extras. The search helper types an
 * order number and presses search. The tests then check the list request's orderNo and tokenId,
 * the result rows, and the intent a row click starts. They also cover whitespace-only input, a
 * search with no match, and an expired token, which broadcasts a close and finishes the screen.
 */
package com.quanotra.property.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.service.ServiceDetailsActivity;
import com.quanotra.property.activity.service.ServiceSearchActivity;
import com.quanotra.property.entity.User;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceSearchActivityTest {
    /**
     * List endpoint the search queries; its rows come from ServiceMainActivityTest.orders, which
     * supplies the SR1/serv-1/21/报修 values asserted below.
     */
    private static final String LIST = "/rest/wy/sr/getSrList";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** As ServiceMainActivity's search icon opens it: no extras. */
    private static ServiceSearchActivity open() {
        return Robolectric.buildActivity(ServiceSearchActivity.class).setup().get();
    }

    /**
     * Types the number, clicks search, then idles with Settle, because every caller asserts on the
     * result right after.
     */
    private static void search(ServiceSearchActivity a, String orderNo) {
        ((EditText) a.findViewById(R.id.et_search)).setText(orderNo);
        a.findViewById(R.id.btn_search).performClick();
        Settle.idle();
    }

    @Test
    public void findsAnOrderByNumberAndOpensIt() {
        Backend.answerOkList(LIST, ServiceMainActivityTest.orders(1));
        ServiceSearchActivity activity = open();

        // The spaces around " SR1 " are trimmed, which the orderNo assertion below confirms.
        search(activity, " SR1 ");

        assertEquals("SR1", Backend.lastJson(LIST).getAsJsonObject("simpleArgs").get("orderNo").getAsString());
        assertEquals("t1", Backend.lastJson(LIST).get("tokenId").getAsString());
        ListView results = (ListView) activity.findViewById(R.id.lv_search_result);
        assertEquals(1, results.getAdapter().getCount());
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("SR1", ((TextView) row.findViewById(R.id.tv_ID)).getText().toString());
        // With at least one result, the no-content view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.no_content).getVisibility());

        // A row click opens ServiceDetailsActivity with the order's serviceId, status and type
        // title as extras.
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("serv-1", next.getStringExtra("serviceId"));
        assertEquals("21", next.getStringExtra("status"));
        assertEquals("报修", next.getStringExtra("title"));
    }

    @Test
    public void anEmptyNumberIsAskedFor() {
        ServiceSearchActivity activity = open();

        // Whitespace-only input counts as empty: a toast asks for a number and no request is made.
        search(activity, "  ");

        assertEquals("请输入搜索编号", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(LIST).isEmpty());
    }

    @Test
    public void noMatchSaysSo() {
        // An empty list shows the no-content view with a search-specific message.
        Backend.answerOkList(LIST, Collections.emptyList());
        ServiceSearchActivity activity = open();

        search(activity, "SR404");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_content).getVisibility());
        assertEquals("没有搜索到该服务", ((TextView) activity.findViewById(R.id.tv_no_content)).getText().toString());
    }

    @Test
    public void anExpiredTokenClosesTheSearch() {
        // Status -3 is the expired-token case. The latest broadcast carries tab "close" and the
        // search screen finishes.
        Backend.answer(LIST, Backend.envelope(-3, "token expired", null, null));
        ServiceSearchActivity activity = open();

        search(activity, "SR1");

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("close", sent.get(sent.size() - 1).getStringExtra("tab"));
        assertTrue(activity.isFinishing());
    }
}
