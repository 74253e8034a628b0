/*
 * Exercises the list of room meters inside one meter file, split across two ViewPager pages: page
 * 0 holds unread meters and page 1 read ones. The setup stores an XqMeterItem and three RoomMeter
 * rows linked by its id, two with gone "0" and one with gone "1". Each test opens the screen with
 * the file under "building". Rows are built through the adapters of the pager's fragments. Row
 * taps are checked through the next started intent, and a returned RESULT_OK is expected to make
 * the screen recount from the store. Searching by room code narrows the pages, and btn_to_null
 * restores the full lists.
 */
package com.quanotra.property.mobileform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.mobileform.ReportFormDetailsActivity;
import com.quanotra.property.activity.mobileform.ReportFormNumsActivity;
import com.quanotra.property.activity.mobileform.ResidentFormInputActivity;
import com.quanotra.property.entity.RoomMeter;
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

/** The room meters of a resident meter file, as a row of ReportFormsHomeActivity opens it ("building"). */
@RunWith(RobolectricTestRunner.class)
public class ReportFormNumsActivityTest {
    /**
     * Saved in the setup and passed as the "building" extra; its id links the meters to it.
     */
    private XqMeterItem file;

    @Before
    public void signInAndStoreAFile() {
        User u = new User();
        u.setTokenId("t1");
        BusinessUtils.saveUserInfo(u);
        file = new XqMeterItem();
        file.setFileId("f1");
        file.setFileKind("RoomMeter");
        file.setFileName("1栋");
        // The stored counts of 1 read and 2 unread agree with the three meters at first; the
        // recount after a result shows them rewritten from the meters.
        file.setMeterReadNum("1");
        file.setMeterUnReadNum("2");
        file.save();
        meter("m1", "101", "0", null);
        meter("m2", "102", "0", null);
        meter("m3", "103", "1", "210.0");
    }

    /**
     * Saves a room meter whose code is "E-" plus the room number and whose reading date is fixed,
     * linked to the file through its id column.
     */
    private void meter(String id, String room, String gone, String reading) {
        RoomMeter m = new RoomMeter();
        m.setMeterId(id);
        m.setMeterCode("E-" + room);
        m.setRoomCode(room);
        m.setGone(gone);
        m.setAppNumber(reading);
        m.setReadingDate("2024-04-01");
        m.setXqMeterItem_id(file.getId());
        m.save();
    }

