/*
 * Drives the customer-notice list screen through one round trip. A saved project record of type
 * AppWyCustNotify supplies the project id that the list request must carry, and a stubbed list
 * reply fills the ListView. A tap on a row must then start the details screen. The reply's
 * otherMsg of 1 is expected to show the add button and to travel on to the details screen as the
 * power extra.
 */
package com.quanotra.property.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.notify.CustomNotifyMainActivity;
import com.quanotra.property.activity.notify.NotifyDetailsActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Customer notices of the chosen project; a publisher may add one, a tap opens the notice. */
@RunWith(RobolectricTestRunner.class)
public class CustomNotifyMainActivityTest {
    private static final String LIST = "/rest/wy/work/notify/getNotifyList";

    @Rule public final TestRule backend = Backend.rule();

    @Test
    public void listsTheProjectsNoticesAndOpensOne() {
        MainFrame.signIn("t1");
        // The screen takes its project from this saved record, so the list request below must
        // carry xq5 from here.
        AssestChoose project = new AssestChoose();
        project.setType("AppWyCustNotify");
        project.setXqId("xq5");
        project.setXqName("滨江府");
        project.save();
        Map<String, Object> notice = new HashMap<>();
        notice.put("notifyId", "n1");
        notice.put("notifyType", "Cust-News");
        notice.put("notifyTitle", "停水通知");
        notice.put("publishDate", "2024-05-02");
        Map<String, Object> reply = new HashMap<>();
        reply.put("resultCode", 1);
        reply.put("otherMsg", "1");
        // The same notice map is listed twice, and two rows are expected. Duplicate entries are
        // laid out as separate rows, not merged.
        reply.put("resultList", Arrays.asList(notice, notice));
        Backend.answer(LIST, new com.google.gson.Gson().toJson(reply));

        CustomNotifyMainActivity a = Robolectric.buildActivity(CustomNotifyMainActivity.class).setup().get();
        Backend.idle();

        JsonObject args = Backend.lastJson(LIST).getAsJsonObject("simpleArgs");
        assertEquals("xq5", args.get("xqId").getAsString());
        assertEquals("CustNotify", args.get("notifyKind").getAsString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_title_ringht).getVisibility());
        ListView list = a.findViewById(R.id.lv_notify);
        assertEquals("both notices are laid out", 2, list.getChildCount());
        // With a null convertView the adapter inflates a fresh row outside the ListView. Clicking
        // that row can start the details screen only if the row view carries its own click
        // listener, since the ListView's item listener is not involved.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("停水通知", ((TextView) row.findViewById(R.id.tv_notify)).getText().toString());

        row.performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NotifyDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n1", next.getStringExtra("notifyId"));
        // The extra is the lower-case custNotify, not the row's notifyType Cust-News, so the
        // screen sets this value itself rather than passing the row's type on.
        assertEquals("custNotify", next.getStringExtra("notifyType"));
        assertEquals("1", next.getStringExtra("power"));
    }
}
