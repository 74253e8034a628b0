/*
 * Exercises the screen that takes a new reading for one unread room meter. The setup signs in,
 * stores a Simpleness row, and stores one RoomMeter with previous reading 80 and gone "0". open()
 * passes that row as "roomMeter" together with the building name. Each test types into
 * et_input_meter and presses save through save(). It then checks the stored row, the Simpleness
 * change flag, the toast or dialog, and whether the screen finished. Empty, non-numeric and lower
 * readings are all checked to leave the meter unread.
 */
package com.quanotra.property.mobileform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.mobileform.ResidentFormInputActivity;
import com.quanotra.property.entity.RoomMeter;
import com.quanotra.property.entity.Simpleness;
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

/** Reading one room meter, as the not-read page of ReportFormNumsActivity opens it (roomMeter, building). */
@RunWith(RobolectricTestRunner.class)
public class ResidentFormInputActivityTest {
    private RoomMeter meter;

    @Before
    public void signInAndStoreAMeter() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
        // Stored up front so findLast has a row whose change flag can be checked after a save.
        new Simpleness().save();
        meter = new RoomMeter();
        meter.setMeterId("m1");
        meter.setMeterCode("E-101");
        meter.setRoomCode("101");
        // With kind "electricity", iv_electric is expected to be visible.
        meter.setMeterKind("electricity");
        meter.setMeterInstallPosition("楼道");
        meter.setBusiStatusName("已入住");
        meter.setReadingDate("2024-04-01");
        // The previous reading of 80 is the lower bound for a new reading.
        meter.setCurNumber("80");
        meter.setGone("0");
        meter.save();
    }

    private ResidentFormInputActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResidentFormInputActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("roomMeter", DataSupport.findAll(RoomMeter.class).get(0));
        intent.putExtras(bundle);
        // The building name is joined with room code "101" as "1栋-101" in tv_ID.
        intent.putExtra("building", "1栋");
        return Robolectric.buildActivity(ResidentFormInputActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void save(Activity a, String reading) {
        ((EditText) a.findViewById(R.id.et_input_meter)).setText(reading);
        a.findViewById(R.id.btn_save).performClick();
    }

    /**
     * Re-reads the row from the database, so assertions see what was persisted.
     */
    private RoomMeter stored() {
        return DataSupport.findAll(RoomMeter.class, meter.getId()).get(0);
    }

    @Test
    public void showsTheRoomsMeterAndKeepsTheNewReadingLocallyAsRead() {
        ResidentFormInputActivity activity = open();
        assertEquals("1栋-101", text(activity, R.id.tv_ID));
        assertEquals("E-101", text(activity, R.id.tv_num));
        // No multiplier is set, and tv_count_multiple then holds a single space rather than "×"
        // and a number.
        assertEquals(" ", text(activity, R.id.tv_count_multiple));
        assertEquals("已入住", text(activity, R.id.tv_join));
        assertEquals("80", text(activity, R.id.tv_before_num));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_electric).getVisibility());

        // 86.5 is kept with its decimal as "86.5", gone becomes "1", and the screen finishes with
        // RESULT_OK.
        save(activity, "86.5");

        assertEquals("86.5", stored().getAppNumber());
        assertEquals("1", stored().getGone());
        assertEquals("1", DataSupport.findLast(Simpleness.class).getIsChange());
        assertEquals("抄表完成", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyReadingIsRefused() {
        ResidentFormInputActivity activity = open();

        save(activity, "");

        assertEquals("请输入本次抄表数", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A lone "." gets the same toast as empty input, and the meter remains unread.
        save(activity, ".");
        assertEquals("请输入本次抄表数", ShadowToast.getTextOfLatestToast());
        assertEquals("0", stored().getGone());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aReadingBelowTheLastOneIsRefused() {
        ResidentFormInputActivity activity = open();

        // 79.9 is only 0.1 below the previous 80 yet is still refused with the warning dialog, so
        // decimals are compared rather than whole numbers alone.
        save(activity, "79.9");

        assertEquals("本次抄表数不得小于上次抄表", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0", stored().getGone());
        assertFalse(activity.isFinishing());
    }
}
