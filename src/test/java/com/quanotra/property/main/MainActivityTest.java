/*
 * Tests MainActivity, the five-tab frame, using MainFrame to store a user with token "t1" and
 * prepare the backend, and Backend to script and inspect other calls. Each test starts the frame
 * through MainFrame.start and then acts on it: it switches tabs, answers the version check,
 * broadcasts a sign-out, or delivers a push message through PushDelivery. Sign-out is checked both
 * from the app's own context and from another installed package, where it must have no effect.
 */
package com.quanotra.property.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.activity.main.PasswordLoginActivity;
import com.quanotra.property.activity.notify.NotifyDetailsActivity;
import com.quanotra.property.activity.task.TaskDetailsActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.fragment.ApplicationFragment;
import com.quanotra.property.fragment.ClockInMainFragment;
import com.quanotra.property.fragment.LinkmenFragment;
import com.quanotra.property.fragment.MessageFragment;
import com.quanotra.property.fragment.MyselfFragment;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import com.igexin.sdk.PushDelivery;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** The main frame: its five tabs, the version check, a lost session and push messages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * MARK_READ receives the msgId of an opened push; UNREAD is counted to show that the unread
     * list is fetched again afterwards.
     */
    private static final String MARK_READ = "/rest/wy/message/markMsgReaded";
    private static final String UNREAD = "/rest/wy/message/getUnReadMsgList";

    @Rule
    public final TestRule backend = Backend.rule();

    @Before
    public void setUp() {
        // MainFrame.signIn and answerQuietly run before any test calls MainFrame.start, so the
        // frame finds a stored session when it is created.
        MainFrame.signIn("t1");
        MainFrame.answerQuietly();
    }

    @Test
    public void theFiveTabsOpenTheirPages() {
        MainActivity main = MainFrame.start().get();
        // Index i of this array is the tab index passed to MainFrame.showTab, so the order must
        // match the tab order.
        Class<?>[] pages = {MessageFragment.class, ClockInMainFragment.class, ApplicationFragment.class,
                LinkmenFragment.class, MyselfFragment.class};
        for (int i = 0; i < pages.length; i++) {
            Fragment page = MainFrame.showTab(main, i);
            assertEquals(pages[i], page.getClass());
            // isVisible checks that the page is the one actually shown, not just one that has been
            // created.
            assertTrue(page.isVisible());
        }
        // The name is read after the loop, while tab 4 is the visible page.
        assertEquals("Li Lei", ((TextView) main.findViewById(R.id.tv_persnal_name)).getText().toString());
        // Tab 2 is shown again so the frame's centre title is checked with that page selected.
        MainFrame.showTab(main, 2);
        assertEquals("Sunny Gardens", ((TextView) main.findViewById(R.id.id_title_center)).getText().toString());
    }

    @Test
    public void anOutdatedVersionSendsTheUserToTheStore() {
        // This is registered before start because the version check runs while the frame starts,
        // and the test expects the reply "2.0|2" to count as outdated.
        Backend.answerOk("/rest/wy/pub/getParamsValue", "2.0|2");
        MainActivity main = MainFrame.start().get();

        // The parameter being asked for is named in simpleParam.
        assertEquals("SYS.WYAPP.VERSION", Backend.lastJson("/rest/wy/pub/getParamsValue").get("simpleParam").getAsString());
        assertEquals("版本过低需要更新！", ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is an ACTION_VIEW intent whose data names this app's package, and the
        // frame finishes itself after starting it.
        assertTrue(store.getDataString().contains("pkgname=com.quanotra.property"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aLostSessionReportedByAnyScreenSignsTheUserOut() {
        MainActivity main = MainFrame.start().get();
        // A broadcast with action ACTION_LINKLIST and tab "close" reports a lost session; here it
        // is sent from the application context, so from inside this app.
        Intent close = new Intent(MainActivity.ACTION_LINKLIST);
        close.putExtra("tab", "close");
        RuntimeEnvironment.getApplication().sendBroadcast(close);
        Backend.idle();

        assertEquals("当前账号失效，请重新登录！！", ShadowToast.getTextOfLatestToast());
        // Signing out deletes the stored User.
        assertNull(DataSupport.findLast(User.class));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PasswordLoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK is required on the intent to the password screen, and the frame
        // finishes itself.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void anotherAppCannotSignTheUserOut() throws Exception {
        MainActivity main = MainFrame.start().get();
        // A minimal package is registered with the shadow package manager so that
        // createPackageContext can build a context for it.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(main.getPackageManager()).installPackage(other);
        Intent close = new Intent(MainActivity.ACTION_LINKLIST);
        close.putExtra("tab", "close");
        // This is the same broadcast as in the previous test, but sent from the other package's
        // context, and the frame must ignore it.
        main.createPackageContext(other.packageName, 0).sendBroadcast(close);
        Backend.idle();

        // The user stays stored and the frame stays open.
        assertNotNull(DataSupport.findLast(User.class));
        assertFalse(main.isFinishing());
    }

    /**
     * Hands a push payload to PushDelivery as UTF-8 bytes, then idles the backend so the requests
     * the push causes are recorded before the asserts.
     */
    private static void push(String json) {
        PushDelivery.deliver(RuntimeEnvironment.getApplication(), json.getBytes(StandardCharsets.UTF_8));
        Backend.idle();
    }

    @Test
    public void aTaskPushOpensTheTaskAndMarksTheMessageRead() {
        MainActivity main = MainFrame.start().get();
        // Counted before the push, so the later check does not depend on how many times the frame
        // fetched the list while starting.
        int listed = Backend.requests(UNREAD).size();
        Backend.answerOk(MARK_READ, Collections.emptyMap());
        // sceneType picks the screen to open, msgBusiId becomes that screen's id, and msgId is
        // what gets marked read.
        push("{\"sceneType\":\"PubTaskAppoint\",\"msgBusiId\":\"task-7\",\"msgId\":\"m-7\"}");

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("task-7", next.getStringExtra("taskId"));
        // Mark-read sends the msgId in simpleParam together with the signed-in token.
        assertEquals("m-7", Backend.lastJson(MARK_READ).get("simpleParam").getAsString());
        assertEquals("t1", Backend.lastJson(MARK_READ).get("tokenId").getAsString());
        // Worked example: if the frame fetched the list once while starting, listed is 1, and 2
        // requests are expected after the push.
        assertEquals("the unread list is asked again", listed + 1, Backend.requests(UNREAD).size());
    }

    @Test
    public void aNoticePushOpensTheNoticeWithTheSessionInItsAddress() {
        MainActivity main = MainFrame.start().get();
        Backend.answerOk(MARK_READ, Collections.emptyMap());
        // The notice address already carries a query string.
        push("{\"sceneType\":\"OaNotify\",\"msgBusiId\":\"n-3\",\"msgId\":\"m-3\","
                + "\"msgUrl\":\"http://notice.example/n.html?id=n-3\"}");

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NotifyDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n-3", next.getStringExtra("notifyId"));
        // The expected address is the pushed "...?id=n-3" plus "&token=t1&channel=ANDR", which
        // carries the session token stored by setUp.
        assertEquals("http://notice.example/n.html?id=n-3&token=t1&channel=ANDR", next.getStringExtra("notifyUrl"));
    }
}
