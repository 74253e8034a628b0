/*
 * Checks VotePutRangeActivity, the last step of creating a vote. On start it loads the work groups
 * and shows one radio button per group. The title-bar button sends the vote to the add-notice
 * path, together with the question data passed in the intent. Each test registers the groups reply
 * before the screen is built and, where needed, the publish reply before the tap. They then
 * inspect the sent body, the toast and whether the screen finished.
 */
package com.quanotra.property.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanotra.property.R;
import com.quanotra.property.activity.notify.VotePutRangeActivity;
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

/** The range screen of a new vote: pick a work group and publish the vote. */
@RunWith(RobolectricTestRunner.class)
public class VotePutRangeActivityTest {
    /**
     * Paths for loading work groups and for publishing; TWO_GROUPS is a successful group reply
     * with g1 first and g2 second.
     */
    private static final String GROUPS = "/rest/wy/work/public/getWorkGroupList";
    private static final String ADD = "/rest/wy/work/notify/addWyNotify";
    private static final String TWO_GROUPS = ("{'resultCode':1,'resultMsg':'ok','resultList':["
            + "{'groupId':'g1','groupName':'全体员工'},{'groupId':'g2','groupName':'工程部'}]}").replace('\'', '"');

    /**
     * Sets up the stub backend around every test, so a path with no registered reply gets none.
     */
    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Started with the extras PutVoteActivity puts. */
    private static VotePutRangeActivity open(String groups) {
        // The groups reply must be registered before setup(), as building the screen requests the
        // group list.
        Backend.answer(GROUPS, groups);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VotePutRangeActivity.class);
        intent.putExtra("title", "年会地点");
        intent.putExtra("problem", "去哪里办年会？");
        intent.putExtra("quesType", "singleChoice");
        // The options list keeps order, so "公司" is option index 1 in the sent question.
        intent.putStringArrayListExtra("option", new ArrayList<>(Arrays.asList("酒店", "公司")));
        VotePutRangeActivity activity = Robolectric.buildActivity(VotePutRangeActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /** notifyQues is sent as a JSON array, either inline or as its text. */
    private static JsonArray questions(JsonObject sent) {
        // Accepts notifyQues whether it is sent as a JSON array or as a string holding one.
        if (sent.get("notifyQues").isJsonArray()) return sent.getAsJsonArray("notifyQues");
        return JsonParser.parseString(sent.get("notifyQues").getAsString()).getAsJsonArray();
    }

    @Test
    public void publishesTheVoteQuestionToTheChosenGroup() {
        VotePutRangeActivity activity = open(TWO_GROUPS);
        RadioGroup groups = activity.findViewById(R.id.rg_put_range);
        // One radio button per returned group, in reply order.
        assertEquals(2, groups.getChildCount());
        // Registers a successful publish reply.
        Backend.answerOk(ADD, null);

        ((RadioButton) groups.getChildAt(1)).performClick();
        activity.findViewById(R.id.id_title_ringht).performClick();
        Backend.idle();

        JsonObject sent = Backend.lastJson(ADD);
        assertEquals("t1", sent.get("tokenId").getAsString());
        // The body carries the type "Vote", the title, the chosen groupId and the question built
        // from the intent's problem, quesType and options.
        assertEquals("Vote", sent.get("notifyType").getAsString());
        assertEquals("年会地点", sent.get("notifyTitle").getAsString());
        assertEquals("g2", sent.get("publishGroupId").getAsString());
        JsonObject question = questions(sent).get(0).getAsJsonObject();
        assertEquals("singleChoice", question.get("quesType").getAsString());
        assertEquals("去哪里办年会？", question.get("quesText").getAsString());
        assertEquals("公司", question.getAsJsonArray("quesOptions").get(1).getAsString());
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
        // A successful publish shows a toast, sets RESULT_OK and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFirstGroupIsTakenWhenNoneIsTapped() {
        VotePutRangeActivity activity = open(TWO_GROUPS);
        Backend.answerOk(ADD, null);

        // With no button tapped, publishing uses the first group, g1.
        activity.findViewById(R.id.id_title_ringht).performClick();
        Backend.idle();

        assertEquals("g1", Backend.lastJson(ADD).get("publishGroupId").getAsString());
    }

    @Test
    public void withoutAnyGroupNothingIsPublished() {
        // An empty resultList leaves no group to publish to, so no add request is sent.
        VotePutRangeActivity activity = open(Backend.envelope(1, "ok", "resultList", new ArrayList<>()));

        activity.findViewById(R.id.id_title_ringht).performClick();
        Backend.idle();

        assertTrue(Backend.requests(ADD).isEmpty());
    }

    @Test
    public void aRefusedPublishShowsTheServerMessageAndStays() {
        VotePutRangeActivity activity = open(TWO_GROUPS);
        // resultCode 0 shows the server's resultMsg and leaves the screen open.
        Backend.answer(ADD, Backend.envelope(0, "投票已存在", null, null));

        activity.findViewById(R.id.id_title_ringht).performClick();
        Backend.idle();

        assertEquals("投票已存在", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aFailedRequestSaysSo() {
        VotePutRangeActivity activity = open(TWO_GROUPS);

        // No publish reply is registered here, so the request does not succeed and the generic
        // "请求失败" toast is shown.
        activity.findViewById(R.id.id_title_ringht).performClick();
        Backend.idle();

        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }
}
