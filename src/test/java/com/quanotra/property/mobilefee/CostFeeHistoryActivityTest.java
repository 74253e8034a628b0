/*
 * Robolectric tests of CostFeeHistoryActivity, a paged list of the signed-in user's collected
 * orders, loaded from getMyReceive with a page number and the token. Tapping a paid row opens that
 * order's details. Tapping an unpaid row loads the pay channels, shows the channel popup and,
 * after orderPay, starts ChargeActivity, whose RESULT_OK reloads the list. Answers are queued on
 * the Backend rule before the action that sends each request, and Backend.idle lets the reply
 * arrive.
 */
package com.quanotra.property.mobilefee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.mobilefee.ChargeActivity;
import com.quanotra.property.activity.mobilefee.CostFeeHistoryActivity;
import com.quanotra.property.activity.mobilefee.CostOrderDetailsActivity;
import com.quanotra.property.entity.OrderCost;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The user's collection history, as the history link of MobileFeeHomeActivity opens it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class CostFeeHistoryActivityTest {
    private static final String HISTORY = "/rest/wy/work/fee/getMyReceive";
    private static final String CHANNELS = "/rest/wy/work/fee/getPayChannel";
    private static final String PAY = "/rest/wy/work/fee/orderPay";
    /**
     * Two orders: o1 is paid, with flagPayed 2, a pay type and a collection date; o2 is unpaid,
     * with flagPayed 1. Single quotes are swapped for double quotes so the JSON stays readable in
     * Java.
     */
    private static final String TWO = ("{'resultCode':1,'resultMsg':'ok','resultList':["
            + "{'orderId':'o1','custName':'王五','roomName':'1栋301','feePriceAmount':'172.15','payType':'现金',"
            + "'recDate':'2024-05-01','flagPayed':'2'},"
            + "{'orderId':'o2','custName':'赵六','roomName':'1栋302','feePriceAmount':'80.00','flagPayed':'1'}]}")
            .replace('\'', '"');

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * The first page is queued before building, since the activity requests page 1 while starting.
     */
    private static CostFeeHistoryActivity open(String answer) {
        Backend.answer(HISTORY, answer);
        CostFeeHistoryActivity activity = Robolectric.buildActivity(CostFeeHistoryActivity.class).setup().get();
        Backend.idle();
        return activity;
    }

    /**
     * The list is the refreshable view inside the pull-to-refresh widget that is the first child
     * of order_root.
     */
    private static ListView list(Activity a) {
        ViewGroup root = a.findViewById(R.id.order_root);
        return ((PullToRefreshListView) root.getChildAt(0)).getRefreshableView();
    }

    /** The row of order i (the list has a header row first). */
    private static View row(Activity a, int i) {
        ListView list = list(a);
        // Passing no recycled view makes the adapter inflate a fresh row each time.
        return list.getAdapter().getView(i + 1, null, list);
    }

    /**
     * Builds a page of count paid orders numbered from from; for example, page(10, 3) yields o10,
     * o11 and o12.
     */
    private static String page(int from, int count) {
        StringBuilder s = new StringBuilder("{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[");
        for (int i = 0; i < count; i++) {
            s.append(i == 0 ? "" : ",").append("{\"orderId\":\"o").append(from + i).append("\",\"flagPayed\":\"2\"}");
        }
        return s.append("]}").toString();
    }

    /**
     * Item position 2 is o2, after the header and o1. The click loads channels for o2, and picking
     * the scanned channel sends orderPay, which gets the queued answer.
     */
    private static void payTheUnpaidOrderBy(Activity activity, String payAnswer) {
        Backend.answer(CHANNELS, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":{\"weixin\":\"微信\",\"cash\":\"现金\"}}");
        Backend.answer(PAY, payAnswer);
        shadowOf(list(activity)).performItemClick(2);
        Backend.idle();
        assertEquals("o2", Backend.lastJson(CHANNELS).get("simpleParam").getAsString());
        CostOrderActivityTest.pickChannel("微信");
    }

    @Test
    public void listsTheOrdersAndAPaidOneOpensItsDetails() {
        CostFeeHistoryActivity activity = open(TWO);

        // The first load asks for page 1 and sends the user's token.
        assertEquals("1", Backend.lastJson(HISTORY).get("page").getAsString());
        assertEquals("t1", Backend.lastJson(HISTORY).get("tokenId").getAsString());
        View paid = row(activity, 0);
        assertEquals("王五", ((TextView) paid.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("￥172.15", ((TextView) paid.findViewById(R.id.tv_cost_nums)).getText().toString());
        assertEquals("现金", ((TextView) paid.findViewById(R.id.tv_cost_way)).getText().toString());
        // A paid row hides the waiting-payment mark. An unpaid row shows that mark and hides the
        // paid-time row.
        assertEquals(View.GONE, paid.findViewById(R.id.tv_wait_payment).getVisibility());
        View unpaid = row(activity, 1);
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.tv_wait_payment).getVisibility());
        assertEquals(View.GONE, unpaid.findViewById(R.id.ll_pay_time).getVisibility());

        // Position 1 is o1, the paid order, so it opens the details screen directly, passing only
        // its id.
        shadowOf(list(activity)).performItemClick(1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CostOrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("o1", next.getStringExtra("order_id"));
    }

    @Test
    public void anUnpaidOrderIsPaidThroughThePickedChannelAndThePaymentIsReportedBack() {
        CostFeeHistoryActivity activity = open(TWO);

        payTheUnpaidOrderBy(activity, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":"
                + "{\"orderId\":\"o2\",\"feePriceAmount\":\"80.00\"}}");

        JsonObject args = Backend.lastJson(PAY).getAsJsonObject("simpleArgs");
        assertEquals("o2", args.get("orderId").getAsString());
        assertEquals("weixin", args.get("payType").getAsString());
        // The orderPay reply becomes the OrderCost passed to ChargeActivity, so its 80.00 is the
        // amount to be charged.
        Intent charge = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals("微信", charge.getStringExtra("cost_type"));
        assertEquals("weixin", charge.getStringExtra("cost_type_code"));
        assertEquals("80.00", ((OrderCost) charge.getSerializableExtra("order_cost")).getFeePriceAmount());

        // RESULT_OK from the charge screen reloads the history, making two history requests in
        // all. The back button then finishes with RESULT_OK.
        shadowOf(activity).receiveResult(charge, Activity.RESULT_OK, null);
        Backend.idle();
        assertEquals(2, Backend.requests(HISTORY).size());
        activity.findViewById(R.id.id_title_left).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOrderAlreadyPaidElsewhereIsOnlyReloaded() {
        CostFeeHistoryActivity activity = open(TWO);

        // otherMsg "1" on orderPay means the order is already paid: a toast shows, no charge
        // screen opens, and the list loads again.
        payTheUnpaidOrderBy(activity, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"otherMsg\":\"1\",\"resultEntity\":{}}");

        assertEquals("该订单已支付", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(2, Backend.requests(HISTORY).size());
    }

    @Test
    public void noOrdersShowsTheEmptyNotice() {
        // An empty resultList shows the empty notice instead of rows.
        CostFeeHistoryActivity activity = open("{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[]}");

        assertEquals("暂无历史订单", ((TextView) activity.findViewById(R.id.tv_no_content)).getText().toString());
    }

    @Test
    public void aFullPageLetsTheNextPageLoadAndAShortOneEndsIt() {
        // A page of 10 lets the next page load when the list end is reached; page 2 brings 3 more,
        // giving 13 rows once the header is subtracted. That short page ends paging: the next end
        // shows the no-more toast and sends nothing, leaving two requests.
        CostFeeHistoryActivity activity = open(page(0, 10));
        Backend.answer(HISTORY, page(10, 3));

        activity.onLastItemVisible();
        Backend.idle();

        assertEquals("2", Backend.lastJson(HISTORY).get("page").getAsString());
        assertEquals(13, list(activity).getAdapter().getCount() - 1);
        activity.onLastItemVisible();
        Backend.idle();
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Backend.requests(HISTORY).size());
    }
}
