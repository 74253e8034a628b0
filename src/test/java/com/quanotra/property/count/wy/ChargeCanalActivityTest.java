/*
 * Opens the pay channel screen for one project and period with a canned reply. It checks the
 * request, the header, a channel row and the colour that marks the sum row. It then checks the
 * empty and failure replies.
 */
package com.quanotra.property.count.wy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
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
import org.robolectric.shadows.ShadowToast;

/** Income per pay channel, as the channel link of XqIncomeTotalActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChargeCanalActivityTest {
    private static final String CHANNELS = "/rest/wy/report/ar/getXqIncomePaytype";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * The request goes out during setup, so its reply is registered first and delivered by idle.
     */
    private static ChargeCanalActivity open(String answer) {
        Backend.answer(CHANNELS, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeCanalActivity.class);
        intent.putExtra("xqId", "xq1");
        intent.putExtra("xqName", "阳光花园");
        intent.putExtra("start_time", "2024-03-01");
        intent.putExtra("end_time", "2024-03-31");
        ChargeCanalActivity activity = Robolectric.buildActivity(ChargeCanalActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /**
     * Builds row i fresh from the adapter, without scrolling the list, and finds the TextView with
     * the given id in it.
     */
    private static TextView rowText(Activity a, int i, int id) {
        ListView list = a.findViewById(R.id.lv_list);
        return list.getAdapter().getView(i, null, list).findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProjectsIncomePerChannelWithTheSumRowMarked() {
        // Two channels, then a last sum row, 收入合计, of 3000.00, their total.
        ChargeCanalActivity activity = open(("{'resultCode':1,'resultMsg':'ok','resultList':["
                + "{'payTypeName':'现金','amount':'1200.00'},{'payTypeName':'微信','amount':'1800.00'},"
                + "{'payTypeName':'收入合计','amount':'3000.00'}]}").replace('\'', '"'));

        JsonObject args = Backend.lastJson(CHANNELS).getAsJsonObject("simpleArgs");
        assertEquals("xq1", args.get("xqId").getAsString());
        assertEquals("2024-03-01", args.get("beginDate").getAsString());
        assertEquals("2024-03-31", args.get("endDate").getAsString());
        assertEquals("收费渠道", text(activity, R.id.tv_title));
        assertEquals("阳光花园", text(activity, R.id.tv_xq_name));
        // tv_charge_canal is hidden on this screen.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_charge_canal).getVisibility());
        assertEquals("微信", rowText(activity, 1, R.id.tv_fee_name).getText().toString());
        // The amount string is shown as given, after ￥.
        assertEquals("￥1800.00", rowText(activity, 1, R.id.tv_fee).getText().toString());
        // The sum row's name is drawn in btn_blue while ordinary rows keep black_de; getColor with
        // only an id returns the resolved colour.
        assertEquals(activity.getResources().getColor(R.color.btn_blue), rowText(activity, 2, R.id.tv_fee_name).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.black_de), rowText(activity, 0, R.id.tv_fee_name).getCurrentTextColor());
    }

    @Test
    public void noChannelsShowTheEmptyNoticeAndAFailureTheServerMessage() {
        // An empty resultList with resultCode 1 shows the notice in place of the list.
        ChargeCanalActivity activity = open("{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[]}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals("暂无收费渠道", text(activity, R.id.tv_no_content));

        // A second screen is opened in the same test, and the failure toast is the latest one
        // shown.
        open("{\"resultCode\":0,\"resultMsg\":\"统计中\"}");
        assertEquals("统计中", ShadowToast.getTextOfLatestToast());
    }
}
