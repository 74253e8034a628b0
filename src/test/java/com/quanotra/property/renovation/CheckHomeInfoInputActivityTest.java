/*
 * Robolectric tests for the screen that records the check of a home awaiting it, which posts to
 * submitAccept. It shows the room, an optional list of earlier patrols given as the serialized
 * "proList" extra, a remark field and a submit button. A patrol's status is changed through a
 * popup NumberPickerView, and the chosen status is sent in hisPatrolList along with zxId and
 * acceptInfo. On success the screen toasts, sets RESULT_OK and finishes. On refusal it toasts the
 * server message and stays open.
 */
package com.quanotra.property.renovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.renovation.CheckHomeDetailsActivity;
import com.quanotra.property.activity.renovation.CheckHomeInfoInputActivity;
import com.quanotra.property.entity.HomeDetails;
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

import java.io.Serializable;

@RunWith(RobolectricTestRunner.class)
public class CheckHomeInfoInputActivityTest {
    /**
     * Only the submit is stubbed; opening this screen is not followed by a backend drain.
     */
    private static final String SUBMIT = "/rest/wy/zx/busiZx/submitAccept";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** Opened as HomeDatailsActivity opens a home awaiting its check (with or without patrols). */
    private static CheckHomeInfoInputActivity open(boolean withPatrols) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckHomeInfoInputActivity.class);
        intent.putExtra("zxId", "zx1");
        intent.putExtra("zxStatus", "5");
        intent.putExtra("stopTime", "2024-05-05");
        intent.putExtra("roomName", "3栋502");
        // Parsing through HomeDetails gives the entity's own patrol type for the extra. The cast
        // is needed because putSerializable takes a Serializable while getPatrolList returns a
        // List.
        if (withPatrols) {
            String json = "{'patrolList':[{'patrolId':'p1','patrolDate':'2024-04-10','ifError':'1','status':'1'}]}";
            Bundle bundle = new Bundle();
            bundle.putSerializable("proList",
                    (Serializable) new Gson().fromJson(json.replace('\'', '"'), HomeDetails.class).getPatrolList());
            intent.putExtras(bundle);
        }
        // No reply is stubbed and no drain is made on opening; only submit() waits on the backend.
        return Robolectric.buildActivity(CheckHomeInfoInputActivity.class, intent).setup().get();
    }

    /**
     * Rebuilds row 0 of lv_pro_list from the adapter on each call, so it always reflects the
     * adapter's current data.
     */
    private static View patrolRow(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.lv_pro_list);
        return list.getAdapter().getView(0, null, list);
    }

    private static void submit(Activity a) {
        a.findViewById(R.id.btn_ok).performClick();
        // The drain lets the reply's toast, result code and finish be in place before the test
        // asserts on them.
        Backend.idle();
    }

    @Test
    public void theCheckIsSentWithItsRemarkAndTheRectificationsState() {
        Backend.answer(SUBMIT, Backend.envelope(1, "ok", null, null));
        CheckHomeInfoInputActivity activity = open(true);
        assertEquals("3栋502", ((TextView) activity.findViewById(R.id.tv_roomName)).getText().toString());
        // The passed patrol with status "1" reads "未整改".
        assertEquals("未整改", ((TextView) patrolRow(activity).findViewById(R.id.tv_status)).getText().toString());

        patrolRow(activity).performClick();
        // Tapping the row opens a picker popup, which the test fetches as the application's latest
        // popup window.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPickerView) pop.getContentView().findViewById(R.id.city)).setValue(1);
        // Setting the picker to 1 and clicking item_popupwindows_cancel applies the choice. The
        // row then reads "整改中", and further down the patrol is sent with status "2".
        pop.getContentView().findViewById(R.id.item_popupwindows_cancel).performClick();
        assertEquals("整改中", ((TextView) patrolRow(activity).findViewById(R.id.tv_status)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_details)).setText("验收合格");
        submit(activity);

        // tokenId comes from the saved user and sits at the top level. zxId and the remark as
        // acceptInfo go under simpleArgs, and patrols go in hisPatrolList.
        JsonObject sent = Backend.lastJson(SUBMIT);
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("zx1", sent.getAsJsonObject("simpleArgs").get("zxId").getAsString());
        assertEquals("验收合格", sent.getAsJsonObject("simpleArgs").get("acceptInfo").getAsString());
        JsonArray history = sent.getAsJsonArray("hisPatrolList");
        assertEquals("p1", history.get(0).getAsJsonObject().get("patrolId").getAsString());
        assertEquals("2", history.get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Success leaves RESULT_OK for the caller and closes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aHomeWithoutPatrolsHidesTheRectificationsAndSendsNone() {
        Backend.answer(SUBMIT, Backend.envelope(1, "ok", null, null));
        CheckHomeInfoInputActivity activity = open(false);
        // Without proList the whole ll_history_pro section is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_history_pro).getVisibility());

        submit(activity);

        // The request then has no hisPatrolList key at all, not an empty array.
        assertFalse(Backend.lastJson(SUBMIT).has("hisPatrolList"));
    }

    @Test
    public void aRectificationShowsItsPatrol() {
        CheckHomeInfoInputActivity activity = open(true);

        // The row's own details button, not the row click that opens the picker, starts the
        // patrol's detail screen.
        patrolRow(activity).findViewById(R.id.btn_display_details).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckHomeDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra("patrolId"));
        assertEquals("3栋502", next.getStringExtra("roomName"));
    }

    @Test
    public void aRefusedCheckShowsTheServerMessageAndStays() {
        Backend.answer(SUBMIT, Backend.envelope(0, "尚有未整改项", null, null));
        CheckHomeInfoInputActivity activity = open(true);

        submit(activity);

        assertEquals("尚有未整改项", ShadowToast.getTextOfLatestToast());
        // After a refusal the screen is not finishing and no result is set for the caller.
        assertFalse(activity.isFinishing());
    }
}
