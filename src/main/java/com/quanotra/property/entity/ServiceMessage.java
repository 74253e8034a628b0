/*
 * Holds one message in a service order's conversation: its text, its time, and the sender's icon,
 * name and user type, all plain strings set and read without checks.
 */
package com.quanotra.property.entity;

/**
 * 服务单沟通消息
 */
public class ServiceMessage {
    private String msgInfo;
    /**
     * msgTime is kept as the string it was given; no parsing or ordering happens here.
     */
    private String msgTime;
    private String msgUserIcon;
    private String msgUserName;
    /**
     * msgUserType is stored as given; this class attaches no meaning to its values.
     */
    private String msgUserType;

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgUserIcon() {
        return msgUserIcon;
    }

    public void setMsgUserIcon(String msgUserIcon) {
        this.msgUserIcon = msgUserIcon;
    }

    public String getMsgUserName() {
        return msgUserName;
    }

    public void setMsgUserName(String msgUserName) {
        this.msgUserName = msgUserName;
    }

    public String getMsgUserType() {
        return msgUserType;
    }

    public void setMsgUserType(String msgUserType) {
        this.msgUserType = msgUserType;
    }
}
