/*
 * Checks the daily inspection screen. It uses the project saved for the AppWyDailyInspection type
 * and loads that project's check items with checkItemType 2. A row with status 1 reads as pending,
 * and tapping it opens the check input with that row's detail and item ids.
 */
package com.quanotra.property.daycheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.daycheck.DayCheckMainActivity;
import com.quanotra.property.activity.quality.QualityCheckInputActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.Quality;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Daily inspection: the chosen project's daily items; a pending one opens the check input. */
@RunWith(RobolectricTestRunner.class)
public class DayCheckMainActivityTest {
    private static final String LIST = "/rest/qa/check/getList";

    @Rule public final TestRule backend = Backend.rule();

    @Test
    public void listsTheDailyItemsAndOpensAPendingOne() {
        MainFrame.signIn("t1");
        // The saved AssestChoose of type AppWyDailyInspection supplies the project, and its xqId
        // xq5 must appear in the list request.
        AssestChoose project = new AssestChoose();
        project.setType("AppWyDailyInspection");
        project.setXqId("xq5");
        project.setXqName("滨江府");
        project.save();
        Quality item = new Quality();
        item.setItemId("it1");
        item.setItemName("大堂清洁");
        item.setCheckName("王五");
        item.setStatus("1");
        item.setDetailId("d1");
        item.setCheckDate("2024-05-02");
        // Both endpoints are answered before the activity is built: checkRight returns true, and
        // the list returns one item.
        Backend.answerOk("/rest/wy/pub/checkRight", true);
        Backend.answerOkList(LIST, Collections.singletonList(item));

        DayCheckMainActivity a = Robolectric.buildActivity(DayCheckMainActivity.class).setup().get();
        Backend.idle();

        JsonObject args = Backend.lastJson(LIST).getAsJsonObject("simpleArgs");
        assertEquals("xq5", args.get("xqId").getAsString());
        // Daily items are requested with checkItemType 2 for the stored project.
        assertEquals("2", args.get("checkItemType").getAsString());
        ListView list = a.findViewById(R.id.lv_check_list);
        View row = list.getAdapter().getView(0, null, list);
        // Status 1 is shown as the pending label.
        assertEquals("待检查", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());

        // The click goes to the row view itself rather than through the ListView, and it still
        // starts the input screen with detailId d1 and itemId it1.
        row.performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QualityCheckInputActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d1", next.getStringExtra("detailId"));
        assertEquals("it1", next.getStringExtra("itemId"));
    }
}
