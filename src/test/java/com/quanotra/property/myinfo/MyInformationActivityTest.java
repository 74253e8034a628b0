/*
 * Drives MyInformationActivity under Robolectric against the stubbed backend. setUp stores a user
 * whose token the screen must send, and start() builds the activity and lets the getStaffInfo
 * reply arrive. Each test registers its answer before starting. One test checks the loaded fields,
 * that the address row opens the edit screen, and that a RESULT_OK result triggers a second fetch
 * whose new address is shown. The other checks that a failed envelope is toasted and the form
 * stays hidden.
 */
package com.quanotra.property.myinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.myinfo.MyInformationActivity;
import com.quanotra.property.activity.myinfo.UpdateInformationActivity;
import com.quanotra.property.entity.Staff;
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
import org.robolectric.shadows.ShadowToast;

/** My information (MyselfFragment opens it with no extras). */
@RunWith(RobolectricTestRunner.class)
public class MyInformationActivityTest {

    /**
     * Path under which answers are registered and sent requests are looked up.
     */
    private static final String INFO = "/rest/wy/user/getStaffInfo";

    @Rule
    public final TestRule backend = Backend.rule();

    @Before
    public void setUp() {
        // The first test expects this token in the request's tokenId field, so it must be stored
        // before start().
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    private static MyInformationActivity start() {
        // setup() takes the activity through create, start and resume, which is when the request
        // goes out; Backend.idle() then delivers the registered reply before any assertion reads
        // the views.
        MyInformationActivity activity = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void myInformationIsShownAndAChangeReloadsIt() {
        Staff me = new Staff();
        me.setStaffName("Li Lei");
        // The stored value "woman" is expected to show as "女", so the screen maps the sex code
        // rather than printing it.
        me.setSex("woman");
        me.setMobile("13800138000");
        me.setAddress("No. 1 Garden Road");
        me.setTopOrgName("Engineering");
        me.setPositionName("Manager");
        Backend.answerOk(INFO, me);
        MyInformationActivity activity = start();

        assertEquals("t1", Backend.lastJson(INFO).get("tokenId").getAsString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_mian).getVisibility());
        assertEquals("Li Lei", text(activity, R.id.tv_name));
        assertEquals("女", text(activity, R.id.tv_sex));
        assertEquals("13800138000", text(activity, R.id.tv_phone_num));
        assertEquals("No. 1 Garden Road", text(activity, R.id.tv_address));

        activity.findViewById(R.id.rl_address).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateInformationActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("修改地址", edit.getStringExtra("title"));
        assertEquals("No. 1 Garden Road", edit.getStringExtra("info"));

        // The new answer must be registered before receiveResult, because the result is what sends
        // the second request; the count of 2 below shows the screen fetches again instead of only
        // using resultInfo.
        me.setAddress("No. 2 Garden Road");
        Backend.answerOk(INFO, me);
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("resultInfo", "No. 2 Garden Road"));
        Backend.idle();
        assertEquals(2, Backend.requests(INFO).size());
        assertEquals("No. 2 Garden Road", text(activity, R.id.tv_address));
    }

    @Test
    public void aServerErrorIsShownAndTheFormStaysHidden() {
        // Envelope with result code 0 and a message: the screen is expected to toast the message
        // and keep ll_mian GONE.
        Backend.answer(INFO, Backend.envelope(0, "员工不存在", null, null));
        MyInformationActivity activity = start();

        assertEquals("员工不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_mian).getVisibility());
    }
}
