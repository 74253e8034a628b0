/*
 * Tests the return-visit form for a finished order: a result is picked from a wheel popup, an
 * optional note is typed, and submit sends the visit to the server. The order id comes from the
 * serviceId extra that open sets. The cases check the request body, validation that blocks any
 * request, the reopen option that appears for one result, and the screen staying open on a
 * refusal.
 */
package com.quanotra.property.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.service.ServiceBackActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.popupselect.NumberPickerView;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.Settle;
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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ServiceBackActivityTest {
    private static final String VISIT = "/rest/wy/sr/visit";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** As ServiceDetailsActivity opens it for a finished, not yet visited order. */
    private static ServiceBackActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceBackActivity.class);
        intent.putExtra("serviceId", "serv-8");
        return Robolectric.buildActivity(ServiceBackActivity.class, intent).setup().get();
    }

    /**
     * Picks the visit result by wheel position; pressing item_popupwindows_cancel applies the
     * value, as the tv_result check shows.
     */
    private static void chooseResult(Activity a, int index) {
        a.findViewById(R.id.ll_choose_result).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPickerView) popup.findViewById(R.id.city)).setValue(index);
        popup.findViewById(R.id.item_popupwindows_cancel).performClick();
    }

    private static void submit(Activity a) {
        // Settle.idle lets the visit reply arrive before the toast, result code or finishing state
        // is read.
        a.findViewById(R.id.tv_submit).performClick();
        Settle.idle();
    }

    @Test
    public void sendsTheVisitResultAndNote() {
        Backend.answerOk(VISIT, null);
        ServiceBackActivity activity = open();

        chooseResult(activity, 0);
        assertEquals("满意", ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_if_oppen).getVisibility());
        ((EditText) activity.findViewById(R.id.et_info)).setText(" 师傅很专业 ");
        submit(activity);

        JsonObject sent = Backend.lastJson(VISIT);
        assertEquals("t1", sent.get("tokenId").getAsString());
        JsonObject args = sent.getAsJsonObject("simpleArgs");
        assertEquals("serv-8", args.get("servId").getAsString());
        // Wheel index 0 is sent as visitResult 1, and index 1 as 2 in the next test.
        assertEquals("1", args.get("visitResult").getAsString());
        assertEquals("师傅很专业", args.get("visitInfo").getAsString());
        // isAgainOpen is left out when the reopen row is hidden.
        assertFalse(args.has("isAgainOpen"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnsolvedProblemCanReopenTheOrder() {
        Backend.answerOk(VISIT, null);
        ServiceBackActivity activity = open();

        // Index 1 shows the reopen row; checking its box sends isAgainOpen 1.
        chooseResult(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_if_oppen).getVisibility());
        ((CheckBox) activity.findViewById(R.id.cb_oppen)).setChecked(true);
        submit(activity);

        JsonObject args = Backend.lastJson(VISIT).getAsJsonObject("simpleArgs");
        assertEquals("2", args.get("visitResult").getAsString());
        assertEquals("1", args.get("isAgainOpen").getAsString());
    }

    @Test
    public void noResultChosenAsksForOne() {
        ServiceBackActivity activity = open();

        submit(activity);

        assertEquals("请选择回访结果", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(VISIT).isEmpty());
    }

    @Test
    public void aNoteOverThreeHundredCharactersIsRefused() {
        ServiceBackActivity activity = open();
        // A valid result is chosen first, so the note length is the only thing that can fail.
        chooseResult(activity, 3);
        // 301 characters is one over the 300 the message allows; each Chinese character counts as
        // one.
        char[] note = new char[301];
        Arrays.fill(note, '慢');
        ((EditText) activity.findViewById(R.id.et_info)).setText(new String(note));

        submit(activity);

        assertEquals("输入回访信息不得大于300字", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(VISIT).isEmpty());
    }

    @Test
    public void aRefusalShowsTheMessageAndStays() {
        // resultCode -1 with a message is a refusal: the message is toasted and the screen stays
        // open.
        Backend.answer(VISIT, Backend.envelope(-1, "已回访", null, null));
        ServiceBackActivity activity = open();
        chooseResult(activity, 0);

        submit(activity);

        assertEquals("已回访", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
