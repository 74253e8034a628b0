/*
 * Opens the service summary with a period passed as extras. It checks the request, the header with
 * period and total, each project's row, the hand-off to the detail screen and the empty case. The
 * reply's first entry carries only totalCount, and the remaining entries become list rows.
 */
package com.quanotra.property.count.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.count.service.ServiceCountDetailsActivity;
import com.quanotra.property.activity.count.service.ServiceCountMainActivity;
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

/** Service requests by project over a period, as ServiceCountTimeActivtiy opens it (start_time, end_time). */
@RunWith(RobolectricTestRunner.class)
public class ServiceCountMainActivityTest {
    private static final String SUMMARY = "/rest/wy/report/server/getServerSummaryList";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * The extras match what the period choice screen sends. The reply is registered first because
     * the request goes out during setup.
     */
    private static ServiceCountMainActivity open(String answer) {
        Backend.answer(SUMMARY, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceCountMainActivity.class);
        intent.putExtra("start_time", "2024-03-01");
        intent.putExtra("end_time", "2024-03-31");
        ServiceCountMainActivity activity = Robolectric.buildActivity(ServiceCountMainActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void theFirstEntryIsTheTotalAndEachProjectShowsOpenOverAllPerKind() {
        // One total entry of 42 and one project, whose counts per kind come as unfinished and
        // total.
        ServiceCountMainActivity activity = open(("{'resultCode':1,'resultMsg':'ok','resultList':["
                + "{'totalCount':'42'},"
                + "{'xqId':'xq1','xqName':'阳光花园','srComplaintUnfinishCount':'1','srComplaintTotalCount':'5',"
                + "'srRepairUnfinishCount':'2','srRepairTotalCount':'20','srEnquiryUnfinishCount':'0',"
                + "'srEnquiryTotalCount':'10','srPraiseUnfinishCount':'0','srPraiseTotalCount':'7','feedBackRate':'98%'}]}")
                .replace('\'', '"'));

        JsonObject args = Backend.lastJson(SUMMARY).getAsJsonObject("simpleArgs");
        assertEquals("2024-03-01", args.get("beginDate").getAsString());
        assertEquals("2024-03-31", args.get("endDate").getAsString());
        View root = activity.getWindow().getDecorView();
        // The period reads start 至 end, both as passed.
        assertEquals("2024-03-01至2024-03-31", text(root, R.id.tv_start_end_time));
        assertEquals("42", text(root, R.id.tv_count_fee));
        // isShown also needs every parent to be visible, so this catches a total whose text is set
        // but whose container is hidden.
        assertTrue("the total is on screen", activity.findViewById(R.id.tv_count_fee).isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_text1).getVisibility());
        ListView list = activity.findViewById(R.id.lv_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("阳光花园", text(row, R.id.tv_xq));
        // Each kind shows unfinished over total: complaints 1 of 5, repairs 2 of 20.
        assertEquals("1/5", text(row, R.id.tv_tousu));
        assertEquals("2/20", text(row, R.id.tv_baoxiu));
        assertEquals("0/10", text(row, R.id.tv_zixun));
        assertEquals("0/7", text(row, R.id.tv_biaoyang));
        // feedBackRate is shown after the label 好评率.
        assertEquals("好评率98%", text(row, R.id.tv_fee_rate));

        // Position 0 is the first project because the total entry gets no row; the period passes
        // through unchanged.
        shadowOf(list).performItemClick(0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceCountDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("xq1", next.getStringExtra("xqId"));
        assertEquals("阳光花园", next.getStringExtra("xqName"));
        assertEquals("2024-03-01", next.getStringExtra("start_time"));
        assertEquals("2024-03-31", next.getStringExtra("end_time"));
    }

    @Test
    public void aTotalWithoutProjectsShowsTheEmptyNotice() {
        Activity activity = open("{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[{\"totalCount\":\"0\"}]}");

        // A reply with only the total hides the list and shows the service empty notice.
        assertEquals(View.GONE, activity.findViewById(R.id.lv_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals("暂无服务统计", text(activity.getWindow().getDecorView(), R.id.tv_no_content));
    }
}
