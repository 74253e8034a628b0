/*
 * Exercises AddOaNotifyActivity, the first step of a staff notice. It validates title and text,
 * uploads picked photos by PUT on a worker thread, then starts NotifyPutRangeActivity for a
 * result. That intent carries the token, notice type, trimmed title and text, a comment flag and
 * the uploaded addresses. The range screen does the publishing; when it returns RESULT_OK this
 * screen finishes with result code 211, and on cancel it stays open with its photos. The grid
 * checks rely on the adapter holding the picked photos followed by one "000000" add cell.
 */
package com.quanotra.property.notify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.quanotra.property.R;
import com.quanotra.property.activity.notify.AddOaNotifyActivity;
import com.quanotra.property.activity.notify.NotifyPutRangeActivity;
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
import java.util.ArrayList;

import server.StubServer;

/** New staff notice: title, text, photos; then the range screen publishes it. */
@RunWith(RobolectricTestRunner.class)
public class AddOaNotifyActivityTest {

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        // Token t1 is expected back as the tokenId extra handed to the range screen.
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Started as OaNotifyMainActivity's add menu starts it: no extras. */
    private static AddOaNotifyActivity open() {
        return Robolectric.buildActivity(AddOaNotifyActivity.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The bytes the app PUT to the object store for this uploaded address's path. */
    private static byte[] uploaded(String path) {
        // Returns the body of the first recorded PUT whose path ends with the given path, or null
        // when that upload never happened.
        for (StubServer.Request r : Backend.server().requests()) {
            if ("PUT".equals(r.method) && r.path.endsWith(path)) return r.body;
        }
        return null;
    }

    /** Lays the screen out, taps submit, lets the upload thread finish and the replies arrive. */
    private static void submit(Activity activity, int button) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        activity.findViewById(button).performClick();
        // Joins each live thread declared inside the activity's class, for up to 10 seconds
        // apiece, so the upload has finished before the started intents are checked.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getEnclosingClass() == activity.getClass()) t.join(10_000);
        }
        Backend.idle();
    }

