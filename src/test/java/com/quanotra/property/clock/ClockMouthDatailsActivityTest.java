/*
 * Checks the month-details screen, which gets a ClockHistory in the "clockHistory" extra and lists
 * its days. Each test builds that history from compact JSON with day(), starts the screen through
 * open(), and reads rows straight from the list adapter with row() and text(). The first test
 * checks which days are listed, each day's status label, and that tapping a day starts
 * ClockInfomationActivity with that day as a ClockResult. The second checks the label of a
 * non-work day.
 */
package com.quanotra.property.clock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanotra.property.R;
import com.quanotra.property.activity.clock.ClockInfomationActivity;
import com.quanotra.property.activity.clock.ClockMouthDatailsActivity;
import com.quanotra.property.entity.ClockHistory;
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
import org.robolectric.RuntimeEnvironment;

/**
 * This month's clock details. Nothing in the code opens this screen; it is started with the extra
 * its code reads ("clockHistory").
 */
@RunWith(RobolectricTestRunner.class)
public class ClockMouthDatailsActivityTest {

    /**
     * The Backend rule wraps every test here as in the other screen tests, though no request of
     * this screen is checked.
     */
    @Rule public final TestRule backend = Backend.rule();

    /**
     * Stores a user with a token and project id before each test, so the screen starts as it would
     * for a signed-in user.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    private static String day(String date, String status, String type, String desc) {
        // The attendId is "a-" plus the date, so the click check can expect "a-2024-05-09". The
        // weekday is fixed for every entry.
        return "{'attendId':'a-" + date + "','attendDate':'" + date + "','attendWeekDay':'周三','attendStatus':'" + status
                + "','attendType':'" + type + "','attendDesc':'" + desc + "'}";
    }

    private static ClockMouthDatailsActivity open(String... days) {
        // The JSON is written with single quotes and replace turns each of them into the double
        // quote Gson needs, so no field value may itself contain a single quote.
        ClockHistory history = new Gson().fromJson(
                ("{'attendStaffList':[" + String.join(",", days) + "]}").replace('\'', '"'), ClockHistory.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockMouthDatailsActivity.class);
        intent.putExtra("clockHistory", history);
        // setup() runs create, start and resume, so the list is filled before any check reads it.
        return Robolectric.buildActivity(ClockMouthDatailsActivity.class, intent).setup().get();
    }

    private static View row(ClockMouthDatailsActivity a, int i) {
        ListView lv = a.findViewById(R.id.lv_clock_list);
        // A null convertView makes the adapter inflate a fresh row on every call, so each row(...)
        // call returns its own view, bound to the item at that position.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheMonthsDaysWithoutTheSummaryRowAndADayOpensItsClockDetails() {
        ClockMouthDatailsActivity activity = open(
                day("2024-05-06", "2", "1", "CHIDAO"),
                day("2024-05-07", "2", "1", "YICHANG"),
                day("2024-05-08", "1", "1", "ZHENGCHANG"),
                day("2024-05-09", "2", "1", "KUANGGONG"));

        ListView lv = activity.findViewById(R.id.lv_clock_list);
        // Four days go in and three rows come out because the YICHANG entry is dropped. Positions
        // shift with it: row 1 is 2024-05-08 and row 2 is 2024-05-09.
        assertEquals("the YICHANG row is left out", 3, lv.getAdapter().getCount());
        assertEquals("2024-05-06", text(row(activity, 0), R.id.tv_time));
        assertEquals("周三", text(row(activity, 0), R.id.tv_work));
        assertEquals("迟到", text(row(activity, 0), R.id.tv_clock_status));
        // A status "1" day shows a single space, not an empty string.
        assertEquals(" ", text(row(activity, 1), R.id.tv_clock_status));
        assertEquals("旷工", text(row(activity, 2), R.id.tv_clock_status));

        // Row 2 is the KUANGGONG day, so the started screen must carry attendId "a-2024-05-09" in
        // its "clock" extra.
        row(activity, 2).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClockInfomationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a-2024-05-09", ((ClockResult) next.getSerializableExtra("clock")).getAttendId());
    }

    @Test
    public void onlyWorkDaysGetAnIrregularLabel() {
        // This entry differs from the first test's irregular days only by attendType "2" instead
        // of "1". That is enough to make the label empty, not even the single space of a regular
        // day.
        ClockMouthDatailsActivity activity = open(day("2024-05-11", "2", "2", "QUEKA"));

        assertEquals("", text(row(activity, 0), R.id.tv_clock_status));
    }
}
