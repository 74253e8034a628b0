/*
 * Tests SetPassActivity, the screen shown after a first code sign-in. setUp stores a user with
 * token "t1" and builds the activity with the phone and code extras. submit fills both password
 * fields, taps the confirm button and idles the backend. The tests check that a matching password
 * is sent and leads to MainActivity, that differing entries are stopped locally, and that the skip
 * view goes on without a request.
 */
package com.quanotra.property.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.activity.main.SetPassActivity;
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

import java.util.Collections;

/** Setting a password after the first code sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SetPassActivityTest {

    private static final String UPDATE_PWD = "/rest/wy/user/updateUserPwd";

    @Rule
    public final TestRule backend = Backend.rule();

    private SetPassActivity activity;

    @Before
    public void setUp() {
        // The stored token is what the password update request is expected to send.
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
        // as LoginActivity opens it after a first sign-in
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPassActivity.class);
        intent.putExtra("phone", "13800138000");
        // "userPwd" carries the sign-in code 4321, not a chosen password.
        intent.putExtra("userPwd", "4321");
        activity = Robolectric.buildActivity(SetPassActivity.class, intent).setup().get();
    }

    private void submit(String password, String again) {
        ((EditText) activity.findViewById(R.id.new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.again_password)).setText(again);
        activity.findViewById(R.id.btn_register).performClick();
        Backend.idle();
    }

    @Test
    public void aNewPasswordIsSentAndTheMainFrameOpens() {
        Backend.answerOk(UPDATE_PWD, Collections.emptyMap());
        submit("abc123", "abc123");

        JsonObject sent = Backend.lastJson(UPDATE_PWD);
        // The token goes at the top level of the request, and the new password goes under
        // simpleArgs.
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("abc123", sent.getAsJsonObject("simpleArgs").get("newPwd").getAsString());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is opened with isUpdate set to true.
        assertTrue(next.getBooleanExtra("isUpdate", false));
    }

    @Test
    public void passwordsThatDifferAreNotSent() {
        // Entries that differ only in their last character are enough to stop the request.
        submit("abc123", "abc124");

        assertEquals("输入密码不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(UPDATE_PWD).isEmpty());
    }

    @Test
    public void skippingOpensTheMainFrameWithoutAPassword() {
        // The skip view opens MainActivity directly and makes no UPDATE_PWD request.
        activity.findViewById(R.id.pass).performClick();

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Backend.requests(UPDATE_PWD).isEmpty());
    }
}
