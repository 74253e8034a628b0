/*
 * Checks the service detail screen against a canned reply. It covers the request built from the
 * project and day-precise period extras. It also covers the expandable list: four groups, a rate
 * in each header and one child per item entry. A second test gives a failure reply and reads the
 * toast.
 */
package com.quanotra.property.count.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.count.service.ServiceCountDetailsActivity;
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

/** One project's service requests by kind, as a row of ServiceCountMainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCountDetailsActivityTest {
    private static final String DETAIL = "/rest/wy/report/server/getServerDetail";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * The reply is registered before the build since the request goes out during setup, and idle
     * delivers it. Dates here are full days, not months.
     */
    private static ServiceCountDetailsActivity open(String answer) {
        Backend.answer(DETAIL, answer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceCountDetailsActivity.class);
        intent.putExtra("xqId", "xq1");
        intent.putExtra("xqName", "阳光花园");
        intent.putExtra("start_time", "2024-03-01");
        intent.putExtra("end_time", "2024-03-31");
        ServiceCountDetailsActivity activity = Robolectric.buildActivity(ServiceCountDetailsActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /**
     * One item entry: tv_service shows itemName, tv_up shows totalCount and tv_gone shows
     * finishCount.
     */
    private static String item(String name, String total, String done) {
        return "{'itemName':'" + name + "','totalCount':'" + total + "','finishCount':'" + done + "'}";
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void groupsTheRequestsIntoRepairComplaintEnquiryAndPraiseWithTheirRates() {
        // Each kind has a rate object and its item entries. Repair has in and out (two), complaint
        // has H, M and S (three), and enquiry and praise have one each. These set the child counts
        // asserted below.
        ServiceCountDetailsActivity activity = open(("{'resultCode':1,'resultMsg':'ok','resultEntity':{"
                + "'srRepairRate':{'feedBackRate':'90%'},'srComplaintRate':{'feedBackRate':'80%'},"
                + "'srEnquiryRate':{'feedBackRate':'100%'},'srPraiseRate':{'feedBackRate':'95%'},"
                + "'srRepairIn':" + item("户内维修", "12", "10") + ",'srRepairOut':" + item("公共维修", "8", "8") + ","
                + "'srComplaintH':" + item("重大投诉", "1", "1") + ",'srComplaintM':" + item("一般投诉", "3", "2") + ","
                + "'srComplaintS':" + item("轻微投诉", "1", "1") + ","
                + "'srEnquiry':" + item("咨询", "10", "10") + ",'srPraise':" + item("表扬", "7", "7") + "}}")
                .replace('\'', '"'));

        JsonObject args = Backend.lastJson(DETAIL).getAsJsonObject("simpleArgs");
        assertEquals("xq1", args.get("xqId").getAsString());
        assertEquals("2024-03-01", args.get("beginDate").getAsString());
        assertEquals("阳光花园", ((TextView) activity.findViewById(R.id.tv_xq_name)).getText().toString());
        ExpandableListView list = activity.findViewById(R.id.elv_details);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group order is repair, complaint, enquiry, praise; each header rate comes from
        // feedBackRate.
        assertEquals(4, adapter.getGroupCount());
        View complaints = adapter.getGroupView(1, true, null, list);
        assertEquals("投诉", text(complaints, R.id.tv_title));
        assertEquals("80%", text(complaints, R.id.tv_rate));
        assertEquals("90%", text(adapter.getGroupView(0, true, null, list), R.id.tv_rate));
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals(3, adapter.getChildrenCount(1));
        assertEquals(1, adapter.getChildrenCount(3));
        // Child 1 of complaints is the M entry: 3 in all, 2 finished.
        View medium = adapter.getChildView(1, 1, false, null, list);
        assertEquals("一般投诉", text(medium, R.id.tv_service));
        assertEquals("3", text(medium, R.id.tv_up));
        assertEquals("2", text(medium, R.id.tv_gone));
        assertEquals("户内维修", text(adapter.getChildView(0, 0, false, null, list), R.id.tv_service));
    }

    @Test
    public void aFailureShowsTheServerMessage() {
        // resultCode 0 shows the reply's resultMsg as a toast.
        open("{\"resultCode\":0,\"resultMsg\":\"统计未完成\"}");

        assertEquals("统计未完成", ShadowToast.getTextOfLatestToast());
    }
}
