/*
 * Exercises the knowledge search screen against the Backend stub. search() types words and taps
 * btn_cancle, which is the control that starts the search here, then waits for the reply. rows()
 * reads the list inside the pull-to-refresh view and keeps only Know items. The tests cover the
 * request fields simpleParam and page, how hits are shown and opened, the refusal of empty input
 * and the no-hit note. They also check that paging keeps the first search's words, that a new
 * search replaces the old hits, and that the clear button empties the field.
 */
package com.quanotra.property.konwledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.konwledge.KnowledgeContentActivity;
import com.quanotra.property.activity.konwledge.KnowledgeSearchActivity;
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
import java.util.Collections;
import java.util.List;

/** The knowledge search (the knowledge base's search icon opens it with no extras). */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeSearchActivityTest {
    /**
     * Endpoint path of the search request; tests queue answers and read sent bodies under it.
     */
    private static final String SEARCH = "/rest/wy/know/getKnowListBySearch";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    private static Know know(String knowId, String title) {
        Know k = new Know();
        k.setKnowId(knowId);
        k.setKnowTitle(title);
        k.setCatalogName("消防");
        k.setKnowUrl("http://docs.example/" + knowId + ".html");
        return k;
    }

    /**
     * Builds count articles with ids made from prefix and index, e.g. articles(3, "a") gives a0,
     * a1 and a2.
     */
    private static List<Know> articles(int count, String prefix) {
        List<Know> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add(know(prefix + i, "灭火" + prefix + i));
        return list;
    }

    /**
     * Started with a bare intent, as the search icon opens it with no extras.
     */
    private static KnowledgeSearchActivity open() {
        KnowledgeSearchActivity activity = Robolectric.buildActivity(KnowledgeSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KnowledgeSearchActivity.class)).setup().get();
        Backend.idle();
        return activity;
    }

    /**
     * Tapping btn_cancle runs the search with the field's current text; Backend.idle() lets the
     * reply be handled before returning.
     */
    private static void search(KnowledgeSearchActivity activity, String words) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(words);
        activity.findViewById(R.id.btn_cancle).performClick();
        Backend.idle();
    }

    private static List<View> rows(KnowledgeSearchActivity activity) {
        FrameLayout root = activity.findViewById(R.id.message_root);
        // The ListView is the refreshable view of the PullToRefreshListView that sits as the first
        // child of message_root.
        ListView list = ((PullToRefreshListView) root.getChildAt(0)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items that are not Know are skipped, so the count is only of article rows; a
            // null convertView makes getView bind a fresh row each time.
            if (adapter.getItem(i) instanceof Know) rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void findsArticlesByTitleAndOpensOne() {
        KnowledgeSearchActivity activity = open();
        // One hit is queued before searching, since the search sends its request on the tap.
        Backend.answerOkList(SEARCH, Collections.singletonList(know("k1", "灭火器的使用")));

        search(activity, "灭火");

        JsonObject sent = Backend.lastJson(SEARCH);
        assertEquals("灭火", sent.get("simpleParam").getAsString());
        // A first search always asks for page "1", with the typed words as simpleParam.
        assertEquals("1", sent.get("page").getAsString());
        List<View> rows = rows(activity);
        assertEquals(1, rows.size());
        assertEquals("灭火器的使用", text(rows.get(0), R.id.tv_title));
        assertEquals("消防", text(rows.get(0), R.id.tv_catalog_name));

        rows.get(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KnowledgeContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("k1", next.getStringExtra("knowId"));
        assertEquals("灭火器的使用", next.getStringExtra("title"));
        assertEquals("http://docs.example/k1.html", next.getStringExtra("url"));
        // Opening a hit saves it to the stored history as exactly one row for k1.
        assertEquals(1, DataSupport.where("knowid=?", "k1").find(Know.class).size());
    }

    @Test
    public void anEmptySearchIsNotSent() {
        KnowledgeSearchActivity activity = open();

        // An empty field gives a prompt toast and records no search request at all.
        search(activity, "");

        assertEquals("请输入搜索标题", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SEARCH).isEmpty());
    }

    @Test
    public void aSearchWithoutHitsShowsTheNote() {
        KnowledgeSearchActivity activity = open();
        Backend.answerOkList(SEARCH, Collections.emptyList());

        search(activity, "不存在的标题");

        // With an empty reply, the no-content note is shown inside message_root.
        assertEquals("暂无文章", text(activity.findViewById(R.id.message_root), R.id.tv_no_content));
    }

    @Test
    public void aFullPageLoadsTheNextPageOfTheSameSearch() {
        KnowledgeSearchActivity activity = open();
        // A reply of 10 counts as a full page, so reaching the end must ask for more.
        Backend.answerOkList(SEARCH, articles(10, "a"));
        search(activity, "灭火");
        ((EditText) activity.findViewById(R.id.et_search)).setText("已改的字");
        Backend.answerOkList(SEARCH, articles(2, "b"));

        // Called directly, as a scroll to the end of the list would trigger it.
        activity.onLastItemVisible();
        Backend.idle();

        JsonObject sent = Backend.lastJson(SEARCH);
        assertEquals("2", sent.get("page").getAsString());
        assertEquals("灭火", sent.get("simpleParam").getAsString());
        // The second page is appended: 10 + 2 = 12 article rows.
        assertEquals(12, rows(activity).size());
        // The last page held 2, fewer than 10, so the next end-of-list shows the no-more toast at
        // once, with no request and no idle needed.
        activity.onLastItemVisible();
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewSearchReplacesTheHits() {
        KnowledgeSearchActivity activity = open();
        Backend.answerOkList(SEARCH, articles(3, "a"));
        search(activity, "灭火");
        Backend.answerOkList(SEARCH, Collections.singletonList(know("k9", "电梯困人处置")));

        // A new search with other words replaces the 3 earlier hits with the single new one rather
        // than appending.
        search(activity, "电梯");

        List<View> rows = rows(activity);
        assertEquals(1, rows.size());
        assertEquals("电梯困人处置", text(rows.get(0), R.id.tv_title));
    }

    @Test
    public void theClearButtonEmptiesTheSearchField() {
        KnowledgeSearchActivity activity = open();
        EditText field = activity.findViewById(R.id.et_search);
        field.setText("灭火");

        // btn_to_null clears the search field to empty text.
        activity.findViewById(R.id.btn_to_null).performClick();

        assertEquals("", field.getText().toString());
    }
}
