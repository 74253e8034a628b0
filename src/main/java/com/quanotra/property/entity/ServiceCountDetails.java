/*
 * Groups eleven ServiceCountItem slots under one object, one for each service-request category and
 * measure: complaint H, M and S, complaint rate, enquiry, enquiry rate, praise, praise rate,
 * repair in, repair out and repair rate. Each slot is set and read on its own through a plain
 * getter and setter pair. Nothing links the slots, so a rate item is stored as given rather than
 * worked out from the matching count items. Every slot is null until its setter runs.
 */
package com.quanotra.property.entity;

public class ServiceCountDetails {
    private ServiceCountItem srComplaintH;
    private ServiceCountItem srComplaintM;
    /**
     * The rate slots are separate ServiceCountItem instances. Changing srComplaintH, srComplaintM
     * or srComplaintS leaves this one untouched, so callers must set it themselves.
     */
    private ServiceCountItem srComplaintRate;
    private ServiceCountItem srComplaintS;
    private ServiceCountItem srEnquiry;
    private ServiceCountItem srEnquiryRate;
    private ServiceCountItem srPraise;
    private ServiceCountItem srPraiseRate;
    /**
     * Repair is split into an in item and an out item, and no combined repair total is kept here.
     */
    private ServiceCountItem srRepairIn;
    private ServiceCountItem srRepairOut;
    private ServiceCountItem srRepairRate;

    public ServiceCountItem getSrComplaintRate() {
        return srComplaintRate;
    }

    public void setSrComplaintRate(ServiceCountItem srComplaintRate) {
        this.srComplaintRate = srComplaintRate;
    }

    public ServiceCountItem getSrEnquiryRate() {
        return srEnquiryRate;
    }

    public void setSrEnquiryRate(ServiceCountItem srEnquiryRate) {
        this.srEnquiryRate = srEnquiryRate;
    }

    public ServiceCountItem getSrPraiseRate() {
        return srPraiseRate;
    }

    public void setSrPraiseRate(ServiceCountItem srPraiseRate) {
        this.srPraiseRate = srPraiseRate;
    }

    public ServiceCountItem getSrRepairRate() {
        return srRepairRate;
    }

    public void setSrRepairRate(ServiceCountItem srRepairRate) {
        this.srRepairRate = srRepairRate;
    }

    public ServiceCountItem getSrComplaintH() {
        return srComplaintH;
    }

    public void setSrComplaintH(ServiceCountItem srComplaintH) {
        this.srComplaintH = srComplaintH;
    }

    public ServiceCountItem getSrComplaintM() {
        return srComplaintM;
    }

    public void setSrComplaintM(ServiceCountItem srComplaintM) {
        this.srComplaintM = srComplaintM;
    }

    public ServiceCountItem getSrComplaintS() {
        return srComplaintS;
    }

    public void setSrComplaintS(ServiceCountItem srComplaintS) {
        this.srComplaintS = srComplaintS;
    }

    public ServiceCountItem getSrEnquiry() {
        return srEnquiry;
    }

    public void setSrEnquiry(ServiceCountItem srEnquiry) {
        this.srEnquiry = srEnquiry;
    }

    public ServiceCountItem getSrPraise() {
        return srPraise;
    }

    public void setSrPraise(ServiceCountItem srPraise) {
        this.srPraise = srPraise;
    }

    public ServiceCountItem getSrRepairIn() {
        return srRepairIn;
    }

    public void setSrRepairIn(ServiceCountItem srRepairIn) {
        this.srRepairIn = srRepairIn;
    }

    public ServiceCountItem getSrRepairOut() {
        return srRepairOut;
    }

    public void setSrRepairOut(ServiceCountItem srRepairOut) {
        this.srRepairOut = srRepairOut;
    }
}
