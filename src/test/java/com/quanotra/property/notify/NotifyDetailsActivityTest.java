/*
 * Exercises the notice details screen, started with the extras the notice list puts. It loads the
 * page URL into its WebView and fetches the notice info. When comments are allowed it also fetches
 * the first comment page, then lets the user post a comment, open the comment list or the read
 * receipts, take down their own customer notice, and open image links in a viewer. Each test stubs
 * the replies before the screen is built, because the info and comment requests go out during
 * setup. The info reply, not the extras, decides which bars show.
 */
package com.quanotra.property.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.notify.CommentListActivity;
import com.quanotra.property.activity.notify.NotifyDetailsActivity;
import com.quanotra.property.activity.notify.ReceiptReadActivity;
import com.quanotra.property.activity.pub.ImageShowActivity;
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

@RunWith(RobolectricTestRunner.class)
public class NotifyDetailsActivityTest {
    private static final String INFO = "/rest/wy/work/notify/getNotifyInfo";
    private static final String COMMENTS = "/rest/wy/work/notify/getCommentList";
    private static final String ADD = "/rest/wy/work/notify/addComment";
    private static final String REVOKE = "/rest/wy/work/notify/revokeCustNotify";
    /**
     * The page URL travels only in the extras, and the screen must load it into the WebView
     * unchanged.
     */
    private static final String URL = "http://notice.example/n/42.html";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * The saved user supplies the tokenId t1 that the comment request must carry.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * Builds an info reply with single quotes and swaps them for double quotes at the end, so no
     * argument may contain a single quote. The tests vary only kind, otherMsg, isComment and
     * isReadTrack; commentNum is fixed at 3.
     */
    private static String info(String kind, String otherMsg, String isComment, String isReadTrack) {
        return ("{'resultCode':1,'resultMsg':'ok','otherMsg':'" + otherMsg + "','resultEntity':{"
                + "'notifyId':'n-42','notifyKind':'" + kind + "','notifyTitle':'停水通知','commentNum':'3',"
                + "'isComment':'" + isComment + "','isReadTrack':'" + isReadTrack + "'}}").replace('\'', '"');
    }

    /** Started as the notice list starts it. */
    private NotifyDetailsActivity open(String infoAnswer) {
        Backend.answer(INFO, infoAnswer);
        // Comments are stubbed on every open, even when a test expects no comment request. The
        // closed-comments test checks that none was recorded.
        Backend.answer(COMMENTS, ("{'resultCode':1,'resultMsg':'ok','resultList':["
                + "{'userName':'张三','commentInfo':'收到','commentDate':'2024-05-01'}]}").replace('\'', '"'));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyDetailsActivity.class);
        intent.putExtra("notifyId", "n-42");
        intent.putExtra("title", "通知");
        intent.putExtra("commentNum", "3");
        intent.putExtra("notifyUrl", URL);
        // Every open passes isReadTrack 0 and isComment 1 here, so the tests that vary the info
        // reply show that the reply wins. An isComment of 0 in the reply hides the bar, and an
        // isReadTrack of 1 shows the read icon, despite these extras.
        intent.putExtra("isReadTrack", "0");
        intent.putExtra("isComment", "1");
        NotifyDetailsActivity activity = Robolectric.buildActivity(NotifyDetailsActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNoticeWithItsCommentsAndPostsAComment() {
        NotifyDetailsActivity activity = open(info("OaNotify", "", "1", "0"));
        assertEquals("n-42", Backend.lastJson(INFO).getAsJsonObject("simpleArgs").get("notifyId").getAsString());
        assertEquals(URL, shadowOf((WebView) activity.findViewById(R.id.wv_notify)).getLastLoadedUrl());
        // The header shows the notice title from the info reply, not the title extra.
        assertEquals("停水通知", text(activity, R.id.id_title_center));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_comment).getVisibility());
        assertEquals("3", text(activity, R.id.tv_comment_num));
        assertEquals("n-42", Backend.lastJson(COMMENTS).get("simpleParam").getAsString());
        // The comment list starts at page 1 and is keyed by the notice id in simpleParam.
        assertEquals("1", Backend.lastJson(COMMENTS).get("page").getAsString());
        Backend.answer(ADD, Backend.envelope(1, "ok", null, null));

        EditText input = (EditText) activity.findViewById(R.id.et_comment);
        input.setText("已知晓");
        // Typing swaps the comment count for the send button, so sending is only reachable once
        // text is entered.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_comment_num).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_comment_send).getVisibility());
        activity.findViewById(R.id.ll_comment_send).performClick();
        Backend.idle();

