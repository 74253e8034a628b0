/*
 * Wraps NumberPicker as one column whose labels are replaced all at once and whose chosen index is
 * read back.
 */
package com.quanotra.property.framework.popupselect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 单列的滚动选择器：显示给定的名称，返回所选的下标
 */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocks focus on the picker's inner text field so its value cannot be edited by typing.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void refreshByNewDisplayedValues(String[] values) {
        // Clears the old labels first, because NumberPicker rejects a range longer than the
        // current displayed values; an empty array leaves a single unlabeled slot at 0.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, values.length - 1));
        setDisplayedValues(values.length == 0 ? null : values);
        setValue(0);
    }

    public int getSeletorIndex() {
        return getValue();
    }
}
