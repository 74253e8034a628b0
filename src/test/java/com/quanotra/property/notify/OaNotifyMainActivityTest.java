/*
 * Exercises the staff notice list. On start it requests page 1 with the user's token and shows
 * each notice as a row below any list headers. Tapping a notice marks it read, then opens the
 * details screen or, for a vote, the questionnaire. A reply with otherMsg 1 shows an add menu
 * whose three items start the notice, vote and receipt screens for a result, and a returned result
 * code of 211 reloads the list. Paging asks for the next page only after a full page, and error
 * codes 0 and -3 either show a toast or close the screen.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.notify.AddOaNotifyActivity;
import com.quanotra.property.activity.notify.NotifyDetailsActivity;
import com.quanotra.property.activity.notify.OaNotifyMainActivity;
import com.quanotra.property.activity.notify.PutVoteActivity;
import com.quanotra.property.activity.notify.QuestionnaireActivity;
import com.quanotra.property.activity.notify.ReceiptNotifyActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Staff notices (menu item AppWyOaNotify): list, mark read, open, add menu, load more. */
@RunWith(RobolectricTestRunner.class)
public class OaNotifyMainActivityTest {
    private static final String LIST = "/rest/wy/work/notify/getNotifyList";
    private static final String READ = "/rest/wy/message/markMsgReaded";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    private static String notice(String id, String type, String title) {
        return ("{'notifyId':'" + id + "','notifyType':'" + type + "','notifyTitle':'" + title + "',"
                + "'publishDate':'2024-05-01 " + id + "','commentNum':'3','htmlUrl':'http://h.example/" + id + "',"
                + "'isReadTrack':'1','isComment':'1'}");
    }

    /**
     * Wraps the notices in a reply and swaps single quotes for double quotes at the end, so no
     * title may contain a single quote. An otherMsg of 1 marks the user as a publisher.
     */
    private static String list(String otherMsg, String... notices) {
        return ("{'resultCode':1,'resultMsg':'ok','otherMsg':'" + otherMsg + "','resultList':["
                + String.join(",", notices) + "]}").replace('\'', '"');
    }

    /**
     * Ten notices, n0 to n9, form the full page that makes the screen ask for more.
     */
    private static String tenNotices() {
        String[] ten = new String[10];
        for (int i = 0; i < 10; i++) ten[i] = notice("n" + i, "Notify", "通知" + i);
        return list("0", ten);
    }

