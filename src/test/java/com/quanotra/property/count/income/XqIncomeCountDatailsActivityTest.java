/*
 * Checks the per-project income screen for a period given as start_time and end_time. It sends
 * beginDate, endDate and the stored token to the income path. The first entry of the answer is the
 * total: it goes to the header and is left out of the list. The remaining entries are listed with
 * their ranks. A row opens XqIncomeTotalActivity for that project and period, and the details link
 * opens it with no project. An empty answer shows the empty notice, and result code 0 toasts the
 * server message.
 */
package com.quanotra.property.count.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.count.income.XqIncomeCountDatailsActivity;
import com.quanotra.property.activity.count.income.XqIncomeTotalActivity;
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

/** Income per project over a period, as XqIncomeTimeActivtiy opens it (start_time, end_time). */
@RunWith(RobolectricTestRunner.class)
public class XqIncomeCountDatailsActivityTest {
    private static final String INCOME = "/rest/wy/report/ar/getXqIncome";
    /**
     * The first entry has no seqNo or xqId and holds the sum. The seqNo values skip 3, so the
     * checks can tell a rank taken from seqNo from one taken from position.
     */
    private static final String INCOME_OK = ("{'resultCode':1,'resultMsg':'ok','resultList':["
            + "{'xqName':'合计','amount':'5000.00'},"
            + "{'seqNo':'1','xqId':'xq1','xqName':'阳光花园','amount':'3000.00'},"
            + "{'seqNo':'2','xqId':'xq2','xqName':'明月小区','amount':'1500.00'},"
            + "{'seqNo':'4','xqId':'xq4','xqName':'星河湾','amount':'500.00'}]}").replace('\'', '"');

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Only a token is stored; the request must carry it as tokenId "t1".
     */
    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    private static XqIncomeCountDatailsActivity open(String answer) {
        // The answer is queued before the screen starts because it asks on creation.
        Backend.answer(INCOME, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XqIncomeCountDatailsActivity.class);
        intent.putExtra("start_time", "2024-03-01");
        intent.putExtra("end_time", "2024-03-31");
        XqIncomeCountDatailsActivity activity = Robolectric.buildActivity(XqIncomeCountDatailsActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.lv_list);
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void theFirstFigureIsTheTotalAndTheRestAreTheRankedProjects() {
        XqIncomeCountDatailsActivity activity = open(INCOME_OK);

        JsonObject args = Backend.lastJson(INCOME).getAsJsonObject("simpleArgs");
        assertEquals("2024-03-01", args.get("beginDate").getAsString());
        assertEquals("2024-03-31", args.get("endDate").getAsString());
        assertEquals("t1", Backend.lastJson(INCOME).get("tokenId").getAsString());
        // Views are found from the decor view so header and empty-notice texts can be read with
        // the same helper as rows.
        View root = activity.getWindow().getDecorView();
        // The period label joins the two extras with "至".
        assertEquals("2024-03-01至2024-03-31", text(root, R.id.tv_start_end_time));
        // The header amount has a space after "￥", while row amounts, as checked below, have none.
        assertEquals("￥ 5000.00", text(root, R.id.tv_count_fee));
        // Four entries give three rows, since the leading total is taken out of the list.
        assertEquals(3, ((ListView) activity.findViewById(R.id.lv_list)).getAdapter().getCount());
        assertEquals("阳光花园", text(row(activity, 0), R.id.tv_xq_name));
        assertEquals("￥3000.00", text(row(activity, 0), R.id.tv_fee));
        // Row 0 (seqNo 1) shows the rank icon. Row 2 (seqNo 4) hides it and shows "4" as text,
        // which is its seqNo, not its position.
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.iv_term).getVisibility());
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.iv_term).getVisibility());
        assertEquals("4", text(row(activity, 2), R.id.tv_term));

        // Item position 1 is the second listed project, xq2, counted after the total was removed.
        shadowOf((ListView) activity.findViewById(R.id.lv_list)).performItemClick(1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XqIncomeTotalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("xq2", next.getStringExtra("xqId"));
        assertEquals("明月小区", next.getStringExtra("xqName"));
        assertEquals("2024-03-01", next.getStringExtra("start_time"));
        assertEquals("2024-03-31", next.getStringExtra("end_time"));
    }

    @Test
    public void theDetailsLinkOpensTheIncomeOfAllProjects() {
        XqIncomeCountDatailsActivity activity = open(INCOME_OK);

        activity.findViewById(R.id.ll_read_details).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(XqIncomeTotalActivity.class.getName(), next.getComponent().getClassName());
        // The details link starts the same screen without an xqId, which that screen treats as all
        // projects.
        assertFalse(next.hasExtra("xqId"));
        assertEquals("2024-03-31", next.getStringExtra("end_time"));
    }

    @Test
    public void noFiguresShowTheEmptyNoticeAndAFailureTheServerMessage() {
        XqIncomeCountDatailsActivity activity = open("{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[]}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
        // The empty notice has its own income-specific text.
        assertEquals("暂无收入统计", text(activity.getWindow().getDecorView(), R.id.tv_no_content));

        // A second activity is built in the same test. Its code 0 answer has no list, and the
        // toast shows resultMsg.
        open("{\"resultCode\":0,\"resultMsg\":\"无权查看\"}");
        assertEquals("无权查看", ShadowToast.getTextOfLatestToast());
    }
}
