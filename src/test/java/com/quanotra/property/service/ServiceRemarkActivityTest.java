/*
 * Robolectric tests that drive ServiceRemarkActivity against the stubbed Backend. Each test signs
 * in and opens the screen with intent extras. It types a remark, may add a photo through the image
 * grid, and taps submit. It then checks the JSON sent to the remark endpoint, the upload requests,
 * the latest toast, and whether the activity set RESULT_OK and finished. Across these tests, a
 * photo is uploaded before the remark is sent, and a failed upload stops the remark from being
 * sent.
 */
package com.quanotra.property.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.service.ServiceRemarkActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.PickedPhoto;
import com.quanotra.property.testutil.Uploads;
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

import java.io.File;
import java.nio.file.Files;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceRemarkActivityTest {
    /**
     * Endpoint path the remark body goes to; tests register canned answers under it and read back
     * what was sent to it.
     */
    private static final String REMARK = "/rest/wy/sr/task/remark";

    /**
     * Canned answers and recorded requests are reached through the static Backend calls below
     * while this rule wraps each test.
     */
    @Rule public final TestRule backend = Backend.rule();

    /**
     * Saves a user whose token "t1" later shows up as tokenId in request bodies, so this must run
     * before any screen is opened.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Started as the service details popup starts it. */
    private static ServiceRemarkActivity openForService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceRemarkActivity.class);
        intent.putExtra("initFee", "50");
        intent.putExtra("serviceId", "srv-9");
        intent.putExtra("orderId", "o-1");
        // The "service" type and serviceId "srv-9" are what later appear as busiType "Service" and
        // busiId "srv-9"; initFee and orderId are passed but never asserted here.
        intent.putExtra("type", "service");
        return Robolectric.buildActivity(ServiceRemarkActivity.class, intent).setup().get();
    }

    /** Adds a small JPEG through the screen's own add-photo cell and returns it. */
    private static File pickPhoto(ServiceRemarkActivity activity) {
        String photo = PickedPhoto.jpeg("leak.jpg");
        // While nothing is picked, position 0 is the add-photo cell. The returned File lets a test
        // compare the uploaded bytes, or delete the file so the upload fails.
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, photo);
        return new File(photo);
    }

    @Test
    public void aRemarkWithAPhotoIsUploadedAndSubmitted() throws Exception {
        ServiceRemarkActivity activity = openForService();
        assertEquals("服务备注", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());
        File photo = pickPhoto(activity);
        // Two cells, the picked photo plus the add-photo cell that follows it.
        assertEquals(2, ((GridView) activity.findViewById(R.id.gv_imagelist)).getAdapter().getCount());
        // A status of 1 is the success case; the refusal test answers with 0 and expects the
        // message to be toasted.
        Backend.answer(REMARK, Backend.envelope(1, "ok", null, null));

        ((EditText) activity.findViewById(R.id.et_info)).setText(" 已联系业主 ");
        Uploads.tap(activity.findViewById(R.id.tv_submit));

        // Parses the most recent body sent to REMARK, so it reflects only the final submit.
        JsonObject body = Backend.lastJson(REMARK);
        JsonObject args = body.getAsJsonObject("simpleArgs");
        assertEquals("srv-9", args.get("busiId").getAsString());
        // The busiType is the capitalised form of the type extra: "service" gives "Service", and
        // the task test expects "Task".
        assertEquals("Service", args.get("busiType").getAsString());
        // The remark was typed as " 已联系业主 ", so the leading and trailing spaces are trimmed before
        // sending.
        assertEquals("已联系业主", args.get("msgInfo").getAsString());
        assertEquals("t1", body.get("tokenId").getAsString());
        JsonArray images = body.getAsJsonArray("imgList");
        assertEquals(1, images.size());
        // Each imgList entry is a full URL; only its path is compared with the upload request.
        String path = Uri.parse(images.get(0).getAsString()).getPath();
        assertTrue(path, path.startsWith("/upload/work/"));
        // The first request the server recorded is the photo PUT, so the upload happens before the
        // remark is sent.
        StubServer.Request put = Backend.server().requests().get(0);
        assertEquals("PUT", put.method);
        // Ties the URL in imgList to the object that was actually stored.
        assertTrue(put.path, put.path.endsWith(path));
        // The uploaded body must match the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), put.body);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // A successful remark sets RESULT_OK and finishes, so the caller can refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotSubmitted() {
        ServiceRemarkActivity activity = openForService();
        // The grid keeps the path, but there is nothing left to read, so the upload fails.
        assertTrue(pickPhoto(activity).delete());
        Backend.answer(REMARK, Backend.envelope(1, "ok", null, null));
        ((EditText) activity.findViewById(R.id.et_info)).setText("已联系业主");

        Uploads.tap(activity.findViewById(R.id.tv_submit));

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        // After a failed upload no remark is sent, the screen stays open, and the photo stays in
        // the grid.
        assertTrue(Backend.requests(REMARK).isEmpty());
        assertFalse(activity.isFinishing());
        GridView grid = (GridView) activity.findViewById(R.id.gv_imagelist);
        assertEquals(2, grid.getAdapter().getCount());
        // Long-pressing position 0 removes the broken photo, and the next submit, now without
        // photos, goes through as a single remark request.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        Uploads.tap(activity.findViewById(R.id.tv_submit));
        assertEquals(1, Backend.requests(REMARK).size());
    }

    @Test
    public void anEmptyRemarkIsNotSubmitted() {
        ServiceRemarkActivity activity = openForService();

        // No text is typed, so validation stops the submit before any request is made.
        activity.findViewById(R.id.tv_submit).performClick();
        Backend.idle();

        assertEquals("请输入备注信息", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(REMARK).isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aTaskRemarkNamesTheTask() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceRemarkActivity.class);
        intent.putExtra("taskId", "task-7");
        intent.putExtra("type", "task");
        ServiceRemarkActivity activity = Robolectric.buildActivity(ServiceRemarkActivity.class, intent).setup().get();
        assertEquals("任务备注", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());
        Backend.answer(REMARK, Backend.envelope(1, "ok", null, null));

        ((EditText) activity.findViewById(R.id.et_info)).setText("材料已领");
        Uploads.tap(activity.findViewById(R.id.tv_submit));

        JsonObject args = Backend.lastJson(REMARK).getAsJsonObject("simpleArgs");
        assertEquals("task-7", args.get("busiId").getAsString());
        assertEquals("Task", args.get("busiType").getAsString());
        // With no photo, imgList is still sent, as an empty array.
        assertEquals(0, Backend.lastJson(REMARK).getAsJsonArray("imgList").size());
    }

    @Test
    public void aLongPressRemovesAPickedPhoto() {
        ServiceRemarkActivity activity = openForService();
        pickPhoto(activity);
        GridView grid = (GridView) activity.findViewById(R.id.gv_imagelist);

        // Long-pressing the picked photo at position 0 removes it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);

        assertEquals(1, grid.getAdapter().getCount());
        // Only the fixed "000000" entry is left, not the photo's path.
        assertEquals("000000", grid.getAdapter().getItem(0));
    }

    @Test
    public void aRefusedRemarkShowsTheServerMessageAndCanBeSentAgain() {
        ServiceRemarkActivity activity = openForService();
        Backend.answer(REMARK, Backend.envelope(0, "服务单已关闭", null, null));
        ((EditText) activity.findViewById(R.id.et_info)).setText("已联系业主");

        Uploads.tap(activity.findViewById(R.id.tv_submit));
        assertEquals("服务单已关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Uploads.tap(activity.findViewById(R.id.tv_submit));
        assertEquals(2, Backend.requests(REMARK).size());
    }

    @Test
    public void anUnreachableServerShowsLoadFailed() {
        ServiceRemarkActivity activity = openForService();
        ((EditText) activity.findViewById(R.id.et_info)).setText("已联系业主");

        Uploads.tap(activity.findViewById(R.id.tv_submit));

        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
