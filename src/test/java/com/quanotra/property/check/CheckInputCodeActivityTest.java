/*
 * Drives the equipment-code entry screen under Robolectric against a scripted Backend. Each test
 * opens the screen with an xqId extra, types a code, clicks submit and idles the Backend so the
 * reply is handled before the assertions run. The tests check three things: the body of the
 * work-plan-info lookup, the hand-off of the parsed reply to the equipment info screen, and the
 * toasts for a blank code, an unknown code and a refused lookup. The user saved before each test
 * supplies the token, and its xqId differs on purpose from the one the intent carries.
 */
package com.quanotra.property.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.check.CheckInputCodeActivity;
import com.quanotra.property.activity.check.CheckeEquipmentInfoActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.entity.WorkPlanInfo;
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

/** Typing an equipment code (opened from the scan screen with the project's xqId). */
@RunWith(RobolectricTestRunner.class)
public class CheckInputCodeActivityTest {
    /**
     * Path of the lookup endpoint. Backend answers are registered under this key, and recorded
     * requests are read back by it.
     */
    private static final String INFO = "/rest/om/workPlan/getWorkPlanInfo";

    /**
     * Backend rule applied to every test. Answers must be registered before submit, because the
     * lookup is only sent on submit.
     */
    @Rule public final TestRule backend = Backend.rule();

    /**
     * The tokenId t1 should appear in the request body. The xqId xq1 differs from the intent's
     * xq9, so the first test can tell which of the two the screen sends.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * Passes xq9 as the project id. setup() runs the lifecycle through resume, so the views are
     * ready for clicks.
     */
    private CheckInputCodeActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckInputCodeActivity.class);
        intent.putExtra("xqId", "xq9");
        return Robolectric.buildActivity(CheckInputCodeActivity.class, intent).setup().get();
    }

    /**
     * Sets the text, clicks the submit button, then idles the Backend so any reply is delivered
     * before the caller asserts.
     */
    private static void submit(CheckInputCodeActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.edt_code)).setText(code);
        activity.findViewById(R.id.btn_put).performClick();
        Backend.idle();
    }

    @Test
    public void aTypedCodeLooksTheEquipmentUpAndShowsIt() {
        // The reply is written with single quotes and turned into valid JSON by replacing each one
        // with a double quote.
        Backend.answer(INFO, ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'obId':'ob7','obName':'水泵',"
                + "'obCode':'P-07','status':'1'},'resultList':[{'instanceId':'in1','planType':'CHECK'}]}")
                .replace('\'', '"'));
        CheckInputCodeActivity activity = open();

        // The spaces are deliberate: the request must carry P-07, so the screen has to trim the
        // input before sending it.
        submit(activity, "  P-07 ");

        JsonObject args = Backend.lastJson(INFO).getAsJsonObject("simpleArgs");
        // The intent's xq9 is sent rather than the signed-in user's xq1.
        assertEquals("xq9", args.get("xqId").getAsString());
        assertEquals("P-07", args.get("obCode").getAsString());
        assertEquals("t1", Backend.lastJson(INFO).get("tokenId").getAsString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckeEquipmentInfoActivity.class.getName(), next.getComponent().getClassName());
        // The whole parsed reply travels as a Serializable extra, so both the entity and the plan
        // list reach the next screen.
        WorkPlanInfo info = (WorkPlanInfo) next.getSerializableExtra("equipInfo");
        assertEquals("ob7", info.getResultEntity().getObId());
        assertEquals("in1", info.getResultList().get(0).getInstanceId());
    }

    @Test
    public void anEmptyCodeIsNotSent() {
        CheckInputCodeActivity activity = open();

        // Only spaces: once trimmed, the code is empty, so the empty-code toast shows and no
        // request is recorded.
        submit(activity, "   ");

        assertEquals("编号不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(INFO).isEmpty());
    }

    @Test
    public void anUnknownCodeSaysNoEquipmentWasFound() {
        // resultCode 1 with an empty obId counts as no match. No resultList is needed to reach
        // this branch.
        Backend.answer(INFO, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultEntity\":{\"obId\":\"\"}}");
        CheckInputCodeActivity activity = open();

        submit(activity, "X-1");

        assertEquals("没有找到该设备", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRefusedLookupShowsTheServerMessage() {
        // With resultCode 0, the screen toasts resultMsg and starts nothing.
        Backend.answer(INFO, Backend.envelope(0, "无权查看该设备", null, null));
        CheckInputCodeActivity activity = open();

        submit(activity, "P-07");

        assertEquals("无权查看该设备", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
