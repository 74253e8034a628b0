/*
 * Robolectric tests of ChargeResultActivity, opened as ChargeActivity opens it after a payment:
 * the order under "order_cost", the channel label under "pay_method" and, after a cash payment,
 * the charged text under "cost_money". They check the shown method and amount and where the two
 * buttons lead.
 */
package com.quanotra.property.mobilefee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.mobilefee.ChargeResultActivity;
import com.quanotra.property.activity.mobilefee.CostOrderDetailsActivity;
import com.quanotra.property.entity.OrderCost;
import com.quanotra.property.entity.User;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The payment result, as ChargeActivity opens it once the server took the payment. */
@RunWith(RobolectricTestRunner.class)
public class ChargeResultActivityTest {

    /**
     * Saves a user with token t1, so the activity starts with a signed-in user.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * cost_money is left out when money is null, as after a scanned payment.
     */
    private static ChargeResultActivity open(String method, String money) {
        OrderCost cost = new OrderCost();
        cost.setOrderId("o1");
        cost.setFeePriceAmount("123.45");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("order_cost", cost);
        intent.putExtras(bundle);
        intent.putExtra("pay_method", method);
        if (money != null) intent.putExtra("cost_money", money);
        return Robolectric.buildActivity(ChargeResultActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsWhatWasTakenAndLeadsToTheOrderDetails() {
        // The given amount is shown as is, even though it differs from the order's 123.45, so
        // rounding chosen on the charge screen carries through.
        ChargeResultActivity activity = open("现金", "￥123");
        assertEquals("现金支付", text(activity, R.id.tv_pay_method));
        assertEquals("￥123", text(activity, R.id.tv_pay_money));

        // The details link passes only the order id to CostOrderDetailsActivity, and the finish
        // button returns RESULT_OK.
        activity.findViewById(R.id.tv_read_details).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CostOrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("o1", next.getStringExtra("order_id"));

        activity.findViewById(R.id.btn_finish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScannedPaymentShowsTheOrdersAmount() {
        // Without cost_money, the amount comes from the order's feePriceAmount with the currency
        // sign added.
        ChargeResultActivity activity = open("微信", null);

        assertEquals("微信支付", text(activity, R.id.tv_pay_method));
        assertEquals("￥123.45", text(activity, R.id.tv_pay_money));
    }
}
