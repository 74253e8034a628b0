/*
 * A saved inspection result that has not yet been uploaded, stored as a LitePal row. obId links it
 * to a device and instanceId links it to a plan instance. result is kept as raw JSON text, and
 * this class does not check its shape. The two display fields are transient, so Java serialization
 * leaves them out as well.
 */
package com.quanotra.property.entity;

import org.litepal.crud.DataSupport;

/**
 * 离线巡检记录（待上传的本地任务）
 */
public class CheckTasktLocal extends DataSupport {
    /**
     * The local row id.
     */
    private int id;
    /** 设备id */
    private String obId;
    /** 计划实例id */
    private String instanceId;
    /** 提交内容（JSON，结构同 CheckeLocalData） */
    private String result;
    /** 记录时间 yyyy-MM-dd HH:mm:ss */
    private String checkTime;
    /** 0维修 1不维修 */
    private String isRepair;
    /** 显示用：按 obId 查出的设备（不存库） */
    private transient CheckWork checkWork;
    /** 显示用：按 instanceId 查出的计划（不存库） */
    private transient Plan plan;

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

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * The format is fixed-width with the largest unit first, so comparing two checkTime strings as
     * text also orders them by time.
     */
    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public String getIsRepair() {
        return isRepair;
    }

    public void setIsRepair(String isRepair) {
        this.isRepair = isRepair;
    }

    /**
     * Null until setCheckWork is called on this instance.
     */
    public CheckWork getCheckWork() {
        return checkWork;
    }

    public void setCheckWork(CheckWork checkWork) {
        this.checkWork = checkWork;
    }

    public Plan getPlan() {
        return plan;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }
}
