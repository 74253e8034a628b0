/*
 * Hosts a three-tab pager of work-plan lists and a bottom popup menu for creating plans or a note.
 * initView builds one event fragment and two plan fragments, told apart by the type argument
 * event, plan or approve. It keeps them both in mFragmentList, which the pager adapter reads, and
 * in three fields used to refresh them. After recreation, restoredOr swaps in any fragment the
 * FragmentManager has already restored, so the fields and the list point at the instances actually
 * on screen. A tab refreshes when it becomes selected, and the current tab refreshes whenever a
 * started screen returns RESULT_OK.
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
import com.quanotra.property.fragment.workplan.WorkEventFragment;
import com.quanotra.property.fragment.workplan.WorkPlanFragment;
import com.quanotra.property.framework.view.ViewIndicator;
import com.quanotra.property.framework.view.ViewPagerIndicatorImpl;

import java.util.ArrayList;
import java.util.List;

public class WorkPlanMainActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {

    /**
     * The first tab's list, refreshed through onRefresh when its page is selected or a result
     * comes back while it is current.
     */
    private WorkEventFragment workPlanFragment1;
    private WorkPlanFragment workPlanFragment2;
    private WorkPlanFragment workPlanFragment3;
    /**
     * 所有fragment的集合
     */
    private List<Fragment> mFragmentList;
    private ViewPager vp_fragment;
    private ViewPagerIndicatorImpl rg_group;
    /**
     * Replaced by a new popup on every tap of the title's add button; the dismiss paths check it
     * for null because it is unset until the first tap.
     */
    private PopupWindow popupWindow;
    /**
     * Request code for the create screens; onActivityResult does not check it and refreshes on any
     * RESULT_OK.
     */
    private static final int ADD_PLAN_REQUEST = 123;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_plan);
        initView();
    }

    private void initView() {
        ((TextView)findViewById(R.id.id_title_center)).setText("工作计划");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ImageButton btn_title_ringht = (ImageButton) findViewById(R.id.btn_title_ringht);
        $ImageView(R.id.iv_add_image).setVisibility(View.VISIBLE);
        btn_title_ringht.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
        mFragmentList = new ArrayList<>();
        //创建fragment
        workPlanFragment1 = new WorkEventFragment();
        Bundle bundle1 = new Bundle();
        // The type argument tells the fragments apart: event here, and plan and approve for the
        // two WorkPlanFragment tabs.
        bundle1.putString("type","event");
        workPlanFragment1.setArguments(bundle1);
        mFragmentList.add(workPlanFragment1);
        workPlanFragment2 = new WorkPlanFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("type","plan");
        workPlanFragment2.setArguments(bundle2);
        mFragmentList.add(workPlanFragment2);
        workPlanFragment3 = new WorkPlanFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("type","approve");
        workPlanFragment3.setArguments(bundle3);
        mFragmentList.add(workPlanFragment3);
        // Must run after all three fragments are added, because restoredOr calls set on the list
        // at that index and would throw on a shorter list.
        workPlanFragment1 = (WorkEventFragment) restoredOr(0, workPlanFragment1);
        workPlanFragment2 = (WorkPlanFragment) restoredOr(1, workPlanFragment2);
        workPlanFragment3 = (WorkPlanFragment) restoredOr(2, workPlanFragment3);
        vp_fragment = $ViewPager(R.id.vp_fragment);
        vp_fragment.setAdapter(new ViewPagerFragment(getSupportFragmentManager()));
        rg_group = (ViewPagerIndicatorImpl) findViewById(R.id.rg_group);
        // Links the indicator to the pager, starting on tab 0.
        rg_group.addViewPager(vp_fragment, 0);
        // 设置监听
        rg_group.setOnIndicatorItemClickListener(this);
        // 设置viewPager页面滑动监听
        vp_fragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only tabs 0 to 2 exist; each selection reloads the tab that just became visible.
                switch (position) {
                    case 0:
                        workPlanFragment1.onRefresh();
                        break;
                    case 1:
                        workPlanFragment2.onRefresh();
                        break;
                    case 2:
                        workPlanFragment3.onRefresh();

                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position> and reuses
     * a fragment with that tag instead of calling getItem. After recreation, the restored instance
     * is the one shown, so it replaces the new one both in the list and, via the return value, in
     * the field. For example, if tab 1 was restored, the plan field then points at it and
     * onRefresh reaches the visible list.
     */
    private Fragment restoredOr(int position, Fragment created) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_fragment + ":" + position);
        if (restored != null) {
            mFragmentList.set(position, restored);
            return restored;
        }
        return created;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes whichever tab is current, on the assumption that the returning screen changed
        // that tab's data.
        if (resultCode == RESULT_OK) {
            int currentItem = vp_fragment.getCurrentItem();
            switch (currentItem) {
                case 0:
                    workPlanFragment1.onRefresh();
                    break;
                case 1:
                    workPlanFragment2.onRefresh();
                    break;
                case 2:
                    workPlanFragment3.onRefresh();

                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.id_title_ringht:
                View mView = LayoutInflater.from(this).inflate(R.layout.popuwindow_work_paln, null);
                // The popup covers the whole screen; its root view rl_mian acts as a backdrop, and
                // tapping it dismisses the menu.
                popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // A transparent background is set together with focusable and outside-touchable,
                // so back presses and outside touches can close the popup.
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                // Anchored to the activity's root layout, at the bottom of the screen.
                popupWindow.showAtLocation($LinearLayout(R.id.ll_main), Gravity.BOTTOM, 0, 0);
                break;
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
            case R.id.tv_day_plan:
            case R.id.tv_week_paln:
            case R.id.tv_month_plan:
            case R.id.tv_year_plan:
            case R.id.tv_note:
                // Plan entries open AddWorkPlanActivity with a one-letter planType: D for day, W
                // for week, M for month, Y for year.
                Intent intent = new Intent(this, AddWorkPlanActivity.class);
                switch (v.getId()) {
                    case R.id.tv_day_plan:
                        intent.putExtra("planType", "D");
                        break;
                    case R.id.tv_week_paln:
                        intent.putExtra("planType", "W");
                        break;
                    case R.id.tv_month_plan:
                        intent.putExtra("planType", "M");
                        break;
                    case R.id.tv_year_plan:
                        intent.putExtra("planType", "Y");
                        break;
                    case R.id.tv_note:
                        // The note entry replaces the intent and opens AddPlanEventActivity in
                        // addNote mode instead.
                        intent = new Intent(this, AddPlanEventActivity.class);
                        intent.putExtra("type", "addNote");
                        break;
                }
                // The screen is started before the popup is dismissed; dismissing is skipped only
                // if no popup was ever created.
                startActivityForResult(intent, ADD_PLAN_REQUEST);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    @Override
    public void onIndicatorItemClick(View v, int position) {
        // Moving the pager fires onPageSelected, which refreshes the newly chosen tab.
        vp_fragment.setCurrentItem(position);
    }

    /**
     * FragmentPagerAdapter适配器
     */
    class ViewPagerFragment extends FragmentPagerAdapter {

        public ViewPagerFragment(FragmentManager fm) {
            super(fm);
        }

        /**
         * 得到每个页面
         */
        @Override
        public Fragment getItem(int position) {
            // Only called for a position with no fragment already tagged in the FragmentManager;
            // it hands back the fragment built in initView.
            return mFragmentList.get(position);
        }

        /**
         * 页面的总个数
         */
        @Override
        public int getCount() {
            // Always 3, the number of fragments added in initView.
            return mFragmentList.size();
        }
    }

}
