/*
 * Tests the read-messages screen. It loads page 1 of read messages on start and lists them in a
 * pull-to-refresh list. A questionnaire row opens QuestionnaireActivity with the message's
 * details. An empty answer shows the no-content note. Each test answers READ before start(), which
 * idles the backend so the list is filled when the test reads it.
 */
package com.quanotra.property.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.HistoryMessageActivity;
import com.quanotra.property.activity.notify.QuestionnaireActivity;
import com.quanotra.property.entity.Message;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The read messages (MessageFragment opens it with no extras). */
@RunWith(RobolectricTestRunner.class)
public class HistoryMessageActivityTest {

    private static final String READ = "/rest/wy/message/getReadedMsgList";

    @Rule
    public final TestRule backend = Backend.rule();

    @Before
    public void setUp() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    private static HistoryMessageActivity start() {
        // Backend.idle() after setup lets the first page's answer arrive before the list is read.
        HistoryMessageActivity activity = Robolectric.buildActivity(HistoryMessageActivity.class).setup().get();
        Backend.idle();
        return activity;
    }

    @Test
    public void readMessagesAreListedAndAQuestionnaireOpens() {
        Message m = new Message();
        m.setMsgId("9");
        m.setSceneType("OaNotifyQues");
        m.setSceneTypeName("问卷调查");
        m.setMsgBusiId("q-9");
        m.setInstName("满意度调查");
        m.setArriveDate("2024-05-01 10:00");
        Backend.answerOkList(READ, Collections.singletonList(m));
        HistoryMessageActivity activity = start();
        assertEquals("1", Backend.lastJson(READ).get("page").getAsString());

        FrameLayout root = activity.findViewById(R.id.message_root);
        // The pull-to-refresh view is the first child of message_root; getRefreshableView yields
        // the inner ListView.
        ListView list = ((PullToRefreshListView) root.getChildAt(0)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        View row = null;
        // Scans every position and keeps the last Message item, so rows such as headers that hold
        // other items are skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Message) {
                row = adapter.getView(i, null, list);
            }
        }
        assertEquals("问卷调查", ((TextView) row.findViewById(R.id.message_title)).getText().toString());
        row.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), next.getComponent().getClassName());
        // The questionnaire extras come from the message: notifyId from msgBusiId, title from
        // instName and time from arriveDate.
        assertEquals("q-9", next.getStringExtra("notifyId"));
        assertEquals("满意度调查", next.getStringExtra("title"));
        assertEquals("2024-05-01 10:00", next.getStringExtra("time"));
    }

    @Test
    public void noReadMessagesShowTheEmptyNote() {
        Backend.answerOkList(READ, Collections.emptyList());
        HistoryMessageActivity activity = start();

        assertEquals("暂无历史消息", ((TextView) activity.findViewById(R.id.tv_no_content)).getText().toString());
    }
}