    private ReportFormNumsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportFormNumsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("building", file);
        intent.putExtras(bundle);
        return Robolectric.buildActivity(ReportFormNumsActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so this
     * reaches the list on page 0 or page 1 without swiping.
     */
    private static ListView page(ReportFormNumsActivity a, int page) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_report_form + ":" + page)
                .getView().findViewById(R.id.report_form_list);
    }

    /**
     * Passing null as the recycled view makes the adapter build a fresh row.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void splitsTheRoomMetersByReadAndRecountsWhenAReadingComesBack() {
        ReportFormNumsActivity activity = open();
        assertEquals("1栋", text(activity, R.id.id_title_center));
        // Two unread meters give "未抄（2）" and the one read meter gives "已抄（1）"; tv_read_num carries
        // the first label and tv_unread_num the second.
        assertEquals("未抄（2）", text(activity, R.id.tv_read_num));
        assertEquals("已抄（1）", text(activity, R.id.tv_unread_num));
        View first = row(page(activity, 0), 0);
        assertEquals("101", ((TextView) first.findViewById(R.id.tv_ID)).getText().toString());
        // Each unread row shows its room code and its last reading date after a fixed prefix; the
        // read row of m3 shows its reading "210.0".
        assertEquals("上次抄表2024-04-01", ((TextView) first.findViewById(R.id.tv_copy_time)).getText().toString());
        assertEquals("读表数 210.0", ((TextView) row(page(activity, 1), 0).findViewById(R.id.tv_copy_num)).getText().toString());

        // Tapping the second unread row (m2) opens the input screen with that meter and the
        // building name.
        shadowOf(page(activity, 0)).performItemClick(1);
        Intent input = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResidentFormInputActivity.class.getName(), input.getComponent().getClassName());
        assertEquals("m2", ((RoomMeter) input.getSerializableExtra("roomMeter")).getMeterId());
        assertEquals("1栋", input.getStringExtra("building"));

        // Marks m2 read in the store, as a finished input would, then delivers RESULT_OK to the
        // list.
        RoomMeter read = DataSupport.where("meterid=?", "m2").find(RoomMeter.class).get(0);
        read.setGone("1");
        read.update(read.getId());
        shadowOf(activity).receiveResult(input, Activity.RESULT_OK, null);

        // After the result the counts become 1 unread and 2 read, and the stored file is updated
        // to read "2" and unread "1".
        assertEquals("未抄（1）", text(activity, R.id.tv_read_num));
        assertEquals("已抄（2）", text(activity, R.id.tv_unread_num));
        XqMeterItem stored = DataSupport.findAll(XqMeterItem.class, file.getId()).get(0);
        assertEquals("2", stored.getMeterReadNum());
        assertEquals("1", stored.getMeterUnReadNum());
        // Leaving through the title's left button finishes the screen with RESULT_OK.
        activity.findViewById(R.id.id_title_left).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReadMeterOpensItsDetails() {
        ReportFormNumsActivity activity = open();

        // The only row on page 1 is m3, and a read meter opens the details screen rather than the
        // input one.
        shadowOf(page(activity, 1)).performItemClick(0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportFormDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m3", ((RoomMeter) next.getSerializableExtra("roomMeter")).getMeterId());
        assertEquals("1栋", next.getStringExtra("building"));
    }

    @Test
    public void searchingByRoomShowsItsMetersOnTheirPage() {
        ReportFormNumsActivity activity = open();
        EditText room = activity.findViewById(R.id.et_input_id);

        // An empty search box gives a toast; the unknown room "999" gives another and leaves both
        // pages as they were.
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入房号", ShadowToast.getTextOfLatestToast());
        room.setText("999");
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals("输入房号不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("未抄（2）", text(activity, R.id.tv_read_num));

        // Room 103 belongs to the read meter m3, so page 0 empties, page 1 keeps one row, and the
        // pager moves to page 1.
        room.setText("103");
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals("未抄（0）", text(activity, R.id.tv_read_num));
        assertEquals("已抄（1）", text(activity, R.id.tv_unread_num));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_report_form)).getCurrentItem());

        // btn_to_null drops the filter, and both unread meters come back on page 0.
        activity.findViewById(R.id.btn_to_null).performClick();
        assertEquals("未抄（2）", text(activity, R.id.tv_read_num));
        assertEquals(2, page(activity, 0).getAdapter().getCount());
    }

    @Test
    public void aReusedRowShowsTheWaterIconForAWaterMeter() {
        kind("m1", "gas");
        kind("m2", "water");
        ReportFormNumsActivity activity = open();
        ListView list = page(activity, 0);

        // Builds row 1 (m2, water) on top of row 0's view (m1, gas), so the check covers a
        // recycled row getting the water icon instead of keeping the icon of the row it was built
        // from.
        View reused = list.getAdapter().getView(1, row(list, 0), list);

        ImageView icon = (ImageView) reused.findViewById(R.id.iv_water);
        // getCreatedFromResId names the drawable resource the icon was loaded from.
        assertEquals(R.drawable.icon_water_form, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * Changes the kind of an already stored meter, found by its meterid column, before the screen
     * is opened.
     */
    private static void kind(String meterId, String kind) {
        RoomMeter m = DataSupport.where("meterid=?", meterId).find(RoomMeter.class).get(0);
        m.setMeterKind(kind);
        m.update(m.getId());
    }
}
