/*
 * Exercises the vote editor, which starts with two empty option rows and can add or remove rows.
 * It checks that the title, the question and every option are filled. It then starts the vote
 * range screen for a result, passing the title, question, choice type and option texts. When the
 * range screen returns RESULT_OK, the editor finishes with result code 211, the code the notice
 * list reloads on.
 */
package com.quanotra.property.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.quanotra.property.R;
import com.quanotra.property.activity.notify.PutVoteActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Making a vote: title, question, options, single or multiple choice; then the range screen. */
@RunWith(RobolectricTestRunner.class)
public class PutVoteActivityTest {

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Started as OaNotifyMainActivity's add menu starts it: no extras. */
    private static PutVoteActivity open() {
        return Robolectric.buildActivity(PutVoteActivity.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The ListView creates child views for added or removed options only when pending layout runs.
     * The main looper is therefore idled before each lookup, or a just-added row would be missing.
     */
    private static ListView options(Activity a) {
        ShadowLooper.idleMainLooper();
        return a.findViewById(R.id.list_option);
    }

    /**
     * getChildAt indexes the laid-out rows, so i matches the option position only while all
     * options are on screen.
     */
    private static void option(Activity a, int i, String text) {
        ((EditText) options(a).getChildAt(i).findViewById(R.id.et_vote_option)).setText(text);
    }

    @Test
    public void aVoteWithAnAddedOptionGoesToTheRangeScreen() {
        PutVoteActivity activity = open();
        assertEquals("two empty options to start with", 2, options(activity).getChildCount());
        type(activity, R.id.et_vote_title, "年会地点");
        type(activity, R.id.et_vote_problem, "去哪里办年会？");
        // Each click of add_option adds one empty row, taking the count here from 2 to 3.
        activity.findViewById(R.id.add_option).performClick();
        assertEquals(3, options(activity).getChildCount());
        option(activity, 0, "酒店");
        option(activity, 1, "公司");
        option(activity, 2, "户外");
        ((RadioButton) activity.findViewById(R.id.rb_multiple)).setChecked(true);

        // Checking rb_multiple makes quesType multipleChoice; left unchecked, it is singleChoice.
        activity.findViewById(R.id.id_title_ringht).performClick();

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VotePutRangeActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("年会地点", next.intent.getStringExtra("title"));
        assertEquals("去哪里办年会？", next.intent.getStringExtra("problem"));
        assertEquals("multipleChoice", next.intent.getStringExtra("quesType"));
        // The option extra keeps the row order.
        assertEquals(Arrays.asList("酒店", "公司", "户外"), next.intent.getStringArrayListExtra("option"));

        // RESULT_OK from the range screen is turned into the editor's own result 211 before the
        // editor finishes.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertEquals("a published vote closes the screen with the reload code", 211, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRemovedOptionIsLeftOutAndSingleChoiceIsTheDefault() {
        PutVoteActivity activity = open();
        type(activity, R.id.et_vote_title, "年会地点");
        type(activity, R.id.et_vote_problem, "去哪里办年会？");
        activity.findViewById(R.id.add_option).performClick();
        option(activity, 0, "酒店");
        option(activity, 1, "公司");
        option(activity, 2, "户外");

        // Removing the middle row of three leaves the first and third texts in order, and the
        // removed text is not sent.
        options(activity).getChildAt(1).findViewById(R.id.iv_reduce).performClick();
        assertEquals(2, options(activity).getChildCount());
        activity.findViewById(R.id.id_title_ringht).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("singleChoice", next.getStringExtra("quesType"));
        assertEquals(Arrays.asList("酒店", "户外"), next.getStringArrayListExtra("option"));
    }

    @Test
    public void titleQuestionAndTwoOptionsAreRequired() {
        PutVoteActivity activity = open();

        // The checks run in the order title, question, options, and only the first missing item is
        // reported in a toast. Each step fills one more field to reach the next message.
        activity.findViewById(R.id.id_title_ringht).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_vote_title, "年会地点");
        activity.findViewById(R.id.id_title_ringht).performClick();
        assertEquals("请输入题目", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_vote_problem, "去哪里办年会？");
        // Only one of the two starting options is filled, which fails the option check, so no
        // screen is started.
        option(activity, 0, "酒店");
        activity.findViewById(R.id.id_title_ringht).performClick();
        assertEquals("请输入选项完整", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
