/*
 * Holds one approval step: who approved, when, at which stage, with what result and comment, plus
 * its files and image-link strings. Getters and setters store and return references directly, so
 * editing a list taken from getAttachs or getImageAttachs changes this object too.
 */
package com.quanotra.property.entity;

import java.util.ArrayList;
import java.util.List;

public class Approve {
	// 审批时间
	private String approveDate;
	// 审批人
	private String approveUserName;
	// 审批意见
	private String approveComment;
	// 阶段名称
	private String approveStage;
	// 审批结果
	private String approveResult;
	// 文件列表
	private List<Attach> attachs;
	// 带复选框超链接字符串数组[审核意见:文件链接，审核意见:文件链接]
	private ArrayList<String> imageAttachs;
	// 节点状态
	private String nodeStatus;
	// 剩余无纸化
	private String remainGone = "0";

	public String getApproveDate() {
		return approveDate;
	}

	public void setApproveDate(String approveDate) {
		this.approveDate = approveDate;
	}

	public String getApproveUserName() {
		return approveUserName;
	}

	public void setApproveUserName(String approveUserName) {
		this.approveUserName = approveUserName;
	}

	public String getApproveComment() {
		return approveComment;
	}

	public void setApproveComment(String approveComment) {
		this.approveComment = approveComment;
	}

	public String getApproveStage() {
		return approveStage;
	}

	public void setApproveStage(String approveStage) {
		this.approveStage = approveStage;
	}

	public String getApproveResult() {
		return approveResult;
	}

	public void setApproveResult(String approveResult) {
		this.approveResult = approveResult;
	}

	public List<Attach> getAttachs() {
		return attachs;
	}

	public void setAttachs(List<Attach> attachs) {
		this.attachs = attachs;
	}

	/**
	 * Declared as ArrayList rather than List, so the setter needs an ArrayList.
	 */
	public ArrayList<String> getImageAttachs() {
		return imageAttachs;
	}

	public void setImageAttachs(ArrayList<String> imageAttachs) {
		this.imageAttachs = imageAttachs;
	}

	public String getNodeStatus() {
		return nodeStatus;
	}

	public void setNodeStatus(String nodeStatus) {
		this.nodeStatus = nodeStatus;
	}

	/**
	 * Returns "0" until a value is set, while every other field starts as null.
	 */
	public String getRemainGone() {
		return remainGone;
	}

	public void setRemainGone(String remainGone) {
		this.remainGone = remainGone;
	}
}