    @Test
    public void uploadsThePhotosThenHandsTitleTextAndAddressesToTheRangeScreen() throws Exception {
        AddOaNotifyActivity activity = open();
        type(activity, R.id.notice_title, "停水通知");
        // Padded with spaces to check that notifyText arrives trimmed.
        type(activity, R.id.edi_notice_content, "  明天9点停水  ");
        String photo = PickedPhoto.jpeg("oa1.jpg");
        GridView grid = activity.findViewById(R.id.gv_notice_imagelist);
        PickedPhoto.pick(activity, grid, 0, photo);
        // One picked photo plus the add cell gives a count of 2.
        assertEquals("photo and the add cell", 2, grid.getAdapter().getCount());
        // Picking started the picker for a result; taking it off the queue here lets the next
        // getNextStartedActivityForResult return the range screen.
        shadowOf(activity).getNextStartedActivityForResult(); // the picker

        submit(activity, R.id.btn_ok);

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NotifyPutRangeActivity.class.getName(), next.intent.getComponent().getClassName());
        // The range screen is started with the PUT_SUCCESS request code, which receiveResult below
        // reuses when it replies.
        assertEquals(AddOaNotifyActivity.PUT_SUCCESS, next.requestCode);
        assertEquals("t1", next.intent.getStringExtra("tokenId"));
        assertEquals("Notify", next.intent.getStringExtra("notifyType"));
        assertEquals("停水通知", next.intent.getStringExtra("notifyTitle"));
        assertEquals("明天9点停水", next.intent.getStringExtra("notifyText"));
        // "0" means the comment box was left unchecked; the comment test expects "1" when it is
        // checked.
        assertEquals("0", next.intent.getStringExtra("isComment"));
        ArrayList<String> urls = next.intent.getStringArrayListExtra("netPaths");
        assertEquals(1, urls.size());
        String uploaded = new URL(urls.get(0)).getPath();
        assertTrue(uploaded, uploaded.startsWith("/upload/pub/") && uploaded.endsWith(".jpg"));
        // The bytes PUT for that path must equal the picked file, which shows that the photo
        // itself was uploaded.
        assertArrayEquals(Files.readAllBytes(Paths.get(photo)), uploaded(uploaded));

        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, null);
        // RESULT_OK from the range screen is passed up as 211, not as RESULT_OK.
        assertEquals("a published notice closes the screen with the reload code", 211, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotPassedOn() throws Exception {
        AddOaNotifyActivity activity = open();
        type(activity, R.id.notice_title, "停水通知");
        type(activity, R.id.edi_notice_content, "明天9点停水");
        String photo = PickedPhoto.jpeg("gone.jpg");
        GridView grid = activity.findViewById(R.id.gv_notice_imagelist);
        PickedPhoto.pick(activity, grid, 0, photo);
        shadowOf(activity).getNextStartedActivityForResult(); // the picker
        // Deleting the file after picking makes its upload fail.
        Files.delete(Paths.get(photo));

        submit(activity, R.id.btn_ok);

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        // Nothing is started when an upload fails, so the range screen never gets a partial
        // address list.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The photo stays in the grid so the user can try again.
        assertEquals("photo and the add cell", 2, grid.getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutPhotosNoAddressesArePassedOn() throws Exception {
        AddOaNotifyActivity activity = open();
        type(activity, R.id.notice_title, "停水通知");
        type(activity, R.id.edi_notice_content, "明天9点停水");

        submit(activity, R.id.btn_ok);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotifyPutRangeActivity.class.getName(), next.getComponent().getClassName());
        // With no photos the netPaths extra is absent rather than an empty list, unlike the
        // customer notice's empty notifyImgs array.
        assertNull(next.getStringArrayListExtra("netPaths"));
    }

    @Test
    public void theCommentBoxIsPassedOnAndBackingOutKeepsTheAddCell() throws Exception {
        AddOaNotifyActivity activity = open();
        type(activity, R.id.notice_title, "停水通知");
        type(activity, R.id.edi_notice_content, "明天9点停水");
        ((CheckBox) activity.findViewById(R.id.cb_yes_no_comment)).setChecked(true);
        GridView grid = activity.findViewById(R.id.gv_notice_imagelist);
        PickedPhoto.pick(activity, grid, 0, PickedPhoto.jpeg("oa2.jpg"));
        shadowOf(activity).getNextStartedActivityForResult(); // the picker

        submit(activity, R.id.btn_ok);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("1", next.intent.getStringExtra("isComment"));
        // A cancelled range screen leaves this screen open with its photo and add cell, ready to
        // submit again.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_CANCELED, null);

        assertEquals("photo and the add cell", 2, grid.getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void titleAndTextAreRequired() throws Exception {
        AddOaNotifyActivity activity = open();

        // Tapped directly because the empty-title check toasts before any thread starts.
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入通知标题", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.notice_title, "停水通知");
        // Text of spaces only counts as empty, so the check works on trimmed content; submit() is
        // used here and still nothing is started.
        type(activity, R.id.edi_notice_content, "   ");
        submit(activity, R.id.btn_ok);
        assertEquals("请输入通知内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLongPressRemovesAPickedPhoto() {
        AddOaNotifyActivity activity = open();
        GridView grid = activity.findViewById(R.id.gv_notice_imagelist);
        PickedPhoto.pick(activity, grid, 0, PickedPhoto.jpeg("oa2.jpg"), PickedPhoto.jpeg("oa3.jpg"));
        assertEquals(3, grid.getAdapter().getCount());

        // Calls the grid's long-click listener directly with position 0 and no view; the count
        // drops at once, so the first picked photo is removed without a dialog.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);

        assertEquals(2, grid.getAdapter().getCount());
        // After oa2 is removed the list is oa3 and then the add cell, so the add cell stays last.
        assertEquals("000000", grid.getAdapter().getItem(1));
    }
}
