/*
 * Checks the per-item income screen for one project or for all, over the period in its extras. It
 * sends the project id, when one is given, with beginDate and endDate to the items path. It lists
 * every returned entry, including the closing sum entry, which is coloured apart. The
 * charge-channel link passes the same project and period on to ChargeCanalActivity. Without a
 * project, the request carries no xqId, the header shows the all-projects label, and an empty
 * answer shows the empty notice.
 */
package com.quanotra.property.count.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.count.income.XqIncomeTotalActivity;
import com.quanotra.property.activity.count.wy.ChargeCanalActivity;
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

/** Income per fee item, as XqIncomeCountDatailsActivity opens it for one project or for all. */
@RunWith(RobolectricTestRunner.class)
public class XqIncomeTotalActivityTest {
    private static final String ITEMS = "/rest/wy/report/ar/getXqIncomeItem";
    /**
     * The last entry is the sum, with an empty itemName. It stays in the list as a row.
     */
    private static final String ITEMS_OK = ("{'resultCode':1,'resultMsg':'ok','resultList':["
            + "{'xqName':'阳光花园','itemName':'物业费','amount':'2000.00'},"
            + "{'xqName':'阳光花园','itemName':'电费','amount':'1000.00'},"
            + "{'xqName':'收入合计','itemName':'','amount':'3000.00'}]}").replace('\'', '"');

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    private static XqIncomeTotalActivity open(String xqId, String xqName, String answer) {
        Backend.answer(ITEMS, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XqIncomeTotalActivity.class);
        // With a null id, neither xqId nor xqName is put, as when the details link opens this
        // screen.
        if (xqId != null) {
            intent.putExtra("xqId", xqId);
            intent.putExtra("xqName", xqName);
        }
        intent.putExtra("start_time", "2024-03-01");
        intent.putExtra("end_time", "2024-03-31");
        XqIncomeTotalActivity activity = Robolectric.buildActivity(XqIncomeTotalActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static TextView rowText(Activity a, int i, int id) {
        ListView list = a.findViewById(R.id.lv_list);
        // A null convertView inflates a fresh row, and the requested text view is taken from it.
        return list.getAdapter().getView(i, null, list).findViewById(id);
    }

    @Test
    public void showsTheProjectsIncomePerItemWithTheSumRowMarked() {
        XqIncomeTotalActivity activity = open("xq1", "阳光花园", ITEMS_OK);

        JsonObject args = Backend.lastJson(ITEMS).getAsJsonObject("simpleArgs");
        assertEquals("xq1", args.get("xqId").getAsString());
        assertEquals("2024-03-01", args.get("beginDate").getAsString());
        // The header shows the xqName extra.
        assertEquals("阳光花园", ((TextView) activity.findViewById(R.id.tv_xq_name)).getText().toString());
        assertEquals("物业费", rowText(activity, 0, R.id.tv_fee_name).getText().toString());
        assertEquals("￥2000.00", rowText(activity, 0, R.id.tv_fee).getText().toString());
        // Ordinary rows use the black_de colour for the amount; the sum row uses btn_blue.
        assertEquals(activity.getResources().getColor(R.color.black_de), rowText(activity, 0, R.id.tv_fee).getCurrentTextColor());
        // The sum row's name cell shows the entry's xqName, since its itemName is empty.
        assertEquals("收入合计", rowText(activity, 2, R.id.tv_fee_name).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.btn_blue), rowText(activity, 2, R.id.tv_fee).getCurrentTextColor());

        activity.findViewById(R.id.tv_charge_canal).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargeCanalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("xq1", next.getStringExtra("xqId"));
        assertEquals("阳光花园", next.getStringExtra("xqName"));
        assertEquals("2024-03-01", next.getStringExtra("start_time"));
        // The period extras pass through unchanged.
        assertEquals("2024-03-31", next.getStringExtra("end_time"));
    }

    @Test
    public void withoutAProjectItAsksForAllProjects() {
        XqIncomeTotalActivity activity = open(null, null, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[]}");

        // The key is absent, not null or empty, when no project was given.
        assertFalse(Backend.lastJson(ITEMS).getAsJsonObject("simpleArgs").has("xqId"));
        assertEquals("全部项目", ((TextView) activity.findViewById(R.id.tv_xq_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
        // The empty notice text here differs from the project screen's.
        assertEquals("暂无收费统计", ((TextView) activity.findViewById(R.id.tv_no_content)).getText().toString());
    }
}
