/*
 * Exercises the last step of publishing a staff notice. The screen receives the notice fields and
 * any uploaded image URLs as extras, and it requests the work groups on start and lists them as
 * radio buttons. On the header's right button it sends one publish request carrying the chosen
 * group. Success finishes the screen with RESULT_OK, while a refusal keeps it open so the same
 * data can be sent again.
 */
package com.quanotra.property.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.notify.NotifyPutRangeActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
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

import java.util.ArrayList;
import java.util.Arrays;

/** The range screen of a new staff notice or receipt: pick a work group and publish. */
@RunWith(RobolectricTestRunner.class)
public class NotifyPutRangeActivityTest {
    private static final String GROUPS = "/rest/wy/work/public/getWorkGroupList";
    private static final String ADD = "/rest/wy/work/notify/addWyNotify";
    /**
     * Two groups in a fixed order: the tests rely on g1 being first and checked by default, and on
     * g2 being second.
     */
    private static final String TWO_GROUPS = ("{'resultCode':1,'resultMsg':'ok','resultList':["
            + "{'groupId':'g1','groupName':'全体员工'},{'groupId':'g2','groupName':'工程部'}]}").replace('\'', '"');

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Started with the extras AddOaNotifyActivity.nestPast puts. */
    private static NotifyPutRangeActivity open(String groups, ArrayList<String> netPaths) {
        // netPaths is optional. When it is null the extra is left out entirely, and the publish
        // request must then carry no notifyImgs key.
        Backend.answer(GROUPS, groups);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyPutRangeActivity.class);
        intent.putExtra("tokenId", "t1");
        intent.putExtra("notifyType", "Notify");
        intent.putExtra("notifyTitle", "停水通知");
        intent.putExtra("notifyText", "明天9点停水");
        intent.putExtra("isComment", "0");
        if (netPaths != null) intent.putStringArrayListExtra("netPaths", netPaths);
        NotifyPutRangeActivity activity = Robolectric.buildActivity(NotifyPutRangeActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    @Test
    public void publishesTheNoticeToTheChosenGroup() {
        NotifyPutRangeActivity activity = open(TWO_GROUPS,
                new ArrayList<>(Arrays.asList("http://property.oss.example/upload/pub/a.jpg")));
        // The group list is requested with simpleParam 1.
        assertEquals("1", Backend.lastJson(GROUPS).get("simpleParam").getAsString());
        RadioGroup groups = activity.findViewById(R.id.rg_put_range);
        assertEquals(2, groups.getChildCount());
        assertEquals("工程部", ((RadioButton) groups.getChildAt(1)).getText().toString());
        // getCheckedRadioButtonId returns a view id, so 0 means the first button is given id 0. It
        // is checked before the user touches anything.
        assertEquals("the first group is chosen", 0, groups.getCheckedRadioButtonId());
        Backend.answerOk(ADD, null);

        ((RadioButton) groups.getChildAt(1)).performClick();
        activity.findViewById(R.id.id_title_ringht).performClick();
        Backend.idle();

        JsonObject sent = Backend.lastJson(ADD);
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("Notify", sent.get("notifyType").getAsString());
        assertEquals("停水通知", sent.get("notifyTitle").getAsString());
        assertEquals("明天9点停水", sent.get("notifyText").getAsString());
        // Clicking the second button before publishing changes the sent group from g1 to g2. The
        // other fields are copied unchanged from the extras.
        assertEquals("g2", sent.get("publishGroupId").getAsString());
        assertEquals("0", sent.get("isComment").getAsString());
        // Each netPaths entry goes into the notifyImgs array, here a single URL at index 0.
        assertEquals("http://property.oss.example/upload/pub/a.jpg", sent.getAsJsonArray("notifyImgs").get(0).getAsString());
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedPublishShowsTheServerMessageAndCanBeTriedAgain() {
        NotifyPutRangeActivity activity = open(TWO_GROUPS, null);
        Backend.answer(ADD, Backend.envelope(0, "标题重复", null, null));

        activity.findViewById(R.id.id_title_ringht).performClick();
        Backend.idle();
        assertEquals("标题重复", ShadowToast.getTextOfLatestToast());
        // A code 0 reply shows the server message and keeps the screen open. With no images, the
        // request carries no notifyImgs key.
        assertTrue(!activity.isFinishing());
        assertTrue(!Backend.lastJson(ADD).has("notifyImgs"));

        activity.findViewById(R.id.id_title_ringht).performClick();
        Backend.idle();
        // A second click sends a second request, so a refusal does not leave the publish button
        // disabled.
        assertEquals(2, Backend.requests(ADD).size());
    }

    @Test
    public void aRefusedGroupListShowsTheServerMessage() {
        open(Backend.envelope(0, "无发布权限", null, null));

        // A refused group list surfaces the server message as the latest toast.
        assertEquals("无发布权限", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Overload for callers that have no uploaded images.
     */
    private static NotifyPutRangeActivity open(String groups) {
        return open(groups, null);
    }
}
