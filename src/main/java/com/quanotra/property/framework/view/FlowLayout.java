/*
 * Lays out children in rows from left to right, starting a new row when the next child would pass
 * the right edge, with settable gaps between children and between rows. onMeasure measures each
 * child, then flowSize replays the row breaking to get the total size. onLayout calls flowLayout,
 * which breaks rows the same way and places each child. Both helpers are static, so FlowRadioGroup
 * reuses them, and both need MarginLayoutParams on every child.
 */
package com.quanotra.property.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子 View 从左到右排列，一行放不下时换到下一行
 */
public class FlowLayout extends ViewGroup {

    private int horizontalSpacing;
    private int verticalSpacing;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 同一行相邻两个子 View 的间距（px）
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        // A gap change moves row breaks and can change the measured height, so a full layout pass
        // is needed.
        requestLayout();
    }

    /**
     * 相邻两行的间距（px）
     */
    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                // Width used is passed as 0, so each child is offered the full content width, and
                // one that fills it ends up alone on its row.
                measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        int[] size = flowSize(this, widthMeasureSpec, heightMeasureSpec, horizontalSpacing, verticalSpacing);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flowLayout(this, r - l, horizontalSpacing, verticalSpacing);
    }

    /**
     * 按流式排列算出 group 的大小 {宽, 高}（含内边距，按测量要求取值）；子 View 须已量好
     */
    static int[] flowSize(ViewGroup group, int widthMeasureSpec, int heightMeasureSpec,
                          int horizontalSpacing, int verticalSpacing) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit the wrap test never fires and all children share one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - group.getPaddingLeft() - group.getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        boolean lineEmpty = true;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The first child on a row takes no leading gap and is never wrapped, even if it is
            // wider than the row by itself.
            int needed = lineEmpty ? childWidth : lineWidth + horizontalSpacing + childWidth;
            // Example: row width 300, gap 10, children 120 wide: the second child needs 250 and
            // fits. The third needs 380, so the row closes at 250 and the third child starts a new
            // row.
            if (!lineEmpty && needed > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                usedHeight += lineHeight + verticalSpacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth = needed;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            lineEmpty = false;
        }
        // The last row is never closed inside the loop, so it is added here; with no visible
        // children both sizes stay 0 and only padding is reported.
        usedWidth = Math.max(usedWidth, lineWidth);
        usedHeight += lineHeight;
        return new int[]{
                resolveSize(usedWidth + group.getPaddingLeft() + group.getPaddingRight(), widthMeasureSpec),
                resolveSize(usedHeight + group.getPaddingTop() + group.getPaddingBottom(), heightMeasureSpec)};
    }

    /**
     * 把 group 的子 View 从左到右摆放，一行放不下时换行；width 为 group 的宽度
     */
    static void flowLayout(ViewGroup group, int width, int horizontalSpacing, int verticalSpacing) {
        int maxRight = width - group.getPaddingRight();
        int x = group.getPaddingLeft();
        int y = group.getPaddingTop();
        int lineHeight = 0;
        boolean lineEmpty = true;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same break rule as flowSize, counted from the left padding, so when the group gets
            // the width it was measured with, the rows match the measured height.
            if (!lineEmpty && x + horizontalSpacing + childWidth > maxRight) {
                x = group.getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
                lineEmpty = true;
            }
            if (!lineEmpty) {
                x += horizontalSpacing;
            }
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            // The child sits at its measured size inside its margins, while x moves on by the
            // margin-inclusive width.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            lineEmpty = false;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Returning false for other params makes ViewGroup convert them through
        // generateLayoutParams, so the MarginLayoutParams casts in the helpers hold.
        return p instanceof MarginLayoutParams;
    }
}