    /** Started as ApplyItemAdapter starts it for the menu item AppWyOaNotify. */
    private OaNotifyMainActivity open(String answer) {
        Backend.answer(LIST, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OaNotifyMainActivity.class);
        intent.putExtra("title", "公告通知");
        OaNotifyMainActivity activity = Robolectric.buildActivity(OaNotifyMainActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static ListView list(Activity a) {
        return a.findViewById(android.R.id.list);
    }

    /**
     * Rows are counted after the list's header views, so index 0 is the first notice whatever
     * headers the list adds. A null convertView makes the adapter build a fresh row.
     */
    private static View row(Activity a, int i) {
        ListView lv = list(a);
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNoticesAndOpeningOneMarksItReadAndShowsItsDetails() {
        OaNotifyMainActivity activity = open(list("0",
                notice("n1", "Notify", "停水通知"), notice("n22", "Receipt", "消防演练")));

        assertEquals("t1", Backend.lastJson(LIST).get("tokenId").getAsString());
        assertEquals("1", Backend.lastJson(LIST).get("page").getAsString());
        // The adapter count includes the header views, so they are subtracted to leave the two
        // notices.
        assertEquals(2, list(activity).getAdapter().getCount() - list(activity).getHeaderViewsCount());
        assertEquals("停水通知", text(row(activity, 0), R.id.tv_notify));
        assertEquals("2024-05-01 n22", text(row(activity, 1), R.id.tv_data));
        // With otherMsg 0 the add button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_title_ringht).getVisibility());
        Backend.answerOk(READ, null);

        // Clicking a detached row fires only the row's own listener, so the row view itself is
        // what opens the notice.
        row(activity, 1).performClick();
        Backend.idle();

        // The read mark is sent with the tapped notice's id as simpleParam.
        assertEquals("n22", Backend.lastJson(READ).get("simpleParam").getAsString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotifyDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n22", next.getStringExtra("notifyId"));
        assertEquals("消防演练", next.getStringExtra("title"));
        assertEquals("3", next.getStringExtra("commentNum"));
        // The details extras come straight from the row's fields: htmlUrl becomes notifyUrl, and
        // commentNum, isReadTrack and isComment pass through as strings.
        assertEquals("http://h.example/n22", next.getStringExtra("notifyUrl"));
        assertEquals("1", next.getStringExtra("isReadTrack"));
        assertEquals("1", next.getStringExtra("isComment"));
        assertEquals("a successful mark reloads the list", 2, Backend.requests(LIST).size());
    }

    @Test
    public void aVoteNoticeOpensTheQuestionnaire() {
        // The type Wy-Vote routes to the questionnaire instead of the details screen.
        OaNotifyMainActivity activity = open(list("0", notice("v1", "Wy-Vote", "年会投票")));
        Backend.answerOk(READ, null);

        row(activity, 0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v1", next.getStringExtra("notifyId"));
        assertEquals("1", next.getStringExtra("type"));
        // The questionnaire gets type 1 and receives the notice's publishDate as time.
        assertEquals("2024-05-01 v1", next.getStringExtra("time"));
        assertEquals("年会投票", next.getStringExtra("title"));
    }

    @Test
    public void aPublisherGetsTheAddMenuWithNoticeVoteAndReceipt() {
        OaNotifyMainActivity activity = open(list("1", notice("n1", "Notify", "停水通知")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_title_ringht).getVisibility());

        // screens and items are paired by index, so each menu item must start the screen at the
        // same position.
        Class<?>[] screens = {AddOaNotifyActivity.class, PutVoteActivity.class, ReceiptNotifyActivity.class};
        int[] items = {R.id.ll_notice, R.id.ll_vote, R.id.ll_receipt};
        for (int i = 0; i < items.length; i++) {
            // The menu is reopened on each pass because choosing an item dismisses it.
            activity.findViewById(R.id.id_title_ringht).performClick();
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(pop.isShowing());
            pop.getContentView().findViewById(items[i]).performClick();
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), next.intent.getComponent().getClassName());
            // All three screens are started for a result with request code 212.
            assertEquals(212, next.requestCode);
            assertTrue(!pop.isShowing());
        }
    }

    @Test
    public void aPublishedNoticeReloadsTheList() {
        OaNotifyMainActivity activity = open(list("1", notice("n1", "Notify", "停水通知")));
        activity.findViewById(R.id.id_title_ringht).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_notice).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        Backend.answer(LIST, list("1", notice("n1", "Notify", "停水通知"), notice("n2", "Notify", "新通知")));

        // 211 is the result code that PutVoteActivity sets on a published vote. Receiving it
        // triggers a second list request, whose reply adds n2 as the second row.
        shadowOf(activity).receiveResult(add, 211, null);
        Backend.idle();

        assertEquals(2, Backend.requests(LIST).size());
        assertEquals("新通知", text(row(activity, 1), R.id.tv_notify));
    }

    @Test
    public void aFullPageLoadsTheNextPageAtTheEndAndAShortOneSaysNoMore() {
        OaNotifyMainActivity activity = open(tenNotices());
        Backend.answer(LIST, list("0", notice("n10", "Notify", "第十一条")));

        // onLastItemVisible is called directly in place of scrolling to the end. After a page of
        // ten it asks for page 2 and appends the single new notice after the first ten, at row 10.
        activity.onLastItemVisible();
        Backend.idle();

        assertEquals("2", Backend.lastJson(LIST).get("page").getAsString());
        assertEquals("第十一条", text(row(activity, 10), R.id.tv_notify));

        // An empty third page is requested once. The call after it makes no request and only shows
        // the no-more toast, giving three list requests in all.
        Backend.answer(LIST, list("0"));
        activity.onLastItemVisible();
        Backend.idle();
        activity.onLastItemVisible();
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Backend.requests(LIST).size());
    }

    @Test
    public void aShortFirstPageAsksForNoMore() {
        OaNotifyMainActivity activity = open(list("0", notice("n1", "Notify", "停水通知")));

        // A first page of one notice counts as short, so reaching the end shows the no-more toast
        // without sending a second request.
        activity.onLastItemVisible();

        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Backend.requests(LIST).size());
    }

    @Test
    public void noNoticesShowsTheEmptyView() {
        OaNotifyMainActivity activity = open(list("0"));

        // With no notices the empty view replaces the list, so the list id is no longer found.
        assertTrue(activity.findViewById(R.id.tv_no_content) != null);
        assertNull(list(activity));
    }

    @Test
    public void aRefusedListShowsTheServerMessage() {
        OaNotifyMainActivity activity = open(Backend.envelope(0, "无权查看", null, null));

        assertEquals("无权查看", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void anExpiredTokenClosesTheScreenAndTellsTheApp() {
        // Code -3 broadcasts ACTION_LINKLIST with tab set to close and finishes the screen. Code
        // 0, by contrast, only shows a toast and leaves the screen open.
        OaNotifyMainActivity activity = open(Backend.envelope(-3, "token expired", null, null));

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("ACTION_LINKLIST", last.getAction());
        assertEquals("close", last.getStringExtra("tab"));
        assertTrue(activity.isFinishing());
    }
}
