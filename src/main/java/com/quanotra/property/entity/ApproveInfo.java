/*
 * Bundles what is held for one workflow instance: titles, initiator and handler flags, initiator
 * info, attachments, a link, the approval history as Approve entries, processed image links,
 * identifiers, reject and status values, signature settings and extra field items. The class only
 * stores values. No method checks or derives anything, so keeping fields such as instId and
 * bizCode consistent rests with whoever fills it.
 */
package com.quanotra.property.entity;

import java.util.ArrayList;
import java.util.List;

public class ApproveInfo {
	// 表头Title
	private String tableTitle;
	// 树头Title
	private String treeTitle;
	// 超链接Title
	private String linkTitle;
	// 是否为流程发起人
	private Boolean isMyInitiate;
	// 是否为该流程待办人
	private Boolean isMyProces;
	// 流程发起人信息
	private InitiateInfo initiateInfo;
	// 附件列表
	private List<Attach> listOfAttach;
	// 超链接
	private String link;
	// 是否显示处理复选框
	private Boolean showStatus;
	// 审批信息列表
	private List<Approve> listOfAppove;
	// 处理后带复选框超链接字符串数组[审核意见:文件链接，审核意见:文件链接]
	private ArrayList<String> listOfImage;
	// 流程ID
	private String instId;
	// 是否退回
	private Boolean isReject;
	// 流程业务唯一标识
	private String bizCode;
	// 业务状态
	private String wfStatus;
	
	// 签名属性
	private BusiInfoMap busiInfoMap;
	
	// 其他属性
	private List<FieldInfosItem> fieldInfos;

	

	public String getTableTitle() {
		return tableTitle;
	}

	public void setTableTitle(String tableTitle) {
		this.tableTitle = tableTitle;
	}

	public String getTreeTitle() {
		return treeTitle;
	}

	public void setTreeTitle(String treeTitle) {
		this.treeTitle = treeTitle;
	}

	public String getLinkTitle() {
		return linkTitle;
	}

	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}

	/**
	 * This is a Boolean wrapper, so an unset value returns null, and unboxing null in a condition
	 * throws NullPointerException.
	 */
	public Boolean getIsMyInitiate() {
		return isMyInitiate;
	}

	public void setIsMyInitiate(Boolean isMyInitiate) {
		this.isMyInitiate = isMyInitiate;
	}

	/**
	 * The same null rule holds for isMyProces, showStatus and isReject.
	 */
	public Boolean getIsMyProces() {
		return isMyProces;
	}

	public void setIsMyProces(Boolean isMyProces) {
		this.isMyProces = isMyProces;
	}
	
	public InitiateInfo getInitiateInfo() {
		return initiateInfo;
	}
	
	public void setInitiateInfo(InitiateInfo initiateInfo) {
		this.initiateInfo = initiateInfo;
	}
	
	public List<Attach> getListOfAttach() {
		return listOfAttach;
	}

	public void setListOfAttach(List<Attach> listOfAttach) {
		this.listOfAttach = listOfAttach;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Boolean getShowStatus() {
		return showStatus;
	}

	public void setShowStatus(Boolean showStatus) {
		this.showStatus = showStatus;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to it changes this object's history.
	 */
	public List<Approve> getListOfAppove() {
		return listOfAppove;
	}

	public void setListOfAppove(List<Approve> listOfAppove) {
		this.listOfAppove = listOfAppove;
	}

	/**
	 * Both accessors use ArrayList, so callers must supply that class and not just any List.
	 */
	public ArrayList<String> getListOfImage() {
		return listOfImage;
	}

	public void setListOfImage(ArrayList<String> listOfImage) {
		this.listOfImage = listOfImage;
	}

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public Boolean getIsReject() {
		return isReject;
	}

	public void setIsReject(Boolean isReject) {
		this.isReject = isReject;
	}

	public String getBizCode() {
		return bizCode;
	}

	public void setBizCode(String bizCode) {
		this.bizCode = bizCode;
	}

	public String getWfStatus() {
		return wfStatus;
	}

	public void setWfStatus(String wfStatus) {
		this.wfStatus = wfStatus;
	}

	public BusiInfoMap getBusiInfoMap() {
		return busiInfoMap;
	}

	public void setBusiInfoMap(BusiInfoMap busiInfoMap) {
		this.busiInfoMap = busiInfoMap;
	}

	public List<FieldInfosItem> getFieldInfos() {
		return fieldInfos;
	}

	public void setFieldInfos(List<FieldInfosItem> fieldInfos) {
		this.fieldInfos = fieldInfos;
	}

	/**
	 * This is an inner, non-static class, so each instance is tied to an ApproveInfo and is
	 * created as info.new BusiInfoMap().
	 */
	public class BusiInfoMap {
		private String signFlag;
		/**
		 * Kept as one string; this class does not split or parse it into coordinates.
		 */
		private String signCoordinate;
		
		public String getSignFlag() {
			return signFlag;
		}
		
		public void setSignFlag(String signFlag) {
			this.signFlag = signFlag;
		}
		
		public String getSignCoordinate() {
			return signCoordinate;
		}
		
		public void setSignCoordinate(String signCoordinate) {
			this.signCoordinate = signCoordinate;
		}
	}
}
