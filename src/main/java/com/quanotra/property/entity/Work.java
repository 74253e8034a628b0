/*
 * Carries one workflow task as a flat set of string fields: task and workflow ids, the instance,
 * creator and owner details, start and end dates, several status values, business identifiers and
 * a workflow URL. Every field is a String, dates and priority included, so no parsing, ordering or
 * checking happens here, and a field stays null until its setter runs. Getters and setters are
 * plain pairs. The field declarations are scattered between them, which changes nothing, because
 * Java resolves fields wherever they appear in the class.
 */
package com.quanotra.property.entity;

public class Work {
    private String taskId;
    /**
     * Despite the capitalised field name, the accessors getWfTaskId and setWfTaskId expose it to
     * bean-style introspection as the property wfTaskId.
     */
    private String WfTaskId;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getWfTaskId() {
        return WfTaskId;
    }

    public void setWfTaskId(String wfTaskId) {
        // No this. prefix is needed here, because the parameter wfTaskId differs in case from the
        // field WfTaskId and so does not shadow it.
        WfTaskId = wfTaskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getInstId() {
        return instId;
    }

    public void setInstId(String instId) {
        this.instId = instId;
    }

    public String getInstName() {
        return instName;
    }

    public void setInstName(String instName) {
        this.instName = instName;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTaskSDate() {
        return taskSDate;
    }

    public void setTaskSDate(String taskSDate) {
        this.taskSDate = taskSDate;
    }

    public String getTaskEDate() {
        return taskEDate;
    }

    public void setTaskEDate(String taskEDate) {
        this.taskEDate = taskEDate;
    }

    public String getTaskOwner() {
        return taskOwner;
    }

    public void setTaskOwner(String taskOwner) {
        this.taskOwner = taskOwner;
    }

    public String getTaskOwnerName() {
        return taskOwnerName;
    }

    public void setTaskOwnerName(String taskOwnerName) {
        this.taskOwnerName = taskOwnerName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public String getBizEntityName() {
        return bizEntityName;
    }

    public void setBizEntityName(String bizEntityName) {
        this.bizEntityName = bizEntityName;
    }

    public String getTaskKind() {
        return taskKind;
    }

    public void setTaskKind(String taskKind) {
        this.taskKind = taskKind;
    }

    public String getPriorLevel() {
        return priorLevel;
    }

    public void setPriorLevel(String priorLevel) {
        this.priorLevel = priorLevel;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getWyId() {
        return wyId;
    }

    public void setWyId(String wyId) {
        this.wyId = wyId;
    }

    public String getCandidateName() {
        return candidateName;
    }

    public void setCandidateName(String candidateName) {
        this.candidateName = candidateName;
    }

    public String getWfUrl() {
        return wfUrl;
    }

    public void setWfUrl(String wfUrl) {
        this.wfUrl = wfUrl;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    private String taskName;
    private String instId;
    private String instName;
    private String createUserName;
    private String mobile;
    /**
     * The task's start and end are text, so comparing them means parsing in the caller. Nothing
     * checks that the end falls after the start.
     */
    private String taskSDate;
    private String taskEDate;
    private String taskOwner;
    private String taskOwnerName;
    /**
     * status, taskStatus and curBusiStatus are separate fields. Setting one leaves the others
     * unchanged.
     */
    private String status;
    private String bizName;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    private String bizType;
    private String bizEntityName;
    private String taskKind;
    /**
     * Priority is text, so sorting on it compares strings, and "10" sorts before "9".
     */
    private String priorLevel;
    private String taskStatus;

    public String getBizEntityId() {
        return bizEntityId;
    }

    public void setBizEntityId(String bizEntityId) {
        this.bizEntityId = bizEntityId;
    }

    private String wyId;
    private String candidateName;
    /**
     * Stored and returned as given. Nothing here checks that it is a well-formed URL.
     */
    private String wfUrl;
    private String bizCode;
    /**
     * bizEntityId and bizEntityName are set separately, and no lookup ties one to the other.
     */
    private String bizEntityId;

    public String getCreateUserOrgName() {
        return createUserOrgName;
    }

    public void setCreateUserOrgName(String createUserOrgName) {
        this.createUserOrgName = createUserOrgName;
    }

    public String getCurBusiStatus() {
        return curBusiStatus;
    }

    public void setCurBusiStatus(String curBusiStatus) {
        this.curBusiStatus = curBusiStatus;
    }

    private String createUserOrgName;
    private String curBusiStatus;//当前业务状态名称

}
