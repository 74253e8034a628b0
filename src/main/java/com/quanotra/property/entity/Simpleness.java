/*
 * Stores local flags as a LitePal DataSupport row: an int id, a boolean first, and two string
 * flags, hasUpdateApply and isChange, saved and queried through the methods DataSupport provides.
 */
package com.quanotra.property.entity;

import org.litepal.crud.DataSupport;

/**
 * 本地标记：是否首次进入、菜单是否已更新、是否有未上传的抄表数据
 */
public class Simpleness extends DataSupport {
    private int id;
    /**
     * A primitive boolean, so a new row starts with first set to false.
     */
    private boolean first;
    private String hasUpdateApply;
    private String isChange;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public String getHasUpdateApply() {
        return hasUpdateApply;
    }

    public void setHasUpdateApply(String hasUpdateApply) {
        this.hasUpdateApply = hasUpdateApply;
    }

    public String getIsChange() {
        return isChange;
    }

    public void setIsChange(String isChange) {
        this.isChange = isChange;
    }
}
