/*
 * Drives TaskDetailsActivity under Robolectric against the stubbed backend, checking the rendered
 * fields, the deal popup's three actions, revoking and the error paths. Each test signs a user in,
 * registers a canned reply for the task-info path and opens the screen for task-7. The reply is
 * built by task(), which splices a task state, a status and a step list into one JSON envelope.
 * open() registers that reply before the activity is set up, because the screen asks for the task
 * during setup. Results from screens it launches are fed back through receiveResult to exercise
 * the reload and close paths.
 */
package com.quanotra.property.task;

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

import com.quanotra.property.R;
import com.quanotra.property.activity.service.ServiceRemarkActivity;
import com.quanotra.property.activity.task.TaskDetailsActivity;
import com.quanotra.property.activity.task.TaskFinishActivity;
import com.quanotra.property.activity.task.TemporaryTaskActivity;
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
public class TaskDetailsActivityTest {
    /**
     * Path of the task-info request; Backend.answer, lastJson and requests are all keyed by it, so
     * it must match what the screen posts.
     */
    private static final String INFO = "/rest/wy/sr/task/getServInfo";
    private static final String REVOKE = "/rest/wy/sr/task/revokeTask";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Stores a signed-in user before each test; every request body is expected to carry tokenId
     * t1, which comes from here.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * Builds a success envelope (resultCode 1) for an LS task with two request images; taskState
     * and status decide which actions the screen offers, and processInfos is inserted verbatim, so
     * it must already be JSON array text such as ONE_STEP or "[]".
     */
    private static String task(String taskState, String status, String processInfos) {
        // The JSON is written with single quotes and every apostrophe becomes a double quote at
        // the end, so no spliced value may itself contain an apostrophe.
        return ("{'resultCode':1,'resultMsg':'ok','resultEntity':{"
                + "'baseInfo':{'taskState':'" + taskState + "','status':'" + status + "','taskType':'LS',"
                + "'repairKind':'PersonalRepair','custName':'王五','custMobile':'13800000000',"
                + "'assetName':'1栋101','reqTime':'2024-05-01 10:00','srItemName':'保洁','orderNo':'T100',"
                + "'reqMsg':'楼道清扫','outerInfo':'外部单'},"
                + "'feeInfos':{'initAmout':'30','payAmount':'10'},"
                + "'reqImages':['http://img.example/a.jpg','http://img.example/b.jpg'],"
                + "'processInfos':" + processInfos + "}}").replace('\'', '"');
    }

    /**
     * One follow-up step with an empty image list, so the step list has exactly one row, at
     * position 0.
     */
    private static final String ONE_STEP =
            "[{'userName':'李四','msgTime':'2024-05-01 11:00','msgInfo':'已派工','images':[]}]";

    /**
     * Registers the reply first, then creates and sets up the activity with taskId task-7 and
     * type1 "0", and idles the backend before returning so the caller asserts on the loaded
     * screen.
     */
    private TaskDetailsActivity open(String answer) {
        Backend.answer(INFO, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class);
        intent.putExtra("taskId", "task-7");
        intent.putExtra("type1", "0");
        TaskDetailsActivity activity = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /**
     * Reads a view's text as a String; the cast throws ClassCastException if the id does not
     * belong to a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the content of the most recently created popup and fails at once if it is not
     * showing, so each action lookup runs against the popup the last click opened.
     */
    private static View popupView() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    @Test
    public void showsTheTaskWithItsStepsAndImagesAndOffersTheRemarkFromTheDealPopup() {
        TaskDetailsActivity activity = open(task("waitProcess", "DOING", ONE_STEP));

        // The info request carries the intent's task id as simpleParam together with the signed-in
        // token.
        assertEquals("task-7", Backend.lastJson(INFO).get("simpleParam").getAsString());
        assertEquals("t1", Backend.lastJson(INFO).get("tokenId").getAsString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main).getVisibility());
        assertEquals("临时任务", text(activity, R.id.tv_type));
        assertEquals("楼道清扫", text(activity, R.id.tv_content));
        assertEquals("王五", text(activity, R.id.tv_staff_name));
        assertEquals("13800000000", text(activity, R.id.tv_telephone));
        assertEquals("1栋101", text(activity, R.id.tv_building));
        assertEquals("外部单", text(activity, R.id.tv_out_info));
        // Fees are shown with a currency prefix: initAmout 30 becomes the receivable fee and
        // payAmount 10 the received fee.
        assertEquals("￥30", text(activity, R.id.tv_receivable_fee));
        assertEquals("￥10", text(activity, R.id.tv_received_fee));
        // Both reqImages URLs feed the image grid, so its adapter holds two items.
        assertEquals(2, ((GridView) activity.findViewById(R.id.gv_image_list)).getAdapter().getCount());
        ListView steps = (ListView) activity.findViewById(R.id.lv_follow);
        // The row is built straight from the adapter, so the check does not depend on the ListView
        // having laid out any children.
        View step = steps.getAdapter().getView(0, null, steps);
        assertEquals("李四", ((TextView) step.findViewById(R.id.tv_staff_name)).getText().toString());
        assertEquals("已派工", ((TextView) step.findViewById(R.id.tv_remark)).getText().toString());

        // In waitProcess state the deal button is visible; clicking it opens the popup whose
        // second entry leads to the remark screen.
        TextView deal = (TextView) activity.findViewById(R.id.btn_finish);
        assertEquals(View.VISIBLE, deal.getVisibility());
        assertEquals("去处理", deal.getText().toString());
        deal.performClick();
        popupView().findViewById(R.id.ll_linearLayout2).performClick();

        // The remark screen receives this task's id and the type "task".
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceRemarkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("task-7", next.getStringExtra("taskId"));
        assertEquals("task", next.getStringExtra("type"));
    }

