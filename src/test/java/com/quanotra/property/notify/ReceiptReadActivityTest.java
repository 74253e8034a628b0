/*
 * Checks ReceiptReadActivity, which shows who has and hasn't read a receipt notice on two pager
 * pages of ReceiptReadFragment. answerReads installs a responder that serves the read-list path by
 * readStatus and page number, so each page gets its own list. Opening the screen asks once per
 * page. The tests then find each page by its pager tag and read names out of its list. Paging is
 * driven by calling onLastItemVisible directly, then idling the backend so the next page arrives.
 */
package com.quanotra.property.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.notify.ReceiptReadActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.fragment.ReceiptReadFragment;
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

import java.util.Map;

import server.StubServer;

/** Who has and hasn't read a receipt notice: two pages of ReceiptReadFragment. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptReadActivityTest {
    /**
     * Path of the read-list request; both pages and every further page use it.
     */
    private static final String READS = "/rest/wy/work/notify/getNotifyReadList";

    /**
     * Sets up the stub backend around every test so the request counts below start from zero.
     */
    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * One reader as single-quoted JSON; answerReads converts the quotes when it builds the reply.
     */
    private static String reader(String name) {
        return "{'staffName':'" + name + "','topOrgName':'工程部','positionName':'维修工'}";
    }

    /**
     * Comma-joins n readers named prefix plus index, e.g. prefix "未读" and n 2 give 未读0 and 未读1.
     */
    private static String readers(String prefix, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(i == 0 ? "" : ",").append(reader(prefix + i));
        return b.toString();
    }

    /** Answers by readStatus ("0" unread, "1" read) and page, as the server would. */
    private static void answerReads(final String unread, final String read) {
        // readStatus "0" gets the unread list, and any other status gets the read list. Any page
        // other than "1" gets a single reader named "下一页". The counts are always 12 unread and 1
        // read, whatever lists are sent.
        Backend.server().answer(READS, new StubServer.Responder() {
            @Override
            public StubServer.Reply respond(StubServer.Request request) {
                Map<?, ?> args = (Map<?, ?>) request.jsonObject().get("simpleArgs");
                String list = "0".equals(args.get("readStatus")) ? unread : read;
                if (!"1".equals(String.valueOf(request.jsonObject().get("page")))) list = reader("下一页");
                return StubServer.Reply.json(("{'resultCode':1,'resultMsg':'ok','noReadNum':'12','readedNum':'1',"
                        + "'readList':[" + list + "]}").replace('\'', '"'));
            }
        });
    }

    /** Started as NotifyDetailsActivity starts it from the receipt icon. */
    private static ReceiptReadActivity open() {
        // Only notifyId is passed; it is what the read-list requests carry in simpleArgs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiptReadActivity.class);
        intent.putExtra("notifyId", "n7");
        ReceiptReadActivity activity = Robolectric.buildActivity(ReceiptReadActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /** The pager's page i (FragmentPagerAdapter tags each page with the pager's id and its position). */
    private static ReceiptReadFragment page(ReceiptReadActivity a, int i) {
        // FragmentPagerAdapter tags its pages this way; the lookup yields null for a page the
        // pager has not created.
        return (ReceiptReadFragment) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_fragment + ":" + i);
    }

    private static ListView listOf(ReceiptReadFragment f) {
        return f.getView().findViewById(android.R.id.list);
    }

    private static String name(ListView lv, int i) {
        // Adds the header count so i counts readers only, not list headers.
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
        return ((TextView) row.findViewById(R.id.tv_read_name)).getText().toString();
    }

    @Test
    public void showsTheCountsAndWhoHasNotAndWhoHasRead() {
        answerReads(readers("未读", 2), reader("张三"));

        ReceiptReadActivity activity = open();

        // Opening makes exactly two requests, one for each page.
        assertEquals(2, Backend.requests(READS).size());
        Map<?, ?> args = (Map<?, ?>) Backend.requests(READS).get(0).jsonObject().get("simpleArgs");
        assertEquals("n7", args.get("notifyId"));
        assertEquals("t1", Backend.requests(READS).get(0).jsonObject().get("tokenId"));
        // The tab labels come from noReadNum and readedNum, not from the length of each list.
        assertEquals("未读(12)", ((TextView) activity.findViewById(R.id.tv_1)).getText().toString());
        assertEquals("已读(1)", ((TextView) activity.findViewById(R.id.tv_2)).getText().toString());
        ListView unread = listOf(page(activity, 0));
        assertEquals(2, unread.getAdapter().getCount() - unread.getHeaderViewsCount());
        assertEquals("未读1", name(unread, 1));
        ListView read = listOf(page(activity, 1));
        assertEquals("张三", name(read, 0));
    }

    @Test
    public void aFullPageOfReadersLoadsMoreAndAShortOneSaysNoMore() {
        // Ten unread readers are sent, which the screen treats as a full page.
        answerReads(readers("未读", 10), reader("张三"));
        ReceiptReadActivity activity = open();

        // Reaching the end of a full page asks for page 2, whose single reader is appended, giving
        // 11.
        page(activity, 0).onLastItemVisible();
        Backend.idle();
        ListView unread = listOf(page(activity, 0));
        assertEquals(11, unread.getAdapter().getCount() - unread.getHeaderViewsCount());
        assertEquals("下一页", name(unread, 10));

        // Page 2 held fewer than ten, so reaching the end again shows the no-more toast and sends
        // nothing: still three requests.
        page(activity, 0).onLastItemVisible();
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Backend.requests(READS).size());
    }

    @Test
    public void nobodyInAListShowsNoReaders() {
        // An empty unread list leaves the unread page without its list and shows "暂无阅读"; the read
        // page keeps its list.
        answerReads("", reader("张三"));

        ReceiptReadActivity activity = open();

        View unreadPage = page(activity, 0).getView();
        assertNull(unreadPage.findViewById(android.R.id.list));
        assertEquals("暂无阅读", ((TextView) unreadPage.findViewById(R.id.tv_no_content)).getText().toString());
        assertNotNull(listOf(page(activity, 1)));
    }

    @Test
    public void aRefusedListShowsTheServerMessage() {
        // A refusal with no readList still gives both requests, and the toast shows its resultMsg.
        Backend.answer(READS, "{\"resultCode\":0,\"resultMsg\":\"通知已撤回\"}");

        open();

        assertEquals("通知已撤回", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Backend.requests(READS).size());
    }
}
