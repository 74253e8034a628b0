/*
 * Holds one inspection plan as a LitePal record: extending DataSupport lets it be saved and
 * queried through that library, and the int id is the key field that library works with. Almost
 * every schedule value (plan dates, rate code and unit, interval and unit, next run time, plan
 * type, the left count, last check time) is kept as a String, so any date comparison or arithmetic
 * must parse it first. Only id and checkTime are numeric, and no method here derives one field
 * from another.
 */
package com.quanotra.property.entity;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 巡检计划实体类
 */

public class Plan  extends DataSupport{
    /**
     * Int key field; reads 0 until a value is assigned, since int defaults to zero.
     */
    private int id;
    /** 巡检计划时间 */
    private String planDate;
    /** 巡检时间自定义规则编码(含有Val的字段) */
    private String planRate;
    /** 巡检时间自定义规则频次单位 */
    private String planRateUnit;
    /** 实例Id(用于巡检记录递交时使用) */
    private String instanceId;

    /**
     * 巡检频次每隔天数
     */
    private String planInterval;
    /**
     * 巡检频次每隔天数单位（天）
     */
    private String planIntervalUnit;
    /**
     * 下次执行时间
     */
    private String nextExecuteTime;
    /** 计划类型,0：自由循环计划，1.带执行周期计划   自由循环又叫设备巡检 带执行周期 也叫循环巡检*/
    private String planType;
    /** 计划执行周期：结束时间 */
    private String planEDate;
    /** 计划执行周期：开始时间 */
    private String planBDate;
    /** 计划补考次数 */
    private String leftCount;
    /** 最后补考时间
     * 取下次计划时间与补考时间的最小值*/
    private String lastCheckTime;
    /**
     * 计划补考次数
     */
    private int checkTime = 0;

    /**
     * Attribute entries of the plan; null until setAttrList is called, as nothing initialises the
     * list.
     */
    private List<PlanAttr> attrList;

    public String getPlanDate() {
        return planDate;
    }

    public void setPlanDate(String planDate) {
        this.planDate = planDate;
    }

    public String getPlanRate() {
        return planRate;
    }

    public void setPlanRate(String planRate) {
        this.planRate = planRate;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getPlanType() {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public String getPlanEDate() {
        return planEDate;
    }

    public void setPlanEDate(String planEDate) {
        this.planEDate = planEDate;
    }

    public String getPlanBDate() {
        return planBDate;
    }

    public void setPlanBDate(String planBDate) {
        this.planBDate = planBDate;
    }

    public String getLeftCount() {
        return leftCount;
    }

    /**
     * Takes the count as text; a caller must parse it before comparing or decrementing.
     */
    public void setLeftCount(String leftCount) {
        this.leftCount = leftCount;
    }

    public String getLastCheckTime() {
        return lastCheckTime;
    }

    /**
     * Stored exactly as given; the minimum described in the field note is not computed here, so
     * the caller must supply it.
     */
    public void setLastCheckTime(String lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public String getPlanInterval() {
        return planInterval;
    }

    public void setPlanInterval(String planInterval) {
        this.planInterval = planInterval;
    }

    public String getPlanIntervalUnit() {
        return planIntervalUnit;
    }

    public void setPlanIntervalUnit(String planIntervalUnit) {
        this.planIntervalUnit = planIntervalUnit;
    }

    public String getNextExecuteTime() {
        return nextExecuteTime;
    }

    /**
     * Stored as given; nothing here keeps it in step with planDate or the interval fields.
     */
    public void setNextExecuteTime(String nextExecuteTime) {
        this.nextExecuteTime = nextExecuteTime;
    }

    public List<PlanAttr> getAttrList() {
        return attrList;
    }

    public void setAttrList(List<PlanAttr> attrList) {
        this.attrList = attrList;
    }

    public String getPlanRateUnit() {
        return planRateUnit;
    }

    public void setPlanRateUnit(String planRateUnit) {
        this.planRateUnit = planRateUnit;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the numeric counter, 0 for a new plan because the field starts at zero.
     */
    public int getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(int checkTime) {
        this.checkTime = checkTime;
    }
}
