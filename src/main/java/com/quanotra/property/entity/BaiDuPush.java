/*
 * Saves the push userId and channelId as a LitePal row. No id field is declared, and nothing here
 * limits the table to a single row.
 */
package com.quanotra.property.entity;

import org.litepal.crud.DataSupport;

/**
 * 推送客户端标识
 */
public class BaiDuPush extends DataSupport {
    private String userId;
    private String channelId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
