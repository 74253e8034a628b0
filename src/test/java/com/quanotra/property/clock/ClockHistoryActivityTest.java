/*
 * Robolectric tests of ClockHistoryActivity that check what it shows for the answers registered
 * for its history endpoint. Each test saves a signed-in user and registers the answer before the
 * activity is built, because the load starts during setup. Backend.idle then delivers the reply
 * before any view or recorded request is read. The JSON helpers write single quotes for
 * readability and swap them for double quotes at the end. The tests cover the month asked for, the
 * count labels, the rows of irregular days and their clicks, switching to last month, and the two
 * failure toasts.
 */
package com.quanotra.property.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.clock.ClockHistoryActivity;
import com.quanotra.property.activity.clock.ClockInfomationActivity;
import com.quanotra.property.entity.ClockResult;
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
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;

/** Clock history: this or last month's counts and irregular days; a past day opens its details. */
@RunWith(RobolectricTestRunner.class)
public class ClockHistoryActivityTest {
    /**
     * Backend keys both the registered answers and the recorded requests by this path, so every
     * helper and assertion uses the same constant.
     */
    private static final String HISTORY = "/rest/wy/clock/getAttendStaffDetail";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Runs before each test so the activity finds a saved user; the token "t1" is later expected
     * as tokenId in the request body.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * attendMonthDay is the date minus its first five characters, so a yyyy-MM-dd date becomes
     * MM-dd, which the row shows before the weekday. attendId is "a-" plus the date, so the test
     * can tell which day a click passed on.
     */
    private static String day(String date, String desc) {
        return "{'attendId':'a-" + date + "','attendDate':'" + date + "','attendMonthDay':'" + date.substring(5)
                + "','attendWeekDay':'周二','classBeginTime':'09:00','classEndTime':'18:00','attendDesc':'" + desc
                + "','punchinStatus':'2','punchoutStatus':'1'}";
    }

