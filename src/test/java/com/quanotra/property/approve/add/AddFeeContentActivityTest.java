/*
 * Robolectric tests drive the fee-request screen like a user would: fill the title, pick values
 * from popup wheels, enter the amount and description, attach a photo, then press submit. setUp
 * stores a signed-in user and stubs three lookups: the dictionary endpoint, the organisation list
 * and the purpose list. The dictionary stub answers each request with the list matching the
 * dictionary type it names. open() starts the activity and lets the startup loads settle. choose()
 * applies one wheel selection. The tests then check the submitted JSON, the toast, and whether the
 * screen finishes or stays open.
 */
package com.quanotra.property.approve.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.add.AddFeeContentActivity;
import com.quanotra.property.entity.DictItem;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.popupselect.NumberPickerView;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.Settle;
import com.quanotra.property.testutil.PickedPhoto;
import com.quanotra.property.testutil.Uploads;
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

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StubServer;

/** Nothing in the app opens this screen; it is started directly, with no extras (its code reads none). */
@RunWith(RobolectricTestRunner.class)
public class AddFeeContentActivityTest {
    /**
     * Each test finds and checks the screen's requests by these paths; APPLY is stubbed per test,
     * since two tests expect it never to be called.
     */
    private static final String DICT = "/rest/wy/pub/getDictItemList";
    private static final String ORGS = "/rest/wy/work/approve/getApplyOrg";
    private static final String PURPOSES = "/rest/wy/work/approve/getFeePurposeDic";
    private static final String APPLY = "/rest/wy/work/approve/feeApply";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void setUp() {
        // The token saved here must come back as tokenId "t1" in the submitted fee request.
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
        // Keys are the DictType values the screen asks for, so one responder serves the type,
        // priority and business-belong rows. Picker indexes in the tests count into these lists,
        // e.g. index 1 of ApplyType is FT2.
        final Map<String, List<DictItem>> dicts = new HashMap<>();
        dicts.put("ApplyType", Arrays.asList(new DictItem("FT1", "采购费用"), new DictItem("FT2", "维修费用")));
        dicts.put("PRIOR_LEVEL", Arrays.asList(new DictItem("1", "一般"), new DictItem("2", "紧急")));
        dicts.put("BUSI_BELONG", Arrays.asList(new DictItem("B1", "物业"), new DictItem("B2", "地产")));
        Backend.server().answer(DICT, new StubServer.Responder() {
            @Override
            public StubServer.Reply respond(StubServer.Request r) {
                // This expects each dictionary request to carry a simpleArgs map. A missing
                // DictType turns into the string "null", which matches no key, so the reply
                // carries a null list.
                Map<?, ?> args = (Map<?, ?>) r.jsonObject().get("simpleArgs");
                return StubServer.Reply.json(Backend.envelope(1, "ok", "resultList", dicts.get(String.valueOf(args.get("DictType")))));
            }
        });
        // Only orgId and orgName are set: "org-2" is what gets submitted and "工程部" is what the row
        // shows.
        DictItem org = new DictItem();
        org.setOrgId("org-2");
        org.setOrgName("工程部");
        Backend.answerOkList(ORGS, Arrays.asList(org));
        // The same purposes come back whatever branch is sent, so the branch is checked on the
        // request (simpleParam), not on the reply.
        Backend.answerOkList(PURPOSES, Arrays.asList(new DictItem("P1", "设备维修"), new DictItem("P2", "绿化养护")));
    }

    private static AddFeeContentActivity open() {
        // setup() runs the activity through create, start and resume. The idle afterwards lets the
        // dictionary loads answer before any row is clicked.
        AddFeeContentActivity activity = Robolectric.buildActivity(AddFeeContentActivity.class).setup().get();
        Settle.idle();
        return activity;
    }

