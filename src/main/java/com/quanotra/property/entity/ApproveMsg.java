/*
 * Carries one pushed message as plain strings: a type code, task and business ids, target URLs,
 * arrival time, process name, scene code and text. No field has a default, so every getter returns
 * null until its setter runs.
 */
package com.quanotra.property.entity;

public class ApproveMsg {
	//消息类型:0,消息推送 1老消息推送（*专用），2不重复推送 3即使推送 4清除消息 5 不支持消息
	private String type;
	//任务ID
	private String taskId;
	//消息URL
	private String msgUrl;
	/**
	 * notifyId, msgId and msgBusiId are separate fields, and nothing links them to one another.
	 */
	private String notifyId;
	//到达时间
	private String arriveDate;
	private String msgId;
	//流程名称
	private String instName;
	/**
	 * htmlUrl is stored apart from msgUrl, and neither setter checks the URL format.
	 */
	private String htmlUrl;
	private String bizEntityId;
	private String msgBusiId;
	//通知场景编码,待办类型（固定值OA）
	private String sceneType;
	//推送消息内容
	private String pushContent;
	
	
	/**
	 * type is text, so the codes in the comment above compare as strings, for example
	 * "4".equals(getType()), not as numbers.
	 */
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getMsgUrl() {
		return msgUrl;
	}
	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}
	public String getNotifyId() {
		return notifyId;
	}
	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}
	public String getArriveDate() {
		return arriveDate;
	}
	public void setArriveDate(String arriveDate) {
		this.arriveDate = arriveDate;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getInstName() {
		return instName;
	}
	public void setInstName(String instName) {
		this.instName = instName;
	}
	public String getHtmlUrl() {
		return htmlUrl;
	}
	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}
	public String getBizEntityId() {
		return bizEntityId;
	}
	public void setBizEntityId(String bizEntityId) {
		this.bizEntityId = bizEntityId;
	}
	public String getMsgBusiId() {
		return msgBusiId;
	}
	public void setMsgBusiId(String msgBusiId) {
		this.msgBusiId = msgBusiId;
	}
	public String getSceneType() {
		return sceneType;
	}
	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}
	public String getPushContent() {
		return pushContent;
	}
	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}
}
