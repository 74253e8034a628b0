/*
 * Tests AssestCostActivity, which lists a room's unpaid fees grouped by fee item and totals the
 * chosen ones plus any prepayment. It then turns them into a fee order. signIn stores a user and
 * an AssestChoose row and answers the owner and arrears requests, so open can build the activity
 * with a Room and have both replies ready when it starts. The tests click check boxes, the period
 * picker or the total button, then read adapter views through group and item and the order request
 * through orderedDues. A created order opens CostOrderActivity, whose OK result closes this
 * screen.
 */
package com.quanotra.property.mobilefee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.mobilefee.AssestCostActivity;
import com.quanotra.property.activity.mobilefee.CostOrderActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.FeeOrder;
import com.quanotra.property.entity.Room;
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
import org.robolectric.shadows.ShadowToast;

/** A room's arrears and prepayment, as a room tile of MobileFeeHomeActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class AssestCostActivityTest {
    /**
     * ARREARS and OWNER are asked for as the activity starts, PREPAY after periods are picked, and
     * ORDER when the total button is pressed.
     */
    private static final String ARREARS = "/rest/wy/work/fee/getRoomArrear";
    private static final String OWNER = "/rest/wy/work/fee/getHuZhuInfo";
    private static final String PREPAY = "/rest/wy/work/fee/getPreFee";
    private static final String ORDER = "/rest/wy/work/fee/initOrder";

    /**
     * Written with single quotes and made into JSON by replacing each one with a double quote.
     * Group 0 (item 100) holds d1 at 12.05 and d2 at 20.10, and group 1 (item 200) holds d3 at
     * 150.00, so with everything chosen the total is 12.05 + 20.10 + 150.00 = 182.15.
     */
    private static final String ARREARS_OK = ("{'resultCode':1,'resultMsg':'ok','resultList':["
            + "{'itemId':'100','itemName':'电费','duelist':["
            + "{'dueId':'d1','itemId':'100','dueName':'电费','dueYm':'202401','dueTotalAmount':'12.05'},"
            + "{'dueId':'d2','itemId':'100','dueName':'电费','dueYm':'202402','dueTotalAmount':'20.10'}]},"
            + "{'itemId':'200','itemName':'物业费','duelist':["
            + "{'dueId':'d3','itemId':'200','dueName':'物业费','dueYm':'202401','dueTotalAmount':'150.00'}]}]}")
            .replace('\'', '"');

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Runs before each test; the ARREARS and OWNER answers must be in place before open builds the
     * activity.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
        AssestChoose choice = new AssestChoose();
        choice.setType("AppWyFeeReceive");
        // Both the user and this choice use xqId xq1, the value the prepay request is expected to
        // carry.
        choice.setXqId("xq1");
        choice.setBuildingId("u1");
        choice.save();
        Backend.answer(OWNER, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":"
                + "{\"custName\":\"王五\",\"mobile\":\"13800000000\"}}");
        Backend.answer(ARREARS, ARREARS_OK);
    }

    /**
     * Passes the room both as a serialized Room and as the "room_id" string, then idles so the
     * start-up requests are answered before the test reads the screen.
     */
    private static AssestCostActivity open() {
        Room room = new Room();
        room.setRoomId("r301");
        room.setRoomName("1栋301");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssestCostActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("room", room);
        intent.putExtras(bundle);
        intent.putExtra("room_id", "r301");
        AssestCostActivity activity = Robolectric.buildActivity(AssestCostActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for the view again on each call, with no view to reuse, so tests call group
     * and item anew after a click rather than keeping an old view.
     */
    private static View group(AssestCostActivity a, int i) {
        ExpandableListView list = a.findViewById(R.id.el_fee_list);
        return list.getExpandableListAdapter().getGroupView(i, true, null, list);
    }

    private static View item(AssestCostActivity a, int group, int child) {
        ExpandableListView list = a.findViewById(R.id.el_fee_list);
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** The dueIds of the order sent, per fee item: "100:d1,d2 200:d3". */
    private static String orderedDues() {
        // Walks orderValue.orderDetails, where each detail gives its entityId followed by the
        // dueIds of its fees.
        JsonArray details = Backend.lastJson(ORDER).getAsJsonObject("orderValue").getAsJsonArray("orderDetails");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < details.size(); i++) {
            JsonObject d = details.get(i).getAsJsonObject();
            // A separator goes before every entry except the first, so the string has no leading
            // or trailing space or comma.
            s.append(i == 0 ? "" : " ").append(d.get("entityId").getAsString()).append(':');
            JsonArray fees = d.getAsJsonArray("fees");
            for (int j = 0; j < fees.size(); j++) {
                s.append(j == 0 ? "" : ",").append(fees.get(j).getAsJsonObject().get("dueId").getAsString());
            }
        }
        return s.toString();
    }

    @Test
    public void showsTheArrearsAllChosenAndMakesTheOrder() {
        AssestCostActivity activity = open();

        // Arrears are asked for with the room id in simpleParam, and the owner with it under
        // simpleArgs.
        assertEquals("r301", Backend.lastJson(ARREARS).get("simpleParam").getAsString());
        assertEquals("r301", Backend.lastJson(OWNER).getAsJsonObject("simpleArgs").get("roomId").getAsString());
        assertEquals("王五", text(activity, R.id.tv_name));
        assertEquals("13800000000", text(activity, R.id.tv_mobile));
        assertEquals("1栋301", text(activity, R.id.tv_asset));
        // Group 0 sums to 12.05 + 20.10 = 32.15, and its second child reads dueYm followed by
        // dueName.
        assertEquals("32.15", ((TextView) group(activity, 0).findViewById(R.id.tv_cost_nums)).getText().toString());
        assertEquals("202402电费", ((TextView) item(activity, 0, 1).findViewById(R.id.tv_cost_name)).getText().toString());
        // All three dues start chosen, so the total is 182.15.
        assertEquals("182.15", text(activity, R.id.tv_total));

        Backend.answer(ORDER, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":{\"orderId\":\"o1\","
                + "\"payAmount\":\"182.15\",\"orderDetails\":[]}}");
        activity.findViewById(R.id.btn_total).performClick();
        Backend.idle();

        JsonObject order = Backend.lastJson(ORDER).getAsJsonObject("orderValue");
        assertEquals("r301", order.get("assetId").getAsString());
        // The order names the room as the asset, with asset type Room and business type WY.
        assertEquals("Room", order.get("assetType").getAsString());
        assertEquals("WY", order.get("busiType").getAsString());
        assertEquals("100:d1,d2 200:d3", orderedDues());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CostOrderActivity.class.getName(), next.getComponent().getClassName());
        // The order from the reply travels as a FeeOrder, and the Room now carries the owner name
        // fetched at start.
        assertEquals("o1", ((FeeOrder) next.getSerializableExtra("order_details")).getOrderId());
        assertEquals("r301", next.getStringExtra("room_id"));
        assertEquals("王五", ((Room) next.getSerializableExtra("room")).getCustName());
    }

    @Test
    public void unchoosingAnItemRecountsItsGroupAndTheTotalAndLeavesItOutOfTheOrder() {
        AssestCostActivity activity = open();

        // Unchecks d2, which is 20.10.
        item(activity, 0, 1).findViewById(R.id.cb_checked).performClick();

        assertEquals("12.05", ((TextView) group(activity, 0).findViewById(R.id.tv_cost_nums)).getText().toString());
        // Group 0 drops to 12.05, and the total drops to 12.05 + 150.00 = 162.05.
        assertEquals("162.05", text(activity, R.id.tv_total));
        // A failing reply, so the test can read the request and then see resultMsg as a toast.
        Backend.answer(ORDER, "{\"resultCode\":0,\"resultMsg\":\"订单生成失败\"}");
        activity.findViewById(R.id.btn_total).performClick();
        Backend.idle();
        // d2 is left out of the request.
        assertEquals("100:d1 200:d3", orderedDues());
        assertEquals("订单生成失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unchoosingEveryGroupLeavesNothingToCollect() {
        AssestCostActivity activity = open();

        // Each group's all-check view unchecks every due in that group.
        group(activity, 0).findViewById(R.id.iv_all_checked).performClick();
        group(activity, 1).findViewById(R.id.iv_all_checked).performClick();
        activity.findViewById(R.id.btn_total).performClick();
        Backend.idle();

        // With nothing chosen, the total reads "0.0", and pressing the button gives a toast and
        // sends no order.
        assertEquals("0.0", text(activity, R.id.tv_total));
        assertEquals("请选择缴费项", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Backend.requests(ORDER).size());
    }

    @Test
    public void prepaymentForTheChosenPeriodsJoinsTotalAndOrderUntilCancelled() {
        AssestCostActivity activity = open();
        Backend.answer(PREPAY, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":{\"dueAmount\":\"300.00\","
                + "\"dueList\":[{\"dueId\":\"p1\",\"itemId\":\"200\",\"dueTotalAmount\":\"300.00\"}]}}");

        // Opens the period picker popup.
        activity.findViewById(R.id.ll_cost_nums).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPickerView) pop.getContentView().findViewById(R.id.city)).setValue(2);
        // This click closes the picker and sends the prepay request with the chosen count.
        pop.getContentView().findViewById(R.id.item_popupwindows_cancel).performClick();
        Backend.idle();

        JsonObject args = Backend.lastJson(PREPAY).getAsJsonObject("simpleArgs");
        assertEquals("3", args.get("prepayCount").getAsString());
        assertEquals("r301", args.get("assetId").getAsString());
        assertEquals("Room", args.get("assetKind").getAsString());
        assertEquals("xq1", args.get("xqId").getAsString());
        // The prepay amount is added to the arrears: 182.15 + 300.00 = 482.15.
        assertEquals("3期", text(activity, R.id.tv_cost_periods));
        assertEquals("300.00", text(activity, R.id.tv_prepay));
        assertEquals("482.15", text(activity, R.id.tv_total));
        Backend.answer(ORDER, "{\"resultCode\":0,\"resultMsg\":\"no\"}");
        activity.findViewById(R.id.btn_total).performClick();
        Backend.idle();
        // The prepaid due p1 joins item 200's fees after d3.
        assertEquals("100:d1,d2 200:d3,p1", orderedDues());

        // While a prepayment is shown, this button reads "取消预缴"; pressing it clears the periods,
        // puts the total back to 182.15 and hides the prepayment row.
        Button cancel = activity.findViewById(R.id.btn_count);
        assertEquals("取消预缴", cancel.getText().toString());
        cancel.performClick();
        assertEquals("请选择", text(activity, R.id.tv_cost_periods));
        assertEquals("182.15", text(activity, R.id.tv_total));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_count_prepay).getVisibility());
    }

    @Test
    public void aCollectedOrderClosesTheRoomWithOk() {
        AssestCostActivity activity = open();
        // A successful order opens CostOrderActivity, and the intent that opened it is kept so a
        // result can be fed back.
        Backend.answer(ORDER, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":{\"orderId\":\"o1\"}}");
        activity.findViewById(R.id.btn_total).performClick();
        Backend.idle();
        Intent order = shadowOf(activity).getNextStartedActivity();

        // When the order screen returns RESULT_OK, the room screen sets RESULT_OK itself and
        // finishes.
        shadowOf(activity).receiveResult(order, Activity.RESULT_OK, null);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
