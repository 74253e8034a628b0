/*
 * Lists the room meters of one metering record on two ViewPager pages, not yet read and read, and
 * lets the user filter them by room code. onCreate reads the XqMeterItem extra, and initData loads
 * its RoomMeter rows from LitePal and splits them on whether gone equals "1" into unDoList and
 * finishList. Both ReportFormNumFragment pages hold these same list objects, so every refresh
 * clears and refills the lists and then calls update on each fragment. When a started screen
 * returns RESULT_OK, the lists and the stored counts are rebuilt, and the result field passes that
 * change back to this screen's caller on exit.
 */
package com.quanotra.property.activity.mobileform;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.adapter.SimpleViewPagerAdapter;
import com.quanotra.property.entity.RoomMeter;
import com.quanotra.property.entity.XqMeterItem;
import com.quanotra.property.fragment.ReportFormNumFragment;
import com.quanotra.property.framework.view.ViewIndicator;
import com.quanotra.property.framework.view.ViewPagerIndicatorImpl;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 小区抄表Activity
 */

public class ReportFormNumsActivity extends BaseActivity implements View.OnClickListener,
        ViewIndicator.OnIndicatorItemClickListener {


    private ViewPagerIndicatorImpl vpi_report_form;
    private ViewPager vp_report_form;
    private SimpleViewPagerAdapter adapter;
    private EditText et_input_id;
    private XqMeterItem xqMeter;
    private List<RoomMeter> roomMeterList;
    /**
     * Meters whose gone is not "1". The list is shared by reference with fragment1, so refreshes
     * clear and refill it rather than replace it.
     */
    private List<RoomMeter> unDoList;
    /**
     * Meters whose gone is "1"; shared with fragment2 and refilled in place the same way.
     */
    private List<RoomMeter> finishList;
    private List<Fragment> mFragmentList;
    private ReportFormNumFragment fragment1;
    private ReportFormNumFragment fragment2;
    /**
     * Starts as RESULT_CANCELED and becomes RESULT_OK after the first OK result from a started
     * screen; both exit paths pass it to setResult.
     */
    private int result = RESULT_CANCELED;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_form_nums);
        // The "building" extra must hold the XqMeterItem. Its id limits every list query and its
        // file name titles the screen.
        xqMeter = (XqMeterItem) getIntent().getExtras().get("building");
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText(xqMeter.getFileName());
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $Button(R.id.btn_to_null).setOnClickListener(this);
        $TextView(R.id.tv_search).setOnClickListener(this);
        et_input_id = $EditText(R.id.et_input_id);
        vp_report_form = (ViewPager) findViewById(R.id.vp_report_form);
        initData();
    }

    private void initData() {

        int id = xqMeter.getId();
        // Loads only the rows linked to this item through the xqmeteritem_id column.
        roomMeterList = DataSupport.where("xqmeteritem_id=?", String.valueOf(id)).find(RoomMeter.class);
        unDoList = new ArrayList<>();
        finishList = new ArrayList<>();
        for (RoomMeter roomMeter : roomMeterList) {
            if ("1".equals(roomMeter.getGone())) {
                finishList.add(roomMeter);
            } else {
                unDoList.add(roomMeter);
            }
        }
        // The label with id tv_read_num gets the size of unDoList and tv_unread_num the size of
        // finishList; every refresh path below keeps the same pairing.
        $TextView(R.id.tv_read_num).setText("未抄（" + unDoList.size() + "）");
        $TextView(R.id.tv_unread_num).setText("已抄（" + finishList.size() + "）");
        mFragmentList = new ArrayList<>();
        // Fragment order fixes the page indices: position 0 is unDoList and position 1 is
        // finishList, which the search and the indicator both rely on.
        fragment1 = new ReportFormNumFragment(0, unDoList, xqMeter.getFileName());

        fragment2 = new ReportFormNumFragment(1, finishList, xqMeter.getFileName());

        mFragmentList.add(fragment1);
        mFragmentList.add(fragment2);
        adapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), mFragmentList);
        vp_report_form.setAdapter(adapter);

        vpi_report_form = (ViewPagerIndicatorImpl) findViewById(R.id.vpi_report_form);
        vpi_report_form.addViewPager(vp_report_form, 0);
        vpi_report_form.setOnIndicatorItemClickListener(this);
        $EditText(R.id.et_input_id).setHint("请输入房号");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any RESULT_OK result reloads the lists, whatever the
        // requestCode.
        switch (resultCode) {
            case RESULT_OK:
                roomMeterList = DataSupport.where("xqmeteritem_id=?", String.valueOf(xqMeter.getId())).find(RoomMeter.class);
                unDoList.clear();
                finishList.clear();
                for (RoomMeter roomMeter : roomMeterList) {
                    if ("1".equals(roomMeter.getGone())) {
                        finishList.add(roomMeter);
                    } else {
                        unDoList.add(roomMeter);
                    }
                }
                int readNum = finishList.size();
                int unReadNum = unDoList.size();
                // The counts are written back to the XqMeterItem row as strings; for example, 12
                // read out of 30 gives "12" and "18".
                xqMeter.setMeterReadNum(String.valueOf(readNum));
                xqMeter.setMeterUnReadNum(String.valueOf(unReadNum));
                xqMeter.update(xqMeter.getId());
                $TextView(R.id.tv_read_num).setText("未抄（" + unReadNum + "）");
                $TextView(R.id.tv_unread_num).setText("已抄（" + readNum + "）");
                fragment1.update(unDoList);
                fragment2.update(finishList);
                // Kept so the caller learns of the change even if later results are not OK.
                result = RESULT_OK;
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is handled here instead of by the default so that setResult(result) runs before
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            flag = true;
            setResult(result);
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                setResult(result);
                finish();
                break;
            // Clears the search box and restores the full list from the database. Unlike
            // onActivityResult, it neither rewrites the XqMeterItem counts nor changes result.
            case R.id.btn_to_null:
                et_input_id.setText("");
                roomMeterList = DataSupport.where("xqmeteritem_id=?", String.valueOf(xqMeter.getId())).find(RoomMeter.class);
                unDoList.clear();
                finishList.clear();
                for (RoomMeter roomMeter : roomMeterList) {
                    if ("1".equals(roomMeter.getGone())) {
                        finishList.add(roomMeter);
                    } else {
                        unDoList.add(roomMeter);
                    }
                }
                int readNum = finishList.size();
                int unReadNum = unDoList.size();
                $TextView(R.id.tv_read_num).setText("未抄（" + unReadNum + "）");
                $TextView(R.id.tv_unread_num).setText("已抄（" + readNum + "）");
                fragment1.update(unDoList);
                fragment2.update(finishList);
                break;
            case R.id.tv_search:
                String inputId = $EditText(R.id.et_input_id).getText().toString();
                if (TextUtils.isEmpty(inputId)) {
                    showShortToast("请输入房号");
                } else {
                    // The typed text is matched exactly against roomcode with no xqmeteritem_id
                    // filter, so rows under other items that share the code are included.
                    List<RoomMeter> meterList = DataSupport.where("roomcode=?", inputId).find(RoomMeter.class);
                    // When nothing matches, the lists and pages keep their current contents.
                    if (meterList.size() == 0) {
                        showShortToast("输入房号不存在");
                    } else {
                        unDoList.clear();
                        finishList.clear();
                        for (RoomMeter roomMeter : meterList) {
                            if ("1".equals(roomMeter.getGone())) {
                                finishList.add(roomMeter);
                            } else {
                                unDoList.add(roomMeter);
                            }
                        }
                        int readNum1 = finishList.size();
                        int unReadNum1 = unDoList.size();
                        $TextView(R.id.tv_read_num).setText("未抄（" + unReadNum1 + "）");
                        $TextView(R.id.tv_unread_num).setText("已抄（" + readNum1 + "）");
                        fragment1.update(unDoList);
                        fragment2.update(finishList);
                        // Opens the page that has results and prefers the not-yet-read page. For
                        // example, a room whose two meters are both done leaves unDoList empty and
                        // switches to page 1.
                        if (unDoList.size() != 0) {
                            vp_report_form.setCurrentItem(0);
                        } else {
                            vp_report_form.setCurrentItem(1);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onIndicatorItemClick(View v, int position) {
        vp_report_form.setCurrentItem(position);
    }
}