    /**
     * The quote swap runs on the whole string, so no value passed in may contain an apostrophe;
     * with no days, attendStaffList is an empty array.
     */
    private static String history(String counts, String... days) {
        return ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'attendInfoMap':{" + counts + "},"
                + "'attendStaffList':[" + String.join(",", days) + "]}}").replace('\'', '"');
    }

    /** Started as the attendance tab's history item starts it: no extras. */
    private static ClockHistoryActivity open(String answer) {
        Backend.answer(HISTORY, answer);
        // setup() takes the activity through create, start, resume and visible, so the history
        // request is queued by the time this returns.
        ClockHistoryActivity activity = Robolectric.buildActivity(ClockHistoryActivity.class).setup().get();
        // Without idle the queued reply is not delivered, and the views would still show their
        // layout defaults.
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getView with a null convertView builds a fresh row, so a click on it reaches only listeners
     * the adapter set on the row, not the ListView's item-click listener.
     */
    private static View row(Activity a, int i) {
        ListView lv = a.findViewById(R.id.lv_missing_card_history);
        return lv.getAdapter().getView(i, null, lv);
    }

    @Test
    public void showsThisMonthsCountsAndIrregularDaysAndAPastDayOpensItsDetails() {
        // The first day lies in the past and the second in a year that stays in the future, which
        // is what the two click checks rely on.
        ClockHistoryActivity activity = open(history(
                "'YICHANG':'2','ZHENGCHANG':'18','CHIDAO':'1','QUEKA':'0','ZAOTUI':'1','QINGJIA':'0','KUANGGONG':'0'",
                day("2000-03-07", "CHIDAO,ZAOTUI"), day("2999-01-01", "QUEKA")));

        // YearMonth.toString gives yyyy-MM, so queryMonth must be the current month in that form.
        assertEquals(YearMonth.now().toString(),
                Backend.lastJson(HISTORY).getAsJsonObject("simpleArgs").get("queryMonth").getAsString());
        assertEquals("t1", Backend.lastJson(HISTORY).get("tokenId").getAsString());
        // YICHANG is shown bare, ZHENGCHANG gets the suffix "天", and CHIDAO, ZAOTUI and QUEKA get
        // "次"; QUEKA "0" appears in tv_queqin as "0次".
        assertEquals("2", text(activity, R.id.tv_unusual));
        assertEquals("18天", text(activity, R.id.tv_zhengchang));
        assertEquals("1次", text(activity, R.id.tv_chidao));
        assertEquals("1次", text(activity, R.id.tv_zaotui));
        assertEquals("0次", text(activity, R.id.tv_queqin));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_missing_card).getVisibility());
        View past = row(activity, 0);
        assertEquals("03-07(周二)", ((TextView) past.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("班次 09:00至18:00", ((TextView) past.findViewById(R.id.tv_clock_time)).getText().toString());
        // attendDesc "CHIDAO,ZAOTUI" is split on the comma, and each label is added after a space,
        // hence the leading space.
        assertEquals(" 迟到 早退", ((TextView) past.findViewById(R.id.tv_status)).getText().toString());

        row(activity, 1).performClick();
        // The future row is clicked first so that any activity it wrongly started would be the
        // next one recorded.
        assertNull("a day still to come does not open", shadowOf(activity).getNextStartedActivity());

        past.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClockInfomationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a-2000-03-07", ((ClockResult) next.getSerializableExtra("clock")).getAttendId());
    }

    @Test
    public void lastMonthIsAskedForAndItsMissingCountsStartFromZero() {
        // Only CHIDAO and KUANGGONG are given; KUANGGONG "1" shows as "1天".
        ClockHistoryActivity activity = open(history("'CHIDAO':'3','KUANGGONG':'1'", day("2000-03-07", "CHIDAO")));
        assertEquals("1天", text(activity, R.id.tv_kuanggong));
        // Registering again for the same path replaces the first answer, so the month switch
        // receives only QINGJIA.
        Backend.answer(HISTORY, history("'QINGJIA':'2'"));

        ((RadioButton) activity.findViewById(R.id.rb_last_month)).performClick();
        Backend.idle();

        // minusMonths(1) rolls January back to December of the previous year, so this holds in
        // every month.
        assertEquals(YearMonth.now().minusMonths(1).toString(),
                Backend.lastJson(HISTORY).getAsJsonObject("simpleArgs").get("queryMonth").getAsString());
        assertEquals("上月考勤", text(activity, R.id.tv_month_clock));
        assertEquals("上月异常天数", text(activity, R.id.tv_choose_month));
        // QINGJIA "2" reaches tv_qinjia as "2次". Keys missing from this month's map show zero
        // rather than keeping last load's 3 and 1.
        assertEquals("2次", text(activity, R.id.tv_qinjia));
        assertEquals("0次", text(activity, R.id.tv_chidao));
        assertEquals("0天", text(activity, R.id.tv_kuanggong));
        // An empty attendStaffList hides the list container.
        assertEquals("no irregular days, no list", View.GONE, activity.findViewById(R.id.ll_missing_card).getVisibility());

        ((RadioButton) activity.findViewById(R.id.rb_now_month)).performClick();
        Backend.idle();
        // Switching back asks for the current month again; the QINGJIA answer is still registered
        // and serves it.
        assertEquals(YearMonth.now().toString(),
                Backend.lastJson(HISTORY).getAsJsonObject("simpleArgs").get("queryMonth").getAsString());
        assertEquals("本月考勤", text(activity, R.id.tv_month_clock));
    }

    @Test
    public void aRefusedLoadShowsTheServerMessage() {
        // resultCode 0 is a refusal, and its resultMsg becomes the toast.
        open(Backend.envelope(0, "未排班", null, null));

        assertEquals("未排班", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableServerShowsLoadFailed() {
        // No answer is registered for the history path in this test, so the load fails; the
        // activity toasts and stays open.
        ClockHistoryActivity activity = Robolectric.buildActivity(ClockHistoryActivity.class).setup().get();
        Backend.idle();

        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }
}
