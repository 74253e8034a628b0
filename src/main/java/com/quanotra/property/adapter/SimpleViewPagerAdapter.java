/*
 * Feeds a ViewPager from a list of fragments, in list order. FragmentPagerAdapter keeps the
 * fragments it creates in the FragmentManager and calls getItem only for positions it has not yet
 * added. Because of that, changing list entries later does not change pages that already exist.
 */
package com.quanotra.property.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 适配器：按顺序显示给定的 Fragment 列表，第 i 页就是 fragments.get(i)
 */
public class SimpleViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public SimpleViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is never called in that case.
        return fragments == null ? 0 : fragments.size();
    }
}
