/*
 * One promotion offered on an order: its id and title. It is Serializable with only String fields,
 * so it can be carried inside a serialized FeeOrder list.
 */
package com.quanotra.property.entity;

import java.io.Serializable;

/**
 * 订单可用优惠
 */
public class OrderProms implements Serializable {
    private String promId;
    private String promTitle;

    public String getPromId() {
        return promId;
    }

    public void setPromId(String promId) {
        this.promId = promId;
    }

    public String getPromTitle() {
        return promTitle;
    }

    public void setPromTitle(String promTitle) {
        this.promTitle = promTitle;
    }
}
