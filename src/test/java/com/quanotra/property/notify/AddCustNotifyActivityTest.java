/*
 * Exercises AddCustNotifyActivity, which publishes a customer notice to one project. The project
 * comes either from the AssestChoose row saved for type AppWyCustNotify or from the
 * XqChooseActivity result; title, text and picked photos come from the form. submit() taps the
 * button, joins the activity's own threads that upload photos by PUT to the stub server, and then
 * delivers replies. Assertions can then compare the uploaded bytes with the picked file and read
 * the addCustNotify JSON. Tests cover a full publish, an upload failure that blocks publishing, a
 * project changed in the chooser, required fields, and a server refusal that still allows a retry.
 */
package com.quanotra.property.notify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.notify.AddCustNotifyActivity;
import com.quanotra.property.activity.pub.XqChooseActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.User;
import com.quanotra.property.entity.Xq;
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

/** New customer notice: project, title, text, photos; submit. */
@RunWith(RobolectricTestRunner.class)
public class AddCustNotifyActivityTest {
    /**
     * Endpoint under which the publish reply is registered and the sent body is read.
     */
    private static final String ADD = "/rest/wy/work/notify/addCustNotify";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        // The user also gets an xqId, yet the required-field test is still asked to choose a
        // project, so the form takes its project from the saved menu choice and not from this
        // field.
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** The project the menu's project chooser saved for AppWyCustNotify. */
    private static void projectChosenInTheMenu(String xqId, String xqName) {
        AssestChoose choice = new AssestChoose();
        choice.setType("AppWyCustNotify");
        choice.setXqId(xqId);
        choice.setXqName(xqName);
        // save() persists the choice so that an activity opened afterwards can show it; it must
        // run before open(), which is why the required-fields test opens a second activity after
        // saving.
        choice.save();
    }

    /** Started as CustomNotifyMainActivity's add button starts it: no extras. */
    private static AddCustNotifyActivity open() {
        return Robolectric.buildActivity(AddCustNotifyActivity.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The bytes the app PUT to the object store for this uploaded address's path. */
    private static byte[] uploaded(String path) {
        // Scans every request the stub server recorded and returns the body of the first PUT whose
        // path ends with the given path, or null when none matched, which then fails
        // assertArrayEquals.
        for (StubServer.Request r : Backend.server().requests()) {
            if ("PUT".equals(r.method) && r.path.endsWith(path)) return r.body;
        }
        return null;
    }

    /** Lays the screen out, taps submit, lets the upload thread finish and the replies arrive. */
    private static void submit(Activity activity, int button) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        activity.findViewById(button).performClick();
        // Any live thread whose class is nested in the activity's class is treated as the upload
        // worker and joined for up to 10 seconds each; a thread still running after that is left
        // alone, and the later assertions may then find no request.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getEnclosingClass() == activity.getClass()) t.join(10_000);
        }
        // Backend.idle runs after the joins because the worker finishing is what leads to the
        // addCustNotify call.
        Backend.idle();
    }

