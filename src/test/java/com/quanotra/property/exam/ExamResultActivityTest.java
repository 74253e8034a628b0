/*
 * Robolectric tests for the score screen of a marked exam. It is opened with notifyId "n-6" and
 * score "92" and shows the score at once. Pressing btn_ok requests the marked paper for that
 * notifyId and, on success, opens ExamQuestionsActivity read-only with that paper. A reply with
 * code 0 only toasts its message, and the return button closes the screen.
 */
package com.quanotra.property.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.exam.ExamQuestionsActivity;
import com.quanotra.property.activity.exam.ExamResultActivity;
import com.quanotra.property.entity.ExamQusetion;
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

/** The score of a marked exam (the exam list and the exam rules open it with notifyId and score). */
@RunWith(RobolectricTestRunner.class)
public class ExamResultActivityTest {
    /**
     * Path of the request that fetches the marked paper with its answers.
     */
    private static final String INFO = "/rest/oa/test/getQuesAnswerInfo";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Saves a signed-in user before any activity is built.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * The score extra is shown directly, e.g. "92" becomes "92分", without a request.
     */
    private static ExamResultActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamResultActivity.class);
        intent.putExtra("notifyId", "n-6");
        intent.putExtra("score", "92");
        ExamResultActivity activity = Robolectric.buildActivity(ExamResultActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    @Test
    public void showsTheScoreAndOpensTheMarkedPaper() {
        ExamResultActivity activity = open();
        assertEquals("92分", ((TextView) activity.findViewById(R.id.tv_score)).getText().toString());
        // Written with single quotes for readability and turned into JSON by the replace;
        // resultCode 1 is the success case, and resultEntity becomes the paper passed on.
        Backend.answer(INFO, ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'score':'92','status':'3',"
                + "'infQuesList':[{'quesId':'q1','quesText':'灭火器怎么用','quesType':'singleChoice','score':'5',"
                + "'daScore':'5','optionList':[]}]}}").replace('\'', '"'));

        activity.findViewById(R.id.btn_ok).performClick();
        Backend.idle();

        // The notifyId goes to the server wrapped in simpleArgs.
        assertEquals("n-6", Backend.lastJson(INFO).getAsJsonObject("simpleArgs").get("notifyId").getAsString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamQuestionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n-6", next.getStringExtra("notifyId"));
        // isRead opens the paper in review mode, with the question text taken from the reply.
        assertTrue(next.getBooleanExtra("isRead", false));
        ExamQusetion paper = (ExamQusetion) next.getSerializableExtra("question");
        assertEquals("灭火器怎么用", paper.getInfQuesList().get(0).getQuesText());
    }

    @Test
    public void aRefusedPaperShowsTheServerMessage() {
        ExamResultActivity activity = open();
        // Code 0 in the envelope makes the screen toast its message, start nothing and stay open.
        Backend.answer(INFO, Backend.envelope(0, "试卷不存在", null, null));

        activity.findViewById(R.id.btn_ok).performClick();
        Backend.idle();

        assertEquals("试卷不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void returnCloses() {
        ExamResultActivity activity = open();

        activity.findViewById(R.id.tv_return).performClick();

        assertTrue(activity.isFinishing());
    }
}
