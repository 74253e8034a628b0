/*
 * Tests the offline check entry against a LitePal database filled before each test. The data is
 * one equipment holding two downloaded plans, where the first plan has a text item and a radio
 * item, plus one maintenance company. Each test opens the entry for the first plan, fills the
 * items through the list rows and the number-picker popup, and adds a camera photo and a remark
 * before submitting. A valid check is stored as one CheckTasktLocal row whose result field holds
 * the request JSON, the plan's check count goes up, and nothing is sent. The other tests show
 * three cases that store nothing: a missing item, a missing photo, and a repair without a
 * repairer.
 */
package com.quanotra.property.checklocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanotra.property.R;
import com.quanotra.property.activity.checklocal.CheckInfoEntryLocalActivity;
import com.quanotra.property.activity.checklocal.CheckStaffChooseActivity;
import com.quanotra.property.entity.CheckStaff;
import com.quanotra.property.entity.CheckTasktLocal;
import com.quanotra.property.entity.CheckWork;
import com.quanotra.property.entity.Company;
import com.quanotra.property.entity.OptionItem;
import com.quanotra.property.entity.Plan;
import com.quanotra.property.entity.PlanAttr;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.popupselect.NumberPickerView;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.CameraPhoto;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Offline check entry: opened from the downloaded plan list (planId, instanceId, obId, xqId); the plan's
 * items come from the local tables and the check is saved there, not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInfoEntryLocalActivityTest {
    /**
     * Online submit endpoint. The tests assert that it is never called.
     */
    private static final String SUBMIT = "/rest/om/workPlan/submitWorkPlan";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * The plan being checked. Its database id, assigned by save(), is passed to the screen.
     */
    private Plan plan;

    @Before
    public void downloadedPlan() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);

        // Items are listed and saved in the order of the plan's attrList: a1 first, then a2.
        PlanAttr pressure = attr("a1", "出口压力", "Text");
        OptionItem ok = option("ok", "正常");
        OptionItem bad = option("bad", "异常");
        // Radio item with two options. The picker index selects among them, so index 1 means the
        // second option, bad.
        PlanAttr state = attr("a2", "运行状态", "Radio");
        state.setOptionList(Arrays.asList(ok, bad));
        // Saved again after its options are set, so the option link is stored as well.
        state.save();
        plan = new Plan();
        plan.setInstanceId("in1");
        plan.setPlanType("CHECK");
        plan.setAttrList(Arrays.asList(pressure, state));
        plan.save();
        // A second plan of the same equipment. Its Number item must not appear, since the list
        // shows exactly two rows for the chosen plan.
        Plan other = new Plan();
        other.setInstanceId("in2");
        other.setAttrList(Collections.singletonList(attr("a9", "电流", "Number")));
        other.save();
        CheckWork work = new CheckWork();
        work.setObId("ob7");
        work.setPlanList(Arrays.asList(plan, other));
        work.save();

        // The only company, so index 0 of the company picker selects c1.
        Company company = new Company();
        company.setCompanyId("c1");
        company.setCompanyName("维保公司");
        company.save();
    }

    /**
     * Creates and saves an attribute row, so it has a database id before a plan links to it.
     */
    private static PlanAttr attr(String id, String name, String type) {
        PlanAttr a = new PlanAttr();
        a.setAttrId(id);
        a.setAttrName(name);
        a.setAttrType(type);
        a.save();
        return a;
    }

    private static OptionItem option(String code, String name) {
        OptionItem o = new OptionItem();
        o.setItemCode(code);
        o.setItemName(name);
        o.save();
        return o;
    }

    /**
     * Passes the plan's database id along with instanceId, obId and xqId, then idles so anything
     * started on open completes.
     */
    private CheckInfoEntryLocalActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckInfoEntryLocalActivity.class);
        intent.putExtra("planId", plan.getId());
        intent.putExtra("instanceId", "in1");
        intent.putExtra("obId", "ob7");
        intent.putExtra("xqId", "xq5");
        CheckInfoEntryLocalActivity activity =
                Robolectric.buildActivity(CheckInfoEntryLocalActivity.class, intent).setup().get();
        Backend.idle();
        return activity;
    }

    /**
     * Reads a laid-out child of the list, so position must be a row that is currently on screen.
     */
    private static ViewGroup row(Activity a, int position) {
        return (ViewGroup) ((ListView) a.findViewById(R.id.lv_info)).getChildAt(position);
    }

    /**
     * Sets the latest popup's picker to index and clicks the button with the cancel id. The picked
     * text shown afterwards proves that this button applies the choice.
     */
    private static void pick(int index) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPickerView) pop.getContentView().findViewById(R.id.city)).setValue(index);
        pop.getContentView().findViewById(R.id.item_popupwindows_cancel).performClick();
        Backend.idle();
    }

    /**
     * Types 0.6 into the text row, then clicks the radio row to open the picker and chooses index
     * 1, which is bad.
     */
    private static void fillItems(Activity a) {
        ((EditText) row(a, 0).findViewById(R.id.et_text)).setText("0.6");
        row(a, 1).performClick();
        pick(1);
    }

    private static void remark(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_info_details)).setText(text);
    }

    /**
     * Takes a photo through the camera test helper and adds it to the screen's image grid.
     */
    private static void photo(CheckInfoEntryLocalActivity a) throws Exception {
        CameraPhoto.take(a, (GridView) a.findViewById(R.id.gv_imagelist));
    }

    private static void submit(Activity a) {
        a.findViewById(R.id.btn_submit).performClick();
        Backend.idle();
    }

    /**
     * Asserts that exactly one check was stored and parses its result string as JSON.
     */
    private static JsonObject savedResult() {
        List<CheckTasktLocal> saved = DataSupport.findAll(CheckTasktLocal.class);
        assertEquals(1, saved.size());
        return JsonParser.parseString(saved.get(0).getResult()).getAsJsonObject();
    }

    @Test
    public void aCheckIsSavedOnTheDeviceWithItsItemsAndPhoto() throws Exception {
        CheckInfoEntryLocalActivity activity = open();
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_info)).getAdapter().getCount());
        assertEquals("出口压力", ((TextView) row(activity, 0).findViewById(R.id.tv_title)).getText().toString());
        fillItems(activity);
        assertEquals("异常", ((TextView) row(activity, 1).findViewById(R.id.tv_time)).getText().toString());
        photo(activity);
        // Keeps the stored photo path so it can be matched against the saved imgList.
        String photo = activity.dataList.get(0);
        remark(activity, "有异响");

        submit(activity);

        // Saved on the device only: no request reaches the submit endpoint.
        assertTrue(Backend.requests(SUBMIT).isEmpty());
        CheckTasktLocal saved = DataSupport.findAll(CheckTasktLocal.class).get(0);
        assertEquals("ob7", saved.getObId());
        assertEquals("in1", saved.getInstanceId());
        // With the repair box unchecked, isRepair and flagRepair are both 1.
        assertEquals("1", saved.getIsRepair());
        // The check time is stored in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(saved.getCheckTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        JsonObject result = savedResult();
        // The stored JSON has the same shape as an online submit: tokenId at the top level and the
        // form fields under simpleArgs.
        assertEquals("t1", result.get("tokenId").getAsString());
        JsonObject args = result.getAsJsonObject("simpleArgs");
        assertEquals("in1", args.get("instanceId").getAsString());
        assertEquals("ob7", args.get("obId").getAsString());
        assertEquals("1", args.get("flagRepair").getAsString());
        assertEquals("有异响", args.get("taskInfo").getAsString());
        JsonArray attrs = result.getAsJsonArray("attrList");
        assertEquals(2, attrs.size());
        assertEquals("a1", attrs.get(0).getAsJsonObject().get("attrId").getAsString());
        assertEquals("0.6", attrs.get(0).getAsJsonObject().get("attrValue").getAsString());
        // The radio item stores its option's itemCode bad, not the shown name 异常.
        assertEquals("bad", attrs.get(1).getAsJsonObject().get("attrValue").getAsString());
        assertEquals(photo, result.getAsJsonArray("imgList").get(0).getAsString());
        // The local plan's checkTime count goes from 0 to 1 after a saved check.
        assertEquals(1, DataSupport.where("instanceid = ?", "in1").find(Plan.class).get(0).getCheckTime());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // A successful save toasts, sets RESULT_OK and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRepairNeedsARepairerAndKeepsTheChosenOneAndCompany() throws Exception {
        // Saved so that a CheckStaff object can be returned through the chooser result extra.
        CheckStaff staff = new CheckStaff();
        staff.setStaffId("s1");
        staff.setStaffName("王工");
        staff.save();
        CheckInfoEntryLocalActivity activity = open();
        fillItems(activity);
        photo(activity);
        remark(activity, "漏水");
        ((CheckBox) activity.findViewById(R.id.cb_repair)).setChecked(true);

        submit(activity);
        assertEquals("请选择故障处理人", ShadowToast.getTextOfLatestToast());
        // A repair with no repairer is refused with a toast before anything is stored.
        assertTrue(DataSupport.findAll(CheckTasktLocal.class).isEmpty());

        activity.findViewById(R.id.ll_campany).performClick();
        // Index 0 of the company picker chooses c1.
        pick(0);
        activity.findViewById(R.id.ll_person_choose).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckStaffChooseActivity.class.getName(), chooser.getComponent().getClassName());
        // The chosen staff comes back as the choose_staff extra, and its name then shows in the
        // inside-name field.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("choose_staff", staff));
        assertEquals("王工", ((TextView) activity.findViewById(R.id.tv_inside_name)).getText().toString());
        submit(activity);

        JsonObject args = savedResult().getAsJsonObject("simpleArgs");
        // With repair checked, flagRepair and isRepair become 0, and the repairer's and company's
        // ids are added to simpleArgs.
        assertEquals("0", args.get("flagRepair").getAsString());
        assertEquals("s1", args.get("repairUser").getAsString());
        assertEquals("c1", args.get("companyId").getAsString());
        assertEquals("0", DataSupport.findAll(CheckTasktLocal.class).get(0).getIsRepair());
    }

    @Test
    public void aMissingItemIsNamedAndNothingIsSaved() {
        CheckInfoEntryLocalActivity activity = open();
        ((EditText) row(activity, 0).findViewById(R.id.et_text)).setText("0.6");
        remark(activity, "正常");

        submit(activity);

        // The radio item was never picked, so the toast names it by its attrName. Nothing is
        // stored and the screen stays open.
        assertEquals("运行状态为空", ShadowToast.getTextOfLatestToast());
        assertTrue(DataSupport.findAll(CheckTasktLocal.class).isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCheckNeedsAPhoto() {
        CheckInfoEntryLocalActivity activity = open();
        fillItems(activity);
        remark(activity, "正常");

        submit(activity);

        // Items and remark are filled but no photo was taken, so the photo toast shows.
        assertEquals("请拍摄至少一张照片", ShadowToast.getTextOfLatestToast());
        assertTrue(DataSupport.findAll(CheckTasktLocal.class).isEmpty());
        // Without a photo nothing is stored, and the plan's check count stays at 0.
        assertEquals(0, DataSupport.where("instanceid = ?", "in1").find(Plan.class).get(0).getCheckTime());
    }
}
