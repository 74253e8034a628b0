/*
 * Opens the monthly energy summary with a canned reply and checks the request, the total line, the
 * per-project rows and the link to a project's detail. It also checks a month picked in the date
 * dialog and the empty case. The reply's first entry carries only the total and the others become
 * list rows, so two projects give two rows.
 */
package com.quanotra.property.count.meter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.count.meter.MeterCountDetailsActivity;
import com.quanotra.property.activity.count.meter.MeterCountMainActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.YearMonth;

/** Energy (meter) profit and loss by project for a month, as the AppWyReportMeter menu item opens it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class MeterCountMainActivityTest {
    private static final String SUMMARY = "/rest/wy/report/meter/getMeterSummaryList";
    /**
     * The first entry holds only the total of -120.5; the two after it are projects, the second
     * with all figures negative.
     */
    private static final String SUMMARY_OK = ("{'resultCode':1,'resultMsg':'ok','resultList':["
            + "{'profitAmount':'-120.5'},"
            + "{'xqId':'xq1','xqName':'阳光花园','electProfitAmount':'80','waterProfitAmount':'-30.5','profitAmount':'49.5'},"
            + "{'xqId':'xq2','xqName':'明月小区','electProfitAmount':'-100.00','waterProfitAmount':'-70.00','profitAmount':'-170.00'}]}")
            .replace('\'', '"');

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    private static MeterCountMainActivity open(String answer) {
        Backend.answer(SUMMARY, answer);
        // No extras, as the menu item starts it, so the month defaults to the current one.
        MeterCountMainActivity activity = Robolectric.buildActivity(MeterCountMainActivity.class).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Month sent as beginDate in the last summary request body.
     */
    private static String sentMonth() {
        return Backend.lastJson(SUMMARY).getAsJsonObject("simpleArgs").get("beginDate").getAsString();
    }

    @Test
    public void theFirstFigureIsTheTotalAndEachProjectShowsElectricityWaterAndProfit() {
        MeterCountMainActivity activity = open(SUMMARY_OK);

        // Both ends of the request are the current month in yyyy-MM form.
        String month = YearMonth.now().toString();
        assertEquals(month, sentMonth());
        assertEquals(month, Backend.lastJson(SUMMARY).getAsJsonObject("simpleArgs").get("endDate").getAsString());
        View root = activity.getWindow().getDecorView();
        assertEquals("能源统计", text(root, R.id.tv_title));
        assertEquals(month, text(root, R.id.tv_start_end_time));
        assertEquals("￥-120.50", text(root, R.id.tv_count_fee));
        // The read details area is hidden on this screen.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_read_details).getVisibility());
        ListView list = activity.findViewById(R.id.lv_list);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("阳光花园", text(first, R.id.tv_xq_name));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_meter).getVisibility());
        assertEquals("￥80.00", text(first, R.id.tv_electric));
        assertEquals("￥-30.50", text(first, R.id.tv_water));
        // The profit label keeps two spaces, and 49.5 is shown as 49.50.
        assertEquals("盈  亏 ￥49.50", text(first, R.id.tv_fee));

        // Position 1 is the second project, xq2, because the total entry has no row; the click
        // passes the month on as both start and end.
        shadowOf(list).performItemClick(1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeterCountDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("xq2", next.getStringExtra("xqId"));
        assertEquals("明月小区", next.getStringExtra("xqName"));
        assertEquals(month, next.getStringExtra("start_time"));
        assertEquals(month, next.getStringExtra("end_time"));
    }

    @Test
    public void aPickedMonthIsLoaded() {
        MeterCountMainActivity activity = open(SUMMARY_OK);

        activity.findViewById(R.id.ll_start_end_time).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 2 is March and the request reads 2024-03; the day is
        // dropped.
        dialog.updateDate(2024, 2, 1);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the dialog's listener runs, then Backend.idle delivers the
        // reload that listener sent.
        shadowOf(Looper.getMainLooper()).idle();
        Backend.idle();

        assertEquals("2024-03", sentMonth());
        assertEquals("2024-03", text(activity.getWindow().getDecorView(), R.id.tv_start_end_time));
    }

    @Test
    public void aTotalWithoutProjectsShowsZeroAndTheEmptyNotice() {
        Activity activity = open("{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[{\"profitAmount\":\"0\"}]}");

        // A zero total is shown as ￥0, without the two decimals the other figures get.
        assertEquals("￥0", text(activity.getWindow().getDecorView(), R.id.tv_count_fee));
        // With no project entries the list is hidden and the notice is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_list).getVisibility());
        assertEquals("暂无能源统计", text(activity.getWindow().getDecorView(), R.id.tv_no_content));
    }
}
