/*
 * Checks that ApprovePassActivity, opened with no extras, shows its title and finishes when the OK
 * button is tapped.
 */
package com.quanotra.property.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApprovePassActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApprovePassActivityTest {

    @Test
    public void theSuccessPageClosesOnOk() {
        // A user with a token is saved before the activity is built, as in the other approval
        // tests.
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
        // As ApproveResultActivity opens it after a successful submit: no extras.
        ApprovePassActivity activity = Robolectric.buildActivity(ApprovePassActivity.class).setup().get();
        assertEquals("审批", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());

        activity.findViewById(R.id.btn_ok).performClick();

        // isFinishing() reports that the tap called finish() on the activity.
        assertTrue(activity.isFinishing());
    }
}
