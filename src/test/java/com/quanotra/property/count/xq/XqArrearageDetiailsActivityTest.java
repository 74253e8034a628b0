/*
 * Checks the per-item arrears screen, which the yearly arrears screen opens with a bare year in
 * both start_time and end_time. The helper adds xqId and xqName only when an id is given, so one
 * test covers a single project and the other covers all projects. Each reply entry becomes a row
 * of item name and amount, and the final sum row gets its own text colour. A failed reply surfaces
 * the server's message as a toast.
 */
package com.quanotra.property.count.xq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.count.xq.XqArrearageDetiailsActivity;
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

/** Arrears per fee item, as XqArrearageMainActivity opens it for one project or for all. */
@RunWith(RobolectricTestRunner.class)
public class XqArrearageDetiailsActivityTest {
    private static final String BY_ITEM = "/rest/wy/report/ar/getWyNoRecByItem";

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

    private static XqArrearageDetiailsActivity open(String xqId, String xqName, String answer) {
        Backend.answer(BY_ITEM, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XqArrearageDetiailsActivity.class);
        // Years, not months: the same year is passed as both start and end.
        intent.putExtra("start_time", "2024");
        intent.putExtra("end_time", "2024");
        if (xqId != null) {
            intent.putExtra("xqId", xqId);
            intent.putExtra("xqName", xqName);
        }
        XqArrearageDetiailsActivity activity = Robolectric.buildActivity(XqArrearageDetiailsActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /**
     * Builds row i from the adapter with no view to reuse and returns the child with the given id,
     * so its text and colour can be checked.
     */
    private static TextView rowText(Activity a, int i, int id) {
        ListView list = a.findViewById(R.id.lv_list);
        return list.getAdapter().getView(i, null, list).findViewById(id);
    }

    @Test
    public void showsTheProjectsArrearsPerItemWithTheSumRowMarked() {
        // The last entry is the sum of the two items: 800 + 200 = 1000.
        XqArrearageDetiailsActivity activity = open("xq1", "阳光花园", ("{'resultCode':1,'resultMsg':'ok','resultList':["
                + "{'itemName':'物业费','noRecAmount':'800.00'},{'itemName':'电费','noRecAmount':'200.00'},"
                + "{'itemName':'合计','noRecAmount':'1000.00'}]}").replace('\'', '"'));

        JsonObject args = Backend.lastJson(BY_ITEM).getAsJsonObject("simpleArgs");
        assertEquals("xq1", args.get("xqId").getAsString());
        // The start year is sent twice, as year and as beginDate.
        assertEquals("2024", args.get("year").getAsString());
        assertEquals("2024", args.get("beginDate").getAsString());
        assertEquals("阳光花园", ((TextView) activity.findViewById(R.id.tv_xq_name)).getText().toString());
        assertEquals("项目欠收详情", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("物业费", rowText(activity, 0, R.id.tv_fee_name).getText().toString());
        assertEquals("￥800.00", rowText(activity, 0, R.id.tv_fee).getText().toString());
        // An ordinary row uses black_de, while the sum row at position 2 uses btn_blue, which sets
        // the total apart.
        assertEquals(activity.getResources().getColor(R.color.black_de), rowText(activity, 0, R.id.tv_fee).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.btn_blue), rowText(activity, 2, R.id.tv_fee).getCurrentTextColor());
    }

    @Test
    public void withoutAProjectItAsksForAllAndAFailureShowsTheServerMessage() {
        // Result code 0 is a failure, and its resultMsg is toasted unchanged.
        XqArrearageDetiailsActivity activity = open(null, null, "{\"resultCode\":0,\"resultMsg\":\"统计未完成\"}");

        // With no project, the request has no xqId key and the header shows the all-projects
        // label.
        assertFalse(Backend.lastJson(BY_ITEM).getAsJsonObject("simpleArgs").has("xqId"));
        assertEquals("全部项目", ((TextView) activity.findViewById(R.id.tv_xq_name)).getText().toString());
        assertEquals("统计未完成", ShadowToast.getTextOfLatestToast());
    }
}
