/*
 * Robolectric tests of CostOrderActivity, started with a FeeOrder under "order_details", the Room
 * and the room id. It lists the order's fees and offers. The total button loads the pay channels
 * into a popup, commits the order with the chosen channel, then starts ChargeActivity with the
 * committed order. pickChannel is shared with the other tests to tap a row in that popup.
 */
package com.quanotra.property.mobilefee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.mobilefee.ChargeActivity;
import com.quanotra.property.activity.mobilefee.CostOrderActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.FeeOrder;
import com.quanotra.property.entity.OrderCost;
import com.quanotra.property.entity.Room;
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

/** The collection order, as AssestCostActivity opens it once the server made the order. */
@RunWith(RobolectricTestRunner.class)
public class CostOrderActivityTest {
    private static final String CHANNELS = "/rest/wy/work/fee/getPayChannel";
    private static final String COMMIT = "/rest/wy/work/fee/commitOrder";
    /**
     * An order for room r301 with two detail groups of one fee each and two offers, pm1 and pm2.
     * Single quotes are swapped so the JSON stays readable in Java.
     */
    private static final String ORDER = ("{'orderId':'o1','assetId':'r301','assetType':'Room','orderAmount':'182.15',"
            + "'deduntionAmount':'10.00','payAmount':'172.15','orderDetails':["
            + "{'entityId':'100','fees':[{'dueId':'d1','dueAmount':'12.05','dueName':'电费'}]},"
            + "{'entityId':'200','fees':[{'dueId':'d3','dueAmount':'170.10','dueName':'物业费'}]}],"
            + "'orderProms':[{'promId':'pm1','promTitle':'满100减10'},{'promId':'pm2','promTitle':'另一项'}]}")
            .replace('\'', '"');

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Besides the t1 user, saves an AssestChoose of type AppWyFeeReceive with xqId xq1 before each
     * test.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
        AssestChoose choice = new AssestChoose();
        choice.setType("AppWyFeeReceive");
        choice.setXqId("xq1");
        choice.save();
    }

    /**
     * Passes the order under "order_details", the room, and its id r301 as extras. setup() runs
     * through resume, and idle flushes any posted work.
     */
    private static CostOrderActivity open(String orderJson) {
        Room room = new Room();
        room.setRoomName("1栋301");
        room.setCustName("王五");
        room.setMobile("13800000000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CostOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("order_details", new Gson().fromJson(orderJson, FeeOrder.class));
        intent.putExtras(bundle);
        intent.putExtra("room", room);
        intent.putExtra("room_id", "r301");
        CostOrderActivity activity = Robolectric.buildActivity(CostOrderActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the row of the pay-channel popup that shows this label. */
    static void pickChannel(String label) {
        // Takes the popup Robolectric recorded last, so call it right after the action that opened
        // the channel list; it fails if that popup is not showing.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ViewGroup rows = pop.getContentView().findViewById(R.id.ll_pay_method_list);
        // Rows without a tv_pay_method view are skipped. Clicking the matching row and idling lets
        // its commit or pay request finish before returning. If no row matches, the test fails
        // with the label in the message.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.tv_pay_method);
            if (name != null && label.equals(name.getText().toString())) {
                rows.getChildAt(i).performClick();
                Backend.idle();
                return;
            }
        }
        throw new AssertionError("no pay channel " + label);
    }

    @Test
    public void showsTheOrderAndCommitsItWithThePickedChannel() {
        CostOrderActivity activity = open(ORDER);
        View root = activity.getWindow().getDecorView();
        assertEquals("王五", text(root, R.id.tv_name));
        assertEquals("1栋301", text(root, R.id.tv_asset));
        // The header shows the pay amount 172.15 and the deduction 10.00 as given, with no
        // currency sign; fee rows do add the sign.
        assertEquals("172.15", text(root, R.id.tv_result_fee));
        assertEquals("10.00", text(root, R.id.tv_discount_fee));
        ListView fees = activity.findViewById(R.id.lv_order_list);
        // There is one fee row per detail group, and the second shows 170.10. Only one offer row
        // appears, for pm1, although the order carries two.
        assertEquals(2, fees.getAdapter().getCount());
        assertEquals("￥170.10", text(fees.getAdapter().getView(1, null, fees), R.id.order_money));
        ListView proms = activity.findViewById(R.id.lv_prom_list);
        assertEquals(1, proms.getAdapter().getCount());
        assertEquals("满100减10", text(proms.getAdapter().getView(0, null, proms), R.id.prom_name));

        Backend.answer(CHANNELS, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":{\"cash\":\"现金\",\"weixin\":\"微信\"}}");
        Backend.answer(COMMIT, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":"
                + "{\"orderId\":\"o1\",\"feePriceAmount\":\"172.15\"}}");
        activity.findViewById(R.id.btn_total).performClick();
        Backend.idle();
        pickChannel("现金");

        // The commit body sends payType beside orderValue, which carries the asset, the amounts
        // and the deduction from the order.
        JsonObject sent = Backend.lastJson(COMMIT);
        assertEquals("cash", sent.get("payType").getAsString());
        JsonObject order = sent.getAsJsonObject("orderValue");
        assertEquals("r301", order.get("assetId").getAsString());
        assertEquals("172.15", order.get("payAmount").getAsString());
        assertEquals("10.00", order.get("deduntionAmount").getAsString());
        // The first detail group is sent with two fees, though the order had one fee in each
        // group, so the groups are not sent as received.
        assertEquals(2, order.getAsJsonArray("orderDetails").get(0).getAsJsonObject().getAsJsonArray("fees").size());
        // useProms holds only pm1, the one offer shown.
        assertEquals("[\"pm1\"]", order.getAsJsonArray("useProms").toString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("现金", next.getStringExtra("cost_type"));
        assertEquals("cash", next.getStringExtra("cost_type_code"));
        assertEquals("172.15", ((OrderCost) next.getSerializableExtra("order_cost")).getFeePriceAmount());
    }

    @Test
    public void anOrderWithoutOffersHidesThemAndUsesNone() {
        // The regex empties the offers, so the offers block is hidden and useProms is sent as an
        // empty array.
        CostOrderActivity activity = open(ORDER.replaceFirst("\"orderProms\":\\[.*\\]", "\"orderProms\":[]"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_proms).getVisibility());

        Backend.answer(CHANNELS, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":{\"cash\":\"现金\"}}");
        // A refused commit shows its resultMsg as a toast.
        Backend.answer(COMMIT, "{\"resultCode\":0,\"resultMsg\":\"订单已失效\"}");
        activity.findViewById(R.id.btn_total).performClick();
        Backend.idle();
        pickChannel("现金");

        assertEquals("[]", Backend.lastJson(COMMIT).getAsJsonObject("orderValue").getAsJsonArray("useProms").toString());
        assertEquals("订单已失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidOrderClosesWithOk() {
        CostOrderActivity activity = open(ORDER);
        Backend.answer(CHANNELS, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":{\"cash\":\"现金\"}}");
        Backend.answer(COMMIT, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":{\"orderId\":\"o1\"}}");
        activity.findViewById(R.id.btn_total).performClick();
        Backend.idle();
        pickChannel("现金");
        Intent charge = shadowOf(activity).getNextStartedActivity();

        // RESULT_OK from the charge screen makes this activity finish with RESULT_OK as well.
        shadowOf(activity).receiveResult(charge, Activity.RESULT_OK, null);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
