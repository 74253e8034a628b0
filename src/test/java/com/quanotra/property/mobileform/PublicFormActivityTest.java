/*
 * Tests the screen for one public meter file, opened with the stored XqMeterItem as the
 * "publicMeter" extra. Its meters are split by their gone flag: page 0 holds meters with gone "0",
 * page 1 meters with gone "1", and each count sits in its label. Setup stores p1 with gone "0" and
 * last month's date, p2 with gone "0" and this month's date, and p3 with gone "1". Tests cover
 * opening input for p1 and recounting when RESULT_OK returns, refusing p2, opening details for p3,
 * searching by meter code, and the icon on a reused row. Everything comes from the local database.
 */
package com.quanotra.property.mobileform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.mobileform.PublicFormActivity;
import com.quanotra.property.activity.mobileform.PublicFormDetailsActivity;
import com.quanotra.property.activity.mobileform.PublicFormInputActivity;
import com.quanotra.property.entity.PublicMeter;
import com.quanotra.property.entity.User;
import com.quanotra.property.entity.XqMeterItem;
import com.quanotra.property.util.BusinessUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The meters of a shared (public) meter file, as a row of ReportFormsHomeActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class PublicFormActivityTest {
    /**
     * LAST_MONTH always falls in the previous month and THIS_MONTH is the first day of the current
     * one, so p2 always counts as read this month and p1 never does.
     */
    private static final String LAST_MONTH = LocalDate.now().minusMonths(1).toString();
    private static final String THIS_MONTH = LocalDate.now().withDayOfMonth(1).toString();

    /**
     * The meters are linked to this file through the id its save() assigns.
     */
    private XqMeterItem file;

    @Before
    public void signInAndStoreAFile() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
        file = new XqMeterItem();
        file.setFileId("f2");
        file.setFileKind("PublicMeter");
        file.setFileName("公共表");
        file.setMeterReadNum("1");
        file.setMeterUnReadNum("2");
        file.save();
        meter("p1", "W-01", "0", LAST_MONTH);
        meter("p2", "W-02", "0", THIS_MONTH);
        meter("p3", "E-01", "1", LAST_MONTH);
    }

    private void meter(String id, String code, String gone, String readingDate) {
        PublicMeter m = new PublicMeter();
        m.setMeterId(id);
        m.setMeterCode(code);
        m.setGone(gone);
        m.setReadingDate(readingDate);
        m.setCurNumber("50");
        m.setXqMeterItem_id(file.getId());
        m.save();
    }

    private PublicFormActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicFormActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("publicMeter", file);
        intent.putExtras(bundle);
        return Robolectric.buildActivity(PublicFormActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The meter list of page 0 (not read) or 1 (read). */
    private static ListView page(PublicFormActivity a, int page) {
        // The pager's fragments are tagged "android:switcher:<pager id>:<position>", so a page's
        // fragment, and the list inside it, is found by that tag.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_report_form + ":" + page)
                .getView().findViewById(R.id.report_form_list);
    }

    private static String rowCode(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_water_copy)).getText().toString();
    }

    @Test
    public void splitsTheMetersByReadAndRecountsWhenAReadingComesBack() {
        PublicFormActivity activity = open();
        assertEquals("公共表", text(activity, R.id.id_title_center));
        assertEquals("未抄（2）", text(activity, R.id.tv_read_num));
        assertEquals("已抄（1）", text(activity, R.id.tv_unread_num));
        // Each page lists in stored order: p1 ("W-01") comes first on page 0 and p3 ("E-01") is
        // alone on page 1.
        assertEquals("W-01", rowCode(page(activity, 0), 0));
        assertEquals("E-01", rowCode(page(activity, 1), 0));

        // Row 0 of page 0 is p1, last read last month, so its input screen opens with the meter as
        // an extra.
        shadowOf(page(activity, 0)).performItemClick(0);
        Intent input = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublicFormInputActivity.class.getName(), input.getComponent().getClassName());
        assertEquals("p1", ((PublicMeter) input.getSerializableExtra("publicMeter")).getMeterId());

        // the input screen stores the reading and answers RESULT_OK
        PublicMeter read = DataSupport.where("meterid=?", "p1").find(PublicMeter.class).get(0);
        read.setGone("1");
        read.update(read.getId());
        shadowOf(activity).receiveResult(input, Activity.RESULT_OK, null);

        // The screen recounts from the database: one meter is left on page 0 and two are on page
        // 1. The file row's stored counts become "2" and "1".
        assertEquals("未抄（1）", text(activity, R.id.tv_read_num));
        assertEquals("已抄（2）", text(activity, R.id.tv_unread_num));
        assertEquals(2, page(activity, 1).getAdapter().getCount());
        XqMeterItem stored = DataSupport.findAll(XqMeterItem.class, file.getId()).get(0);
        assertEquals("2", stored.getMeterReadNum());
        assertEquals("1", stored.getMeterUnReadNum());
        // After a reading has come back, Back finishes the screen with RESULT_OK.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMeterReadThisMonthIsNotOpenedAgain() {
        PublicFormActivity activity = open();

        // Row 1 of page 0 is p2, dated this month, so the screen only toasts and starts nothing.
        shadowOf(page(activity, 0)).performItemClick(1);

        assertEquals("本月已抄表", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aReadMeterOpensItsDetails() {
        PublicFormActivity activity = open();

        shadowOf(page(activity, 1)).performItemClick(0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublicFormDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p3", ((PublicMeter) next.getSerializableExtra("publicMeter")).getMeterId());
    }

    @Test
    public void searchingByMeterCodeShowsTheMatchOnItsPageAndClearingRestoresAll() {
        PublicFormActivity activity = open();
        EditText code = activity.findViewById(R.id.et_input_id);

        // An empty code and an unknown code each give their own toast and change nothing.
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入表编号", ShadowToast.getTextOfLatestToast());
        code.setText("X-99");
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals("输入表编号不存在", ShadowToast.getTextOfLatestToast());

        // E-01 matches only p3, which has gone "1". Page 0's count drops to 0 and the pager
        // switches to page 1, where the match sits.
        code.setText("E-01");
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals("未抄（0）", text(activity, R.id.tv_read_num));
        assertEquals("已抄（1）", text(activity, R.id.tv_unread_num));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_report_form)).getCurrentItem());

        // The clear button empties the field and brings back the full lists and counts.
        activity.findViewById(R.id.btn_to_null).performClick();
        assertEquals("", code.getText().toString());
        assertEquals("未抄（2）", text(activity, R.id.tv_read_num));
        assertEquals(2, page(activity, 0).getAdapter().getCount());
    }

    @Test
    public void aReusedRowShowsTheWaterIconForAWaterMeter() {
        // p1 is marked "gas" while p2 keeps no kind. Row 1 (p2) is built by reusing row 0's view,
        // and it must still show icon_water_form whatever row 0 set on that view.
        PublicMeter gas = DataSupport.where("meterid=?", "p1").find(PublicMeter.class).get(0);
        gas.setMeterKind("gas");
        gas.update(gas.getId());
        PublicFormActivity activity = open();
        ListView list = page(activity, 0);

        View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);

        ImageView icon = (ImageView) reused.findViewById(R.id.iv_water);
        assertEquals(R.drawable.icon_water_form, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
