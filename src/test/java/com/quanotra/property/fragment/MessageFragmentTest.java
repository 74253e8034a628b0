/*
 * Checks the messages tab, which the main screen shows after start without any tab being chosen.
 * Tests script the unread list and start the screen, then read rows built by the tab's own adapter
 * through the pull-to-refresh list. A click either opens the message's screen while marking it
 * read, or shows the content in a dialog whose positive button does the marking. An empty list
 * shows a note, and the right title button leads to the history screen.
 */
package com.quanotra.property.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.HistoryMessageActivity;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.activity.service.ServiceDetailsActivity;
import com.quanotra.property.entity.Message;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The messages tab: unread messages, opening one, and the way to the history. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    private static final String UNREAD = "/rest/wy/message/getUnReadMsgList";
    private static final String MARK_READ = "/rest/wy/message/markMsgReaded";

    @Rule
    public final TestRule backend = Backend.rule();

    private MainActivity main;

    @Before
    public void setUp() {
        MainFrame.signIn("t1");
        MainFrame.answerQuietly();
    }

    /**
     * The business id is "busi-" followed by the message id, which lets a test tell which message
     * an opened screen received.
     */
    private static Message message(String id, String type, String title, String content) {
        Message m = new Message();
        m.setMsgId(id);
        m.setSceneType(type);
        m.setSceneTypeName(title);
        m.setMsgBusiId("busi-" + id);
        m.setPushContent(content);
        m.setArriveDate("2024-05-06 09:30");
        return m;
    }

    /** The rows the list shows, made by the tab's own adapter. */
    private List<View> rows() {
        // The pull-to-refresh list is the first child of the message root, and its inner ListView
        // holds the adapter.
        FrameLayout root = main.findViewById(R.id.message_root);
        PullToRefreshListView pull = (PullToRefreshListView) root.getChildAt(0);
        ListView list = pull.getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Entries that are not Message objects are skipped, so the indexes here count messages
            // only.
            if (adapter.getItem(i) instanceof Message) {
                rows.add(adapter.getView(i, null, list));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void unreadMessagesAreListedAndOneOpensItsScreen() {
        Backend.answerOkList(UNREAD, Arrays.asList(
                message("1", "SrHandler", "服务工单", "请处理工单 A-12"),
                message("2", "BirthdayWish", "生日祝福", "生日快乐")));
        main = MainFrame.start().get();
        assertEquals("t1", Backend.lastJson(UNREAD).get("tokenId").getAsString());
        // The first unread request asks for page "1".
        assertEquals("1", Backend.lastJson(UNREAD).get("page").getAsString());

        List<View> rows = rows();
        assertEquals(2, rows.size());
        assertEquals("服务工单", text(rows.get(0), R.id.message_title));
        assertEquals("请处理工单 A-12", text(rows.get(0), R.id.message_details));
        // The SrHandler row shows its details area, while the BirthdayWish row hides it.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.ll_display_details).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.ll_display_details).getVisibility());

        // The answer is scripted before the click, because opening this message also sends
        // markMsgReaded.
        Backend.answerOk(MARK_READ, Collections.emptyMap());
        rows.get(0).performClick();
        Backend.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ServiceDetailsActivity.class.getName(), next.getComponent().getClassName());
        // orderId carries the message's business id, busi-1.
        assertEquals("busi-1", next.getStringExtra("orderId"));
        // Marking as read sends the message id, not the business id.
        assertEquals("1", Backend.lastJson(MARK_READ).get("simpleParam").getAsString());
    }

    @Test
    public void aMessageWithoutAScreenIsShownAndMarkedReadOnRequest() {
        Backend.answerOkList(UNREAD, Collections.singletonList(message("2", "BirthdayWish", "生日祝福", "生日快乐")));
        main = MainFrame.start().get();

        rows().get(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("生日快乐", shadowOf(dialog).getMessage().toString());
        // A message type without a screen shows its content in a dialog and does not mark it read
        // on open.
        assertTrue(Backend.requests(MARK_READ).isEmpty());

        Backend.answerOk(MARK_READ, Collections.emptyMap());
        // Only the positive button marks the message read, sending its id "2".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle();
        assertEquals("2", Backend.lastJson(MARK_READ).get("simpleParam").getAsString());
    }

    @Test
    public void noUnreadMessagesShowTheEmptyNoteAndTheHistoryIsOneTapAway() {
        main = MainFrame.start().get();

        // With no unread list scripted, the tab shows its empty note.
        assertEquals("暂无未读消息", ((TextView) main.findViewById(R.id.tv_no_content)).getText().toString());
        main.findViewById(R.id.id_title_ringht).performClick();
        assertEquals(HistoryMessageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
