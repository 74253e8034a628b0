/*
 * Robolectric tests of the full-screen image pager opened from an upload grid. `open` passes the
 * grid's path list and the tapped position as extras. The trailing `"000000"` entry is never
 * counted as a page. The tests check the title counter, removal of the shown image through the
 * right title button, the unchanged list and result code 1011 on back, and that a list with
 * nothing but that entry closes at once.
 */
package com.quanotra.property.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.pub.UpImageShowActivity;
import com.quanotra.property.testutil.PickedPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UpImageShowActivityTest {

    /** Opened from an upload grid: the grid's list (add marker last) and the tapped position. */
    private static UpImageShowActivity open(int position, String... images) {
        // Extras `imgUrl` (the path list) and `position` (the page to show first).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpImageShowActivity.class)
                .putStringArrayListExtra("imgUrl", new ArrayList<>(Arrays.asList(images)))
                .putExtra("position", position);
        return Robolectric.buildActivity(UpImageShowActivity.class, intent).setup().get();
    }

    /**
     * Reads the centre title, which holds the `current/total` counter.
     */
    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.id_title_center)).getText().toString();
    }

    @Test
    public void pagesThroughAndDeletesTheShownImage() {
        String p1 = PickedPhoto.jpeg("1.jpg"), p2 = PickedPhoto.jpeg("2.jpg"), p3 = PickedPhoto.jpeg("3.jpg");
        // Four entries give three pages because the trailing `"000000"` is left out. Position 1 is
        // shown first, so the title reads `2/3`: index plus one over the page count.
        UpImageShowActivity a = open(1, p1, p2, p3, "000000");
        ViewPager pager = a.findViewById(R.id.id_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("current/total", "2/3", title(a));

        pager.setCurrentItem(2);
        assertEquals("3/3", title(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_delete).getVisibility());
        // The right title button removes the shown image. `removePosition` comes back as the
        // string `"2"`, and `imgUrl` comes back holding `p1` and `p2` but neither the deleted path
        // nor `"000000"`.
        a.findViewById(R.id.id_title_ringht).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("2", result.getStringExtra("removePosition"));
        assertEquals(Arrays.asList(p1, p2), result.getStringArrayListExtra("imgUrl"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void goingBackHandsTheListBackUnchanged() {
        String p1 = PickedPhoto.jpeg("1.jpg"), p2 = PickedPhoto.jpeg("2.jpg");
        UpImageShowActivity a = open(0, p1, p2, "000000");
        // Back returns result code 1011 rather than RESULT_OK, with the list minus `"000000"`.
        a.findViewById(R.id.id_title_left).performClick();
        assertEquals(1011, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList(p1, p2), shadowOf(a).getResultIntent().getStringArrayListExtra("imgUrl"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void nothingButTheAddMarkerClosesAtOnce() {
        // With only `"000000"` there are no pages, so the screen is already finishing right after
        // setup.
        UpImageShowActivity a = open(0, "000000");
        assertTrue(a.isFinishing());
    }
}
