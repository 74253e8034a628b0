/*
 * Hosts a two-page work plan screen and a bottom popup menu for creating plans. initView builds
 * two WorkPlanFragment instances, tagged with a "type" argument of "event" and "plan", and serves
 * them through the inner pager adapter. It also links the pager to the ViewPagerIndicatorImpl tab
 * strip. Tapping an indicator item calls onIndicatorItemClick, which switches the pager page. The
 * title bar's right button builds a fresh PopupWindow whose menu entries route back into onClick,
 * either dismissing the popup or opening AddWorkPlanActivity.
 */
package com.quanotra.property.activity.workplan;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.fragment.workplan.WorkPlanFragment;
import com.quanotra.property.framework.view.ViewIndicator;
import com.quanotra.property.framework.view.ViewPagerIndicatorImpl;

import java.util.ArrayList;
import java.util.List;

public class WorkPlanActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {

    /**
     * Tab strip above the pager; its item clicks arrive in onIndicatorItemClick.
     */
    private ViewPagerIndicatorImpl rg_group;
    /**
     * Backing list for the pager adapter; list index equals page index.
     */
    private List<WorkPlanFragment> mFragmentList;
    private ViewPager vp_fragment;
    /**
     * Holds the most recently shown menu popup; it stays null until the right title button is
     * first tapped.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_plan);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("工作计划");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ImageButton btn_title_ringht = (ImageButton) findViewById(R.id.btn_title_ringht);
        $ImageView(R.id.iv_add_image).setVisibility(View.VISIBLE);
        btn_title_ringht.setVisibility(View.VISIBLE);
        btn_title_ringht.setOnClickListener(this);

        $TextView(R.id.tv_1);
        $TextView(R.id.tv_2);

        // Insertion order fixes the pages: index 0 is the "event" fragment and index 1 is the
        // "plan" fragment.
        mFragmentList = new ArrayList<>();
        WorkPlanFragment workPlanFragment1 = new WorkPlanFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("type", "event");
        workPlanFragment1.setArguments(bundle1);
        mFragmentList.add(workPlanFragment1);

        WorkPlanFragment workPlanFragment2 = new WorkPlanFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("type", "plan");
        workPlanFragment2.setArguments(bundle2);
        mFragmentList.add(workPlanFragment2);

        vp_fragment = $ViewPager(R.id.vp_fragment);
        // The adapter reads mFragmentList, so the list must be filled before this call.
        vp_fragment.setAdapter(new ViewPagerFragment(getSupportFragmentManager()));
        rg_group = (ViewPagerIndicatorImpl) findViewById(R.id.rg_group);
        // Binds the indicator to the pager so both refer to the same pages.
        rg_group.addViewPager(vp_fragment, 0);
        rg_group.setOnIndicatorItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left://返回
                finish();
                break;
            // A new popup and view are built on every tap, and the field is overwritten each time.
            case R.id.btn_title_ringht:
                View mView = LayoutInflater.from(this).inflate(R.layout.popuwindow_work_paln, null);
                popupWindow = new PopupWindow(mView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // rl_mian fills the full-screen popup, so a tap on the area around the menu
                // entries reaches onClick and dismisses it.
                $RelativeLayout(mView, R.id.rl_mian).setOnClickListener(this);
                TextView tv_day_plan = (TextView) mView.findViewById(R.id.tv_day_plan);
                tv_day_plan.setOnClickListener(this);
                TextView tv_week_paln = (TextView) mView.findViewById(R.id.tv_week_paln);
                tv_week_paln.setOnClickListener(this);
                TextView tv_month_plan = (TextView) mView.findViewById(R.id.tv_month_plan);
                tv_month_plan.setOnClickListener(this);
                $TextView(mView, R.id.tv_year_plan).setOnClickListener(this);
                $TextView(mView, R.id.tv_note).setOnClickListener(this);
                TextView tv_note = (TextView) mView.findViewById(R.id.tv_note);
                tv_note.setOnClickListener(this);
                TextView tv_cancle = (TextView) mView.findViewById(R.id.tv_cancle);
                tv_cancle.setOnClickListener(this);

                // Focusable plus outside-touchable lets the popup take key events and react to
                // touches outside its content. A non-null background is set because many platform
                // versions need one before an outside touch dismisses a PopupWindow.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                // ll_main only supplies the window token; Gravity.BOTTOM with zero offsets anchors
                // the popup to the bottom of the screen.
                popupWindow.showAtLocation($LinearLayout(R.id.ll_main), Gravity.BOTTOM, 0, 0);
                break;
            // Null checks are needed because these ids only exist inside the popup's view.
            case R.id.tv_cancle:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.rl_mian:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            // Every plan kind opens the same AddWorkPlanActivity, and no extras say which entry
            // was chosen.
            case R.id.tv_day_plan:
            case R.id.tv_week_paln:
            case R.id.tv_month_plan:
            case R.id.tv_year_plan:
            case R.id.tv_note:
                Intent intent = new Intent(this, AddWorkPlanActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The indicator's position is passed unchanged, so it must match the adapter index: 0 for
     * event, 1 for plan.
     */
    @Override
    public void onIndicatorItemClick(View v, int position) {
        vp_fragment.setCurrentItem(position);
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem is only
     * called the first time a position is needed. It returns the prebuilt list entries for that
     * position.
     */
    class ViewPagerFragment extends FragmentPagerAdapter {

        public ViewPagerFragment(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }
}
