/*
 * Tests the feedback screen, started without extras after a user with token "t1" is saved. A photo
 * is picked into the grid, the type and text are filled in, and the send button is pressed. Photos
 * are uploaded first, and their URLs go with feedType, content and tokenId to FEEDBACK. A failed
 * upload stops the send and keeps the photo. Empty text is refused before any request.
 */
package com.quanotra.property.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.FeedBankActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

/** Feedback (the "me" tab opens it with no extras), with a photo. */
@RunWith(RobolectricTestRunner.class)
public class FeedBankActivityTest {

    private static final String FEEDBACK = "/rest/wy/user/feedBack";

    @Rule
    public final TestRule backend = Backend.rule();

    private FeedBankActivity activity;

    @Before
    public void setUp() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
        // Built after the user is saved, since the token sent with the feedback is read from that
        // stored user.
        activity = Robolectric.buildActivity(FeedBankActivity.class).setup().get();
    }

    @Test
    public void aProblemWithAPhotoIsUploadedAndSent() {
        GridView photos = activity.findViewById(R.id.gv_imagelist);
        PickedPhoto.pick(activity, photos, 0, PickedPhoto.jpeg("leak.jpg"));
        // With one photo picked, the grid reports two cells.
        assertEquals(2, photos.getAdapter().getCount());

        ((RadioButton) activity.findViewById(R.id.add_pro)).setChecked(true);
        ((EditText) activity.findViewById(R.id.et_feed)).setText("The lift on floor 3 is noisy");
        Backend.answerOk(FEEDBACK, Collections.emptyMap());
        Uploads.tap(activity.findViewById(R.id.btn_put));

        JsonObject sent = Backend.lastJson(FEEDBACK);
        // Checking add_pro selects the type sent as "Problem".
        assertEquals("Problem", sent.get("feedType").getAsString());
        assertEquals("The lift on floor 3 is noisy", sent.get("content").getAsString());
        assertEquals("t1", sent.get("tokenId").getAsString());
        // picUrlList is read as raw JSON text, so the check passes whatever JSON shape holds the
        // URL.
        String url = sent.get("picUrlList").toString();
        assertTrue(url, url.contains("http://property.oss.example/upload/file/"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotSent() {
        GridView photos = activity.findViewById(R.id.gv_imagelist);
        String photo = PickedPhoto.jpeg("gone.jpg");
        PickedPhoto.pick(activity, photos, 0, photo);
        // Removing the picked file makes its upload fail.
        assertTrue(new File(photo).delete());
        ((EditText) activity.findViewById(R.id.et_feed)).setText("The lift on floor 3 is noisy");
        Backend.answerOk(FEEDBACK, Collections.emptyMap());
        Uploads.tap(activity.findViewById(R.id.btn_put));

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(FEEDBACK).isEmpty());
        // The photo stays in the grid, still two cells, so the user can retry.
        assertEquals(2, photos.getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyFeedbackIsNotSent() {
        // A plain click with no text entered; the screen refuses before any upload or request.
        activity.findViewById(R.id.btn_put).performClick();

        assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(FEEDBACK).isEmpty());
    }
}
