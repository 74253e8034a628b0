/*
 * Checks the screen that finishes or closes a service order. The open helper passes the service id
 * and status, plus an initial fee only when one is given, as the details screen does. Each test
 * types a remark, taps submit, then reads simpleArgs from the last recorded finish request. The
 * tests show that the fee choice appears only when there is a fee, and that the close box or a
 * status of 22 turns the request into a close. They also show that an empty remark is rejected.
 */
package com.quanotra.property.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.service.ServiceFinishActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.Uploads;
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
public class ServiceFinishActivityTest {
    private static final String FINISH = "/rest/wy/sr/doFinish";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** As ServiceDetailsActivity's deal popup opens it; initFee only when the order has one. */
    private static ServiceFinishActivity open(String status, String initFee) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceFinishActivity.class);
        // initFee is put only when it is non-null; without it the fee radio group stays hidden.
        if (initFee != null) intent.putExtra("initFee", initFee);
        intent.putExtra("serviceId", "serv-6");
        intent.putExtra("serviceStatus", status);
        return Robolectric.buildActivity(ServiceFinishActivity.class, intent).setup().get();
    }

    private static void remark(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_info)).setText(text);
    }

    /**
     * Returns the simpleArgs object of the most recent request sent to the finish path.
     */
    private static JsonObject sentArgs() {
        return Backend.lastJson(FINISH).getAsJsonObject("simpleArgs");
    }

    @Test
    public void finishesTheOrderWithTheRemark() {
        Backend.answerOk(FINISH, null);
        // With status 23 and no fee, the screen offers a plain finish.
        ServiceFinishActivity activity = open("23", null);
        assertEquals(View.GONE, activity.findViewById(R.id.rg_fee).getVisibility());

        remark(activity, "已更换灯泡");
        Uploads.tap(activity.findViewById(R.id.tv_submit));

        assertEquals("t1", Backend.lastJson(FINISH).get("tokenId").getAsString());
        JsonObject args = sentArgs();
        assertEquals("serv-6", args.get("servId").getAsString());
        assertEquals("已更换灯泡", args.get("remark").getAsString());
        // With no fee choice and the close box unchecked, finishType is finish and isFeePaid is 0.
        assertEquals("finish", args.get("finishType").getAsString());
        assertEquals("0", args.get("isFeePaid").getAsString());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPaidFeeAndTheCloseBoxAreSent() {
        Backend.answerOk(FINISH, null);
        ServiceFinishActivity activity = open("23", "50");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rg_fee).getVisibility());

        ((RadioButton) activity.findViewById(R.id.rb_receive)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cb_close)).setChecked(true);
        // Choosing the receive option sends isFeePaid 1, and the checked close box switches
        // finishType to close.
        remark(activity, "已收费50元");
        Uploads.tap(activity.findViewById(R.id.tv_submit));

        assertEquals("1", sentArgs().get("isFeePaid").getAsString());
        assertEquals("close", sentArgs().get("finishType").getAsString());
    }

    @Test
    public void aDispatchPendingOrderIsClosedInstead() {
        Backend.answerOk(FINISH, null);
        // Status 22 retitles the screen and its button for closing, hides the close box, and sends
        // finishType close.
        ServiceFinishActivity activity = open("22", null);
        assertEquals("服务关闭", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());
        assertEquals("关闭", ((TextView) activity.findViewById(R.id.tv_submit)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_close).getVisibility());

        remark(activity, "业主取消");
        Uploads.tap(activity.findViewById(R.id.tv_submit));

        assertEquals("close", sentArgs().get("finishType").getAsString());
    }

    @Test
    public void anEmptyRemarkIsAskedFor() {
        ServiceFinishActivity activity = open("23", null);

        // Submitting without a remark only prompts for one, so no request is recorded and no reply
        // is needed.
        Uploads.tap(activity.findViewById(R.id.tv_submit));

        assertEquals("请输入备注信息", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(FINISH).isEmpty());
    }
}
