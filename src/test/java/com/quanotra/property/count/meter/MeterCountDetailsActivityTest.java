/*
 * Builds the meter detail screen under Robolectric with a canned backend reply, then checks the
 * request it sends and what it shows. Each test registers a reply and opens the screen for one
 * project and month. It asserts only after the reply has arrived. One test reads the total and
 * chosen rows of the two-group expandable list. The other feeds a failure and follows the help
 * link.
 */
package com.quanotra.property.count.meter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.count.meter.MeterCountDetailsActivity;
import com.quanotra.property.activity.count.meter.MeterDatailsHelpActivity;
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

/** One project's electricity and water use and money, as a row of MeterCountMainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class MeterCountDetailsActivityTest {
    /**
     * Path the detail request is posted to; the same string keys the canned reply and the lookup
     * of the last request body.
     */
    private static final String DETAIL = "/rest/wy/report/meter/getMeterDetail";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Stores a user with a token before each test, ahead of any activity build.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * The reply is registered before the build because the detail request goes out during setup,
     * and idle lets it arrive so callers get the loaded screen. Start and end carry the same
     * month.
     */
    private static MeterCountDetailsActivity open(String answer) {
        Backend.answer(DETAIL, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeterCountDetailsActivity.class);
        intent.putExtra("start_time", "2024-03");
        intent.putExtra("end_time", "2024-03");
        intent.putExtra("xqId", "xq1");
        intent.putExtra("xqName", "阳光花园");
        MeterCountDetailsActivity activity = Robolectric.buildActivity(MeterCountDetailsActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /** One kind's figures; the money ones are plain numbers, which the report shows with two decimals. */
    private static String kind(int base) {
        // kind(100) yields resident due 100.5, use 101 and received 100. kind(200) yields
        // municipal use 207, fee 200.1, loss 213 and profit 200.456, the values the water rows
        // check.
        return "{'jmDueAmount':'" + base + ".5','jmUseNumber':'" + (base + 1) + "','jmRecAmount':'" + base + "',"
                + "'shDueAmount':'1','shUseNumber':'2','shRecAmount':'3',"
                + "'szUseAmount':'" + (base + 7) + "','szFeeAmount':'" + base + ".1','ggUseAmount':'9',"
                + "'ggFeeAmount':'10','wyUseAmount':'11','wyFeeAmount':'12',"
                + "'lossAmount':'" + (base + 13) + "','profitAmount':'" + base + ".456'}";
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void groupsTheFiguresIntoElectricityAndWaterWithTheirSixLines() {
        // Single quotes are swapped for double ones at the end to make valid JSON; the summary
        // profit of -56 feeds the total line.
        MeterCountDetailsActivity activity = open(("{'resultCode':1,'resultMsg':'ok','resultEntity':{"
                + "'meterSummary':{'profitAmount':'-56'},'meterElectricity':" + kind(100)
                + ",'meterWater':" + kind(200) + "}}").replace('\'', '"'));

        // The body nests its arguments under simpleArgs, filled from the xqId and start_time
        // extras.
        JsonObject args = Backend.lastJson(DETAIL).getAsJsonObject("simpleArgs");
        assertEquals("xq1", args.get("xqId").getAsString());
        assertEquals("2024-03", args.get("beginDate").getAsString());
        View root = activity.getWindow().getDecorView();
        assertEquals("阳光花园", text(root, R.id.tv_xq_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_total).getVisibility());
        assertEquals("￥-56.00", text(root, R.id.tv_fee));
        ExpandableListView list = activity.findViewById(R.id.elv_details);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Electricity comes first, so group 1 is water, titled 水能.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("水能", text(adapter.getGroupView(1, true, null, list), R.id.tv_title));
        // Each kind has six rows; row 0 is residents, with due 100.5 shown as ￥100.50 and use 101
        // in 度.
        assertEquals(6, adapter.getChildrenCount(0));
        View residents = adapter.getChildView(0, 0, false, null, list);
        assertEquals("居民（收入）", text(residents, R.id.tv_name));
        assertEquals("应收 ￥100.50", text(residents, R.id.tv_need_fee));
        assertEquals("用量（度）101", text(residents, R.id.tv_count));
        assertEquals("实收 ￥100.00", text(residents, R.id.tv_fact_fee));
        // Row 2 of water is municipal metering, an expense row: its due fee view is hidden and its
        // fee of 200.1 shows without a label as ￥200.10.
        View city = adapter.getChildView(1, 2, false, null, list);
        assertEquals("市政计量（支出）", text(city, R.id.tv_name));
        assertEquals(View.GONE, city.findViewById(R.id.tv_need_fee).getVisibility());
        assertEquals("用量（吨）207", text(city, R.id.tv_count));
        assertEquals("￥200.10", text(city, R.id.tv_fact_fee));
        // The last row, 5, holds loss and profit and has no name: loss is 213 and profit 200.456
        // rounds to ￥200.46.
        View loss = adapter.getChildView(1, 5, true, null, list);
        assertEquals(View.GONE, loss.findViewById(R.id.tv_name).getVisibility());
        assertEquals("损耗量213", text(loss, R.id.tv_count));
        assertEquals("盈亏额￥200.46", text(loss, R.id.tv_fact_fee));
    }

    @Test
    public void theHelpLinkOpensTheHelpAndAFailureShowsTheServerMessage() {
        // resultCode 0 makes the screen toast the reply's resultMsg.
        MeterCountDetailsActivity activity = open("{\"resultCode\":0,\"resultMsg\":\"暂无抄表数据\"}");
        assertEquals("暂无抄表数据", ShadowToast.getTextOfLatestToast());

        // id_title_ringht is the help link in the title bar; the intent it starts is read back
        // from Robolectric.
        activity.findViewById(R.id.id_title_ringht).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeterDatailsHelpActivity.class.getName(), next.getComponent().getClassName());
    }
}
