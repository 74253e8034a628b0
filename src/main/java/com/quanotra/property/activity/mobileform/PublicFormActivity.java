package com.quanotra.property.activity.mobileform;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.adapter.SimpleViewPagerAdapter;
import com.quanotra.property.entity.PublicMeter;
import com.quanotra.property.entity.XqMeterItem;
import com.quanotra.property.fragment.PublicFormNumFragment;
import com.quanotra.property.framework.view.ViewIndicator;
import com.quanotra.property.framework.view.ViewPagerIndicatorImpl;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class PublicFormActivity extends BaseActivity implements View.OnClickListener,
        ViewIndicator.OnIndicatorItemClickListener {

    private ViewPagerIndicatorImpl vpi_report_form;
    private ViewPager vp_report_form;
    private PublicFormNumFragment fragmant1;
    private PublicFormNumFragment fragmant2;
    private List<PublicMeter> unReadList;
    private List<PublicMeter> readList;
    private XqMeterItem publicMeter;
    private EditText et_input_id;
    private List<PublicMeter> publicMeterList;
    private int result = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_form_nums);
        publicMeter = (XqMeterItem) getIntent().getExtras().getSerializable("publicMeter");
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText(publicMeter.getFileName());

        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $Button(R.id.btn_to_null).setOnClickListener(this);
        $TextView(R.id.tv_search).setOnClickListener(this);
        et_input_id = $EditText(R.id.et_input_id);
        ViewGroup.LayoutParams params_left = btn_title_left.getLayoutParams();
        params_left.width = 22;
        params_left.height = 40;
        vp_report_form = (ViewPager) findViewById(R.id.vp_report_form);
        $EditText(R.id.et_input_id).setHint("请输入表编号");
        initData();

    }

    private void initData() {
        int id = publicMeter.getId();
        publicMeterList = DataSupport.where("xqmeteritem_id=?", String.valueOf(id))
                .find(PublicMeter.class);
        readList = new ArrayList<PublicMeter>();
        unReadList = new ArrayList<PublicMeter>();
        for (PublicMeter publicMeter : publicMeterList) {
            if ("1".equals(publicMeter.getGone())) {
                readList.add(publicMeter);
            } else {
                unReadList.add(publicMeter);
            }
        }
        $TextView(R.id.tv_read_num).setText("未抄（" + unReadList.size() + "）");
        $TextView(R.id.tv_unread_num).setText("已抄（" + readList.size() + "）");
        List<Fragment> mList = new ArrayList<Fragment>();
        fragmant1 = new PublicFormNumFragment(0, unReadList);
        fragmant2 = new PublicFormNumFragment(1, readList);
        mList.add(fragmant1);
        mList.add(fragmant2);
        SimpleViewPagerAdapter adapter = new SimpleViewPagerAdapter(
                getSupportFragmentManager(), mList);
        vp_report_form.setAdapter(adapter);
        vpi_report_form = (ViewPagerIndicatorImpl) findViewById(R.id.vpi_report_form);
        vpi_report_form.addViewPager(vp_report_form, 0);
        vpi_report_form.setOnIndicatorItemClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 点击返回监听
            setResult(result);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                // 刷新界面
                publicMeterList = DataSupport
                        .where("xqmeteritem_id=?", String.valueOf(
                                publicMeter.getId())).find(PublicMeter.class);
                readList.clear();
                unReadList.clear();
                for (PublicMeter publicMeter : publicMeterList) {
                    if ("1".equals(publicMeter.getGone())) {
                        readList.add(publicMeter);
                    } else {
                        unReadList.add(publicMeter);
                    }
                }
                // 查询抄表总数
                int readNum = readList.size();
                int unReadNum = unReadList.size();
                $TextView(R.id.tv_read_num).setText("未抄（" + unReadNum + "）");
                $TextView(R.id.tv_unread_num).setText("已抄（" + readNum + "）");
                // 更新数据库
                publicMeter.setMeterReadNum(String.valueOf(readNum));
                publicMeter.setMeterUnReadNum(String.valueOf(unReadNum));
                publicMeter.update(publicMeter.getId());
                fragmant1.update(unReadList);
                fragmant2.update(readList);
                result = RESULT_OK;
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                // 点击返回监听
                setResult(result);
                finish();
                break;
            case R.id.btn_to_null:
                et_input_id.setText("");

                publicMeterList = DataSupport
                        .where("xqmeteritem_id=?", String.valueOf(
                                publicMeter.getId())).find(PublicMeter.class);
                readList.clear();
                unReadList.clear();
                for (PublicMeter publicMeter : publicMeterList) {
                    if ("1".equals(publicMeter.getGone())) {
                        readList.add(publicMeter);
                    } else {
                        unReadList.add(publicMeter);
                    }
                }
                // 查询抄表总数
                int readNum1 = readList.size();
                int unReadNum1 = unReadList.size();
                $TextView(R.id.tv_read_num).setText("未抄（" + unReadNum1 + "）");
                $TextView(R.id.tv_unread_num).setText("已抄（" + readNum1 + "）");
                fragmant1.update(unReadList);
                fragmant2.update(readList);
                break;
            case R.id.tv_search:
                String inputId = $EditText(R.id.et_input_id).getText().toString();
                if (TextUtils.isEmpty(inputId)) {
                    showShortToast("请输入表编号");
                    return;
                }

                List<PublicMeter> meterList = DataSupport
                        .where("metercode=?", inputId).find(PublicMeter.class);

                if (meterList.size() == 0) {
                    showShortToast("输入表编号不存在");
                    return;
                }

                readList.clear();
                unReadList.clear();
                for (PublicMeter publicMeter : meterList) {
                    if ("1".equals(publicMeter.getGone())) {
                        readList.add(publicMeter);
                    } else {
                        unReadList.add(publicMeter);
                    }
                }
                // 查询抄表总数
                int readNum2 = readList.size();
                int unReadNum2 = unReadList.size();
                $TextView(R.id.tv_read_num).setText("未抄（" + unReadNum2 + "）");
                $TextView(R.id.tv_unread_num).setText("已抄（" + readNum2 + "）");
                fragmant1.update(unReadList);
                fragmant2.update(readList);

                PublicMeter publicMeter = meterList.get(0);
                if ("1".equals(publicMeter.getGone())) {
                    vp_report_form.setCurrentItem(1);
                } else {
                    vp_report_form.setCurrentItem(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onIndicatorItemClick(View v, int position) {
        vp_report_form.setCurrentItem(position);
    }

}
