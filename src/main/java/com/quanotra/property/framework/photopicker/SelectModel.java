/*
 * Lists the two pick modes; toString returns the ordinal as text, "0" for SINGLE and "1" for
 * MULTI.
 */
package com.quanotra.property.framework.photopicker;

/**
 * 选择模式：单选或多选；toString 给出 PhotoPickerIntent 存入的数字
 */
public enum SelectModel {
    SINGLE, MULTI;

    @Override
    public String toString() {
        return String.valueOf(ordinal());
    }
}
