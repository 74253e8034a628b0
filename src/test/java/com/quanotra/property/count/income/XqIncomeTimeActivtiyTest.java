/*
 * Checks the period chooser of the project income report. Today, this month, or a picked start and
 * end each start XqIncomeCountDatailsActivity with start_time and end_time in yyyy-MM-dd form. The
 * query button checks that both ends were picked, start first, and toasts which one is missing.
 * Only the started intents are inspected, so no Backend rule is used.
 */
package com.quanotra.property.count.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.count.income.XqIncomeCountDatailsActivity;
import com.quanotra.property.activity.count.income.XqIncomeTimeActivtiy;
import com.quanotra.property.entity.User;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The period choice of the project income report, as the AppWyReportXqIncome menu item opens it. */
@RunWith(RobolectricTestRunner.class)
public class XqIncomeTimeActivtiyTest {

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    private static XqIncomeTimeActivtiy open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XqIncomeTimeActivtiy.class);
        // The title extra is shown as the screen title, as the first test checks.
        intent.putExtra("title", "项目收入统计");
        return Robolectric.buildActivity(XqIncomeTimeActivtiy.class, intent).setup().get();
    }

    /** Opens the date picker behind this field and picks the date (month counted from 0). */
    static void pick(Activity a, int field, int year, int month, int day) {
        a.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0 here, so (2024, 2, 5) is 2024-03-05.
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the dialog's OK click before the caller reads
        // the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Fails at once if any other screen was started, then returns the intent for the extra
        // checks.
        assertEquals(XqIncomeCountDatailsActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void todayOpensTheIncomeForToday() {
        XqIncomeTimeActivtiy activity = open();
        assertEquals("项目收入统计", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());

        activity.findViewById(R.id.ll_today).performClick();

        Intent next = next(activity);
        assertEquals(LocalDate.now().toString(), next.getStringExtra("start_time"));
        // Both ends of the period are today.
        assertEquals(LocalDate.now().toString(), next.getStringExtra("end_time"));
    }

    @Test
    public void thisMonthRunsFromItsFirstToItsLastDay() {
        XqIncomeTimeActivtiy activity = open();

        activity.findViewById(R.id.ll_month).performClick();

        LocalDate now = LocalDate.now();
        Intent next = next(activity);
        assertEquals(now.withDayOfMonth(1).toString(), next.getStringExtra("start_time"));
        // The end is the month's last day by its own length; in a 30-day month that is day 30.
        assertEquals(now.withDayOfMonth(now.lengthOfMonth()).toString(), next.getStringExtra("end_time"));
    }

    @Test
    public void aPickedPeriodIsQueriedOnceBothEndsAreChosen() {
        XqIncomeTimeActivtiy activity = open();

        // Querying before any pick only warns about the start time.
        activity.findViewById(R.id.btn_query).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        pick(activity, R.id.ll_start_time, 2024, 2, 5);
        assertEquals("2024-03-05", ((TextView) activity.findViewById(R.id.tv_start_time)).getText().toString());
        activity.findViewById(R.id.btn_query).performClick();
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        // With the end still missing, no screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Month 9 is October, so the expected end is 2024-10-31.
        pick(activity, R.id.ll_end_time, 2024, 9, 31);
        activity.findViewById(R.id.btn_query).performClick();

        Intent next = next(activity);
        assertEquals("2024-03-05", next.getStringExtra("start_time"));
        assertEquals("2024-10-31", next.getStringExtra("end_time"));
    }
}
