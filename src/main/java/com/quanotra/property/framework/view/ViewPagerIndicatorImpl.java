/*
 * Tab strip for a ViewPager. Every direct child (usually a TextView) is one tab, in order. Tapping
 * a tab reports it to the OnIndicatorItemClickListener, or moves the pager itself when no listener
 * is set. When the pager's page changes, that tab is marked: it is set selected, a TextView tab
 * takes the highlight colour, and a line is drawn under it.
 */
package com.quanotra.property.framework.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicatorImpl extends LinearLayout implements ViewIndicator {

    /** Same value as @color/btn_blue. */
    private static final int SELECTED_COLOR = 0xFF2F80ED;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int lineHeight;
    /** Original text colours of TextView tabs, by child index (null for other views). */
    private final List<ColorStateList> normalColors = new ArrayList<ColorStateList>();
    private ViewPager viewPager;
    private OnIndicatorItemClickListener listener;
    private int selected = -1;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = indexOfChild(v);
            if (position < 0) {
                return;
            }
            if (listener != null) {
                listener.onIndicatorItemClick(v, position);
            } else if (viewPager != null) {
                viewPager.setCurrentItem(position);
            }
            if (viewPager == null) {
                selectTab(position);
            }
        }
    };

    public ViewPagerIndicatorImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        lineHeight = Math.max(1, (int) (2 * getResources().getDisplayMetrics().density));
        linePaint.setColor(SELECTED_COLOR);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindTabs();
    }

    @Override
    public void addViewPager(ViewPager viewPager, int position) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        bindTabs();
        // addOnPageChangeListener keeps working when the caller later uses setOnPageChangeListener.
        viewPager.addOnPageChangeListener(pageListener);
        if (viewPager.getAdapter() != null && position >= 0 && position < viewPager.getAdapter().getCount()
                && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, false);
        }
        selectTab(viewPager.getCurrentItem());
    }

    @Override
    public void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Makes every child clickable as a tab and remembers TextView colours.
     */
    private void bindTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setOnClickListener(tabClickListener);
            if (i >= normalColors.size()) {
                normalColors.add(child instanceof TextView ? ((TextView) child).getTextColors() : null);
            }
        }
    }

    private void selectTab(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == position);
            if (child instanceof TextView) {
                if (i == position) {
                    ((TextView) child).setTextColor(SELECTED_COLOR);
                } else if (i < normalColors.size() && normalColors.get(i) != null) {
                    ((TextView) child).setTextColor(normalColors.get(i));
                }
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected >= 0 && selected < getChildCount()) {
            View tab = getChildAt(selected);
            canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), linePaint);
        }
    }
}
