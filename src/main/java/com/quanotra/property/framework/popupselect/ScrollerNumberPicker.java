/*
 * A NumberPicker column filled from a list of strings, with the selected position set and read as
 * a zero-based index.
 */
package com.quanotra.property.framework.popupselect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * 滚动选择器的一列：显示一组文字，记住所选的位置
 */
public class ScrollerNumberPicker extends NumberPicker {

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setData(List<String> data) {
        // Clearing the labels before changing the range avoids the check against the old array;
        // for a three-item list the range becomes 0 to 2.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, data.size() - 1));
        setDisplayedValues(data.isEmpty() ? null : data.toArray(new String[0]));
    }

    public void setDefault(int index) {
        // index is a position in the list last passed to setData.
        setValue(index);
    }

    public int getSelected() {
        return getValue();
    }
}
