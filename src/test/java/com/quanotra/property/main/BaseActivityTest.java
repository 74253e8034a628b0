/*
 * Tests BaseActivity's photo path through QualityCheckInputActivity. takePhoto taps the grid's
 * last cell and writes the JPEG where the screen pointed the camera. It then delivers the camera
 * result and joins the new worker threads, so the stamped file and dataList are final. Pressing
 * the OK button uploads each photo with PUT to the stub server and records its URL in baseNetList.
 * The URLs are then sent as imgList to SUBMIT. A failed upload or no active network stops this
 * before any submit.
 */
package com.quanotra.property.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.quanotra.property.R;
import com.quanotra.property.activity.quality.QualityCheckInputActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.CameraPhoto;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import server.StubServer;

/**
 * BaseActivity's photo stamping (setImageTime) and upload (baseImgList, BaseImgThread through
 * OSSUitls, baseNetList, endUpImg), driven through a screen that uses both: the quality check input.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private static final String SUBMIT = "/rest/qa/check/submit";

    @Rule
    public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
        // Reports external storage as mounted, the state the camera and stamping flow is exercised
        // under here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opened from the quality check list for an item to check. */
    private static QualityCheckInputActivity open() {
        // The same extras the quality check list supplies for one item; detailId "D1" comes back
        // in the submit's simpleArgs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QualityCheckInputActivity.class)
                .putExtra("overall", "1").putExtra("status", "1").putExtra("itemInfo", "消防通道畅通")
                .putExtra("itemName", "消防通道").putExtra("checkDate", "2024-05-31")
                .putExtra("initScore", "10").putExtra("detailId", "D1").putExtra("itemId", "I1");
        return Robolectric.buildActivity(QualityCheckInputActivity.class, intent).setup().get();
    }

    /** What the camera wrote. */
    private byte[] shot;

    /**
     * Taps the add cell; the camera writes a black 800x600 JPEG where it was told and returns; waits
     * for the screen's stamping thread. Returns the photo's path.
     */
    private String takePhoto(QualityCheckInputActivity a) throws Exception {
        // Registers a provider under the MediaStore authority so media calls the screen makes
        // after the shot reach a provider.
        Robolectric.setupContentProvider(CameraPhoto.MediaScanner.class, MediaStore.AUTHORITY);
        GridView grid = a.findViewById(R.id.gv_imagelist);
        // Clicks the last grid position, count - 1, which starts the camera intent checked below.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // mImagePath is the file the screen asked the camera to fill. Its parent folders are
        // created first because ImageIO.write does not create them.
        File file = new File(a.mImagePath);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", file);
        shot = Files.readAllBytes(file.toPath());

        // Snapshots the live threads before the result is delivered. Afterwards, any new thread
        // with a default "Thread-N" name is taken for the stamping worker and joined, each for up
        // to 20 seconds.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().matches("Thread-\\d+")) t.join(20_000);
        }
        // Runs the main-thread posts the worker left behind, such as the grid update.
        shadowOf(Looper.getMainLooper()).idle();
        return file.getPath();
    }

    @Test
    public void takenPhotoIsStampedUploadedAndItsAddressSubmitted() throws Exception {
        QualityCheckInputActivity a = open();
        String photo = takePhoto(a);
        // After one photo, dataList holds its path followed by the entry "000000".
        assertEquals(Arrays.asList(photo, "000000"), a.dataList);
        assertFalse("stamped photo saved over the shot", Arrays.equals(shot, Files.readAllBytes(new File(photo).toPath())));

        Backend.answerOk(SUBMIT, null);
        Uploads.tap(a.findViewById(R.id.btn_ok));

        StubServer.Request put = null;
        // Keeps the last PUT the stub server saw, which is the photo upload.
        for (StubServer.Request r : Backend.server().requests()) if ("PUT".equals(r.method)) put = r;
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), put.body);
        JsonArray sent = Backend.lastJson(SUBMIT).getAsJsonArray("imgList");
        assertEquals(1, sent.size());
        String url = sent.get(0).getAsString();
        // The sent URL is the bucket host, then /upload/pub/, then 32 lowercase hex characters and
        // ".jpg"; the PUT path must end with that same suffix.
        assertTrue(url, url.matches("http://property\\.oss\\.example/upload/pub/[0-9a-f]{32}\\.jpg"));
        assertTrue(put.path, put.path.endsWith(url.substring(url.indexOf("/upload/pub/"))));
        assertEquals(Arrays.asList(url), a.baseNetList);
        assertEquals("D1", Backend.lastJson(SUBMIT).getAsJsonObject("simpleArgs").get("detailId").getAsString());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPhotoThatCannotBeUploadedStopsTheSubmission() throws Exception {
        QualityCheckInputActivity a = open();
        String photo = takePhoto(a);
        // Deleting the stamped file before submitting makes its upload fail.
        assertTrue(new File(photo).delete());

        Uploads.tap(a.findViewById(R.id.btn_ok));

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
        // The "000000" entry is still in baseImgList after the failure, and the screen stays open.
        assertTrue(a.baseImgList.contains("000000"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void withoutANetworkNothingIsUploaded() throws Exception {
        QualityCheckInputActivity a = open();
        takePhoto(a);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen report no network. Not even the PUT reaches the
        // server.
        shadowOf(cm).setActiveNetworkInfo(null);

        Uploads.tap(a.findViewById(R.id.btn_ok));

        assertEquals("当前无可用网络", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.server().requests().isEmpty());
    }
}
