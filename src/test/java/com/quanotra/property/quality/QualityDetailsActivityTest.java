/*
 * Robolectric tests of the screen that shows one checked item. open() queues a detail reply,
 * starts the screen with the extras a history row passes and drains pending work. Two canned
 * replies cover a check with a problem, two photos and one rectification record, and a passed
 * check with neither. The tests read the filled texts, the photo grid, the record list and the
 * acceptance button. They also check what tapping the button or a photo starts, and how an
 * acceptance result is passed back.
 */
package com.quanotra.property.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.quality.QualityAcceptanceCheckActivity;
import com.quanotra.property.activity.quality.QualityDetailsActivity;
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
public class QualityDetailsActivityTest {
    private static final String DETAIL = "/rest/qa/check/getDetail";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * The JSON is written with single quotes and converted to double quotes afterwards, which
     * avoids escaping. ifProblem "1" marks a problem, and problemList holds the rectification
     * records shown in the lower list.
     */
    private static final String WITH_PROBLEM = ("{'resultCode':1,'resultMsg':'ok','resultEntity':{"
            + "'itemName':'消防通道','status':'4','checkUser':'李四','checkDate':'2024-05-01','score':'7',"
            + "'ifProblem':'1','remark':'堆放杂物','finishDate':'2024-05-10','zgRemark':'清理杂物',"
            + "'imgList':['http://img.example/a.jpg','http://img.example/b.jpg'],"
            + "'problemList':[{'checkUser':'王五','status':'1','checkDate':'2024-05-08','remark':'已清理','imgList':[]}]}}")
            .replace('\'', '"');
    /**
     * The passed case: ifProblem "2", with empty image and record lists.
     */
    private static final String NO_PROBLEM = ("{'resultCode':1,'resultMsg':'ok','resultEntity':{"
            + "'itemName':'绿化带','status':'3','checkUser':'李四','checkDate':'2024-05-01',"
            + "'ifProblem':'2','remark':'良好','imgList':[],'problemList':[]}}").replace('\'', '"');

    /** Opened as QualityHistoryActivity opens a row that is not waiting for its check. */
    private static QualityDetailsActivity open(String status, String answer) {
        Backend.answer(DETAIL, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QualityDetailsActivity.class);
        intent.putExtra("overall", "1");
        intent.putExtra("status", status);
        intent.putExtra("itemInfo", "通道畅通");
        intent.putExtra("itemName", "消防通道");
        intent.putExtra("checkDate", "2024-05-01");
        intent.putExtra("initScore", "10");
        intent.putExtra("detailId", "d2");
        QualityDetailsActivity activity = Robolectric.buildActivity(QualityDetailsActivity.class, intent).setup().get();
        // setup() sends the detail request, and idle() lets its reply fill the views before open()
        // returns.
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCheckWithItsProblemAndRecordsAndOffersAcceptance() {
        // Status "4" is the awaiting-acceptance state. Its status label ends in a space, and the
        // acceptance button is offered only in this case.
        QualityDetailsActivity activity = open("4", WITH_PROBLEM);

        assertEquals("d2", Backend.lastJson(DETAIL).getAsJsonObject("simpleArgs").get("detailId").getAsString());
        assertEquals("消防通道", text(activity, R.id.tv_content));
        assertEquals("待验收 ", text(activity, R.id.tv_status));
        assertEquals("李四", text(activity, R.id.tv_respon_person));
        // Score and description values follow their labels after three spaces, so these strings
        // must match exactly.
        assertEquals("此项得分   7分", text(activity, R.id.tv_score));
        assertEquals("是", text(activity, R.id.tv_problem));
        assertEquals("检查描述   堆放杂物", text(activity, R.id.tv_check_details));
        assertEquals("整改截止时间   2024-05-10", text(activity, R.id.tv_reform_time));
        assertEquals("整改描述   清理杂物", text(activity, R.id.tv_reform_details));
        // Two image URLs give two grid cells. The single record, with status "1", is labelled as a
        // finished rectification.
        assertEquals(2, ((GridView) activity.findViewById(R.id.img_grid)).getAdapter().getCount());
        ListView records = (ListView) activity.findViewById(R.id.lv_up_list);
        View record = records.getAdapter().getView(0, null, records);
        assertEquals("王五", ((TextView) record.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("整改完成", ((TextView) record.findViewById(R.id.tv_status)).getText().toString());

        activity.findViewById(R.id.btn_to_input).performClick();

        // The acceptance button passes detailId d2 on to the acceptance screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QualityAcceptanceCheckActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d2", next.getStringExtra("detailId"));
    }

    @Test
    public void aPassedCheckHidesTheRectificationAndOffersNoAcceptance() {
        // Status "3" with no problem hides the rectification block, the score, the details title
        // and the acceptance button.
        QualityDetailsActivity activity = open("3", NO_PROBLEM);

        assertEquals("否", text(activity, R.id.tv_problem));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_zg_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_score).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_details_title).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_to_input).getVisibility());
    }

    @Test
    public void tappingAPhotoOpensTheViewerAtIt() {
        QualityDetailsActivity activity = open("4", WITH_PROBLEM);

        ((GridView) activity.findViewById(R.id.img_grid)).performItemClick(null, 1, 1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.quanotra.property.activity.pub.ImageShowActivity", next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
        assertEquals("http://img.example/b.jpg", next.getStringArrayListExtra("imgUrl").get(1));
    }

    @Test
    public void aDoneAcceptanceClosesWithOk() {
        QualityDetailsActivity activity = open("4", WITH_PROBLEM);
        activity.findViewById(R.id.btn_to_input).performClick();
        Intent accept = shadowOf(activity).getNextStartedActivity();

        // The acceptance screen reports RESULT_OK with no data, and the details screen must pass
        // RESULT_OK on and finish.
        shadowOf(activity).receiveResult(accept, Activity.RESULT_OK, null);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedLoadShowsTheServerMessage() {
        // A resultCode of 0 on load shows the server's message as a toast.
        open("4", Backend.envelope(0, "记录不存在", null, null));

        assertEquals("记录不存在", ShadowToast.getTextOfLatestToast());
    }
}
