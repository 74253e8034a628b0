/*
 * Checks the exam introduction screen, which loads the exam by notifyId and sets what its single
 * button does from the status and the time window. With status 2 inside the window, the button
 * starts the questions; before or after the window it only shows a toast. Status 3 opens the
 * result screen and closes once that screen returns OK, status 4 asks the user to wait, and a
 * failed load hides the content. All times are built relative to now, so the window checks hold
 * whenever the tests run.
 */
package com.quanotra.property.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.exam.ExamExplainActivity;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ExamExplainActivityTest {
    private static final String INFO = "/rest/oa/test/getQuesAnswerInfo";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        // The stored user carries xqId xq1 as well as the token.
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** The time that is days away from now, as the server writes it. */
    private static String daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Uses minute precision, the same pattern as the replies; Locale.US keeps the digits in
        // ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(c.getTime());
    }

    private static String exam(String status, String start, String end) {
        // Every reply has a 60-minute test time, a score of 88 and two questions with empty option
        // lists; only the status and the window vary.
        return ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'testTime':'60','testStartDate':'" + start + "',"
                + "'testEndDate':'" + end + "','status':'" + status + "','score':'88',"
                + "'infQuesList':[{'quesId':'q1','quesText':'灭火器怎么用','quesType':'singleChoice','optionList':[]},"
                + "{'quesId':'q2','quesText':'消防通道','quesType':'judge','optionList':[]}]}}").replace('\'', '"');
    }

    /** Started as the exam list starts it. */
    private ExamExplainActivity open(String answer) {
        Backend.answer(INFO, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamExplainActivity.class);
        // The intent's score is 0 and the reply's is 88, so the result test can tell which source
        // the screen uses.
        intent.putExtra("notifyId", "n-5");
        intent.putExtra("score", "0");
        ExamExplainActivity activity = Robolectric.buildActivity(ExamExplainActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRulesAndStartsTheExam() {
        String start = daysFromNow(-1);
        String end = daysFromNow(1);
        ExamExplainActivity activity = open(exam("2", start, end));
        // The notifyId from the intent is sent in simpleArgs.
        assertEquals("n-5", Backend.lastJson(INFO).getAsJsonObject("simpleArgs").get("notifyId").getAsString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main).getVisibility());
        assertEquals("考试时间:60分钟", text(activity, R.id.tv_time));
        assertEquals("题量:2题", text(activity, R.id.tv_num));
        // substring(5) drops the four-digit year and its dash from both times, leaving month, day
        // and time.
        assertEquals("参考时间：" + start.substring(5) + "至" + end.substring(5), text(activity, R.id.tv_time1));
        assertEquals("开始答题", text(activity, R.id.btn_ok));

        activity.findViewById(R.id.btn_ok).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamQuestionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n-5", next.getStringExtra("notifyId"));
        // testTime 60 is passed on under exemTime, and the paper goes along with both of its
        // questions.
        assertEquals("60", next.getStringExtra("exemTime"));
        assertEquals(2, ((ExamQusetion) next.getSerializableExtra("question")).getInfQuesList().size());
        // The screen sets RESULT_OK and finishes as it hands over to the questions.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anExamNotYetOpenCannotBeStarted() {
        // The window starts tomorrow, so the click only shows the not-yet-started toast; nothing
        // is started and the screen stays open.
        ExamExplainActivity activity = open(exam("2", daysFromNow(1), daysFromNow(2)));

        activity.findViewById(R.id.btn_ok).performClick();

        assertEquals("考试还未开始，不允许作答", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEndedExamCannotBeStarted() {
        // The window ended yesterday, so the click gives the ended toast instead.
        ExamExplainActivity activity = open(exam("2", daysFromNow(-2), daysFromNow(-1)));

        activity.findViewById(R.id.btn_ok).performClick();

        assertEquals("考试已结束", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSubmittedExamShowsItsResultAndClosesWithIt() {
        ExamExplainActivity activity = open(exam("3", daysFromNow(-1), daysFromNow(1)));
        // Status 3 relabels the button to view the result.
        assertEquals("查看结果", text(activity, R.id.btn_ok));

        activity.findViewById(R.id.btn_ok).performClick();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("n-5", result.getStringExtra("notifyId"));
        // The score comes from the reply, 88, not from the intent's 0.
        assertEquals("88", result.getStringExtra("score"));
        // The screen stays open until the result screen answers.
        assertFalse(activity.isFinishing());

        // When OK is fed back from the result screen, the screen passes RESULT_OK on to its own
        // caller and finishes.
        shadowOf(activity).receiveResult(result, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anExamBeingMarkedAsksToWait() {
        // Status 4 relabels the button, and a click only shows the wait toast.
        ExamExplainActivity activity = open(exam("4", daysFromNow(-1), daysFromNow(1)));
        assertEquals("正在阅卷", text(activity, R.id.btn_ok));

        activity.findViewById(R.id.btn_ok).performClick();

        assertEquals("正在阅卷，请耐心等待", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLoadErrorShowsTheServerMessage() {
        // A code-0 envelope with a message and no body stands for a failed load.
        ExamExplainActivity activity = open(Backend.envelope(0, "考试不存在", null, null));

        assertEquals("考试不存在", ShadowToast.getTextOfLatestToast());
        // Both the main area and the button are hidden, so nothing can be started after a failed
        // load.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_main).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_ok).getVisibility());
    }
}
