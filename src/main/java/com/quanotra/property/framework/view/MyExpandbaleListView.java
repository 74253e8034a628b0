/*
 * Measures under a near-unbounded AT_MOST height so the list takes the height of all the rows it
 * currently holds.
 */
package com.quanotra.property.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 放在 ScrollView 里的 ExpandableListView：按全部展开内容的高度测量，不自己滚动
 */
public class MyExpandbaleListView extends ExpandableListView {

    public MyExpandbaleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifted by two because a measure spec keeps its mode in the top two bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
