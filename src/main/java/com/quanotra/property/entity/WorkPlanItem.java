/*
 * Describes one row of a work plan list: the plan id and type, start and end dates as strings, and
 * an execution rate as a double.
 */
package com.quanotra.property.entity;

/**
 * 工作计划列表项
 */
public class WorkPlanItem {
    private String planId;
    private String planType;
    private String planSDate;
    private String planEDate;
    /**
     * A primitive double that is 0.0 until set; no range is enforced, so any value, including a
     * negative one, is stored as given.
     */
    private double executeRate;

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanType() {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public String getPlanSDate() {
        return planSDate;
    }

    public void setPlanSDate(String planSDate) {
        this.planSDate = planSDate;
    }

    public String getPlanEDate() {
        return planEDate;
    }

    public void setPlanEDate(String planEDate) {
        this.planEDate = planEDate;
    }

    public double getExecuteRate() {
        return executeRate;
    }

    public void setExecuteRate(double executeRate) {
        this.executeRate = executeRate;
    }
}
