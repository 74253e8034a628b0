/*
 * Keeps RadioGroup's single-selection rule but places its children with FlowLayout's row breaking
 * and no extra gaps, so child margins set the spacing.
 */
package com.quanotra.property.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 可自动换行的 RadioGroup：按钮从左到右排列，一行放不下时换行，仍然只能选中一个。
 * RadioButtons placed directly in the group are handled by RadioGroup itself; RadioButtons nested
 * inside child layouts are tied to the group here, so checking one unchecks the others.
 */
public class FlowRadioGroup extends RadioGroup {

    private final CompoundButton.OnCheckedChangeListener nestedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only checks are forwarded; the unchecked event from the button that check() turns
            // off is ignored, so the two don't call each other in a loop.
            if (isChecked) {
                check(buttonView.getId());
            }
        }
    };

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only buttons already inside the child layout when it is added get bound.
        if (child instanceof ViewGroup) {
            bindNested((ViewGroup) child);
        }
    }

    private void bindNested(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                // RadioGroup tracks the checked button by id, so a button without one gets a
                // generated id.
                if (child.getId() == View.NO_ID) {
                    child.setId(View.generateViewId());
                }
                ((RadioButton) child).setOnCheckedChangeListener(nestedListener);
                if (((RadioButton) child).isChecked()) {
                    check(child.getId());
                }
            } else if (child instanceof ViewGroup) {
                bindNested((ViewGroup) child);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        // RadioGroup's layout params extend MarginLayoutParams, which the shared helpers cast to.
        int[] size = FlowLayout.flowSize(this, widthMeasureSpec, heightMeasureSpec, 0, 0);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        FlowLayout.flowLayout(this, r - l, 0, 0);
    }
}
