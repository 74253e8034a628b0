/*
 * Robolectric tests for the approval details screen against a fake backend supplied by
 * Backend.rule. Each test signs in and stubs the getApprovInfo reply, then launches the activity
 * with a taskId and extras. It then runs the pending requests with Backend.idle and checks views,
 * started intents, broadcasts, toasts and the requests that went out. info() gives a baseline
 * approval the signed-in user must act on, and tests change single flags to reach the initiator,
 * finished-step, leave and retroactive sign-in cases. The error tests cover a refusal envelope, an
 * expired token, a request with no stubbed answer, and blank or non-JSON replies.
 */
package com.quanotra.property.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveDetailsActivity;
import com.quanotra.property.activity.approve.ApproveResultActivity;
import com.quanotra.property.activity.approve.ApproveTableActivity;
import com.quanotra.property.activity.leave.LeaveCancelActivity;
import com.quanotra.property.activity.outwork.BaiduMapActivity;
import com.quanotra.property.activity.pub.ImageShowActivity;
import com.quanotra.property.activity.web.WorkWebActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApproveDetailsActivityTest {
    /**
     * Path of the details request, used both to stub the reply and to read back the request that
     * was sent.
     */
    private static final String INFO = "/rest/wy/work/approve/getApprovInfo";

    /**
     * Being a JUnit rule, the fake backend is set up and torn down around every test.
     */
    @Rule
    public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    /** An approval waiting on the signed-in user: two fields, one attachment, one image, two steps. */
    private static JsonObject info() {
        // JsonParser.parseString is lenient, so the single-quoted keys and strings parse.
        // isMyProces true with isReject false is the case in which the approval bar shows.
        return JsonParser.parseString("{"
                + "'isMyInitiate':false,'isMyProces':true,'isReject':false,'wfStatus':'1','instId':'I9',"
                + "'bizCode':'BIZ0001','busiInfoMap':{'signFlag':'0'},"
                + "'initiateInfo':{'staffName':'张三','orgName':'一期','position':'客服','stayDate':'2024-05-01 09:00'},"
                + "'fieldInfos':[{'title':'事由','value':'采购打印机'},{'title':'金额','value':'1200'}],"
                + "'listOfAttach':[{'fjName':'报价单.pdf','fjUrl':'http://property.example/f/q.pdf'}],"
                + "'listOfImage':['http://property.example/i/1.jpg'],"
                + "'listOfAppove':["
                + "{'approveUserName':'李四','approveStage':'部门审批','approveResult':'同意','approveComment':'可以',"
                + "'nodeStatus':'done','attachs':[],'imageAttachs':[]},"
                + "{'approveUserName':'王五','approveStage':'财务审批','nodeStatus':'wait','attachs':[],'imageAttachs':[]}]"
                + "}").getAsJsonObject();
    }

    /**
     * Stubs a successful info reply and launches with taskId T1 plus the extras, read as key and
     * value pairs, so their count must be even. It takes the activity through setup, then lets the
     * backend answer.
     */
    private static ApproveDetailsActivity open(JsonObject info, String... extras) {
        Backend.answerOk(INFO, info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApproveDetailsActivity.class);
        intent.putExtra("taskId", "T1");
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        ApproveDetailsActivity a = Robolectric.buildActivity(ApproveDetailsActivity.class, intent).setup().get();
        // Runs the pending request so the screen shows the stubbed reply before the caller
        // inspects it.
        Backend.idle();
        return a;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row view from the adapter instead of looking it up among the list's laid-out
     * children.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void showsFieldsStepsAndAttachmentsAndPassOpensTheResultScreen() {
        ApproveDetailsActivity a = open(info(), "message", "张三的采购申请", "instId", "I9");

        // The taskId extra must reach the request's simpleArgs, and the request must go out over
        // https.
        assertEquals("T1", Backend.lastJson(INFO).getAsJsonObject("simpleArgs").get("taskId").getAsString());
        assertEquals("https", Backend.lastRequest(INFO).scheme);
        assertEquals("张三的采购申请", text(a.getWindow().getDecorView(), R.id.tv_content));
        assertEquals("张三", text(a.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("一期", text(a.getWindow().getDecorView(), R.id.tv_xq_name));
        ListView details = a.findViewById(R.id.list_details);
        // The two fieldInfos entries give two rows; row 1 holds the 金额 field and its value.
        assertEquals(2, details.getAdapter().getCount());
        assertEquals("金额", text(row(details, 1), R.id.tv_ID));
        assertEquals("1200", text(row(details, 1), R.id.tv_content));
        ListView appendix = a.findViewById(R.id.list_appendix);
        assertEquals(View.VISIBLE, appendix.getVisibility());
        assertEquals("报价单.pdf", text(row(appendix, 0), R.id.tv_appendix));
        ExpandableListView steps = a.findViewById(R.id.elv_process);
        // One group per listOfAppove entry; group 0 is the step whose nodeStatus is done.
        assertEquals(2, steps.getExpandableListAdapter().getGroupCount());
        View done = steps.getExpandableListAdapter().getGroupView(0, true, null, steps);
        assertEquals("李四", text(done, R.id.tv_name));
        assertEquals("同意", text(done, R.id.tv_result));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_approve_tab).getVisibility());

        a.findViewById(R.id.ll_pass).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ApproveResultActivity.class.getName(), next.getComponent().getClassName());
        // The pass button opens the result screen with type 3 and the same taskId.
        assertEquals(3, next.getIntExtra("type", 0));
        assertEquals("T1", next.getStringExtra("taskId"));
    }

    @Test
    public void eachApprovalButtonOpensTheResultScreenWithItsType() {
        ApproveDetailsActivity a = open(info());
        int[] buttons = {R.id.ll_reject, R.id.ll_delegate, R.id.ll_jointly};
        // types[i] is the type expected for buttons[i]; getNextStartedActivity removes each intent
        // it returns, so every click is checked against its own launch.
        int[] types = {5, 2, 1};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals(types[i], shadowOf(a).getNextStartedActivity().getIntExtra("type", 0));
        }
    }

    @Test
    public void approvalBarIsHiddenWhenTheStepIsNotTheUsersOrWasRejected() {
        JsonObject info = info();
        // A rejection hides the bar even though isMyProces stays true, and shows the status image
        // instead.
        info.addProperty("isReject", true);
        ApproveDetailsActivity a = open(info);
        assertEquals(View.GONE, a.findViewById(R.id.ll_approve_tab).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_status).getVisibility());
    }

    @Test
    public void anAcceptedResultScreenRefreshesTheWorkListAndCloses() {
        ApproveDetailsActivity a = open(info());
        a.findViewById(R.id.ll_pass).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Sending RESULT_OK back for the result screen's intent should make the screen broadcast
        // the work-list refresh with refresh_type 1 and finish.
        shadowOf(a).receiveResult(next, Activity.RESULT_OK, null);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The most recent broadcast is the one sent in response to the result.
        Intent refresh = sent.get(sent.size() - 1);
        assertEquals("ACTION_REFREESH_WORK", refresh.getAction());
        assertEquals("1", refresh.getStringExtra("refresh_type"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void initiatorRevokesAPendingApproval() {
        JsonObject info = info();
        // As the initiator and not the current approver, the user gets the 撤销 (revoke) title
        // action.
        info.addProperty("isMyInitiate", true);
        info.addProperty("isMyProces", false);
        ApproveDetailsActivity a = open(info);
        TextView right = a.findViewById(R.id.tv_title_ringht);
        assertEquals("撤销", right.getText().toString());

        Backend.answerOk("/rest/wy/work/approve/revoke", null);
        right.performClick();
        Backend.idle();

        // The revoke request carries instId rather than taskId; success toasts 已撤销, sets RESULT_OK
        // and finishes.
        assertEquals("I9", Backend.lastJson("/rest/wy/work/approve/revoke").getAsJsonObject("simpleArgs").get("instId").getAsString());
        assertEquals("已撤销", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void initiatorRemindsAWaitingApproverOnce() {
        JsonObject info = info();
        info.addProperty("isMyInitiate", true);
        info.addProperty("isMyProces", false);
        ApproveDetailsActivity a = open(info);
        ExpandableListView steps = a.findViewById(R.id.elv_process);
        // Group 1 is the step whose nodeStatus is wait, so its remind button shows for the
        // initiator.
        View waiting = steps.getExpandableListAdapter().getGroupView(1, true, null, steps);
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.ll_remind).getVisibility());

        Backend.answerOk("/rest/wy/work/approve/sendRemind", null);
        waiting.findViewById(R.id.ll_remind).performClick();
        Backend.idle();
        assertEquals("T1", Backend.lastJson("/rest/wy/work/approve/sendRemind").getAsJsonObject("simpleArgs").get("taskId").getAsString());
        assertEquals("提醒成功！", ShadowToast.getTextOfLatestToast());

        // The group view is rebuilt for the second tap, which only toasts 已提醒; the request count
        // staying at 1 shows no second remind was sent.
        steps.getExpandableListAdapter().getGroupView(1, true, null, steps).findViewById(R.id.ll_remind).performClick();
        Backend.idle();
        assertEquals("已提醒", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Backend.requests("/rest/wy/work/approve/sendRemind").size());
    }

    @Test
    public void anotherUsersFinishedStepCanBeRecalled() {
        JsonObject info = info();
        // With isMyProces false and the user not the initiator, the title action becomes 撤回
        // (recall).
        info.addProperty("isMyProces", false);
        ApproveDetailsActivity a = open(info);
        TextView right = a.findViewById(R.id.tv_title_ringht);
        assertEquals("撤回", right.getText().toString());

        // A code-0 envelope is a refusal: its message must appear as the toast while the screen
        // stays open.
        Backend.answer("/rest/wy/work/approve/recall", Backend.envelope(0, "已被处理，不能撤回", null, null));
        right.performClick();
        Backend.idle();
        assertEquals("T1", Backend.lastJson("/rest/wy/work/approve/recall").getAsJsonObject("simpleArgs").get("taskId").getAsString());
        assertEquals("已被处理，不能撤回", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void approvedLeaveOffersCancellingTheLeave() {
        JsonObject info = info();
        info.addProperty("isMyProces", false);
        info.addProperty("isMyInitiate", true);
        // wfStatus 2 with queryType QJ and qjStatus 3 turns the screen into leave details whose
        // action is 销假 (cancel leave).
        info.addProperty("wfStatus", "2");
        ApproveDetailsActivity a = open(info, "queryType", "QJ", "qjStatus", "3", "qjId", "Q7", "bizEntityId", "B7");
        assertEquals("请假详情", ((TextView) a.findViewById(R.id.id_title_center)).getText().toString());
        TextView right = a.findViewById(R.id.tv_title_ringht);
        assertEquals("销假", right.getText().toString());

        right.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LeaveCancelActivity.class.getName(), next.getComponent().getClassName());
        // The leave cancellation screen gets order 1 together with the qjId and bizEntityId extras
        // passed in.
        assertEquals(1, next.getIntExtra("order", 0));
        assertEquals("Q7", next.getStringExtra("qjId"));
        assertEquals("B7", next.getStringExtra("bizEntityId"));
    }

    @Test
    public void pendingRetroactiveSignInIsRevokedByItsBusinessId() {
        JsonObject info = info();
        info.addProperty("isMyProces", false);
        info.addProperty("isMyInitiate", true);
        // queryType BQ with qjStatus 2 is a pending retroactive sign-in. Its revoke goes to the
        // clock endpoint with optionType BQ and the bizEntityId extra instead of an instId.
        ApproveDetailsActivity a = open(info, "queryType", "BQ", "qjStatus", "2", "bizEntityId", "B8");
        assertEquals("补签详情", ((TextView) a.findViewById(R.id.id_title_center)).getText().toString());

        Backend.answerOk("/rest/wy/clock/leave/revoke", null);
        a.findViewById(R.id.tv_title_ringht).performClick();
        Backend.idle();
        JsonObject args = Backend.lastJson("/rest/wy/clock/leave/revoke").getAsJsonObject("simpleArgs");
        assertEquals("BQ", args.get("optionType").getAsString());
        assertEquals("B8", args.get("bizEntityId").getAsString());
        assertEquals("撤销已提交", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void signedApprovalShowsTheSignPlaceOnTheMap() {
        JsonObject info = info();
        // signFlag 1 with a signCoordinate makes the map row visible, and the coordinate string
        // reaches the map screen unchanged.
        info.add("busiInfoMap", JsonParser.parseString("{'signFlag':'1','signCoordinate':'121.47,31.23'}"));
        ApproveDetailsActivity a = open(info);
        View map = a.findViewById(R.id.ll_map);
        assertEquals(View.VISIBLE, map.getVisibility());
        map.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BaiduMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("121.47,31.23", next.getStringExtra("signCoordinate"));
    }

    @Test
    public void attachmentsImagesAndFormsOpenTheirViewers() {
        JsonObject info = info();
        // With linkTitle and link set, the form row opens the web screen; the next test sets only
        // tableTitle and expects the table screen.
        info.addProperty("linkTitle", "合同");
        info.addProperty("link", "http://property.example/contract/1");
        ApproveDetailsActivity a = open(info);

        ListView appendix = a.findViewById(R.id.list_appendix);
        // Tapping an attachment row fires ACTION_VIEW on its fjUrl; tapping image 0 passes the
        // whole listOfImage as imgUrl.
        row(appendix, 0).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://property.example/f/q.pdf", view.getDataString());

        GridView images = a.findViewById(R.id.gv_image_list);
        images.performItemClick(null, 0, 0);
        Intent show = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(Arrays.asList("http://property.example/i/1.jpg"), show.getStringArrayListExtra("imgUrl"));

        assertEquals("合同", ((TextView) a.findViewById(R.id.tv_link_title)).getText().toString());
        a.findViewById(R.id.ll_form).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WorkWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://property.example/contract/1", web.getStringExtra("url"));
    }

    @Test
    public void tableFormOpensTheTableScreen() {
        JsonObject info = info();
        info.addProperty("tableTitle", "费用明细");
        ApproveDetailsActivity a = open(info);
        a.findViewById(R.id.ll_form).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ApproveTableActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("T1", next.getStringExtra("taskId"));
        assertEquals("费用明细", next.getStringExtra("title"));
    }

    @Test
    public void serverRefusalShowsItsMessage() {
        // A refusal at load time toasts its message and leaves ll_main hidden.
        Backend.answer(INFO, Backend.envelope(0, "审批不存在", null, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApproveDetailsActivity.class).putExtra("taskId", "T1");
        ApproveDetailsActivity a = Robolectric.buildActivity(ApproveDetailsActivity.class, intent).setup().get();
        Backend.idle();
        assertEquals("审批不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.ll_main).getVisibility());
    }

    @Test
    public void expiredTokenClosesTheScreenAndAsksForSignIn() {
        // Code -3 is treated as an expired token: the screen broadcasts ACTION_LINKLIST with tab
        // close and finishes.
        Backend.answer(INFO, Backend.envelope(-3, "token失效", null, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApproveDetailsActivity.class).putExtra("taskId", "T1");
        ApproveDetailsActivity a = Robolectric.buildActivity(ApproveDetailsActivity.class, intent).setup().get();
        Backend.idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("ACTION_LINKLIST", sent.get(sent.size() - 1).getAction());
        assertEquals("close", sent.get(sent.size() - 1).getStringExtra("tab"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void unreachableServerSaysLoadingFailed() {
        // No reply is stubbed for INFO here, and the screen must report that as 加载失败.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApproveDetailsActivity.class).putExtra("taskId", "T1");
        Robolectric.buildActivity(ApproveDetailsActivity.class, intent).setup();
        Backend.idle();
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherApprovalDeliveredToTheOpenScreenLoadsThatOne() {
        Backend.answerOk(INFO, info());
        Intent first = new Intent(RuntimeEnvironment.getApplication(), ApproveDetailsActivity.class).putExtra("taskId", "T1");
        ActivityController<ApproveDetailsActivity> screen = Robolectric.buildActivity(ApproveDetailsActivity.class, first).setup();
        Backend.idle();

        // Delivering a new intent to the running activity must start a fresh load, seen as T2 in
        // the latest recorded request.
        screen.newIntent(new Intent(RuntimeEnvironment.getApplication(), ApproveDetailsActivity.class).putExtra("taskId", "T2"));
        Backend.idle();

        assertEquals("T2", Backend.lastJson(INFO).getAsJsonObject("simpleArgs").get("taskId").getAsString());
    }

    @Test
    public void aBlankOrGarbledReplyIsReportedInsteadOfCrashing() {
        // An empty body here, and an HTML error page later, must each toast 数据异常 rather than
        // crash.
        Backend.answer(INFO, "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApproveDetailsActivity.class).putExtra("taskId", "T1");
        Robolectric.buildActivity(ApproveDetailsActivity.class, intent).setup();
        Backend.idle();
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());

        JsonObject info = info();
        info.addProperty("isMyInitiate", true);
        info.addProperty("isMyProces", false);
        ApproveDetailsActivity a = open(info);
        // The revoke reply is stubbed after open, which stubs only INFO; the garbled page must
        // leave the screen open.
        Backend.answer("/rest/wy/work/approve/revoke", "<html>502 Bad Gateway</html>");
        a.findViewById(R.id.tv_title_ringht).performClick();
        Backend.idle();
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
