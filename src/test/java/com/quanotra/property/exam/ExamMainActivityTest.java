/*
 * Robolectric tests for the exam list screen. Each test saves a signed-in user, arranges what the
 * list request returns through the Backend rule and builds ExamMainActivity, then lets the request
 * finish with Backend.idle. Rows are read straight from the ListView adapter, and paging is driven
 * with pull gestures. The exams built by the helpers differ only in status and deadline, which
 * pick both the row text and what a click does. The tests check the request fields, the rows, the
 * started activity and the toasts.
 */
package com.quanotra.property.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.exam.ExamExplainActivity;
import com.quanotra.property.activity.exam.ExamMainActivity;
import com.quanotra.property.activity.exam.ExamResultActivity;
import com.quanotra.property.entity.ExamInfo;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.Pull;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The online exams (menu item AppWyExam opens it with no extras). */
@RunWith(RobolectricTestRunner.class)
public class ExamMainActivityTest {
    /**
     * Path of the list request; replies are arranged and captured requests are read under this
     * key.
     */
    private static final String LIST = "/rest/oa/test/getOaTestList";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * The list request is expected to carry tokenId "t1", so this user must be saved before any
     * activity is built.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * Deadlines are relative to the real clock, so -1 gives an exam already past its end and 3 one
     * still open; expected deadline texts are computed with this same helper.
     */
    private static Calendar daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    private static String format(Calendar c, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    /**
     * As the tests read it, status "2" is an open exam, "3" a marked one and "4" one still being
     * marked; only "3" gets score "92", which the result screen must receive.
     */
    private static ExamInfo exam(String id, String status, int endInDays) {
        ExamInfo e = new ExamInfo();
        e.setNotifyId(id);
        e.setNotifyTitle("消防知识考试" + id);
        e.setPublishDate("2024-05-01 09:00");
        e.setEndDate(format(daysFromNow(endInDays), "yyyy-MM-dd HH:mm"));
        e.setStatus(status);
        e.setScore("3".equals(status) ? "92" : "0");
        return e;
    }

    /**
     * Ten of these make a full page for the paging tests, all open with a deadline three days
     * ahead.
     */
    private static List<ExamInfo> exams(int count) {
        List<ExamInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add(exam("p" + i, "2", 3));
        return list;
    }

    /**
     * The reply is arranged before setup() because the activity asks for page 1 while it is
     * created; idle() then delivers it, so the rows exist on return.
     */
    private static ExamMainActivity open(List<ExamInfo> firstPage) {
        Backend.answerOkList(LIST, firstPage);
        ExamMainActivity activity = Robolectric.buildActivity(ExamMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExamMainActivity.class)).setup().get();
        Backend.idle();
        return activity;
    }

