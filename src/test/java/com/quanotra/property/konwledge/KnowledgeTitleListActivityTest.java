/*
 * Drives the category article list opened from the knowledge tree, with the Backend stub answering
 * its paged list request. Each test queues the first page, starts the screen with know_id and
 * know_title, and waits for the reply. rows() reads the article rows out of the pull-to-refresh
 * list. The tests cover the request fields and row binding, including a marker shown only for
 * articles that have a URL. They also cover opening an article into the stored history, the
 * refusal to open one without content, the empty note, paging with a page size of 10, and a
 * refused list.
 */
package com.quanotra.property.konwledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.konwledge.KnowledgeContentActivity;
import com.quanotra.property.activity.konwledge.KnowledgeTitleListActivity;
import com.quanotra.property.entity.Know;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A category's articles (the knowledge tree opens it for a leaf with know_id and know_title). */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTitleListActivityTest {
    /**
     * Endpoint path of the category's paged article list.
     */
    private static final String LIST = "/rest/wy/know/getKnowList";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * Every article built here starts not collected ("0"); a null url stands for an article
     * without content.
     */
    private static Know know(String knowId, String title, String url) {
        Know k = new Know();
        k.setKnowId(knowId);
        k.setKnowTitle(title);
        k.setCatalogName("消防");
        k.setKnowUrl(url);
        k.setIsCollec("0");
        return k;
    }

    private static List<Know> articles(int count, String prefix) {
        List<Know> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add(know(prefix + i, "文章" + prefix + i, "http://docs.example/" + prefix + i));
        return list;
    }

    /**
     * The first page is queued before creation, since the screen requests page 1 while starting
     * up.
     */
    private static KnowledgeTitleListActivity open(List<Know> firstPage) {
        Backend.answerOkList(LIST, firstPage);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowledgeTitleListActivity.class);
        intent.putExtra("know_id", "c11");
        intent.putExtra("know_title", "消防");
        KnowledgeTitleListActivity activity = Robolectric.buildActivity(KnowledgeTitleListActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static List<View> rows(KnowledgeTitleListActivity activity) {
        FrameLayout root = activity.findViewById(R.id.message_root);
        // The ListView is the refreshable view of the PullToRefreshListView that is the first
        // child of message_root.
        ListView list = ((PullToRefreshListView) root.getChildAt(0)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Non-Know adapter items are skipped so that only article rows are counted.
            if (adapter.getItem(i) instanceof Know) rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCategorysArticlesAndOpensOne() {
        KnowledgeTitleListActivity activity = open(Arrays.asList(
                know("k1", "灭火器的使用", "http://docs.example/k1.html"), know("k2", "消防演练", null)));
        JsonObject sent = Backend.lastJson(LIST);
        assertEquals("c11", sent.get("simpleParam").getAsString());
        assertEquals("1", sent.get("page").getAsString());
        // Alongside the category id and page "1", the body carries the signed-in user's token t1
        // saved in signIn().
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("消防", text(activity.getWindow().getDecorView(), R.id.id_title_center));

        List<View> rows = rows(activity);
        assertEquals(2, rows.size());
        assertEquals("灭火器的使用", text(rows.get(0), R.id.tv_title));
        assertEquals("消防", text(rows.get(0), R.id.tv_catalog_name));
        // iv_to_load is shown for k1, which has a URL, and hidden (GONE) for k2, whose URL is
        // null.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.iv_to_load).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.iv_to_load).getVisibility());

        // Clicking the same row twice must still leave a single stored row for k1, so repeat opens
        // do not duplicate the history; the first started intent is the one checked.
        rows.get(0).performClick();
        rows.get(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KnowledgeContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("k1", next.getStringExtra("knowId"));
        assertEquals("灭火器的使用", next.getStringExtra("title"));
        assertEquals("http://docs.example/k1.html", next.getStringExtra("url"));
        assertEquals("0", next.getStringExtra("isCollec"));
        assertEquals(1, DataSupport.where("knowid=?", "k1").find(Know.class).size());
    }

    @Test
    public void anArticleWithoutContentDoesNotOpen() {
        KnowledgeTitleListActivity activity = open(Collections.singletonList(know("k2", "消防演练", null)));

        // A row whose URL is null shows a toast, starts nothing and saves nothing to the stored
        // history.
        rows(activity).get(0).performClick();

        assertEquals("无文章内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, DataSupport.findAll(Know.class).size());
    }

    @Test
    public void anEmptyCategoryShowsTheNote() {
        KnowledgeTitleListActivity activity = open(Collections.emptyList());

        assertEquals("暂无文章", text(activity.findViewById(R.id.message_root), R.id.tv_no_content));
    }

    @Test
    public void aFullPageLetsTheNextPageLoadAtTheEnd() {
        // 10 articles fill a page, so the end of the list must request page 2 for the same
        // category.
        KnowledgeTitleListActivity activity = open(articles(10, "a"));
        Backend.answerOkList(LIST, articles(3, "b"));

        activity.onLastItemVisible();
        Backend.idle();

        assertEquals("2", Backend.lastJson(LIST).get("page").getAsString());
        assertEquals("c11", Backend.lastJson(LIST).get("simpleParam").getAsString());
        List<View> rows = rows(activity);
        // 10 + 3 = 13 rows, and the last, at index 12, is b2 from the second page.
        assertEquals(13, rows.size());
        assertEquals("文章b2", text(rows.get(12), R.id.tv_title));

        // The 3-article page was short of 10, so the end gives the no-more toast and sends no
        // third request, leaving 2 in total.
        activity.onLastItemVisible();
        Backend.idle();
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Backend.requests(LIST).size());
    }

    @Test
    public void aRefusedListShowsTheServerMessage() {
        // Built inline because open() would queue a successful answer. A code-0 envelope shows its
        // message, and the screen stays open instead of finishing.
        Backend.answer(LIST, Backend.envelope(0, "目录不存在", null, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowledgeTitleListActivity.class);
        intent.putExtra("know_id", "c11");
        intent.putExtra("know_title", "消防");
        KnowledgeTitleListActivity activity = Robolectric.buildActivity(KnowledgeTitleListActivity.class, intent).setup().get();
        Backend.idle();

        assertEquals("目录不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
