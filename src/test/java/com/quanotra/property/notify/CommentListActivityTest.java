/*
 * Exercises CommentListActivity, which is opened with a notifyId and pages through getCommentList.
 * open() registers the first page's answer, starts the activity and delivers the reply; rows() and
 * text() read the ListView while skipping its header views. A page of ten comments counts as full
 * and lets onLastItemVisible fetch the next page, while a shorter page ends paging with a toast. A
 * failed or list-less page leaves the rows unchanged and retries the same page number. An empty
 * first answer replaces the list with the empty view, and result code -3 broadcasts
 * ACTION_LINKLIST and finishes.
 */
package com.quanotra.property.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.notify.CommentListActivity;
import com.quanotra.property.entity.User;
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

import java.util.List;

/** Comments of a notice: list and load more. */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {
    private static final String COMMENTS = "/rest/wy/work/notify/getCommentList";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * Builds an envelope with n comments named prefix plus index, written with single quotes that
     * are swapped for double quotes at the end, so no value may contain a quote; comments("李", 2)
     * yields users 李0 and 李1 at 10:00 and 10:01.
     */
    private static String comments(String prefix, int n) {
        StringBuilder b = new StringBuilder("{'resultCode':1,'resultMsg':'ok','resultList':[");
        for (int i = 0; i < n; i++) {
            // i % 10 keeps the minute a single digit so the time stays well formed; for i = 12 it
            // gives 10:02.
            b.append(i == 0 ? "" : ",").append("{'userName':'" + prefix + i + "','commentDate':'2024-05-01 10:0" + (i % 10)
                    + "','commentInfo':'收到" + i + "'}");
        }
        return b.append("]}").toString().replace('\'', '"');
    }

    /** Started as NotifyDetailsActivity starts it from the comment count. */
    private static CommentListActivity open(String answer) {
        // The answer must be registered before the activity is built, because setup() sends the
        // first page request.
        Backend.answer(COMMENTS, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class);
        intent.putExtra("notifyId", "n7");
        CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static int rows(Activity a) {
        ListView lv = a.findViewById(android.R.id.list);
        // Header views are subtracted so that counts and indices cover comment rows only.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    private static String text(Activity a, int i, int id) {
        ListView lv = a.findViewById(android.R.id.list);
        // getView builds the row straight from the adapter, so rows outside the laid-out area can
        // be read too.
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNoticesComments() {
        CommentListActivity activity = open(comments("李", 2));

        // The notice id travels as simpleParam, the first page number is "1", and the request must
        // go over https.
        assertEquals("n7", Backend.lastJson(COMMENTS).get("simpleParam").getAsString());
        assertEquals("https", Backend.lastRequest(COMMENTS).scheme);
        assertEquals("1", Backend.lastJson(COMMENTS).get("page").getAsString());
        assertEquals("t1", Backend.lastJson(COMMENTS).get("tokenId").getAsString());
        assertEquals(2, rows(activity));
        assertEquals("李1", text(activity, 1, R.id.tv_name));
        assertEquals("2024-05-01 10:01", text(activity, 1, R.id.tv_time));
        assertEquals("收到1", text(activity, 1, R.id.tv_data));
    }

    @Test
    public void aFullPageLoadsTheNextPageAndAShortOneEndsIt() {
        CommentListActivity activity = open(comments("李", 10));
        Backend.answer(COMMENTS, comments("王", 3));

        // Called directly in place of scrolling to the bottom.
        activity.onLastItemVisible();
        Backend.idle();

        assertEquals("2", Backend.lastJson(COMMENTS).get("page").getAsString());
        // The second page is appended, giving 10 + 3 = 13 rows, with 王2 last at index 12.
        assertEquals(13, rows(activity));
        assertEquals("王2", text(activity, 12, R.id.tv_name));
        // Three rows is a short page, so this call only toasts and the request count stays at 2.
        activity.onLastItemVisible();
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Backend.requests(COMMENTS).size());
    }

    @Test
    public void aFailedOrEmptyNextPageNeitherSkipsAPageNorCrashes() {
        CommentListActivity activity = open(comments("李", 10));
        // After the reset no answer is registered for the path, so the page 2 request fails.
        Backend.reset(); // page 2 fails
        activity.onLastItemVisible();
        Backend.idle();
        // Result code 1 with a null list is a successful reply that carries no comments.
        Backend.answer(COMMENTS, Backend.envelope(1, "ok", null, null)); // page 2 holds no list
        activity.onLastItemVisible();
        Backend.idle();

        assertEquals("2", Backend.lastJson(COMMENTS).get("page").getAsString());
        // Both attempts asked for page 2 and neither changed the ten rows, so neither a failure
        // nor an empty page advances the page counter.
        assertEquals(10, rows(activity));
    }

    @Test
    public void aShortFirstPageLoadsNoMore() {
        CommentListActivity activity = open(comments("李", 9));

        // Nine rows is short of a full page, so no request is sent and no idle is needed.
        activity.onLastItemVisible();

        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Backend.requests(COMMENTS).size());
    }

    @Test
    public void noCommentsShowsTheEmptyView() {
        CommentListActivity activity = open(comments("李", 0));

        // The list view is removed from the hierarchy, not just left empty.
        assertNull(activity.findViewById(android.R.id.list));
        assertTrue(activity.findViewById(R.id.tv_no_content) != null);
    }

    @Test
    public void anExpiredTokenClosesTheScreenAndTellsTheApp() {
        // An envelope with result code -3 and a message stands for an expired token.
        CommentListActivity activity = open(Backend.envelope(-3, "token expired", null, null));

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, so any earlier ones don't affect the test.
        assertEquals("ACTION_LINKLIST", sent.get(sent.size() - 1).getAction());
        assertTrue(activity.isFinishing());
    }
}
