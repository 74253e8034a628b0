/*
 * Tests the re-upload screen for meter files whose upload failed. Stored XqMeterItem rows with
 * upFail "1" are counted into a resident label for RoomMeter files and a public label for
 * PublicMeter files, and are listed. The re-upload button sends these files to upXqMeterFile one
 * after the other. A success answer clears upFail on each file and hides both labels. A refusal
 * stops after the first request and leaves the flags at "1". Helpers write files and meters
 * straight into the database, so each test sets exactly the rows the screen reads.
 */
package com.quanotra.property.mobileform;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanotra.property.R;
import com.quanotra.property.activity.mobileform.FormUpFailActivity;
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
import org.robolectric.shadows.ShadowToast;


/**
 * Files whose upload failed. The code's only opener (ReportFormsHomeActivity.showUpFail) starts it
 * without extras; the failed files are the ones stored with upFail "1".
 */
@RunWith(RobolectricTestRunner.class)
public class FormUpFailActivityTest {
    private static final String UP = "/rest/wy/work/meter/upXqMeterFile";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * file stores a row with fixed counts; upFail "1" marks it as failed and "" as not failed.
     */
    private static XqMeterItem file(String id, String kind, String name, String upFail) {
        XqMeterItem f = new XqMeterItem();
        f.setFileId(id);
        f.setFileKind(kind);
        f.setFileName(name);
        f.setMeterReadNum("1");
        f.setMeterUnReadNum("2");
        f.setUpFail(upFail);
        f.save();
        return f;
    }

    private static void roomMeter(XqMeterItem f, String id, String cur, String app) {
        RoomMeter m = new RoomMeter();
        m.setMeterId(id);
        m.setCurNumber(cur);
        m.setAppNumber(app);
        m.setGone("1");
        // A meter belongs to its file through xqMeterItem_id, which must be the id that save()
        // gave the file.
        m.setXqMeterItem_id(f.getId());
        m.save();
    }

    private static void publicMeter(XqMeterItem f, String id, String cur, String app) {
        PublicMeter m = new PublicMeter();
        m.setMeterId(id);
        m.setCurNumber(cur);
        m.setAppNumber(app);
        m.setGone("1");
        m.setXqMeterItem_id(f.getId());
        m.save();
    }

    private static String upFailOf(String fileId) {
        return DataSupport.where("fileid=?", fileId).find(XqMeterItem.class).get(0).getUpFail();
    }

    /** meterId=appNumber of each meter in the meterList of request i. */
    private static String sentReadings(int i) {
        JsonObject body = JsonParser.parseString(Backend.requests(UP).get(i).bodyText()).getAsJsonObject();
        // meterList is accepted either as a JSON array or as a string holding one, so both forms
        // are parsed. A file with one sent meter yields text such as "RoomMeter:m1=120".
        JsonArray meters = body.get("meterList").isJsonArray() ? body.getAsJsonArray("meterList")
                : JsonParser.parseString(body.get("meterList").getAsString()).getAsJsonArray();
        StringBuilder s = new StringBuilder(body.get("fileKind").getAsString()).append(':');
        for (int j = 0; j < meters.size(); j++) {
            JsonObject m = meters.get(j).getAsJsonObject();
            s.append(j == 0 ? "" : ",").append(m.get("meterId").getAsString()).append('=').append(m.get("appNumber").getAsString());
        }
        return s.toString();
    }

    private static FormUpFailActivity openWithTwoFailedFiles() {
        // m1's reading changes from 100 to 120, m2's reading equals its current value, and m3 has
        // no reading. Only m1 is expected in the upload, so m2 and m3 must be left out.
        XqMeterItem rooms = file("f1", "RoomMeter", "1栋", "1");
        roomMeter(rooms, "m1", "100", "120");
        roomMeter(rooms, "m2", "200", "200");
        roomMeter(rooms, "m3", "300", "");
        XqMeterItem shared = file("f2", "PublicMeter", "公共表", "1");
        publicMeter(shared, "p1", "50", "55");
        // f3 has an empty upFail, so it is neither counted nor uploaded.
        file("f3", "RoomMeter", "3栋", "");
        FormUpFailActivity activity = Robolectric.buildActivity(FormUpFailActivity.class).setup().get();
        Backend.idle();
        return activity;
    }

    @Test
    public void listsTheFailedFilesAndUploadsThemAgainOneAfterTheOther() {
        FormUpFailActivity activity = openWithTwoFailedFiles();
        assertEquals("居民（1）", ((TextView) activity.findViewById(R.id.tv_type_resident)).getText().toString());
        assertEquals("公共（1）", ((TextView) activity.findViewById(R.id.tv_type_public)).getText().toString());
        ListView resident = activity.findViewById(R.id.lv_resident);
        View row = resident.getAdapter().getView(0, null, resident);
        assertEquals("1栋", ((TextView) row.findViewById(R.id.tv_building_name)).getText().toString());
        Backend.answer(UP, "{\"resultCode\":1,\"resultMsg\":\"ok\"}");

        activity.findViewById(R.id.tv_upload_again).performClick();
        Backend.idle();

        // Two requests are sent, the resident file first and the public file second.
        assertEquals(2, Backend.requests(UP).size());
        assertEquals("RoomMeter:m1=120", sentReadings(0));
        assertEquals("PublicMeter:p1=55", sentReadings(1));
        // The token saved in signIn travels in each request body.
        assertEquals("t1", JsonParser.parseString(Backend.requests(UP).get(0).bodyText()).getAsJsonObject()
                .get("tokenId").getAsString());
        // A successful upload resets upFail to "", and both files drop out of the failed set.
        assertEquals("", upFailOf("f1"));
        assertEquals("", upFailOf("f2"));
        assertEquals("上传完成", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_type_resident).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_type_public).getVisibility());
    }

    @Test
    public void aRefusedUploadKeepsTheFilesFailed() {
        FormUpFailActivity activity = openWithTwoFailedFiles();
        Backend.answer(UP, "{\"resultCode\":0,\"resultMsg\":\"no\"}");

        activity.findViewById(R.id.tv_upload_again).performClick();
        Backend.idle();

        // After the first refusal, the second file is never sent.
        assertEquals(1, Backend.requests(UP).size());
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals("1", upFailOf("f1"));
        assertEquals("1", upFailOf("f2"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_type_resident).getVisibility());
    }

    @Test
    public void withNothingFailedThereIsNothingToUpload() {
        // Only a file that did not fail is stored, so both labels stay hidden.
        file("f3", "RoomMeter", "3栋", "");
        FormUpFailActivity activity = Robolectric.buildActivity(FormUpFailActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.tv_type_resident).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_type_public).getVisibility());
        activity.findViewById(R.id.tv_upload_again).performClick();
        Backend.idle();
        // With no failed files, the button only toasts and makes no request.
        assertEquals("暂无上传项", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Backend.requests(UP).size());
    }
}
