/*
 * Tests the service order list screen. It shows orders in tabbed fragments, one per state, and
 * each fragment holds a list loaded page by page from the list endpoint. Orders are built as
 * nested maps that the backend helper serves as the list reply. Each request's simpleParam names
 * the state of the page that asked, so lastAsked can pick one state's latest request out of all
 * recorded ones. Tests cover row contents and the details launch, tab switching, paging with full
 * and short pages, empty and failed loads, refreshing after a new order, and the search and
 * history entry points.
 */
package com.quanotra.property.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanotra.property.R;
import com.quanotra.property.activity.service.AddServiceActivity;
import com.quanotra.property.activity.service.ServiceDetailsActivity;
import com.quanotra.property.activity.service.ServiceMainActivity;
import com.quanotra.property.activity.service.ServiceSearchActivity;
import com.quanotra.property.activity.service.SeviceHistoryActivity;
import com.quanotra.property.entity.User;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceMainActivityTest {
    private static final String LIST = "/rest/wy/sr/getSrList";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** As ApplyItemAdapter opens it for the menu item AppWyCustService. */
    private static ServiceMainActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceMainActivity.class);
        intent.putExtra("bizKind", "BizSr");
        intent.putExtra("title", "客户服务");
        // Started with the extras the menu passes: biz kind BizSr and a title.
        ServiceMainActivity activity = Robolectric.buildActivity(ServiceMainActivity.class, intent).setup().get();
        // Lets the first page request and its reply finish before the caller inspects the lists.
        Settle.idle();
        return activity;
    }

    /**
     * Builds one order in the shape the list reply carries. The top level holds servId, status
     * code 21 and the item name; a nested orderInfo map holds the number, status name, creation
     * time, content and asset. LinkedHashMap keeps the keys in insertion order.
     */
    static Map<String, Object> order(String n, String content) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("orderNo", "SR" + n);
        info.put("statusName", "待处理");
        info.put("createTime", "2024-05-02 08:00");
        info.put("orderReqMsg", content);
        info.put("assetId", "1栋101");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("servId", "serv-" + n);
        o.put("servStatus", "21");
        o.put("srItemName", "报修");
        o.put("orderInfo", info);
        return o;
    }

    /**
     * Makes count orders numbered from 1, so ids run from serv-1 to serv-count; a count of zero
     * gives an empty list.
     */
    static List<Map<String, Object>> orders(int count) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) list.add(order(String.valueOf(i), "水龙头漏水"));
        return list;
    }

    /**
     * Returns the view of the fragment whose arguments carry the given type, skipping null entries
     * in the fragment list, and fails the test if no page has that type.
     */
    private static View page(ServiceMainActivity activity, String type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && type.equals(f.getArguments().getString("type"))) return f.getView();
        }
        throw new AssertionError("no page " + type);
    }

    private static ListView list(ServiceMainActivity activity, String type) {
        return (ListView) page(activity, type).findViewById(R.id.lv_list);
    }

    /** The last list request for one state. */
    private static JsonObject lastAsked(String type) {
        // Walks every recorded list request in order and keeps the last one whose simpleParam
        // equals the state; returns null if none matches.
        JsonObject last = null;
        for (StubServer.Request r : Backend.requests(LIST)) {
            JsonObject b = JsonParser.parseString(r.bodyText()).getAsJsonObject();
            if (type.equals(b.get("simpleParam").getAsString())) last = b;
        }
        return last;
    }

    @Test
    public void listsWaitingOrdersAndOpensOneInDetails() {
        List<Map<String, Object>> two = new ArrayList<>();
        two.add(order("1", "水龙头漏水"));
        // The second order has empty content, so its row shows a placeholder text instead.
        two.add(order("2", ""));
        Backend.answerOkList(LIST, two);
        ServiceMainActivity activity = open();

        JsonObject asked = lastAsked("stayProcess");
        assertEquals("t1", asked.get("tokenId").getAsString());
        assertEquals("1", asked.get("page").getAsString());
        ListView lv = list(activity, "stayProcess");
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("报修", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("SR1", ((TextView) row.findViewById(R.id.tv_ID)).getText().toString());
        assertEquals("水龙头漏水", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("1栋101", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
        View second = lv.getAdapter().getView(1, null, lv);
        assertEquals("无内容", ((TextView) second.findViewById(R.id.tv_content)).getText().toString());

        // Clicking a row opens details with the order's servId, the page's state as type, its
        // servStatus as status, and its item name as title.
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("serv-1", next.getStringExtra("serviceId"));
        assertEquals("stayProcess", next.getStringExtra("type"));
        assertEquals("21", next.getStringExtra("status"));
        assertEquals("报修", next.getStringExtra("title"));
    }

    @Test
    public void theFinishedTabListsFinishedOrders() {
        Backend.answerOkList(LIST, orders(1));
        ServiceMainActivity activity = open();

        // The third tab switches to the finish state, whose page asks for its own page 1.
        activity.findViewById(R.id.tv_3).performClick();
        Settle.idle();

        assertEquals("1", lastAsked("finish").get("page").getAsString());
        assertEquals(1, list(activity, "finish").getAdapter().getCount());
    }

    @Test
    public void aFullPageLetsPullingUpLoadMoreAndPullingDownStartsOver() {
        // Ten orders make a full first page. Pulling up then asks for page 2 and appends its rows,
        // giving 10 + 4 = 14. Pulling down asks for page 1 again and replaces the rows, leaving 1.
        Backend.answerOkList(LIST, orders(10));
        ServiceMainActivity activity = open();

        Backend.answerOkList(LIST, orders(4));
        Pull.up(page(activity, "stayProcess"));
        assertEquals("2", lastAsked("stayProcess").get("page").getAsString());
        assertEquals(14, list(activity, "stayProcess").getAdapter().getCount());

        Backend.answerOkList(LIST, orders(1));
        Pull.down(page(activity, "stayProcess"));
        assertEquals("1", lastAsked("stayProcess").get("page").getAsString());
        assertEquals(1, list(activity, "stayProcess").getAdapter().getCount());
    }

    @Test
    public void aShortPageHasNothingMoreToLoad() {
        Backend.answerOkList(LIST, orders(2));
        ServiceMainActivity activity = open();
        // The request count is taken here so the test can prove that pulling up adds no request.
        int sent = Backend.requests(LIST).size();

        // Two orders make a short page, so pulling up only toasts that there is nothing more.
        Pull.up(page(activity, "stayProcess"));

        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, Backend.requests(LIST).size());

        Backend.answerOkList(LIST, orders(1));
        // Pulling down still reloads page 1 after a short page, adding exactly one request.
        Pull.down(page(activity, "stayProcess"));
        assertEquals(sent + 1, Backend.requests(LIST).size());
        assertEquals(1, list(activity, "stayProcess").getAdapter().getCount());
    }

    @Test
    public void noOrdersSaysSo() {
        // An empty list shows the no-content block with the no-services text.
        Backend.answerOkList(LIST, Collections.emptyList());
        ServiceMainActivity activity = open();

        View page = page(activity, "stayProcess");
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals("暂无服务", ((TextView) page.findViewById(R.id.tv_no_content)).getText().toString());
    }

    @Test
    public void aFailedLoadSaysSo() {
        // No reply is registered for the list path, so the first load ends in the failure toast.
        open();

        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewOrderRefreshesTheShownStateAndTheMenuCount() {
        Backend.answerOkList(LIST, orders(1));
        ServiceMainActivity activity = open();

        activity.findViewById(R.id.iv_add_image).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddServiceActivity.class.getName(), add.getComponent().getClassName());
        // The count is taken before the result, so exactly one reload can be checked afterwards.
        int sent = Backend.requests(LIST).size();
        Backend.answerOkList(LIST, orders(3));
        // A RESULT_OK from the add screen reloads the current state's list, which goes from 1 to 3
        // rows. It also sends a broadcast whose action is ACTION_LINKLIST and whose tab is noDo,
        // checked as the latest broadcast.
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, null);
        Settle.idle();

        assertEquals(sent + 1, Backend.requests(LIST).size());
        assertEquals(3, list(activity, "stayProcess").getAdapter().getCount());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("ACTION_LINKLIST", last.getAction());
        assertEquals("noDo", last.getStringExtra("tab"));
    }

    @Test
    public void searchOpensTheOrderSearch() {
        Backend.answerOkList(LIST, orders(1));
        ServiceMainActivity activity = open();

        // The search icon starts the order search screen.
        activity.findViewById(R.id.iv_search2).performClick();

        assertEquals(ServiceSearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHistoryIconOpensTheServiceHistory() {
        Backend.answerOkList(LIST, orders(1));
        ServiceMainActivity activity = open();
        View history = activity.findViewById(R.id.iv_history_image);
        // The history icon is visible on this screen, and clicking it starts the service history
        // activity.
        assertEquals(View.VISIBLE, history.getVisibility());

        history.performClick();

        assertEquals(SeviceHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
