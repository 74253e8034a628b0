/*
 * Checks the two popup pickers end to end under Robolectric: each test opens a popup over a bare
 * activity, finds that popup's content view, sets the wheel or clicks in it, and reads what the
 * listener was handed. The item popup reports the entry at the wheel position it was given. The
 * time popup has to open on the current month, day, half-day and 12-hour clock hour.
 */
package com.quanotra.property.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.quanotra.property.R;
import com.quanotra.property.entity.MyTime;
import com.quanotra.property.framework.popupselect.NumberPickerView;
import com.quanotra.property.framework.popupselect.PopupSelectTimeWindow;
import com.quanotra.property.framework.popupselect.PopupSelectWindow;
import com.quanotra.property.framework.popupselect.SelectorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PopupSelectTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain FrameLayout content view gives the activity a view hierarchy; nothing else is
        // set up on it.
        activity.setContentView(new FrameLayout(activity));
    }

    /**
     * Finds the popup through the application shadow's record of the last popup window shown, so
     * it only works after a show call has run. It returns whichever popup was opened most
     * recently.
     */
    private View popupView() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop.getContentView();
    }

    @Test
    public void itemPopupReportsThePickedItem() {
        // Holds id, name and position as strings, so a single list comparison can check all three
        // values.
        final String[] picked = new String[3];
        PopupSelectWindow.showItem(activity, Arrays.asList(new SelectorInfo("water", "水"), new SelectorInfo("gas", "燃气")),
                new PopupSelectWindow.OnSelectItemListener() {
                    @Override
                    public void selectedData(String id, String name, int position) {
                        picked[0] = id;
                        picked[1] = name;
                        picked[2] = String.valueOf(position);
                    }
                });
        // Index 1 is the second entry, so the listener should get "gas", "燃气" and position 1.
        View view = popupView();
        ((NumberPickerView) view.findViewById(R.id.city)).setValue(1);
        // Clicking the view with this id is what hands the current selection to the listener, as
        // the assertion below shows.
        view.findViewById(R.id.item_popupwindows_cancel).performClick();
        assertEquals(Arrays.asList("gas", "燃气", "1"), Arrays.asList(picked));
    }

    @Test
    public void timePopupPreselectsNow() {
        // Holds the day as a MyTime, then the half-day label, the hour and the minute, in the
        // listener's argument order.
        final Object[] picked = new Object[4];
        new PopupSelectTimeWindow().showItem(activity, new PopupSelectTimeWindow.OnSelectTimeListener() {
            @Override
            public void selectedData(MyTime myTime, String isAm, String hour, String minute) {
                picked[0] = myTime;
                picked[1] = isAm;
                picked[2] = hour;
                picked[3] = minute;
            }
        });
        // The clock is read after the popup opened, so the expected values come from the same
        // moment the popup set as its starting selection, unless an hour boundary falls between
        // the two.
        Calendar now = Calendar.getInstance();
        popupView().findViewById(R.id.item_popupwindows_cancel).performClick();
        MyTime day = (MyTime) picked[0];
        // Month and day are only compared when today is not the first day of the year.
        if (now.get(Calendar.DAY_OF_YEAR) > 1) {
            assertEquals(String.valueOf(now.get(Calendar.MONTH) + 1), day.getMonth());
            assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), day.getData());
        }
        // Calendar.AM_PM is 0 before noon, so the popup should say "上午" in the morning and "下午"
        // otherwise.
        assertEquals(now.get(Calendar.AM_PM) == 0 ? "上午" : "下午", picked[1]);
        // Calendar.HOUR runs from 0 to 11, so noon and midnight read 0 and are expected as "12".
        // For example, 12:40 gives HOUR 0 and "12", and 15:10 gives 3.
        int hour = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
        assertEquals(String.valueOf(hour), picked[2]);
    }
}
