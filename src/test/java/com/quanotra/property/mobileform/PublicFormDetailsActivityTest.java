/*
 * Exercises the screen that shows and corrects the reading of a shared meter that has already been
 * read. Before each test, a signed-in user and one PublicMeter with gone "1" are stored. Each test
 * then launches the activity with that stored row under the "publicMeter" extra and drives the
 * edit icon, the reading field and the save button. Outcomes are checked by reading the row back
 * from the LitePal store, and through the toast, the activity result and whether the screen is
 * finishing. The edit icon must be clicked before typing, because the field starts disabled and
 * the save button gone.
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
import com.quanotra.property.activity.mobileform.PublicFormDetailsActivity;
import com.quanotra.property.entity.PublicMeter;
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

/** A shared meter already read, as the read page of PublicFormActivity opens it; its reading can be corrected. */
@RunWith(RobolectricTestRunner.class)
public class PublicFormDetailsActivityTest {
    /**
     * Kept so stored() can find the row again by the id LitePal assigned when it was saved.
     */
    private PublicMeter meter;

    @Before
    public void signInAndStoreAReadMeter() {
        // Every test starts signed in as a user with token "t1", saved through BusinessUtils
        // before any meter exists.
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
        meter = new PublicMeter();
        meter.setMeterId("p3");
        meter.setMeterCode("E-01");
        meter.setMeterKind("gas");
        // The previous reading is 50 and the saved reading is "55.0"; the tests correct up to 58
        // and down to 45, and 45 lies below both.
        meter.setCurNumber("50");
        meter.setAppNumber("55.0");
        meter.setReadingDate("2024-04-01");
        // Gone "1" marks the meter as already read, which is the state this screen is opened in.
        meter.setGone("1");
        meter.save();
    }

    private PublicFormDetailsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicFormDetailsActivity.class);
        Bundle bundle = new Bundle();
        // The extra is the row read back from the store, so it carries the id assigned on save
        // rather than being a fresh unsaved object.
        bundle.putSerializable("publicMeter", DataSupport.findAll(PublicMeter.class).get(0));
        intent.putExtras(bundle);
        // setup() takes the activity through create, start and resume, so its views are filled
        // before any assertion.
        return Robolectric.buildActivity(PublicFormDetailsActivity.class, intent).setup().get();
    }

    private static EditText reading(Activity a) {
        return a.findViewById(R.id.tv_meter_num);
    }

    /**
     * Reads the row fresh from the database, so assertions see what was persisted rather than the
     * in-memory meter.
     */
    private PublicMeter stored() {
        return DataSupport.findAll(PublicMeter.class, meter.getId()).get(0);
    }

    @Test
    public void showsTheSavedReadingAndSavesACorrection() {
        PublicFormDetailsActivity activity = open();
        assertEquals("E-01", ((TextView) activity.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("55.0", reading(activity).getText().toString());
        // Before editing, the saved reading is shown read-only and there is no save button to
        // press.
        assertFalse(reading(activity).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_save).getVisibility());

        // Clicking the edit icon is what enables the field and shows the save button.
        activity.findViewById(R.id.iv_edit).performClick();
        assertTrue(reading(activity).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_save).getVisibility());
        reading(activity).setText("58");
        activity.findViewById(R.id.btn_save).performClick();

        // Typing "58" is stored as "58.0", the text of the parsed number rather than the raw
        // input; the screen then reports RESULT_OK and finishes.
        assertEquals("58.0", stored().getAppNumber());
        assertEquals("编辑完成", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLowerCorrectionIsKeptOnlyWhenConfirmed() {
        PublicFormDetailsActivity activity = open();
        activity.findViewById(R.id.iv_edit).performClick();
        reading(activity).setText("45");
        activity.findViewById(R.id.btn_save).performClick();

        // Entering 45, below both the previous 50 and the saved 55.0, brings up a confirmation
        // dialog instead of saving straight away.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本次抄表数小于上次抄表，是否继续保存？", shadowOf(ask).getMessage().toString());
        // While the dialog is open, the stored reading is still the old 55.0.
        assertEquals("55.0", stored().getAppNumber());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button queued on the main looper, so the save has happened
        // before the row is read again.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("45.0", stored().getAppNumber());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyCorrectionIsRefused() {
        PublicFormDetailsActivity activity = open();
        activity.findViewById(R.id.iv_edit).performClick();
        // An empty field is rejected with a toast, and the screen stays open for another attempt.
        reading(activity).setText("");

        activity.findViewById(R.id.btn_save).performClick();

        assertEquals("请输入本次抄表数", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
