/*
 * Robolectric tests of the acceptance form opened for one quality detail. `open` starts it with
 * `detailId` `d2`, and each test taps confirm through `Uploads.tap` before reading the accept
 * request. The tests check the pass and fail codes sent in `ifPass`, the remark and uploaded photo
 * URL, and what happens on success and on a refusal.
 */
package com.quanotra.property.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.quality.QualityAcceptanceCheckActivity;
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

@RunWith(RobolectricTestRunner.class)
public class QualityAcceptanceCheckActivityTest {
    /**
     * Acceptance endpoint; its body holds `tokenId`, a `simpleArgs` object and, when photos exist,
     * `imgList`.
     */
    private static final String ACCEPT = "/rest/qa/check/accept";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Only a token `t1` and project are needed; the form takes its detail from the intent.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Opened as QualityDetailsActivity opens it. */
    private static QualityAcceptanceCheckActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QualityAcceptanceCheckActivity.class);
        intent.putExtra("detailId", "d2");
        return Robolectric.buildActivity(QualityAcceptanceCheckActivity.class, intent).setup().get();
    }

    @Test
    public void aPassedAcceptanceIsSentWithItsRemarkAndPhoto() {
        // The answer is stubbed before the screen opens, ahead of the confirm tap that sends the
        // request.
        Backend.answer(ACCEPT, Backend.envelope(1, "ok", null, null));
        QualityAcceptanceCheckActivity activity = open();
        // Places one picked JPEG in grid slot 0, which is the photo expected in `imgList`.
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, PickedPhoto.jpeg("accept.jpg"));
        ((EditText) activity.findViewById(R.id.edt_remark)).setText("整改到位");

        // `Uploads.tap` is used so the photo upload and the accept request have run by the time
        // the assertions read them.
        Uploads.tap(activity.findViewById(R.id.btn_ok));

        JsonObject sent = Backend.lastJson(ACCEPT);
        JsonObject args = sent.getAsJsonObject("simpleArgs");
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("d2", args.get("detailId").getAsString());
        // `cb_pass` is left as the screen sets it, and the expected `ifPass` is `"3"`.
        assertEquals("3", args.get("ifPass").getAsString());
        assertEquals("整改到位", args.get("remark").getAsString());
        assertEquals(1, sent.getAsJsonArray("imgList").size());
        // The list holds the uploaded URL under the upload prefix, not the local file path.
        assertTrue(sent.getAsJsonArray("imgList").get(0).getAsString().startsWith("http://property.oss.example/upload/pub/"));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedAcceptanceIsSentAsNotPassed() {
        Backend.answer(ACCEPT, Backend.envelope(1, "ok", null, null));
        QualityAcceptanceCheckActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.cb_pass)).setChecked(false);

        Uploads.tap(activity.findViewById(R.id.btn_ok));

        JsonObject sent = Backend.lastJson(ACCEPT);
        assertEquals("4", sent.getAsJsonObject("simpleArgs").get("ifPass").getAsString());
        assertFalse(sent.has("imgList"));
    }

    @Test
    public void aRefusedAcceptanceShowsTheServerMessageAndStays() {
        // Result code 0 is expected to toast the server message and leave the form open.
        Backend.answer(ACCEPT, Backend.envelope(0, "已验收", null, null));
        QualityAcceptanceCheckActivity activity = open();

        Uploads.tap(activity.findViewById(R.id.btn_ok));

        assertEquals("已验收", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
