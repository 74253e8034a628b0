/*
 * Holds one row of repair statistics per building: completed and unhandled counts, kept as strings
 * and set together by the constructor.
 */
package com.quanotra.property.entity;

/**
 * 报修项实体类
 */

public class ReportFormItem {
    private String building;
    //完成数
    private String finishNum;
    //未处理数
    private String UnDoNum;

    /**
     * The third argument goes into the capitalised field UnDoNum; getUnDoNum and setUnDoNum read
     * and write that same field.
     */
    public ReportFormItem(String building, String finishNum, String unDoNum) {
        this.building = building;
        this.finishNum = finishNum;
        this.UnDoNum = unDoNum;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getFinishNum() {
        return finishNum;
    }

    public void setFinishNum(String finishNum) {
        this.finishNum = finishNum;
    }

    public String getUnDoNum() {
        return UnDoNum;
    }

    public void setUnDoNum(String unDoNum) {
        UnDoNum = unDoNum;
    }
}
