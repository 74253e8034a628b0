/*
 * Carries the summary of one service request or work order: identifiers, customer name and phone,
 * item and flow names, several status fields, and booking, creation and processing times. Every
 * value is a String with a plain getter and setter and no validation, so status codes and times
 * reach callers unparsed. No status is derived from another: status, status_trans, srState and
 * taskState are each set and read on their own.
 */
package com.quanotra.property.entity;

/**
 * 服务基本信息实体类
 */

public class ServiceBaseInfo {
    /**服务Id*/
    private String servId;
    /**服务项目名称*/
    private String srItemName;
    /**服务联系方式*/
    private String custMobile;
    /**服务反馈*/
    private String taskState;
    /**是否回访*/
    private String isReturnvisit;
    /**服务联系人*/
    private String custName;
    /** 服务类型:1 维修服务 */
    private String taskType;
    /**服务流程id*/
    private String srItemId;
    /**服务流程Name*/
    private String outerInfo;


    /**
     * status has no field note; it is held apart from srState and status_trans.
     */
    private String status;
    /**服务名称*/
    private String reqMsg;
    /**服务状态码*/
    private String srState;
    /**预约时间*/
    private String orderBookingTime;
    /**创建时间*/
    private String reqTime;
    /**流程处理时间*/
    private String beginProcessTime;
    /**服务项目标识*/
    private String assetName;
    /**
     * A second status value stored on its own; its underscore is kept in the accessor names
     * getStatus_trans and setStatus_trans.
     */
    private String status_trans;
    private String repairKind;

    public String getRepairKind() {
        return repairKind;
    }

    public void setRepairKind(String repairKind) {
        this.repairKind = repairKind;
    }

    public String getOrderBookingTime() {
        return orderBookingTime;
    }

    public void setOrderBookingTime(String orderBookingTime) {
        this.orderBookingTime = orderBookingTime;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    /**
     * orderNo is declared lower down, after these accessors; Java lets methods use a field
     * declared later in the class body.
     */
    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Order number; where it sits among the methods has no effect on behaviour.
     */
    private String orderNo;

    public String getReqMsg() {
        return reqMsg;
    }

    public void setReqMsg(String reqMsg) {
        this.reqMsg = reqMsg;
    }

    public String getStatus_trans() {
        return status_trans;
    }

    public void setStatus_trans(String status_trans) {
        this.status_trans = status_trans;
    }

    public String getSrItemId() {
        return srItemId;
    }

    public void setSrItemId(String srItemId) {
        this.srItemId = srItemId;
    }

    public String getReqTime() {
        return reqTime;
    }

    public void setReqTime(String reqTime) {
        this.reqTime = reqTime;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustMobile() {
        return custMobile;
    }

    public void setCustMobile(String custMobile) {
        this.custMobile = custMobile;
    }

    public String getSrItemName() {
        return srItemName;
    }

    public void setSrItemName(String srItemName) {
        this.srItemName = srItemName;
    }

    public String getOuterInfo() {
        return outerInfo;
    }

    public void setOuterInfo(String outerInfo) {
        this.outerInfo = outerInfo;
    }

    public String getSrState() {
        return srState;
    }

    public void setSrState(String srState) {
        this.srState = srState;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTaskState() {
        return taskState;
    }

    public void setTaskState(String taskState) {
        this.taskState = taskState;
    }

    public String getTaskType() {
        return taskType;
    }

    /**
     * Per the field note, "1" marks a repair service; no other values are defined here.
     */
    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getServId() {
        return servId;
    }

    public void setServId(String servId) {
        this.servId = servId;
    }

    public String getBeginProcessTime() {
        return beginProcessTime;
    }

    public void setBeginProcessTime(String beginProcessTime) {
        this.beginProcessTime = beginProcessTime;
    }

    public String getIsReturnvisit() {
        return isReturnvisit;
    }

    /**
     * Return-visit flag kept as text, not a boolean.
     */
    public void setIsReturnvisit(String isReturnvisit) {
        this.isReturnvisit = isReturnvisit;
    }

}
