/*
 * Robolectric tests of the paged check-history list opened for one project and check type. open()
 * queues a page reply, starts the screen with xqId and checkItemType extras and drains pending
 * work. row() builds a list row through the adapter, and pullUp() fakes a finger drag at the
 * bottom of the scroll holder. The cases cover what each row shows, which screen a row opens by
 * its status, tab reloads, the empty state, paging by pull-up and a refused load. A signed-in user
 * with token t1 is stored first.
 */
package com.quanotra.property.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.quality.QualityCheckContentActivity;
import com.quanotra.property.activity.quality.QualityCheckInputActivity;
import com.quanotra.property.activity.quality.QualityDetailsActivity;
import com.quanotra.property.activity.quality.QualityHistoryActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshScrollView;
import com.quanotra.property.testutil.Backend;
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

@RunWith(RobolectricTestRunner.class)
public class QualityHistoryActivityTest {
    private static final String LIST = "/rest/qa/check/getHisList";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * A status "1" row waiting for its check. Its checkName differs from its itemName, so the
     * tests can tell which of the two reaches the next screen.
     */
    private static final String TO_CHECK = "{'itemId':'i1','itemName':'消防通道','checkName':'日常巡检','itemInfo':'通道畅通',"
            + "'checkDate':'2024-05-01','busiBelong':'秩序','status':'1','ifOverall':'1','initScore':'10','detailId':'d1'}";
    /**
     * A status "4" row awaiting acceptance, with a different detailId and initScore from the first
     * row.
     */
    private static final String TO_ACCEPT = "{'itemId':'i2','itemName':'绿化带','checkName':'月度检查','itemInfo':'无杂草',"
            + "'checkDate':'2024-05-02','busiBelong':'绿化','status':'4','ifOverall':'1','initScore':'5','detailId':'d2'}";

    private static String page(String... items) {
        // Wraps rows into a successful list reply with resultCode 1; calling it with no rows gives
        // an empty resultList.
        return ("{'resultCode':1,'resultMsg':'ok','resultList':[" + String.join(",", items) + "]}").replace('\'', '"');
    }

