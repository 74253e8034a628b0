/*
 * Holds one field-work record: its wq id, the id of its task, a status code with its status name,
 * a sign flag, and begin and end times. The status code and name are separate strings that callers
 * must keep consistent. The times are text, and nothing checks that the begin time comes before
 * the end time.
 */
package com.quanotra.property.entity;

/**
 * 外勤记录
 */
public class OutWork {
    private String wqId;
    private String taskId;
    private String status;
    private String wqStatusName;
    /**
     * Kept as a String, so it holds whatever values the caller sets, and nothing here limits them
     * to a fixed set.
     */
    private String signFlag;
    private String wqBeginTime;
    private String wqEndTime;

    public String getWqId() {
        return wqId;
    }

    public void setWqId(String wqId) {
        this.wqId = wqId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWqStatusName() {
        return wqStatusName;
    }

    public void setWqStatusName(String wqStatusName) {
        this.wqStatusName = wqStatusName;
    }

    public String getSignFlag() {
        return signFlag;
    }

    public void setSignFlag(String signFlag) {
        this.signFlag = signFlag;
    }

    public String getWqBeginTime() {
        return wqBeginTime;
    }

    public void setWqBeginTime(String wqBeginTime) {
        this.wqBeginTime = wqBeginTime;
    }

    public String getWqEndTime() {
        return wqEndTime;
    }

    public void setWqEndTime(String wqEndTime) {
        this.wqEndTime = wqEndTime;
    }
}
