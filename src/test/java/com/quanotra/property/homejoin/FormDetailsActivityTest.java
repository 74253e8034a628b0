/*
 * Loads a move-in form's details as soon as the screen opens, using the rhId from the intent. It
 * fills in the room, the applicant's name and the phone number. Every test scripts the reply
 * before building the activity, because the request goes out during setup and is answered when the
 * backend idles. The meter and problem rows open their screens with the same rhId, and the phone
 * row starts a call. Fields with no value are hidden, and a refused load shows the server message
 * and leaves the main panel hidden.
 */
package com.quanotra.property.homejoin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.homejoin.FormDetailsActivity;
import com.quanotra.property.activity.homejoin.HomeProblemsListActivity;
import com.quanotra.property.activity.homejoin.RoomMeterListActivity;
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

@RunWith(RobolectricTestRunner.class)
public class FormDetailsActivityTest {
    private static final String DETAIL = "/rest/wy/rh/busiRh/getRhDetail";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Opened as HomeJoinMainActivity opens a found home. */
    private static FormDetailsActivity open(String answer) {
        // The reply must be scripted before setup, because the detail request is made while the
        // activity is being created.
        Backend.answer(DETAIL, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormDetailsActivity.class);
        intent.putExtra("roomName", "3栋502");
        intent.putExtra("rhId", "rh1");
        FormDetailsActivity activity = Robolectric.buildActivity(FormDetailsActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static String home(String name, String phone) {
        // The JSON is written with single quotes and turned into double quotes afterwards, so a
        // name or phone containing a quote would break the result.
        return ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'roomId':'r1','roomName':'3栋502',"
                + "'rhAskCustName':'" + name + "','rhAskCustPhone':'" + phone + "'}}").replace('\'', '"');
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheHomeAndOpensItsMetersAndProblems() {
        FormDetailsActivity activity = open(home("赵六", "13900000000"));

        // The request asks for the form by the rhId from the intent.
        assertEquals("rh1", Backend.lastJson(DETAIL).getAsJsonObject("simpleArgs").get("rhId").getAsString());
        assertEquals("3栋502", text(activity, R.id.tv_room_name));
        assertEquals("赵六", text(activity, R.id.tv_use_name));
        assertEquals("13900000000", text(activity, R.id.tv_use_tel));
        // The main panel is only made visible once a successful reply has been loaded.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main).getVisibility());

        activity.findViewById(R.id.ll_meter_read).performClick();
        Intent meters = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoomMeterListActivity.class.getName(), meters.getComponent().getClassName());
        assertEquals("rh1", meters.getStringExtra("rhId"));

        activity.findViewById(R.id.ll_home_pro).performClick();
        Intent problems = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeProblemsListActivity.class.getName(), problems.getComponent().getClassName());
        assertEquals("rh1", problems.getStringExtra("rhId"));
    }

    @Test
    public void tappingTheNumberCallsTheApplicant() {
        FormDetailsActivity activity = open(home("赵六", "13900000000"));

        activity.findViewById(R.id.ll_tel).performClick();

        Intent call = shadowOf(activity).getNextStartedActivity();
        // An ACTION_CALL intent is started straight away, with a tel: URI made from the
        // applicant's phone number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000000", call.getDataString());
    }

    @Test
    public void anApplicantWithoutNameOrNumberHidesThem() {
        // Empty strings count as missing, so the phone row and the name view are hidden.
        FormDetailsActivity activity = open(home("", ""));

        assertEquals(View.GONE, activity.findViewById(R.id.ll_tel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_use_name).getVisibility());
    }

    @Test
    public void aRefusedLoadShowsTheServerMessage() {
        FormDetailsActivity activity = open(Backend.envelope(0, "办理单不存在", null, null));

        assertEquals("办理单不存在", ShadowToast.getTextOfLatestToast());
        // After a refused load the main panel stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_main).getVisibility());
    }
}
