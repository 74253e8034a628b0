/*
 * Drives UpdateInformationActivity with the title, info and optional type extras that
 * MyInformationActivity passes, then checks what reaches updateStaffInfo. The title chooses how
 * the value is edited. The address title shows an EditText prefilled from info. The sex title
 * shows radio buttons whose change is sent at once. The phone title with type "mobile" asks for
 * confirmation before validating. A successful update toasts, sets RESULT_OK with the new value
 * under resultInfo and finishes; rejected input shows a toast and sends nothing.
 */
package com.quanotra.property.myinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.myinfo.UpdateInformationActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Changing one item of my information, started the way MyInformationActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateInformationActivityTest {

    /**
     * Path used to register the stubbed reply and to read back the sent JSON.
     */
    private static final String UPDATE = "/rest/wy/user/updateStaffInfo";

    @Rule
    public final TestRule backend = Backend.rule();

    @Before
    public void setUp() {
        // Every sent update is expected to carry this token as tokenId.
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    private static UpdateInformationActivity start(String title, String info, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateInformationActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("info", info);
        // Leaving type out matches callers that set only title and info; only the phone test
        // passes "mobile".
        if (type != null) {
            intent.putExtra("type", type);
        }
        // Unlike the info screen, no Backend.idle is run here, because nothing is requested until
        // the test acts.
        return Robolectric.buildActivity(UpdateInformationActivity.class, intent).setup().get();
    }

    @Test
    public void aNewAddressIsSentAndReturned() {
        UpdateInformationActivity activity = start("修改地址", "No. 1 Garden Road", null);
        EditText address = activity.findViewById(R.id.tv_address);
        assertEquals("No. 1 Garden Road", address.getText().toString());
        address.setText("No. 2 Garden Road");
        // The reply body is an empty map; only the OK envelope matters for the toast and the
        // result.
        Backend.answerOk(UPDATE, Collections.emptyMap());
        // id_title_ringht is the title bar button that submits the edit.
        activity.findViewById(R.id.id_title_ringht).performClick();
        Backend.idle();

        JsonObject sent = Backend.lastJson(UPDATE);
        assertEquals("No. 2 Garden Road", sent.get("address").getAsString());
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("No. 2 Garden Road", shadowOf(activity).getResultIntent().getStringExtra("resultInfo"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAddressOverFortyFiveCharactersIsNotSent() {
        UpdateInformationActivity activity = start("修改地址", "", null);
        ((EditText) activity.findViewById(R.id.tv_address)).setText(new String(new char[46]).replace('\0', '路'));
        activity.findViewById(R.id.id_title_ringht).performClick();

        assertEquals("内容过长，不能超过45个字", ShadowToast.getTextOfLatestToast());
        // No answer is registered and nothing is idled, because the length check must stop the
        // request before it is sent.
        assertTrue(Backend.requests(UPDATE).isEmpty());
    }

    @Test
    public void choosingTheOtherSexSendsItAtOnce() {
        UpdateInformationActivity activity = start("修改性别", "man", null);
        Backend.answerOk(UPDATE, Collections.emptyMap());
        ((RadioButton) activity.findViewById(R.id.woman)).setChecked(true);
        Backend.idle();

        assertEquals("woman", Backend.lastJson(UPDATE).get("sex").getAsString());
        assertEquals("woman", shadowOf(activity).getResultIntent().getStringExtra("resultInfo"));
    }

    @Test
    public void aWrongMobileNumberIsNotSent() {
        // With type "mobile", submitting shows a re-login confirmation before the number is
        // checked.
        UpdateInformationActivity activity = start("修改电话", "13800138000", "mobile");
        ((EditText) activity.findViewById(R.id.tv_phone)).setText("12345");
        activity.findViewById(R.id.id_title_ringht).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修改电话后需重新登录，是否继续修改？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the positive button posted before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // "12345" has only five digits, so the check rejects it after confirmation; nothing is
        // sent and the screen stays open.
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(UPDATE).isEmpty());
        assertFalse(activity.isFinishing());
    }
}
