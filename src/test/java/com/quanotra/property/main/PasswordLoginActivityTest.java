/*
 * Tests password sign-in on PasswordLoginActivity against the Backend fake server. setUp stores a
 * LoginInfo row with a phone number before the activity is built, so the screen starts with that
 * number filled in. Each test types a password through signIn, which clicks login and idles the
 * backend. The tests cover a plain sign-in, a sign-in from a new device that must be bound once a
 * dialog is confirmed, an empty password, and the switch to code sign-in.
 */
package com.quanotra.property.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.LoginActivity;
import com.quanotra.property.activity.main.MainActivity;
import com.quanotra.property.activity.main.PasswordLoginActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Sign-in with phone number and password (where the guide and sign-out lead). */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginActivityTest {

    /**
     * LOGIN is shared with code sign-in; BIND is called only after the user agrees to bind this
     * device.
     */
    private static final String LOGIN = "/rest/wy/login/staffLogin";
    private static final String BIND = "/rest/wy/login/buildImei";

    @Rule
    public final TestRule backend = Backend.rule();

    private PasswordLoginActivity activity;

    @Before
    public void setUp() {
        // Granted before the activity is built, so it is held from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Saved before setup(), since the first test expects the phone field to be filled as soon
        // as the activity exists.
        LoginInfo last = new LoginInfo();
        last.setPhone("13800138000");
        last.save();
        activity = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
    }

    private void signIn(String password) {
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        Backend.idle();
    }

    @Test
    public void signInWithThePasswordOpensTheMainFrame() {
        assertEquals("13800138000", ((EditText) activity.findViewById(R.id.phone_number)).getText().toString());
        // resultMsg "0" is the case where no device binding is asked for; compare the next test.
        Backend.answer(LOGIN, "{\"resultCode\":1,\"resultMsg\":\"0\",\"resultEntity\":{\"tokenId\":\"t1\"}}");
        signIn("secret1");

        JsonObject sent = Backend.lastJson(LOGIN);
        // The request goes over https and carries the number from the prefilled field and the
        // typed password.
        assertEquals("https", Backend.lastRequest(LOGIN).scheme);
        assertEquals("13800138000", sent.get("userMobile").getAsString());
        assertEquals("secret1", sent.get("userPwd").getAsString());
        assertEquals("t1", DataSupport.findLast(User.class).getTokenId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The phone number is handed to MainActivity as the "phone" extra.
        assertEquals("13800138000", next.getStringExtra("phone"));
    }

    @Test
    public void aNewDeviceIsBoundAfterTheUserAgrees() {
        // After Java unescaping, resultMsg reads 1:"请绑定本机", and the dialog is expected to show
        // only the quoted text, 请绑定本机.
        Backend.answer(LOGIN, "{\"resultCode\":1,\"resultMsg\":\"1:\\\"请绑定本机\\\"\","
                + "\"resultEntity\":{\"tokenId\":\"t2\"}}");
        signIn("secret1");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请绑定本机", shadowOf(dialog).getMessage().toString());
        // BIND is answered just before the dialog's positive button is pressed.
        Backend.answerOk(BIND, Collections.emptyMap());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle();

        // The bind request carries t2, the token from the login reply, and the same token is
        // stored as the User.
        assertEquals("t2", Backend.lastJson(BIND).get("tokenId").getAsString());
        assertEquals("t2", DataSupport.findLast(User.class).getTokenId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyPasswordIsNotSent() {
        signIn("");

        // The empty field is caught locally, giving a toast and no LOGIN request.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(LOGIN).isEmpty());
    }

    @Test
    public void codeSignInTakesTheTypedPhoneNumber() {
        ((EditText) activity.findViewById(R.id.phone_number)).setText("13900139000");
        activity.findViewById(R.id.to_code_login).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The number is handed over as "loginPhone", the extra that LoginActivityTest's setUp
        // sets.
        assertEquals("13900139000", next.getStringExtra("loginPhone"));
    }
}
