/*
 * Describes one leave entry as strings: its ids, staff, type code and name, status code and name,
 * reason, begin and end dates, day count and remark. It implements Serializable so the whole
 * object can be passed or stored, and it holds no logic. LeaveCollect keeps a list of these.
 */
package com.quanotra.property.entity;

import java.io.Serializable;

public class LeaveInfo implements Serializable {

	//根据请假-业务实体
	private String bizEntityId;
	
	//请假编码
	private String qjId;
	//员工ID
	private String staffId;
	
	/**
	 * 请假类型 L_01_1106
	 * 11060100	事假
	 * 11060200	休假
	 * 11060300	病假
	 * 11060400	婚嫁
	 * 11060500	丧假
	 * 11060600	产假
	 * 11060700	外出
	 */
	private String qjType;
	
	//请假原因
	private String qjReason;
	
	//开始时间
	private String qjBeginDate;

	/**
	 * A second begin date field kept beside qjBeginDate; the two are set independently, and
	 * nothing here converts one into the other.
	 */
	private String qjBeginDate1;

	//结束时间
	private String qjEndDate;
	
	/**
	 * Paired with qjEndDate the same way qjBeginDate1 is paired with qjBeginDate.
	 */
	private String qjEndDate1;
	
	//请假天数
	private String qjDays;
	
	//备注
	private String remark;
	
	//请假类型名称
	private String qjTypeName;
	
	//请假状态名称
	private String qjStatusName;
	
	//请假状态
	private String qjStatus;
	
	//外出的组织和类型
	private String busiType;
	
	//休假ID
	
	private String xjId;
	//实例id
	private String taskId;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getBizEntityId() {
		return bizEntityId;
	}

	public void setBizEntityId(String bizEntityId) {
		this.bizEntityId = bizEntityId;
	}

	public String getQjId() {
		return qjId;
	}

	public void setQjId(String qjId) {
		this.qjId = qjId;
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	/**
	 * The type code and its display name are separate fields, so changing qjType does not update
	 * qjTypeName; the same holds for qjStatus and qjStatusName.
	 */
	public String getQjType() {
		return qjType;
	}

	public void setQjType(String qjType) {
		this.qjType = qjType;
	}

	public String getQjReason() {
		return qjReason;
	}

	public void setQjReason(String qjReason) {
		this.qjReason = qjReason;
	}

	public String getQjBeginDate() {
		return qjBeginDate;
	}

	public void setQjBeginDate(String qjBeginDate) {
		this.qjBeginDate = qjBeginDate;
	}

	public String getQjEndDate() {
		return qjEndDate;
	}

	public void setQjEndDate(String qjEndDate) {
		this.qjEndDate = qjEndDate;
	}

	public String getQjDays() {
		return qjDays;
	}

	/**
	 * The day count is a string supplied by the caller; it is not computed from the begin and end
	 * dates.
	 */
	public void setQjDays(String qjDays) {
		this.qjDays = qjDays;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getQjTypeName() {
		return qjTypeName;
	}

	public void setQjTypeName(String qjTypeName) {
		this.qjTypeName = qjTypeName;
	}

	public String getQjStatusName() {
		return qjStatusName;
	}

	public void setQjStatusName(String qjStatusName) {
		this.qjStatusName = qjStatusName;
	}

	public String getQjStatus() {
		return qjStatus;
	}

	public void setQjStatus(String qjStatus) {
		this.qjStatus = qjStatus;
	}

	public String getXjId() {
		return xjId;
	}

	public void setXjId(String xjId) {
		this.xjId = xjId;
	}

	/**
	 * busiType is a free string with no check against the type code.
	 */
	public String getBusiType() {
		return busiType;
	}

	public void setBusiType(String busiType) {
		this.busiType = busiType;
	}

	public String getQjBeginDate1() {
		return qjBeginDate1;
	}

	public void setQjBeginDate1(String qjBeginDate1) {
		this.qjBeginDate1 = qjBeginDate1;
	}

	public String getQjEndDate1() {
		return qjEndDate1;
	}

	public void setQjEndDate1(String qjEndDate1) {
		this.qjEndDate1 = qjEndDate1;
	}
}
