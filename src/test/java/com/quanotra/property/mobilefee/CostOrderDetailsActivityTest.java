/*
 * Drives the order-details screen under Robolectric against a scripted backend. Each test stores a
 * signed-in user, sets the body the getOrderInfo path answers with, builds the activity with order
 * id "o1" and lets pending backend work finish before it reads the views. One test traces a full
 * answer into the header, the payment fields and the fee list. The other checks that a failed
 * answer toasts the server message, and that resultCode -3 broadcasts ACTION_LINKLIST and finishes
 * the screen.
 */
package com.quanotra.property.mobilefee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.mobilefee.CostOrderDetailsActivity;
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

/** One collection order, as ChargeResultActivity and the history open it with the order id. */
@RunWith(RobolectricTestRunner.class)
public class CostOrderDetailsActivityTest {
    private static final String INFO = "/rest/wy/work/fee/getOrderInfo";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        // A saved user with token "t1" exists before any activity is built, so the request the
        // screen sends during setup has a signed-in user behind it.
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    private static CostOrderDetailsActivity open(String answer) {
        // The answer is registered before buildActivity, because setup() already runs the
        // lifecycle that sends the request. Backend.idle() then lets it complete, so the views are
        // filled by the time the activity is returned.
        Backend.answer(INFO, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CostOrderDetailsActivity.class);
        intent.putExtra("order_id", "o1");
        CostOrderDetailsActivity activity = Robolectric.buildActivity(CostOrderDetailsActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOrderItsFeesAndItsPayment() {
        // Quotes are written as single quotes and swapped for double quotes, which keeps the
        // inline JSON readable. The amounts agree: 182.15 minus 10.00 gives 172.15.
        CostOrderDetailsActivity activity = open(("{'resultCode':1,'resultMsg':'ok','resultEntity':{"
                + "'baseInfo':{'orderXq':'阳光花园','orderAddress':'1栋301','orderTime':'2024-05-01 10:00'},"
                + "'payInfo':{'orderAmount':'182.15','promAmount':'10.00','payAmount':'172.15','payChannel':'现金',"
                + "'payTime':'2024-05-01 10:05'},"
                + "'feeInfo':[{'itemName':'电费','itemAmount':'12.05'},{'itemName':'物业费','itemAmount':'170.10'}]}}")
                .replace('\'', '"'));

        // The order id from the intent extra is sent as the request's simpleParam.
        assertEquals("o1", Backend.lastJson(INFO).get("simpleParam").getAsString());
        assertEquals("阳光花园", text(activity, R.id.tv_name));
        assertEquals("1栋301", text(activity, R.id.tv_asset));
        // Amounts are shown with a ￥ prefix, and the promotion is shown with a leading minus, as
        // "-￥10.00".
        assertEquals("￥182.15", text(activity, R.id.tv_total));
        assertEquals("-￥10.00", text(activity, R.id.tv_proms));
        assertEquals("￥172.15", text(activity, R.id.tv_fact_pay));
        assertEquals("现金", text(activity, R.id.tv_pay_method));
        // The order code view shows the intent's order id. The answer carries no order code of its
        // own.
        assertEquals("o1", text(activity, R.id.tv_order_code));
        assertEquals("2024-05-01 10:00", text(activity, R.id.tv_order_create_time));
        assertEquals("2024-05-01 10:05", text(activity, R.id.tv_pay_time));
        ListView fees = activity.findViewById(R.id.lv_fee_list);
        assertEquals(2, fees.getAdapter().getCount());
        // Row 1 is the second feeInfo entry, so its name and amount come from feeInfo[1]. The
        // amount picks up the same ￥ prefix as the totals.
        assertEquals("物业费", ((TextView) fees.getAdapter().getView(1, null, fees).findViewById(R.id.order_name)).getText().toString());
        assertEquals("￥170.10", ((TextView) fees.getAdapter().getView(1, null, fees).findViewById(R.id.order_money)).getText().toString());
    }

    @Test
    public void aFailureShowsTheServerMessageAndAnExpiredTokenCloses() {
        open("{\"resultCode\":0,\"resultMsg\":\"订单不存在\"}");
        // resultCode 0 is a plain failure, and its resultMsg reaches the user as a toast.
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());

        // This second activity is built in the same test. Reading broadcast index 0 only holds if
        // the earlier code-0 failure sent no broadcast, so the ACTION_LINKLIST intent comes from
        // the -3 answer.
        CostOrderDetailsActivity activity = open("{\"resultCode\":-3,\"resultMsg\":\"expired\"}");
        assertEquals("ACTION_LINKLIST", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertTrue(activity.isFinishing());
    }
}
