/*
 * Drives the article screen under Robolectric against the Backend stub. Each test saves a Know row
 * the way the article lists do, then starts the activity with the same four extras. It lets queued
 * backend work finish before any assertion. The checks cover the title bar, the URL loaded into
 * the WebView and the refresh broadcast sent on open and after a collect. They also cover the
 * collect request's arguments, the toast, and how the stored isCollec value follows the server's
 * answer. Link handling is checked by calling the page's WebViewClient directly rather than by
 * navigating.
 */
package com.quanotra.property.konwledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.konwledge.KnowledgeActivity;
import com.quanotra.property.activity.konwledge.KnowledgeContentActivity;
import com.quanotra.property.activity.pub.ImageShowActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** An article (the article lists open it with isCollec, knowId, title and url) and its collect box. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeContentActivityTest {
    /**
     * Endpoint path of the collect call; answers are queued and sent requests are read back under
     * this key.
     */
    private static final String COLLECT = "/rest/wy/know/collecKnow";
    private static final String URL = "http://docs.example/k1.html";

    /**
     * Wraps every test so that Backend's queued answers and recorded requests are available to it.
     */
    @Rule public final TestRule backend = Backend.rule();

    /**
     * Stores a user with token t1 before each test, so every screen here runs as signed in.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Opened as a list opens it, after the list saved the article to the history. */
    private static KnowledgeContentActivity open(String isCollec) {
        Know k = new Know();
        k.setKnowId("k1");
        k.setKnowTitle("灭火器的使用");
        k.setKnowUrl(URL);
        k.setIsCollec(isCollec);
        k.save();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowledgeContentActivity.class);
        intent.putExtra("isCollec", isCollec);
        intent.putExtra("knowId", "k1");
        intent.putExtra("title", "灭火器的使用");
        intent.putExtra("url", URL);
        // setup() takes the activity through create, start and resume, and Backend.idle() then
        // lets work started during that finish before the caller looks.
        KnowledgeContentActivity activity = Robolectric.buildActivity(KnowledgeContentActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static String storedIsCollec() {
        // Reads back the isCollec of the row saved by open(); it assumes exactly that row exists
        // for k1.
        return DataSupport.where("knowid=?", "k1").find(Know.class).get(0).getIsCollec();
    }

    private static Intent lastBroadcast() {
        // Broadcasts are recorded in send order, so the last element is the newest; with none
        // sent, get(-1) would throw.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void showsTheArticleAndCollectsIt() {
        KnowledgeContentActivity activity = open("0");
        assertEquals("灭火器的使用", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());
        WebView page = activity.findViewById(R.id.wv_knowledge);
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());
        // Merely opening the article already sends the refresh action, carrying type "0" for an
        // article that is not collected.
        assertEquals(KnowledgeActivity.ACTION_REFRESH_KNOW, lastBroadcast().getAction());
        assertEquals("0", lastBroadcast().getStringExtra("type"));
        CheckBox collect = activity.findViewById(R.id.cb_collect);
        assertFalse(collect.isChecked());
        // The answer is queued before the click because the click itself sends the request.
        Backend.answerOk(COLLECT, null);

        collect.performClick();
        Backend.idle();

        // The collect arguments are nested under simpleArgs; an unchecked box clicked to checked
        // asks with type "1" for knowId k1.
        JsonObject args = Backend.lastJson(COLLECT).getAsJsonObject("simpleArgs");
        assertEquals("1", args.get("type").getAsString());
        assertEquals("k1", args.get("id").getAsString());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // After a successful collect, the stored row and a fresh broadcast both carry "1", so the
        // lists can refresh to match.
        assertEquals("1", storedIsCollec());
        assertEquals(KnowledgeActivity.ACTION_REFRESH_KNOW, lastBroadcast().getAction());
        assertEquals("1", lastBroadcast().getStringExtra("type"));
    }

    @Test
    public void aCollectedArticleCanBeUncollected() {
        KnowledgeContentActivity activity = open("1");
        CheckBox collect = activity.findViewById(R.id.cb_collect);
        assertTrue(collect.isChecked());
        Backend.answerOk(COLLECT, null);

        collect.performClick();
        Backend.idle();

        // Clicking an already checked box sends type "0", and on success the stored row goes back
        // to "0".
        assertEquals("0", Backend.lastJson(COLLECT).getAsJsonObject("simpleArgs").get("type").getAsString());
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0", storedIsCollec());
    }

    @Test
    public void aRefusedCollectShowsTheServerMessageAndKeepsTheHistory() {
        KnowledgeContentActivity activity = open("0");
        // An envelope with result code 0 is treated as a refusal: its message becomes the toast
        // and the stored row keeps "0".
        Backend.answer(COLLECT, Backend.envelope(0, "收藏失败", null, null));

        ((CheckBox) activity.findViewById(R.id.cb_collect)).performClick();
        Backend.idle();

        assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
        assertEquals("0", storedIsCollec());
    }

    @Test
    public void aPictureLinkOpensTheImageViewer() {
        KnowledgeContentActivity activity = open("0");
        WebView page = activity.findViewById(R.id.wv_knowledge);

        // A link ending in .jpg is claimed by the client (it returns true). It opens
        // ImageShowActivity with the clicked URL as the first entry of the imgUrl list.
        boolean handled = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://docs.example/img/a.jpg");

        assertTrue(handled);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://docs.example/img/a.jpg", next.getStringArrayListExtra("imgUrl").get(0));
    }

    @Test
    public void anOtherLinkLoadsInThePage() {
        KnowledgeContentActivity activity = open("0");
        WebView page = activity.findViewById(R.id.wv_knowledge);

        // Any other link returns false and is loaded into the same page; a tel: link also returns
        // false.
        boolean handled = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://docs.example/k2.html");

        assertFalse(handled);
        assertEquals("http://docs.example/k2.html", shadowOf(page).getLastLoadedUrl());
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:4008001234"));
    }
}
