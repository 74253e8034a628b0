/*
 * Robolectric tests for the screen showing one past work item, started with a taskId extra. open()
 * stubs the history-info endpoint with the given resultEntity, starts the activity and idles so
 * the reply is bound before the checks. The tests show how codes become labels: planType CHECK
 * shows as 巡检, STOP as 停机, equipment status "2" as 报修, and repair status DONE as 处理完成. flagRepair
 * "0" with a taskInfo shows the repair icon and the remark. When those fields are absent and
 * flagRepair is "1", the repair, remark, item and photo sections are hidden. An error reply shows
 * the server message and keeps the main layout hidden.
 */
package com.quanotra.property.check;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.check.CheckHistoryItemActivity;
import com.quanotra.property.activity.pub.ImageShowActivity;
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

/** One past work on an equipment (opened from the work history with its taskId). */
@RunWith(RobolectricTestRunner.class)
public class CheckHistoryItemActivityTest {
    private static final String INFO = "/rest/om/workPlan/getWorkPlanHisInfo";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
    }

    private static CheckHistoryItemActivity open(String entity) {
        // Swapping single quotes for double quotes lets the JSON be written in Java strings
        // without escapes, so entity text must not contain an apostrophe. This stub replaces any
        // earlier INFO answer.
        Backend.answer(INFO, ("{'resultCode':1,'resultMsg':'ok','resultEntity':" + entity + "}").replace('\'', '"'));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckHistoryItemActivity.class);
        intent.putExtra("taskId", "t3");
        // The taskId "t3" put on the intent must be echoed as simpleArgs.taskId in the request.
        CheckHistoryItemActivity activity = Robolectric.buildActivity(CheckHistoryItemActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheWorkWithItsItemsRepairAndPhotos() {
        // A full entity: flagRepair "0", a remark, one attribute, repair details and two image
        // URLs. Each part drives one of the checks below.
        CheckHistoryItemActivity activity = open("{'flagRepair':'0','taskInfo':'有异响',"
                + "'obDetail':{'obName':'水泵','obCode':'P-07','status':'2','planType':'CHECK','obPosition':'B1泵房',"
                + "'checkUser':'李四','checkTime':'2024-05-02 09:00'},"
                + "'attrList':[{'attrName':'出口压力','attrValue':'0.6'}],"
                + "'repairInfo':{'repairUser':'王工','repairDate':'2024-05-03','repairInfo':'已更换轴承','status':'DONE'},"
                + "'imgList':['http://img.example/a.jpg','http://img.example/b.jpg']}");

        assertEquals("t3", Backend.lastJson(INFO).getAsJsonObject("simpleArgs").get("taskId").getAsString());
        // Name and code are shown joined with no separator.
        assertEquals("水泵P-07", text(activity, R.id.tv_name_id));
        assertEquals("设备状态：报修", text(activity, R.id.tv_status));
        assertEquals("作业类型：巡检", text(activity, R.id.tv_check_status));
        assertEquals("作业人：李四", text(activity, R.id.tv_check_person));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_repair).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_remark).getVisibility());
        assertEquals("有异响", text(activity, R.id.tv_remark));
        ListView items = (ListView) activity.findViewById(R.id.lv_history);
        // The row is built straight from the adapter with no recycled view, so no layout pass is
        // needed to check it.
        View item = items.getAdapter().getView(0, null, items);
        assertEquals("出口压力", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("0.6", ((TextView) item.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("处理完成", text(activity, R.id.tv_details_status));
        assertEquals("王工", text(activity, R.id.tv_name));
        assertEquals("已更换轴承", text(activity, R.id.tv_details_content));

        GridView photos = (GridView) activity.findViewById(R.id.gv_image);
        // Clicking position 1 (the second photo) must open the image viewer at index 1 with the
        // full URL list, so entry 1 is b.jpg.
        photos.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
        assertEquals("http://img.example/b.jpg", next.getStringArrayListExtra("imgUrl").get(1));
    }

    @Test
    public void aPlainWorkHidesTheRepairRemarksAndItems() {
        // Without taskInfo, attrList, repairInfo or imgList, and with flagRepair "1", each related
        // section is set to GONE.
        CheckHistoryItemActivity activity = open("{'flagRepair':'1',"
                + "'obDetail':{'obName':'水泵','obCode':'P-07','status':'3','planType':'STOP'}}");

        assertEquals("作业类型：停机", text(activity, R.id.tv_check_status));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_repair).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_remark).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_keep_hist).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_deal_details).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gv_image).getVisibility());
    }

    @Test
    public void aLoadErrorShowsTheServerMessage() {
        // The activity is built here rather than through open(), which would install its own
        // success answer for INFO.
        Backend.answer(INFO, Backend.envelope(0, "记录不存在", null, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckHistoryItemActivity.class);
        intent.putExtra("taskId", "t3");
        CheckHistoryItemActivity activity = Robolectric.buildActivity(CheckHistoryItemActivity.class, intent).setup().get();
        Backend.idle();

        assertEquals("记录不存在", ShadowToast.getTextOfLatestToast());
        // On an error reply the main layout stays GONE, so no empty detail is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_main).getVisibility());
    }
}
