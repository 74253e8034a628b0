/*
 * Tests UpdatPasswordActivity, where a signed-in user changes the password. setUp stores a user
 * with token "t1" and builds the activity with no extras. submit fills the old, new and repeated
 * password fields, taps OK and idles the backend. The tests check the request body, how success
 * and a server rejection are shown, and that an empty old password is stopped before any request.
 */
package com.quanotra.property.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.UpdatPasswordActivity;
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

import java.util.Collections;

/** Changing the password from the settings (InstallActivity opens it with no extras). */
@RunWith(RobolectricTestRunner.class)
public class UpdatPasswordActivityTest {

    /**
     * This is the same path SetPassActivity uses; here simpleArgs also carries the old password.
     */
    private static final String UPDATE_PWD = "/rest/wy/user/updateUserPwd";

    @Rule
    public final TestRule backend = Backend.rule();

    private UpdatPasswordActivity activity;

    @Before
    public void setUp() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
        activity = Robolectric.buildActivity(UpdatPasswordActivity.class).setup().get();
    }

    private void submit(String old, String password, String again) {
        ((EditText) activity.findViewById(R.id.et_now_password)).setText(old);
        ((EditText) activity.findViewById(R.id.et_new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_again_password)).setText(again);
        activity.findViewById(R.id.btn_ok).performClick();
        Backend.idle();
    }

    @Test
    public void theOldAndNewPasswordsAreSentAndThePageCloses() {
        Backend.answerOk(UPDATE_PWD, Collections.emptyMap());
        submit("old123", "new12345", "new12345");

        // Both passwords go under simpleArgs, and the token goes at the top level.
        JsonObject args = Backend.lastJson(UPDATE_PWD).getAsJsonObject("simpleArgs");
        assertEquals("old123", args.get("oldPwd").getAsString());
        assertEquals("new12345", args.get("newPwd").getAsString());
        assertEquals("t1", Backend.lastJson(UPDATE_PWD).get("tokenId").getAsString());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // On success, the toast is shown and the page finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongOldPasswordGetsTheServersMessage() {
        // Result code 0 is a rejection: its message must reach the toast unchanged, and the page
        // must stay open.
        Backend.answer(UPDATE_PWD, Backend.envelope(0, "原密码错误", null, null));
        submit("bad123", "new12345", "new12345");

        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyOldPasswordIsNotSent() {
        // The new and repeated passwords match, so only the empty old field can stop the request.
        submit("", "new12345", "new12345");

        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(UPDATE_PWD).isEmpty());
    }
}
