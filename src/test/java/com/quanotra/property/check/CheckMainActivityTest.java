/*
 * Opens the inspection home screen for a type chosen earlier and lets it load the equipment plan
 * list of the saved project. The tests check the expandable list and the two ways out of the
 * screen: a plan row opens the check entry, and the QR button opens the scanner. The intent
 * carries only the type, so the xqId sent and passed on must come from the locally saved
 * AssestChoose row. In inspection mode, the list still loads, but the scanner receives no xqId
 * even though a project is saved.
 */
package com.quanotra.property.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.check.CheckInfoEntryActivity;
import com.quanotra.property.activity.check.CheckMainActivity;
import com.quanotra.property.activity.main.CaptureActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Equipment inspection home: the chosen project's plans by equipment. */
@RunWith(RobolectricTestRunner.class)
public class CheckMainActivityTest {
    /**
     * Endpoint returning the project's equipment, each entry with its own planList.
     */
    private static final String LIST = "/rest/om/workPlan/getWorkPlanList";

    @Rule public final TestRule backend = Backend.rule();

    @Test
    public void listsTheProjectsEquipmentAndOpensAPlanAndTheScanner() {
        // Signs in with token t1 through the shared test helper.
        MainFrame.signIn("t1");
        // Saved through LitePal. The screen reads the xqId xq5 from this row, since the intent has
        // no xqId.
        AssestChoose project = new AssestChoose();
        project.setType("AppWyOB");
        project.setXqId("xq5");
        project.setXqName("滨江府");
        project.save();
        // The same plan map is reused: twice for the pump and once for the fan, which gives three
        // plan rows.
        Map<String, Object> plan = new HashMap<>();
        plan.put("instanceId", "i1");
        plan.put("planBDate", "2024-05-01");
        plan.put("planEDate", "2099-12-31");
        plan.put("planRate", "1次/月");
        plan.put("planType", "CHECK");
        Map<String, Object> work = new HashMap<>();
        work.put("obId", "ob7");
        work.put("obName", "水泵");
        work.put("obCode", "P-01");
        work.put("obPosition", "B1泵房");
        work.put("planList", Arrays.asList(plan, plan));
        Map<String, Object> fan = new HashMap<>();
        fan.put("obId", "ob8");
        fan.put("obName", "风机");
        fan.put("planList", Collections.singletonList(plan));
        // Two equipment groups in list order: the pump first, then the fan with no code or
        // position.
        Backend.answerOkList(LIST, Arrays.asList(work, fan));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckMainActivity.class);
        intent.putExtra("type", "AppWyOB");
        CheckMainActivity a = Robolectric.buildActivity(CheckMainActivity.class, intent).setup().get();
        // Idles so the list reply is applied before the adapter is inspected.
        Backend.idle();

        assertEquals("xq5", Backend.lastJson(LIST).getAsJsonObject("simpleArgs").get("xqId").getAsString());
        ExpandableListView list = a.findViewById(R.id.elv_check_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Builds the first group's view directly from the adapter, so the check does not depend on
        // what is laid out.
        TextView name = adapter.getGroupView(0, true, null, list).findViewById(R.id.tv_check_name);
        // The group title is the name, two spaces, then the code.
        assertEquals("水泵  P-01", name.getText().toString());
        // getChildCount counts laid-out views, so 5 means both groups are shown expanded: 2 group
        // rows plus 2 + 1 plan rows.
        assertEquals("both equipments and their three plans are laid out", 5, list.getChildCount());

        // Clicking the first plan of the first group opens the entry with that plan's instanceId,
        // the group's obId and the saved project's xqId.
        adapter.getChildView(0, 0, true, null, list).performClick();
        Intent entry = shadowOf(a).getNextStartedActivity();
        assertEquals(CheckInfoEntryActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("i1", entry.getStringExtra("instanceId"));
        assertEquals("ob7", entry.getStringExtra("obId"));
        assertEquals("xq5", entry.getStringExtra("xqId"));

        // The QR button opens the scanner and hands on the project's xqId.
        a.findViewById(R.id.ll_qr_check).performClick();
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("xq5", scan.getStringExtra("xqId"));
    }

    @Test
    public void theInspectionMenuOpensItWithoutAnEquipmentProject() {
        MainFrame.signIn("t1");
        // Only an inspection-type row is saved, and it still carries xqId xq5.
        AssestChoose inspection = new AssestChoose();
        inspection.setType("AppWyInspection");
        inspection.setXqId("xq5");
        inspection.save();
        Map<String, Object> fan = new HashMap<>();
        fan.put("obId", "ob8");
        fan.put("obName", "风机");
        // An equipment with an empty planList still counts as one group.
        fan.put("planList", Collections.emptyList());
        Backend.answerOkList(LIST, Collections.singletonList(fan));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckMainActivity.class);
        intent.putExtra("type", "AppWyInspection");
        CheckMainActivity a = Robolectric.buildActivity(CheckMainActivity.class, intent).setup().get();
        Backend.idle();

        ExpandableListView list = a.findViewById(R.id.elv_check_list);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        a.findViewById(R.id.ll_qr_check).performClick();
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // In inspection mode, the scanner gets no xqId even though the saved row has one.
        assertNull(scan.getStringExtra("xqId"));
    }
}
