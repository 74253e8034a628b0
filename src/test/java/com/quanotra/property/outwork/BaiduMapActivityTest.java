/*
 * Tests the map screen used to clock in for a field trip and to show a recorded sign place. Each
 * test signs in, feeds the shadow location manager a GPS fix, starts the activity and answers or
 * withholds the clock-in reply through the Backend rule. The assertions then check four things:
 * the map centre, zoom and location data; the body posted to the clock-in path; the toast; and
 * whether the activity finishes with RESULT_OK. The tests cover the first fix against later fixes,
 * the case with no fix, a display-only start, a refused clock-in and a failed clock-in.
 */
package com.quanotra.property.outwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.outwork.BaiduMapActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapActivityTest {
    /**
     * Path of the clock-in request; the tests answer, read and count requests under exactly this
     * path, so it must match what the activity posts.
     */
    private static final String CLOCK = "/rest/wy/clock/leave/waiChuSign";

    @Rule
    public final TestRule backend = Backend.rule();

    /**
     * Every test starts signed in with token t1 and with both location permissions granted, so the
     * activity may read the location manager's fixes.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Builds a GPS fix at the given latitude and longitude with 12 m accuracy, stamped with the
     * current time; tests hand it to the shadow location manager either as the last known location
     * or as a new update.
     */
    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(12f);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** Opened from the out-of-office list to clock in: extra wyId. */
    private static BaiduMapActivity openToClock() {
        // setup creates, starts and resumes the activity, and Backend.idle runs afterwards so the
        // assertions see the state after start-up. The wyId extra W1 comes back as wqId in the
        // clock-in body.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaiduMapActivity.class).putExtra("wyId", "W1");
        BaiduMapActivity a = Robolectric.buildActivity(BaiduMapActivity.class, intent).setup().get();
        Backend.idle();
        return a;
    }

    private static BaiduMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.map_view)).getMap();
    }

    @Test
    public void clocksInAtTheCurrentPlace() {
        // The last known fix is what centres the map at zoom 16 and fills the location data.
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.23, 121.47));
        BaiduMapActivity a = openToClock();
        assertEquals(31.23, map(a).getCenter().latitude, 1e-9);
        assertEquals(121.47, map(a).getCenter().longitude, 1e-9);
        assertEquals(16f, map(a).getZoom(), 0f);
        assertEquals(31.23, map(a).getLocationData().latitude, 1e-9);

        // The reply is registered before the click, because the click sends the request.
        Backend.answerOk(CLOCK, null);
        View clock = a.findViewById(R.id.iv_clock);
        assertEquals(View.VISIBLE, clock.getVisibility());
        clock.performClick();
        Backend.idle();

        JsonObject args = Backend.lastJson(CLOCK).getAsJsonObject("simpleArgs");
        assertEquals("https", Backend.lastRequest(CLOCK).scheme);
        // The coordinate is sent longitude first, so the fix at 31.23 N, 121.47 E becomes
        // "121.47,31.23".
        assertEquals("121.47,31.23", args.get("signCoordinate").getAsString());
        assertEquals("W1", args.get("wqId").getAsString());
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // Success does three things: it toasts the success text, sets RESULT_OK for the caller and
        // finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void onlyTheFirstFixCentresTheMapButClockingUsesTheLatest() {
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.23, 121.47));
        BaiduMapActivity a = openToClock();
        // A later fix at 31.30, 121.50 updates the location data but leaves the centre at the
        // first fix. Clocking then sends the later fix as "121.5,31.3", because the default double
        // text drops the trailing zeros.
        shadowOf(locations()).simulateLocation(fix(31.30, 121.50));
        Backend.idle();
        assertEquals(31.23, map(a).getCenter().latitude, 1e-9);
        assertEquals(31.30, map(a).getLocationData().latitude, 1e-9);

        Backend.answerOk(CLOCK, null);
        a.findViewById(R.id.iv_clock).performClick();
        Backend.idle();
        assertEquals("121.5,31.3", Backend.lastJson(CLOCK).getAsJsonObject("simpleArgs").get("signCoordinate").getAsString());
    }

    @Test
    public void withoutAFixClockingDoesNothing() {
        // No last known location is set, so the activity has no fix; the click sends nothing and
        // the screen stays open.
        BaiduMapActivity a = openToClock();
        a.findViewById(R.id.iv_clock).performClick();
        Backend.idle();
        assertTrue(Backend.requests(CLOCK).isEmpty());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aRecordedSignPlaceIsOnlyShown() {
        // A fix at 30.0, 120.0 exists, but the signCoordinate extra puts the activity in display
        // mode. The clock button is hidden, and one marker plus the centre sit at the parsed 31.23
        // N, 121.47 E. No location data is set.
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.0, 120.0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaiduMapActivity.class)
                .putExtra("signCoordinate", "121.47,31.23");
        BaiduMapActivity a = Robolectric.buildActivity(BaiduMapActivity.class, intent).setup().get();
        Backend.idle();

        assertEquals(View.GONE, a.findViewById(R.id.iv_clock).getVisibility());
        List<Marker> markers = map(a).getMarkers();
        assertEquals(1, markers.size());
        assertEquals(31.23, markers.get(0).getPosition().latitude, 1e-4);
        assertEquals(121.47, markers.get(0).getPosition().longitude, 1e-4);
        assertEquals(31.23, map(a).getCenter().latitude, 1e-4);
        assertNull(map(a).getLocationData());
    }

    @Test
    public void refusedClockInShowsTheServerMessageAndStays() {
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.23, 121.47));
        BaiduMapActivity a = openToClock();
        // Result code 0 means a refusal. The server's message is toasted as is, and the screen
        // stays open so the user can try again.
        Backend.answer(CLOCK, Backend.envelope(0, "不在打卡范围内", null, null));
        a.findViewById(R.id.iv_clock).performClick();
        Backend.idle();
        assertEquals("不在打卡范围内", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void unreachableServerSaysClockInFailed() {
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.23, 121.47));
        BaiduMapActivity a = openToClock();
        // No reply is registered for the clock-in path here, so the request fails and the activity
        // shows its own failure text instead of a server message.
        a.findViewById(R.id.iv_clock).performClick();
        Backend.idle();
        assertEquals("签到失败", ShadowToast.getTextOfLatestToast());
    }
}
