/*
 * A work menu entry that lives both in memory and as a LitePal row, so groups and their items
 * share one table. They are told apart by parentMenuId. Both expandable adapters use these
 * objects. The editing screen's toggle changes only isVisible in the table, matching rows by
 * menuId.
 */
package com.quanotra.property.entity;

import org.litepal.crud.DataSupport;

/**
 * 工作菜单（应用）：分组的 parentMenuId 为空，菜单项的 parentMenuId 是所属分组的 menuId
 */
public class Apply extends DataSupport {
    /**
     * LitePal maps this field as the row id; neither constructor sets it.
     */
    private int id;
    /** 图标资源（每次显示前按 menuId 重新设置） */
    private int imageRes;
    private String menuId;
    private String menuDesc;
    private String menuName;
    private String parentMenuId;
    /** 待办条数，空为没有 */
    private String undoNum;
    /** "0" 为用户在应用编辑中隐藏了此菜单 */
    private String isVisible;

    public Apply() {
    }

    /**
     * Leaves undoNum and isVisible null, and the editing screen treats a null isVisible as
     * visible.
     */
    public Apply(int imageRes, String menuId, String menuDesc, String menuName, String parentMenuId) {
        this.imageRes = imageRes;
        this.menuId = menuId;
        this.menuDesc = menuDesc;
        this.menuName = menuName;
        this.parentMenuId = parentMenuId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuDesc() {
        return menuDesc;
    }

    public void setMenuDesc(String menuDesc) {
        this.menuDesc = menuDesc;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getParentMenuId() {
        return parentMenuId;
    }

    public void setParentMenuId(String parentMenuId) {
        this.parentMenuId = parentMenuId;
    }

    public String getUndoNum() {
        return undoNum;
    }

    public void setUndoNum(String undoNum) {
        this.undoNum = undoNum;
    }

    public String getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(String isVisible) {
        this.isVisible = isVisible;
    }
}
