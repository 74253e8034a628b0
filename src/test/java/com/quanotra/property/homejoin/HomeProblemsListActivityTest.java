/*
 * Lists a move-in form's problems, using the same detail endpoint with roomType "problem". It maps
 * each problem's zgStatus to a label, and only rows still awaiting rectification get a delete
 * button. Deleting asks for confirmation first and reloads the list only when the server accepts.
 * A refusal shows the server message without reloading, and the number of detail requests shows
 * whether a reload happened. The "new problem" title button opens the problem form for this home,
 * and an OK result from that form reloads the list.
 */
package com.quanotra.property.homejoin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.homejoin.HomeProblemsListActivity;
import com.quanotra.property.activity.service.ToHomeProblemActivity;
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

@RunWith(RobolectricTestRunner.class)
public class HomeProblemsListActivityTest {
    private static final String DETAIL = "/rest/wy/rh/busiRh/getRhDetail";
    private static final String DELETE = "/rest/wy/rh/busiRh/delProblem";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * Wraps a problem array in a successful detail reply whose meter list is empty.
     */
    private static String problems(String list) {
        return ("{'resultCode':1,'resultMsg':'ok','resultEntity':{'roomId':'r1','roomName':'3栋502',"
                + "'wyRoomMeterList':[],'wyRoomProblemList':" + list + "}}").replace('\'', '"');
    }

    /**
     * q1 has zgStatus 2 and two photos; q2 has zgStatus 6 and no photos, which is the done case.
     */
    private static final String TWO = "[{'problemId':'q1','problemKind':'墙面','problemLevel':'一般','zgStatus':'2',"
            + "'problemContent':'墙面开裂','imgList':['http://img.example/a.jpg','http://img.example/b.jpg']},"
            + "{'problemId':'q2','problemKind':'门窗','problemLevel':'严重','zgStatus':'6',"
            + "'problemContent':'窗户漏水','imgList':[]}]";

    /** Opened as FormDetailsActivity opens it. */
    private static HomeProblemsListActivity open(String answer) {
        // The detail reply is scripted before setup, because the list loads while the activity is
        // being created.
        Backend.answer(DETAIL, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeProblemsListActivity.class);
        intent.putExtra("rhId", "rh1");
        HomeProblemsListActivity activity = Robolectric.buildActivity(HomeProblemsListActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static View row(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.lv_problem);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheHomesProblemsWithTheirStateAndPhotos() {
        HomeProblemsListActivity activity = open(problems(TWO));

        assertEquals("rh1", Backend.lastJson(DETAIL).getAsJsonObject("simpleArgs").get("rhId").getAsString());
        assertEquals("https", Backend.lastRequest(DETAIL).scheme);
        assertEquals("problem", Backend.lastJson(DETAIL).getAsJsonObject("simpleArgs").get("roomType").getAsString());
        View open = row(activity, 0);
        assertEquals("墙面开裂", text(open, R.id.tv_title));
        // zgStatus 2 is shown as "待整改", and such a row shows its delete button.
        assertEquals("待整改", text(open, R.id.tv_status));
        assertEquals("墙面", text(open, R.id.tv_belong));
        assertEquals("一般", text(open, R.id.tv_grade));
        assertEquals(View.VISIBLE, open.findViewById(R.id.iv_del).getVisibility());
        assertEquals(2, ((GridView) open.findViewById(R.id.gv_imge_list)).getAdapter().getCount());
        View done = row(activity, 1);
        assertEquals("整改完成", text(done, R.id.tv_status));
        assertEquals(View.GONE, done.findViewById(R.id.iv_del).getVisibility());
        // zgStatus 6 is shown as "整改完成"; that row hides its delete button, and with no photos its
        // image grid is hidden too.
        assertEquals(View.GONE, done.findViewById(R.id.gv_imge_list).getVisibility());

        ((GridView) open.findViewById(R.id.gv_imge_list)).performItemClick(null, 1, 1);

        // The second photo was tapped, so the viewer opens at position 1. Each URL in the list it
        // receives has "?x-oss-process=image/resize,p_70" appended.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.quanotra.property.activity.pub.ImageShowActivity", viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals("http://img.example/b.jpg?x-oss-process=image/resize,p_70", viewer.getStringArrayListExtra("imgUrl").get(1));
    }

    @Test
    public void aProblemAwaitingRectificationCanBeDeletedAfterConfirming() {
        HomeProblemsListActivity activity = open(problems(TWO));
        Backend.answer(DELETE, Backend.envelope(1, "ok", null, null));

        row(activity, 0).findViewById(R.id.iv_del).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除该房屋问题？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button handler runs on the main looper, so the looper is idled before the
        // backend, which then lets the delete request go out.
        shadowOf(Looper.getMainLooper()).idle();
        Backend.idle();

        assertEquals("q1", Backend.lastJson(DELETE).getAsJsonObject("simpleArgs").get("problemId").getAsString());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // A successful delete loads the detail again, so two detail requests have been made by
        // now.
        assertEquals(2, Backend.requests(DETAIL).size());
    }

    @Test
    public void cancellingTheDeleteSendsNothing() {
        HomeProblemsListActivity activity = open(problems(TWO));

        row(activity, 0).findViewById(R.id.iv_del).performClick();
        // The negative button closes the dialog without sending anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Backend.idle();

        assertEquals(0, Backend.requests(DELETE).size());
    }

    @Test
    public void newProblemOpensTheProblemFormForThisHome() {
        HomeProblemsListActivity activity = open(problems(TWO));
        assertEquals("新增问题", ((TextView) activity.findViewById(R.id.tv_title_ringht)).getText().toString());

        activity.findViewById(R.id.id_title_ringht).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ToHomeProblemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("add", next.getStringExtra("type"));
        assertEquals("rh1", next.getStringExtra("rhId"));
        // The roomId sent to the form comes from the loaded detail reply, not from the intent.
        assertEquals("r1", next.getStringExtra("roomId"));
    }

    @Test
    public void aSavedProblemReloadsTheList() {
        HomeProblemsListActivity activity = open(problems("[]"));
        // An empty problem list shows the no-content text and hides the list.
        assertEquals("暂无房屋问题", ((TextView) activity.findViewById(R.id.tv_no_content)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_problem).getVisibility());
        activity.findViewById(R.id.id_title_ringht).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        // The reply is replaced before the result arrives, so the reload returns the two problems.
        Backend.answer(DETAIL, problems(TWO));

        // A RESULT_OK from the form triggers a new detail request.
        shadowOf(activity).receiveResult(form, Activity.RESULT_OK, null);
        Backend.idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_problem).getVisibility());
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_problem)).getAdapter().getCount());
    }

    @Test
    public void aRefusedDeleteShowsTheServerMessage() {
        HomeProblemsListActivity activity = open(problems(TWO));
        Backend.answer(DELETE, Backend.envelope(0, "问题已在整改", null, null));

        row(activity, 0).findViewById(R.id.iv_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Backend.idle();

        assertEquals("问题已在整改", ShadowToast.getTextOfLatestToast());
        // A refused delete does not reload, so the only detail request is the first one.
        assertEquals(1, Backend.requests(DETAIL).size());
    }
}
