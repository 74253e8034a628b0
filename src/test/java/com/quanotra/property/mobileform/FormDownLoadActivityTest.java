/*
 * Tests the meter-file download screen. It asks getXqMeterFileList for the project's files with
 * xqId, lists only files not already stored locally, and downloads each checked file through
 * downXqMeterFile. Each downloaded file row and its meters are stored in the local database, and
 * the screen then finishes with RESULT_OK. Setup stores file f3, so of the three listed files only
 * f1 and f2 appear. Tests cover one checked file, choose-all, nothing checked, a refused download,
 * and a list with nothing new.
 */
package com.quanotra.property.mobileform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.mobileform.FormDownLoadActivity;
import com.quanotra.property.entity.PublicMeter;
import com.quanotra.property.entity.RoomMeter;
import com.quanotra.property.entity.User;
import com.quanotra.property.entity.XqMeterItem;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Downloading a project's meter-reading files, as ReportFormsHomeActivity opens it (xqName, xqId). */
@RunWith(RobolectricTestRunner.class)
public class FormDownLoadActivityTest {
    private static final String FILES = "/rest/wy/work/meter/getXqMeterFileList";
    private static final String DOWN = "/rest/wy/work/meter/downXqMeterFile";
    /**
     * FILES_OK lists f1 with counts and a last read date, f2 as a PublicMeter file, and f3, which
     * setup already stores.
     */
    private static final String FILES_OK = ("{'resultCode':1,'resultMsg':'ok','resultList':["
            + "{'fileId':'f1','fileKind':'RoomMeter','fileName':'1栋','lastReadDate':'2024-03-05 10:00:00',"
            + "'meterReadNum':'4','meterUnReadNum':'6'},"
            + "{'fileId':'f2','fileKind':'PublicMeter','fileName':'公共表','meterReadNum':'0','meterUnReadNum':'2'},"
            + "{'fileId':'f3','fileKind':'RoomMeter','fileName':'3栋','meterReadNum':'0','meterUnReadNum':'8'}]}")
            .replace('\'', '"');
    /**
     * METERS is answered for every download, so each downloaded file gets the same two meters.
     */
    private static final String METERS = ("{'resultCode':1,'resultMsg':'ok','resultList':["
            + "{'meterId':'m1','meterCode':'E-101','roomCode':'101','curNumber':'100','gone':'0'},"
            + "{'meterId':'m2','meterCode':'E-102','roomCode':'102','curNumber':'200','gone':'0'}]}").replace('\'', '"');

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
        // The stored f3 is what hides that file from the list in every test.
        XqMeterItem stored = new XqMeterItem();
        stored.setFileId("f3");
        stored.setFileKind("RoomMeter");
        stored.setFileName("3栋");
        stored.setMeterReadNum("0");
        stored.save();
    }

    private static FormDownLoadActivity open(String answer) {
        Backend.answer(FILES, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormDownLoadActivity.class);
        intent.putExtra("xqName", "阳光花园");
        intent.putExtra("xqId", "xq1");
        FormDownLoadActivity activity = Robolectric.buildActivity(FormDownLoadActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static XqMeterItem storedFile(String fileId) {
        // storedFile takes the first row with that fileId, and get(0) throws if the file was never
        // stored.
        return DataSupport.where("fileid=?", fileId).find(XqMeterItem.class).get(0);
    }

    @Test
    public void listsTheFilesNotYetHereAndDownloadsTheCheckedOneWithItsMeters() {
        FormDownLoadActivity activity = open(FILES_OK);

        assertEquals("xq1", Backend.lastJson(FILES).get("simpleParam").getAsString());
        assertEquals("阳光花园", text(activity.getWindow().getDecorView(), R.id.xq_name));
        ListView files = activity.findViewById(R.id.lv_building);
        // Only two rows appear, because f3 from the answer is already stored.
        assertEquals(2, files.getAdapter().getCount());
        View first = files.getChildAt(0);
        assertEquals("1栋", text(first, R.id.tv_building_name));
        // Only the date part of lastReadDate "2024-03-05 10:00:00" is shown.
        assertEquals("2024-03-05", text(first, R.id.tv_before_time));
        assertEquals("4", text(first, R.id.tv_finish_num));
        assertEquals("6", text(first, R.id.tv_undo_num));

        Backend.answer(DOWN, METERS);
        // Clicking the row checks it, and the download button then sends one request for that
        // file's id and kind.
        first.performClick();
        activity.findViewById(R.id.tv_download).performClick();
        Backend.idle();

        JsonObject args = Backend.lastJson(DOWN).getAsJsonObject("simpleArgs");
        assertEquals("f1", args.get("fileId").getAsString());
        assertEquals("RoomMeter", args.get("fileKind").getAsString());
        assertEquals(1, Backend.requests(DOWN).size());
        // The downloaded meters point at the newly stored f1 row through xqmeteritem_id, which
        // holds that row's database id.
        List<RoomMeter> meters = DataSupport.where("xqmeteritem_id=?", String.valueOf(storedFile("f1").getId()))
                .find(RoomMeter.class);
        assertEquals(2, meters.size());
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        // A finished download returns RESULT_OK and closes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingAllDownloadsEveryListedFileInTurn() {
        FormDownLoadActivity activity = open(FILES_OK);
        Backend.answer(DOWN, METERS);

        // Choose-all checks both listed rows, and the files are requested in turn. The last
        // request is f2's PublicMeter, so f1 went first.
        activity.findViewById(R.id.iv_all_choose).performClick();
        activity.findViewById(R.id.tv_download).performClick();
        Backend.idle();

        assertEquals(2, Backend.requests(DOWN).size());
        assertEquals("PublicMeter", Backend.lastJson(DOWN).getAsJsonObject("simpleArgs").get("fileKind").getAsString());
        // Three rows means the f3 from setup plus the downloaded f1 and f2.
        assertEquals(3, DataSupport.findAll(XqMeterItem.class).size());
        // f2's meters are stored as PublicMeter rows, following the file's kind.
        assertEquals(2, DataSupport.where("xqmeteritem_id=?", String.valueOf(storedFile("f2").getId())).count(PublicMeter.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadingWithNothingCheckedIsRefused() {
        FormDownLoadActivity activity = open(FILES_OK);

        activity.findViewById(R.id.tv_download).performClick();
        Backend.idle();

        // With nothing checked, the button only toasts and sends no request.
        assertEquals("请选择下载项", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Backend.requests(DOWN).size());
    }

    @Test
    public void aRefusedFileIsNotStored() {
        FormDownLoadActivity activity = open(FILES_OK);
        Backend.answer(DOWN, "{\"resultCode\":0,\"resultMsg\":\"文件已作废\"}");

        ((ListView) activity.findViewById(R.id.lv_building)).getChildAt(0).performClick();
        activity.findViewById(R.id.tv_download).performClick();
        Backend.idle();

        assertEquals("文件已作废", ShadowToast.getTextOfLatestToast());
        // After the refusal, only setup's f3 remains stored and no meters are saved, so a file row
        // is not kept without its meters.
        assertEquals(1, DataSupport.findAll(XqMeterItem.class).size());
        assertEquals(0, DataSupport.findAll(RoomMeter.class).size());
    }

    @Test
    public void nothingLeftToDownloadShowsTheEmptyNotice() {
        // The only listed file is the stored f3. The list comes out empty, and the no-content
        // notice shows instead.
        FormDownLoadActivity activity = open("{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":["
                + "{\"fileId\":\"f3\",\"fileKind\":\"RoomMeter\",\"fileName\":\"3栋\"}]}");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_building)).getAdapter().getCount());
    }
}
