/*
 * Drives the property fee report's period choice: this month, this quarter, this year or two
 * picked months. Each is checked through the intent it starts for the detail screen and its
 * month-precise start_time and end_time.
 */
package com.quanotra.property.count.wy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.count.wy.WyChargeCountActivity;
import com.quanotra.property.activity.count.wy.WyChargeCountDatailsActivity;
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

import java.time.YearMonth;

/** The period choice of the property fee collection report, as the AppWyReportWyFeeRate menu item opens it. */
@RunWith(RobolectricTestRunner.class)
public class WyChargeCountActivityTest {

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * The title extra becomes the centre title.
     */
    private static WyChargeCountActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WyChargeCountActivity.class);
        intent.putExtra("title", "物管费收费统计");
        return Robolectric.buildActivity(WyChargeCountActivity.class, intent).setup().get();
    }

    private static Intent next(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WyChargeCountDatailsActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Only year and month matter here; the day is set to 1, and months count from 0.
     */
    private static void pick(Activity a, int field, int year, int month) {
        a.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, 1);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thisMonthOpensTheCollectionRateOfTheMonth() {
        WyChargeCountActivity activity = open();
        assertEquals("物管费收费统计", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());

        activity.findViewById(R.id.ll_month).performClick();

        Intent next = next(activity);
        assertEquals(YearMonth.now().toString(), next.getStringExtra("start_time"));
        assertEquals(YearMonth.now().toString(), next.getStringExtra("end_time"));
    }

    @Test
    public void thisQuarterAndThisYearSpanTheirMonths() {
        WyChargeCountActivity activity = open();
        YearMonth now = YearMonth.now();
        // First month of the current quarter: for August, (8 - 1) / 3 * 3 + 1 = 7, so the quarter
        // runs from July to September.
        int first = (now.getMonthValue() - 1) / 3 * 3 + 1;

        // getNextStartedActivity takes each recorded intent off the queue, so the year click below
        // is read on its own.
        activity.findViewById(R.id.ll_quarter).performClick();
        Intent quarter = next(activity);
        assertEquals(now.withMonth(first).toString(), quarter.getStringExtra("start_time"));
        assertEquals(now.withMonth(first + 2).toString(), quarter.getStringExtra("end_time"));

        activity.findViewById(R.id.ll_year).performClick();
        Intent year = next(activity);
        // The year spans January to December of the current year.
        assertEquals(now.getYear() + "-01", year.getStringExtra("start_time"));
        assertEquals(now.getYear() + "-12", year.getStringExtra("end_time"));
    }

    @Test
    public void pickedMonthsAreQueriedOnceBothAreChosen() {
        WyChargeCountActivity activity = open();

        // The prompts come in the same order as in the service period choice: start first, then
        // end.
        activity.findViewById(R.id.btn_query).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        pick(activity, R.id.ll_start_time, 2024, 0);
        activity.findViewById(R.id.btn_query).performClick();
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        pick(activity, R.id.ll_end_time, 2024, 5);
        // Month 5 is June; the end field shows 2024-06 as soon as it is picked.
        assertEquals("2024-06", ((TextView) activity.findViewById(R.id.tv_end_time)).getText().toString());

        activity.findViewById(R.id.btn_query).performClick();

        Intent next = next(activity);
        assertEquals("2024-01", next.getStringExtra("start_time"));
        assertEquals("2024-06", next.getStringExtra("end_time"));
    }
}
