/*
 * Robolectric tests of ClockLocationCreateActivity, which creates or changes a clock place. On
 * opening it loads the project list from getMyXqList. When a ClockPostion arrives under
 * "location", it also loads that place from getClockPointInfo and switches to change mode. Saving
 * posts to createClockPoint with optionType ADD or MODIFY, a range without its unit, and a
 * "longitude,latitude" coordinate. A new place takes its coordinate from
 * ClockInMainFragment.locationInfo, a static that the attendance tab fills. While that static is
 * empty, a save only toasts a wait message and sends nothing. The first test reaches the screen
 * from the main activity through the places list; the others build it directly.
 */
package com.quanotra.property.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.clock.ClockLocationCreateActivity;
import com.quanotra.property.activity.clock.ClockLocationManageActivity;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.entity.ClockPostion;
import com.quanotra.property.entity.User;
import com.quanotra.property.fragment.ClockInMainFragment;
import com.quanotra.property.framework.popupselect.NumberPickerView;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;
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

/** Creating or changing a clock place: name, project, range, and the place from the location stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClockLocationCreateActivityTest {
    private static final String PROJECTS = "/rest/wy/clock/getMyXqList";
    private static final String SAVE = "/rest/wy/clock/createClockPoint";
    private static final String PLACE = "/rest/wy/clock/getClockPointInfo";
    /**
     * The first project is chosen by default, and picker index 1 selects xq2.
     */
    private static final String TWO_PROJECTS = ("{'resultCode':1,'resultMsg':'ok','resultList':["
            + "{'itemCode':'xq1','itemName':'阳光花园'},{'itemCode':'xq2','itemName':'滨江苑'}]}").replace('\'', '"');

    @Rule public final TestRule backend = Backend.rule();

    /** The attendance tab keeps the last location in statics; each test starts before any fix. */
    @Before
    public void noLocationYet() {
        // These fragment statics outlive any activity, so each test resets them to stop a location
        // seen by one test from being used in the next.
        ClockInMainFragment.locationInfo = "";
        ClockInMainFragment.isFirst = true;
        ClockInMainFragment.positionSuc = true;
    }

    private static void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    private static ClockLocationCreateActivity open(Intent intent) {
        ClockLocationCreateActivity activity = Robolectric.buildActivity(ClockLocationCreateActivity.class, intent).setup().get();
        // Delivers the project list, and the place record in change mode, before the test reads
        // the form.
        Backend.idle();
        return activity;
    }

    /** A place to change, as ClockLocationManageActivity passes it. */
    private static Intent editing(String pointId) {
        // Only the id and name are set; the range, project and coordinate shown later come from
        // the getClockPointInfo answer.
        ClockPostion place = new ClockPostion();
        place.setPointId(pointId);
        place.setPointName("东门岗");
        Bundle bundle = new Bundle();
        bundle.putSerializable("location", place);
        return new Intent(RuntimeEnvironment.getApplication(), ClockLocationCreateActivity.class).putExtras(bundle);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the popup of the row rowId and picks the item at index. */
    private static void pick(Activity a, int rowId, int index) {
        // Clicking the row opens its popup, which the application shadow records as the latest
        // popup window.
        a.findViewById(rowId).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPickerView) pop.getContentView().findViewById(R.id.city)).setValue(index);
        // The value set on the picker takes effect on this click, as the later checks of the
        // project and "300米" show.
        pop.getContentView().findViewById(R.id.item_popupwindows_cancel).performClick();
    }

    @Test
    public void aNewPlaceFromTheAttendanceTabIsSavedWithTheLocationTheStandInGave() {
        // This last known GPS fix is what the attendance tab reads, and it reaches the save as
        // "121.47,31.23", longitude first.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(121.47);
        here.setLatitude(31.23);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainFrame.signIn("t1");
        MainFrame.answerQuietly();
        // The tab asks for the class definition when shown; with this answer the settings icon is
        // expected to be visible, as checked below.
        Backend.answer("/rest/wy/clock/getClassDefine", ("{'resultCode':1,'resultMsg':'ok','otherMsg':'true',"
                + "'resultEntity':{'beginTime':'09:00','endTime':'18:00'}}").replace('\'', '"'));
        MainActivity main = MainFrame.start().get();
        ClockInMainFragment tab = MainFrame.showTab(main, 1);
        View settings = tab.getView().findViewById(R.id.iv_setting);
        assertEquals("a manager gets the places icon", View.VISIBLE, settings.getVisibility());
        settings.performClick();
        // Robolectric records a started activity without launching it, so each next screen is
        // built by hand from the captured intent.
        Intent manageIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ClockLocationManageActivity.class.getName(), manageIntent.getComponent().getClassName());
        // An empty place list is enough for the places screen to load; its title button then
        // starts the create screen with no extras.
        Backend.answer("/rest/wy/clock/getClockPointList", "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[]}");
        ClockLocationManageActivity manage = Robolectric.buildActivity(ClockLocationManageActivity.class, manageIntent).setup().get();
        Backend.idle();
        manage.findViewById(R.id.id_title_ringht).performClick();
        Intent createIntent = shadowOf(manage).getNextStartedActivity();
        Backend.answer(PROJECTS, TWO_PROJECTS);

        ClockLocationCreateActivity activity = open(createIntent);

        assertEquals("创建打卡点", text(activity, R.id.id_title_center));
        // The first project of the answer is selected without any pick.
        assertEquals("the first project is chosen", "阳光花园", text(activity, R.id.tv_xq_name));
        ((EditText) activity.findViewById(R.id.et_point_name)).setText("南门岗");
        // Project index 1 is xq2, and range index 2 shows "300米".
        pick(activity, R.id.ll_xq_list, 1);
        pick(activity, R.id.ll_range, 2);
        assertEquals("300米", text(activity, R.id.tv_distance));
        Backend.answerOk(SAVE, null);
        activity.findViewById(R.id.btn_create).performClick();
        Backend.idle();

        JsonObject args = Backend.lastJson(SAVE).getAsJsonObject("simpleArgs");
        // No "location" extra was passed, so this is an ADD with no pointId.
        assertEquals("ADD", args.get("optionType").getAsString());
        assertEquals("南门岗", args.get("pointName").getAsString());
        assertEquals("xq2", args.get("xqId").getAsString());
        // The range goes out as the number alone: "300米" is sent as "300".
        assertEquals("300", args.get("pointRange").getAsString());
        assertEquals("121.47,31.23", args.get("pointCoordinate").getAsString());
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // RESULT_OK plus finish is the signal that makes the places list reload.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChangedPlaceKeepsItsCoordinateUnlessTheCurrentPositionIsAsked() {
        signIn();
        Backend.answer(PROJECTS, TWO_PROJECTS);
        // This record gives the range 200 and clockAreaId xq2; the form shows the project by its
        // orgName.
        Backend.answer(PLACE, ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'pointId':'p1','pointName':'东门岗',"
                + "'pointRange':'200','orgName':'滨江苑','clockAreaId':'xq2','pointCoordinate':'120.1,30.2'}}").replace('\'', '"'));

        ClockLocationCreateActivity activity = open(editing("p1"));

        // The place is loaded by the pointId of the passed ClockPostion.
        assertEquals("p1", Backend.lastJson(PLACE).getAsJsonObject("simpleArgs").get("pointId").getAsString());
        assertEquals("修改打卡点", text(activity, R.id.id_title_center));
        assertEquals("东门岗", text(activity, R.id.et_point_name));
        assertEquals("200米", text(activity, R.id.tv_distance));
        assertEquals("滨江苑", text(activity, R.id.tv_xq_name));
        // The box for taking the current position is shown in change mode.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cb_exist_position).getVisibility());
        Backend.answerOk(SAVE, null);

        activity.findViewById(R.id.btn_create).performClick();
        Backend.idle();

        // With the box unchecked, MODIFY reuses the stored coordinate even though locationInfo is
        // empty, and xqId comes from clockAreaId.
        JsonObject args = Backend.lastJson(SAVE).getAsJsonObject("simpleArgs");
        assertEquals("MODIFY", args.get("optionType").getAsString());
        assertEquals("p1", args.get("pointId").getAsString());
        assertEquals("xq2", args.get("xqId").getAsString());
        assertEquals("200", args.get("pointRange").getAsString());
        assertEquals("120.1,30.2", args.get("pointCoordinate").getAsString());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void askingForTheCurrentPositionWaitsForAFix() {
        signIn();
        Backend.answer(PROJECTS, TWO_PROJECTS);
        Backend.answer(PLACE, ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'pointId':'p1','pointName':'东门岗',"
                + "'pointRange':'200','orgName':'滨江苑','clockAreaId':'xq2','pointCoordinate':'120.1,30.2'}}").replace('\'', '"'));
        ClockLocationCreateActivity activity = open(editing("p1"));

        ((CheckBox) activity.findViewById(R.id.cb_exist_position)).setChecked(true);
        activity.findViewById(R.id.btn_create).performClick();
        Backend.idle();

        assertEquals("正在获取定位请稍等...", ShadowToast.getTextOfLatestToast());
        // The wait toast replaces the save request entirely.
        assertTrue(Backend.requests(SAVE).isEmpty());
    }

    @Test
    public void aNameAndAProjectAreRequired() {
        signIn();
        // An empty project list leaves no project selected.
        Backend.answer(PROJECTS, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[]}");
        ClockLocationCreateActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ClockLocationCreateActivity.class));

        // The name is checked first, so this click toasts about the name and sends nothing.
        activity.findViewById(R.id.btn_create).performClick();
        assertEquals("请填写打卡点名字", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_point_name)).setText("南门岗");
        activity.findViewById(R.id.btn_create).performClick();
        Backend.idle();
        // With a name but no project, the save is still refused before any request.
        assertEquals("请选择项目", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SAVE).isEmpty());
    }

    @Test
    public void aRefusedSaveShowsTheServerMessageAndStays() {
        signIn();
        Backend.answer(PROJECTS, TWO_PROJECTS);
        // A new place on the default project xq1, with no range picked.
        ClockLocationCreateActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ClockLocationCreateActivity.class));
        ((EditText) activity.findViewById(R.id.et_point_name)).setText("南门岗");
        Backend.answer(SAVE, Backend.envelope(0, "名称已存在", null, null));
        // The first click finds no fix yet, so it only shows the wait toast.
        activity.findViewById(R.id.btn_create).performClick();
        assertEquals("正在获取定位请稍等...", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SAVE).isEmpty());
        // Setting the static directly acts as the fix arriving, and the next click sends the save.
        ClockInMainFragment.locationInfo = "121.47,31.23";

        activity.findViewById(R.id.btn_create).performClick();
        Backend.idle();

        // resultCode 0 shows the server's message, and the screen stays open for another try.
        assertEquals("名称已存在", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        // Without a pick, the range goes out as the default "100".
        assertEquals("100", Backend.lastJson(SAVE).getAsJsonObject("simpleArgs").get("pointRange").getAsString());
    }
}
