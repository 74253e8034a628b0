/*
 * Robolectric tests for the screen that uploads inspection checks saved offline as CheckTasktLocal
 * rows. Setup saves a user, a CheckWork device ob7 with two Plan rows, and a real JPEG file. Each
 * test then saves checks whose result field holds the JSON body to submit. The activity uploads
 * any photos and submits each chosen check on its own threads, so the tests poll Backend.idle
 * until the expected requests and toast appear. An After hook stops the leftover upload threads. A
 * check is expected to leave the database and the list only when its submit succeeds.
 */
package com.quanotra.property.checklocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanotra.property.R;
import com.quanotra.property.activity.checklocal.CheckUploadDataActivity;
import com.quanotra.property.entity.CheckTasktLocal;
import com.quanotra.property.entity.CheckWork;
import com.quanotra.property.entity.Plan;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.PickedPhoto;
import com.quanotra.property.util.BusinessUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Uploading the checks saved offline (opened from the offline inspection's record button). */
@RunWith(RobolectricTestRunner.class)
public class CheckUploadDataActivityTest {
    /**
     * Submit endpoint; each chosen check is sent here as its own request.
     */
    private static final String SUBMIT = "/rest/om/workPlan/submitWorkPlan";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Path of the JPEG written for the current test, used inside imgList entries.
     */
    private String photo;

    @Before
    public void savedChecks() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
        // Written fresh before each test so a photo entry points at a file that exists; the
        // missing-file test appends .gone to the path instead.
        photo = PickedPhoto.jpeg("check.jpg");

        CheckWork work = new CheckWork();
        work.setObId("ob7");
        work.setObName("水泵");
        work.setObCode("P-07");
        work.setObPosition("B1泵房");
        work.save();
        // Plans in1 and in2 match the instance ids that the saved checks use.
        plan("in1", "CHECK");
        plan("in2", "KEEP");
    }

    /** The upload threads wait on themselves once done; let them go so no test inherits them. */
    @After
    public void endUploadThreads() throws InterruptedException {
        // Scans every live thread and matches by the nested class name, because the test has no
        // handle on the threads the activity starts.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("CheckUploadDataActivity$SubmitThread")) {
                t.interrupt();
                // Bounded join: waits at most five seconds per thread, so a stuck thread cannot
                // hang the suite.
                t.join(5000);
            }
        }
    }

    private static void plan(String instanceId, String type) {
        Plan plan = new Plan();
        plan.setInstanceId(instanceId);
        plan.setPlanType(type);
        plan.save();
    }

    /**
     * Saves a check for ob7. imgList is either empty or a fragment starting with a comma that is
     * spliced in after attrList, so ,'imgList':['/p.jpg'] makes the body end with an imgList
     * array. Single quotes are swapped for double quotes afterwards, which keeps the JSON readable
     * as a Java literal.
     */
    private static void saved(String instanceId, String imgList) {
        CheckTasktLocal task = new CheckTasktLocal();
        task.setObId("ob7");
        task.setInstanceId(instanceId);
        task.setCheckTime("2024-05-02 09:00:00");
        task.setIsRepair("0");
        // The stored string is the body the tests expect to be sent, except that local photo paths
        // are replaced by uploaded URLs.
        task.setResult(("{'tokenId':'t1','simpleArgs':{'instanceId':'" + instanceId + "','obId':'ob7','flagRepair':'0',"
                + "'repairUser':'s1','companyId':'c1','taskInfo':'有异响'},"
                + "'attrList':[{'attrId':'a1','attrValue':'0.6'}]" + imgList + "}").replace('\'', '"'));
        task.save();
    }

    private static CheckUploadDataActivity open() {
        return Robolectric.buildActivity(CheckUploadDataActivity.class).setup().get();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.lv_histoty);
    }

    private static View row(Activity a, int position) {
        return list(a).getAdapter().getView(position, null, list(a));
    }

    /** Taps upload and waits until the screen has sent what it will send (it uploads on its own threads). */
    private static void upload(Activity a, int expectedRequests) {
        a.findViewById(R.id.tv_submit).performClick();
        for (int i = 0; i < 100 && !done(expectedRequests); i++) {
            Backend.idle();
        }
    }

    /**
     * Needs both conditions: the number of requests alone does not show that the replies were
     * handled on screen.
     */
    private static boolean done(int expectedRequests) {
        return Backend.requests(SUBMIT).size() >= expectedRequests
                && "提交成功".equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChosenChecksAreUploadedWithTheirPhotosAndCleared() {
        Backend.answerOk(SUBMIT, null);
        saved("in1", ",'imgList':['" + photo + "']");
        saved("in2", "");
        CheckUploadDataActivity activity = open();
        // Two saved checks give two rows, each labelled from the ob7 device: name and code,
        // position, and the record time.
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("水泵   P-07", ((TextView) row(activity, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("位置：B1泵房", ((TextView) row(activity, 0).findViewById(R.id.tv_position)).getText().toString());
        assertEquals("记录时间2024-05-02 09:00:00", ((TextView) row(activity, 1).findViewById(R.id.tv_check_time)).getText().toString());

        ((CheckBox) activity.findViewById(R.id.cb_all_choose)).setChecked(true);
        upload(activity, 2);

        assertEquals(2, Backend.requests(SUBMIT).size());
        // Requests are checked in order: the first carries in1 with its photo and every field from
        // the stored body, and the last carries in2.
        JsonObject first = JsonParser.parseString(Backend.requests(SUBMIT).get(0).bodyText()).getAsJsonObject();
        JsonObject args = first.getAsJsonObject("simpleArgs");
        assertEquals("in1", args.get("instanceId").getAsString());
        assertEquals("ob7", args.get("obId").getAsString());
        assertEquals("s1", args.get("repairUser").getAsString());
        assertEquals("c1", args.get("companyId").getAsString());
        assertEquals("有异响", args.get("taskInfo").getAsString());
        assertEquals("0.6", first.getAsJsonArray("attrList").get(0).getAsJsonObject().get("attrValue").getAsString());
        JsonArray images = first.getAsJsonArray("imgList");
        // The local photo path was replaced by a URL under the storage upload prefix before the
        // submit was sent.
        assertTrue(images.get(0).getAsString().startsWith("http://property.oss.example/upload/pub/"));
        assertEquals("in2", Backend.lastJson(SUBMIT).getAsJsonObject("simpleArgs").get("instanceId").getAsString());
        // After both succeed, the rows are deleted, the list is empty and the no-content view is
        // shown.
        assertTrue(DataSupport.findAll(CheckTasktLocal.class).isEmpty());
        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_content).getVisibility());
    }

    @Test
    public void onlyTheTappedCheckIsUploaded() {
        Backend.answerOk(SUBMIT, null);
        saved("in1", "");
        saved("in2", "");
        CheckUploadDataActivity activity = open();

        // Tapping a row marks it as chosen; only row 1 shows the marker.
        row(activity, 1).performClick();
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.iv_choose).getVisibility());
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.iv_choose).getVisibility());
        // Expects one submit, for in2 only; in1 stays in both the database and the list.
        upload(activity, 1);

        assertEquals(1, Backend.requests(SUBMIT).size());
        assertEquals("in2", Backend.lastJson(SUBMIT).getAsJsonObject("simpleArgs").get("instanceId").getAsString());
        List<CheckTasktLocal> left = DataSupport.findAll(CheckTasktLocal.class);
        assertEquals(1, left.size());
        assertEquals("in1", left.get(0).getInstanceId());
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    @Test
    public void uploadingNothingChosenAsksForAChoice() {
        saved("in1", "");
        CheckUploadDataActivity activity = open();

        // With nothing chosen, tapping upload gives a toast and sends no request.
        activity.findViewById(R.id.tv_submit).performClick();
        Backend.idle();

        assertEquals("请选择要上传的数据", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
    }

    @Test
    public void aRefusedUploadShowsTheServerMessageAndKeepsTheCheck() {
        // A reply with code -1 and a message: the activity is expected to show that message as a
        // toast and keep the check.
        Backend.answer(SUBMIT, Backend.envelope(-1, "计划已过期", null, null));
        saved("in1", "");
        CheckUploadDataActivity activity = open();
        row(activity, 0).performClick();

        activity.findViewById(R.id.tv_submit).performClick();
        // Polls for the server message itself, because upload() waits for the success toast, which
        // never appears here.
        for (int i = 0; i < 100 && !"计划已过期".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Backend.idle();
        }

        assertEquals("计划已过期", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DataSupport.findAll(CheckTasktLocal.class).size());
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    @Test
    public void aPhotoThatFailsToUploadKeepsTheCheckUnsent() {
        Backend.answerOk(SUBMIT, null);
        // Appending .gone points imgList at a file that does not exist, so the photo upload fails
        // and no submit follows.
        saved("in1", ",'imgList':['" + photo + ".gone']");
        CheckUploadDataActivity activity = open();
        row(activity, 0).performClick();

        activity.findViewById(R.id.tv_submit).performClick();
        for (int i = 0; i < 100 && !"上传失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Backend.idle();
        }

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
        assertEquals(1, DataSupport.findAll(CheckTasktLocal.class).size());
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    @Test
    public void aSavedCheckCanBeDeletedByALongPress() {
        saved("in1", "");
        saved("in2", "");
        CheckUploadDataActivity activity = open();

        row(activity, 0).performLongClick();
        // Item 0 of the long-press dialog deletes the pressed check (in1) from the database and
        // the list; in2 remains.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        List<CheckTasktLocal> left = DataSupport.findAll(CheckTasktLocal.class);
        assertEquals(1, left.size());
        assertEquals("in2", left.get(0).getInstanceId());
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    @Test
    public void withNothingSavedThereIsNothingToUpload() {
        CheckUploadDataActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_content).getVisibility());
        // With nothing saved, the no-content message shows and the submit button is hidden.
        assertEquals("暂无可提交任务", ((TextView) activity.findViewById(R.id.tv_no_content)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_submit).getVisibility());
    }
}
