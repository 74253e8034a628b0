/*
 * Robolectric tests for the screen that shows one patrol of a renovated home, with the backend
 * stubbed at the getPatrolDetail path. Each test saves a signed-in user, stubs the reply, builds
 * the activity with the patrolId and roomName extras, and lets the request finish. It then reads
 * the views, the started intent or the latest toast. The three replies cover a patrol with a
 * violation and photos, a clean patrol, and a refusal from the server.
 */
package com.quanotra.property.renovation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.renovation.CheckHomeDetailsActivity;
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
public class CheckHomeDetailsActivityTest {
    /**
     * The activity posts to this path; tests both stub its reply and read back the JSON that was
     * sent to it.
     */
    private static final String DETAIL = "/rest/wy/zx/busiZx/getPatrolDetail";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Runs before each test so that a saved user with tokenId "t1" and xqId "xq1" exists when the
     * activity starts its request.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Opened as CheckHomeHistoryActivity opens a patrol. */
    private static CheckHomeDetailsActivity open(String answer) {
        // The reply must be stubbed before setup(), because the detail load happens while the
        // activity is being built; lastJson(DETAIL) is read afterwards with no further action.
        Backend.answer(DETAIL, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckHomeDetailsActivity.class);
        intent.putExtra("patrolId", "p1");
        intent.putExtra("roomName", "3栋502");
        CheckHomeDetailsActivity activity = Robolectric.buildActivity(CheckHomeDetailsActivity.class, intent).setup().get();
        // Comes after setup() so the answered request has been handled, and the views filled,
        // before the caller inspects the activity.
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAPatrolWithItsViolationAndPhotos() {
        // Replies are written with single quotes and turned into JSON by replace, which works only
        // while no value contains an apostrophe.
        CheckHomeDetailsActivity activity = open(("{'resultCode':1,'resultMsg':'ok','resultEntity':{'knockArea':'8',"
                + "'isChangeEnergy':'1','status':'2','patrolUser':'李四','patrolDate':'2024-04-10','ifError':'1',"
                + "'patrolDesc':'私拆墙体','imgList':['http://img.example/a.jpg','http://img.example/b.jpg']}}").replace('\'', '"'));

        // The patrolId extra "p1" has to reach the request under simpleArgs.
        assertEquals("p1", Backend.lastJson(DETAIL).getAsJsonObject("simpleArgs").get("patrolId").getAsString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_main).getVisibility());
        assertEquals("3栋502", text(activity, R.id.tv_roomName));
        // knockArea "8" gets the unit appended as "8m²". Status "2" reads "装修中", and the "1" flags
        // isChangeEnergy and ifError read "是".
        assertEquals("8m²", text(activity, R.id.tv_area));
        assertEquals("是", text(activity, R.id.tv_if_water_input));
        assertEquals("装修中", text(activity, R.id.tv_status));
        assertEquals("李四", text(activity, R.id.tv_respon_person));
        assertEquals("2024-04-10", text(activity, R.id.tv_time));
        assertEquals("是", text(activity, R.id.tv_violations));
        assertEquals("私拆墙体", text(activity, R.id.tv_details));
        // With ifError "1" and a patrolDesc present, the description row is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_details).getVisibility());

        ((GridView) activity.findViewById(R.id.gv_image_list)).performItemClick(null, 1, 1);

        // The item click just above is at position 1, the second image. It should open
        // ImageShowActivity with that position and the whole URL list, so index 1 of imgUrl is
        // b.jpg.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.quanotra.property.activity.pub.ImageShowActivity", next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
        assertEquals("http://img.example/b.jpg", next.getStringArrayListExtra("imgUrl").get(1));
    }

    @Test
    public void aCleanPatrolShowsNoViolationAndNoDescription() {
        CheckHomeDetailsActivity activity = open(("{'resultCode':1,'resultMsg':'ok','resultEntity':{"
                + "'isChangeEnergy':'0','status':'4','patrolUser':'李四','patrolDate':'2024-04-20','ifError':'0',"
                + "'imgList':[]}}").replace('\'', '"'));

        // Here the "0" flags read "否" and status "4" reads "装修暂停". knockArea and patrolDesc are
        // absent and imgList is empty.
        assertEquals("否", text(activity, R.id.tv_if_water_input));
        assertEquals("装修暂停", text(activity, R.id.tv_status));
        assertEquals("否", text(activity, R.id.tv_violations));
        // With ifError "0" and no patrolDesc, tv_details is GONE rather than empty.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_details).getVisibility());
    }

    @Test
    public void aRefusedLoadShowsTheServerMessage() {
        // A resultCode of 0 with a message and no payload.
        CheckHomeDetailsActivity activity = open(Backend.envelope(0, "巡查不存在", null, null));

        assertEquals("巡查不存在", ShadowToast.getTextOfLatestToast());
        // ll_main stays GONE when the load is refused, so no half-filled form is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_main).getVisibility());
    }
}
