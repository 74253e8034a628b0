/*
 * Checks the monthly fee screen, which asks the month endpoint for one project when xqId is passed
 * and for all projects otherwise. The helper builds the activity with a January-to-March range. It
 * adds xqId and xqName only when an id is given, so the second test reaches the missing-extra
 * path. Each reply entry becomes one list row labelled with its month.
 */
package com.quanotra.property.count.wy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.count.wy.WyFeeCountActivity;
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

/** Monthly property fee figures, as WyChargeCountDatailsActivity opens it for one project or for all. */
@RunWith(RobolectricTestRunner.class)
public class WyFeeCountActivityTest {
    private static final String MONTHS = "/rest/wy/report/ar/getWyFeeRateMonth";

    /**
     * Installs the canned backend for each test.
     */
    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        // A stored user with a token lets the activity open as signed in.
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * A null xqId leaves both project extras off the intent instead of setting them to null; this
     * is how the all-projects case is reached.
     */
    private static WyFeeCountActivity open(String xqId, String xqName, String answer) {
        Backend.answer(MONTHS, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WyFeeCountActivity.class);
        intent.putExtra("start_time", "2024-01");
        intent.putExtra("end_time", "2024-03");
        if (xqId != null) {
            intent.putExtra("xqId", xqId);
            intent.putExtra("xqName", xqName);
        }
        WyFeeCountActivity activity = Robolectric.buildActivity(WyFeeCountActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachMonthsFiguresForTheProject() {
        WyFeeCountActivity activity = open("xq2", "明月小区", ("{'resultCode':1,'resultMsg':'ok','resultList':["
                + "{'month':'2024-01','rate':'85.5','recAmount':'855.00','dueAmount':'1000.00','noRecAmount':'145.00','adjAmount':'0.00'},"
                + "{'month':'2024-02','rate':'90','recAmount':'900.00','dueAmount':'1000.00','noRecAmount':'100.00','adjAmount':'5.00'}]}")
                .replace('\'', '"'));

        // The project id and the month range travel together in simpleArgs.
        JsonObject args = Backend.lastJson(MONTHS).getAsJsonObject("simpleArgs");
        assertEquals("xq2", args.get("xqId").getAsString());
        assertEquals("2024-01", args.get("beginDate").getAsString());
        assertEquals("2024-03", args.get("endDate").getAsString());
        View root = activity.getWindow().getDecorView();
        // The header shows the xqName passed in, under a fixed title.
        assertEquals("明月小区", text(root, R.id.tv_xq_name));
        assertEquals("物管费收费详情", text(root, R.id.tv_title));
        ListView list = activity.findViewById(R.id.lv_list);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The month string is appended to the fee label. Rate 85.5 keeps its decimal and follows a
        // space rather than the colon used on the per-project screen.
        assertEquals("物管费2024-01", text(first, R.id.tv_fee_type));
        assertEquals("收费率 85.5%", text(first, R.id.tv_fee_rate));
        assertEquals("已收 ￥855.00", text(first, R.id.tv_rec_amount));
        assertEquals("应收 ￥1000.00", text(first, R.id.tv_due_amount));
        assertEquals("欠收 ￥145.00", text(first, R.id.tv_no_rec_amount));
        // An adjustment of 0.00 is still shown, as ￥0.00, rather than hidden.
        assertEquals("调账 ￥0.00", text(first, R.id.tv_adj_amount));
    }

    @Test
    public void withoutAProjectItAsksForAllAndShowsTheEmptyNotice() {
        Activity activity = open(null, null, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[]}");

        // Without a project, the request leaves out the xqId key entirely instead of sending it
        // empty.
        assertFalse(Backend.lastJson(MONTHS).getAsJsonObject("simpleArgs").has("xqId"));
        View root = activity.getWindow().getDecorView();
        // The header falls back to the all-projects label, and an empty list shows the notice in
        // this screen's own wording.
        assertEquals("全部项目", text(root, R.id.tv_xq_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals("暂无物业收费", text(root, R.id.tv_no_content));
    }
}
