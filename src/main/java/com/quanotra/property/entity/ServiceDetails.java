/*
 * Bundles the parts of one service request's detail: a base-info object, a single fee-info object,
 * an ordered list of process entries and a list of request image strings. Each part is set and
 * read as a whole, with no copying, so a caller that edits a returned list edits the one held
 * here.
 */
package com.quanotra.property.entity;

import java.util.List;

public class ServiceDetails {

    private ServiceBaseInfo baseInfo;
    private ServiceFeeInfo feeInfos;
    private List<ServiceProcessInfos> processInfos;
    private List<String> reqImages;

    public List<String> getReqImages() {
        return reqImages;
    }

    public void setReqImages(List<String> reqImages) {
        this.reqImages = reqImages;
    }

    public List<ServiceProcessInfos> getProcessInfos() {
        return processInfos;
    }

    public void setProcessInfos(List<ServiceProcessInfos> processInfos) {
        this.processInfos = processInfos;
    }

    public ServiceBaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(ServiceBaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public ServiceFeeInfo getFeeInfos() {
        return feeInfos;
    }

    public void setFeeInfos(ServiceFeeInfo feeInfos) {
        this.feeInfos = feeInfos;
    }
}