    @Test
    public void publishesTitleTextAndUploadedPhotoToTheProjectChosenInTheMenu() throws Exception {
        projectChosenInTheMenu("xq9", "阳光花园");
        AddCustNotifyActivity activity = open();
        assertEquals("阳光花园", ((TextView) activity.findViewById(R.id.tv_xq)).getText().toString());
        // The surrounding spaces are expected to be trimmed away in notifyTitle below.
        type(activity, R.id.notice_title, " 电梯检修 ");
        type(activity, R.id.edi_notice_content, "周六上午检修");
        String photo = PickedPhoto.jpeg("cust.jpg");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_notice_imagelist), 0, photo);
        Backend.answerOk(ADD, null);

        submit(activity, R.id.btn_ok);

        JsonObject sent = Backend.lastJson(ADD);
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("电梯检修", sent.get("notifyTitle").getAsString());
        assertEquals("周六上午检修", sent.get("notifyText").getAsString());
        assertEquals("xq9", sent.getAsJsonArray("publishXqList").get(0).getAsString());
        // Only the path of the returned image address is compared, so the host and port don't
        // matter; it must start with /upload/pub/ and match a recorded PUT.
        String uploaded = new URL(sent.getAsJsonArray("notifyImgs").get(0).getAsString()).getPath();
        assertTrue(uploaded, uploaded.startsWith("/upload/pub/"));
        assertArrayEquals(Files.readAllBytes(Paths.get(photo)), uploaded(uploaded));
        assertEquals("已发布", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotPublished() throws Exception {
        projectChosenInTheMenu("xq9", "阳光花园");
        AddCustNotifyActivity activity = open();
        type(activity, R.id.notice_title, "电梯检修");
        type(activity, R.id.edi_notice_content, "周六上午检修");
        String photo = PickedPhoto.jpeg("gone.jpg");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_notice_imagelist), 0, photo);
        // Deleting the file after it was picked makes reading it for the upload fail, which is the
        // case this test needs.
        Files.delete(Paths.get(photo));
        Backend.answerOk(ADD, null);

        submit(activity, R.id.btn_ok);

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(ADD).isEmpty());
        // dataList still holds the "000000" entry that serves as the grid's add cell, so the form
        // is left intact for another try.
        assertTrue(activity.dataList.contains("000000"));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aProjectPickedInTheChooserIsTheOnePublishedTo() throws Exception {
        projectChosenInTheMenu("xq9", "阳光花园");
        AddCustNotifyActivity activity = open();

        activity.findViewById(R.id.ll_xq).performClick();
        // The chooser is started for a result, so the test replies through receiveResult with an
        // Xq under chooseXq.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(XqChooseActivity.class.getName(), chooser.intent.getComponent().getClassName());
        Xq picked = new Xq();
        picked.setXqId("xq3");
        picked.setXqName("滨江苑");
        Intent back = new Intent();
        back.putExtra("chooseXq", picked);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, back);
        assertEquals("滨江苑", ((TextView) activity.findViewById(R.id.tv_xq)).getText().toString());

        type(activity, R.id.notice_title, "电梯检修");
        type(activity, R.id.edi_notice_content, "周六上午检修");
        Backend.answerOk(ADD, null);
        submit(activity, R.id.btn_ok);

        JsonObject sent = Backend.lastJson(ADD);
        assertEquals("xq3", sent.getAsJsonArray("publishXqList").get(0).getAsString());
        // When no photo was picked, notifyImgs is sent as an empty array rather than left out.
        assertTrue("no photos, no image list", sent.getAsJsonArray("notifyImgs").size() == 0);
    }

    @Test
    public void projectTitleAndTextAreRequired() {
        AddCustNotifyActivity activity = open();
        type(activity, R.id.notice_title, "电梯检修");
        type(activity, R.id.edi_notice_content, "周六上午检修");

        // Tapped directly, without submit(), because the validation toast appears at once and no
        // worker thread should start.
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());

        projectChosenInTheMenu("xq9", "阳光花园");
        // A new activity is opened so that it starts with the choice just saved.
        activity = open();
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入通知标题", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.notice_title, "电梯检修");
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入通知内容", ShadowToast.getTextOfLatestToast());
        Backend.idle();
        // Idling before the check makes sure no request was merely queued.
        assertTrue(Backend.requests(ADD).isEmpty());
    }

    @Test
    public void aRefusedNoticeShowsTheServerMessageAndCanBeSentAgain() throws Exception {
        projectChosenInTheMenu("xq9", "阳光花园");
        AddCustNotifyActivity activity = open();
        type(activity, R.id.notice_title, "电梯检修");
        type(activity, R.id.edi_notice_content, "周六上午检修");
        // An envelope with result code 0 and a message stands for a refused publish.
        Backend.answer(ADD, Backend.envelope(0, "今日发布已达上限", null, null));

        submit(activity, R.id.btn_ok);
        assertEquals("今日发布已达上限", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());

        // The second submit sends again, which shows the refusal left the form usable rather than
        // locked.
        submit(activity, R.id.btn_ok);
        assertEquals(2, Backend.requests(ADD).size());
    }
}
