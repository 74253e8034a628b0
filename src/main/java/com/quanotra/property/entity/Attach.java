/*
 * Pairs an attachment's name and URL with a remark string, all plain text with no defaults and no
 * checks.
 */
package com.quanotra.property.entity;

public class Attach {
	private String fjName;
	private String fjUrl;
	// 显示内容 如：审核意见：同意[提交人]（提交时间）
	private String remark;

	public String getFjName() {
		return fjName;
	}

	public void setFjName(String fjName) {
		this.fjName = fjName;
	}

	public String getFjUrl() {
		return fjUrl;
	}

	public void setFjUrl(String fjUrl) {
		this.fjUrl = fjUrl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
