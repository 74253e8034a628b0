/*
 * Wraps one server reply of element type T: an int result code, message texts, and a single
 * resultEntity or a resultList; this class does not decide which of the two is filled.
 */
package com.quanotra.property.entity;

import java.util.List;

/**
 * 接口返回结果：单个对象或列表
 */
public class ResultList<T> {
    /**
     * A primitive int, so it reads 0 when never set rather than null.
     */
    private int resultCode;
    private String resultMsg;
    private String otherMsg;
    private T resultEntity;
    /**
     * Null until setResultList is called, so callers should check before iterating.
     */
    private List<T> resultList;
    /** "1" 为服务端换了 tokenId（修改个人信息后） */
    private String isChgCache;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getOtherMsg() {
        return otherMsg;
    }

    public void setOtherMsg(String otherMsg) {
        this.otherMsg = otherMsg;
    }

    public T getResultEntity() {
        return resultEntity;
    }

    public void setResultEntity(T resultEntity) {
        this.resultEntity = resultEntity;
    }

    public List<T> getResultList() {
        return resultList;
    }

    public void setResultList(List<T> resultList) {
        this.resultList = resultList;
    }

    public String getIsChgCache() {
        return isChgCache;
    }

    public void setIsChgCache(String isChgCache) {
        this.isChgCache = isChgCache;
    }
}