    /** Opened as DayCheckMainActivity opens it. */
    private static QualityHistoryActivity open(String answer) {
        Backend.answer(LIST, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QualityHistoryActivity.class);
        intent.putExtra("xqId", "xq9");
        intent.putExtra("checkItemType", "2");
        QualityHistoryActivity activity = Robolectric.buildActivity(QualityHistoryActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static View row(QualityHistoryActivity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.lv_history);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void pullUp(QualityHistoryActivity a) {
        PullToRefreshScrollView holder = (PullToRefreshScrollView) a.findViewById(R.id.pull_refresh_sv);
        // Scrolls the inner view far past its end so the holder sees the bottom. It then sends a
        // down event, two upward moves totalling 400 pixels and an up event, each a few
        // milliseconds apart, so the gesture counts as a pull from the end. idle() lets any page
        // request finish.
        holder.getRefreshableView().scrollTo(0, 100000);
        long t = SystemClock.uptimeMillis();
        holder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        holder.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        holder.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 0, 0));
        holder.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 0, 0));
        Backend.idle();
    }

    @Test
    public void listsTheChecksAndAnOpenCheckOpensTheInputScreenWithItsName() {
        // The first request asks for page 1 with the token and the two extras. A status "1" row is
        // labelled as waiting for its check and opens the input screen with its detailId and
        // initScore.
        QualityHistoryActivity activity = open(page(TO_CHECK, TO_ACCEPT));

        JsonObject sent = Backend.lastJson(LIST);
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("1", sent.get("page").getAsString());
        assertEquals("xq9", sent.getAsJsonObject("simpleArgs").get("xqId").getAsString());
        assertEquals("2", sent.getAsJsonObject("simpleArgs").get("checkItemType").getAsString());
        View first = row(activity, 0);
        assertEquals("日常巡检", text(first, R.id.tv_title_main));
        assertEquals("消防通道", text(first, R.id.tv_title_child));
        assertEquals("秩序", text(first, R.id.tv_type));
        assertEquals("待检查", text(first, R.id.tv_status));

        first.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QualityCheckInputActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d1", next.getStringExtra("detailId"));
        assertEquals("10", next.getStringExtra("initScore"));
        // The input screen built from that intent shows the row's checkName as the item name and
        // prefixes the plan date. Its description link then asks the item-info endpoint for itemId
        // i1.
        QualityCheckInputActivity input = Robolectric.buildActivity(QualityCheckInputActivity.class, next).setup().get();
        assertEquals("日常巡检", ((TextView) input.findViewById(R.id.tv_item_name)).getText().toString());
        assertEquals("计划期限2024-05-01", ((TextView) input.findViewById(R.id.tv_plan_time)).getText().toString());

        input.findViewById(R.id.ll_display_details).performClick();
        Robolectric.buildActivity(QualityCheckContentActivity.class, shadowOf(input).getNextStartedActivity()).setup();
        Backend.idle();
        assertEquals("i1", Backend.lastJson("/rest/qa/check/getItemInfo").getAsJsonObject("simpleArgs").get("itemId").getAsString());
    }

    @Test
    public void aCheckAwaitingAcceptanceOpensItsDetails() {
        QualityHistoryActivity activity = open(page(TO_CHECK, TO_ACCEPT));
        View second = row(activity, 1);
        // A status "4" row is labelled as awaiting acceptance, with a trailing space, and opens
        // details with its status and detailId.
        assertEquals("待验收 ", text(second, R.id.tv_status));

        second.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QualityDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d2", next.getStringExtra("detailId"));
        assertEquals("4", next.getStringExtra("status"));
    }

    @Test
    public void aTabReloadsTheFirstPageForItsTrade() {
        QualityHistoryActivity activity = open(page(TO_CHECK));

        ((RadioGroup) activity.findViewById(R.id.radioGroup)).check(2);
        Backend.idle();

        JsonObject sent = Backend.lastJson(LIST);
        assertEquals("gc", sent.getAsJsonObject("simpleArgs").get("busiBelong").getAsString());
        assertEquals("1", sent.get("page").getAsString());
    }

    @Test
    public void anEmptyHistoryShowsNoContent() {
        // An empty resultList hides the list view and shows the parent of the no-content text.
        QualityHistoryActivity activity = open(page());

        assertEquals(View.GONE, activity.findViewById(R.id.lv_history).getVisibility());
        assertEquals("暂无内容", ((TextView) activity.findViewById(R.id.tv_no_content)).getText().toString());
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.tv_no_content).getParent()).getVisibility());
    }

    @Test
    public void pullingUpAfterAFullPageAppendsTheNextPage() {
        // A full page of 10 rows lets a pull-up fetch page 2, and that page's one row is appended,
        // giving 11 rows.
        String[] ten = new String[10];
        java.util.Arrays.fill(ten, TO_CHECK);
        QualityHistoryActivity activity = open(page(ten));
        // The second reply is queued only after the first page has loaded, so it answers only the
        // pull-up request.
        Backend.answer(LIST, page(TO_ACCEPT));

        pullUp(activity);

        assertEquals("2", Backend.lastJson(LIST).get("page").getAsString());
        assertEquals(11, ((ListView) activity.findViewById(R.id.lv_history)).getAdapter().getCount());
    }

    @Test
    public void pullingUpAfterAShortPageAsksNothing() {
        // A single row is fewer than the 10 of a full page, so a pull-up sends no further request
        // and shows a no-more-content toast.
        QualityHistoryActivity activity = open(page(TO_CHECK));

        pullUp(activity);

        assertEquals(1, Backend.requests(LIST).size());
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedLoadShowsTheServerMessage() {
        // A refused load shows the server's message, and no screen is started afterwards.
        QualityHistoryActivity activity = open(Backend.envelope(0, "无权查看", null, null));

        assertEquals("无权查看", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
