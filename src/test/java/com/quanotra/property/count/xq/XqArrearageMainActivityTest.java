/*
 * Checks the yearly arrears-by-project screen, which opens on the current year and sends it as
 * both beginDate and endDate. It lists the projects under a header total. The reply's first entry
 * has no project id and feeds that total; the later entries become rows, so list position 1 is the
 * second project. A year picker in a popup reloads the figures, and the chosen year is passed on
 * to the per-item details screen.
 */
package com.quanotra.property.count.xq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.count.xq.XqArrearageDetiailsActivity;
import com.quanotra.property.activity.count.xq.XqArrearageMainActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.popupselect.NumberPickerView;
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

import java.time.Year;

/** Arrears by project for a year, as the AppWyReportNoRecByYear menu item opens it (title). */
@RunWith(RobolectricTestRunner.class)
public class XqArrearageMainActivityTest {
    private static final String BY_YEAR = "/rest/wy/report/ar/getWyNoRecByYear";
    /**
     * Computed once from the system clock when the class loads, matching the year the activity
     * picks by default.
     */
    private static final String THIS_YEAR = String.valueOf(Year.now().getValue());
    /**
     * The id-less first entry is the total: 1500 is expected as ￥1500.00. The two project entries
     * become the two rows.
     */
    private static final String BY_YEAR_OK = ("{'resultCode':1,'resultMsg':'ok','resultList':["
            + "{'noRecAmount':'1500'},"
            + "{'xqId':'xq1','xqName':'阳光花园','noRecAmount':'1000','rate':'92'},"
            + "{'xqId':'xq2','xqName':'明月小区','noRecAmount':'500.00','rate':'95'}]}").replace('\'', '"');

    /**
     * Installs the canned backend for each test.
     */
    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        // A stored user with token t1 lets the activity open as signed in.
        BusinessUtils.saveUserInfo(u);
    }

    private static XqArrearageMainActivity open(String answer) {
        Backend.answer(BY_YEAR, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XqArrearageMainActivity.class);
        // The title extra matches what the opening menu item passes.
        intent.putExtra("title", "项目欠收分析");
        XqArrearageMainActivity activity = Robolectric.buildActivity(XqArrearageMainActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads the year last sent on the by-year endpoint from beginDate; endDate carries the same
     * value.
     */
    private static String sentYear() {
        return Backend.lastJson(BY_YEAR).getAsJsonObject("simpleArgs").get("beginDate").getAsString();
    }

    @Test
    public void theFirstFigureIsTheTotalArrearsAndTheProjectsFollow() {
        XqArrearageMainActivity activity = open(BY_YEAR_OK);

        assertEquals(THIS_YEAR, sentYear());
        assertEquals(THIS_YEAR, Backend.lastJson(BY_YEAR).getAsJsonObject("simpleArgs").get("endDate").getAsString());
        View root = activity.getWindow().getDecorView();
        // The header shows the year followed by 年, not a range.
        assertEquals(THIS_YEAR + "年", text(root, R.id.tv_start_end_time));
        assertEquals("￥1500.00", text(root, R.id.tv_count_fee));
        ListView list = activity.findViewById(R.id.lv_list);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("阳光花园", text(first, R.id.tv_xq_name));
        assertEquals("收费率：92%", text(first, R.id.tv_rate));
        assertEquals("欠收 ￥1000.00", text(first, R.id.tv_fee));

        // Position 1 opens the details for xq2, with the year passed as both start_time and
        // end_time.
        shadowOf(list).performItemClick(1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XqArrearageDetiailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("xq2", next.getStringExtra("xqId"));
        assertEquals("明月小区", next.getStringExtra("xqName"));
        assertEquals(THIS_YEAR, next.getStringExtra("start_time"));
        assertEquals(THIS_YEAR, next.getStringExtra("end_time"));
    }

    @Test
    public void anotherYearIsLoadedAndPassedOnToTheDetails() {
        XqArrearageMainActivity activity = open(BY_YEAR_OK);
        // The expected year is one below the current year.
        String lastYear = String.valueOf(Year.now().getValue() - 1);

        activity.findViewById(R.id.ll_start_end_time).performClick();
        // Clicking the time row opens a popup, which Robolectric records as the latest popup
        // window.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPickerView) pop.getContentView().findViewById(R.id.city)).setValue(1);
        // The previous line sets value 1 on the NumberPickerView with id city. Clicking
        // item_popupwindows_cancel then applies that value, and after Backend.idle the reloaded
        // request and the header both carry the previous year.
        pop.getContentView().findViewById(R.id.item_popupwindows_cancel).performClick();
        Backend.idle();

        assertEquals(lastYear, sentYear());
        assertEquals(lastYear + "年", text(activity.getWindow().getDecorView(), R.id.tv_start_end_time));
        // The details link forwards the chosen year rather than the current one, and no xqId, so
        // all projects are covered.
        activity.findViewById(R.id.ll_read_details).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XqArrearageDetiailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(lastYear, next.getStringExtra("end_time"));
        assertFalse(next.hasExtra("xqId"));
    }

    @Test
    public void noFiguresShowZeroAndTheEmptyNotice() {
        Activity activity = open("{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[]}");

        // With no total entry, the header shows ￥0 without decimals, unlike the ￥1500.00 produced
        // from a reply.
        assertEquals("￥0", text(activity.getWindow().getDecorView(), R.id.tv_count_fee));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
        // When the notice shows, the list is hidden rather than left empty.
        assertEquals(View.GONE, activity.findViewById(R.id.lv_list).getVisibility());
    }
}
