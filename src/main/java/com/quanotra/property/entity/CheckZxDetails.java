/*
 * Holds one record's details as plain mutable fields with getters and setters and no logic. Every
 * value, including each date, flag and status, is kept as an unparsed string, and any field may be
 * null until it is set. Because nothing validates input, a setter stores whatever string it
 * receives.
 */
package com.quanotra.property.entity;

import java.util.List;

public class CheckZxDetails {

	private String knockArea;

	private String isChangeEnergy;

	private String status;

	private String patrolUser;

	private String patrolDate;

	private String ifError;

	private String patrolDesc;
	
	private List<String> imgList;

	public String getKnockArea() {
		return knockArea;
	}

	public void setKnockArea(String knockArea) {
		this.knockArea = knockArea;
	}

	public String getIsChangeEnergy() {
		return isChangeEnergy;
	}

	public void setIsChangeEnergy(String isChangeEnergy) {
		this.isChangeEnergy = isChangeEnergy;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPatrolUser() {
		return patrolUser;
	}

	public void setPatrolUser(String patrolUser) {
		this.patrolUser = patrolUser;
	}

	public String getPatrolDate() {
		return patrolDate;
	}

	public void setPatrolDate(String patrolDate) {
		this.patrolDate = patrolDate;
	}

	public String getIfError() {
		return ifError;
	}

	public void setIfError(String ifError) {
		this.ifError = ifError;
	}

	public String getPatrolDesc() {
		return patrolDesc;
	}

	public void setPatrolDesc(String patrolDesc) {
		this.patrolDesc = patrolDesc;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
	 * object and for anyone else holding the same list.
	 */
	public List<String> getImgList() {
		return imgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}
}
