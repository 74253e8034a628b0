/*
 * Tests the service order details screen against one canned order reply built by order. Its
 * srState, status, srItemId and isReturnvisit decide which actions are offered. open starts the
 * screen with a serviceId and waits for the info reply, and dealPopup presses the action button,
 * then one popup entry, and returns the screen that entry opened. The cases check the shown fields
 * and follow-up list, which popup entries appear and the extras they pass, the return visit for
 * finished orders, the reload after a saved remark, and three failure paths: a refusal, an expired
 * token and no reply at all.
 */
package com.quanotra.property.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.service.ServiceBackActivity;
import com.quanotra.property.activity.service.ServiceDetailsActivity;
import com.quanotra.property.activity.service.ServiceDispatchingActivity;
import com.quanotra.property.activity.service.ServiceExchangeActivity;
import com.quanotra.property.activity.service.ServiceFinishActivity;
import com.quanotra.property.activity.service.ServiceRemarkActivity;
import com.quanotra.property.activity.service.ToHomeProblemActivity;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceDetailsActivityTest {
    private static final String INFO = "/rest/wy/sr/getSrInfoV2";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** An order as the server sends it; srItemId decides whether the home-visit entry is offered. */
    private static String order(String srState, String status, String srItemId, String isReturnvisit) {
        // Single quotes keep the JSON readable in Java source and are all swapped for double
        // quotes at the end, so no value may contain a single quote. The reply's servId srv-9
        // differs from the srv-list in the intent, so each check shows which id a screen passes
        // on.
        return ("{'resultCode':1,'resultMsg':'ok','resultEntity':{"
                + "'baseInfo':{'servId':'srv-9','srState':'" + srState + "','status':'" + status + "',"
                + "'srItemId':'" + srItemId + "','isReturnvisit':'" + isReturnvisit + "','status_trans':'处理中',"
                + "'custName':'王五','custMobile':'13800000000','assetName':'1栋101','reqTime':'2024-05-01 10:00',"
                + "'orderBookingTime':'2024-05-02 09:00','srItemName':'维修','orderNo':'S100','reqMsg':'水管漏水'},"
                + "'feeInfos':{'initAmout':'50','payAmount':'20'},"
                + "'reqImages':['http://img.example/a.jpg'],"
                + "'processInfos':[{'userName':'李四','msgTime':'2024-05-01 11:00','msgInfo':'已上门','images':[]}]}}")
                .replace('\'', '"');
    }

    /** Started as the service list starts it: with the order's serviceId. */
    private ServiceDetailsActivity open(String answer) {
        Backend.answer(INFO, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceDetailsActivity.class);
        intent.putExtra("serviceId", "srv-list");
        intent.putExtra("type", "0");
        ServiceDetailsActivity activity = Robolectric.buildActivity(ServiceDetailsActivity.class, intent).setup().get();
        // Backend.idle lets the info reply be applied before any view is read.
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(ServiceDetailsActivity a, int position) {
        ListView follow = (ListView) a.findViewById(R.id.lv_follow);
        // The row is built straight from the follow-up adapter at this position.
        return follow.getAdapter().getView(position, null, follow);
    }

    /** Taps the deal button and then the popup entry with this id; returns the screen it opened. */
    private static Intent dealPopup(ServiceDetailsActivity a, int entry) {
        a.findViewById(R.id.btn_finish).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup must be showing after the button press and gone after the entry tap, so every
        // entry closes it before starting its screen.
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(entry).performClick();
        assertFalse(pop.isShowing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void showsTheOrderWithItsFollowUpsAndImagesAndTheDealPopupOpensTheRemark() {
        ServiceDetailsActivity activity = open(order("inProcess", "21", "SrRepair", "0"));

        JsonObject args = Backend.lastJson(INFO).getAsJsonObject("simpleArgs");
        // The first request uses the id from the intent, srv-list, together with the user's token.
        assertEquals("srv-list", args.get("servId").getAsString());
        assertEquals("t1", Backend.lastJson(INFO).get("tokenId").getAsString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main).getVisibility());
        assertEquals("处理中", text(activity, R.id.tv_status));
        // The type field puts srItemName in brackets, followed by orderNo.
        assertEquals("【维修】S100", text(activity, R.id.tv_type));
        assertEquals("水管漏水", text(activity, R.id.tv_content));
        assertEquals("预约时间  2024-05-02 09:00", text(activity, R.id.tv_book_time));
        assertEquals("王五", text(activity, R.id.tv_staff_name));
        // Both fees come from feeInfos with a currency sign; initAmout is also the initFee passed
        // to the remark and finish screens.
        assertEquals("￥50", text(activity, R.id.tv_receivable_fee));
        assertEquals("￥20", text(activity, R.id.tv_received_fee));
        assertEquals(1, ((GridView) activity.findViewById(R.id.gv_image_list)).getAdapter().getCount());
        View first = row(activity, 0);
        assertEquals("李四", ((TextView) first.findViewById(R.id.tv_staff_name)).getText().toString());
        assertEquals("已上门", ((TextView) first.findViewById(R.id.tv_remark)).getText().toString());
        assertEquals("去处理", text(activity, R.id.btn_finish));

        Intent remark = dealPopup(activity, R.id.ll_linearLayout4);

        assertEquals(ServiceRemarkActivity.class.getName(), remark.getComponent().getClassName());
        // Screens opened from the popup get the reply's servId srv-9, not the intent's srv-list.
        assertEquals("srv-9", remark.getStringExtra("serviceId"));
        assertEquals("service", remark.getStringExtra("type"));
        assertEquals("50", remark.getStringExtra("initFee"));
    }

    @Test
    public void anOpenOrderEndsItsFollowUpsWithTheAddDispatchRow() {
        ServiceDetailsActivity activity = open(order("inProcess", "21", "SrRepair", "0"));
        ListView follow = (ListView) activity.findViewById(R.id.lv_follow);
        // One follow-up from processInfos plus a last row for adding a dispatcher gives 2 while
        // the order is open.
        assertEquals(2, follow.getAdapter().getCount());

        View add = row(activity, 1);
        // In that last row the add label is visible and the normal follow-up layout is hidden.
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_add_deal_person).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.ll_follow_item).getVisibility());

        shadowOf(follow).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceDispatchingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("srv-9", next.getStringExtra("serviceId"));
    }

    @Test
    public void dealPopupFinishesOrTransfersTheOrder() {
        ServiceDetailsActivity activity = open(order("stayProcess", "21", "SrRepair", "0"));

        Intent finish = dealPopup(activity, R.id.tv_finish);
        assertEquals(ServiceFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("srv-9", finish.getStringExtra("serviceId"));
        // serviceStatus carries the raw status, 21.
        assertEquals("21", finish.getStringExtra("serviceStatus"));
        assertEquals("50", finish.getStringExtra("initFee"));

        Intent transfer = dealPopup(activity, R.id.tv_assign);
        assertEquals(ServiceDispatchingActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals("srv-9", transfer.getStringExtra("serviceId"));
    }

    @Test
    public void aRepairOffersTheHomeVisitButAnAdviceDoesNot() {
        ServiceDetailsActivity repair = open(order("inProcess", "21", "SrRepair", "0"));
        // ll_linearLayout3 is the home-visit entry; it opens ToHomeProblemActivity for SrRepair
        // and is hidden for SrAdvice.
        Intent home = dealPopup(repair, R.id.ll_linearLayout3);
        assertEquals(ToHomeProblemActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("srv-9", home.getStringExtra("serviceId"));

        ServiceDetailsActivity advice = open(order("inProcess", "21", "SrAdvice", "0"));
        advice.findViewById(R.id.btn_finish).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, pop.findViewById(R.id.ll_linearLayout3).getVisibility());
    }

    @Test
    public void statusTwentyTwoTurnsFinishIntoClose() {
        ServiceDetailsActivity activity = open(order("inProcess", "22", "SrRepair", "0"));

        activity.findViewById(R.id.btn_finish).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // With status 22, the finish entry shows the close label instead.
        assertEquals("关闭", ((TextView) pop.findViewById(R.id.tv_finish)).getText().toString());
    }

    @Test
    public void aFinishedOrderNotYetVisitedOffersTheReturnVisit() {
        ServiceDetailsActivity activity = open(order("finish", "24", "SrRepair", "0"));
        assertEquals("回访", text(activity, R.id.btn_finish));
        // A finished order shows only its one follow-up, with no add row.
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_follow)).getAdapter().getCount());

        // For a finished order not yet visited, the button opens the return visit directly,
        // without the popup.
        activity.findViewById(R.id.btn_finish).performClick();

        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceBackActivity.class.getName(), back.getComponent().getClassName());
        // Unlike the popup entries, this path passes the intent's srv-list.
        assertEquals("srv-list", back.getStringExtra("serviceId"));
    }

    @Test
    public void aVisitedFinishedOrderHidesTheButton() {
        ServiceDetailsActivity activity = open(order("finish", "24", "SrRepair", "1"));

        // isReturnvisit 1 marks the visit as done, so the button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_finish).getVisibility());
    }

    @Test
    public void aSuspendedOrderHidesTheButtonButKeepsTheCustomerExchange() {
        // Status 15 hides the action button, yet rl_feedback still opens the exchange screen with
        // the order id and the customer's mobile as telephone.
        ServiceDetailsActivity activity = open(order("inProcess", "15", "SrRepair", "0"));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_finish).getVisibility());

        activity.findViewById(R.id.rl_feedback).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceExchangeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("srv-9", next.getStringExtra("serviceId"));
        assertEquals("13800000000", next.getStringExtra("telephone"));
    }

    @Test
    public void aSavedRemarkReloadsAndAFinishClosesWithOk() {
        ServiceDetailsActivity activity = open(order("inProcess", "21", "SrRepair", "0"));

        Intent remark = dealPopup(activity, R.id.ll_linearLayout4);
        // RESULT_OK from the remark screen fetches the order again; the second request uses srv-9
        // from the loaded reply, and the screen stays open.
        shadowOf(activity).receiveResult(remark, Activity.RESULT_OK, null);
        Backend.idle();
        assertEquals(2, Backend.requests(INFO).size());
        assertEquals("srv-9", Backend.lastJson(INFO).getAsJsonObject("simpleArgs").get("servId").getAsString());
        assertFalse(activity.isFinishing());

        Intent finish = dealPopup(activity, R.id.tv_finish);
        // RESULT_OK from the finish screen is passed back as this screen's result, and the screen
        // finishes.
        shadowOf(activity).receiveResult(finish, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoadErrorShowsTheServerMessage() {
        // resultCode 0 toasts the server message and leaves the main content hidden.
        ServiceDetailsActivity activity = open(Backend.envelope(0, "服务单不存在", null, null));

        assertEquals("服务单不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_main).getVisibility());
    }

    @Test
    public void anExpiredTokenClosesTheScreenAndTellsTheApp() {
        // resultCode -3 sends an ACTION_LINKLIST broadcast with tab close as the latest broadcast,
        // and the screen finishes.
        ServiceDetailsActivity activity = open(Backend.envelope(-3, "token expired", null, null));

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("ACTION_LINKLIST", sent.get(sent.size() - 1).getAction());
        assertEquals("close", sent.get(sent.size() - 1).getStringExtra("tab"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnreachableServerShowsLoadFailed() {
        // No reply is registered for INFO, so the request gets no answer. The intent carries
        // orderId instead of serviceId, and the request sends it under orderId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceDetailsActivity.class);
        intent.putExtra("orderId", "o-1");
        ServiceDetailsActivity activity = Robolectric.buildActivity(ServiceDetailsActivity.class, intent).setup().get();
        Backend.idle();

        assertEquals("o-1", Backend.lastJson(INFO).getAsJsonObject("simpleArgs").get("orderId").getAsString());
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        // After the failed load, no other screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
