/*
 * Exercises the message-exchange screen of a service order. On open, the screen loads that order's
 * messages into a list; new messages are posted to a feedback endpoint. The open helper registers
 * the canned list reply before launch, so the first load has an answer, and waits for the backend
 * after setup. Tests cover the list request body, row texts, colours chosen by sender type, the
 * send flow with its empty-input check, refusals, an unreachable server, and the call action
 * driven by the telephone extra.
 */
package com.quanotra.property.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.service.ServiceExchangeActivity;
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

@RunWith(RobolectricTestRunner.class)
public class ServiceExchangeActivityTest {
    private static final String LIST = "/rest/wy/pub/getMsgList";
    private static final String SEND = "/rest/wy/pub/msgFeedback";
    /**
     * Canned list reply with two messages, the first from a Cust sender and the second from a
     * Staff sender. Swapping single quotes for double quotes turns the literal into valid JSON.
     */
    private static final String MESSAGES = ("{'resultCode':1,'resultMsg':'ok','resultList':["
            + "{'msgUserName':'业主张三','msgTime':'05-01 10:00','msgInfo':'什么时候上门？','msgUserType':'Cust'},"
            + "{'msgUserName':'客服李四','msgTime':'05-01 10:05','msgInfo':'下午两点','msgUserType':'Staff'}]}")
            .replace('\'', '"');

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Started as the service details screen starts it. */
    private ServiceExchangeActivity open(String telephone) {
        // Registered before launch, because the screen requests the list while it is being set up.
        Backend.answer(LIST, MESSAGES);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceExchangeActivity.class);
        intent.putExtra("serviceId", "srv-9");
        intent.putExtra("telephone", telephone);
        ServiceExchangeActivity activity = Robolectric.buildActivity(ServiceExchangeActivity.class, intent).setup().get();
        // Waits for the first list request and its reply, so callers see a filled list.
        Backend.idle();
        return activity;
    }

    /**
     * Builds the row for a position straight from the adapter, passing null as the recycled view,
     * and returns one of its TextViews. This does not depend on which rows the ListView has
     * already laid out.
     */
    private static TextView rowText(ServiceExchangeActivity a, int position, int id) {
        ListView list = (ListView) a.findViewById(R.id.lv_exchange_list);
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void showsTheMessagesAndSendsOne() {
        ServiceExchangeActivity activity = open("13800000000");
        // The list request carries the service id as simpleParam.
        assertEquals("srv-9", Backend.lastJson(LIST).get("simpleParam").getAsString());
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_exchange_list)).getAdapter().getCount());
        assertEquals("业主张三", rowText(activity, 0, R.id.tv_staff_name).getText().toString());
        assertEquals("下午两点", rowText(activity, 1, R.id.tv_content).getText().toString());
        // A code-1 reply counts as a successful send.
        Backend.answer(SEND, Backend.envelope(1, "ok", null, null));

        EditText input = (EditText) activity.findViewById(R.id.et_input);
        input.setText("好的，谢谢");
        activity.findViewById(R.id.tv_send).performClick();
        Backend.idle();

        JsonObject args = Backend.lastJson(SEND).getAsJsonObject("simpleArgs");
        assertEquals("srv-9", args.get("servId").getAsString());
        assertEquals("好的，谢谢", args.get("msgInfo").getAsString());
        assertEquals("t1", Backend.lastJson(SEND).get("tokenId").getAsString());
        // After a successful send the input is cleared and the list is fetched again, which makes
        // two list requests in all.
        assertEquals("", input.getText().toString());
        assertEquals(2, Backend.requests(LIST).size());
    }

    @Test
    public void staffMessagesAreColouredApartFromCustomerMessages() {
        ServiceExchangeActivity activity = open("13800000000");
        // The first canned message comes from a customer and the second from staff; only the staff
        // row takes msg_color, and the other row uses black_de.
        int staff = activity.getResources().getColor(R.color.msg_color);
        int other = activity.getResources().getColor(R.color.black_de);

        assertEquals(other, rowText(activity, 0, R.id.tv_content).getCurrentTextColor());
        assertEquals(staff, rowText(activity, 1, R.id.tv_content).getCurrentTextColor());
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        ServiceExchangeActivity activity = open("13800000000");

        // Send is pressed with the input left empty, so the screen shows a prompt and posts
        // nothing.
        activity.findViewById(R.id.tv_send).performClick();
        Backend.idle();

        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SEND).isEmpty());
    }

    @Test
    public void aRefusedMessageKeepsTheTextAndShowsTheServerMessage() {
        ServiceExchangeActivity activity = open("13800000000");
        // A refused send keeps the typed text and does not reload the list, so only the first list
        // request is recorded.
        Backend.answer(SEND, Backend.envelope(0, "服务单已关闭", null, null));
        EditText input = (EditText) activity.findViewById(R.id.et_input);
        input.setText("还在吗");

        activity.findViewById(R.id.tv_send).performClick();
        Backend.idle();

        assertEquals("服务单已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals("还在吗", input.getText().toString());
        assertEquals(1, Backend.requests(LIST).size());
    }

    @Test
    public void anUnreachableServerOnSendSaysSendFailed() {
        ServiceExchangeActivity activity = open("13800000000");
        // The backend is reset after the list has loaded; the send that follows ends in the
        // send-failure toast.
        Backend.reset();
        ((EditText) activity.findViewById(R.id.et_input)).setText("还在吗");

        activity.findViewById(R.id.tv_send).performClick();
        Backend.idle();

        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCustomersPhoneIsCalledFromTheTitle() {
        ServiceExchangeActivity activity = open("13800000000");
        // A non-empty telephone makes the phone icon visible, and the title's right button starts
        // ACTION_CALL with a tel: URI of that number.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_phone).getVisibility());

        activity.findViewById(R.id.id_title_ringht).performClick();

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());
    }

    @Test
    public void withoutAPhoneNumberThereIsNoCall() {
        // An empty telephone hides the icon, and the same click starts no activity.
        ServiceExchangeActivity activity = open("");

        assertEquals(View.GONE, activity.findViewById(R.id.iv_phone).getVisibility());
        activity.findViewById(R.id.id_title_ringht).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aListErrorShowsTheServerMessage() {
        // Launched without the open helper so that the list reply can be a refusal (code 0), whose
        // message becomes the toast; no telephone extra is given here.
        Backend.answer(LIST, Backend.envelope(0, "无权查看", null, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceExchangeActivity.class);
        intent.putExtra("serviceId", "srv-9");
        Robolectric.buildActivity(ServiceExchangeActivity.class, intent).setup();
        Backend.idle();

        assertEquals("无权查看", ShadowToast.getTextOfLatestToast());
    }
}
