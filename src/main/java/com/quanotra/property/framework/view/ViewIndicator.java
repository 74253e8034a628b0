package com.quanotra.property.framework.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 与 ViewPager 联动的标签栏
 */
public interface ViewIndicator {

    /**
     * 点击某个标签时回调，position 为标签序号（从 0 开始）
     */
    interface OnIndicatorItemClickListener {
        void onIndicatorItemClick(View v, int position);
    }

    /**
     * 绑定 ViewPager，并选中第 position 页
     */
    void addViewPager(ViewPager viewPager, int position);

    void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener);
}
