/*
 * Robolectric tests of the quality home list and its permission gate. A stored project of type
 * AppWyQuality decides which xqId the list request uses. The list endpoint answers with a single
 * checked item. Clicking its row consults the check-right endpoint before anything is opened.
 * open() answers that right check with true or false, builds the screen, drains pending work and
 * clicks the first row, keeping that row view for later assertions.
 */
package com.quanotra.property.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.quality.QualityCheckMainActivity;
import com.quanotra.property.activity.quality.QualityDetailsActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.Quality;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Quality home: the chosen project's check items; opening one needs the check right. */
@RunWith(RobolectricTestRunner.class)
public class QualityCheckMainActivityTest {
    private static final String LIST = "/rest/qa/check/getList";
    private static final String RIGHT = "/rest/wy/pub/checkRight";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        MainFrame.signIn("t1");
        AssestChoose project = new AssestChoose();
        project.setType("AppWyQuality");
        project.setXqId("xq5");
        project.setXqName("滨江府");
        project.save();
        Quality item = new Quality();
        item.setItemId("it1");
        item.setItemName("绿化养护");
        item.setInitScore("10");
        item.setCheckName("王五");
        item.setStatus("3");
        item.setDetailId("d1");
        Backend.answerOkList(LIST, Collections.singletonList(item));
    }

    /**
     * Holds the first row built by open(), so each test can read the row's texts after the click.
     */
    private View row;

    private QualityCheckMainActivity open(boolean right) {
        Backend.answerOk(RIGHT, right);
        QualityCheckMainActivity a = Robolectric.buildActivity(QualityCheckMainActivity.class).setup().get();
        Backend.idle();
        ListView list = a.findViewById(R.id.lv_check_list);
        // The row is built through the adapter with no recycled view; this is the view whose click
        // is tested.
        row = list.getAdapter().getView(0, null, list);
        row.performClick();
        return a;
    }

    @Test
    public void listsTheProjectsItemsAndOpensAChecked() {
        QualityCheckMainActivity a = open(true);

        // The right request carries the permission code as simpleParam. The list is asked for the
        // stored project's xqId with checkItemType "1".
        assertEquals("SYS.QA.CHECKACCEP.OPER", Backend.lastJson(RIGHT).get("simpleParam").getAsString());
        JsonObject args = Backend.lastJson(LIST).getAsJsonObject("simpleArgs");
        assertEquals("xq5", args.get("xqId").getAsString());
        assertEquals("1", args.get("checkItemType").getAsString());
        // The title joins item name and initial score as name(score), and status "3" is shown as
        // the passed label. The click forwards detailId d1 to the details screen.
        assertEquals("绿化养护(10)", ((TextView) row.findViewById(R.id.tv_title_main)).getText().toString());
        assertEquals("检查合格", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QualityDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d1", next.getStringExtra("detailId"));
    }

    @Test
    public void withoutTheRightAnItemDoesNotOpen() {
        // When the right check answers false, a no-access toast appears and no screen is started.
        QualityCheckMainActivity a = open(false);

        assertEquals("您没有访问权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
