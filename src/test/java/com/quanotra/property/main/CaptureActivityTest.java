/*
 * Tests the QR scan screen by feeding synthetic NV21 preview frames to the shadow camera. Online,
 * a decoded code is sent to INFO with the intent's xqId. A found device opens the equipment
 * details, and an empty answer shows a toast and pauses scanning for a while. With type "local"
 * the code is matched against downloaded CheckWork rows, and the obId is returned as the result
 * with no request. The camera singleton is closed after each test so the next screen opens it
 * again.
 */
package com.quanotra.property.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quanotra.property.R;
import com.quanotra.property.activity.check.CheckInputCodeActivity;
import com.quanotra.property.activity.check.CheckeEquipmentInfoActivity;
import com.quanotra.property.activity.main.CaptureActivity;
import com.quanotra.property.entity.CheckWork;
import com.quanotra.property.entity.User;
import com.quanotra.property.entity.WorkPlanInfo;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.util.BusinessUtils;
import com.quanotra.property.zxing.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The QR scan screen: opened by the online inspection with the xqId, by the offline one also with type "local". */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private static final String INFO = "/rest/om/workPlan/getWorkPlanInfo";
    /**
     * frame() lays its bytes out for this preview size; 640x480 gives a 307200-byte Y plane.
     */
    private static final int W = 640;
    private static final int H = 480;

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    @After
    public void releaseCamera() {
        // CameraManager.get() is shared across tests, so the driver is closed here or the next
        // test would find it still open.
        CameraManager.get().closeDriver();
    }

    private static CaptureActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        intent.putExtra("xqId", "xq9");
        // A null type leaves the extra out, which is how the online inspection opens the screen.
        if (type != null) intent.putExtra("type", type);
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    /** An NV21 preview frame: the QR code of text on white in the Y plane, neutral chroma. */
    private static byte[] frame(String text) throws WriterException {
        // NV21 holds a full-size Y plane followed by interleaved V/U at quarter size: 640*480*3/2
        // = 460800 bytes.
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        // 255 in the Y plane is white. 128 in the chroma plane means no colour, so the frame is a
        // pure grey-scale image.
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        if (text != null) {
            // Asks for a 300x300 matrix. The offsets below centre it, e.g. left = (640-300)/2 =
            // 170 and top = (480-300)/2 = 90.
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            int left = (W - qr.getWidth()) / 2;
            int top = (H - qr.getHeight()) / 2;
            for (int y = 0; y < qr.getHeight(); y++) {
                for (int x = 0; x < qr.getWidth(); x++) {
                    // A dark module becomes luminance 0 at its row-major position (top + y) * W +
                    // left + x.
                    if (qr.get(x, y)) nv21[(top + y) * W + left + x] = 0;
                }
            }
        }
        return nv21;
    }

    private static void show(byte[] nv21) {
        // Delivers the frame to the preview callback the screen registered. Backend.idle() then
        // lets decoding and any request finish.
        shadowOf(CameraManager.get().getCamera()).invokePreviewCallback(nv21);
        Backend.idle();
    }

    @Test
    public void aScannedCodeLooksTheEquipmentUpAndShowsIt() throws Exception {
        Backend.answer(INFO, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":{\"obId\":\"ob7\",\"obCode\":\"P-07\"}}");
        CaptureActivity activity = open(null);

        show(frame("P-07"));

        // The request uses the intent's xqId "xq9", not the signed-in user's "xq1".
        assertEquals("xq9", Backend.lastJson(INFO).getAsJsonObject("simpleArgs").get("xqId").getAsString());
        assertEquals("P-07", Backend.lastJson(INFO).getAsJsonObject("simpleArgs").get("obCode").getAsString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckeEquipmentInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ob7", ((WorkPlanInfo) next.getSerializableExtra("equipInfo")).getResultEntity().getObId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFrameWithoutACodeSendsNothing() throws Exception {
        CaptureActivity activity = open(null);

        show(frame(null));

        assertTrue(Backend.requests(INFO).isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anUnknownCodeIsReportedAndScanningResumesAfterAPause() throws Exception {
        Backend.answer(INFO, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":null}");
        CaptureActivity activity = open(null);

        show(frame("X-1"));
        assertEquals("没有找到该设备", ShadowToast.getTextOfLatestToast());
        // A second scan right after the miss sends nothing; only after 1.5 seconds on the clock
        // does scanning resume and a second request go out.
        show(frame("X-1"));
        assertEquals(1, Backend.requests(INFO).size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        show(frame("X-1"));
        assertEquals(2, Backend.requests(INFO).size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineTheScannedCodeReturnsTheDownloadedEquipmentsId() throws Exception {
        // A downloaded device saved to the local database; offline mode looks the scanned code up
        // here.
        CheckWork work = new CheckWork();
        work.setObId("ob7");
        work.setObCode("P-07");
        work.save();
        CaptureActivity activity = open("local");

        show(frame("P-07"));

        assertTrue(Backend.requests(INFO).isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ob7", shadowOf(activity).getResultIntent().getStringExtra("obId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typingTheCodeInsteadOpensTheInputForTheSameProject() {
        CaptureActivity activity = open(null);

        activity.findViewById(R.id.ll_input_code).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckInputCodeActivity.class.getName(), next.getComponent().getClassName());
        // The manual input screen gets the same project id the scanner was opened with.
        assertEquals("xq9", next.getStringExtra("xqId"));
    }
}