    @Test
    public void tappingAnImageOpensTheViewerAtThatImage() {
        TaskDetailsActivity activity = open(task("waitProcess", "DOING", ONE_STEP));
        GridView images = (GridView) activity.findViewById(R.id.gv_image_list);

        // Position 1 is the second image; the viewer must receive the whole URL list and start at
        // index 1.
        images.performItemClick(null, 1, 1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.quanotra.property.activity.pub.ImageShowActivity", next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
        assertEquals("http://img.example/b.jpg", next.getStringArrayListExtra("imgUrl").get(1));
    }

    @Test
    public void dealPopupFinishAndReassignOpenTheirScreensForThisTask() {
        TaskDetailsActivity activity = open(task("waitProcess", "DOING", ONE_STEP));

        // The finish screen receives the task type and repair kind from the loaded baseInfo (LS
        // and PersonalRepair); TaskFinishActivity uses the repair kind to decide whether its fee
        // section is shown.
        activity.findViewById(R.id.btn_finish).performClick();
        popupView().findViewById(R.id.ll_linearLayout1).performClick();
        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("task-7", finish.getStringExtra("taskId"));
        assertEquals("LS", finish.getStringExtra("task_type"));
        assertEquals("PersonalRepair", finish.getStringExtra("repairKind"));

        // The deal button is clicked again before the third entry is looked up, so popupView()
        // reads a popup opened for this action.
        activity.findViewById(R.id.btn_finish).performClick();
        popupView().findViewById(R.id.ll_linearLayout3).performClick();
        // Reassigning opens TemporaryTaskActivity with type 1, its pass-on mode, plus the task id.
        Intent reassign = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemporaryTaskActivity.class.getName(), reassign.getComponent().getClassName());
        assertEquals(1, reassign.getIntExtra("type", 0));
        assertEquals("task-7", reassign.getStringExtra("taskId"));
    }

    @Test
    public void aSavedRemarkReloadsTheTaskAndAFinishedTaskClosesWithOk() {
        TaskDetailsActivity activity = open(task("waitProcess", "DOING", ONE_STEP));

        activity.findViewById(R.id.btn_finish).performClick();
        popupView().findViewById(R.id.ll_linearLayout2).performClick();
        // A RESULT_OK from the remark screen triggers a second info request, so the count reaches
        // 2 and the screen stays open.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        Backend.idle();
        assertEquals(2, Backend.requests(INFO).size());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_finish).performClick();
        popupView().findViewById(R.id.ll_linearLayout1).performClick();
        // A RESULT_OK from the finish screen instead sets this screen's result to OK and finishes
        // it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTaskIDispatchedCanBeRevoked() {
        // A myDispatch task in DOING state with an empty step list hides the deal button and the
        // step list and shows the revoke label in the title bar.
        TaskDetailsActivity activity = open(task("myDispatch", "DOING", "[]"));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_finish).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_follow).getVisibility());
        assertEquals("撤销", text(activity, R.id.tv_title_ringht));
        // The revoke reply is registered only now because just the title-bar click sends that
        // request; resultCode 1 counts as success.
        Backend.answer(REVOKE, Backend.envelope(1, "ok", null, null));

        // The click target id_title_ringht is a different view from the tv_title_ringht label
        // checked above.
        activity.findViewById(R.id.id_title_ringht).performClick();
        Backend.idle();

        assertEquals("task-7", Backend.lastJson(REVOKE).get("simpleParam").getAsString());
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDoneDispatchedTaskOffersNoRevoke() {
        // Once the task is DONE the revoke label is hidden, and a click on the title-bar area
        // sends no revoke request at all.
        TaskDetailsActivity activity = open(task("myDispatch", "DONE", ONE_STEP));

        assertEquals(View.GONE, activity.findViewById(R.id.tv_title_ringht).getVisibility());
        activity.findViewById(R.id.id_title_ringht).performClick();
        Backend.idle();
        assertTrue(Backend.requests(REVOKE).isEmpty());
    }

    @Test
    public void aRefusedRevokeShowsTheServerMessageAndStays() {
        TaskDetailsActivity activity = open(task("myDispatch", "DOING", ONE_STEP));
        // resultCode 0 is a refusal: the server's message is toasted and the screen stays open.
        Backend.answer(REVOKE, Backend.envelope(0, "已有人处理", null, null));

        activity.findViewById(R.id.id_title_ringht).performClick();
        Backend.idle();

        assertEquals("已有人处理", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aLoadErrorShowsTheServerMessage() {
        // A failed load toasts the server message and leaves the main layout hidden, so no
        // half-filled task is shown.
        TaskDetailsActivity activity = open(Backend.envelope(0, "任务不存在", null, null));

        assertEquals("任务不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_main).getVisibility());
    }

    @Test
    public void anExpiredTokenClosesTheScreenAndTellsTheApp() {
        // resultCode -3 is handled as an expired session: the screen broadcasts ACTION_LINKLIST
        // with the tab extra close and finishes itself.
        TaskDetailsActivity activity = open(Backend.envelope(-3, "token expired", null, null));

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("ACTION_LINKLIST", last.getAction());
        assertEquals("close", last.getStringExtra("tab"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnreachableServerShowsLoadFailed() {
        // No reply is registered for the info path here and the intent has no type1 extra; the
        // screen must toast its load-failed text and start no other screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailsActivity.class);
        intent.putExtra("taskId", "task-7");
        TaskDetailsActivity activity = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
        Backend.idle();

        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