        // The request must use the field name commnetText exactly as spelled.
        assertEquals("n-42", Backend.lastJson(ADD).get("entityId").getAsString());
        assertEquals("已知晓", Backend.lastJson(ADD).get("commnetText").getAsString());
        assertEquals("0", Backend.lastJson(ADD).get("isAnonymous").getAsString());
        assertEquals("t1", Backend.lastJson(ADD).get("tokenId").getAsString());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // On success the count goes from 3 to 4, the input is cleared, and the count shows again
        // in place of the send button.
        assertEquals("4", text(activity, R.id.tv_comment_num));
        assertEquals("", input.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_comment_num).getVisibility());
    }

    @Test
    public void theCommentCountOpensTheCommentList() {
        NotifyDetailsActivity activity = open(info("OaNotify", "", "1", "0"));

        activity.findViewById(R.id.ll_comment_num).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n-42", next.getStringExtra("notifyId"));
    }

    @Test
    public void aRefusedCommentKeepsTheTextAndCanBeSentAgain() {
        NotifyDetailsActivity activity = open(info("OaNotify", "", "1", "0"));
        Backend.answer(ADD, Backend.envelope(0, "评论已关闭", null, null));
        ((EditText) activity.findViewById(R.id.et_comment)).setText("已知晓");

        activity.findViewById(R.id.ll_comment_send).performClick();
        Backend.idle();

        assertEquals("评论已关闭", ShadowToast.getTextOfLatestToast());
        // A refused comment leaves the count at 3 and the typed text in place. The send view stays
        // clickable, so the same text can be sent again.
        assertEquals("3", text(activity, R.id.tv_comment_num));
        assertEquals("已知晓", text(activity, R.id.et_comment));
        assertTrue(activity.findViewById(R.id.ll_comment_send).isClickable());
    }

    @Test
    public void aNoticeClosedToCommentsHidesTheCommentBar() {
        NotifyDetailsActivity activity = open(info("OaNotify", "", "0", "0"));

        assertEquals(View.GONE, activity.findViewById(R.id.ll_comment).getVisibility());
        // With comments closed the comment list is never requested, not merely hidden.
        assertTrue(Backend.requests(COMMENTS).isEmpty());
    }

    @Test
    public void aReadTrackedNoticeShowsWhoReadIt() {
        NotifyDetailsActivity activity = open(info("OaNotify", "", "1", "1"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_look).getVisibility());

        activity.findViewById(R.id.iv_look).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReceiptReadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n-42", next.getStringExtra("notifyId"));
    }

    @Test
    public void myOwnCustomerNoticeCanBeTakenOffline() {
        // A CustNotify reply with otherMsg 1 turns the header's right button into the take-down
        // action. It also hides the comment bar even though isComment is 1.
        NotifyDetailsActivity activity = open(info("CustNotify", "1", "1", "0"));
        assertEquals("下线", text(activity, R.id.tv_title_ringht));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_comment).getVisibility());
        Backend.answer(REVOKE, Backend.envelope(1, "ok", null, null));

        activity.findViewById(R.id.id_title_ringht).performClick();
        Backend.idle();

        assertEquals("n-42", Backend.lastJson(REVOKE).getAsJsonObject("simpleArgs").get("notifyId").getAsString());
        assertEquals("下线成功", ShadowToast.getTextOfLatestToast());
        // Taking a notice down returns RESULT_OK so the opener can react, and then closes the
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anImageLinkOpensTheImageViewerAndOtherLinksStayInThePage() {
        NotifyDetailsActivity activity = open(info("OaNotify", "", "1", "0"));
        WebView page = (WebView) activity.findViewById(R.id.wv_notify);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // A .jpg link returns true, meaning the client handles it itself. It starts the image
        // viewer with the URL as the first entry of the imgUrl list.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://notice.example/img/map.jpg"));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://notice.example/img/map.jpg", viewer.getStringArrayListExtra("imgUrl").get(0));

        // Calling the client directly loads nothing on its own. The last loaded URL changing to
        // 43.html therefore shows that the client loads other links into the same WebView itself,
        // while returning false.
        assertFalse(client.shouldOverrideUrlLoading(page, "http://notice.example/n/43.html"));
        assertEquals("http://notice.example/n/43.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aLoadErrorShowsTheServerMessage() {
        // An info reply with code 0 and no entity shows the server message as a toast and leaves
        // the comment bar hidden.
        NotifyDetailsActivity activity = open(Backend.envelope(0, "通知已下线", null, null));

        assertEquals("通知已下线", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_comment).getVisibility());
    }
}
