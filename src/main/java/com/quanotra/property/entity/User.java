/*
 * Keeps the logged-in user as a LitePal DataSupport row: an int id, a tokenId, the user's name and
 * icon, an xq id and name, and a wyName, all accessed through plain getters and setters.
 */
package com.quanotra.property.entity;

import org.litepal.crud.DataSupport;

/**
 * 登录的用户
 */
public class User extends DataSupport {
    private int id;
    /**
     * tokenId is a plain field; this class never saves on its own, so after setTokenId the caller
     * must persist the row through DataSupport's methods.
     */
    private String tokenId;
    private String userName;
    private String userIcon;
    private String xqId;
    private String xqName;
    private String wyName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getXqId() {
        return xqId;
    }

    public void setXqId(String xqId) {
        this.xqId = xqId;
    }

    public String getXqName() {
        return xqName;
    }

    public void setXqName(String xqName) {
        this.xqName = xqName;
    }

    public String getWyName() {
        return wyName;
    }

    public void setWyName(String wyName) {
        this.wyName = wyName;
    }
}
