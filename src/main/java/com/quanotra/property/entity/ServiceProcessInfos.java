/*
 * Records one step in handling a service order: message text, time, the actor's icon and name, and
 * a list of image strings. Two constructors allow creating an empty step or one holding only the
 * user name.
 */
package com.quanotra.property.entity;

import java.util.List;

/**
 * 服务单处理过程
 */
public class ServiceProcessInfos {
    private String msgInfo;
    private String msgTime;
    private String msgUserIcon;
    private String userName;
    /**
     * Null unless setImages is called; the given list reference is stored as is.
     */
    private List<String> images;

    public ServiceProcessInfos() {
    }

    /**
     * Leaves every field except userName null, images included.
     */
    public ServiceProcessInfos(String userName) {
        this.userName = userName;
    }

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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
