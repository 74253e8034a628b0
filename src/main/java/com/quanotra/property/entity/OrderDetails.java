/*
 * Groups a list of Fees under one entity id. It is serializable only while the list and each Fees
 * item in it are serializable too.
 */
package com.quanotra.property.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单明细（按收费对象分组）
 */
public class OrderDetails implements Serializable {
    private String entityId;
    private List<Fees> fees;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public List<Fees> getFees() {
        return fees;
    }

    public void setFees(List<Fees> fees) {
        this.fees = fees;
    }
}
