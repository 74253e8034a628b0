/*
 * Caches a shift's begin and end times locally as a LitePal DataSupport row, along with a field
 * named assest and an updateTime, all stored as strings.
 */
package com.quanotra.property.entity;

import org.litepal.crud.DataSupport;

/**
 * 考勤班次：上下班时间（本地缓存当天的）
 */
public class WorkTime extends DataSupport {
    private int id;
    private String beginTime;
    private String endTime;
    private String assest;
    /**
     * updateTime is only a stored string; this class never compares it with the current day, so
     * any staleness check must read and compare it.
     */
    private String updateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAssest() {
        return assest;
    }

    public void setAssest(String assest) {
        this.assest = assest;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
