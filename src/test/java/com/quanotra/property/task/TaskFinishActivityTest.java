/*
 * Drives TaskFinishActivity, the screen the deal popup opens to close out a task, against the
 * stubbed finish endpoint. Each test opens it for task-4 with a repair kind and fills in the
 * description, an optional photo and the fee fields. It then submits through Uploads.tap and
 * checks either the JSON posted to the finish path or the validation toast that blocked it. Tests
 * that expect no request register no reply and assert that the recorded request list stays empty.
 */
package com.quanotra.property.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.task.TaskFinishActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.PickedPhoto;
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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TaskFinishActivityTest {
    /**
     * Path the screen posts the finish request to, and the key for Backend.requests and lastJson.
     */
    private static final String FINISH = "/rest/wy/sr/task/finishTask";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** As TaskDetailsActivity's deal popup opens it. */
    private static TaskFinishActivity open(String repairKind) {
        // The repair kind decides whether the fee section ll_foot is shown: SrRepair hides it and
        // PersonalRepair shows it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskFinishActivity.class);
        intent.putExtra("taskId", "task-4");
        intent.putExtra("task_type", "LS");
        intent.putExtra("repairKind", repairKind);
        return Robolectric.buildActivity(TaskFinishActivity.class, intent).setup().get();
    }

    /**
     * Sets an EditText's text, which notifies its text watchers as typing would, so totals that
     * depend on the field update.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void finishesTheTaskWithItsDescriptionAndPhoto() {
        Backend.answerOk(FINISH, null);
        TaskFinishActivity activity = open("SrRepair");
        // With the fee section hidden, the request carries hasFee "0" and no servFeeAmount field.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_foot).getVisibility());

        type(activity, R.id.et_content, "已清理完毕");
        // Picks a JPEG into slot 0 of the photo grid; once uploaded, its URL becomes the single
        // picUrlList entry.
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, PickedPhoto.jpeg("done.jpg"));
        Uploads.tap(activity.findViewById(R.id.tv_submit));

        JsonObject sent = Backend.lastJson(FINISH);
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("task-4", sent.get("taskId").getAsString());
        assertEquals("已清理完毕", sent.get("processDesc").getAsString());
        assertEquals("0", sent.get("hasFee").getAsString());
        assertFalse(sent.has("servFeeAmount"));
        assertEquals(1, sent.getAsJsonArray("picUrlList").size());
        assertTrue(sent.getAsJsonArray("picUrlList").get(0).getAsString().startsWith("http://property.oss.example/upload/pub/"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotSent() {
        Backend.answerOk(FINISH, null);
        TaskFinishActivity activity = open("SrRepair");
        type(activity, R.id.et_content, "已清理完毕");
        String photo = PickedPhoto.jpeg("gone.jpg");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, photo);
        // Deleting the picked file before submitting makes its upload fail, so submission stops
        // with the upload-failed toast and no finish request.
        assertTrue(new File(photo).delete());

        Uploads.tap(activity.findViewById(R.id.tv_submit));

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(FINISH).isEmpty());
        // After the failed upload, dataList still contains the asserted entry and the screen stays
        // open.
        assertTrue(activity.dataList.contains("000000"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aHomeRepairSendsItsFeesOnceTheOtherFeeIsDescribed() {
        Backend.answerOk(FINISH, null);
        TaskFinishActivity activity = open("PersonalRepair");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_foot).getVisibility());
        ((RadioButton) activity.findViewById(R.id.rb_has_fee)).setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_fee).getVisibility());

        type(activity, R.id.et_content, "更换水龙头");
        type(activity, R.id.et_fee_service, "12.5");
        type(activity, R.id.et_fee_other, "3.456");
        // The total adds both fees and shows two decimals: 12.5 + 3.456 = 15.956 is displayed as
        // ￥15.96, while the request below keeps 3.456 unrounded.
        assertEquals("￥15.96", ((TextView) activity.findViewById(R.id.tv_total_fee)).getText().toString());
        Uploads.tap(activity.findViewById(R.id.tv_submit));
        // An other fee without a description is rejected before any request is sent.
        assertEquals("请输入其他费用描述", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(FINISH).isEmpty());

        type(activity, R.id.et_fee_details, "水龙头配件");
        ((RadioButton) activity.findViewById(R.id.rb_receive)).setChecked(true);
        // Once the other fee is described and rb_receive is checked, the request goes through with
        // hasFee "1", both amounts, the description and isFeeAmountPaid "1".
        Uploads.tap(activity.findViewById(R.id.tv_submit));

        JsonObject sent = Backend.lastJson(FINISH);
        assertEquals("1", sent.get("hasFee").getAsString());
        assertEquals(12.5, sent.get("servFeeAmount").getAsDouble(), 0.0);
        assertEquals(3.456, sent.get("otherFeeAmount").getAsDouble(), 0.0);
        assertEquals("水龙头配件", sent.get("otherFeeDesc").getAsString());
        assertEquals("1", sent.get("isFeeAmountPaid").getAsString());
    }

    @Test
    public void withFeesOnAtLeastOneFeeIsNeeded() {
        // With fees switched on but both amounts empty, submission is refused even though a
        // description is present.
        TaskFinishActivity activity = open("PersonalRepair");
        ((RadioButton) activity.findViewById(R.id.rb_has_fee)).setChecked(true);
        type(activity, R.id.et_content, "更换水龙头");

        Uploads.tap(activity.findViewById(R.id.tv_submit));

        assertEquals("服务费和其他费用至少填一项", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(FINISH).isEmpty());
    }

    @Test
    public void anEmptyDescriptionIsAskedFor() {
        TaskFinishActivity activity = open("SrRepair");

        // An empty description alone blocks submission with a prompt, and nothing is posted.
        Uploads.tap(activity.findViewById(R.id.tv_submit));

        assertEquals("请输入备注信息", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(FINISH).isEmpty());
    }
}
