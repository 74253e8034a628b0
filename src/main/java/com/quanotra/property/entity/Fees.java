/*
 * Describes one due item by id, amount, name and remark, all strings, and implements Serializable
 * so it can be passed as a whole object.
 */
package com.quanotra.property.entity;

import java.io.Serializable;

public class Fees implements Serializable {

	private String dueId;
	/**
	 * The amount stays a string; no number parsing or rounding happens here.
	 */
	private String dueAmount;
	private String dueName;
	private String remark;

	public String getDueId() {
		return dueId;
	}

	public void setDueId(String dueId) {
		this.dueId = dueId;
	}

	public String getDueAmount() {
		return dueAmount;
	}

	public void setDueAmount(String dueAmount) {
		this.dueAmount = dueAmount;
	}

	public String getDueName() {
		return dueName;
	}

	public void setDueName(String dueName) {
		this.dueName = dueName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
