/*
 * Shows three TaskFragment pages in a ViewPager, labelled 待处理, 已分配 and 已完成, with a
 * ViewPagerIndicatorImpl tab bar. Each page gets its list kind as a "type" argument. Selecting a
 * page refreshes that fragment, and tapping an indicator item moves the pager. The right title
 * area opens TemporaryTaskActivity for a result. Any RESULT_OK result refreshes the visible page
 * and broadcasts ACTION_LINKLIST with tab "noDo".
 */
package com.quanotra.property.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.adapter.SimpleViewPagerAdapter;
import com.quanotra.property.fragment.TaskFragment;
import com.quanotra.property.framework.view.ViewIndicator;
import com.quanotra.property.framework.view.ViewPagerIndicatorImpl;

import java.util.ArrayList;
import java.util.List;

public class TaskMainActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    /**
     * The order here fixes the tab mapping: index 0 is waitProcess, 1 is myDispatch and 2 is
     * processed. This matches labels tv_1 to tv_3 and the indicator positions.
     */
    private List<Fragment> mList;
    private SimpleViewPagerAdapter adapter;
    private ViewPager vp_fragment;

    private TaskFragment fragment1;
    private TaskFragment fragment2;
    private TaskFragment fragment3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("我的任务");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        //添加临时任务入口
        $ImageView(R.id.iv_add_image).setVisibility(View.VISIBLE);
        // The right title area starts the temporary-task screen; onClick handles it through
        // id_title_ringht.
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);

        tv_1 = $TextView(R.id.tv_1);
        tv_2 = $TextView(R.id.tv_2);
        tv_3 = $TextView(R.id.tv_3);
        tv_1.setText("待处理");
        tv_2.setText("已分配");
        tv_3.setText("已完成");

        ViewPagerIndicatorImpl rg_group = (ViewPagerIndicatorImpl) findViewById(R.id.rg_group);
        vp_fragment = (ViewPager) findViewById(R.id.vp_fragment);
        mList = new ArrayList<>();
        fragment1 = new TaskFragment();
        // Each fragment gets its "type" argument before the adapter attaches it, so the argument
        // is in place when the fragment is created.
        Bundle mBundle1 = new Bundle();
        mBundle1.putString("type", "waitProcess");
        fragment1.setArguments(mBundle1);
        fragment2 = new TaskFragment();
        Bundle mBundle2 = new Bundle();
        mBundle2.putString("type", "myDispatch");
        fragment2.setArguments(mBundle2);
        fragment3 = new TaskFragment();
        Bundle mBundle3 = new Bundle();
        mBundle3.putString("type", "processed");
        fragment3.setArguments(mBundle3);
        mList.add(fragment1);
        mList.add(fragment2);
        mList.add(fragment3);
        adapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), mList);
        vp_fragment.setAdapter(adapter);
        // The indicator follows the pager. Indicator clicks come back through
        // onIndicatorItemClick, which moves the pager.
        rg_group.addViewPager(vp_fragment, 0);
        rg_group.setOnIndicatorItemClickListener(this);

        vp_fragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page switch reloads the fragment now shown, so pages left stale by earlier
                // results catch up when selected. The cast relies on mList holding only
                // TaskFragment instances.
                TaskFragment f = (TaskFragment) mList.get(position);
                f.refresh();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any request that ends with RESULT_OK refreshes only the visible page; the others reload
        // when next selected through onPageSelected.
        if (resultCode == RESULT_OK) {
            int nowPage = vp_fragment.getCurrentItem();
            TaskFragment f = (TaskFragment) mList.get(nowPage);
            f.refresh();

            // Also notifies receivers of ACTION_LINKLIST, with tab set to "noDo".
            Intent intent1 = new Intent();
            intent1.setAction("ACTION_LINKLIST");
            intent1.putExtra("tab", "noDo");
            sendBroadcast(intent1);
        }
    }


    @Override
    public void onIndicatorItemClick(View v, int position) {
        vp_fragment.setCurrentItem(position);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.id_title_ringht:
                // The type extra 0 and request 10000 are passed to TemporaryTaskActivity.
                // onActivityResult does not check the request code, so any successful result
                // refreshes the list.
                Intent intent = new Intent(this, TemporaryTaskActivity.class);
                intent.putExtra("type", 0);
                startActivityForResult(intent, 10000);
                break;
        }
    }

}