    /**
     * Clicks a row, sets the wheel (id city) in the newest popup to index, then presses the popup
     * button with id item_popupwindows_cancel. The later text checks show that this button is what
     * applies the picked value. The final idle lets any request the choice starts be answered.
     */
    private static void choose(Activity a, int row, int index) {
        a.findViewById(row).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPickerView) popup.findViewById(R.id.city)).setValue(index);
        popup.findViewById(R.id.item_popupwindows_cancel).performClick();
        Settle.idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void submitsTheFeeRequestWithThePurposeOfTheChosenBranch() {
        Backend.answerOk(APPLY, null);
        AddFeeContentActivity activity = open();

        ((EditText) activity.findViewById(R.id.et_title)).setText("水泵维修费用");
        // Type index 1 gives FT2 (维修费用), degree 0 gives "1", belong 1 gives "B2"; these exact
        // codes appear in the request checked below.
        choose(activity, R.id.ll_select_type, 1);
        choose(activity, R.id.ll_select_degree, 0);
        choose(activity, R.id.ll_select_belong, 1);
        // Picking the branch is what requests the purposes, with the branch code sent as
        // simpleParam.
        assertEquals("B2", Backend.lastJson(PURPOSES).get("simpleParam").getAsString());
        ((EditText) activity.findViewById(R.id.tv_cost)).setText("1280.5");
        // Purpose index 0 gives P1 and org index 0 gives org-2. The purpose row only works once a
        // branch is set, which is why it follows the belong choice.
        choose(activity, R.id.ll_select_use, 0);
        choose(activity, R.id.ll_select_org, 0);
        ((EditText) activity.findViewById(R.id.et_content)).setText("2号楼水泵更换轴承");
        // One JPEG picked into slot 0 of the image grid; it shows up as exactly one entry in
        // applyImgUrl.
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, PickedPhoto.jpeg("quote.jpg"));
        assertEquals("维修费用", text(activity, R.id.tv_type));
        assertEquals("设备维修", text(activity, R.id.tv_cost_use));
        assertEquals("工程部", text(activity, R.id.tv_org));
        Uploads.tap(activity.findViewById(R.id.btn_ok));

        JsonObject sent = Backend.lastJson(APPLY);
        assertEquals("t1", sent.get("tokenId").getAsString());
        assertEquals("水泵维修费用", sent.get("title").getAsString());
        assertEquals("FT2", sent.get("applyType").getAsString());
        assertEquals("1", sent.get("applyLevel").getAsString());
        assertEquals("B2", sent.get("busiBelong").getAsString());
        assertEquals("1280.5", sent.get("feeAmount").getAsString());
        assertEquals("P1", sent.get("feePurpose").getAsString());
        assertEquals("org-2", sent.get("applyOrg").getAsString());
        assertEquals("2号楼水泵更换轴承", sent.get("applyDesc").getAsString());
        assertEquals(1, sent.getAsJsonArray("applyImgUrl").size());
        // The success toast and finishing only follow a successful APPLY reply.
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotSent() {
        AddFeeContentActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_title)).setText("水泵维修费用");
        choose(activity, R.id.ll_select_type, 1);
        choose(activity, R.id.ll_select_degree, 0);
        choose(activity, R.id.ll_select_belong, 1);
        ((EditText) activity.findViewById(R.id.tv_cost)).setText("1280.5");
        choose(activity, R.id.ll_select_use, 0);
        choose(activity, R.id.ll_select_org, 0);
        ((EditText) activity.findViewById(R.id.et_content)).setText("2号楼水泵更换轴承");
        String photo = PickedPhoto.jpeg("quote.jpg");
        PickedPhoto.pick(activity, (GridView) activity.findViewById(R.id.gv_imagelist), 0, photo);
        // Deleting the picked file makes its upload fail. The assert guards that the failure path
        // really runs.
        assertTrue(new File(photo).delete());

        Uploads.tap(activity.findViewById(R.id.btn_ok));

        // A failed upload stops the submit before APPLY is sent, leaves the "000000" entry in
        // dataList, and keeps the screen open.
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(APPLY).isEmpty());
        assertTrue(activity.dataList.contains("000000"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thePurposeNeedsTheBranchFirst() {
        AddFeeContentActivity activity = open();

        // Tapping the purpose row with no branch chosen only shows a toast and never requests the
        // purposes.
        activity.findViewById(R.id.ll_select_use).performClick();

        assertEquals("请先选择业务归口", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(PURPOSES).isEmpty());
    }

    @Test
    public void anEmptyFormAsksForTheTitle() {
        AddFeeContentActivity activity = open();

        // Of all the empty fields, the title is the one reported first.
        Uploads.tap(activity.findViewById(R.id.btn_ok));

        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.requests(APPLY).isEmpty());
    }
}
