/*
 * Robolectric tests for the approval search screen. Before each test the dictionary endpoint is
 * stubbed with two business types, so the type row holds a leading "all" box at index 0 followed
 * by those types. Each test stubs the work-list endpoint and opens the screen with a bizKind
 * extra. It then sets the title, type boxes and state and presses OK or the search icon. The
 * checks cover the arguments sent, the result rows, paging on pull-up, and the empty and failed
 * cases. Requests are read back from the stub after Settle.idle has let replies apply.
 */
package com.quanotra.property.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveDetailsActivity;
import com.quanotra.property.activity.approve.SearchApproveActivity;
import com.quanotra.property.entity.DictItem;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.view.FlowLayout;
import com.quanotra.property.framework.view.FlowRadioGroup;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.Settle;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchApproveActivityTest {
    private static final String DICT = "/rest/wy/pub/getDictItemList";
    private static final String LIST = "/rest/wy/work/getMyWorkList";

    @Rule public final TestRule backend = Backend.rule();

    @Before
    public void signIn() {
        User u = new User();
        u.setTokenId("t1");
        u.setXqId("xq1");
        BusinessUtils.saveUserInfo(u);
        // Answered for every test; the screen turns these into type boxes after the all box, so
        // OA01 sits at index 1 and OA02 at index 2.
        Backend.answerOkList(DICT, Arrays.asList(new DictItem("OA01", "请假"), new DictItem("OA02", "采购")));
    }

    /** As ApproveMainActivity's search icon opens it. */
    private static SearchApproveActivity open(String bizKind) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchApproveActivity.class);
        intent.putExtra("bizKind", bizKind);
        SearchApproveActivity activity = Robolectric.buildActivity(SearchApproveActivity.class, intent).setup().get();
        Settle.idle();
        return activity;
    }

    /**
     * Builds count rows numbered from 1, so the first has taskId "task-1" and a title ending in 1;
     * the paging test uses 10 and 3 to tell a full page from a short one.
     */
    private static List<Map<String, Object>> works(int count) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("taskId", "task-" + i);
            w.put("instId", "inst-" + i);
            w.put("instName", "采购申请" + i);
            w.put("createUserOrgName", "行政部");
            w.put("createUserName", "张三");
            list.add(w);
        }
        return list;
    }

    private static FlowLayout types(SearchApproveActivity a) {
        return (FlowLayout) a.findViewById(R.id.fl_type_tab);
    }

    private static CheckBox type(SearchApproveActivity a, int index) {
        return (CheckBox) types(a).getChildAt(index);
    }

    private static JsonObject sentArgs() {
        return Backend.lastJson(LIST).getAsJsonObject("simpleArgs");
    }

    /**
     * OK sends a search; idling lets the reply fill the result list before any check runs.
     */
    private static void ok(SearchApproveActivity a) {
        a.findViewById(R.id.btn_ok).performClick();
        Settle.idle();
    }

    @Test
    public void filtersByTitleTypeAndStateAndOpensAResult() {
        Backend.answerOkList(LIST, works(1));
        SearchApproveActivity activity = open("BizOa");

        JsonObject dict = Backend.lastJson(DICT).getAsJsonObject("simpleArgs");
        // The dictionary request asks for business types under the screen's bizKind.
        assertEquals("BIZ_TYPE", dict.get("DictType").getAsString());
        assertEquals("BizOa", dict.get("ParentItemId").getAsString());
        assertEquals("采购", type(activity, 2).getText().toString());

        ((EditText) activity.findViewById(R.id.et_search)).setText("采购");
        type(activity, 2).setChecked(true);
        ((FlowRadioGroup) activity.findViewById(R.id.rg_status)).getChildAt(2).performClick(); // 处理中
        ok(activity);

        JsonObject args = sentArgs();
        assertEquals("BizOa", args.get("bizKind").getAsString());
        assertEquals("采购", args.get("instName").getAsString());
        assertEquals("OA02", args.get("bizCodes").getAsString());
        assertEquals("1", args.get("status").getAsString());
        assertEquals("1", args.get("searchAll").getAsString());
        // After a search the result panel is expected to be visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_seacrch).getVisibility());

        ListView results = (ListView) activity.findViewById(R.id.search_worl_list);
        // Builds the first row straight from the adapter; tapping it must start the details screen
        // with that row's task and instance ids.
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("采购申请1", ((TextView) row.findViewById(R.id.work_details)).getText().toString());
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApproveDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("task-1", next.getStringExtra("taskId"));
        assertEquals("inst-1", next.getStringExtra("instId"));
    }

    @Test
    public void theSearchIconSearchesTheTypedTitleFromTheFirstPage() {
        Backend.answerOkList(LIST, works(1));
        SearchApproveActivity activity = open("BizOa");
        // The first search sends one request; the stub is then switched to two rows so the icon's
        // search can be told apart by its row count.
        ok(activity);
        Backend.answerOkList(LIST, works(2));

        ((EditText) activity.findViewById(R.id.et_search)).setText("采购");
        activity.findViewById(R.id.btn_search_work).performClick();
        Settle.idle();

        // One request comes from OK and one from the icon. Page "1" and a count of 2 rather than 3
        // show that the icon restarts from the first page and replaces the list.
        assertEquals(2, Backend.requests(LIST).size());
        assertEquals("采购", sentArgs().get("instName").getAsString());
        assertEquals("1", Backend.lastJson(LIST).get("page").getAsString());
        assertEquals(2, ((ListView) activity.findViewById(R.id.search_worl_list)).getAdapter().getCount());
    }

    @Test
    public void severalTypesAreSentTogetherAndAllClearsThem() {
        Backend.answerOkList(LIST, works(1));
        SearchApproveActivity activity = open("BizOa");

        // Two checked boxes send their codes joined by a comma, in box order.
        type(activity, 1).setChecked(true);
        type(activity, 2).setChecked(true);
        ok(activity);
        assertEquals("OA01,OA02", sentArgs().get("bizCodes").getAsString());

        // Checking the all box must uncheck the others, after which bizCodes goes out empty, and
        // status is sent empty as well.
        type(activity, 0).setChecked(true);
        assertFalse(type(activity, 1).isChecked());
        assertFalse(type(activity, 2).isChecked());
        ok(activity);
        assertEquals("", sentArgs().get("bizCodes").getAsString());
        assertEquals("", sentArgs().get("status").getAsString());
    }

    @Test
    public void pullingUpAddsTheNextPageUntilAShortOne() {
        // Ten rows on page 1 count as a full page, so a pull-up asks for page 2.
        Backend.answerOkList(LIST, works(10));
        SearchApproveActivity activity = open("BizOa");
        ok(activity);

        Backend.answerOkList(LIST, works(3));
        Pull.up(activity.findViewById(R.id.pullto_refresh_scrollview));
        assertEquals("2", Backend.lastJson(LIST).get("page").getAsString());
        // Page 2 appends to page 1: 10 + 3 = 13 rows.
        assertEquals(13, ((ListView) activity.findViewById(R.id.search_worl_list)).getAdapter().getCount());

        // After a short page of 3 rows, a further pull must send nothing and only toast that there
        // is no more content.
        int sent = Backend.requests(LIST).size();
        Pull.up(activity.findViewById(R.id.pullto_refresh_scrollview));
        assertEquals(sent, Backend.requests(LIST).size());
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noResultSaysThereIsNoEvent() {
        Backend.answerOkList(LIST, Collections.emptyList());
        // BizEvent switches the title and the empty-result text to event wording; the empty text's
        // parent is the view made visible.
        SearchApproveActivity activity = open("BizEvent");
        ok(activity);

        assertEquals("事件搜索", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        TextView none = (TextView) activity.findViewById(R.id.tv_no_content);
        assertEquals(View.VISIBLE, ((View) none.getParent()).getVisibility());
        assertEquals("暂无事件", none.getText().toString());
    }

    @Test
    public void aFailedSearchSaysSo() {
        // No reply is stubbed for the list path here, so the search is expected to fail with a
        // load-failure toast.
        SearchApproveActivity activity = open("BizOa");

        ok(activity);

        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }
}
