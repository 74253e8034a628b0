/*
 * Opens the energy report help screen with a signed-in user and no extras, checks its title and
 * checks that the left title view closes it.
 */
package com.quanotra.property.count.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.count.meter.MeterDatailsHelpActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help page of the energy report, as the help link of MeterCountDetailsActivity opens it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class MeterDatailsHelpActivityTest {

    @Test
    public void showsTheHelpAndGoesBack() {
        // A token is stored first, as in the other report tests.
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
        MeterDatailsHelpActivity activity = Robolectric.buildActivity(MeterDatailsHelpActivity.class).setup().get();

        assertEquals("帮助", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());
        // Clicking id_title_left should finish the screen, which isFinishing then reports.
        activity.findViewById(R.id.id_title_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
