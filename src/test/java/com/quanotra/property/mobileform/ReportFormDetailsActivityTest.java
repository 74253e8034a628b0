/*
 * Exercises the screen that shows and corrects the reading of a room meter that has already been
 * read. Before each test, a signed-in user and one RoomMeter with gone "1", previous reading 50
 * and saved reading "55.0" are stored. open() passes that row as "roomMeter" and the building name
 * as "building". Each test clicks the edit icon, types a value into et_meter_num and presses save.
 * Results are checked in the store re-read by stored(), in the toast, and in the activity result
 * and finishing state. Upward corrections are saved directly, lower ones only after a
 * confirmation, and empty ones are refused.
 */
package com.quanotra.property.mobileform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.mobileform.ReportFormDetailsActivity;
import com.quanotra.property.entity.RoomMeter;
import com.quanotra.property.entity.User;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A room meter already read, as the read page of ReportFormNumsActivity opens it (roomMeter, building);
 * its reading can be corrected.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportFormDetailsActivityTest {
    /**
     * Kept so stored() can look up the saved row by its id.
     */
    private RoomMeter meter;

    @Before
    public void signInAndStoreAReadMeter() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
        meter = new RoomMeter();
        meter.setMeterId("m2");
        meter.setMeterCode("E-102");
        // The room code "102" is joined with the "building" extra as "1栋-102" in tv_ID.
        meter.setRoomCode("102");
        // The previous reading is 50 and the saved reading "55.0"; the correction to 45 below is
        // lower than both.
        meter.setCurNumber("50");
        meter.setAppNumber("55.0");
        meter.setReadingDate("2024-04-01");
        // Gone "1" puts the meter in the already-read state this screen expects.
        meter.setGone("1");
        meter.save();
    }

    private ReportFormDetailsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportFormDetailsActivity.class);
        Bundle bundle = new Bundle();
        // Passes the row read back from the store, so it carries the id assigned on save.
        bundle.putSerializable("roomMeter", DataSupport.findAll(RoomMeter.class).get(0));
        intent.putExtras(bundle);
        // This screen also takes the building name as a plain string extra, which it places in
        // front of the room code.
        intent.putExtra("building", "1栋");
        return Robolectric.buildActivity(ReportFormDetailsActivity.class, intent).setup().get();
    }

    private static EditText reading(Activity a) {
        return a.findViewById(R.id.et_meter_num);
    }

    /**
     * Re-reads the row from the database, so assertions see what was persisted.
     */
    private RoomMeter stored() {
        return DataSupport.findAll(RoomMeter.class, meter.getId()).get(0);
    }

    @Test
    public void showsTheSavedReadingAndSavesACorrection() {
        ReportFormDetailsActivity activity = open();
        assertEquals("E-102", ((TextView) activity.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("1栋-102", ((TextView) activity.findViewById(R.id.tv_ID)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_electric).getVisibility());
        assertEquals("55.0", reading(activity).getText().toString());
        assertFalse(reading(activity).isEnabled());
        // With no meter kind set, the electric icon is expected; the saved reading shows read-only
        // with no save button until editing starts.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_save).getVisibility());

        // Clicking the edit icon enables the field and shows the save button.
        activity.findViewById(R.id.iv_edit).performClick();
        assertTrue(reading(activity).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_save).getVisibility());
        reading(activity).setText("58");
        activity.findViewById(R.id.btn_save).performClick();

        // "58" is stored as "58.0", the text of the parsed number, followed by the toast,
        // RESULT_OK and finishing.
        assertEquals("58.0", stored().getAppNumber());
        assertEquals("编辑完成", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLowerCorrectionIsKeptOnlyWhenConfirmed() {
        ReportFormDetailsActivity activity = open();
        activity.findViewById(R.id.iv_edit).performClick();
        reading(activity).setText("45");
        activity.findViewById(R.id.btn_save).performClick();

        // 45 is lower than the previous reading, so a confirmation dialog appears instead of an
        // immediate save.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本次抄表数小于上次抄表，是否继续保存？", shadowOf(ask).getMessage().toString());
        // Nothing changes in the store until the dialog is answered.
        assertEquals("55.0", stored().getAppNumber());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the positive button's queued work on the main looper so the save is complete before
        // the row is read again.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("45.0", stored().getAppNumber());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyCorrectionIsRefused() {
        ReportFormDetailsActivity activity = open();
        activity.findViewById(R.id.iv_edit).performClick();
        // An empty correction gives the toast and keeps the screen open.
        reading(activity).setText("");

        activity.findViewById(R.id.btn_save).performClick();

        assertEquals("请输入本次抄表数", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