    /**
     * Asks the adapter for a fresh row view instead of reading a laid-out child, so any position
     * the adapter holds works, e.g. position 10 after a second page.
     */
    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_exam);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheExamsAndStartsAPendingOne() {
        ExamInfo pending = exam("n-5", "2", 3);
        ExamMainActivity activity = open(Arrays.asList(pending, exam("n-6", "3", 3), exam("n-7", "4", 3)));
        assertEquals("1", Backend.lastJson(LIST).get("page").getAsString());
        assertEquals("t1", Backend.lastJson(LIST).get("tokenId").getAsString());

        View first = row(activity, 0);
        assertEquals("消防知识考试n-5", text(first, R.id.tv_title));
        assertEquals("2024-05-01 09:00", text(first, R.id.tv_time));
        // The row drops the year: an end date stored as yyyy-MM-dd HH:mm is shown as MM-dd HH:mm
        // after the prefix.
        assertEquals("考试截止时间：" + format(daysFromNow(3), "MM-dd HH:mm"), text(first, R.id.tv_exam_time));
        assertEquals("您有一个待完成的考试", text(first, R.id.tv_status));
        assertEquals(View.GONE, first.findViewById(R.id.iv_gone_time).getVisibility());
        assertEquals("查看考试结果", text(row(activity, 1), R.id.tv_status));
        assertEquals("正在阅卷，请耐心等待", text(row(activity, 2), R.id.tv_status));
        ListView list = activity.findViewById(R.id.lv_exam);
        // All three rows must be laid out at once, not only those a scrolling window would show.
        assertEquals("every exam is laid out in the scroll view", 3, list.getChildCount());

        first.performClick();

        // A pending exam is started for a result with request code 101, and the score "0" from
        // exam() is passed on.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExamExplainActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("n-5", next.intent.getStringExtra("notifyId"));
        assertEquals("0", next.intent.getStringExtra("score"));
        assertEquals(101, next.requestCode);
    }

    @Test
    public void aMarkedExamOpensItsResultEvenAfterItsDeadline() {
        // Status "3" opens the result screen with score "92" even though its deadline passed a day
        // ago.
        ExamMainActivity activity = open(Collections.singletonList(exam("n-6", "3", -1)));

        row(activity, 0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n-6", next.getStringExtra("notifyId"));
        assertEquals("92", next.getStringExtra("score"));
    }

    @Test
    public void anExpiredExamIsShownAsSuchAndDoesNotOpen() {
        // An open exam (status "2") past its deadline shows the expired text and marker, and a
        // click only toasts.
        ExamMainActivity activity = open(Collections.singletonList(exam("n-8", "2", -1)));
        View expired = row(activity, 0);
        assertEquals("考试已过期", text(expired, R.id.tv_status));
        assertEquals(View.VISIBLE, expired.findViewById(R.id.iv_gone_time).getVisibility());

        expired.performClick();

        assertEquals("考试已过期", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anExamBeingMarkedDoesNotOpen() {
        ExamMainActivity activity = open(Collections.singletonList(exam("n-7", "4", 3)));

        row(activity, 0).performClick();

        assertEquals("正在阅卷，请耐心等待", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noExamsShowTheNote() {
        ExamMainActivity activity = open(Collections.emptyList());

        // An empty first page hides the list and shows the no-records note instead.
        assertEquals(View.GONE, activity.findViewById(R.id.lv_exam).getVisibility());
        View note = activity.findViewById(R.id.ll_no_content);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals("暂无记录", text(note, R.id.tv_no_content));
    }

    @Test
    public void aFullPageLetsTheNextPageLoadOnPullUp() {
        // Ten rows make a full page, so a pull-up asks for page 2; its one row is appended, giving
        // 10 + 1 = 11.
        ExamMainActivity activity = open(exams(10));
        Backend.answerOkList(LIST, Collections.singletonList(exam("n-20", "2", 3)));

        Pull.up(activity.findViewById(R.id.pull_refresh_scroll));

        assertEquals("2", Backend.lastJson(LIST).get("page").getAsString());
        ListView list = activity.findViewById(R.id.lv_exam);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("消防知识考试n-20", text(row(activity, 10), R.id.tv_title));

        // Page 2 held one row, fewer than ten, so this pull-up only toasts and sends no third
        // request.
        Pull.up(activity.findViewById(R.id.pull_refresh_scroll));
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Backend.requests(LIST).size());
    }

    @Test
    public void aPullDownReloadsTheFirstPage() {
        ExamMainActivity activity = open(exams(10));
        Backend.answerOkList(LIST, Collections.singletonList(exam("n-30", "2", 3)));

        // A pull-down asks for page 1 again and replaces the rows instead of appending, so 10 rows
        // become 1.
        Pull.down(activity.findViewById(R.id.pull_refresh_scroll));

        assertEquals("1", Backend.lastJson(LIST).get("page").getAsString());
        ListView list = activity.findViewById(R.id.lv_exam);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("消防知识考试n-30", text(row(activity, 0), R.id.tv_title));
    }

    @Test
    public void aFinishedExamReloadsTheList() {
        ExamMainActivity activity = open(Collections.singletonList(exam("n-5", "2", 3)));
        row(activity, 0).performClick();
        Intent explain = shadowOf(activity).getNextStartedActivity();
        // The next reply shows the same exam in status "4", so the row text proves the list was
        // reloaded.
        Backend.answerOkList(LIST, Collections.singletonList(exam("n-5", "4", 3)));

        // RESULT_OK from the explain screen makes the list load again, giving two requests in all.
        shadowOf(activity).receiveResult(explain, Activity.RESULT_OK, null);
        Backend.idle();

        assertEquals(2, Backend.requests(LIST).size());
        assertEquals("正在阅卷，请耐心等待", text(row(activity, 0), R.id.tv_status));
    }

    @Test
    public void aRefusedListShowsTheServerMessage() {
        // An envelope with code 0 carries the message expected in the toast; the activity must
        // stay open.
        Backend.answer(LIST, Backend.envelope(0, "无考试权限", null, null));
        ExamMainActivity activity = Robolectric.buildActivity(ExamMainActivity.class).setup().get();
        Backend.idle();

        assertEquals("无考试权限", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedRequestShowsLoadFailed() {
        // No reply is arranged for the list path here, and the load-failed toast is expected.
        ExamMainActivity activity = Robolectric.buildActivity(ExamMainActivity.class).setup().get();
        Backend.idle();

        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());

        Backend.answerOkList(LIST, exams(3));
        Pull.up(activity.findViewById(R.id.pull_refresh_scroll));
        // After the failed first load, a pull-up still sends page "1": the failure did not move
        // the page on.
        assertEquals("1", Backend.lastJson(LIST).get("page").getAsString());
        assertEquals(3, ((ListView) activity.findViewById(R.id.lv_exam)).getAdapter().getCount());
    }
}
