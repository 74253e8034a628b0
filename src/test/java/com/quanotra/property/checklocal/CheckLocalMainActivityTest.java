/*
 * Robolectric tests that drive the offline inspection home screen against a stubbed backend. A
 * saved AssestChoose project supplies the xqId, and Backend answers the offline download endpoint.
 * The tests then check what lands in the LitePal database and in the expandable device list. Each
 * test signs in, stores the project, queues a canned reply, builds the activity through setup, and
 * calls Backend.idle so the reply is delivered before any assertion. A stored CheckTasktLocal row
 * changes the outcome: a second download then waits behind a dialog, and a refused download leaves
 * the stored checks in place.
 */
package com.quanotra.property.checklocal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.checklocal.CheckLocalMainActivity;
import com.quanotra.property.activity.checklocal.CheckUploadDataActivity;
import com.quanotra.property.activity.main.CaptureActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.CheckTasktLocal;
import com.quanotra.property.entity.Company;
import com.quanotra.property.entity.Plan;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Offline inspection home: downloads the project's plans into the database, scan puts a device first. */
@RunWith(RobolectricTestRunner.class)
public class CheckLocalMainActivityTest {
    /**
     * Path the activity posts to when it starts and when the record button is tapped; the tests
     * count requests to it to tell whether a download happened.
     */
    private static final String DOWNLOAD = "/rest/om/workPlan/offline/downloadData";

    /**
     * Stands up the stub backend for each test; Backend.answer, idle and requests all work through
     * it, so it must be active before any activity is built.
     */
    @Rule public final TestRule backend = Backend.rule();

    /**
     * Builds one device entry of the download reply: obId, name and code, plus a single plan whose
     * instance id is the obId with i- in front, so ob1 gives i-ob1. The end date lies far in the
     * future, so the plan stays current whatever day the test runs.
     */
    private static Map<String, Object> work(String obId, String name, String code) {
        Map<String, Object> plan = new HashMap<>();
        plan.put("instanceId", "i-" + obId);
        plan.put("planBDate", "2024-05-01");
        plan.put("planEDate", "2099-12-31");
        plan.put("planRate", "1");
        plan.put("planRateUnit", "M");
        plan.put("attrList", Collections.singletonList(Collections.singletonMap("attrName", "运行状态")));
        Map<String, Object> w = new HashMap<>();
        w.put("obId", obId);
        w.put("obName", name);
        w.put("obCode", code);
        w.put("planList", Collections.singletonList(plan));
        return w;
    }

    /**
     * Queues a successful reply (resultCode 1) with one company and two devices, ob1 then ob2. The
     * first test expects these to become two Plan rows, one Company row, and two list groups in
     * reply order.
     */
    private static void answerTwoWorks() {
        Map<String, Object> reply = new HashMap<>();
        reply.put("resultCode", 1);
        reply.put("resultEntity", Collections.singletonMap("companyList",
                Collections.singletonList(Collections.singletonMap("companyName", "维保公司"))));
        reply.put("resultList", Arrays.asList(work("ob1", "水泵", "P-01"), work("ob2", "风机", "F-02")));
        Backend.answer(DOWNLOAD, new com.google.gson.Gson().toJson(reply));
    }

    /**
     * Renders group g through the list's adapter instead of reading on-screen children, so the
     * label can be read without a layout pass; the label is the name, two spaces, then the code.
     */
    private static String group(ExpandableListView list, int g) {
        View v = list.getExpandableListAdapter().getGroupView(g, true, null, list);
        return ((TextView) v.findViewById(R.id.tv_check_name)).getText().toString();
    }

    @Test
    public void downloadsThePlansAndAScannedDeviceComesFirst() {
        MainFrame.signIn("t1");
        AssestChoose project = new AssestChoose();
        // This type matches the type extra passed to the activity below, and xq5 is the xqId the
        // download request must carry.
        project.setType("AppWyOB1");
        project.setXqId("xq5");
        project.setXqName("滨江府");
        project.save();
        answerTwoWorks();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckLocalMainActivity.class);
        intent.putExtra("type", "AppWyOB1");
        CheckLocalMainActivity a = Robolectric.buildActivity(CheckLocalMainActivity.class, intent).setup().get();
        // Delivers the queued download reply; before this the database and the list are still
        // empty.
        Backend.idle();

        assertEquals("xq5", Backend.lastJson(DOWNLOAD).getAsJsonObject("simpleArgs").get("xqId").getAsString());
        assertEquals(2, DataSupport.findAll(Plan.class).size());
        assertEquals(1, DataSupport.findAll(Company.class).size());
        ExpandableListView list = a.findViewById(R.id.elv_check_list);
        assertEquals("水泵  P-01", group(list, 0));
        assertEquals("风机  F-02", group(list, 1));

        // Tapping scan should start CaptureActivity with the project's xqId and type local.
        // Returning obId ob2 as the scan result is expected to move that device from the second
        // group to the first.
        a.findViewById(R.id.ll_qr_check).performClick();
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("xq5", scan.getStringExtra("xqId"));
        assertEquals("local", scan.getStringExtra("type"));
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("obId", "ob2"));

        // Reads group 0 again from the same adapter, so the new order is seen without rebuilding
        // the activity.
        assertEquals("风机  F-02", group(list, 0));
    }

    @Test
    public void downloadingAgainAsksFirstToSubmitTheStoredChecks() {
        MainFrame.signIn("t1");
        AssestChoose project = new AssestChoose();
        project.setType("AppWyOB1");
        project.setXqId("xq5");
        project.save();
        answerTwoWorks();
        // Built without an intent, unlike the first test; the saved project alone is enough for
        // the startup download.
        CheckLocalMainActivity a = Robolectric.buildActivity(CheckLocalMainActivity.class).setup().get();
        Backend.idle();

        a.findViewById(R.id.ll_equipment_record).performClick();
        Backend.idle();
        // A count of 2 is the startup download plus this tap. The tap downloads again because no
        // CheckTasktLocal row exists yet.
        assertEquals("no stored check: downloads again", 2, Backend.requests(DOWNLOAD).size());

        // One stored check, with only its obId set, is enough to make the next tap ask before
        // downloading.
        CheckTasktLocal check = new CheckTasktLocal();
        check.setObId("ob1");
        check.save();
        a.findViewById(R.id.ll_equipment_record).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到已完成任务未提交，是否前往提交",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Confirming the dialog opens the upload screen instead of downloading. The request count
        // staying at 2 shows that no third download was sent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CheckUploadDataActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, Backend.requests(DOWNLOAD).size());
    }

    @Test
    public void aRefusedDownloadKeepsTheStoredChecks() {
        MainFrame.signIn("t1");
        AssestChoose project = new AssestChoose();
        project.setType("AppWyOB1");
        project.setXqId("xq5");
        project.save();
        CheckTasktLocal check = new CheckTasktLocal();
        check.setObId("ob1");
        check.save();
        // A reply with code 0 and a message stands for a refused download; the activity still
        // requests once at start.
        Backend.answer(DOWNLOAD, Backend.envelope(0, "服务器忙", null, null));

        Robolectric.buildActivity(CheckLocalMainActivity.class).setup();
        Backend.idle();

        assertEquals(1, Backend.requests(DOWNLOAD).size());
        // The saved check is still there, so a failed download does not clear local data.
        assertEquals(1, DataSupport.findAll(CheckTasktLocal.class).size());
    }
}
