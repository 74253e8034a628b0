/*
 * Exercises the screen that takes a new reading for one shared meter that has not yet been read.
 * Before each test, the setup signs in, stores a Simpleness row and one PublicMeter with previous
 * reading 130 and gone "0". open() passes that stored row as "publicMeter". Each test types into
 * et_input_meter and presses save through save(). It then checks the stored row, the Simpleness
 * change flag, the toast or warning dialog, and whether the screen finished. Blank and lower
 * readings leave the meter unread, while an equal reading is accepted.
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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.mobileform.PublicFormInputActivity;
import com.quanotra.property.entity.PublicMeter;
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

/** Reading one shared meter, as the not-read page of PublicFormActivity opens it. Readings stay local. */
@RunWith(RobolectricTestRunner.class)
public class PublicFormInputActivityTest {
    /**
     * Kept so stored() can look the row up again by its saved id.
     */
    private PublicMeter meter;

    @Before
    public void signInAndStoreAMeter() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
        // A Simpleness row is stored up front so findLast has a row whose change flag can be
        // checked after a save.
        new Simpleness().save();
        meter = new PublicMeter();
        meter.setMeterId("p1");
        meter.setMeterCode("W-01");
        // A multiplier of "10" is shown as "×10"; install position and record area are shown as
        // stored.
        meter.setMeterMultiply("10");
        meter.setMeterInstallPosition("地下室");
        meter.setMeterRecordArea("A区");
        meter.setReadingDate("2024-04-01");
        // The previous reading 130 is the bound for the new one: 125 is refused, while 130 and 135
        // are accepted.
        meter.setCurNumber("130");
        // Gone "0" means not yet read; a successful save turns it to "1".
        meter.setGone("0");
        meter.save();
    }

    private PublicFormInputActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicFormInputActivity.class);
        Bundle bundle = new Bundle();
        // Passes the row read back from the store, so the activity receives the saved id.
        bundle.putSerializable("publicMeter", DataSupport.findAll(PublicMeter.class).get(0));
        intent.putExtras(bundle);
        return Robolectric.buildActivity(PublicFormInputActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Types a reading and presses save in one step; every test enters its readings through this
     * helper.
     */
    private static void save(Activity a, String reading) {
        ((EditText) a.findViewById(R.id.et_input_meter)).setText(reading);
        a.findViewById(R.id.btn_save).performClick();
    }

    private PublicMeter stored() {
        return DataSupport.findAll(PublicMeter.class, meter.getId()).get(0);
    }

    @Test
    public void showsTheMeterAndKeepsTheNewReadingLocallyAsRead() {
        PublicFormInputActivity activity = open();
        assertEquals("W-01", text(activity, R.id.tv_num));
        assertEquals("×10", text(activity, R.id.tv_count_multiple));
        assertEquals("地下室", text(activity, R.id.tv_address));
        assertEquals("A区", text(activity, R.id.tv_range));
        assertEquals("130", text(activity, R.id.tv_before_num));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_water).getVisibility());

        // Spaces around the number are trimmed: " 135 " is saved as "135.0", marked read, and the
        // screen finishes with RESULT_OK.
        save(activity, " 135 ");

        assertEquals("135.0", stored().getAppNumber());
        assertEquals("1", stored().getGone());
        // The save also sets the change flag of the last Simpleness row to "1".
        assertEquals("1", DataSupport.findLast(Simpleness.class).getIsChange());
        assertEquals("抄表完成", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyReadingIsRefused() {
        PublicFormInputActivity activity = open();

        // Input made only of spaces is refused like empty input, and the meter stays unread.
        save(activity, "  ");

        assertEquals("请输入本次抄表数", ShadowToast.getTextOfLatestToast());
        assertEquals("0", stored().getGone());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aReadingBelowTheLastOneIsRefusedButAnEqualOneIsKept() {
        PublicFormInputActivity activity = open();

        // 125 is below the previous 130, so a warning dialog appears and nothing is stored; the
        // test expects a plain refusal here, not the confirm-to-keep question the details screens
        // ask.
        save(activity, "125");
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本次抄表数不得小于上次抄表", shadowOf(warning).getMessage().toString());
        assertEquals("0", stored().getGone());
        assertFalse(activity.isFinishing());

        // An equal reading passes the check: 130 is saved as "130.0" and the screen finishes.
        save(activity, "130");
        assertEquals("130.0", stored().getAppNumber());
        assertTrue(activity.isFinishing());
    }
}
