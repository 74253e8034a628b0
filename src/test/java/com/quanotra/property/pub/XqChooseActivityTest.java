/*
 * Robolectric tests of the project chooser. `signIn` stubs a three-project list in an order that
 * differs from the letter order. `openAndTap` checks the rows are sorted by `xqFLetter` and then
 * taps one, so each test works on a sorted row index. The tests check each caller path: a module
 * type saves the choice and opens that module, no type hands the project back in the result, and
 * fee collection first asks a fee-right endpoint.
 */
package com.quanotra.property.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quanotra.property.R;
import com.quanotra.property.activity.check.CheckMainActivity;
import com.quanotra.property.activity.pub.XqChooseActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.Xq;
import com.quanotra.property.framework.view.select.SortLetter;
import com.quanotra.property.testutil.Backend;
import com.quanotra.property.testutil.MainFrame;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The project chooser, as the menu and the module screens open it. */
@RunWith(RobolectricTestRunner.class)
public class XqChooseActivityTest {
    /**
     * Project-list endpoint; the request carries `tokenId`.
     */
    private static final String LIST = "/rest/wy/user/getMgrXqList";

    @Rule public final TestRule backend = Backend.rule();

    /**
     * Every test here starts with this list answer. `aListErrorShowsTheServerMessage` replaces it
     * with an error before building the screen.
     */
    @Before
    public void signIn() {
        MainFrame.signIn("t1");
        // the server's order is not the letter order
        Backend.answerOkList(LIST, Arrays.asList(xq("x1", "中海花园", "zhhy"), xq("x2", "安和苑", "ahy"),
                xq("x3", "滨江府", "bjf")));
    }

    /**
     * Only id, name and first letters are set; the letters drive the row order.
     */
    private static Xq xq(String id, String name, String letters) {
        Xq x = new Xq();
        x.setXqId(id);
        x.setXqName(name);
        x.setXqFLetter(letters);
        return x;
    }

    /** Opens the chooser with these extras (type, order; null = not given) and taps row i. */
    private static XqChooseActivity openAndTap(String type, String order, int i) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XqChooseActivity.class);
        if (type != null) intent.putExtra("type", type);
        if (order != null) intent.putExtra("order", order);
        XqChooseActivity a = Robolectric.buildActivity(XqChooseActivity.class, intent).setup().get();
        Backend.idle();
        ListView list = a.findViewById(R.id.lv_xq);
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < list.getAdapter().getCount(); r++) {
            rows.add(((SortLetter) list.getAdapter().getItem(r)).getName());
        }
        assertEquals(Arrays.asList("安和苑", "滨江府", "中海花园"), rows);
        list.performItemClick(null, i, i);
        Backend.idle();
        return a;
    }

    @Test
    public void aTapSavesTheProjectOfTheSortedRowAndOpensItsModule() {
        // Sorted row 1 is `滨江府`/`x3`, whereas the server's second entry was `x2`, so the saved
        // project shows the tap used the sorted order.
        XqChooseActivity a = openAndTap("AppWyOB", "1", 1);

        assertEquals("t1", Backend.lastJson(LIST).get("tokenId").getAsString());
        AssestChoose saved = DataSupport.findFirst(AssestChoose.class);
        assertEquals("x3", saved.getXqId());
        assertEquals("滨江府", saved.getXqName());
        Intent next = shadowOf(a).getNextStartedActivity();
        // Type AppWyOB is expected to lead to CheckMainActivity, with the type passed on, and this
        // screen answers RESULT_OK and finishes.
        assertEquals(CheckMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AppWyOB", next.getStringExtra("type"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aCallerWithoutTypeGetsTheTappedProjectBack() {
        // With no extras, tapping sorted row 2 returns `中海花园`/`x1` as the serializable `chooseXq`
        // and stores no choice row.
        XqChooseActivity a = openAndTap(null, null, 2);

        Xq back = (Xq) shadowOf(a).getResultIntent().getSerializableExtra("chooseXq");
        assertEquals("x1", back.getXqId());
        assertEquals(0, DataSupport.findAll(AssestChoose.class).size());
    }

    @Test
    public void feeCollectionSavesNothingWithoutTheRight() {
        // The fee-right check answers `false`. Row 0 is `安和苑`, so its id `x2` is what the check
        // sends, and the screen stays open without saving.
        Backend.answerOk("/rest/wy/work/fee/chkFeeRight", false);

        XqChooseActivity a = openAndTap("AppWyFeeReceive", null, 0);

        assertEquals("x2", Backend.lastJson("/rest/wy/work/fee/chkFeeRight").get("simpleParam").getAsString());
        assertEquals("该小区您没有收费权限", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DataSupport.findAll(AssestChoose.class).size());
        assertTrue(!a.isFinishing());
    }

    @Test
    public void aListErrorShowsTheServerMessage() {
        // Replaces the list answer set in `signIn`; the screen is built without extras.
        Backend.answer(LIST, Backend.envelope(0, "无项目权限", null, null));
        Robolectric.buildActivity(XqChooseActivity.class).setup();
        Backend.idle();

        assertEquals("无项目权限", ShadowToast.getTextOfLatestToast());
    }
}
