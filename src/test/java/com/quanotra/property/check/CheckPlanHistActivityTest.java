/*
 * Tests the plan history screen of one equipment. Opening it with an obId sends a list request
 * over https, and each row shows the plan's month, rate, state and remaining count. The paging
 * tests show that after a first page of ten rows, a pull-up asks for page 2. After the three-row
 * second page, a further pull-up only shows a no-more toast and sends nothing. A failed page-2
 * load is asked for again as page 2. Helpers build plan maps, open the screen with its first page
 * loaded, and read text from row views built fresh from the adapter.
 */
package com.quanotra.property.check;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.check.CheckPlanHistActivity;
import com.quanotra.property.entity.User;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.Pull;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Plan history of one equipment (opened from the equipment with its obId). */
@RunWith(RobolectricTestRunner.class)
public class CheckPlanHistActivityTest {
    /**
     * History list endpoint. Each test registers its answer before opening the screen.
     */
    private static final String LIST = "/rest/om/workPlan/getObPlanHisList";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    /**
     * One plan map. Status and leftCount vary per test, and leftCount may be null, in which case
     * the map holds a null value.
     */
    private static Map<String, String> plan(String status, String leftCount) {
        Map<String, String> m = new HashMap<>();
        m.put("planType", "CHECK");
        m.put("planDate", "2024-05");
        m.put("planRate", "每周1次");
        m.put("status", status);
        m.put("leftCount", leftCount);
        return m;
    }

    /**
     * Builds n finished plans without a leftCount, used to fill pages of a chosen size.
     */
    private static List<Map<String, String>> plans(int n) {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < n; i++) list.add(plan("1", null));
        return list;
    }

    /**
     * Opens the screen for ob7 and idles, so the first page is loaded before the test looks at the
     * list.
     */
    private static CheckPlanHistActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckPlanHistActivity.class);
        intent.putExtra("obId", "ob7");
        CheckPlanHistActivity activity = Robolectric.buildActivity(CheckPlanHistActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static ListView list(CheckPlanHistActivity a) {
        return (ListView) a.findViewById(R.id.lv_list);
    }

    /**
     * Asks the adapter for a new row view with no recycled view, so it works whether or not that
     * row is on screen.
     */
    private static String text(CheckPlanHistActivity a, int position, int id) {
        View row = list(a).getAdapter().getView(position, null, list(a));
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheEquipmentsPlansWithTheirState() {
        List<Map<String, String>> list = new ArrayList<>();
        list.add(plan("1", null));
        list.add(plan("0", "2"));
        Backend.answerOkList(LIST, list);

        CheckPlanHistActivity activity = open();

        // obId is sent inside simpleArgs.
        assertEquals("ob7", Backend.lastJson(LIST).getAsJsonObject("simpleArgs").get("obId").getAsString());
        // The recorded request must have used https.
        assertEquals("https", Backend.lastRequest(LIST).scheme);
        // The title is planDate, two spaces, then planRate.
        assertEquals("2024-05  每周1次", text(activity, 0, R.id.tv_name));
        assertEquals("已完成", text(activity, 0, R.id.tv_pass));
        // Status 0 shows as not finished, and its leftCount of 2 becomes the last-check text
        // "2次未执行".
        assertEquals("未完成", text(activity, 1, R.id.tv_pass));
        assertEquals("2次未执行", text(activity, 1, R.id.tv_last_check));
    }

    @Test
    public void noPlansShowTheEmptyNote() {
        Backend.answerOkList(LIST, new ArrayList<>());

        CheckPlanHistActivity activity = open();

        // An empty first page hides the list and shows the empty note in its place.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void pullingUpAddsTheNextPlansUntilNoneAreLeft() {
        Backend.answerOkList(LIST, plans(10));
        CheckPlanHistActivity activity = open();

        Backend.answerOkList(LIST, plans(3));
        Pull.up(activity.findViewById(R.id.pull_refresh));
        // The page number is sent at the top level of the body, as a string.
        assertEquals("2", Backend.lastJson(LIST).get("page").getAsString());
        // Ten rows from page 1 plus three from page 2: the new page is appended rather than
        // replacing the list.
        assertEquals(13, list(activity).getAdapter().getCount());

        Pull.up(activity.findViewById(R.id.pull_refresh));
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        // Only the first load and page 2 were sent; the third pull made no request.
        assertEquals(2, Backend.requests(LIST).size());
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() {
        Backend.answerOkList(LIST, plans(10));
        CheckPlanHistActivity activity = open();
        // Clearing the answers leaves the page-2 request without a scripted reply, so that load
        // fails.
        Backend.reset(); // page 2 fails
        Pull.up(activity.findViewById(R.id.pull_refresh));
        Backend.answerOkList(LIST, plans(3));
        Pull.up(activity.findViewById(R.id.pull_refresh));

        // The retry asks for page 2 again, not page 3, so the page counter only moves on after a
        // successful load.
        assertEquals("2", Backend.lastJson(LIST).get("page").getAsString());
        assertEquals(13, list(activity).getAdapter().getCount());
    }

    @Test
    public void aListOfWrongShapeIsReported() {
        // resultList holds a string where a plan object is expected. Parsing this is what produces
        // the data-error toast.
        Backend.answer(LIST, "{\"resultCode\":1,\"resultMsg\":\"ok\",\"resultList\":[\"oops\"]}");

        open();

        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoadErrorShowsTheServerMessage() {
        // resultCode 0 makes the screen toast the server's resultMsg.
        Backend.answer(LIST, Backend.envelope(0, "查询失败", null, null));

        open();

        assertEquals("查询失败", ShadowToast.getTextOfLatestToast());
    }
}
