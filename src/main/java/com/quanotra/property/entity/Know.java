/*
 * Extends LitePal's DataSupport, so each instance maps to a row of a local table with one column
 * per field, and save or delete calls come from the superclass. The int id is the row key that
 * LitePal assigns. knowId is a separate string that identifies the article itself.
 */
package com.quanotra.property.entity;

import org.litepal.crud.DataSupport;

/**
 * 知识库文章（本地保存为阅读历史）
 */
public class Know extends DataSupport {
    private int id;
    private String knowId;
    private String knowTitle;
    private String catalogName;
    private String knowUrl;
    /**
     * Kept as a String rather than a boolean, so its meaning depends entirely on the values
     * callers store and compare against.
     */
    private String isCollec;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKnowId() {
        return knowId;
    }

    public void setKnowId(String knowId) {
        this.knowId = knowId;
    }

    public String getKnowTitle() {
        return knowTitle;
    }

    public void setKnowTitle(String knowTitle) {
        this.knowTitle = knowTitle;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getKnowUrl() {
        return knowUrl;
    }

    public void setKnowUrl(String knowUrl) {
        this.knowUrl = knowUrl;
    }

    public String getIsCollec() {
        return isCollec;
    }

    public void setIsCollec(String isCollec) {
        this.isCollec = isCollec;
    }
}
