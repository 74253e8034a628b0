/*
 * Tests code sign-in on LoginActivity under Robolectric, with Backend as the fake server that
 * tests answer in advance and query afterwards. setUp starts the activity the way the password
 * screen does, with a phone number already filled in. Each test then drives it through signIn,
 * which types the code, taps the login button and idles the backend. The tests cover asking for a
 * code, a normal sign-in, a first sign-in that leads to setting a password, a server rejection and
 * an empty code.
 */
package com.quanotra.property.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.LoginActivity;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.activity.main.SetPassActivity;
import com.quanotra.property.entity.LoginInfo;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Sign-in with phone number and a text-message code. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * These are the request paths the tests answer and inspect; the same login path also serves
     * password sign-in in PasswordLoginActivityTest.
     */
    private static final String CODE = "/rest/wy/login/getVerifyCode4StaffLogin";
    private static final String LOGIN = "/rest/wy/login/staffLogin";

    /**
     * Declared as a JUnit rule so the fake backend wraps every test in this class.
     */
    @Rule
    public final TestRule backend = Backend.rule();

    private LoginActivity activity;

    @Before
    public void setUp() {
        // Granted before the activity is built so the permission is already held when
        // LoginActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // PasswordLoginActivity opens code sign-in with the typed phone number
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("loginPhone", "13800138000");
        // Put as a long (60 * 1000 = 60000), not as an int.
        intent.putExtra("time", 60 * 1000L);
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void signIn(String code) {
        ((EditText) activity.findViewById(R.id.edit_yzm)).setText(code);
        // Backend.idle comes after the click so the login request and its reply are handled before
        // a test asserts on them.
        activity.findViewById(R.id.btn_login).performClick();
        Backend.idle();
    }

    /**
     * Builds the resultEntity object of a successful login reply; only the tokenId differs between
     * calls.
     */
    private static String user(String token) {
        return "{\"tokenId\":\"" + token + "\",\"userName\":\"Li Lei\"}";
    }

    @Test
    public void signInWithACodeSavesTheUserAndOpensTheMainFrame() {
        // The code request gets an empty success reply; the test checks only what is sent and the
        // state of the resend button.
        Backend.answerOk(CODE, Collections.emptyMap());
        activity.findViewById(R.id.but_authCode1).performClick();
        Backend.idle();
        assertEquals("13800138000", Backend.lastJson(CODE).get("userMobile").getAsString());
        // Asking for a code stores the phone number as the latest LoginInfo row, the same table
        // PasswordLoginActivityTest seeds to get its number prefilled.
        assertEquals("13800138000", DataSupport.findLast(LoginInfo.class).getPhone());
        TextView resend = activity.findViewById(R.id.but_authCode1);
        // After a code is sent, the button shows a countdown whose text ends in "秒后重发" and stops
        // taking clicks.
        assertTrue(resend.getText().toString(), resend.getText().toString().endsWith("秒后重发"));
        assertFalse(resend.isClickable());

        // resultCode 1 with no otherMsg field is the plain success case, and it is expected to
        // open MainActivity.
        Backend.answer(LOGIN, "{\"resultCode\":1,\"resultMsg\":\"0\",\"resultEntity\":" + user("t1") + "}");
        signIn("4321");

        JsonObject sent = Backend.lastJson(LOGIN);
        // The login must go over https.
        assertEquals("https", Backend.lastRequest(LOGIN).scheme);
        assertEquals("13800138000", sent.get("userMobile").getAsString());
        assertEquals("4321", sent.get("verifyCode").getAsString());
        // The token from resultEntity is stored as the latest User row.
        assertEquals("t1", DataSupport.findLast(User.class).getTokenId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFirstSignInIsAskedToSetAPassword() {
        // This is the same success reply as above but with otherMsg "1", which the test expects to
        // route to SetPassActivity instead of MainActivity.
        Backend.answer(LOGIN, "{\"resultCode\":1,\"resultMsg\":\"0\",\"otherMsg\":\"1\",\"resultEntity\":"
                + user("t1") + "}");
        signIn("4321");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetPassActivity.class.getName(), next.getComponent().getClassName());
        // The verification code travels on as the "userPwd" extra, which SetPassActivityTest
        // reproduces in its setUp.
        assertEquals("13800138000", next.getStringExtra("phone"));
        assertEquals("4321", next.getStringExtra("userPwd"));
    }

    @Test
    public void aWrongCodeGetsTheServersMessage() {
        // Backend.envelope builds a reply with code -1 and the given message, and the toast must
        // show that message unchanged.
        Backend.answer(LOGIN, Backend.envelope(-1, "验证码错误", null, null));
        signIn("9999");

        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A rejected code leaves no User row and starts no activity.
        assertNull(DataSupport.findLast(User.class));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anEmptyCodeIsNotSent() {
        // No answer is registered for LOGIN here; the empty field must be caught before any
        // request, so no LOGIN request is recorded.
        signIn("");

        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(LOGIN).isEmpty());
    }
}
