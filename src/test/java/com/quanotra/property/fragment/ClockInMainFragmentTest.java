/*
 * Checks the clock-in tab (index 1) by placing a GPS fix through Robolectric's LocationManager
 * shadow, then starting the main screen. setUp clears the fragment's static location state, signs
 * in, and saves a single clock point named North gate with range 200, so every test starts from
 * the same point and with no earlier fix. The tests then read the doClock request, toasts, labels
 * and the stored ClockResult. From these they judge whether a clock-in was sent, refused as out of
 * range, or blocked for lack of a shift.
 */
package com.quanotra.property.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.entity.ClockPostion;
import com.quanotra.property.entity.ClockResult;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The clock-in tab: clocking in at the chosen place, near enough to it by the location stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClockInMainFragmentTest {

    /**
     * Tests look here both for the sent request and, when refusing, for the absence of one.
     */
    private static final String DO_CLOCK = "/rest/wy/clock/doClock";

    @Rule
    public final TestRule backend = Backend.rule();

    @Before
    public void setUp() {
        // the tab keeps the last fix in static fields; a new app start begins without one
        ClockInMainFragment.isFirst = true;
        ClockInMainFragment.positionSuc = true;
        ClockInMainFragment.locationInfo = "";
        ClockInMainFragment.mLocation = null;
        MainFrame.signIn("t1");
        MainFrame.answerQuietly();
        // The coordinate string is longitude first, then latitude, the same order the test later
        // expects in the sent pointCoordinate.
        ClockPostion gate = new ClockPostion();
        gate.setPointId("p1");
        gate.setPointName("North gate");
        gate.setPointCoordinate("116.397000,39.909000");
        gate.setPointRange("200");
        gate.save();
    }

    /** Opens the tab with the device at (lon, lat). */
    private static MainActivity clockTabAt(double lon, double lat) {
        // The fix is registered as the last known GPS location before the activity starts, so the
        // tab finds it on its first lookup.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(lon);
        here.setLatitude(lat);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity main = MainFrame.start().get();
        MainFrame.showTab(main, 1);
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void clockingInWithinRangeIsSentAndShown() {
        // About 0.0005 degrees east and 0.0002 degrees north of the gate, which the tab must
        // report as in range.
        MainActivity main = clockTabAt(116.3975, 39.9092);
        assertEquals("North gate", text(main, R.id.tv_address));
        assertEquals("您已在打卡范围内", text(main, R.id.tv_rang_true));
        assertEquals("09:00", text(main, R.id.tv_begin_time));

        // The doClock reply carries the punch time and a status. Status 1 is expected to show as
        // 正常.
        Map<String, String> done = new HashMap<>();
        done.put("punchinTime", "08:55");
        done.put("punchinStatus", "1");
        Backend.answerOk(DO_CLOCK, done);
        main.findViewById(R.id.btn_clock_in).performClick();
        Backend.idle();

        JsonObject args = Backend.lastJson(DO_CLOCK).getAsJsonObject("simpleArgs");
        assertEquals("p1", args.get("pointId").getAsString());
        // The coordinate sent is the device's fix, not the point's own coordinate, formatted as
        // longitude,latitude.
        assertEquals("116.3975,39.9092", args.get("pointCoordinate").getAsString());
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        assertEquals("08:55", text(main, R.id.tv_clock_in_time));
        assertEquals("正常", text(main, R.id.btn_in_type));
        // The reply is also stored locally as a ClockResult row.
        assertEquals("08:55", DataSupport.findLast(ClockResult.class).getPunchinTime());
    }

    @Test
    public void clockingInOutOfRangeIsRefused() {
        // About 0.023 degrees east and 0.021 degrees north of the gate, which the tab must report
        // as out of range.
        MainActivity main = clockTabAt(116.4200, 39.9300);
        assertEquals("您未在打卡范围内", text(main, R.id.tv_rang_true));

        main.findViewById(R.id.btn_clock_in).performClick();
        Backend.idle();

        assertEquals("您未在打卡范围", ShadowToast.getTextOfLatestToast());
        // A refused clock-in sends no request at all.
        assertTrue(Backend.requests(DO_CLOCK).isEmpty());
    }

    @Test
    public void withoutAShiftFromTheServerNoClockInIsPossible() {
        // Result code 0 with a message replaces the shift reply, and that message is expected as a
        // toast once the tab loads.
        Backend.answer("/rest/wy/clock/getClassDefine", Backend.envelope(0, "未设置班次", null, null));
        MainActivity main = clockTabAt(116.3975, 39.9092);
        assertEquals("未设置班次", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.btn_clock_in).performClick();

        // Without shift data, the button refuses locally and sends no request.
        assertEquals("未获取到班次信息", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(DO_CLOCK).isEmpty());
    }
}
