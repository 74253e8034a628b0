/*
 * Shows a full-screen pager of images taken from the imgUrl string-list extra, one
 * LookImageFragment per address, starting at the position extra. The title shows the 1-based index
 * over the total and is updated on every page change.
 */
package com.quanotra.property.activity.pub;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.fragment.LookImageFragment;

import java.util.ArrayList;

/**
 * 全屏查看图片：extras imgUrl（图片地址）和 position（先显示第几张），左右翻看
 */
public class ImageShowActivity extends BaseActivity implements View.OnClickListener {
    private ArrayList<String> mImgs;
    private ViewPager mViewPager;
    private TextView id_title_center;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image_up);
        mImgs = getIntent().getStringArrayListExtra("imgUrl");
        // A missing extra becomes an empty list, so the adapter has no pages.
        if (mImgs == null) {
            mImgs = new ArrayList<String>();
        }
        id_title_center = $TextView(R.id.id_title_center);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        // FragmentStatePagerAdapter keeps only the saved state of off-screen pages, not their
        // fragment instances, which keeps memory bounded for long image lists.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return LookImageFragment.newInstance(mImgs.get(position));
            }

            @Override
            public int getCount() {
                return mImgs.size();
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex();
            }
        });
        // showIndex is also called directly, because selecting the already-current item 0 fires no
        // page-change callback.
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        showIndex();
    }

    private void showIndex() {
        // For example, current item 2 of a five-image list shows 3/5.
        id_title_center.setText((mViewPager.getCurrentItem() + 1) + "/" + mImgs.size());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_title_left) {
            finish();
        }
    }
}
