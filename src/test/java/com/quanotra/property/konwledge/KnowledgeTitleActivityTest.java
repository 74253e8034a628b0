/*
 * Starts the category title screen with know_id and know_title extras and answers its list
 * request. It checks that the request carries the category id, that the title bar shows the
 * category name, and how a row is bound. It also checks the intent a row click sends, including
 * isCollec, and the single stored history row. The empty case checks that the list is hidden and
 * the no-content view is shown.
 */
package com.quanotra.property.konwledge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.konwledge.KnowledgeContentActivity;
import com.quanotra.property.activity.konwledge.KnowledgeTitleActivity;
import com.quanotra.property.entity.Know;
import com.quanotra.property.entity.User;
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

import java.util.Collections;
import java.util.List;

/** A category's titles; nothing in the app opens this screen, so it is started with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTitleActivityTest {
    /**
     * Same list endpoint the title-list screen uses.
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
     * The answer is queued before the activity is built, because the list request is sent during
     * creation.
     */
    private static KnowledgeTitleActivity open(List<Know> answer) {
        Backend.answerOkList(LIST, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowledgeTitleActivity.class);
        intent.putExtra("know_id", "c12");
        intent.putExtra("know_title", "电梯");
        KnowledgeTitleActivity activity = Robolectric.buildActivity(KnowledgeTitleActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    @Test
    public void listsTheTitlesAndOpensOne() {
        Know k = new Know();
        k.setKnowId("k7");
        k.setKnowTitle("电梯困人处置");
        k.setKnowUrl("http://docs.example/k7.html");
        k.setIsCollec("1");
        KnowledgeTitleActivity activity = open(Collections.singletonList(k));
        // The category id from know_id is sent as the top-level simpleParam of the body.
        assertEquals("c12", Backend.lastJson(LIST).get("simpleParam").getAsString());
        assertEquals("电梯", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());

        ListView list = activity.findViewById(R.id.know_title_list);
        // The row is bound straight from the adapter with no convertView and then clicked.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("电梯困人处置", ((TextView) row.findViewById(R.id.id_treenode_label)).getText().toString());
        row.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KnowledgeContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("k7", next.getStringExtra("knowId"));
        assertEquals("电梯困人处置", next.getStringExtra("title"));
        assertEquals("http://docs.example/k7.html", next.getStringExtra("url"));
        // The server's isCollec value "1" is passed on unchanged to the article screen.
        assertEquals("1", next.getStringExtra("isCollec"));
        // The click also saves the article, leaving one stored row for k7.
        assertEquals(1, DataSupport.where("knowid=?", "k7").find(Know.class).size());
    }

    @Test
    public void noTitlesShowTheNoContentNote() {
        KnowledgeTitleActivity activity = open(Collections.emptyList());

        // With no titles, the list is hidden (GONE) and ll_no_content is shown in its place.
        assertEquals(View.GONE, activity.findViewById(R.id.know_title_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
    }
}
