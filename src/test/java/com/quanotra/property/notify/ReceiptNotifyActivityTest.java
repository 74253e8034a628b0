/*
 * Checks ReceiptNotifyActivity, where a receipt notice is written before its recipients are
 * chosen. A test types the title and text, picks a photo through PickedPhoto and taps OK. The
 * photo upload runs on a thread declared inside the activity, and the file lands on the stub
 * server as a PUT. The screen then starts NotifyPutRangeActivity for a result, passing the notice
 * fields and the uploaded addresses. A RESULT_OK from that screen makes this one set 211 and
 * finish.
 */
package com.quanotra.property.notify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.quanotra.property.R;
import com.quanotra.property.activity.notify.NotifyPutRangeActivity;
import com.quanotra.property.activity.notify.ReceiptNotifyActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.PickedPhoto;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import java.nio.file.Files;
import java.nio.file.Paths;

import server.StubServer;

/** Sending a receipt notice: title, text, photos, then the range screen. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptNotifyActivityTest {

    /**
     * Sets up the stub backend around every test, so requests, including photo PUTs, are recorded
     * fresh for each test.
     */
    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Started as OaNotifyMainActivity's add menu starts it: no extras. */
    private static ReceiptNotifyActivity open() {
        // Built with no intent extras, as the screen needs none to start.
        return Robolectric.buildActivity(ReceiptNotifyActivity.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The bytes the app PUT to the object store for this uploaded address's path. */
    private static byte[] uploaded(String path) {
        // Scans every recorded request for a PUT whose path ends with the given path and returns
        // its body; null when none matched, which then fails the byte comparison.
        for (StubServer.Request r : Backend.server().requests()) {
            if ("PUT".equals(r.method) && r.path.endsWith(path)) return r.body;
        }
        return null;
    }

    /** Lays the screen out, taps submit, lets the upload thread finish and the replies arrive. */
    private static void submit(Activity activity, int button) throws InterruptedException {
        // Runs pending main-thread work first so the screen is laid out before the click.
        ShadowLooper.idleMainLooper();
        activity.findViewById(button).performClick();
        // Joins each live thread whose class is declared inside the activity class, waiting up to
        // 10 seconds each. A plain Thread has no enclosing class and is never matched, so only the
        // screen's own thread classes are awaited.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getEnclosingClass() == activity.getClass()) t.join(10_000);
        }
        // Replies queued by the finished upload are delivered only once the backend is idled.
        Backend.idle();
    }

    @Test
    public void uploadsThePhotoThenHandsTheReceiptToTheRangeScreen() throws Exception {
        ReceiptNotifyActivity activity = open();
        type(activity, R.id.receipt_title, "安全培训回执");
        type(activity, R.id.edi_receipt_content, "请阅读后回执");
        String photo = PickedPhoto.jpeg("receipt.jpg");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_receipt_imagelist), 0, photo);
        // Takes the picker's intent off the queue so the next read returns the range screen.
        shadowOf(activity).getNextStartedActivityForResult(); // the picker

        submit(activity, R.id.btn_ok);

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NotifyPutRangeActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("Receipt", next.intent.getStringExtra("notifyType"));
        assertEquals("安全培训回执", next.intent.getStringExtra("notifyTitle"));
        assertEquals("请阅读后回执", next.intent.getStringExtra("notifyText"));
        assertEquals("0", next.intent.getStringExtra("isComment"));
        // The first netPaths entry is a full URL; only its path is compared with the recorded PUT.
        String uploaded = new URL(next.intent.getStringArrayListExtra("netPaths").get(0)).getPath();
        assertTrue(uploaded, uploaded.startsWith("/upload/file/"));
        // The bytes stored must equal the picked file, showing the file itself was uploaded.
        assertArrayEquals(Files.readAllBytes(Paths.get(photo)), uploaded(uploaded));

        // Feeding RESULT_OK back from the range screen is what makes this screen return 211 and
        // finish.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertEquals(211, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotPassedOn() throws Exception {
        ReceiptNotifyActivity activity = open();
        type(activity, R.id.receipt_title, "安全培训回执");
        type(activity, R.id.edi_receipt_content, "请阅读后回执");
        String photo = PickedPhoto.jpeg("gone.jpg");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_receipt_imagelist), 0, photo);
        shadowOf(activity).getNextStartedActivityForResult(); // the picker
        // Deleting the file after it was picked makes its upload fail.
        Files.delete(Paths.get(photo));

        submit(activity, R.id.btn_ok);

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void titleAndTextAreRequired() throws Exception {
        ReceiptNotifyActivity activity = open();

        // An empty title is caught synchronously, so no upload thread or idle is needed here.
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入通知标题", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.receipt_title, "安全培训回执");
        // With a title but no text, the text check is the one that fires, and nothing is started.
        submit(activity, R.id.btn_ok);
        assertEquals("请输入通知内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
