/*
 * An inspection device stored through LitePal for offline work, with its plans in a list that maps
 * to Plan rows pointing back at it. The same object also carries the partner companies and staff
 * that come with an offline download. status and isSao are coded strings rather than enums, so an
 * unexpected value passes through unchecked.
 */
package com.quanotra.property.entity;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 巡检设备（含巡检计划），离线巡检时存入本地
 */
public class CheckWork extends DataSupport {
    /**
     * The local row id, separate from obId.
     */
    private int id;
    /** 设备id */
    private String obId;
    /** 设备名称 */
    private String obName;
    /** 设备编号 */
    private String obCode;
    /** 设备位置 */
    private String obPosition;
    /** 设备状态：1正常 2报修 3停机 4报废 */
    private String status;
    /** "1" 表示该设备是刚扫码找到的 */
    private String isSao;
    /** 设备的巡检计划（Plan 表的 checkwork_id 指向本设备） */
    private List<Plan> planList;
    /** 离线下载时一并返回的合作商 */
    private List<Company> companyList;
    /** 离线下载时一并返回的处理人 */
    private List<CheckStaff> staffList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getObId() {
        return obId;
    }

    public void setObId(String obId) {
        this.obId = obId;
    }

    public String getObName() {
        return obName;
    }

    public void setObName(String obName) {
        this.obName = obName;
    }

    public String getObCode() {
        return obCode;
    }

    public void setObCode(String obCode) {
        this.obCode = obCode;
    }

    public String getObPosition() {
        return obPosition;
    }

    public void setObPosition(String obPosition) {
        this.obPosition = obPosition;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsSao() {
        return isSao;
    }

    public void setIsSao(String isSao) {
        this.isSao = isSao;
    }

    /**
     * Null until it is set; this class never creates an empty list in its place.
     */
    public List<Plan> getPlanList() {
        return planList;
    }

    public void setPlanList(List<Plan> planList) {
        this.planList = planList;
    }

    public List<Company> getCompanyList() {
        return companyList;
    }

    public void setCompanyList(List<Company> companyList) {
        this.companyList = companyList;
    }

    public List<CheckStaff> getStaffList() {
        return staffList;
    }

    public void setStaffList(List<CheckStaff> staffList) {
        this.staffList = staffList;
    }
}
