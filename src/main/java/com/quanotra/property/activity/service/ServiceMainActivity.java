/*
 * Shows the customer-service list as three ServiceFragment pages in a ViewPager, each given a
 * "type" argument (stayProcess, inProcess, finish) and linked to a ViewPagerIndicatorImpl tab bar.
 * Selecting a page, by swipe or by a tab click through setCurrentItem, calls refresh on that
 * page's fragment. Returning from any started screen refreshes the current page and broadcasts
 * ACTION_LINKLIST with tab "noDo". The title-bar icons open history, search and add-service
 * screens.
 */
package com.quanotra.property.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.adapter.SimpleViewPagerAdapter;
import com.quanotra.property.fragment.ServiceFragment;
import com.quanotra.property.framework.view.ViewIndicator;
import com.quanotra.property.framework.view.ViewPagerIndicatorImpl;

import java.util.ArrayList;
import java.util.List;

public class ServiceMainActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {
    private TextView tv_1, tv_2, tv_3;
    private ViewPager vp_fragment;
    private List<Fragment> mList;
    private ServiceFragment fragment1;
    private ServiceFragment fragment2;
    private ServiceFragment fragment3;
    private ImageView iv_search2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("客户服务");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $ImageView(R.id.iv_history_image).setVisibility(View.VISIBLE);
        $ImageView(R.id.iv_history_image).setOnClickListener(this);
        $ImageView(R.id.iv_add_image).setVisibility(View.VISIBLE);
        $ImageView(R.id.iv_add_image).setOnClickListener(this);
        tv_1 = $TextView(R.id.tv_1);
        tv_2 = $TextView(R.id.tv_2);
        tv_3 = $TextView(R.id.tv_3);
        tv_1.setText("待处理");
        tv_2.setText("处理中");
        tv_3.setText("已完成");
        ViewPagerIndicatorImpl rg_group = (ViewPagerIndicatorImpl) findViewById(R.id.rg_group);
        vp_fragment = (ViewPager) findViewById(R.id.vp_fragment);

        // The order of mList sets the page index, so index 0 is stayProcess, 1 is inProcess and 2
        // is finish, matching tv_1 to tv_3.
        mList = new ArrayList<>();
        fragment1 = new ServiceFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("type", "stayProcess");
        fragment1.setArguments(bundle1);
        fragment2 = new ServiceFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("type", "inProcess");
        fragment2.setArguments(bundle2);
        fragment3 = new ServiceFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("type", "finish");
        fragment3.setArguments(bundle3);
        mList.add(fragment1);
        mList.add(fragment2);
        mList.add(fragment3);

        iv_search2 = $ImageView(R.id.iv_search2);
        iv_search2.setVisibility(View.VISIBLE);
        iv_search2.setOnClickListener(this);

        SimpleViewPagerAdapter adapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), mList);
        vp_fragment.setAdapter(adapter);

        // Binds the indicator to the pager starting at page 0; tab clicks come back through
        // onIndicatorItemClick.
        rg_group.addViewPager(vp_fragment, 0);
        rg_group.setOnIndicatorItemClickListener(this);

        vp_fragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The cast holds because every entry in mList is a ServiceFragment.
                ServiceFragment f = (ServiceFragment) mList.get(position);
                f.refresh();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request code and result, including a cancelled add-service screen, so the
        // visible page always reloads.
        ServiceFragment f = (ServiceFragment) mList.get(vp_fragment.getCurrentItem());
        f.refresh();
        Intent intent1 = new Intent();
        intent1.setAction("ACTION_LINKLIST");
        intent1.putExtra("tab", "noDo");
		sendBroadcast(intent1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.iv_history_image:
                Intent intent1 = new Intent(this, SeviceHistoryActivity.class);
                startActivity(intent1);
                break;
            case R.id.iv_add_image:
                Intent intent2 = new Intent(this, AddServiceActivity.class);
                // Started for a result so that coming back triggers onActivityResult and the list
                // refresh.
                startActivityForResult(intent2, 11);
                break;
            case R.id.iv_search2:
                Intent intentSearch = new Intent(this, ServiceSearchActivity.class);
                startActivity(intentSearch);
                break;
        }
    }

    @Override
    public void onIndicatorItemClick(View v, int position) {
        // Changing the page fires onPageSelected, which does the refresh, so the click itself only
        // moves the pager.
        vp_fragment.setCurrentItem(position);
    }
}
