/*
 * Checks the staff count screen of a clock place. The place chosen earlier is stored as a
 * ClockPostion record, and the screen sends that point id and a date to the counts path. It shows
 * the unusual total, then a fixed five-row list of kinds with counts. A row opens
 * ClockUnusualActivity with the count, kind code and date. With no stored place, nothing is sent
 * until a place comes back from ClockLocationManageActivity. A date picked in the dialog resends
 * the query for that day, and a refused answer shows its message as a toast.
 */
package com.quanotra.property.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.clock.ClockLocationManageActivity;
import com.quanotra.property.activity.clock.ClockStaffCountActivity;
import com.quanotra.property.activity.clock.ClockUnusualActivity;
import com.quanotra.property.entity.ClockPostion;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Staff clock statistics of a clock place: counts per kind; a kind opens its staff list. */
@RunWith(RobolectricTestRunner.class)
public class ClockStaffCountActivityTest {
    /**
     * The counts path; the same string selects which recorded request Backend.lastJson and
     * Backend.requests return.
     */
    private static final String COUNTS = "/rest/wy/clock/getAttendOrgInfo";
    private static final String PLACES = "/rest/wy/clock/getClockPointList";
    /**
     * The kind codes map to counts given as strings. YICHANG (3) is shown as the total above the
     * list rather than as a row, so six keys give five rows.
     */
    private static final String FIVE_KINDS = ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'YICHANG':'3',"
            + "'QUEKA':'0','KUANGGONG':'0','CHIDAO':'2','QINGJIA':'1','ZAOTUI':'0'}}").replace('\'', '"');

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * Saving the record stands for a place picked on an earlier visit; the screen reads it on
     * start to fill clockPointId and the place label.
     */
    private static void placeChosenBefore(String id, String name) {
        ClockPostion place = new ClockPostion();
        place.setPointId(id);
        place.setPointName(name);
        place.save();
    }

    /** Started as the attendance tab's statistics item starts it: no extras. */
    private static ClockStaffCountActivity open() {
        ClockStaffCountActivity activity = Robolectric.buildActivity(ClockStaffCountActivity.class).setup().get();
        // Idling after setup lets the queued counts answer reach the screen before the checks read
        // its views.
        Backend.idle();
        return activity;
    }

    private static View row(Activity a, int i) {
        ListView lv = a.findViewById(R.id.lv_staff_count);
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCountsOfTheChosenPlaceInFixedOrderAndAKindOpensItsStaff() {
        placeChosenBefore("p1", "东门岗");
        Backend.answer(COUNTS, FIVE_KINDS);

        ClockStaffCountActivity activity = open();

        // The screen's default date is today; LocalDate.toString gives the same yyyy-MM-dd form
        // the request and label use.
        String today = LocalDate.now().toString();
        JsonObject args = Backend.lastJson(COUNTS).getAsJsonObject("simpleArgs");
        assertEquals("https", Backend.lastRequest(COUNTS).scheme);
        assertEquals("p1", args.get("clockPointId").getAsString());
        assertEquals(today, args.get("queryDate").getAsString());
        assertEquals("详细列表(东门岗)", text(activity, R.id.tv_clock_location));
        // The date label is the query date followed by " ▼".
        assertEquals(today + " ▼", text(activity, R.id.tv_choose_date));
        assertEquals("3", text(activity, R.id.tv_unusual_num));
        // The row order is fixed by the screen, not taken from the answer's key order. Tracing
        // FIVE_KINDS: CHIDAO 2 gives "2人", ZAOTUI 0 gives "0人", QINGJIA 1 gives "1人", and QUEKA
        // and KUANGGONG give "0人".
        String[] kinds = {"迟到", "早退", "请假", "缺卡", "旷工"};
        String[] nums = {"2人", "0人", "1人", "0人", "0人"};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], text(row(activity, i), R.id.tv_status));
            assertEquals(nums[i], text(row(activity, i), R.id.tv_nums));
        }

        // Row 0 is CHIDAO. The started intent carries its count as the int 2, although the answer
        // gave the string "2".
        row(activity, 0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClockUnusualActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("nums", -1));
        assertEquals("CHIDAO", next.getStringExtra("type"));
        assertEquals(today, next.getStringExtra("date"));
    }

    @Test
    public void withoutAPlaceNothingIsAskedUntilOneIsChosen() {
        ClockStaffCountActivity activity = open();
        // With no stored place the counts path gets no request at all, not one with an empty point
        // id.
        assertTrue(Backend.requests(COUNTS).isEmpty());

        activity.findViewById(R.id.id_title_ringht).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ClockLocationManageActivity.class.getName(), choose.intent.getComponent().getClassName());
        // The place picker is started for a result with type 1; the check reads it back with a -1
        // default, so a missing extra would fail.
        assertEquals(1, choose.intent.getIntExtra("type", -1));

        // The picker asks for its places when it starts, so its answer must be queued before it is
        // built.
        Backend.answer(PLACES, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[{\"pointId\":\"p2\",\"pointName\":\"西门岗\"}]}");
        ClockLocationManageActivity places = Robolectric.buildActivity(ClockLocationManageActivity.class, choose.intent).setup().get();
        Backend.idle();
        ListView list = places.findViewById(android.R.id.list);
        // Adding the header count skips any header rows, so the click lands on the first place,
        // p2.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        // Delivering the result makes the screen ask for counts again, so that answer is queued
        // first.
        Backend.answer(COUNTS, FIVE_KINDS);

        // Hands the picker's result code and data back to the count screen, as the system would
        // when the picker finishes.
        shadowOf(activity).receiveResult(choose.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        Backend.idle();

        assertEquals("p2", Backend.lastJson(COUNTS).getAsJsonObject("simpleArgs").get("clockPointId").getAsString());
        assertEquals("详细列表(西门岗)", text(activity, R.id.tv_clock_location));
    }

    @Test
    public void anotherDateAsksForThatDaysCounts() {
        placeChosenBefore("p1", "东门岗");
        Backend.answer(COUNTS, FIVE_KINDS);
        ClockStaffCountActivity activity = open();

        activity.findViewById(R.id.tv_choose_date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 1 is February and the expected query date is
        // 2024-02-05.
        dialog.getDatePicker().updateDate(2024, 1, 5);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Backend.idle();

        assertEquals("2024-02-05", Backend.lastJson(COUNTS).getAsJsonObject("simpleArgs").get("queryDate").getAsString());
        assertEquals("2024-02-05 ▼", text(activity, R.id.tv_choose_date));
    }

    @Test
    public void aRefusedLoadShowsTheServerMessage() {
        placeChosenBefore("p1", "东门岗");
        // An answer with result code 0 makes the screen toast the answer's resultMsg.
        Backend.answer(COUNTS, Backend.envelope(0, "无统计权限", null, null));

        open();

        assertEquals("无统计权限", ShadowToast.getTextOfLatestToast());
    }
}
