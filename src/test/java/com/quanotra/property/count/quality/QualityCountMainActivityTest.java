package com.quanotra.property.count.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quanotra.property.activity.count.quality.QualityCountMainActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The quality statistics screen. Nothing in the code opens it, so it is started directly; as its code
 * has it, it only shows its (empty) page.
 */
@RunWith(RobolectricTestRunner.class)
public class QualityCountMainActivityTest {

    @Test
    public void showsItsEmptyPage() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);

        QualityCountMainActivity activity = Robolectric.buildActivity(QualityCountMainActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        LinearLayout page = (LinearLayout) content.getChildAt(0);
        assertEquals(0, page.getChildCount());
        assertFalse(activity.isFinishing());
    }
}
