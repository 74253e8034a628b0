/*
 * Drives ApproveResultActivity, where an approval decision is written and submitted, against a
 * stub submit endpoint. Each test opens it with a decision type and a taskId, fills in the
 * opinion, may pick a photo or a person through the staff chooser, and then taps OK through
 * Uploads.tap. Afterwards the submit request is read back as JSON. The tests cover the body sent
 * for each type, sends blocked by a failed photo upload or a missing delegate, an automatic resend
 * when the server asks for the next approver, and resending after a failure or a refusal.
 */
package com.quanotra.property.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApprovePassActivity;
import com.quanotra.property.activity.approve.ApproveResultActivity;
import com.quanotra.property.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.Settle;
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
public class ApproveResultActivityTest {
    /**
     * Backend.lastJson reads back the body of the last request to this path.
     */
    private static final String SUBMIT = "/rest/wy/work/approve/doApproveSubmit";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /** As ApproveDetailsActivity opens it: type 1 jointly, 2 delegate, 3 pass, 5 reject. */
    private static ApproveResultActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApproveResultActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("taskId", "task-9");
        return Robolectric.buildActivity(ApproveResultActivity.class, intent).setup().get();
    }

    private static void opinion(Activity a, String text) {
        ((EditText) a.findViewById(R.id.rt_suggestion)).setText(text);
    }

    private static void submit(Activity a) {
        // Every submit goes through Uploads.tap, and the tests read the recorded submit request as
        // soon as it returns.
        Uploads.tap(a.findViewById(R.id.btn_ok));
    }

    /** Answers the staff chooser that the last started screen is, with this person. */
    private static void choose(Activity a, String id, String name) {
        // The chooser must be the next started activity; the assertion stops the test if another
        // screen was started instead.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(ApproveStaffChooseActivity.class.getName(), chooser.getComponent().getClassName());
        Intent result = new Intent();
        // The chosen person goes back under the extra key choose_staff, as a Staff built from id
        // and name.
        result.putExtra("choose_staff", new Staff(id, name));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, result);
    }

    /** The first view in v, in layout order, that acts on a tap. */
    private static View firstTappable(View v) {
        // Depth-first: a view with its own click listener wins over its children, and children are
        // tried in index order; the result is null when nothing in the subtree listens.
        if (v.hasOnClickListeners()) return v;
        // The loop condition checks instanceof on each pass, so a plain View skips the loop and
        // falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View tappable = firstTappable(((ViewGroup) v).getChildAt(i));
            if (tappable != null) return tappable;
        }
        return null;
    }

    @Test
    public void passingSendsTheOpinionAndPhotosThenShowsTheSuccessPage() {
        // A success answer with null data lets the submit succeed so the success path can be
        // followed.
        Backend.answerOk(SUBMIT, null);
        ApproveResultActivity activity = open(3);
        // Type 3 sets the decision label on screen and is sent back as approveResult "3".
        assertEquals("通过", ((TextView) activity.findViewById(R.id.tv_type)).getText().toString());

        opinion(activity, "同意采购");
        // Picks a JPEG into slot 0 of the image grid; on submit it is uploaded and its uploaded
        // address is sent in filePaths.
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, PickedPhoto.jpeg("invoice.jpg"));
        submit(activity);

        JsonObject sent = Backend.lastJson(SUBMIT);
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("task-9", sent.get("taskId").getAsString());
        assertEquals("3", sent.get("approveResult").getAsString());
        assertEquals("同意采购", sent.get("approveComment").getAsString());
        JsonArray files = sent.getAsJsonArray("filePaths");
        assertEquals(1, files.size());
        assertTrue(files.get(0).getAsString(), files.get(0).getAsString().startsWith("http://property.oss.example/upload/work/"));

        // Success starts ApprovePassActivity, sets RESULT_OK for the caller and finishes this
        // screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApprovePassActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotSent() {
        Backend.answerOk(SUBMIT, null);
        ApproveResultActivity activity = open(3);
        opinion(activity, "同意采购");
        String photo = PickedPhoto.jpeg("invoice.jpg");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, photo);
        // Deleting the picked file after it is listed makes its upload fail when OK is tapped.
        assertTrue(new File(photo).delete());

        submit(activity);

        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        // No submit request may go out, the grid's data list must still hold the entry "000000",
        // and the screen must stay open.
        assertTrue(Backend.requests(SUBMIT).isEmpty());
        assertTrue(activity.dataList.contains("000000"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void delegatingNeedsADelegateAndSendsTheOneChosen() {
        Backend.answerOk(SUBMIT, null);
        ApproveResultActivity activity = open(2);
        opinion(activity, "请王五处理");

        // Type 2 needs a delegate, so the first tap is refused with a toast and sends no request.
        submit(activity);
        assertEquals("请选择委派人", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(SUBMIT).isEmpty());

        TextView label = activity.findViewById(R.id.tv_1);
        assertEquals("委派人", label.getText().toString());
        ViewGroup box = (ViewGroup) label.getParent();
        // The control that opens the chooser is the first view with a click listener inside the
        // sibling that follows the label.
        firstTappable(box.getChildAt(box.indexOfChild(label) + 1)).performClick();
        LinearLayout people = (LinearLayout) activity.findViewById(R.id.ll_approve_person);
        choose(activity, "s5", "王五");
        // The chosen person appears as the first child of the person list.
        assertEquals("王五", ((TextView) people.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        submit(activity);

        JsonObject sent = Backend.lastJson(SUBMIT);
        assertEquals("2", sent.get("approveResult").getAsString());
        assertEquals("s5", sent.get("approveUser").getAsString());
        assertEquals("王五", sent.get("approveUserName").getAsString());
        // With no photo picked, the body leaves out filePaths altogether.
        assertFalse(sent.has("filePaths"));
    }

    @Test
    public void aCopiedPersonIsSentAsStaffIds() {
        Backend.answerOk(SUBMIT, null);
        ApproveResultActivity activity = open(5);

        // iv_send opens the chooser for a copied person, whose id is then sent as staffIds.
        activity.findViewById(R.id.iv_send).performClick();
        choose(activity, "s8", "赵六");
        assertEquals("赵六", ((TextView) activity.findViewById(R.id.tv_send_name)).getText().toString());
        submit(activity);

        JsonObject sent = Backend.lastJson(SUBMIT);
        assertEquals("5", sent.get("approveResult").getAsString());
        assertEquals("s8", sent.get("staffIds").getAsString());
    }

    @Test
    public void whenTheServerAsksForTheNextApproverTheChosenOneIsSentAgain() {
        // This test uses a -1 code with otherMsg 10001 as the server's request for the next
        // approver, and its message must show as a toast.
        Backend.answer(SUBMIT, "{\"resultCode\":-1,\"resultMsg\":\"请选择下一审批人\",\"otherMsg\":\"10001\"}");
        ApproveResultActivity activity = open(3);
        submit(activity);
        assertEquals("请选择下一审批人", ShadowToast.getTextOfLatestToast());

        Backend.answerOk(SUBMIT, null);
        // Answering the chooser must resend the submit with no second tap, giving two requests in
        // all, the last one carrying the chosen person as approveUser.
        choose(activity, "s7", "孙七");
        Settle.idle();

        assertEquals(2, Backend.requests(SUBMIT).size());
        JsonObject sent = Backend.lastJson(SUBMIT);
        assertEquals("s7", sent.get("approveUser").getAsString());
        assertEquals("孙七", sent.get("approveUserName").getAsString());
        assertEquals(ApprovePassActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterAFailedSubmitItCanBeSentAgain() {
        // No answer is queued, so the first submit fails to load; a second tap must still send.
        ApproveResultActivity activity = open(3);
        submit(activity);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());

        Backend.answerOk(SUBMIT, null);
        submit(activity);

        assertEquals(2, Backend.requests(SUBMIT).size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterARefusedSubmitItCanBeSentAgain() {
        // A code 0 refusal shows its message, and the button must still work for the second send.
        Backend.answer(SUBMIT, Backend.envelope(0, "审批失败", null, null));
        ApproveResultActivity activity = open(3);
        submit(activity);
        assertEquals("审批失败", ShadowToast.getTextOfLatestToast());

        Backend.answerOk(SUBMIT, null);
        submit(activity);

        assertEquals(2, Backend.requests(SUBMIT).size());
        assertTrue(activity.isFinishing());
    }
}
