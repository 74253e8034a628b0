/*
 * Robolectric tests that drive ChargeActivity through its cash and scanned-code channels against
 * the Backend test rule, which records each request by path and replays the answer queued for that
 * path with Backend.answer. Each test signs in a user with token t1 and opens the activity with
 * order o1 of 123.45 plus a channel label and code. Answers are queued before the click that sends
 * the request, and Backend.idle lets the reply reach the activity. Results are read from request
 * bodies, toasts, the next started activity and the result code set before finishing.
 */
package com.quanotra.property.mobilefee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.mobilefee.ChargeActivity;
import com.quanotra.property.activity.mobilefee.ChargeResultActivity;
import com.quanotra.property.entity.OrderCost;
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

/** Taking the payment of an order, as CostOrderActivity (or the history) opens it with the chosen channel. */
@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {
    /**
     * Endpoint paths the activity posts to; Backend keys both queued answers and recorded requests
     * by these paths.
     */
    private static final String CASH = "/rest/wy/work/fee/orderCashPay";
    private static final String CHECK = "/rest/wy/work/fee/checkPay";
    private static final String CHANNELS = "/rest/wy/work/fee/getPayChannel";
    private static final String PAY = "/rest/wy/work/fee/orderPay";

    /**
     * Installs the fake server for every test; an answer must be queued through it before the
     * action that sends its request.
     */
    @Rule public final TestRule backend = Backend.rule();

    /**
     * Saves a user whose token is t1, so the activity has a signed-in user when it builds its
     * requests.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * Starts ChargeActivity with the OrderCost under "order_cost", the shown channel label under
     * "cost_type" and its server code under "cost_type_code". setup() runs the lifecycle through
     * resume, and the idle that follows flushes any work posted while starting.
     */
    private static ChargeActivity open(String label, String code) {
        OrderCost cost = new OrderCost();
        cost.setOrderId("o1");
        cost.setFeePriceAmount("123.45");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("order_cost", cost);
        intent.putExtras(bundle);
        intent.putExtra("cost_type", label);
        intent.putExtra("cost_type_code", code);
        ChargeActivity activity = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /**
     * Returns a view's displayed text; throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks, then idles, so any request the click starts is answered and its callback has run
     * before the caller asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Backend.idle();
    }

    @Test
    public void cashIsConfirmedAndTheResultScreenShowsTheAmount() {
        ChargeActivity activity = open("现金", "cash");
        assertEquals("现金收费", text(activity, R.id.id_title_center));
        assertEquals("确认现金收款金额", text(activity, R.id.tv_title));
        assertEquals("￥123.45", text(activity, R.id.tv_receive_money));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_code).getVisibility());
        // Queued before the click; resultCode 1 marks success.
        Backend.answer(CASH, "{\"resultCode\":1,\"resultMsg\":\"ok\"}");

        click(activity, R.id.btn_cash_ok);

        // The cash call wraps its fields in a simpleArgs object; recType normal means no rounding
        // was chosen.
        JsonObject args = Backend.lastJson(CASH).getAsJsonObject("simpleArgs");
        assertEquals("https", Backend.lastRequest(CASH).scheme);
        assertEquals("o1", args.get("orderId").getAsString());
        assertEquals("normal", args.get("recType").getAsString());
        assertEquals("cash", args.get("payType").getAsString());
        // On success the result screen opens with the charged amount as displayed, currency sign
        // included, and the activity sets RESULT_OK and finishes.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargeResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("￥123.45", next.getStringExtra("cost_money"));
        assertEquals("现金", next.getStringExtra("pay_method"));
        assertEquals("o1", ((OrderCost) next.getSerializableExtra("order_cost")).getOrderId());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void roundingUpOrDownChangesTheAmountTakenAndIsSentWithIt() {
        ChargeActivity activity = open("现金", "cash");

        // Example: rounding 123.45 up shows 124 while the original price stays 123.45, and the
        // cancel link names the up-rounding; cancelling restores 123.45, and rounding down then
        // shows 123.
        click(activity, R.id.tv_not_count_small_up);
        assertEquals("￥124", text(activity, R.id.tv_receive_money));
        assertEquals("￥123.45", text(activity, R.id.tv_original_price));
        assertEquals("取消向上抹零", text(activity, R.id.tv_cancel_not_count_small));
        click(activity, R.id.tv_cancel_not_count_small);
        assertEquals("￥123.45", text(activity, R.id.tv_receive_money));
        click(activity, R.id.tv_not_count_small_download);
        assertEquals("￥123", text(activity, R.id.tv_receive_money));

        // The last rounding choice decides what is sent: after rounding down, recType is down and
        // the result screen gets 123 rather than 123.45.
        Backend.answer(CASH, "{\"resultCode\":1,\"resultMsg\":\"ok\"}");
        click(activity, R.id.btn_cash_ok);
        assertEquals("down", Backend.lastJson(CASH).getAsJsonObject("simpleArgs").get("recType").getAsString());
        assertEquals("￥123", shadowOf(activity).getNextStartedActivity().getStringExtra("cost_money"));
    }

    @Test
    public void aRefusedCashPaymentStaysWithTheServerMessage() {
        ChargeActivity activity = open("现金", "cash");
        // resultCode 0 is a refusal, and its resultMsg becomes the toast text.
        Backend.answer(CASH, "{\"resultCode\":0,\"resultMsg\":\"订单已关闭\"}");

        click(activity, R.id.btn_cash_ok);

        assertEquals("订单已关闭", ShadowToast.getTextOfLatestToast());
        // After a refusal no screen opens and the activity stays open, so the payment can be tried
        // again.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aScannedPaymentIsCheckedUntilTheServerSaysPaid() {
        ChargeActivity activity = open("微信", "weixin");
        assertEquals("微信扫一扫向我支付", text(activity, R.id.tv_title));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_cash_ok).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_code).getVisibility());

        // On a scanned channel this button checks for payment. otherMsg "0" means not yet paid, so
        // the activity stays. The order id is sent as the bare simpleParam, not inside simpleArgs.
        Backend.answer(CHECK, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"otherMsg\":\"0\"}");
        click(activity, R.id.tv_selector_pay);
        assertEquals("o1", Backend.lastJson(CHECK).get("simpleParam").getAsString());
        assertEquals("暂未付款", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // otherMsg "1" means paid: the result screen opens with the channel label but no
        // cost_money, so it shows the order's own amount.
        Backend.answer(CHECK, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"otherMsg\":\"1\"}");
        click(activity, R.id.tv_selector_pay);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargeResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("微信", next.getStringExtra("pay_method"));
        assertNull(next.getStringExtra("cost_money"));
    }

    @Test
    public void switchingChannelAsksTheServerOnlyForAScannedOne() {
        ChargeActivity activity = open("现金", "cash");
        // Both answers are queued up front: first the channel list, then orderPay, which only a
        // scanned choice sends.
        Backend.answer(CHANNELS, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":{\"cash\":\"现金\",\"weixin\":\"微信\"}}");
        Backend.answer(PAY, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":{\"orderId\":\"o1\",\"feePriceAmount\":\"123.45\"}}");

        // The title's right button loads the channel list for this order and shows it as the popup
        // that pickChannel taps.
        click(activity, R.id.id_title_ringht);
        assertEquals("o1", Backend.lastJson(CHANNELS).get("simpleParam").getAsString());
        CostOrderActivityTest.pickChannel("微信");

        JsonObject args = Backend.lastJson(PAY).getAsJsonObject("simpleArgs");
        assertEquals("o1", args.get("orderId").getAsString());
        assertEquals("weixin", args.get("payType").getAsString());
        assertEquals("微信收费", text(activity, R.id.id_title_center));
        assertEquals("微信扫一扫向我支付", text(activity, R.id.tv_title));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_cash_ok).getVisibility());

        // Switching back to cash sends nothing: orderPay was requested only once, and the cash
        // layout with its confirm button returns.
        click(activity, R.id.id_title_ringht);
        CostOrderActivityTest.pickChannel("现金");
        assertEquals(1, Backend.requests(PAY).size());
        assertEquals("确认现金收款金额", text(activity, R.id.tv_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_cash_ok).getVisibility());
    }
}
