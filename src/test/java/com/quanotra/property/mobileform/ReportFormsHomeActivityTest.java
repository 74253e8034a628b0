/*
 * Exercises the meter forms home screen, which lists the stored XqMeterItem files and leads to the
 * room list, the download screen and the upload. Every test signs in through MainFrame first. The
 * upload test sets the reply for the upload path with Backend.answer and waits on it with
 * Backend.idle. Files are built by file(), which stores a read count as given together with
 * optional room meters. The list order follows that stored count, while each row's done and to-do
 * numbers come from the gone flags of the file's meters. Download needs a project choice of type
 * "AppWyMeterReading", and a failed upload leads, after confirmation, to FormUpFailActivity.
 */
package com.quanotra.property.mobileform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.mobileform.FormDownLoadActivity;
import com.quanotra.property.activity.mobileform.FormUpFailActivity;
import com.quanotra.property.activity.mobileform.ReportFormNumsActivity;
import com.quanotra.property.activity.mobileform.ReportFormsHomeActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.RoomMeter;
import com.quanotra.property.entity.XqMeterItem;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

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

import java.util.Arrays;

/** Meter forms home: the downloaded files of the chosen project, most read first. */
@RunWith(RobolectricTestRunner.class)
public class ReportFormsHomeActivityTest {
    /**
     * Backend's rule wraps every test; the upload test relies on it to set the reply with
     * Backend.answer.
     */
    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        MainFrame.signIn("t1");
    }

    /**
     * Saves each meter before the file so they have ids when the file is stored with them as its
     * room meters.
     */
    private static void file(String name, String kind, String readNum, RoomMeter... meters) {
        XqMeterItem f = new XqMeterItem();
        f.setFileName(name);
        f.setFileKind(kind);
        f.setMeterReadNum(readNum);
        for (RoomMeter m : meters) m.save();
        f.setRoomMeter(Arrays.asList(meters));
        f.save();
    }

    /**
     * A bare room meter with only its gone flag set: "1" for read, "0" for unread.
     */
    private static RoomMeter meter(String gone) {
        RoomMeter m = new RoomMeter();
        m.setGone(gone);
        return m;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheFilesAndOpensOneAndTheDownload() {
        AssestChoose project = new AssestChoose();
        // A project choice of this type supplies the xqId and xqName that the download intent
        // carries.
        project.setType("AppWyMeterReading");
        project.setXqId("xq5");
        project.setXqName("滨江府");
        project.save();
        // "1栋水表" has read count 3 and "2栋电表" has 7, so "2栋电表" is listed first even though it has
        // no meters.
        file("1栋水表", "RoomMeter", "3", meter("1"), meter("0"), meter("0"));
        file("2栋电表", "RoomMeter", "7");

        ReportFormsHomeActivity a = Robolectric.buildActivity(ReportFormsHomeActivity.class).setup().get();

        ListView list = a.findViewById(R.id.report_forms);
        assertEquals("2栋电表", text(list.getAdapter().getView(0, null, list), R.id.tv_building_name));
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("1栋水表", text(first, R.id.tv_building_name));
        // The row numbers come from the meters: one with gone "1" and two with gone "0" give 1
        // done and 2 to do, while the stored read count is 3.
        assertEquals("1", text(first, R.id.tv_finish_num));
        assertEquals("2", text(first, R.id.tv_un_do_num));

        // Clicking position 1 opens the room list with the whole file under "building".
        list.performItemClick(first, 1, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportFormNumsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1栋水表", ((XqMeterItem) open.getSerializableExtra("building")).getFileName());

        // The download button passes the chosen project's id and name on to FormDownLoadActivity.
        a.findViewById(R.id.rl_download).performClick();
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals(FormDownLoadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("xq5", download.getStringExtra("xqId"));
        assertEquals("滨江府", download.getStringExtra("xqName"));
    }

    @Test
    public void downloadWithoutAProjectAsksForOne() {
        ReportFormsHomeActivity a = Robolectric.buildActivity(ReportFormsHomeActivity.class).setup().get();
        // With no files stored, the empty view is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_no_content).getVisibility());

        a.findViewById(R.id.rl_download).performClick();

        // Without a project choice, the download button only shows a toast and starts nothing.
        assertEquals("请选择先需要抄表小区", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aFailedUploadOffersTheFailedFiles() {
        // The upload path answers with an envelope whose first value is 0, which the test expects
        // to be handled as a failure.
        Backend.answer("/rest/wy/work/meter/upXqMeterFile", Backend.envelope(0, "服务器忙", null, null));
        RoomMeter read = meter("1");
        read.setCurNumber("100");
        // Gives the file a read meter with a previous reading of 100 and a new reading of 120 to
        // upload.
        read.setAppNumber("120");
        file("1栋水表", "RoomMeter", "1", read);
        ReportFormsHomeActivity a = Robolectric.buildActivity(ReportFormsHomeActivity.class).setup().get();

        a.findViewById(R.id.rl_upload).performClick();
        // Lets the pending upload request finish before its effects are checked.
        Backend.idle();

        // The failure is recorded on the file as upFail "1", and a dialog offers to show the
        // failed items.
        assertEquals("1", DataSupport.findFirst(XqMeterItem.class).getUpFail());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否查看上传失败项？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the positive button's queued work on the main looper, after which the
        // failed-uploads screen has been started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FormUpFailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
