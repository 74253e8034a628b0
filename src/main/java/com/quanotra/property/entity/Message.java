/*
 * Holds one message: its id, a scene type code and its display name, the id of the business record
 * it refers to, a URL, an inst name, the arrival date, a priority name and the pushed text. Every
 * field is a String with a plain getter and setter. Nothing keeps sceneType and sceneTypeName in
 * step, so callers must set both consistently.
 */
package com.quanotra.property.entity;

/**
 * 消息
 */
public class Message {
    private String msgId;
    private String sceneType;
    private String sceneTypeName;
    /**
     * Identifies the related business record and is separate from msgId, which identifies the
     * message itself.
     */
    private String msgBusiId;
    private String msgUrl;
    private String instName;
    private String arriveDate;
    private String msgPriorName;
    private String pushContent;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSceneType() {
        return sceneType;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public String getSceneTypeName() {
        return sceneTypeName;
    }

    public void setSceneTypeName(String sceneTypeName) {
        this.sceneTypeName = sceneTypeName;
    }

    public String getMsgBusiId() {
        return msgBusiId;
    }

    public void setMsgBusiId(String msgBusiId) {
        this.msgBusiId = msgBusiId;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public String getInstName() {
        return instName;
    }

    public void setInstName(String instName) {
        this.instName = instName;
    }

    public String getArriveDate() {
        return arriveDate;
    }

    public void setArriveDate(String arriveDate) {
        this.arriveDate = arriveDate;
    }

    public String getMsgPriorName() {
        return msgPriorName;
    }

    public void setMsgPriorName(String msgPriorName) {
        this.msgPriorName = msgPriorName;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }
}
