/*
 * Stores one bq record as plain strings: ids, a date, type and status with their names, a begin
 * and end range, punch-in and punch-out times, task and business ids, a remark and a list of
 * picture URLs. No field has a default, so each getter returns null until set. No method relates
 * one field to another.
 */
package com.quanotra.property.entity;

import java.util.List;

public class BuQian {
	private String bqId;
	private String staffId;
	private String bqDate;
	private String bqType;
	/**
	 * bqTypeName is kept apart from bqType, as bqStatusName is from bqStatus, so setting a code
	 * does not update its name.
	 */
	private String bqTypeName;
	private String bqTime;
	private String bqStatus;
	private String bqStatusName;
	/**
	 * Begin and end dates are separate strings, and nothing checks their order or format.
	 */
	private String bqBeginDate;
	private String bqEndDate;
	private String punchinTime;
	private String punchoutTime;
	/**
	 * taskId and bizEntityId share names with fields in ApproveMsg, but nothing here links the two
	 * classes.
	 */
	private String taskId;
	private String bizEntityId;
	private String remark;
	private List<String> picUrlList;

	public String getBqId() {
		return bqId;
	}

	public void setBqId(String bqId) {
		this.bqId = bqId;
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getBqDate() {
		return bqDate;
	}

	public void setBqDate(String bqDate) {
		this.bqDate = bqDate;
	}

	public String getBqType() {
		return bqType;
	}

	public void setBqType(String bqType) {
		this.bqType = bqType;
	}

	public String getBqTypeName() {
		return bqTypeName;
	}

	public void setBqTypeName(String bqTypeName) {
		this.bqTypeName = bqTypeName;
	}

	public String getBqTime() {
		return bqTime;
	}

	public void setBqTime(String bqTime) {
		this.bqTime = bqTime;
	}

	public String getBqStatus() {
		return bqStatus;
	}

	public void setBqStatus(String bqStatus) {
		this.bqStatus = bqStatus;
	}

	public String getBqStatusName() {
		return bqStatusName;
	}

	public void setBqStatusName(String bqStatusName) {
		this.bqStatusName = bqStatusName;
	}

	public String getBqBeginDate() {
		return bqBeginDate;
	}

	public void setBqBeginDate(String bqBeginDate) {
		this.bqBeginDate = bqBeginDate;
	}

	public String getBqEndDate() {
		return bqEndDate;
	}

	public void setBqEndDate(String bqEndDate) {
		this.bqEndDate = bqEndDate;
	}

	public String getPunchinTime() {
		return punchinTime;
	}

	public void setPunchinTime(String punchinTime) {
		this.punchinTime = punchinTime;
	}

	public String getPunchoutTime() {
		return punchoutTime;
	}

	public void setPunchoutTime(String punchoutTime) {
		this.punchoutTime = punchoutTime;
	}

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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns the stored list itself, so adding URLs to it changes this record.
	 */
	public List<String> getPicUrlList() {
		return picUrlList;
	}

	public void setPicUrlList(List<String> picUrlList) {
		this.picUrlList = picUrlList;
	}
}
