/*
 * Fills in the new-meter form the way a user would, by tapping each selector row and confirming an
 * index in its popup wheel, then typing the three text fields. It checks what is posted to the
 * submit endpoint, or that nothing is posted. The property row is only shown while the chosen kind
 * is electricity. Validation stops on the first missing choice with a toast. A reply with
 * resultCode 1 closes the screen with RESULT_OK; any other code shows the server's message and
 * keeps the screen open.
 */
package com.quanotra.property.homejoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.homejoin.AddMeterFormActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.popupselect.NumberPickerView;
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
public class AddMeterFormActivityTest {
    private static final String SUBMIT = "/rest/wy/rh/busiRh/submitNewMeter";

    /**
     * Backend.rule lets tests script replies per path and then read back the requests that were
     * made.
     */
    @Rule public final TestRule backend = Backend.rule();

    /** A signed-in user and the estate chosen on the move-in main screen. */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        // The user's estate is xq1, but the estate record saved below has xq5, and xq5 is what the
        // form posts.
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
        AssestChoose estate = new AssestChoose();
        estate.setType("AppWyHome");
        estate.setXqId("xq5");
        estate.save();
    }

    /** Opened as RoomMeterListActivity opens it. */
    private static AddMeterFormActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMeterFormActivity.class);
        intent.putExtra("roomId", "r1");
        return Robolectric.buildActivity(AddMeterFormActivity.class, intent).setup().get();
    }

    /** Taps the row and picks the entry at index in its popup. */
    private static void choose(Activity a, int row, int index) {
        // Each tap opens a new popup, so the latest one found next belongs to this row.
        a.findViewById(row).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPickerView) pop.getContentView().findViewById(R.id.city)).setValue(index);
        pop.getContentView().findViewById(R.id.item_popupwindows_cancel).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void ok(Activity a) {
        a.findViewById(R.id.btn_ok).performClick();
        // The submit request only runs, and its reply only arrives, once the backend is idled.
        Backend.idle();
    }

    @Test
    public void anElectricityMeterIsSentWithAllItsFields() {
        Backend.answer(SUBMIT, Backend.envelope(1, "ok", null, null));
        AddMeterFormActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_select_prop).getVisibility());

        // Index 2 of the kind wheel is electricity ("电"), and choosing it makes the property row
        // appear.
        choose(activity, R.id.ll_select_genre, 2);
        assertEquals("电", ((TextView) activity.findViewById(R.id.tv_genre)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_select_prop).getVisibility());
        choose(activity, R.id.ll_select_type, 0);
        choose(activity, R.id.ll_use_type, 1);
        // Property index 1 is shown as "专变" and posted as "Special"; type index 0 posts as
        // intelligentMeter, and use index 1 posts as JYFW.
        choose(activity, R.id.ll_select_prop, 1);
        assertEquals("专变", ((TextView) activity.findViewById(R.id.tv_prop)).getText().toString());
        type(activity, R.id.edt_code, "E-08");
        type(activity, R.id.edt_multiple, "40");
        // An initial reading of "0" is accepted and posted as the string "0".
        type(activity, R.id.edt_meter_num, "0");
        ok(activity);

        JsonObject args = Backend.lastJson(SUBMIT).getAsJsonObject("simpleArgs");
        // xqId comes from the saved estate (xq5), not from the user (xq1).
        assertEquals("xq5", args.get("xqId").getAsString());
        assertEquals("r1", args.get("roomId").getAsString());
        assertEquals("electricity", args.get("meterKind").getAsString());
        assertEquals("intelligentMeter", args.get("meterType").getAsString());
        assertEquals("JYFW", args.get("meterKindUsetype").getAsString());
        assertEquals("Special", args.get("meterProp").getAsString());
        assertEquals("E-08", args.get("meterCode").getAsString());
        assertEquals("40", args.get("meterCountMultiple").getAsString());
        assertEquals("0", args.get("initNumber").getAsString());
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyFormIsNotSent() {
        AddMeterFormActivity activity = open();

        ok(activity);

        // The kind is the first thing checked, so an empty form fails there and nothing is sent.
        assertEquals("请选择表种类", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
    }

    @Test
    public void anElectricityMeterNeedsItsProperty() {
        AddMeterFormActivity activity = open();
        choose(activity, R.id.ll_select_genre, 2);
        choose(activity, R.id.ll_select_type, 1);
        choose(activity, R.id.ll_use_type, 0);

        ok(activity);

        // Electricity also needs a property. Kind, type and use are all set here, so this is the
        // check that fails.
        assertEquals("请选择表属性", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
    }

    @Test
    public void aWaterMeterNeedsNoProperty() {
        Backend.answer(SUBMIT, Backend.envelope(1, "ok", null, null));
        AddMeterFormActivity activity = open();
        choose(activity, R.id.ll_select_genre, 2);
        // Switching from electricity to index 0 (water) hides the property row again.
        choose(activity, R.id.ll_select_genre, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_select_prop).getVisibility());
        choose(activity, R.id.ll_select_type, 1);
        choose(activity, R.id.ll_use_type, 0);
        type(activity, R.id.edt_code, "W-02");
        type(activity, R.id.edt_multiple, "1");
        type(activity, R.id.edt_meter_num, "5");

        ok(activity);

        JsonObject args = Backend.lastJson(SUBMIT).getAsJsonObject("simpleArgs");
        assertEquals("water", args.get("meterKind").getAsString());
        assertEquals("stemWinder", args.get("meterType").getAsString());
        // With no property chosen, meterProp is still sent, as an empty string.
        assertEquals("", args.get("meterProp").getAsString());
    }

    @Test
    public void aRefusedMeterShowsTheServerMessageAndStays() {
        // A resultCode of 0 is a refusal, and its message is shown to the user exactly as
        // received.
        Backend.answer(SUBMIT, Backend.envelope(0, "表编号已存在", null, null));
        AddMeterFormActivity activity = open();
        choose(activity, R.id.ll_select_genre, 1);
        choose(activity, R.id.ll_select_type, 0);
        choose(activity, R.id.ll_use_type, 2);
        type(activity, R.id.edt_code, "G-01");
        type(activity, R.id.edt_multiple, "1");
        type(activity, R.id.edt_meter_num, "0");

        ok(activity);

        assertEquals("表编号已存在", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
