/*
 * Tests the knowledge-base screen, whose pager holds a local reading-history page, a category tree
 * loaded from getKnowTree and a server-side collection loaded page by page from getCollecKnowList.
 * History rows come from Know records stored through LitePal, so tests save records before opening
 * and read them back with DataSupport. A collection answer rewrites those records' isCollec flag,
 * removing a collection posts collecKnow with type 0, and an ACTION_REFRESH_KNOW broadcast reloads
 * collection and history. Helpers find fragments by class and build rows straight from adapters,
 * so assertions see the drawn labels without scrolling or paging.
 */
package com.quanotra.property.konwledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.konwledge.KnowledgeActivity;
import com.quanotra.property.activity.konwledge.KnowledgeContentActivity;
import com.quanotra.property.activity.konwledge.KnowledgeSearchActivity;
import com.quanotra.property.activity.konwledge.KnowledgeTitleListActivity;
import com.quanotra.property.entity.Know;
import com.quanotra.property.entity.User;
import com.quanotra.property.fragment.KnowColllectFragment;
import com.quanotra.property.fragment.KnowHistoryFragment;
import com.quanotra.property.fragment.KnowledgeListFragment;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The knowledge base (menu item AppWyKnow opens it with no extras): history, category tree, collection. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeActivityTest {
    /**
     * Tree, collected-list and collect endpoints: open() registers answers for the first two, and
     * the third is answered only where a removal is confirmed.
     */
    private static final String TREE = "/rest/wy/know/getKnowTree";
    private static final String COLLECTED = "/rest/wy/know/getCollecKnowList";
    private static final String COLLECT = "/rest/wy/know/collecKnow";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Saves the user whose token id t1 the tree request is checked to carry.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * Wraps a children array under a root node whose own text never becomes a row; only the root's
     * children show as top-level rows, as the first test does with 安全 and 保洁.
     */
    private static String tree(String children) {
        return ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'id':'root','text':'知识库','children':" + children + "}}")
                .replace('\'', '"');
    }

    /**
     * Two top-level categories: c1 has the leaves c11 and c12, and c2 has no children.
     */
    private static final String SAFETY_TREE = tree("[{'id':'c1','text':'安全','children':"
            + "[{'id':'c11','text':'消防'},{'id':'c12','text':'电梯'}]},{'id':'c2','text':'保洁'}]");

    /**
     * Builds a Know: save() on the result stores it as local history, while passing it to
     * answerOkList makes it a collection entry; the catalog is 安全 in every record built here,
     * which the history row shows.
     */
    private static Know know(String knowId, String title, String url, String isCollec) {
        Know k = new Know();
        k.setKnowId(knowId);
        k.setKnowTitle(title);
        k.setCatalogName("安全");
        k.setKnowUrl(url);
        k.setIsCollec(isCollec);
        return k;
    }

    /**
     * Registers both startup answers before building the activity, since the tree and collection
     * page 1 are requested while it starts; idling then applies both answers.
     */
    private static KnowledgeActivity open(String treeAnswer, List<Know> collected) {
        Backend.answer(TREE, treeAnswer);
        Backend.answerOkList(COLLECTED, collected);
        KnowledgeActivity activity = Robolectric.buildActivity(KnowledgeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KnowledgeActivity.class)).setup().get();
        Backend.idle();
        return activity;
    }

    /**
     * Finds the fragment by class among those the support manager holds, so it works whatever
     * pager index the page has, and fails the test when none matches.
     */
    private static <F extends Fragment> F page(KnowledgeActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The labels of the tree's rows as drawn. */
    private static List<String> treeLabels(ListView tree) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) tree.getAdapter().getView(i, null, tree);
            // The label is read from each row's second child, so reordering the row layout breaks
            // this helper.
            labels.add(((TextView) row.getChildAt(1)).getText().toString());
        }
        return labels;
    }

    private static void tapTree(ListView tree, int position) {
        // Passes the position as the row id as well; the tree reacts to item clicks on the
        // ListView rather than clicks on the row view.
        tree.performItemClick(tree.getAdapter().getView(position, null, tree), position, position);
    }

    private static ListView historyList(KnowledgeActivity activity) {
        // The list is found in the fragment's own view, so it can be read even when the history
        // page is not the current page.
        return page(activity, KnowHistoryFragment.class).getView().findViewById(R.id.know_title_list);
    }

    /** The drawn row of the history list that shows this title. */
    private static View historyRow(KnowledgeActivity activity, String title) {
        // Matching on the label keeps tests independent of the order in which history is listed.
        ListView list = historyList(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.id_treenode_label)).getText().toString())) return row;
        }
        throw new AssertionError("no history row " + title);
    }

    private static FrameLayout collectionRoot(KnowledgeActivity activity) {
        // The collection's list sits as child 0 of this frame, and the no-content note is looked
        // up under the same frame.
        return page(activity, KnowColllectFragment.class).getView().findViewById(R.id.message_root);
    }

    /** The drawn rows of the collection list (the pull header left out). */
    private static List<View> collectionRows(KnowledgeActivity activity) {
        // Child 0 is cast to the pull-to-refresh wrapper and rows come from its inner ListView.
        ListView list = ((PullToRefreshListView) collectionRoot(activity).getChildAt(0)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Filtering by item type keeps row indexes aligned with the answered list, so index 1
            // is the second collected article.
            if (adapter.getItem(i) instanceof Know) rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Know stored(String knowId) {
        // Looks the record up by knowid and returns null when it is gone, which the deletion tests
        // assert on.
        List<Know> found = DataSupport.where("knowid=?", knowId).find(Know.class);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void confirm() {
        // Presses the positive button of the most recent dialog, then idles so any request it
        // triggers is answered.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle();
    }

    @Test
    public void theCategoryTreeUnfoldsAndALeafOpensItsArticles() {
        KnowledgeActivity activity = open(SAFETY_TREE, Collections.emptyList());
        assertEquals("t1", Backend.lastJson(TREE).get("tokenId").getAsString());
        ViewPager pager = activity.findViewById(R.id.vp_fragment);
        // Index 1, the tree page, is the one shown first.
        assertEquals(1, pager.getCurrentItem());
        ListView tree = page(activity, KnowledgeListFragment.class).getView().findViewById(R.id.id_tree);
        assertEquals(Arrays.asList("安全", "保洁"), treeLabels(tree));

        // Tapping a category that has children expands it in place, inserting them right after it,
        // and starts no screen.
        tapTree(tree, 0);
        assertEquals(Arrays.asList("安全", "消防", "电梯", "保洁"), treeLabels(tree));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After expansion, position 2 is the leaf 电梯 (c12); a leaf opens the title list with its
        // id and text as extras.
        tapTree(tree, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KnowledgeTitleListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c12", next.getStringExtra("know_id"));
        assertEquals("电梯", next.getStringExtra("know_title"));
    }

    @Test
    public void anEmptyTreeShowsTheNoContentNote() {
        KnowledgeActivity activity = open(tree("[]"), Collections.emptyList());

        View treePage = page(activity, KnowledgeListFragment.class).getView();
        // An empty children array leaves the tree page showing its no-content block.
        assertEquals(View.VISIBLE, treePage.findViewById(R.id.ll_no_content).getVisibility());
    }

    @Test
    public void aRefusedTreeShowsTheServerMessage() {
        // Code 0: the message is toasted and the screen stays open.
        KnowledgeActivity activity = open(Backend.envelope(0, "无权查看知识库", null, null), Collections.emptyList());

        assertEquals("无权查看知识库", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anExpiredTokenClosesTheScreenAndTellsTheApp() {
        // Code -3 makes the screen send ACTION_LINKLIST with tab close and finish; the check reads
        // the last broadcast sent.
        KnowledgeActivity activity = open(Backend.envelope(-3, "token expired", null, null), Collections.emptyList());

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("ACTION_LINKLIST", last.getAction());
        assertEquals("close", last.getStringExtra("tab"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readArticlesAreListedAndReopen() {
        // Saved before opening so the history page lists them when it loads at startup.
        know("k1", "灭火器的使用", "http://docs.example/k1.html", "1").save();
        know("k2", "电梯困人处置", "http://docs.example/k2.html", "0").save();
        KnowledgeActivity activity = open(SAFETY_TREE, Collections.emptyList());

        assertEquals(2, historyList(activity).getAdapter().getCount());
        View row = historyRow(activity, "灭火器的使用");
        assertEquals("安全", text(row, R.id.tv_catalog_name));
        // The stored isCollec is passed on unchanged, alongside the id, title and url.
        row.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KnowledgeContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("k1", next.getStringExtra("knowId"));
        assertEquals("灭火器的使用", next.getStringExtra("title"));
        assertEquals("http://docs.example/k1.html", next.getStringExtra("url"));
        assertEquals("1", next.getStringExtra("isCollec"));
    }

    @Test
    public void anArticleWithoutContentDoesNotOpen() {
        // A null url is the no-content case: the tap toasts and starts nothing.
        know("k3", "空白文章", null, "0").save();
        KnowledgeActivity activity = open(SAFETY_TREE, Collections.emptyList());

        historyRow(activity, "空白文章").performClick();

        assertEquals("无文章内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aHistoryEntryIsDeletedAfterConfirming() {
        know("k1", "灭火器的使用", "http://docs.example/k1.html", "0").save();
        know("k2", "电梯困人处置", "http://docs.example/k2.html", "0").save();
        KnowledgeActivity activity = open(SAFETY_TREE, Collections.emptyList());

        // A long press asks first; only the positive button removes the record from storage and
        // redraws the list with one row.
        historyRow(activity, "电梯困人处置").performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除该条历史记录吗？", shadowOf(dialog).getMessage().toString());
        confirm();

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(stored("k2"));
        assertEquals(1, historyList(activity).getAdapter().getCount());
        assertEquals("灭火器的使用", text(historyRow(activity, "灭火器的使用"), R.id.id_treenode_label));
    }

    @Test
    public void theWholeHistoryIsClearedFromTheHistoryPage() {
        know("k1", "灭火器的使用", "http://docs.example/k1.html", "0").save();
        KnowledgeActivity activity = open(SAFETY_TREE, Collections.emptyList());
        View clearAll = activity.findViewById(R.id.delet_all);

        ((ViewPager) activity.findViewById(R.id.vp_fragment)).setCurrentItem(0);
        // The clear-all control is checked after switching to page 0, the history page.
        assertEquals(View.VISIBLE, clearAll.getVisibility());
        clearAll.performClick();
        assertEquals("确定清空历史记录吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();

        // Clearing removes every stored Know, and the history page falls back to its empty note.
        assertEquals(0, DataSupport.findAll(Know.class).size());
        View historyPage = page(activity, KnowHistoryFragment.class).getView();
        assertEquals(View.VISIBLE, historyPage.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals("暂无历史记录", text(historyPage, R.id.tv_no_content));
    }

    @Test
    public void clearingAnEmptyHistoryOnlySaysSo() {
        KnowledgeActivity activity = open(SAFETY_TREE, Collections.emptyList());

        // With nothing stored, clear-all only toasts and never builds a dialog.
        activity.findViewById(R.id.delet_all).performClick();

        assertEquals("无历史记录", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void collectedArticlesAreListedAndMarkTheLocalHistory() {
        know("k1", "灭火器的使用", "http://docs.example/k1.html", "0").save();
        know("k2", "电梯困人处置", "http://docs.example/k2.html", "1").save();
        // k1 is read locally and collected on the server, k2 is marked collected locally but
        // missing from the answer, and k5 is collected but never read.
        KnowledgeActivity activity = open(SAFETY_TREE, Arrays.asList(
                know("k1", "灭火器的使用", "http://docs.example/k1.html", null),
                know("k5", "保洁规范", "http://docs.example/k5.html", null)));
        // The first collection request asks for page 1.
        assertEquals("1", Backend.lastJson(COLLECTED).get("page").getAsString());

        List<View> rows = collectionRows(activity);
        assertEquals(2, rows.size());
        assertEquals("保洁规范", text(rows.get(1), R.id.id_treenode_label));
        // Loading the collection syncs the local flags: k1 becomes 1 because the answer lists it,
        // and k2 drops to 0 because a short answer without it is the whole collection.
        assertEquals("1", stored("k1").getIsCollec());
        assertEquals("0", stored("k2").getIsCollec());

        rows.get(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KnowledgeContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("k5", next.getStringExtra("knowId"));
        assertEquals("1", next.getStringExtra("isCollec"));
        assertEquals("http://docs.example/k5.html", next.getStringExtra("url"));
        // Opening a collected article passes isCollec 1 and stores the article locally, so k5 now
        // exists with its title.
        assertEquals("保洁规范", stored("k5").getKnowTitle());
    }

    @Test
    public void aCollectionIsRemovedAfterConfirming() {
        know("k1", "灭火器的使用", "http://docs.example/k1.html", "1").save();
        KnowledgeActivity activity = open(SAFETY_TREE,
                Collections.singletonList(know("k1", "灭火器的使用", "http://docs.example/k1.html", null)));
        // Answers the collect endpoint with an empty success, needed only for the removal below.
        Backend.answerOk(COLLECT, null);

        collectionRows(activity).get(0).performLongClick();
        assertEquals("确定删除该条收藏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();

        JsonObject args = Backend.lastJson(COLLECT).getAsJsonObject("simpleArgs");
        // type 0 requests removal of the article given under id; after success the local flag is
        // reset to 0 and the collection page shows its empty note.
        assertEquals("0", args.get("type").getAsString());
        assertEquals("k1", args.get("id").getAsString());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("暂无收藏", text(collectionRoot(activity), R.id.tv_no_content));
        assertEquals("0", stored("k1").getIsCollec());
    }

    @Test
    public void noCollectionsShowTheNote() {
        KnowledgeActivity activity = open(SAFETY_TREE, Collections.emptyList());

        assertEquals("暂无收藏", text(collectionRoot(activity), R.id.tv_no_content));
    }

    @Test
    public void aChangedCollectionReloadsTheCollectionAndTheHistory() {
        KnowledgeActivity activity = open(SAFETY_TREE, Collections.emptyList());
        // One request comes from startup; the broadcast has to add a second.
        assertEquals(1, Backend.requests(COLLECTED).size());
        know("k1", "灭火器的使用", "http://docs.example/k1.html", "1").save();

        // A refresh broadcast with type 1 reloads the collection, as a second request, and the
        // history, which now finds the k1 record saved after startup.
        Intent changed = new Intent(KnowledgeActivity.ACTION_REFRESH_KNOW).putExtra("type", "1");
        activity.sendBroadcast(changed);
        Backend.idle();

        assertEquals(2, Backend.requests(COLLECTED).size());
        assertEquals(1, historyList(activity).getAdapter().getCount());
    }

    @Test
    public void openingAnArticleAddsItToTheHistoryShown() {
        KnowledgeActivity activity = open(SAFETY_TREE, Collections.emptyList());
        // History starts empty and its list is hidden; the record saved next is what reading the
        // article leaves in storage.
        assertEquals(View.GONE, historyList(activity).getVisibility());
        know("k1", "灭火器的使用", "http://docs.example/k1.html", "0").save();

        Intent read = new Intent(RuntimeEnvironment.getApplication(), KnowledgeContentActivity.class)
                .putExtra("isCollec", "0").putExtra("knowId", "k1")
                .putExtra("title", "灭火器的使用").putExtra("url", "http://docs.example/k1.html");
        // Starting the article screen is enough to refresh the already-open history page, and it
        // sends no new collection request.
        Robolectric.buildActivity(KnowledgeContentActivity.class, read).setup();
        Backend.idle();

        assertEquals(View.VISIBLE, historyList(activity).getVisibility());
        assertEquals("灭火器的使用", text(historyRow(activity, "灭火器的使用"), R.id.id_treenode_label));
        assertEquals(1, Backend.requests(COLLECTED).size());
    }

    @Test
    public void aFullCollectionPageLetsTheNextPageLoadAtTheEnd() {
        List<Know> firstPage = new ArrayList<>();
        // Ten items make page 1 a full page, so reaching the end of the list asks for page 2.
        for (int i = 0; i < 10; i++) firstPage.add(know("a" + i, "文章" + i, "http://docs.example/a" + i, null));
        know("b0", "第二页文章", "http://docs.example/b0", "1").save(); // read, and collected on page 2
        KnowledgeActivity activity = open(SAFETY_TREE, firstPage);
        // Unlike k2 in the short-answer test, b0 keeps its local flag 1 even though full page 1
        // does not list it.
        assertEquals("1", stored("b0").getIsCollec());
        Backend.answerOkList(COLLECTED, Collections.singletonList(know("b0", "第二页文章", "http://docs.example/b0", null)));
        KnowColllectFragment collection = page(activity, KnowColllectFragment.class);

        // Called directly as the fragment's end-of-list hook instead of scrolling the list.
        collection.onLastItemVisible();
        Backend.idle();

        assertEquals("2", Backend.lastJson(COLLECTED).get("page").getAsString());
        List<View> rows = collectionRows(activity);
        // Page 2 is appended after the ten page-1 rows, so the new article sits at row index 10.
        assertEquals(11, rows.size());
        assertEquals("第二页文章", text(rows.get(10), R.id.id_treenode_label));
        // Page 2 held a single item, so another end-of-list call only toasts and the request count
        // stays at 2.
        collection.onLastItemVisible();
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Backend.requests(COLLECTED).size());
    }

    @Test
    public void theSearchIconOpensTheSearch() {
        KnowledgeActivity activity = open(SAFETY_TREE, Collections.emptyList());

        // The title's right-hand icon opens the search screen.
        activity.findViewById(R.id.id_title_ringht).performClick();

        assertEquals(KnowledgeSearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
