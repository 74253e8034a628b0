/*
 * Gathers the data for a combined request: ids, a total day count, a reason, lists of LeaveInfo,
 * BuQian and OutWork entries, picture URLs and a remark. Every field is set and read through plain
 * accessors with no checks.
 */
package com.quanotra.property.entity;

import java.util.List;

//合并流程实体赋值
public class LeaveCollect {

	//合并任务的请假ID
	private String qjId;
	//合并任务的休假ID
	private String xjId;
	//总天数
	private String totalDays;
	
	private String qjReason;
	
	private List<LeaveInfo>  qjDetailList;
	
	private List<String> picUrlList;
	
	private String remark;
	
	private List<BuQian> bqDetailList;
	
	private List<OutWork> wqDetailList;
	
	
	public String getQjId() {
		return qjId;
	}

	public void setQjId(String qjId) {
		this.qjId = qjId;
	}

	public String getXjId() {
		return xjId;
	}

	public void setXjId(String xjId) {
		this.xjId = xjId;
	}

	/**
	 * The total is stored as a string and is not computed from qjDetailList, so it can differ from
	 * the sum of the entries' qjDays.
	 */
	public String getTotalDays() {
		return totalDays;
	}

	public void setTotalDays(String totalDays) {
		this.totalDays = totalDays;
	}

	public String getQjReason() {
		return qjReason;
	}

	public void setQjReason(String qjReason) {
		this.qjReason = qjReason;
	}

	/**
	 * List getters return the stored list itself, not a copy.
	 */
	public List<LeaveInfo> getQjDetailList() {
		return qjDetailList;
	}

	public void setQjDetailList(List<LeaveInfo> qjDetailList) {
		this.qjDetailList = qjDetailList;
	}

	public List<String> getPicUrlList() {
		return picUrlList;
	}

	public void setPicUrlList(List<String> picUrlList) {
		this.picUrlList = picUrlList;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<BuQian> getBqDetailList() {
		return bqDetailList;
	}

	public void setBqDetailList(List<BuQian> bqDetailList) {
		this.bqDetailList = bqDetailList;
	}

	public List<OutWork> getWqDetailList() {
		return wqDetailList;
	}

	public void setWqDetailList(List<OutWork> wqDetailList) {
		this.wqDetailList = wqDetailList;
	}
}
