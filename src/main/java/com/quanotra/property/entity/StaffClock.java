/*
 * Pairs the name of one attendance exception type with a count held as a string; it can be built
 * empty or with both values at once.
 */
package com.quanotra.property.entity;

/**
 * 考勤异常统计项（类型 + 人数）
 */
public class StaffClock {
    private String typeName;
    /**
     * The count stays a string; nothing here converts it to a number.
     */
    private String nums;

    public StaffClock() {
    }

    public StaffClock(String typeName, String nums) {
        this.typeName = typeName;
        this.nums = nums;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getNums() {
        return nums;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }
}
