/*
 * Wraps an API reply in one generic envelope: an int result code, message, image, cache-change
 * flag, extra message and a payload of type T. T is chosen at each use, so one class carries many
 * payload types. resultCode is an int, so a reply that never sets it reads as 0.
 */
package com.quanotra.property.entity;

/**
 * 接口返回结果，统一实体类
 */

public class ResultEntity<T> {
    /**
     * @return resultImg
     */
    public String getResultImg() {
        return resultImg;
    }

    /**
     * @param resultImg
     *            String
     */
    public void setResultImg(String resultImg) {
        this.resultImg = resultImg;
    }

    /** 返回结果标识 */
    private int resultCode;

    /** 返回结果提示信息 */
    private String resultMsg;

    /** 返回结果图片 */
    private String resultImg;

    /** 表示是否存在缓存，缓存不一致时，刷新页面 */
    private String isChgCache;

    /**
     * @return resultEntity
     */
    public T getResultEntity() {
        // Returns the typed payload; null when none was set.
        return resultEntity;
    }

    /** 返回值对象实体类 */
    private T resultEntity;

    /**
     * @return resultCode
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * @param resultCode
     *            int
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * @return resultMsg
     */
    public String getResultMsg() {
        return resultMsg;
    }

    /**
     * @param resultMsg
     *            String
     */
    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    /**
     * @return isChgCache
     */
    public String getIsChgCache() {
        return isChgCache;
    }

    /**
     * @param isChgCache
     *            String
     */
    public void setIsChgCache(String isChgCache) {
        // The field note says a differing cache should refresh the page; here the flag is only
        // stored as text, with no check.
        this.isChgCache = isChgCache;
    }

    public void setResultEntity(T resultEntity) {
        this.resultEntity = resultEntity;
    }

    /**
     * Extra message kept apart from resultMsg, with its own getter and setter.
     */
    private String otherMsg;

    public String getOtherMsg() {
        return otherMsg;
    }

    public void setOtherMsg(String otherMsg) {
        this.otherMsg = otherMsg;
    }


}
