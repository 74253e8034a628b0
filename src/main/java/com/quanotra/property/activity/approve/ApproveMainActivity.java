/*
 * Hosts three to-do lists (waiting, processed, created by me) for one business kind, in a
 * ViewPager driven by a tab indicator. The bizKind and title come from the launching Intent. Each
 * page is an ApproveMenuFragment built with that bizKind and one entry of TASK_KINDS as its type.
 * Selecting a page, or returning from any screen started for a result, reloads the visible page
 * through refresh. A return also broadcasts ACTION_LINKLIST with tab=noDo.
 */
package com.quanotra.property.activity.approve;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.adapter.SimpleViewPagerAdapter;
import com.quanotra.property.fragment.ApproveMenuFragment;
import com.quanotra.property.framework.view.ViewIndicator;
import com.quanotra.property.framework.view.ViewPagerIndicatorImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办事宜（审批、事件）首页：待处理、已处理、我发起的三个列表
 * <p>
 * 菜单以 extras bizKind（BizOa、BizHr、BizProject、BizEvent）和 title 打开本页；每页是一个
 * ApproveMenuFragment，参数 bizKind 与 type（列表种类，作为 taskKind 发给服务器）。
 * 搜索打开 SearchApproveActivity，带同样的 bizKind。
 */
public class ApproveMainActivity extends BaseActivity implements View.OnClickListener,
        ViewIndicator.OnIndicatorItemClickListener {

    /** 各页的列表种类（taskKind），顺序即页序 */
    public static final String[] TASK_KINDS = {"waitProcess", "processed", "myCreate"};
    /** 各页标题 */
    private static final String[] TAB_TITLES = {"待处理", "已处理", "我发起的"};

    /**
     * May be null if the launcher omitted the extra; it is then passed unchanged to every fragment
     * and to the search screen.
     */
    private String bizKind;
    private ViewPager vp_fragment;
    private List<Fragment> mList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_main);
        initView();
    }

    private void initView() {
        bizKind = getIntent().getStringExtra("bizKind");
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            // Only BizEvent gets the event title; any other or missing bizKind falls back to the
            // approval title.
            title = "BizEvent".equals(bizKind) ? "事件" : "审批";
        }
        ((TextView) findViewById(R.id.id_title_center)).setText(title);
        findViewById(R.id.btn_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $ImageView(R.id.iv_search2).setVisibility(View.VISIBLE);
        $ImageView(R.id.iv_search2).setOnClickListener(this);

        // TAB_TITLES[i] labels the page built from TASK_KINDS[i], so both arrays must keep the
        // same order and exactly three entries to match tv_1 through tv_3.
        $TextView(R.id.tv_1).setText(TAB_TITLES[0]);
        $TextView(R.id.tv_2).setText(TAB_TITLES[1]);
        $TextView(R.id.tv_3).setText(TAB_TITLES[2]);

        mList = new ArrayList<>();
        // One fragment per task kind, in array order, so page index i always shows the list for
        // TASK_KINDS[i].
        for (String kind : TASK_KINDS) {
            ApproveMenuFragment fragment = new ApproveMenuFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", kind);
            bundle.putString("bizKind", bizKind);
            fragment.setArguments(bundle);
            mList.add(fragment);
        }

        ViewPagerIndicatorImpl rg_group = (ViewPagerIndicatorImpl) findViewById(R.id.rg_group);
        vp_fragment = (ViewPager) findViewById(R.id.vp_fragment);
        vp_fragment.setAdapter(new SimpleViewPagerAdapter(getSupportFragmentManager(), mList));
        rg_group.addViewPager(vp_fragment, 0);
        rg_group.setOnIndicatorItemClickListener(this);
        // Every page becomes current through this callback, so a list reloads each time the user
        // switches to it and reflects actions taken on the other lists.
        vp_fragment.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refresh(position);
            }
        });
    }

    /** 重新加载某一页（页面尚未创建时由其自身在创建时加载） */
    private void refresh(int position) {
        ApproveMenuFragment f = (ApproveMenuFragment) mList.get(position);
        // ViewPager creates pages lazily, so a page that has never been shown may not be attached
        // or have a view yet and is skipped here.
        if (f.isAdded() && f.getView() != null) {
            f.refresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从详情返回（审批、撤销等）后刷新当前页，并通知首页更新待办数
        refresh(vp_fragment.getCurrentItem());
        // Runs for every request and result code, including a plain back press from search, so the
        // current page reloads and the broadcast goes out even when nothing changed.
        Intent intent = new Intent("ACTION_LINKLIST");
        intent.putExtra("tab", "noDo");
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.iv_search2:
                Intent intent = new Intent(this, SearchApproveActivity.class);
                intent.putExtra("bizKind", bizKind);
                // Request code 100 is not checked in onActivityResult; any return from search
                // triggers the same refresh.
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    public void onIndicatorItemClick(View v, int position) {
        vp_fragment.setCurrentItem(position);
    }
}
