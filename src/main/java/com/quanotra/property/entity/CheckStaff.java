/*
 * A staff member kept as a LitePal row for offline inspection. It also implements Serializable, so
 * a whole instance can be passed in a Bundle or an Intent. Besides the identity fields it carries
 * onJobStatus, singnHis and isChoose as plain values that are not checked. Both singnHis and
 * onJobStatus are coded strings, so any unexpected value passes through unchanged.
 */
package com.quanotra.property.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 离线巡检下载的处理人（本地存储）
 */
public class CheckStaff extends DataSupport implements Serializable {
    /**
     * A fixed value keeps serialized instances readable after compatible changes to the class,
     * where a computed default id would change.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The local row id, separate from staffId.
     */
    private int id;
    private String staffId;
    private String staffName;
    private String icon;
    private String positionName;
    /** 在岗状态：on 在岗，out 脱岗，busy 忙碌 */
    private String onJobStatus;
    /** "1" 表示已在历史选择记录中 */
    private String singnHis;
    /** 列表中是否选中 */
    private boolean isChoose;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getOnJobStatus() {
        return onJobStatus;
    }

    public void setOnJobStatus(String onJobStatus) {
        this.onJobStatus = onJobStatus;
    }

    public String getSingnHis() {
        return singnHis;
    }

    public void setSingnHis(String singnHis) {
        this.singnHis = singnHis;
    }

    public boolean getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }
}
