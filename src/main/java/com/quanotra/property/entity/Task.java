/*
 * Describes one task as a flat bean: id, name, type code and type name, info text, status code and
 * status name, dispatch time and order number, all strings read and written through plain
 * accessors.
 */
package com.quanotra.property.entity;

/**
 * 任务
 */
public class Task {
    private String taskId;
    private String taskName;
    /**
     * taskType and taskTypeName are independent fields, as are status and statusName; a caller
     * changing a code should also update its name.
     */
    private String taskType;
    private String taskTypeName;
    private String taskInfo;
    private String status;
    private String statusName;
    /**
     * dispatchTime is stored as the string given, with no parsing or format check.
     */
    private String dispatchTime;
    /**
     * orderNo has no tie to taskId here; the two are set separately.
     */
    private String orderNo;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskTypeName() {
        return taskTypeName;
    }

    public void setTaskTypeName(String taskTypeName) {
        this.taskTypeName = taskTypeName;
    }

    public String getTaskInfo() {
        return taskInfo;
    }

    public void setTaskInfo(String taskInfo) {
        this.taskInfo = taskInfo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getDispatchTime() {
        return dispatchTime;
    }

    public void setDispatchTime(String dispatchTime) {
        this.dispatchTime = dispatchTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
