/*
 * Drives the meter-reading entry screen under Robolectric against answers registered with Backend.
 * Each test saves a signed-in user and opens the screen with the extras a meter row passes. It
 * then checks what the screen shows, what it posts to the submit path, and how it reacts. A
 * success answer toasts, sets RESULT_OK and finishes the screen. An empty reading is stopped
 * before any request, and a refusal toasts the server's message and leaves the screen open.
 */
package com.quanotra.property.homejoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.homejoin.InputMeterActivity;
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
public class InputMeterActivityTest {
    /**
     * Submit path for readings: tests register its answer before opening the screen and read back
     * the JSON posted to it.
     */
    private static final String SUBMIT = "/rest/wy/rh/busiRh/submitMeter";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Saves the user whose token id t1 the success test expects to find in the posted body.
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Opened as RoomMeterListActivity opens a meter. */
    private static InputMeterActivity open(String initNumber) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputMeterActivity.class);
        intent.putExtra("meterId", "m2");
        intent.putExtra("meterKind", "electricity");
        intent.putExtra("meterType", "机械表");
        intent.putExtra("meterCode", "E-07");
        // The multiplier travels as text, and the screen shows it with a × prefix, so "2" is
        // expected as ×2.
        intent.putExtra("countMultipl", "2");
        // initNumber pre-fills the reading input; passing "" gives the empty-reading case.
        intent.putExtra("initNumber", initNumber);
        return Robolectric.buildActivity(InputMeterActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks save and then idles the backend, so any submit call and its answer are handled before
     * the caller asserts.
     */
    private static void save(Activity a) {
        a.findViewById(R.id.btn_save).performClick();
        Backend.idle();
    }

    @Test
    public void showsTheMeterAndSendsItsInitialReading() {
        // Registered before opening so the answer is ready when save is pressed; code 1 is the
        // success envelope.
        Backend.answer(SUBMIT, Backend.envelope(1, "ok", null, null));
        InputMeterActivity activity = open("12.5");
        assertEquals("E-07", text(activity, R.id.tv_code));
        assertEquals("×2", text(activity, R.id.tv_count_multiple));
        assertEquals("机械表", text(activity, R.id.tv_type));
        assertEquals("12.5", text(activity, R.id.et_input_meter));
        // meterKind electricity selects icon_electric_form, checked through the resource id the
        // drawable was created from.
        assertEquals(R.drawable.icon_electric_form,
                shadowOf(((ImageView) activity.findViewById(R.id.iv_electric)).getDrawable()).getCreatedFromResId());

        ((EditText) activity.findViewById(R.id.et_input_meter)).setText("30");
        // The edited value 30, not the initial 12.5, must be what is posted as initNumber.
        save(activity);

        JsonObject sent = Backend.lastJson(SUBMIT);
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("m2", sent.getAsJsonObject("simpleArgs").get("meterId").getAsString());
        assertEquals("30", sent.getAsJsonObject("simpleArgs").get("initNumber").getAsString());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyReadingIsNotSent() {
        // A blank initial reading makes save stop with a prompt, and no submit request is
        // recorded.
        InputMeterActivity activity = open("");

        save(activity);

        assertEquals("请输入初始读数", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());
    }

    @Test
    public void aRefusedReadingShowsTheServerMessageAndStays() {
        // Code 0 refuses the reading: its message is toasted verbatim and the screen does not
        // finish.
        Backend.answer(SUBMIT, Backend.envelope(0, "读数小于上次", null, null));
        InputMeterActivity activity = open("12.5");

        save(activity);

        assertEquals("读数小于上次", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
