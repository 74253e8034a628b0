/*
 * A response holding a result code, a message and the list of menu ids the role may use. This
 * class checks neither the code nor whether resultList is null.
 */
package com.quanotra.property.entity;

import java.util.List;

/**
 * 角色可用的工作菜单ID列表
 */
public class ApplyIdResult {
    private int resultCode;
    private String resultMsg;
    private List<String> resultList;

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

    public List<String> getResultList() {
        return resultList;
    }

    public void setResultList(List<String> resultList) {
        this.resultList = resultList;
    }
}
